/*
 * Covers the smaller screens against the stub server's JSON: product detail, newest products,
 * about, the link directory, the web page, the update check on the main tab and a static page.
 * Most tests open a screen, wait for its loader to fill a view, then check texts, counts and the
 * intent a tap starts. Some tests edit data() first, so what they assert rests on those edits. The
 * update test also compares the downloaded file with an apk packaged among the test resources.
 */
package valberia.YunShangTianXia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Product detail (14), newest products (15), about (36), link directory (37), web page (38), update check (39), plain page (40). */
public class OtherScreensTest extends AppTestBase {

	@Test
	public void productDetailShowsProductCompanyDateAndPicture() {
		// "proid" picks the product to show.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActiv.class).putExtra("proid", "1");
		ProductDetailActiv a = open(ProductDetailActiv.class, i);
		waitUntil(() -> text(a, R.id.textview_ProductName).length() > 0);
		// The leading spaces in the name and info are part of the shown text.
		assertEquals("    华瑞皮鞋1型", text(a, R.id.textview_ProductName));
		assertEquals("    品质可靠，欢迎订购。", text(a, R.id.textview_ProductInfo));
		assertEquals("发布公司：杭州华瑞皮鞋有限公司", text(a, R.id.textview_ComName));
		assertEquals("发布时间：2026-02-02 09:30:00", text(a, R.id.textview_AddTime));
		waitUntil(() -> pictureShown(a, R.id.imageview_SmallPic));
	}

	@Test
	public void newestProductsListNewestFirstAndOpenOnTap() {
		ProductListActiv a = open(ProductListActiv.class);
		ListView lv = (ListView) a.findViewById(R.id.listview_ProductList);
		waitUntil(() -> lv.getCount() > 0);
		// Twenty products show with the latest addition date on top, and that row's proid "21" is
		// what a tap sends.
		assertEquals(20, lv.getCount());
		assertEquals(View.GONE, a.findViewById(R.id.layout_Alert).getVisibility());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("瑞盛电线电缆2型", ((TextView) first.findViewById(R.id.textview_ListProductName)).getText().toString());
		assertEquals("2026-11-22 09:30:00", ((TextView) first.findViewById(R.id.textview_ListAddDateTime)).getText().toString());
		tap(lv, 0);
		Intent product = nextStarted();
		assertEquals(ProductDetailActiv.class.getName(), product.getComponent().getClassName());
		assertEquals("21", product.getStringExtra("proid"));
	}

	@Test
	public void newestProductsRefreshWhileShownKeepsTheListInStep() {
		ProductListActiv a = open(ProductListActiv.class);
		ListView lv = (ListView) a.findViewById(R.id.listview_ProductList);
		waitUntil(() -> lv.getCount() == 20);
		clickText(a, "刷新");
		// A layout pass while the refresh is under way makes the list read its adapter
		// mid-refresh; list and adapter must still agree, and still hold twenty after the reply.
		layOut(lv); // a layout pass before the reply
		waitUntil(() -> lv.getCount() == 20);
	}

	@Test
	public void aboutShowsTheTextAndKeepsItForLaterVisits() {
		MainAboutActiv a = open(MainAboutActiv.class);
		String about = data().get("about").getAsString();
		waitUntil(() -> text(a, R.id.textview_About).equals(about));
		// After the first load the text is kept, so a second visit shows the old text though the
		// server now returns "changed".
		data().addProperty("about", "changed");
		assertEquals(about, text(open(MainAboutActiv.class), R.id.textview_About));
	}

