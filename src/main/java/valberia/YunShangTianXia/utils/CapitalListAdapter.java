/*
 * Shows capital records from maps as list rows, putting the "title", "time", "mode", "amount" and
 * "curramount" values into five text views. A new row is inflated only when no view can be
 * recycled, and its views are kept in a ViewHolder in the tag for reuse.
 */
package valberia.YunShangTianXia.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import valberia.YunShangTianXia.R;

public class CapitalListAdapter extends BaseAdapter {

	/**
	 * Every map must hold all five keys with non-null values, because getView calls toString() on
	 * each one and a missing key throws NullPointerException.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public CapitalListAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.list = list;
		this.context = context;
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
	 * Builds a row the first time, otherwise takes the cached holder from the tag, then writes all
	 * five values every time so a recycled row shows no stale text.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = list.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.user_capitallist_item, null);
			holder = new ViewHolder();			
			holder.textview_left1 = (TextView)convertView.findViewById(R.id.textview_left1);
			holder.textview_left2 = (TextView)convertView.findViewById(R.id.textview_left2);
			holder.textview_center2 = (TextView)convertView.findViewById(R.id.textview_center2);
			holder.textview_right1 = (TextView)convertView.findViewById(R.id.textview_right1);
			holder.textview_right2 = (TextView)convertView.findViewById(R.id.textview_right2);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		//文字信息
		holder.textview_left1.setText(map.get("title").toString());
		holder.textview_left2.setText(map.get("time").toString());
		holder.textview_center2.setText(map.get("mode").toString());
		holder.textview_right1.setText(map.get("amount").toString());
		// The right column shows the entry amount above the current amount.
		holder.textview_right2.setText(map.get("curramount").toString());
		return convertView;
	}
	
	/**
	 * Holds the five text views of one row so they are looked up only once.
	 */
	public static class ViewHolder {
		public TextView textview_left1;
		public TextView textview_left2;
		public TextView textview_center2;
		public TextView textview_right1;
		public TextView textview_right2;
	}
	
}
