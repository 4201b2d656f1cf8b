/*
 * Holds one outer link record as seven string fields with getters and setters, and copies them
 * from a JSON object in initWithJSONObject.
 */
package valberia.YunShangTianXia.Model;

import org.json.JSONException;
import org.json.JSONObject;

//外链信息对象
public class OuterLinkModel {
	
	private String linkid = "",//外链ID
				   linkname = "",//外链名称
				   linknick = "",//外链别名
				   linklogo = "",//外链LOGO
				   linkmode= "",//链接方式
				   linkurl = "",//链接地址
				   linktype = "";//链接方式类型

	
	//初始化构造方法
	public OuterLinkModel(){
	
	}
	//外链ID
	public String getLinkId() {
		return linkid;
	}
	public void setLinkId(String value) {
		this.linkid = value;
	}
	
	//外链名称
	public String getLinkName() {
		return linkname;
	}
	public void setLinkName(String value) {
		this.linkname = value;
	}
	
	//外链别名
	public String getLinkNick() {
		return linknick;
	}
	public void setLinkNick(String value) {
		this.linknick = value;
	}
	
	//外链LOGO
	public String getLinkLogo() {
		return linklogo;
	}
	public void setLinkLogo(String value) {
		this.linklogo = value;
	}
	
	//链接方式
	public String getLinkMode() {
		return linkmode;
	}
	public void setLinkMode(String value) {
		this.linkmode = value;
	}
	
	//链接地址
	public String getLinkUrl() {
		return linkurl;
	}
	public void setLinkUrl(String value) {
		this.linkurl = value;
	}
	
	//链接方式类型
	public String getLinkType() {
		return linktype;
	}
	public void setLinkType(String value) {
		this.linktype = value;
	}

	/*
	 * 通过 数据 <<==>>> 实体类
	 * @param jo
	 */
	public void initWithJSONObject(JSONObject jo) {
		try {
			// Every key must be present, because getString throws JSONException at the first
			// absent one. For example, if LinkMode is missing, linkid and linkurl already hold new
			// values while linkmode, linknick, linkname, linklogo and linktype keep their old
			// ones.
			linkid = jo.getString("LinkID");
			linkurl = jo.getString("LinkUrl");
			linkmode = jo.getString("LinkMode");
			linknick = jo.getString("LinkNick");
			linkname= jo.getString("LinkName");
			linklogo = jo.getString("LinkLogo");
			linktype= jo.getString("LinkType");
	
		} catch (JSONException e) {
			// Parse failures are printed and swallowed, so the object can stay partly filled
			// without the caller being told.
			e.printStackTrace();
		}
	}
}
