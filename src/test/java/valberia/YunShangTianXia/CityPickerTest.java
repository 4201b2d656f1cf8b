/*
 * Checks the city picker (AreaSelect): hot cities come first under one header, then every city in
 * pinyin order with a header on the first row of each letter. A side bar jumps to a letter and a
 * filter box matches Chinese characters or pinyin. shown() renders each row through the adapter so
 * headers are checked as drawn, not only as data.
 */
package valberia.YunShangTianXia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import valberia.YunShangTianXia.Sort.AreaSelect;
import valberia.YunShangTianXia.Sort.SideBar;
import valberia.YunShangTianXia.Sort.SortModel;

/** City picker: hot cities, pinyin order with letter sections, the filter box. */
public class CityPickerTest extends AppTestBase {

	/** Each row as its section header (when shown) and name, e.g. "热门:杭州市", ":温州市". */
	private static List<String> shown(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			// A null convertView each time, so header visibility depends on the position alone,
			// not on a recycled row.
			View row = ad.getView(i, null, lv);
			TextView letter = (TextView) row.findViewById(R.id.catalog);
			// A hidden catalog view prints as an empty header, so later rows of a section read
			// ":name".
			out.add((letter.getVisibility() == View.VISIBLE ? letter.getText() : "") + ":" + ((SortModel) ad.getItem(i)).getName());
		}
		return out;
	}

	@Test
	public void pickReturnsNameAndId() {
		AreaSelect a = open(AreaSelect.class);
		ListView lv = (ListView) a.findViewById(R.id.country_lvcountry);
		// The adapter is set only once the lists have arrived.
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals("[]", mainThreadFetches.toString()); // both lists are fetched off the main thread
		tap(lv, 5); // 杭州市 in section H
		assertTrue(a.isFinishing());
		// Result code 2 with "name" and "id" extras is what the picker hands back.
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("杭州市", shadowOf(a).getResultIntent().getStringExtra("name"));
		assertEquals("330100", shadowOf(a).getResultIntent().getStringExtra("id"));
	}

	@Test
	public void hotCitiesFirstThenPinyinSectionsAndFilterByChineseOrPinyin() {
		AreaSelect a = open(AreaSelect.class);
		ListView lv = (ListView) a.findViewById(R.id.country_lvcountry);
		waitUntil(() -> lv.getAdapter() != null);
		// Four hot cities, then all eight cities sorted, each hot one repeated in its section: 12
		// rows.
		String all = "[热门:杭州市, :温州市, :苏州市, :广州市, G:广州市, H:杭州市, N:宁波市, :南京市, S:苏州市, :深圳市, :上海市, W:温州市]";
		assertEquals(all, shown(lv).toString());

		SideBar bar = (SideBar) a.findViewById(R.id.sidrbar);
		// With n letters over height h, slot i spans h·i/n to h·(i+1)/n; 19.5 hits the centre of
		// slot 19.
		float y = bar.getHeight() * 19.5f / SideBar.letters.length; // "S"
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_DOWN shows the letter in the dialog view and asks the list to jump.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("S", text(a, R.id.dialog));
		// The list's selection is applied on a later looper pass, hence settle.
		settle();
		assertEquals(8, lv.getSelectedItemPosition()); // the first S row

		EditText filter = (EditText) a.findViewById(R.id.filter_edit);
		// The character filter keeps every hot row that matches and still heads each surviving
		// section's first row.
		filter.setText("州");
		assertEquals("[热门:杭州市, :温州市, :苏州市, :广州市, G:广州市, H:杭州市, S:苏州市, W:温州市]", shown(lv).toString());
		// No hot city matches, so the hot section disappears entirely.
		filter.setText("nan");
		assertEquals("[N:南京市]", shown(lv).toString());
		// "shen" separates two cities that share the letter S, so the pinyin match goes beyond the
		// initial.
		filter.setText("shen");
		assertEquals("[S:深圳市]", shown(lv).toString());
		filter.setText("");
		// Clearing the box restores the full list.
		assertEquals(all, shown(lv).toString());
	}
}
