/*
 * Binds a list of LogisticsModel entries to rows that each show an id, a URL, a name and a logo. A
 * row is inflated from new_logistics_item2 only when no recycled view is offered. Its child views
 * are kept in a ViewHolder2 stored as the row's tag, so later calls only refill the text and start
 * an image load. The adapter keeps the caller's list reference, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package valberia.YunShangTianXia.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.Model.LogisticsModel;
import valberia.YunShangTianXia.R;

/**
 * 网站链接适配类
 */
public class LogisticsCommAdapter extends BaseAdapter {

	private List<LogisticsModel> list;
	private Context context;
	private GridView gridView;
	
	public LogisticsCommAdapter(Context context, List<LogisticsModel> list, GridView gridView) {
		this.list = list;
		this.context = context;	
		this.gridView = gridView;
	}
	 
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they are not stable when items are inserted or removed.
		return position;
	}
	
	@Override
	public LogisticsModel getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final LogisticsModel lm = list.get(position); 		
		ViewHolder2 holder2 = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.new_logistics_item2, null);
			holder2 = new ViewHolder2();
			
			holder2.textViewID = (TextView) convertView.findViewById(R.id.textview_LinkID);
			holder2.textViewUrl = (TextView) convertView.findViewById(R.id.textview_LinkUrl);
			holder2.textViewName = (TextView) convertView.findViewById(R.id.textview_LinkNick);		
			holder2.imageViewLogo = (ImageView) convertView.findViewById(R.id.imageview_LinkLogo);
			
			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}
		
		holder2.textViewID.setText(lm.getLogisticsId());
		holder2.textViewUrl.setText(lm.getLogisticsUrl());
		holder2.textViewName.setText(lm.getLogisticsName());
		
		String imgUrl = lm.getLogisticsCoverPic();		
		if(imgUrl.indexOf("http")< 0){
			imgUrl = MainActiv.ImageDomain + imgUrl;
		}
		// Glide shows nopic until the load finishes and replaces any earlier request on the same
		// ImageView, so a recycled row ends up with this item's logo.
		Glide.with(context).load(imgUrl).placeholder(R.drawable.nopic).into(holder2.imageViewLogo);
		
		return convertView;
	}

	static class ViewHolder2 {
		public TextView textViewID;
		public TextView textViewUrl;
		public TextView textViewName;
		public ImageView imageViewLogo = null;
	}
	
}
