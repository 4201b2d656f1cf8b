/*
 * Lists categories or areas held as string-keyed maps, showing an id, a name, a count and a child
 * count, plus a button that drills into the children. getView fills the row through a recycled
 * ViewHolder and enables the button only when the child count is above zero. It labels the button
 * according to the hosting activity, then attaches the click handler. Clicking starts a new
 * instance of the hosting activity's own class with the row id as "pid", so each tap opens one
 * level deeper on a fresh screen.
 */
package valberia.YunShangTianXia.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import valberia.YunShangTianXia.R;

/**
 * 分类列表适配类
 */
public class UserClassAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	
	public UserClassAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Map<String, Object> map = list.get(position); 
		ViewHolder holder = null;
		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.userclass_item, null);
			holder = new ViewHolder();
			
			holder.textViewID = (TextView) convertView.findViewById(R.id.textview_ListID);	
			holder.textViewNum = (TextView) convertView.findViewById(R.id.textview_ListNum);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textview_ListName);
			holder.textViewSubNum = (TextView) convertView.findViewById(R.id.textview_ListSubNum);		
			holder.imageViewLIcon = (ImageView) convertView.findViewById(R.id.imageview_LIcon);
			holder.imageViewRIcon = (ImageView) convertView.findViewById(R.id.imageview_RIcon);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each map needs non-null "id", "name", "comnum" and "subnum" values, or toString throws a
		// NullPointerException.
		holder.textViewID.setText(map.get("id").toString());
		holder.textViewName.setText(map.get("name").toString());
		holder.textViewNum.setText(map.get("comnum").toString());
		holder.textViewSubNum.setText(map.get("subnum").toString());
		
		Button btn = (Button) convertView.findViewById(R.id.button_child);
		
		//如果有下级分类，“下级”按钮才可用
		int intChiNum = Integer.parseInt(holder.textViewSubNum.getText().toString());
		// The child count is parsed back from the text just set, so "subnum" must be an integer
		// string. "3" enables the button, "0" or a negative value disables it, and a non-numeric
		// value throws NumberFormatException.
		if( intChiNum > 0){
			btn.setEnabled(true);
		}else{
			btn.setEnabled(false);
		}
		
		// The label is chosen by the host's exact class name: inside UserAreaActiv the button
		// reads 下级区域, and anywhere else it reads 下级类目. Because the whole name is compared, a
		// subclass of UserAreaActiv gets the category label.
		String cur = context.getClass().getName();
		if("valberia.YunShangTianXia.UserAreaActiv".equals(cur)){
			btn.setText("下级区域");
		}else{
			btn.setText("下级类目");
		}
		
		addListener(convertView);
		
		return convertView;
	}
	
	//加按钮事件
	public void addListener(View view){
		final TextView tvID = (TextView) view.findViewById(R.id.textview_ListID);
		Button btn = (Button) view.findViewById(R.id.button_child);
		
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The id is read from the row's ID text view at click time, so a recycled row
				// passes its current item's id. context must be an Activity, both for its class to
				// be startable and because no new-task flag is set.
				Intent intent = new Intent(context, context.getClass());    			
				intent.putExtra("pid", tvID.getText().toString());	
				context.startActivity(intent);
			}
		});
	}
	
	public static class ViewHolder {
		public TextView textViewID;
		public TextView textViewNum;
		public TextView textViewName;
		public TextView textViewSubNum;
		
		public ImageView imageViewRIcon = null;
		public ImageView imageViewLIcon = null;
	}
	
}
