/*
 * Exercises the advert screens under Robolectric against the per-test server that AppTestBase
 * starts: the advert grid, the member's own advert form, the advert detail with its 30-second
 * claim countdown, and the logged-out login prompt. Helpers call the app's Utils.GetRemoteData
 * directly to read server state such as the balance or a saved advert. They also advance the main
 * looper's clock to drive the countdown, and open a detail screen only once its title is bound.
 * Tests that act as a member set MainActiv.UserID to "1" before opening a screen; AppTestBase
 * resets it to "0", logged out, before each test.
 */
package valberia.YunShangTianXia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import valberia.YunShangTianXia.User.UserAdvertInfoActiv;
import valberia.YunShangTianXia.User.UserRegisterActiv;

public class AdvertTest extends AppTestBase {

	/**
	 * Wraps a single-parameter remote call, so assertions can read what the server now holds
	 * rather than what a screen shows.
	 */
	private static String remote(String method, String key, String value) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put(key, value);
		return Utils.GetRemoteData(method, p);
	}

	private static String balance() throws Exception {
		// The balance comes back as the "UserAmout" string, e.g. "106.00", so comparisons are
		// textual, not numeric.
		return new JSONObject(remote("GetUserInfo", "strUserID", "1")).getString("UserAmout");
	}

	private static void idleFor(int millis) {
		// Moves the main looper's clock forward and runs every delayed message due in that window;
		// this drives the 30 s countdown and the picture pager without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static AdvertDetailActiv openAdvert(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertDetailActiv.class);
		intent.putExtra("advertid", id);
		AdvertDetailActiv a = open(AdvertDetailActiv.class, intent);
		// Returns only once the title view is non-empty, i.e. once the fetched advert has been
		// bound.
		waitUntil(() -> !text(a, R.id.textview_AdvertTitle).isEmpty());
		return a;
	}

	private static String claim(AdvertDetailActiv a) {
		// Clears earlier toasts so the wait below ends only on the toast this click produces.
		ShadowToast.reset();
		a.findViewById(R.id.textview_Button3).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The list shows the open adverts with their covers; a tap opens the tapped one. */
	@Test
	public void listShowsAdvertsAndOpensOne() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertListActiv.class);
		intent.putExtra("advertid", "1");
		// Blanks the fourth advert's cover in the live server data before the screen fetches, so
		// row 3 exercises the no-cover path; after open() the fetch would already carry the
		// picture.
		data().getAsJsonArray("adverts").get(3).getAsJsonObject().addProperty("CoverPicture", "");
		AdvertListActiv a = open(AdvertListActiv.class, intent);
		GridView grid = (GridView) a.findViewById(R.id.gridview_AdvertList);
		waitUntil(() -> grid.getAdapter().getCount() == 4);
		assertEquals(View.GONE, a.findViewById(R.id.layout_Alert).getVisibility());
		// Builds row 2 without a recycled view; its picture loads asynchronously, hence the wait.
		View item = grid.getAdapter().getView(2, null, grid);
		waitUntil(() -> pictureShown(item, R.id.imageview_Picture));
		// A tap at position 2 must start the detail screen for advert "3".
		grid.performItemClick(item, 2, 2);
		Intent started = nextStarted();
		assertEquals(AdvertDetailActiv.class.getName(), started.getComponent().getClassName());
		assertEquals("3", started.getStringExtra("advertid"));
		// The row reused for an advert without a cover shows the placeholder, not the last picture.
		grid.getAdapter().getView(3, item, grid);
		// Passing the same view as convertView for the coverless row must reset its image to the
		// placeholder; a stale picture from row 2 would make pictureShown true.
		assertFalse(pictureShown(item, R.id.imageview_Picture));
	}

	/** My advert is prefilled, title/contact/reward are required, and the change is saved. */
	@Test
	public void myAdvertIsPrefilledCheckedAndSaved() throws Exception {
		// Logs member 1 in by setting the static directly, skipping the login dialog.
		MainActiv.UserID = "1";
		UserAdvertInfoActiv a = open(UserAdvertInfoActiv.class);
		waitUntil(() -> !text(a, R.id.txt_AdvertTitle).isEmpty());
		assertEquals("2", text(a, R.id.txt_LookAmount));
		assertEquals("王建国", text(a, R.id.txt_ContactName));
		// Blanks each required field in turn with a single space, so whitespace-only counts as
		// empty. It submits and expects an error on that field, then restores it so the next pass
		// fails only on its own field.
		for (int id : new int[] { R.id.txt_AdvertTitle, R.id.txt_ContactName, R.id.txt_LookAmount }) {
			EditText e = (EditText) a.findViewById(id);
			String old = e.getText().toString();
			e.setText(" ");
			a.onClick_Submit(null);
			assertNotNull(e.getError());
			e.setText(old);
		}
		((EditText) a.findViewById(R.id.txt_AdvertTitle)).setText("春季新品上市");
		((EditText) a.findViewById(R.id.txt_LookAmount)).setText("5");
		// A valid submit saves remotely, shows the success toast and finishes the screen.
		a.onClick_Submit(null);
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		// Reads the advert back from the server to prove the save reached it, including the
		// untouched contact name.
		JSONObject saved = new JSONObject(remote("GetUserAdvertInfo1", "UserID", "1"));
		assertEquals("春季新品上市", saved.getString("AdvertTitle"));
		assertEquals("5", saved.getString("LookAmount"));
		assertEquals("王建国", saved.getString("ContactName"));
	}

	/** The advert with its pictures; the claim unlocks after 30 s; the reward is paid once; contact opens the page. */
	@Test
	public void detailCountsDownAndPaysRewardOnce() throws Exception {
		MainActiv.UserID = "1";
		AdvertDetailActiv a = openAdvert("3");
		assertEquals("开关插座厂家直销", text(a, R.id.textview_AdvertTitle));
		assertEquals("联系人：黄磊", text(a, R.id.textview_ContName));
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		// Advert 3 has three pictures in the pager.
		assertEquals(3, pager.getAdapter().getCount());
		TextView button = (TextView) a.findViewById(R.id.textview_Button3);
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.progressbar_Time);
		// The bar's maximum is the countdown length in milliseconds; progress counts down from it.
		assertEquals(30000, bar.getMax());
		idleFor(10000);
		// After 10 s the pager has auto-advanced to its last page (index 2).
		assertEquals(2, pager.getCurrentItem());
		// A one-second window allows for the countdown's tick spacing: after 10000 ms the
		// remaining time lies in (19000, 20000].
		assertTrue(bar.getProgress() > 19000 && bar.getProgress() <= 20000);
		// The label shows whole seconds left by integer division, e.g. progress 19500 gives
		// "(19)".
		assertEquals("领取红包(" + bar.getProgress() / 1000 + ")", button.getText().toString());
		// Stopping 100 ms short of zero leaves the button disabled; the next 200 ms carries it
		// past zero.
		idleFor(bar.getProgress() - 100);
		assertFalse(button.isEnabled());
		idleFor(200);
		assertTrue(button.isEnabled());
		assertEquals(0, bar.getProgress());
		assertEquals("领取红包", button.getText().toString());
		// Claiming advert 3 pays 3.00 once, taking member 1 from 106.00 to 109.00.
		assertEquals("106.00", balance());
		assertEquals("领取红包成功", claim(a));
		assertTrue(a.isFinishing());
		assertEquals("109.00", balance());

		// Reopening the same advert and waiting the full 30 s plus 100 ms shows that a second
		// claim is refused. The screen stays open, the button stays enabled and the balance is
		// unchanged.
		AdvertDetailActiv again = openAdvert("3");
		idleFor(30100);
		assertEquals("您已领取过该广告的红包", claim(again));
		assertFalse(again.isFinishing());
		assertTrue(((TextView) again.findViewById(R.id.textview_Button3)).isEnabled());
		assertEquals("109.00", balance());

		// Discards any activity start already queued, so the next read is the one the contact
		// button causes.
		nextStarted();
		again.findViewById(R.id.textview_Button2).performClick();
		Intent web = nextStarted();
		assertEquals(WebViewActiv.class.getName(), web.getComponent().getClassName());
		// The contact button passes the advert's stored page address to WebViewActiv as the "url"
		// extra.
		assertEquals("http://www.example.com/c6", web.getStringExtra("url"));
	}

	/** Logged out, the claim asks to log in or register; the login window logs the member in. */
	@Test
	public void loggedOutClaimPromptsLoginOrRegister() {
		// No UserID is set, so the "0" from AppTestBase means logged out.
		AdvertDetailActiv a = openAdvert("2");
		// Waits out the countdown so the claim button is enabled.
		idleFor(30100);
		View button = a.findViewById(R.id.textview_Button3);
		button.performClick();
		// Logged out, the claim opens a dialog instead of calling the server.
		assertEquals("请登录后再领取，若您还没有帐号请先注册！", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs what the click posted, so the dismissal and the activity start have happened before
		// they are read.
		idleFor(0);
		assertEquals(UserRegisterActiv.class.getName(), nextStarted().getComponent().getClassName());

		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
		// The positive button replaces the prompt with the login dialog, which is now the latest
		// dialog.
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) login.findViewById(R.id.editText_UserName);
		EditText pass = (EditText) login.findViewById(R.id.editText_UserPass);
		// An empty name sets an error on the name field and sends nothing.
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(name.getError());
		name.setText("test");
		pass.setText("654321");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A wrong password shows a new message dialog while the login dialog stays open, so the
		// same fields are reused and UserID stays "0".
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != login);
		assertEquals("用户名或密码错误", dialogMessage());
		assertEquals("0", MainActiv.UserID);
		pass.setText("123456");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A correct login closes the dialog, stores the member's info JSON in strUserInfo and sets
		// UserID to "1".
		waitUntil(() -> !login.isShowing() && MainActiv.strUserInfo.contains("UserAmout"));
		assertEquals("1", MainActiv.UserID);
	}
}
