/*
 * Drives the company list screens against the stub server: the plain list opened with a search key
 * and the tab list. It checks rows, the right-hand badge, search, paging by scroll, the empty
 * alert and which detail screen a tap opens. Each test opens a screen and waits for rows to
 * arrive, then acts through the screen's own scroll listener or views; the helpers read row maps
 * and build fresh row views. Paging is judged by the footer count: one footer while more pages
 * remain, none once every row is shown or a page fails.
 */
package valberia.YunShangTianXia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The company list, with its paging, empty alert and detail routing. */
public class CompanyListTest extends AppTestBase {

	private static Intent listIntent(String key) {
		// The "key" extra is the search text the list starts with; an empty key lists everything,
		// as the tests that then page through all 26 rows show.
		return new Intent(RuntimeEnvironment.getApplication(), UserListActiv.class).putExtra("key", key);
	}

	private static Object cell(ListView lv, int row, String key) {
		// Rows are maps, so a column is read by its map key; position 0 is the first company, as
		// these lists have no header.
		return ((Map<?, ?>) lv.getItemAtPosition(row)).get(key);
	}

	/** The badge drawn right of the company name in a row. */
	private static Object badge(ListView lv, int row) {
		// A null convert view makes the adapter build a fresh row, so the badge reflects the row's
		// current data.
		View v = lv.getAdapter().getView(row, null, lv);
		// Index 2 of the compound drawables is the right-hand one, in left, top, right, bottom
		// order.
		return ((TextView) v.findViewById(R.id.textview_ListComName)).getCompoundDrawables()[2];
	}

	/** Scrolls to the footer page by page until all 26 companies show, then the footer goes. */
	private static void pageToEnd(AbsListView.OnScrollListener a, ListView lv) {
		// Pages come ten at a time, so the first stop on the footer grows 10 rows to 20 and the
		// second to 26; the footer must still be there before each scroll.
		for (int expected : new int[] { 20, 26 }) {
			assertEquals(1, lv.getFooterViewsCount());
			scrollToEnd(a, lv, rows(lv));
			waitUntil(() -> rows(lv) == expected);
		}
		// First visible 16 plus 11 visible reaches all 27 items (26 rows and the footer), so the
		// list sits at its very end with nothing more to load, and the footer must go.
		a.onScroll(lv, 16, 11, 27);
		assertEquals(0, lv.getFooterViewsCount());
	}

	/** Searches for key with the list's own box and waits for count rows. */
	private static void search(Activity a, ListView lv, String key, int count) {
		((TextView) a.findViewById(R.id.textview_ListKey)).setText(key);
		clickText(a, "搜索");
		waitUntil(() -> rows(lv) == count);
	}

	@Test
	public void tabListShowsFirstPageWithBadgesAndSearches() {
		UserListMainActiv a = open(UserListMainActiv.class);
		ListView lv = a.findViewById(R.id.listview_UserList);
		waitUntil(() -> rows(lv) > 0);
		// The first page holds ten rows, and more companies remain, so a footer follows them.
		assertEquals(10, rows(lv));
		assertEquals(1, lv.getFooterViewsCount());
		assertEquals("杭州华瑞皮鞋有限公司", cell(lv, 0, "name"));
		assertNotNull(badge(lv, 0));

		search(a, lv, "童装", 2);
		assertEquals("温州利隆童装有限公司", cell(lv, 1, "name"));
		// This two-row result fits one page, so no footer is added, and the second company has no
		// badge.
		assertNull(badge(lv, 1));
		assertEquals(0, lv.getFooterViewsCount());

		// Clearing the box reloads from the first page, so paging starts again at ten rows.
		search(a, lv, "", 10);
		pageToEnd(a, lv);
	}

	@Test
	public void pagingLoadsTenAPageOnScrollUntilTotalThenDropsFooter() {
		UserListActiv a = open(UserListActiv.class, listIntent("童装"));
		ListView lv = a.findViewById(R.id.listview_UserList);
		waitUntil(() -> rows(lv) == 2);
		assertEquals(0, lv.getFooterViewsCount());
		search(a, lv, "", 10);
		pageToEnd(a, lv);
		// Distinct compid values over all 26 rows show that no page was appended twice and none
		// was skipped.
		Set<Object> ids = new HashSet<>();
		for (int i = 0; i < 26; i++) {
			ids.add(cell(lv, i, "compid"));
		}
		assertEquals(26, ids.size());
	}

	/** Both lists: a second stop on the footer before the page comes loads no page twice, a tap on
	 * the footer opens nothing, and a next page that fails drops the footer and keeps the rows. */
	@Test
	public void footerStopsLoadOnePageAtATimeAndAFailedPageDropsTheFooter() {
		// Both list screens are their own scroll listener, so the same steps run on each.
		Activity[] screens = { open(UserListActiv.class, listIntent("")), open(UserListMainActiv.class) };
		for (Activity a : screens) {
			ListView lv = a.findViewById(R.id.listview_UserList);
			waitUntil(() -> rows(lv) == 10);
			scrollToEnd((AbsListView.OnScrollListener) a, lv, rows(lv));
			((AbsListView.OnScrollListener) a).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			settle();
			assertEquals(20, rows(lv));
			// Position 20 is the footer after twenty rows; tapping it must start no screen.
			tap(lv, 20);
			assertNull(nextStarted());
		}
		// With the server down the next page fails; the footer must go, the twenty rows must stay
		// and no uncaught exception may be recorded.
		server.stop();
		List<Throwable> crashes = watchCrashes();
		for (Activity a : screens) {
			ListView lv = a.findViewById(R.id.listview_UserList);
			scrollToEnd((AbsListView.OnScrollListener) a, lv, rows(lv));
			waitUntil(() -> lv.getFooterViewsCount() == 0);
			settle();
			assertEquals(20, rows(lv));
		}
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void emptyResultOrNoServerShowsAlert() {
		// A key that matches nothing shows the alert layout and hides the list.
		UserListActiv a = open(UserListActiv.class, listIntent("没有这家"));
		waitUntil(() -> a.findViewById(R.id.layout_Alert).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.listview_UserList).getVisibility());

		// With no server the same alert shows, and no footer is left from a page that never came.
		server.stop();
		UserListActiv b = open(UserListActiv.class, listIntent(""));
		ListView lv = b.findViewById(R.id.listview_UserList);
		waitUntil(() -> b.findViewById(R.id.layout_Alert).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void vipNineOpensVipDetailOthersPlainDetail() {
		UserListActiv a = open(UserListActiv.class, listIntent(""));
		ListView lv = a.findViewById(R.id.listview_UserList);
		waitUntil(() -> rows(lv) == 10);
		// Row 0 leads to the VIP detail with compid "1"; row 5, whose vip value is "8", leads to
		// the plain detail with compid "6". So the route follows the row's vip value, and the
		// extra carries the row's compid.
		tap(lv, 0);
		Intent vip = nextStarted();
		assertEquals(UserDetailActivVip.class.getName(), vip.getComponent().getClassName());
		assertEquals("1", vip.getStringExtra("compid"));
		assertEquals("8", cell(lv, 5, "vip"));
		tap(lv, 5);
		Intent plain = nextStarted();
		assertEquals(UserDetailActiv.class.getName(), plain.getComponent().getClassName());
		assertEquals("6", plain.getStringExtra("compid"));
	}
}
