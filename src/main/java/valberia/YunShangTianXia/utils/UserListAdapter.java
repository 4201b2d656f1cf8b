/*
 * Shows company entries held as string-keyed maps, with a name, id, level, address, business and
 * logo. Each name is marked with a badge for its membership level and real-name status. The
 * constructor loads seven badge drawables once and sets their bounds, and getView picks one per
 * row from the "vip" and "auther" values. Logos are fetched through the shared ImageLoader only
 * for vip levels 9, 8 and 7; other rows show the fixed hidelogo image.
 */
package valberia.YunShangTianXia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import valberia.YunShangTianXia.Cache.ImageLoader;
import valberia.YunShangTianXia.R;

/**
 * 信息列表适配类
 */
public class UserListAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> list;
	private Context context;
	private ImageLoader imageLoader;

    /**
     * level9, level8 and level7 mark the three vip levels, and level91, level81 and level71 mark
     * those levels combined with auther "1". level01 marks auther "1" with any other vip value.
     */
    private Drawable img_level9,img_level8,img_level7, img_level91, img_level81, img_level71, img_level01;
	
	public UserListAdapter(Context context, List<Map<String, Object>> list, ImageLoader imageLoader) {
		this.list = list;
		this.context = context;	
		this.imageLoader = imageLoader;
		
		//二级认证图标
		img_level9 = context.getResources().getDrawable(R.drawable.level9);
		// setCompoundDrawables uses each drawable's existing bounds, so each badge is sized here
		// once to its minimum width and height. The same drawable objects are shared by every row.
		img_level9.setBounds(0, 0, img_level9.getMinimumWidth(), img_level9.getMinimumHeight());
		img_level8 = context.getResources().getDrawable(R.drawable.level8);
		img_level8.setBounds(0, 0, img_level8.getMinimumWidth(), img_level8.getMinimumHeight());
		img_level7 = context.getResources().getDrawable(R.drawable.level7);
		img_level7.setBounds(0, 0, img_level7.getMinimumWidth(), img_level7.getMinimumHeight());
		
		//实名+二级认证图标
		img_level91 = context.getResources().getDrawable(R.drawable.level91);
		img_level91.setBounds(0, 0, img_level91.getMinimumWidth(), img_level91.getMinimumHeight());
		img_level81 = context.getResources().getDrawable(R.drawable.level81);
		img_level81.setBounds(0, 0, img_level81.getMinimumWidth(), img_level81.getMinimumHeight());
		img_level71 = context.getResources().getDrawable(R.drawable.level71);
		img_level71.setBounds(0, 0, img_level71.getMinimumWidth(), img_level71.getMinimumHeight());
		
		//实名认证图标
		img_level01 = context.getResources().getDrawable(R.drawable.level01);
		img_level01.setBounds(0, 0, img_level01.getMinimumWidth(), img_level01.getMinimumHeight());
	}
		
	public int getCount() {
		return list.size();
	}
	 
	public long getItemId(int position) {
		return position;
	}
	
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {	
			convertView = LayoutInflater.from(context).inflate(R.layout.userlist_item, null);
			holder = new ViewHolder();
			
			holder.textViewID = (TextView) convertView.findViewById(R.id.textview_ListUserID);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textview_ListComName);
			holder.textViewLevel = (TextView) convertView.findViewById(R.id.textview_ListUserLevel);
			holder.textViewAddress = (TextView) convertView.findViewById(R.id.textview_ListComAddress);
			holder.textViewBusiness = (TextView) convertView.findViewById(R.id.textview_ListComBusiness);
			holder.imageViewLogo = (ImageView) convertView.findViewById(R.id.imageview_ListLogo);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every map needs non-null "logo", "vip", "auther", "compid", "name", "address" and
		// "business" values, or toString throws a NullPointerException. "logo" may be an empty
		// string.
		String imgurl = map.get("logo").toString();		
		// The logo URL is stored as the image view's tag before any load is queued for that view.
		holder.imageViewLogo.setTag(imgurl);
		
		//二级认证标志		
		String vip = map.get("vip").toString();	
		String auther = map.get("auther").toString();
		// vip and auther are compared as strings. vip "8" with auther "1" gets the level81 badge
		// and its logo queued, and vip "8" with auther "0" gets level8. vip "5" with auther "1"
		// gets only level01 and the hidelogo image.
		if("9".equals(vip)){
		    if("1".equals(auther)){
		        holder.textViewName.setCompoundDrawables(null, null, img_level91, null);
            }else{
                holder.textViewName.setCompoundDrawables(null, null, img_level9, null);
            }
            // Resetting to nopic first clears any logo left on this recycled view from a previous
            // item. An empty logo string queues no load and leaves nopic showing.
            holder.imageViewLogo.setImageResource(R.drawable.nopic);
            if( !"".equals(imgurl) ){
                imageLoader.addTask(imgurl, holder.imageViewLogo);
            }
		}else if("8".equals(vip)){
		    if("1".equals(auther)){
		        holder.textViewName.setCompoundDrawables(null, null, img_level81, null);
            }else{
                holder.textViewName.setCompoundDrawables(null, null, img_level8, null);
            }
            holder.imageViewLogo.setImageResource(R.drawable.nopic);
            if( !"".equals(imgurl) ){
                imageLoader.addTask(imgurl, holder.imageViewLogo);
            }
		}else if("7".equals(vip)){
		    if("1".equals(auther)){
		        holder.textViewName.setCompoundDrawables(null, null, img_level71, null);
            }else{
                holder.textViewName.setCompoundDrawables(null, null, img_level7, null);
            }
            holder.imageViewLogo.setImageResource(R.drawable.nopic);
            if( !"".equals(imgurl) ){
                imageLoader.addTask(imgurl, holder.imageViewLogo);
            }
		}else{
		    if("1".equals(auther)){
		        holder.textViewName.setCompoundDrawables(null, null, img_level01, null);
            }else{
                // Passing all nulls removes any badge a recycled row may still carry from an
                // earlier item.
                holder.textViewName.setCompoundDrawables(null, null, null, null);
            }
		    holder.imageViewLogo.setImageResource(R.drawable.hidelogo);
		}
		convertView.setBackgroundResource(R.drawable.selector);
			
		holder.textViewID.setText(map.get("compid").toString());	
		holder.textViewName.setText(map.get("name").toString());
		
		// The level text view shows the raw vip string, for example "9".
		holder.textViewLevel.setText(vip);
		
		holder.textViewAddress.setText(map.get("address").toString());
		holder.textViewBusiness.setText(map.get("business").toString());
		
		return convertView;
	}
		
	public static class ViewHolder {
		public TextView textViewID;
		public TextView textViewName;
		public TextView textViewLevel;
		public TextView textViewAddress;
		public TextView textViewBusiness;
		public TextView textViewAreaPath;
		public ImageView imageViewLogo = null;
	}
}
