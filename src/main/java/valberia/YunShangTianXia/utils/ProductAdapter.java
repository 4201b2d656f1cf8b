/*
 * Binds product maps to rows of productlist_item, reusing rows through a ViewHolder kept in the
 * row's tag. The texts come straight from the map. The picture goes through the shared
 * ImageLoader, which compares against the ImageView's own tag, set here, to drop results for rows
 * that have since been reused.
 */
package valberia.YunShangTianXia.utils;

import android.content.Context;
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
 * 产品列表适配类. Each map holds non-null "pic", "id", "name" and "addtime"; "pic" is a full url
 * or "".
 */
public class ProductAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * The caller's ImageLoader; its cache, workers and lock state are shared with every other user
	 * of the same instance.
	 */
	private ImageLoader imageLoader;
	
	public ProductAdapter(Context context, List<Map<String, Object>> list, ImageLoader imageLoader) {
		this.list = list;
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
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so the item layout's root layout parameters are not
			// applied against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.productlist_item, null);
			holder = new ViewHolder();
			holder.textViewID = (TextView) convertView.findViewById(R.id.textview_ListProductID);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textview_ListProductName);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.textview_ListAddDateTime);
			holder.imageViewPic = (ImageView) convertView.findViewById(R.id.imageview_ProductPic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String imgurl = map.get("pic").toString();
		// The tag is set before any load is queued, so a recycled row always carries its current
		// row's url; the placeholder stays when the url is empty.
		holder.imageViewPic.setTag(imgurl);
		// The placeholder replaces the previous row's picture at once; if the picture is cached,
		// addTask overwrites it before getView returns.
		holder.imageViewPic.setImageResource(R.drawable.nopic);
		if (!"".equals(imgurl)) {
			imageLoader.addTask(imgurl, holder.imageViewPic);
		}
		
		holder.textViewID.setText(map.get("id").toString());
		holder.textViewName.setText(map.get("name").toString());
		holder.textViewTime.setText(map.get("addtime").toString());
		
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView textViewID;
		public TextView textViewName;
		public TextView textViewTime;
		public ImageView imageViewPic = null;
	}
}
