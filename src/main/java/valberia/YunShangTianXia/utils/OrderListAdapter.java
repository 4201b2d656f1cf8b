/*
 * Shows order records held as string-keyed maps in a three-column row with two text lines per
 * column. The left column holds the title and type/state, the middle the order number and amount,
 * and the right the order time and pay time. Rows come from user_orderlist_item and are recycled
 * through a ViewHolder kept in the row tag, so a bind only rewrites the six text views.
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

public class OrderListAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> list;
	private Context context;
	
	public OrderListAdapter(Context context, List<Map<String, Object>> list) {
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
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every map needs non-null "title", "type", "state", "ordersn", "amount", "time" and
		// "paytime" values, or the toString calls below throw a NullPointerException.
		final Map<String, Object> mp = list.get(position);		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.user_orderlist_item, null);
			holder = new ViewHolder();
			holder.textview_left1 = (TextView) convertView.findViewById(R.id.textview_left1);
			holder.textview_left2 = (TextView) convertView.findViewById(R.id.textview_left2);
			holder.textview_center1 = (TextView) convertView.findViewById(R.id.textview_center1);
			holder.textview_center2 = (TextView) convertView.findViewById(R.id.textview_center2);
			holder.textview_right1 = (TextView) convertView.findViewById(R.id.textview_right1);
			holder.textview_right2 = (TextView) convertView.findViewById(R.id.textview_right2);			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.textview_left1.setText(mp.get("title").toString());
		// Type and state share one line joined by a slash; for example, type "A" and state "B"
		// show as "A/B".
		holder.textview_left2.setText(mp.get("type").toString() + "/" + mp.get("state").toString());
		holder.textview_center1.setText(mp.get("ordersn").toString());
		// The amount gets the ￥ sign prepended with no number formatting, so a value of 12.5 shows
		// as "￥12.5".
		holder.textview_center2.setText("￥"+mp.get("amount").toString());
		holder.textview_right1.setText(mp.get("time").toString());
		holder.textview_right2.setText(mp.get("paytime").toString());	
		
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView textview_left1;
		public TextView textview_left2;
		public TextView textview_center1;
		public TextView textview_center2;
		public TextView textview_right1;
		public TextView textview_right2;
	}
}
