/*
 * Holds one logistics record as six string fields with getters and setters, and fills them from a
 * JSON object whose keys mirror the field names. Fields start as empty strings, so a fresh
 * object's getters return "" rather than null.
 */
package valberia.YunShangTianXia.Model;

import org.json.JSONException;
import org.json.JSONObject;

//物流信息对象
public class LogisticsModel {

    /**
     * Every field starts as an empty string, but the setters do not check their value, so a caller
     * can still store null.
     */
    private String _logisticscoverpic = "",
    _logisticsid = "",
    _logisticsurl = "",
    _logisticsnick = "",
    _logisticsname = "",
    _logisticslogo = "";

    //初始化构造方法
    public LogisticsModel() {
        _logisticscoverpic = "";
    }

    //物流ID
    public String getLogisticsId() {
        return _logisticsid;
    }
    public void setLogisticsId(String value) {
        _logisticsid= value;
    }

    //物流名称
    public String getLogisticsName() {
        return _logisticsname;
    }
    public void setLogisticsName(String value) {
        this._logisticsname = value;
    }

    //物流别名
    public String getLogisticsNick() {
        return _logisticsnick;
    }
    public void setLogisticsNick(String value) {
        this._logisticsnick = value;
    }

    //物流LOGO
    public String getLogisticsLogo() {
        return _logisticslogo;
    }
    public void setLogisticsLogo(String value) {
        this._logisticslogo = value;
    }

    //物流封面图
    public String getLogisticsCoverPic() {
        return _logisticscoverpic;
    }
    public void setLogisticsCoverPic(String value) {
        this._logisticscoverpic = value;
    }

    //链接地址
    public String getLogisticsUrl() {
        return _logisticsurl;
    }
    public void setLogisticsUrl(String value) {
        this._logisticsurl = value;
    }

    /*
     * JSONObject <<==>> 数据实体类映射
     * @param jo
     */
    public void initWithJSONObject(JSONObject jo) {
        try {
            // Keys are read in this fixed order, and getString throws JSONException on a missing
            // key. On a missing key, the fields before it are already overwritten while the rest
            // keep their old values.
            _logisticsid = jo.getString("LogisticsID");
            _logisticsurl = jo.getString("LogisticsUrl");
            _logisticsnick = jo.getString("LogisticsNick");
            _logisticsname = jo.getString("LogisticsName");
            _logisticslogo = jo.getString("LogisticsLogo");
            _logisticscoverpic = jo.getString("LogisticsCoverPic");

        } catch (JSONException e) {
            // The failure is only printed, so the caller gets no signal and sees a partly filled
            // object.
            e.printStackTrace();
        }
    }
}