	@Test
	public void aboutLeftWhileLoadingClosesItsDialog() throws Exception {
		synchronized (serverData()) { // holds the server's reply
			org.robolectric.android.controller.ActivityController<MainAboutActiv> c =
					org.robolectric.Robolectric.buildActivity(MainAboutActiv.class).setup();
			// The loading dialog is the latest one shown during setup, while the reply is held
			// back.
			Dialog loading = ShadowDialog.getLatestDialog();
			c.get().finish();
			// The screen is finished and torn down before any reply, and its dialog must be
			// dismissed with it.
			c.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
		// Once the lock is released the held reply arrives late, to a screen already gone.
		settle();
	}

	@Test
	public void linkDirectoryShowsGroupsOpensLinksAndAdverts() {
		// A nick with brackets and an apostrophe must reach the grid's item unchanged.
		data().getAsJsonArray("links").get(0).getAsJsonObject().addProperty("LinkNick", "[推荐]Tom's 网站");
		OuterLinkListActiv a = open(OuterLinkListActiv.class);
		ListView lv = (ListView) a.findViewById(R.id.listView);
		// Three groups, each a list row holding its own grid.
		waitUntil(() -> lv.getCount() == 3);
		GridView common = (GridView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.listview_item_gridview);
		assertEquals("[推荐]Tom's 网站", ((java.util.Map<?, ?>) common.getAdapter().getItem(0)).get("LinkNick"));
		String[] titles = new String[3];
		int[] counts = new int[3];
		for (int g = 0; g < 3; g++) {
			View row = lv.getAdapter().getView(g, null, lv);
			titles[g] = ((TextView) row.findViewById(R.id.textview_OuterLinkTitle)).getText().toString();
			counts[g] = ((GridView) row.findViewById(R.id.listview_item_gridview)).getCount();
		}
		assertArrayEquals(new String[] { "常用网站", "物流网站", "快递查询" }, titles);
		// The third group holds nine express links; a tap on its second link opens link12 in the
		// web screen.
		assertArrayEquals(new int[] { 5, 5, 9 }, counts);
		GridView express = (GridView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.listview_item_gridview);
		tap(express, 1);
		Intent web = nextStarted();
		assertEquals(WebViewActiv.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/link12", web.getStringExtra("url"));

		a.findViewById(R.id.layout_LookAdvert).performClick();
		Intent adverts = nextStarted();
		assertEquals(AdvertListActiv.class.getName(), adverts.getComponent().getClassName());
		// The advert list opens with user id "0".
		assertEquals("0", adverts.getStringExtra("userid"));
	}

	@Test
	public void webPageLoadsTheGivenUrl() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActiv.class).putExtra("url", "http://www.example.com/link1");
		WebViewActiv a = open(WebViewActiv.class, i);
		// The URL from the "url" extra is what the web view loads on start.
		assertEquals("http://www.example.com/link1", shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	/** The update offer among the dialogs shown, or null. */
	private static AlertDialog offer() {
		// All dialogs shown so far are scanned, not only the latest, since others may open after
		// the offer.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null title into "null", so untitled dialogs are skipped
			// without failing.
			if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getTitle()).startsWith("发现新版本")) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void updateCheckOffersNewerVersionDownloadsAndAsksToInstall() throws Exception {
		open(MainTabActiv.class);
		settle();
		// With the version data as first served, no offer appears.
		assertEquals(null, offer()); // up to date: nothing

		JsonObject v = data().getAsJsonObject("version");
		// Raising VersionCode to "2" makes the next check find a newer version; the title carries
		// VersionName and the message UpdateInfo.
		v.addProperty("VersionCode", "2");
		v.addProperty("VersionName", "2.0");
		v.addProperty("UpdateInfo", "修复若干问题");
		open(MainTabActiv.class);
		waitUntil(() -> offer() != null);
		AlertDialog offer = offer();
		assertEquals("发现新版本 2.0", shadowOf(offer).getTitle().toString());
		assertEquals("修复若干问题", shadowOf(offer).getMessage().toString());
		// Accepting the offer starts the download in a dialog with a progress bar.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.progress) != null);
		Dialog download = ShadowDialog.getLatestDialog();
		ProgressBar bar = (ProgressBar) download.findViewById(R.id.progress);

		Intent[] install = new Intent[1];
		// Each poll takes the next started intent, so intents that are not ACTION_VIEW are passed
		// over until the install intent comes; the array carries it out of the lambda.
		waitUntil(() -> (install[0] = nextStarted()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// By the time install is asked for, the bar is full and the saved file matches the
		// packaged apk byte for byte.
		assertEquals(100, bar.getProgress());
		File apk = new File(install[0].getData().getPath());
		assertArrayEquals(getClass().getResourceAsStream("/stubserver/update.apk").readAllBytes(), Files.readAllBytes(apk.toPath()));
		assertFalse(download.isShowing());
		// settle lets leftover work finish before the test ends.
		settle();
	}

	@Test
	public void plainPageShowsTheMaincomLayout() {
		MainComActiv a = open(MainComActiv.class);
		ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// The page's second child is the text view showing the app name.
		assertEquals(a.getString(R.string.app_name), ((TextView) page.getChildAt(1)).getText().toString());
	}
}
