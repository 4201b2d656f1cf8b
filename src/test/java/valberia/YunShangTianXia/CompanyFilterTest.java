/*
 * Tests the area list, category list and advanced search screens. The UserFilterActiv static codes
 * carry picks between screens and are reset before each test. Lists are read by rendering rows
 * through their adapters. Cascading spinners are driven by selecting and then settling, so each
 * pick's fetch of the next level completes. The search intent's aid, tid, vid and key extras are
 * checked and fed into the company list screen.
 */
package valberia.YunShangTianXia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Browse by area, browse by category, advanced search; the area and category filters. */
public class CompanyFilterTest extends AppTestBase {

	@Before
	public void freshFilterCodes() {
		// These statics outlive a test in the same JVM, so each is reset to "0", no filter.
		UserFilterActiv.strAreaID = "0";
		UserFilterActiv.strTypeID = "0";
		UserFilterActiv.strLevelID = "0";
		UserFilterActiv.strVipID = "0";
	}

	/** A row of a class list as drawn: id, name, company count, child button. */
	private static View row(ListView lv, int i) {
		// A fresh row each call, never a recycled one.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ListView classList(Activity a, int count) {
		ListView lv = a.findViewById(R.id.listview_ClassList);
		// The screen must set the adapter in onCreate, or the condition throws; waiting for the
		// exact count covers an adapter bound before its rows arrive.
		waitUntil(() -> lv.getAdapter().getCount() == count);
		return lv;
	}

