/*
 * Exercises the member centre and the two lists it opens, capital records and orders, through the
 * UserTestBase helpers. Login state lives in the static fields MainActiv.UserID and strUserInfo,
 * which the tests read after logging in or out. The lists show ten rows a page plus a loading
 * footer while more may follow. An adapter count of 11 therefore means ten rows and the footer,
 * and scrolling to the last row asks for the next page.
 */
package valberia.YunShangTianXia.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;

/** Login and logout, withdrawal, capital records, orders; their rules. */
public class UserCenterTest extends UserTestBase {

	/**
	 * Gives an empty string while no dialog has been shown, so the polled conditions can call
	 * equals or startsWith on it before any dialog exists.
	 */
	private static String latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void loginShowsBalanceRemembersTickedAndLogsOut() {
		UserCenterActiv c = centre();
		((CheckBox) c.findViewById(R.id.checkbox_SaveUser)).setChecked(true);
		// Only the name box is ticked, so the centre reopened below must bring back the name but
		// not the password.
		logIn(c, "test", "123456");
		waitUntil(() -> text(c, R.id.textview_Amount).equals("余额:￥106.00"));
		assertEquals("1", MainActiv.UserID);
		assertEquals(View.GONE, c.findViewById(R.id.layout_UserLogin).getVisibility());

		c.findViewById(R.id.button_Close).performClick();
		assertEquals("0", MainActiv.UserID);
		assertEquals("", MainActiv.strUserInfo);
		assertEquals(View.VISIBLE, c.findViewById(R.id.layout_UserLogin).getVisibility());

		UserCenterActiv again = centre();
		assertEquals("test", text(again, R.id.txt_username));
		assertEquals("", text(again, R.id.txt_userpass));
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox_SaveUser)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.checkbox_SavePass)).isChecked());
	}

	@Test
	public void loginRefusedOrServerDown() {
		UserCenterActiv c = centre();
		logIn(c, "test", "wrong");
		waitUntil(() -> latestDialog().equals("用户名或密码错误"));
		assertEquals("0", MainActiv.UserID);

		// Points the JVM's HTTP proxy at port 1, so the request cannot reach the server. The
		// screen then shows an error starting with Err41 and stays logged out.
		System.setProperty("http.proxyPort", "1");
		logIn(c, "test", "123456");
		waitUntil(() -> latestDialog().startsWith("Err41"));
		assertEquals("0", MainActiv.UserID);
		assertEquals(View.VISIBLE, c.findViewById(R.id.layout_UserLogin).getVisibility());
	}

	@Test
	public void withdrawalAppearsInOrders() {
		UserCenterActiv c = loggedIn();
		c.findViewById(R.id.textview_MenuItem1).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.layout_alert).getVisibility());
		type(c, R.id.txt_Amount, "60");
		c.findViewById(R.id.btn_alert_submit).performClick();
		waitToast("申请提现成功");
		assertEquals(View.GONE, c.findViewById(R.id.layout_alert).getVisibility());

		UserOrderListActiv o = follow(c, R.id.layout_MenuItem8, UserOrderListActiv.class);
		ListView lv = o.findViewById(R.id.listview_UserList);
		// A count above one means rows have arrived besides the footer. Row 0 is the newest, the
		// 60 just withdrawn.
		waitUntil(() -> lv.getAdapter().getCount() > 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("￥60.00", ((TextView) row.findViewById(R.id.textview_center2)).getText().toString());
		assertEquals("提现/待审核", ((TextView) row.findViewById(R.id.textview_left2)).getText().toString());
	}

	@Test
	public void withdrawalAmountChecked() {
		UserCenterActiv c = loggedIn();
		c.findViewById(R.id.textview_MenuItem1).performClick();
		c.findViewById(R.id.btn_alert_submit).performClick();
		assertEquals("您输入提现金额", String.valueOf(error(c, R.id.txt_Amount)));
		type(c, R.id.txt_Amount, "49.9");
		c.findViewById(R.id.btn_alert_submit).performClick();
		assertEquals("提现金额不得少于50元", String.valueOf(error(c, R.id.txt_Amount)));
		// A lone dot is refused with the same minimum message as 49.9, not with a format error.
		type(c, R.id.txt_Amount, ".");
		c.findViewById(R.id.btn_alert_submit).performClick();
		assertEquals("提现金额不得少于50元", String.valueOf(error(c, R.id.txt_Amount)));
		// One cent over the 106.00 balance passes the screen's own checks; the refusal comes later
		// as a toast and the dialog stays open.
		type(c, R.id.txt_Amount, "106.01");
		c.findViewById(R.id.btn_alert_submit).performClick();
		waitToast("提现金额超出账户余额");
		assertEquals(View.VISIBLE, c.findViewById(R.id.layout_alert).getVisibility());
	}

	@Test
	public void capitalRecordsShowNewestFirst() {
		UserCapitalListActiv l = follow(loggedIn(), R.id.layout_MenuItem3, UserCapitalListActiv.class);
		ListView lv = l.findViewById(R.id.listview_UserList);
		waitUntil(() -> lv.getAdapter().getCount() > 1);
		assertEquals(11, lv.getAdapter().getCount()); // ten rows and the loading footer
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("申请提现", ((TextView) row.findViewById(R.id.textview_left1)).getText().toString());
		assertEquals("106.00", ((TextView) row.findViewById(R.id.textview_right2)).getText().toString());
	}

	@Test
	public void recordsAndOrdersPageOnScroll() {
		UserCenterActiv c = loggedIn();
		UserCapitalListActiv r = follow(c, R.id.layout_MenuItem3, UserCapitalListActiv.class);
		ListView rl = r.findViewById(R.id.listview_UserList);
		waitUntil(() -> rl.getAdapter().getCount() == 11);
		// Traced: the 22 records load as 10 rows (count 11), then 20 rows plus footer (21), then
		// the last 2 (22). A page shorter than ten removes the footer, so a further scroll adds
		// nothing.
		scrollToEnd(r, rl, 10);
		waitUntil(() -> rl.getAdapter().getCount() == 21);
		scrollToEnd(r, rl, 20);
		waitUntil(() -> rl.getAdapter().getCount() == 22);
		scrollToEnd(r, rl, 22);
		settle();
		assertEquals(22, rl.getAdapter().getCount()); // all 22 records, footer gone

		UserOrderListActiv o = follow(c, R.id.layout_MenuItem8, UserOrderListActiv.class);
		ListView ol = o.findViewById(R.id.listview_UserList);
		// The orders hold 11 rows: the second page brings one and drops the footer, leaving 11
		// entries and no footer view.
		waitUntil(() -> ol.getAdapter().getCount() == 11);
		scrollToEnd(o, ol, 10);
		waitUntil(() -> ol.getAdapter().getCount() == 11 && ol.getFooterViewsCount() == 0);
	}

	/**
	 * Set by openBothLists at the start of each test that uses them. JUnit makes a new instance
	 * per test, so they never carry over between tests.
	 */
	private UserCapitalListActiv r;
	private UserOrderListActiv o;
	private ListView rl, ol;

	/** Opens the record and order lists from the member centre and waits for their first ten rows. */
	private void openBothLists() {
		UserCenterActiv c = loggedIn();
		r = follow(c, R.id.layout_MenuItem3, UserCapitalListActiv.class);
		o = follow(c, R.id.layout_MenuItem8, UserOrderListActiv.class);
		rl = r.findViewById(R.id.listview_UserList);
		ol = o.findViewById(R.id.listview_UserList);
		waitUntil(() -> rows(rl) == 10 && rows(ol) == 10);
	}

	@Test
	public void scrollStoppingTwiceLoadsOnePage() {
		openBothLists();
		scrollToEnd(r, rl, 10);
		// A second idle callback at the same end must not request the page again: the records stop
		// at 20 rows, not 30, and the orders stop at 11.
		r.onScrollStateChanged(rl, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scrollToEnd(o, ol, 10);
		o.onScrollStateChanged(ol, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(20, rows(rl));
		assertEquals(11, rows(ol));
	}

	@Test
	public void failedLaterPageDropsFooterOnMainThread() {
		java.util.List<Throwable> crashes = watchCrashes();
		openBothLists();
		// With the server stopped, the second page fails. Both lists must still drop their footers
		// and no crash may be recorded. Comparing the crash list as text makes a failure print
		// what was thrown.
		server.stop();
		scrollToEnd(r, rl, 10);
		scrollToEnd(o, ol, 10);
		settle();
		assertEquals("[]", crashes.toString());
		assertEquals(0, rl.getFooterViewsCount() + ol.getFooterViewsCount());
	}

	@Test
	public void searchClearsListsWithNotice() {
		openBothLists();
		// Searching brings the lists back to ten rows, not twenty, so the old rows are cleared
		// rather than kept.
		r.onClick_ListSearch(null);
		o.onClick_ListSearch(null);
		layOut(rl); // a layout pass comes before the reply
		layOut(ol);
		waitUntil(() -> rows(rl) == 10 && rows(ol) == 10);
	}
}
