/*
 * Fills list rows from LogisticsModel entries and gives each row a button that opens the row's URL
 * in WebViewActiv. getView inflates new_logistics_item on first use, caches the text views in a
 * ViewHolder kept as the row tag, writes the id, URL and name, then calls addListener on the same
 * row. The click handler reads the URL from the row's URL text view at click time rather than
 * capturing the model, so it opens whatever item the recycled row currently shows.
 */
package valberia.YunShangTianXia.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import valberia.YunShangTianXia.Model.LogisticsModel;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.WebViewActiv;

/**
 * 信息列表适配类
 */
public class LogisticsListAdapter extends BaseAdapter {
	
	private List<LogisticsModel> list;
	private Context context;
	
	public LogisticsListAdapter(Context context, List<LogisticsModel> list) {
		this.list = list;
		this.context = context;
	}
	
	public int getCount() {
		return list.size();
	}
	 
	public long getItemId(int position) {
		return position;
	}
	
	public LogisticsModel getItem(int position) {
		return list.get(position);
	}
	
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		final LogisticsModel lm = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.new_logistics_item, null);
			holder = new ViewHolder();
			holder.textViewID = (TextView) convertView.findViewById(R.id.textview_ListID);
			holder.textViewUrl = (TextView) convertView.findViewById(R.id.textview_LinkUrl);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textview_ListName);
			holder.imageViewLIcon = (ImageView) convertView.findViewById(R.id.imageview_LIcon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.textViewID.setText(lm.getLogisticsId());
		holder.textViewUrl.setText(lm.getLogisticsUrl());
		holder.textViewName.setText(lm.getLogisticsName());
		
		// The button is looked up on every call rather than cached in the holder, and is
		// re-enabled each time.
		Button btn = (Button) convertView.findViewById(R.id.button_ListBtn);		
		btn.setEnabled(true);
		// This call must come after the text fields are set, because the listener reads the URL
		// text view. Calling it again on a recycled row replaces the earlier listener.
		addListener(convertView);
				
		return convertView;
	}
	
	//加按钮事件
	public void addListener(View view){
		final TextView tvUrl = (TextView) view.findViewById(R.id.textview_LinkUrl);
		
		Button btn = (Button) view.findViewById(R.id.button_ListBtn);
		
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The URL is passed under the extra key "url".
				Bundle bundle = new Bundle();
				bundle.putString("url", tvUrl.getText().toString());
				Intent intent = new Intent(context, WebViewActiv.class);    			
				intent.putExtras(bundle);
				// No new-task flag is added, so the adapter needs an Activity context to start the
				// web view screen.
				context.startActivity(intent);
			}
		});
	}
	
	static class ViewHolder {
		public TextView textViewID;
		public TextView textViewUrl;
		public TextView textViewName;		
		public ImageView imageViewLIcon = null;
	}
	
}
