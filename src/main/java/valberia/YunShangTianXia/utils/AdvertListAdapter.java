/*
 * Feeds a list with advert rows built from maps that hold "CoverPicture" and "AdvertID". Each new
 * row is sized to half the given width, and its cover is queued on the shared ImageLoader after
 * MainActiv.SystemUrl is put in front of the path. Recycled rows reuse a ViewHolder kept in the
 * view tag.
 */
package valberia.YunShangTianXia.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import valberia.YunShangTianXia.Cache.ImageLoader;
import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;

public class AdvertListAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> list;
	/**
	 * Row height is width * 160 / 320 with integer division; for example 721 gives 115360 / 320 =
	 * 360.
	 */
	private int width = 0;
	private Context context;
	private ImageLoader imageLoader;
	
	public AdvertListAdapter(Context context, List<Map<String, Object>> list, ImageLoader imageLoader, int width) {
		super();
		this.list = list;
		this.width = width;
		this.context = context;
		this.imageLoader = imageLoader;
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
	
	/**
	 * Only a null convertView is inflated and sized, so the height is set once per row view, and
	 * recycled rows keep the height they already have.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = list.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.new_advert_item, null);
			holder = new ViewHolder();			
			holder.textview_AdvertID = (TextView)convertView.findViewById(R.id.textview_AdvertID);
			holder.imageview_Picture = (ImageView)convertView.findViewById(R.id.imageview_Picture);
			LinearLayout layout_AdvertItem = (LinearLayout)convertView.findViewById(R.id.layout_AdvertItem); 
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) layout_AdvertItem.getLayoutParams(); //取控件当前的布局参数
			linearParams.height = width * 160 / 320;// 控件的高按 320:160 的比例设置
			layout_AdvertItem.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		//加载图片
		String imageUrl = map.get("CoverPicture").toString();
		// The tag holds the path as stored in the map, before SystemUrl is put in front of it.
		holder.imageview_Picture.setTag(imageUrl);
		// Resetting to the placeholder keeps a recycled row from showing the previous advert's
		// picture while the new one loads.
		holder.imageview_Picture.setImageResource(R.drawable.nopic);
		// For an empty path no load task is queued, and the placeholder stays.
		if (!"".equals(imageUrl)){
			if (!"".equals(imageUrl)){				
				imageUrl = MainActiv.SystemUrl+imageUrl;
			}
			// For example, the path "a.jpg" is queued as SystemUrl + "a.jpg".
			imageLoader.addTask(imageUrl, holder.imageview_Picture);
		}
		//设置按钮
		convertView.setBackgroundResource(R.drawable.selector);
		//文字信息
		holder.textview_AdvertID.setText(map.get("AdvertID").toString());
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when the row is inflated.
	 */
	public static class ViewHolder {
		public TextView textview_AdvertID;
		public ImageView imageview_Picture = null;
	}
	
}
