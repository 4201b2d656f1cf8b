/*
 * Base of every screen test, run under Robolectric. Before each test it starts a fresh server and
 * points the JVM's HTTP proxy at it. It also installs a proxy selector that records urls chosen on
 * the main thread, and resets the MainActiv statics so no login or cached info leaks between
 * tests. Helpers open activities, pump the main looper while worker threads finish (waitUntil,
 * settle), and read started intents, dialogs and pictures from Robolectric's shadows. Others reach
 * into the server's data by reflection to seed cases. stopServer stops the server and drops any
 * crash handler watchCrashes installed.
 */
package valberia.YunShangTianXia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Runs each test against a fresh local stand-in server reached through the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Replaced by startServer before every test.
	 */
	protected StubServer server;
	/** Urls the app fetched on the main thread, where Android refuses network access. */
	protected static final java.util.List<String> mainThreadFetches = new java.util.concurrent.CopyOnWriteArrayList<>();

	@Before
	public void startServer() {
		server = StubServer.start();
		// The selector installed below reads http.proxyHost and http.proxyPort on every request,
		// so those properties must hold the server's address before any screen fetches.
		StubServer.useAsProxy(server);
		// The list is static and outlives a test, so it is emptied here.
		mainThreadFetches.clear();
		// Captured so the selector can tell fetches made on the thread running the test and the
		// main looper from those made on worker threads.
		Thread main = Thread.currentThread();
		// Every request still goes to the proxy that http.proxyHost/http.proxyPort name.
		java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
			@Override
			public java.util.List<java.net.Proxy> select(java.net.URI uri) {
				// A main-thread fetch is only recorded here; the request still goes through.
				if (Thread.currentThread() == main) mainThreadFetches.add(uri.toString());
				// If http.proxyPort is unset, Integer.getInteger yields null and unboxing it
				// throws.
				return java.util.List.of(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress(
					System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort"))));
			}

			@Override
			public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) { }
		});
		MainActiv.MachineIP = "";
		// "0" is the logged-out member id the screens check.
		MainActiv.UserID = "0";
		MainActiv.strUserInfo = "";
		MainActiv.strAboutInfo = "";
		// The app's version code, as MainActiv sets it at start; screens opened directly need it.
		MainActiv.versionCode = 1;
	}

	@After
	public void stopServer() {
		server.stop();
		// Removes the handler watchCrashes may have set, so a later test's worker throws are not
		// added to an old list.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Collects what worker threads throw from now on (on a device such a throw ends the app). */
	protected static java.util.List<Throwable> watchCrashes() {
		// A copy-on-write list, since worker threads add to it while the test reads it.
		java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		return crashes;
	}

	/** Idles the main looper until the condition holds, letting worker threads run. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Up to 500 rounds of idle plus a 20 ms sleep, about 10 s of wall time, before failing.
		// The condition is checked after each idle, so messages already posted count.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			// The sleep gives worker threads time to run; an interrupt turns into a test failure.
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		throw new AssertionError("condition not met in time");
	}

	/** Lets worker threads finish and the main looper run what they posted. */
	protected static void settle() {
		// A fixed 25 rounds, about half a second, for cases with no condition to poll.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start, resume and makes the window visible, so views are laid out
		// when the instance is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		// Pops from Robolectric's queue, so each call consumes one start; null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The stand-in server's data keeper: while a test holds its lock, the server answers nothing. */
	protected Object serverData() {
		try {
			// Reads the server's private "data" field; its monitor is what a test locks to hold
			// replies back.
			java.lang.reflect.Field f = StubServer.class.getDeclaredField("data");
			f.setAccessible(true);
			return f.get(server);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The stand-in server's live data (its seed.json as changed so far), to set up a case. */
	protected com.google.gson.JsonObject data() {
		try {
			Object d = serverData();
			// The keeper's "db" JsonObject is live: changes made through it show in the server's
			// next reply.
			java.lang.reflect.Field db = d.getClass().getDeclaredField("db");
			db.setAccessible(true);
			return (com.google.gson.JsonObject) db.get(d);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** True once a fetched picture, not the nopic placeholder, shows in the image view. */
	protected static boolean pictureShown(Activity a, int id) {
		return pictureShown(a.getWindow().getDecorView(), id);
	}

	/** True once a fetched picture, not the nopic placeholder, shows in the image view inside v. */
	protected static boolean pictureShown(android.view.View v, int id) {
		android.graphics.drawable.Drawable d = ((android.widget.ImageView) v.findViewById(id)).getDrawable();
		// A null drawable, or one built from the nopic resource, counts as not shown; a downloaded
		// bitmap carries a different resource id.
		return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.nopic;
	}

	/** Taps the item at position of a list or grid, as a user's tap on it would. */
	protected static void tap(android.widget.AdapterView<?> av, int position) {
		// Builds a fresh row because performItemClick needs a view, and passes the adapter's own
		// item id as a real tap would.
		android.view.View v = av.getAdapter().getView(position, null, av);
		av.performItemClick(v, position, av.getAdapter().getItemId(position));
	}

	/** The message of the dialog shown last, waiting for one to appear. */
	protected static String dialogMessage() {
		// Any dialog satisfies the wait, including one from earlier in the test, so callers read
		// it only when theirs is known to be the latest.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a missing message into the text "null".
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Lays the list out at once with new bounds, as a frame may before a reply is taken in. */
	protected static void layOut(android.widget.ListView lv) {
		// Width fixed at 480 and height one pixel past the current bottom, so the bounds change on
		// every call.
		lv.layout(0, 0, 480, lv.getBottom() + 1);
	}

	/** Comes to rest with the loading footer last in view after rows rows. */
	protected static void scrollToEnd(android.widget.AbsListView.OnScrollListener screen, android.widget.ListView lv, int rows) {
		// Reports first visible 0 with rows plus one items visible out of rows plus one in all, so
		// the footer is the last one seen; then the idle state, on which screens decide to load
		// more.
		screen.onScroll(lv, 0, rows + 1, rows + 1);
		screen.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Rows of a list, its header and footer views left out. */
	protected static int rows(android.widget.ListView list) {
		// E.g. 5 items with one footer and no header give 4 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Clicks the first view labelled so (buttons bound by android:onClick carry no id). */
	protected static void clickText(Activity a, String label) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		// findViewsWithText matches case-insensitive substrings, hence the exact comparison below.
		a.getWindow().getDecorView().findViewsWithText(found, label, android.view.View.FIND_VIEWS_WITH_TEXT);
		for (android.view.View v : found) {
			// Assumes every match is a TextView, which buttons are.
			if (label.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no view labelled " + label);
	}
}