	@Test
	public void areaListCountsOpensCompaniesAndRemembersClosedHint() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), UserAreaActiv.class).putExtra("pid", "0");
		UserAreaActiv a = open(UserAreaActiv.class, in);
		// pid "0" lists the four top-level areas; the number column is the company count.
		ListView lv = classList(a, 4);
		View zj = row(lv, 0);
		assertEquals("浙江省", text(zj, R.id.textview_ListName));
		assertEquals("16", text(zj, R.id.textview_ListNum));
		Button child = zj.findViewById(R.id.button_child);
		assertEquals("下级区域", child.getText().toString());
		// The child button starts the area screen again with this row's area as pid.
		child.performClick();
		Intent sub = nextStarted();
		assertEquals("330000", sub.getStringExtra("pid"));
		// The child screen built from that intent lists three cities.
		assertEquals("杭州市", text(row(classList(open(UserAreaActiv.class, sub), 3), 0), R.id.textview_ListName));
		// Tapping the row itself opens the company list filtered by "aid".
		tap(lv, 0);
		Intent list = nextStarted();
		assertEquals(UserListActiv.class.getName(), list.getComponent().getClassName());
		assertEquals("330000", list.getStringExtra("aid"));
		clickText(a, "刷新");
		assertEquals("浙江省", text(row(classList(a, 4), 0), R.id.textview_ListName));

		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_AreaAlert).getVisibility());
		clickText(a, "关闭");
		assertEquals(View.GONE, a.findViewById(R.id.layout_AreaAlert).getVisibility());
		// A new screen also hides the hint, so closing it is remembered beyond this instance.
		assertEquals(View.GONE, open(UserAreaActiv.class, in).findViewById(R.id.layout_AreaAlert).getVisibility());
	}

	@Test
	public void categoryFromHomeGridListsSubCategoriesAndBrandButtons() {
		MainTabActiv home = open(MainTabActiv.class);
		GridView grid = home.findViewById(R.id.gridview_HomeCommany);
		// The home grid shows eight categories; the first has id "101".
		waitUntil(() -> grid.getAdapter().getCount() == 8);
		tap(grid, 0);
		Intent in = nextStarted();
		assertEquals("101", in.getStringExtra("pid"));
		UserTypeActiv t = open(UserTypeActiv.class, in);
		ListView lv = classList(t, 2);
		View shoes = row(lv, 0);
		assertEquals("皮鞋", text(shoes, R.id.textview_ListName));
		assertEquals("2", text(shoes, R.id.textview_ListNum));
		Button child = shoes.findViewById(R.id.button_child);
		assertEquals("下级类目", child.getText().toString());
		assertFalse(child.isEnabled());
		tap(lv, 1);
		assertEquals("202", nextStarted().getStringExtra("tid"));
		// This button passes lid "3" and the current parent category as tid.
		t.findViewById(R.id.button_TopInfoB2).performClick();
		Intent brand = nextStarted();
		assertEquals("3", brand.getStringExtra("lid"));
		assertEquals("101", brand.getStringExtra("tid"));
	}

	@Test
	public void refreshWhileRowsShowKeepsTheListInStep() {
		// Laying out while a refresh is under way must not find the adapter changed without
		// notice, which a ListView rejects with an IllegalStateException.
		UserAreaActiv a = open(UserAreaActiv.class, new Intent(RuntimeEnvironment.getApplication(), UserAreaActiv.class).putExtra("pid", "0"));
		ListView areas = classList(a, 4);
		clickText(a, "刷新");
		layOut(areas);
		classList(a, 4);
		UserTypeActiv t = open(UserTypeActiv.class, new Intent(RuntimeEnvironment.getApplication(), UserTypeActiv.class).putExtra("pid", "101"));
		ListView types = classList(t, 2);
		clickText(t, "刷新");
		layOut(types);
		classList(t, 2);
	}

	private static Spinner filled(Activity a, int id, int count) {
		Spinner s = a.findViewById(id);
		// Waits for both a bound adapter and its exact count, since a picker may be bound before
		// its entries arrive.
		waitUntil(() -> s.getAdapter() != null && s.getAdapter().getCount() == count);
		return s;
	}

	/** Picks an entry as a user does; the screen fills the next picker from it. */
	private static void pick(Spinner s, int pos) {
		s.setSelection(pos);
		// The selection listener runs on a later looper pass and fetches the next level on a
		// worker thread, so settle lets both finish.
		settle();
	}

	@Test
	public void advancedSearchCascadesPickersAndListsMatches() {
		UserFilterActiv f = open(UserFilterActiv.class);
		Spinner prov = filled(f, R.id.provinceSpinner, 5);
		assertEquals("浙江省", prov.getItemAtPosition(1));
		pick(prov, 1);
		Spinner city = filled(f, R.id.citySpinner, 4);
		assertEquals("温州市", city.getItemAtPosition(3));
		pick(city, 3);
		// The district picker is filled but left at entry 0, so aid carries the city's code, the
		// deepest level picked.
		assertEquals("乐清市", filled(f, R.id.districtSpinner, 4).getItemAtPosition(3));
		pick(filled(f, R.id.FirstSpinner, 9), 1);
		Spinner last = filled(f, R.id.LastSpinner, 3);
		assertEquals("皮鞋", last.getItemAtPosition(1));
		pick(last, 1);
		// Position 3 of the VIP picker yields vid "7".
		pick(filled(f, R.id.VipSpinner, 4), 3);
		pick(filled(f, R.id.LevelSpinner, 4), 0);
		((TextView) f.findViewById(R.id.textview_Keyword)).setText("嘉兴");
		// The query passes the picks as extras and does not fetch itself.
		f.findViewById(R.id.queryButton).performClick();
		Intent in = nextStarted();
		assertEquals("330300", in.getStringExtra("aid"));
		assertEquals("201", in.getStringExtra("tid"));
		assertEquals("7", in.getStringExtra("vid"));
		assertEquals("嘉兴", in.getStringExtra("key"));
		UserListActiv list = open(UserListActiv.class, in);
		ListView lv = list.findViewById(R.id.listview_UserList);
		waitUntil(() -> rows(lv) > 0);
		assertEquals(1, rows(lv));
		// Each row is a map; "name" holds the company name.
		assertEquals("温州嘉兴皮鞋有限公司", ((Map<?, ?>) lv.getItemAtPosition(0)).get("name"));
	}

	@Test
	public void pickersFetchTheNextLevelOffTheMainThread() {
		UserFilterActiv f = open(UserFilterActiv.class);
		// Both first-level pickers are filled before the list is cleared, so only the cascade's
		// fetches are judged.
		Spinner prov = filled(f, R.id.provinceSpinner, 5), first = filled(f, R.id.FirstSpinner, 9);
		mainThreadFetches.clear();
		pick(prov, 1);
		pick(filled(f, R.id.citySpinner, 4), 3);
		filled(f, R.id.districtSpinner, 4);
		pick(first, 1);
		filled(f, R.id.LastSpinner, 3);
		assertEquals(List.of(), mainThreadFetches);
	}

	@Test
	public void areaAndCategoryFilterTakeTheNodeAndAllUnderIt() {
		UserFilterActiv f = open(UserFilterActiv.class);
		// Only the province and first category are picked, so aid and tid are those nodes and the
		// list includes companies anywhere beneath them.
		pick(filled(f, R.id.provinceSpinner, 5), 1);
		filled(f, R.id.citySpinner, 4);
		pick(filled(f, R.id.FirstSpinner, 9), 2);
		filled(f, R.id.LastSpinner, 3);
		f.findViewById(R.id.queryButton).performClick();
		Intent in = nextStarted();
		assertEquals("330000", in.getStringExtra("aid"));
		assertEquals("102", in.getStringExtra("tid"));
		ListView lv = open(UserListActiv.class, in).findViewById(R.id.listview_UserList);
		waitUntil(() -> rows(lv) > 0);
		List<Object> ids = new ArrayList<>();
		for (int i = 0; i < rows(lv); i++) {
			ids.add(((Map<?, ?>) lv.getItemAtPosition(i)).get("compid"));
		}
		assertEquals(Arrays.asList("2", "7", "18"), ids);

		Spinner prov = f.findViewById(R.id.provinceSpinner), first = f.findViewById(R.id.FirstSpinner);
		// Keeps the current adapters; refresh must replace both with new ones holding the same
		// counts.
		SpinnerAdapter pickedProv = prov.getAdapter(), pickedFirst = first.getAdapter();
		clickText(f, "刷新");
		waitUntil(() -> prov.getAdapter() != pickedProv && first.getAdapter() != pickedFirst);
		assertEquals(5, prov.getCount());
		assertEquals(9, first.getCount());
	}
}
