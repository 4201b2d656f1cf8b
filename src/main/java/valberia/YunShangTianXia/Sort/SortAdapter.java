/*
 * Binds SortModel rows and acts as a SectionIndexer whose section numbers are the first characters
 * of sortLetters. getSectionForPosition gives a row's character and getPositionForSection scans
 * for the first row that has it. getView uses the pair to show the header only on a section's
 * first row. A section's rows must therefore sit together, as sorting with PinyinComparator gives;
 * otherwise later runs get no header.
 */
package valberia.YunShangTianXia.Sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import valberia.YunShangTianXia.R;

/**
 * City rows; the first row of each section also shows the section's letters as a header.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	
	private List<SortModel> list = null;
	private Context context;
	
	public SortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		// The list is kept by reference, so changes made to it show after notifyDataSetChanged.
		this.list = list;
	}
	
	/**
	 * Shows the given list instead of the current one.
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list.size();
	}
	
	public Object getItem(int position) {
		return list.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		SortModel model = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.new_sort_listview_item, null);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The header shows only on the first row of a section.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(model.getName());
		
		return convertView;
	}
	
	/**
	 * The section of a row is the first character of its letters, e.g. 'A', '#' or '热'.
	 */
	public int getSectionForPosition(int position) {
		// The char is returned as its int code; "热门" gives the code of '热'.
		return list.get(position).getSortLetters().charAt(0);
	}
	
	/**
	 * The first row whose letters start with the given character, or -1 when none does.
	 */
	public int getPositionForSection(int section) {
		// A linear scan, so each call costs up to getCount steps, and getView makes one per bound
		// row. Letters are upper-cased before comparing, so a capital section also finds rows
		// stored in lower case.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	
	public Object[] getSections() {
		return null;
	}
	
	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}
}
