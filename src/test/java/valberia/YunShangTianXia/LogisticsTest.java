/*
 * Exercises the logistics flow against the stub server: the search screen with its two link grids
 * and two area pickers, the result list, the detail screen. The result list has a common-sites
 * grid as its header, and is checked for paging and keyword search. Area picking is played through
 * Robolectric's started-for-result record: the picker is opened from the recorded intent, a city
 * row is tapped, and its result is fed back to the search screen by hand. Several tests change the
 * server's JSON through data() before or during a run, so the counts they assert rest on those
 * edits.
 */
package valberia.YunShangTianXia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import valberia.YunShangTianXia.Sort.AreaSelect;

/** Logistics search, list and detail. */
public class LogisticsTest extends AppTestBase {

	/** Picks the city at row of the picker the search screen opened by a tap on view id. */
	private static void pickArea(LogisticsFilterActiv f, int id, int row, int requestCode) {
		f.findViewById(id).performClick();
		// The tap must start the picker for a result; request code 1 is used for the export area
		// and 2 for the import area, so the returned city fills the right field.
		IntentForResult asked = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(AreaSelect.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(requestCode, asked.requestCode);
		AreaSelect picker = open(AreaSelect.class, asked.intent);
		ListView cities = (ListView) picker.findViewById(R.id.country_lvcountry);
		// Waiting for the adapter makes sure the city rows exist before one is tapped.
		waitUntil(() -> cities.getAdapter() != null);
		tap(cities, row);
		// The picker's result code and intent are handed back to the search screen here, as its
		// result path in these tests.
		shadowOf(f).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void searchShowsLinkGridsPicksAreasAndOpensTheList() {
		LogisticsFilterActiv f = open(LogisticsFilterActiv.class);
		GridView sites = (GridView) f.findViewById(R.id.gridview_Logistics);
		GridView express = (GridView) f.findViewById(R.id.gridview_Express);
		waitUntil(() -> sites.getCount() > 0 && express.getCount() > 0);
		// Four logistics sites and nine express links come from the stub's "links" array.
		assertEquals(4, sites.getCount());
		assertEquals(9, express.getCount());
		tap(express, 0);
		// A tap on an express link opens a page with the link's address in the "url" extra.
		assertEquals("http://www.example.com/link11", nextStarted().getStringExtra("url"));

		pickArea(f, R.id.textview_export, 5, 1); // 杭州市
		pickArea(f, R.id.textview_import, 6, 2); // 宁波市
		assertEquals("杭州市", text(f, R.id.textview_export));
		assertEquals("宁波市", text(f, R.id.textview_import));
		((TextView) f.findViewById(R.id.textview_key)).setText("物流");
		f.findViewById(R.id.button_search).performClick();
		Intent list = nextStarted();
		assertEquals(LogisticsListActiv.class.getName(), list.getComponent().getClassName());
		assertEquals("物流", list.getStringExtra("key"));
		// The picked area codes reach the list as the exportid and importid extras, along with the
		// typed key.
		assertEquals("330100", list.getStringExtra("exportid"));
		assertEquals("330200", list.getStringExtra("importid"));
	}

	@Test
	public void linkGridsChangeOnlyWhenTheMainThreadTakesTheReplyIn() throws InterruptedException {
		LogisticsFilterActiv f = open(LogisticsFilterActiv.class);
		GridView express = (GridView) f.findViewById(R.id.gridview_Express);
		waitUntil(() -> express.getCount() == 9);
		// With this entry removed the express grid should drop from nine to eight after the
		// refresh.
		data().getAsJsonArray("links").remove(18); // one express link less
		clickText(f, "刷新");
		Thread.sleep(1500); // the loaders finish; the main looper is not run
		// After the pause the loaders are done but their reply has not been taken in on the main
		// thread, so the adapter must still hold nine.
		assertEquals(9, express.getAdapter().getCount());
		// Both the adapter and the grid must reach eight, so the view and its data agree once the
		// reply is taken in.
		waitUntil(() -> express.getAdapter().getCount() == 8 && express.getCount() == 8);
	}

	private static LogisticsListActiv list(String exportId, String importId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LogisticsListActiv.class)
				.putExtra("key", "").putExtra("exportid", exportId).putExtra("importid", importId);
		LogisticsListActiv a = open(LogisticsListActiv.class, i);
		ListView lv = (ListView) a.findViewById(R.id.listview_Logistics);
		// The common-sites grid sits inside the list as its header, so it is found through the
		// list.
		GridView comm = (GridView) lv.findViewById(R.id.gridview_Logistics);
		// The rows and the header grid fill separately; the helper returns only once both have
		// items.
		waitUntil(() -> rows(lv) > 0 && comm.getCount() > 0);
		return a;
	}

	@Test
	public void listShowsCommonGridAndRowsOpensDetailAndWebPageAndSearchesByKeyword() {
		LogisticsListActiv a = list("330100", "330200");
		ListView lv = (ListView) a.findViewById(R.id.listview_Logistics);
		assertEquals(6, ((GridView) lv.findViewById(R.id.gridview_Logistics)).getCount());
		assertEquals(3, rows(lv)); // 顺达, 新邦, 飞马
		// Three rows fit one page, so no footer is added.
		assertEquals(0, lv.getFooterViewsCount());

		// Position 0 is the header grid, so position 1 is the first row; its logistid "1" goes
		// into the extra.
		tap(lv, 1);
		Intent detail = nextStarted();
		assertEquals(LogisticsDetailActiv.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("logistid"));
		// Each row's button opens that company's web page; position 2 is the second row.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.button_ListBtn).performClick();
		assertEquals("http://www.example.com/wl9", nextStarted().getStringExtra("url"));

		((TextView) a.findViewById(R.id.textview_ListKey)).setText("飞马");
		a.onClick_ListSearch(null);
		waitUntil(() -> rows(lv) == 1);
		settle();
		// The one result sits at position 1, after the header.
		TextView name = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.textview_ListName);
		assertEquals("杭州飞马物流有限公司", name.getText().toString());
	}

