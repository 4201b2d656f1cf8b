/*
 * Shows offer records held as string-keyed maps, one row per map, with an id, a title, a start
 * date and an end date. Rows are inflated from offerlist_item once and then recycled through a
 * ViewHolder stored in the row tag. Each getView call therefore only rewrites the four text
 * fields.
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

public class OfferListAdapter extends BaseAdapter{
	
	private List<Map<String, Object>> list;
	private Context context;
	
	public OfferListAdapter(Context context, List<Map<String, Object>> list) {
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

		final Map<String, Object> mp = list.get(position);		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.offerlist_item, null);
			holder = new ViewHolder();
			holder.textViewID = (TextView) convertView.findViewById(R.id.textview_ListOfferID);
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textview_ListOfferTitle);
			holder.textViewDate1 = (TextView) convertView.findViewById(R.id.textview_ListDate1);
			holder.textViewDate2 = (TextView) convertView.findViewById(R.id.textview_ListDate2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each map must hold non-null values for "offerid", "title", "date1" and "date2". A
		// missing key makes toString throw a NullPointerException.
		holder.textViewID.setText(mp.get("offerid").toString());	
		holder.textViewTitle.setText(mp.get("title").toString());
		// The dates get fixed labels meaning start time and end time. A date1 value D shows as
		// 起始时间：D, and date2 is labelled the same way with 结束时间.
		holder.textViewDate1.setText("起始时间：" + mp.get("date1").toString());
		holder.textViewDate2.setText("结束时间：" + mp.get("date2").toString());	
		
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView textViewID;
		public TextView textViewTitle;
		public TextView textViewDate1;
		public TextView textViewDate2;
	}
}
