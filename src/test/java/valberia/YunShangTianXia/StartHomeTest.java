/*
 * Tests the entry screen and the home tab: device registration at start-up and its retry when the
 * server is down, and the process ending only on a real exit. On the home tab it checks the grids
 * and link row, member search, the qualification check dialogs, the brand shortcut and the home
 * links. The entry screen is built from the package's own launch intent. Most home tests begin
 * with home(), which waits until the category grid and the link row are filled. Dialogs are
 * followed with nextDialog, which skips progress dialogs, and screen changes with waitForStart,
 * which polls for the next started intent.
 */
package valberia.YunShangTianXia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import stubserver.StubServer;
import valberia.YunShangTianXia.User.UserRegisterActiv;
import valberia.YunShangTianXia.utils.ImageAndText;

/** Start, home, member search, qualification check, brand shortcuts, home links. */
public class StartHomeTest extends AppTestBase {

	private static MainActiv launch() {
		// setup runs create, start and resume, so the returned screen is already running.
		return launcher().setup().get();
	}

	private static ActivityController<MainActiv> launcher() {
		// The intent comes from the package manager, so the entry screen gets the same intent as a
		// start from the launcher.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(MainActiv.class, launcher);
	}

	@Test
	public void entryScreenRotatedOrReclaimedKeepsTheProcessAndExitEndsIt() {
		ActivityController<MainActiv> c = launcher().setup();
		waitForStart();
		// recreate destroys and rebuilds the screen; the process must survive and start-up run
		// again.
		c.recreate(); // the device is rotated
		waitForStart();
		c.pause().stop().destroy(); // the system reclaims it behind the main screen
		// A destroy without finish is a reclaim, not an exit, so the process must not be killed.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		c = launcher().setup();
		waitForStart();
		// finish before destroy marks a real exit, which must end the process.
		c.get().finish(); // exit confirmed
		c.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void startRegistersDeviceAndOpensHome() {
		launch();
		Intent next = waitForStart();
		assertEquals(MainTabActiv.class.getName(), next.getComponent().getClassName());
		// Start-up stores "1" under settDevRegi once the device is registered, then opens the home
		// tab.
		assertEquals("1", Utils.getSettingInfos(RuntimeEnvironment.getApplication(), "settDevRegi"));
	}

	@Test
	public void serverDownShowsErr30ThenReloadRetries() {
		server.stop();
		MainActiv a = launch();
		// With no server the Err30 message shows at once, and the reload area stays hidden until
		// the dialog is confirmed.
		assertEquals("Err30: 远程服务器未开启 或 服务无效  ", dialogMessage());
		RelativeLayout reload = a.findViewById(R.id.layout_WelcomeReload);
		assertEquals(View.GONE, reload.getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> reload.getVisibility() == View.VISIBLE);
		// No screen starts while the server is down.
		assertNull(nextStarted());

		server = StubServer.start();
		// A fresh stub server is started and set as the proxy again, since the old one was
		// stopped.
		StubServer.useAsProxy(server);
		reload.performClick();
		// A tap hides the reload area at once and runs start-up again, which now reaches home.
		assertEquals(View.GONE, reload.getVisibility());
		assertEquals(MainTabActiv.class.getName(), waitForStart().getComponent().getClassName());
	}

	private static MainTabActiv home() {
		MainTabActiv t = open(MainTabActiv.class);
		GridView grid = t.findViewById(R.id.gridview_HomeCommany);
		LinearLayout links = t.findViewById(R.id.layout_Menu02);
		// Eight categories and four home links mean both loads have finished.
		waitUntil(() -> grid.getAdapter().getCount() == 8 && links.getChildCount() == 4);
		return t;
	}

	/** The dialog shown after the given one. */
	private static AlertDialog nextDialog(AlertDialog before) {
		// A ProgressDialog is also an AlertDialog, so loading dialogs are skipped; with before
		// null any non-progress alert is taken.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String dialogText(AlertDialog d) {
		// These dialogs put their text in a custom view, so it is read from textView_Message.
		return ((TextView) d.findViewById(R.id.textView_Message)).getText().toString();
	}

	@Test
	public void homeShowsCategoriesMenuAndLinksAndAsksBeforeLeaving() {
		MainTabActiv t = home();
		GridView grid = t.findViewById(R.id.gridview_HomeCommany);
		assertEquals("鞋业", ((ImageAndText) grid.getAdapter().getItem(0)).getText());
		assertEquals(4, ((GridView) t.findViewById(R.id.gridview_HomeMenu)).getAdapter().getCount());
		assertEquals("中国政府网", ((TextView) ((LinearLayout) t.findViewById(R.id.layout_Menu02)).getChildAt(0)).getText().toString());
		// Back is consumed and opens a confirm dialog instead of closing the screen.
		assertTrue(t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确定要退出系统！ ", dialogMessage());
		assertFalse(t.isFinishing());
	}

	@Test
	public void memberSearchListsMatchingCompanies() {
		MainTabActiv t = home();
		tap(t.findViewById(R.id.gridview_HomeMenu), 0);
		// Menu item 0 opens the member search dialog, whose search sends the typed key to the list
		// screen.
		AlertDialog d = nextDialog(null);
		((EditText) d.findViewById(R.id.searchC)).setText("皮鞋");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = waitForStart();
		assertEquals("皮鞋", next.getStringExtra("key"));
		((EditText) t.findViewById(R.id.textview_HomeKey)).setText("童装");
		// The home search box sends its own key the same way.
		clickText(t, "搜索");
		assertEquals("童装", nextStarted().getStringExtra("key"));
		// The list opened with the dialog's intent shows two companies for that key.
		UserListActiv list = open(UserListActiv.class, next);
		ListView lv = list.findViewById(R.id.listview_UserList);
		waitUntil(() -> rows(lv) > 0);
		assertEquals(2, rows(lv));
		assertEquals("杭州华瑞皮鞋有限公司", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("name"));
	}

	@Test
	public void qualificationCheckPasses() {
		MainTabActiv t = home();
		// Menu item 1 opens the check dialog; a known name and mobile get a success dialog naming
		// the company and its level.
		tap(t.findViewById(R.id.gridview_HomeMenu), 1);
		AlertDialog d = nextDialog(null);
		((EditText) d.findViewById(R.id.editText_RealName)).setText("王建国");
		((EditText) d.findViewById(R.id.editText_UserMobile)).setText("13857700000");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog r = nextDialog(d);
		assertEquals("通过本站验证", shadowOf(r).getTitle().toString());
		assertEquals("恭喜您为：杭州华瑞皮鞋有限公司 金牌会员", dialogText(r));
	}

	@Test
	public void qualificationCheckRefusesEmptyFieldsAndUnknownContact() {
		MainTabActiv t = home();
		// Each case leaves one field empty or gives a contact the server does not know, paired
		// with the message expected.
		String[][] cases = { { "", "13857700000", "您输入联系人姓名！" }, { "王建国", "", "您输入联系人手机号！" },
				{ "王建国", "13900000000", "未查询到该联系人的会员信息" } };
		// last carries the previous result dialog so each wait sees a new dialog, not an old one.
		AlertDialog last = null;
		for (String[] c : cases) {
			// UserCheck opens the same dialog as the menu item.
			t.UserCheck();
			AlertDialog d = nextDialog(last);
			((EditText) d.findViewById(R.id.editText_RealName)).setText(c[0]);
			((EditText) d.findViewById(R.id.editText_UserMobile)).setText(c[1]);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			last = nextDialog(d);
			assertEquals(c[2], dialogText(last));
		}
		// The last refusal is titled as a failed check.
		assertEquals("未通过本站验证", shadowOf(last).getTitle().toString());
	}

	@Test
	public void brandShortcutListsThatBrandLevel() {
		MainTabActiv t = home();
		clickText(t, "领军品牌");
		Intent next = waitForStart();
		// The brand shortcut opens the list with lid "1", which lists four companies in the order
		// asserted below.
		assertEquals("1", next.getStringExtra("lid"));
		UserListActiv list = open(UserListActiv.class, next);
		ListView lv = list.findViewById(R.id.listview_UserList);
		waitUntil(() -> rows(lv) > 0);
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < rows(lv); i++) {
			names.add(((Map<?, ?>) lv.getAdapter().getItem(i)).get("name"));
		}
		// Menu item 3 also opens the company list.
		tap(t.findViewById(R.id.gridview_HomeMenu), 3);
		assertEquals(UserListActiv.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(Arrays.asList("宁波盛光纸箱包装有限公司", "温州新安汽车配件有限公司", "苏州远鑫糕点有限公司", "广州光诚卫浴有限公司"), names);
	}

	@Test
	public void homeLinksOpenTheirScreens() {
		MainTabActiv t = home();
		((LinearLayout) t.findViewById(R.id.layout_Menu02)).getChildAt(1).performClick();
		Intent web = nextStarted();
		assertEquals(WebViewActiv.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/link2", web.getStringExtra("url"));
		t.findViewById(R.id.textview_Menu01).performClick();
		// Menu01 opens a web page and Menu02 the advert list.
		assertEquals("http://service.example/", nextStarted().getStringExtra("url"));
		t.findViewById(R.id.textview_Menu02).performClick();
		assertEquals(AdvertListActiv.class.getName(), nextStarted().getComponent().getClassName());
		clickText(t, "注册");
		assertEquals(UserRegisterActiv.class.getName(), nextStarted().getComponent().getClassName());
		clickText(t, "登录");
		// Login switches the home tab host to TabMine.
		TabHost tabs = t.findViewById(R.id.tabhost);
		assertEquals("TabMine", tabs.getCurrentTabTag());
	}

	static Intent waitForStart() {
		// The array lets the lambda hand out the intent it took; nextStarted removes it, so
		// waiting and reading must share one call.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}
}