	@Test
	public void listPagesFourteenRowsWithLoadingFooterUntilAllAreShown() {
		LogisticsListActiv a = list("", "");
		ListView lv = (ListView) a.findViewById(R.id.listview_Logistics);
		// Fourteen rows make the first page and more remain, so the footer shows.
		assertEquals(14, rows(lv));
		assertEquals(1, lv.getFooterViewsCount());
		TextView key = (TextView) a.findViewById(R.id.textview_ListKey);
		key.setText("顺达");
		a.onClick_ListSearch(null);
		waitUntil(() -> rows(lv) == 1);
		settle();
		// One match needs no more pages, so the footer goes; clearing the key brings back the
		// first page and the footer with it.
		assertEquals(0, lv.getFooterViewsCount());
		key.setText("");
		a.onClick_ListSearch(null);
		waitUntil(() -> rows(lv) == 14);
		settle();
		assertEquals(1, lv.getFooterViewsCount());

		// Selecting the last item, the footer, puts the list at its end so the idle stop asks for
		// the next page.
		lv.setSelection(lv.getCount() - 1); // scroll to the footer
		settle();
		a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The next page adds the last three of 17 rows, and with none left the footer is removed.
		waitUntil(() -> rows(lv) == 17);
		settle();
		assertEquals(0, lv.getFooterViewsCount());
	}

	/** A second stop on the footer before the page comes loads no page twice, taps on the header
	 * and footer open nothing, and a next page that fails drops the footer and keeps the rows. */
	@Test
	public void footerStopsLoadOnePageAtATimeAndAFailedPageDropsTheFooter() {
		com.google.gson.JsonArray all = data().getAsJsonArray("logistics");
		for (int i = 0; i < 14; i++) {
			// Fourteen copies of the first entry raise the total to 31, enough for three pages of
			// fourteen.
			all.add(all.get(0).deepCopy()); // 31 in all
		}
		LogisticsListActiv a = list("", "");
		ListView lv = (ListView) a.findViewById(R.id.listview_Logistics);
		// First visible 0 with 16 of 16 items visible (header, 14 rows, footer) marks the list as
		// scrolled to its end.
		a.onScroll(lv, 0, 16, 16);
		a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A second idle stop before settle must not load the page again: 28 rows, not 42.
		a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(28, rows(lv));
		// Position 0 is the header and 29 the footer (header, 28 rows, footer); neither tap may
		// start a screen.
		tap(lv, 0);
		tap(lv, 29);
		assertNull(nextStarted());

		server.stop();
		java.util.List<Throwable> crashes = watchCrashes();
		// Now 30 items (header, 28 rows, footer) are all visible, so the stop asks for the third
		// page, which fails with the server down.
		a.onScroll(lv, 0, 30, 30);
		a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> lv.getFooterViewsCount() == 0);
		settle();
		assertEquals(28, rows(lv));
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void detailShowsLogisticsCompanyLogoAndCover() {
		// logistid "1" selects the first company, whose name, contact, areas and route fill the
		// detail.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LogisticsDetailActiv.class).putExtra("logistid", "1");
		LogisticsDetailActiv a = open(LogisticsDetailActiv.class, i);
		waitUntil(() -> text(a, R.id.textview_LogistName).length() > 0);
		assertEquals("杭州顺达物流有限公司", text(a, R.id.textview_LogistName));
		assertEquals("    顺达物流专线：杭州市至宁波市，每日发车，门到门服务。", text(a, R.id.textview_LogistInfo));
		assertEquals("联系人：王建国", text(a, R.id.textview_ContName));
		assertEquals("属地：浙江省 杭州市", text(a, R.id.textview_ContAreas));
		assertEquals("网址：http://www.example.com/wl1", text(a, R.id.textview_LogistUrl));
		assertEquals("杭州市", text(a, R.id.textview_AreaExport));
		assertEquals("宁波市", text(a, R.id.textview_AreaImport));
		// The logo and cover pictures arrive after the text, so they are waited on apart from it.
		waitUntil(() -> pictureShown(a, R.id.imageview_DetailLogo) && pictureShown(a, R.id.imageview_AboutPhoto1));
	}
}
