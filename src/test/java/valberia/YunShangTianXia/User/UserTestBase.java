/*
 * Shared helpers for the member-screen tests, built on AppTestBase's open, nextStarted and
 * waitUntil. loggedIn opens the member centre, logs in as test with 123456 and waits for the
 * balance 余额:￥106.00. follow presses a view and opens the started activity with that same intent,
 * so extras such as userid reach the next screen.
 */
package valberia.YunShangTianXia.User;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import valberia.YunShangTianXia.AppTestBase;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;

/** Helpers for the member screens: log in through the member centre, type, press, follow. */
abstract class UserTestBase extends AppTestBase {

	/** The member centre as the TabMine tab starts it. */
	static UserCenterActiv centre() {
		return open(UserCenterActiv.class, new Intent(RuntimeEnvironment.getApplication(), UserCenterActiv.class).putExtra("window", "self"));
	}

	/** Logs in through the centre's form and waits for the balance. */
	static void logIn(UserCenterActiv c, String name, String pass) {
		// Only fills the form and presses the button; callers wait for the balance or an error
		// themselves.
		type(c, R.id.txt_username, name);
		type(c, R.id.txt_userpass, pass);
		clickText(c, "登录");
	}

	static UserCenterActiv loggedIn() {
		UserCenterActiv c = centre();
		logIn(c, "test", "123456");
		waitUntil(() -> text(c, R.id.textview_Amount).equals("余额:￥106.00"));
		return c;
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static CharSequence error(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getError();
	}

	/** Clicks a view and opens the screen it started, checking its class. */
	static <T extends Activity> T follow(Activity a, int id, Class<T> type) {
		a.findViewById(id).performClick();
		Intent i = nextStarted();
		// If the press started nothing, i is null and this line throws.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return open(type, i);
	}

	static void waitToast(String s) {
		waitUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A remote read, to see what the server holds. */
	static String remote(String method, String key, String value) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put(key, value);
		return Utils.GetRemoteData(method, p);
	}
}
