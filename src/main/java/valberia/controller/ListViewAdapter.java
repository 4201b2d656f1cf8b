/*
 * Binds each group of link maps to a row of new_outerlinklist_item that holds a title and a
 * four-column GridView. Each bind gives the grid a new GridAdapter over the group and sets the
 * grid's height from its row count. All grids share one click listener that opens web links in
 * WebViewActiv. Grid cells load logos with Glide, putting MainActiv.ImageDomain in front of
 * relative paths.
 */
package valberia.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.WebViewActiv;

/**
 * 外链目录: one row per link group, its type as the title and a grid of the group's links. Each
 * link map holds LinkID, LinkUrl, LinkLogo, LinkNick, LinkMode and LinkType.
 */
public class ListViewAdapter extends BaseAdapter {
	
	/**
	 * Also used to work out how many grid rows a group needs.
	 */
	private static final int COLUMNS = 4;
	
	private ArrayList<ArrayList<HashMap<String, Object>>> list;
	private Context context;
	
	public ListViewAdapter(ArrayList<ArrayList<HashMap<String, Object>>> list, Context context) {
		this.list = list;
		this.context = context;
	}
	
	public int getCount() {
		return list.size();
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<HashMap<String, Object>> getItem(int position) {
		return list.get(position);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ArrayList<HashMap<String, Object>> links = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.new_outerlinklist_item, null);
			holder = new ViewHolder();
			holder.textview_OuterLinkTitle = (TextView) convertView.findViewById(R.id.textview_OuterLinkTitle);
			holder.gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);
			holder.gridView.setNumColumns(COLUMNS);
			// Set once, when the row is created; the listener reads the tapped map through parent,
			// so it follows whichever group the reused row later shows.
			holder.gridView.setOnItemClickListener(itemListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every link of a group carries the group's type name.
		holder.textview_OuterLinkTitle.setText(links.size() > 0 ? links.get(0).get("LinkType").toString() : "");
		// A new adapter on every bind, because the row may have been reused for another group.
		GridAdapter gridAdapter = new GridAdapter(links);
		holder.gridView.setAdapter(gridAdapter);
		
		// A grid inside a list row is measured one row high, so it is given the height of all
		// its rows.
		int rows = (links.size() + COLUMNS - 1) / COLUMNS;
		int height = 0;
		if (rows > 0) {
			// One grid cell is inflated and measured without limits to get a row's height, and
			// every row is taken to be that high.
			View item = LayoutInflater.from(context).inflate(R.layout.new_outerlinkgridview_item1, null);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// Example: three rows of 100 px with 10 px spacing and 5 px padding at top and bottom
			// give 300 + 20 + 10 = 330 px.
			height = rows * item.getMeasuredHeight() + (rows - 1) * holder.gridView.getVerticalSpacing()
					+ holder.gridView.getPaddingTop() + holder.gridView.getPaddingBottom();
		}
		ViewGroup.LayoutParams params = holder.gridView.getLayoutParams();
		// Zero for an empty group, so its grid takes no space.
		params.height = height;
		holder.gridView.setLayoutParams(params);
		return convertView;
	}
	
	/**
	 * A tapped link opens in WebViewActiv when its mode ends in "web", as on the home screen.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
			String strMode = map.get("LinkMode").toString();
			// Taps on links whose mode does not end in "web" do nothing.
			if (strMode.endsWith("web")) {
				Bundle bundle = new Bundle();
				bundle.putString("url", map.get("LinkUrl").toString());
				bundle.putString("type", strMode);
				Intent intent = new Intent(context, WebViewActiv.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	};
	
	private class GridAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> links;
		
		GridAdapter(ArrayList<HashMap<String, Object>> links) {
			this.links = links;
		}
		
		public int getCount() {
			return links.size();
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public HashMap<String, Object> getItem(int position) {
			return links.get(position);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> map = links.get(position);
			// Cells are reused by the grid; with no holder, the views are looked up again on each
			// bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.new_outerlinkgridview_item1, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.gridview_imageview_logo);
			TextView textView = (TextView) convertView.findViewById(R.id.gridview_textview_name);
			// A logo without "http" is a relative path under MainActiv.ImageDomain.
			String imgUrl = map.get("LinkLogo").toString();
			// "http" anywhere in the string counts, so an "https" address is left as it is too.
			if (imgUrl.indexOf("http") < 0) {
				imgUrl = MainActiv.ImageDomain + imgUrl;
			}
			// Glide shows nopic until the load finishes, and a new load into a reused cell
			// replaces the earlier one.
			Glide.with(context).load(imgUrl).placeholder(R.drawable.nopic).into(imageView);
			textView.setText(map.get("LinkNick").toString());
			return convertView;
		}
	}
	
	public static class ViewHolder {
		public TextView textview_OuterLinkTitle;
		public GridView gridView;
	}
}
