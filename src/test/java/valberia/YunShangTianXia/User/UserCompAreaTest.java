/*
 * Checks the company area and category pickers. These are five spinners in two chains, province,
 * city, district and major type, minor type, where each choice fetches the next level through
 * AsyncTasks. The @Before hook sends those tasks to one background thread and counts them in busy.
 * waitForChoice uses that count, together with the main looper, to decide when both chains have
 * settled. Saved ids are read back from the activity's static fields.
 */
package valberia.YunShangTianXia.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import valberia.YunShangTianXia.AppTestBase;
import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;

public class UserCompAreaTest extends AppTestBase {
	/**
	 * Static and single-threaded, so tasks from every test run one at a time, in the order they
	 * were queued.
	 */
	private static final ExecutorService background = Executors.newSingleThreadExecutor();
	/** AsyncTasks started and not yet done. */
	private static final AtomicInteger busy = new AtomicInteger();

	/** AsyncTasks run one after another on a background thread, as on a device; busy counts them. */
	@Before
	public void countTasks() {
		// Installed again before each test. The count rises before the task is queued, so a
		// waiting test cannot see zero between start and run. The finally lowers it even when the
		// task throws.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			busy.incrementAndGet();
			background.execute(() -> { try { r.run(); } finally { busy.decrementAndGet(); } });
		});
	}

	/** Opened directly (no screen starts it), logged in the way the login screen leaves it, with the userid extra its sibling screens get. */
	private static UserCompAreaActiv openLoggedIn() {
		// Sets the static login state directly instead of logging in through the member centre.
		MainActiv.UserID = "1";
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("strUserID", "1");
		MainActiv.strUserInfo = Utils.GetRemoteData("GetUserInfo", p);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCompAreaActiv.class);
		intent.putExtra("userid", MainActiv.UserID);
		return open(UserCompAreaActiv.class, intent);
	}

	private static String chosen(UserCompAreaActiv a, int id) {
		Object item = ((Spinner) a.findViewById(id)).getSelectedItem();
		// A spinner with nothing selected gives null; the empty string keeps the comparisons below
		// from failing on it.
		return item == null ? "" : item.toString();
	}

	/**
	 * Waits, letting layout passes run, until no task runs and the spinners show the given names
	 * and keep them for 20 polls: a listener may fire again for one choice, and the fetch it
	 * starts lands later.
	 */
	private static void waitForChoice(UserCompAreaActiv a, String prov, String city, String dist, String first, String last) {
		// An array so the lambda can keep the count between polls.
		int[] held = { 0 };
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			boolean shown = chosen(a, R.id.provinceSpinner).equals(prov) && chosen(a, R.id.citySpinner).equals(city)
					&& chosen(a, R.id.districtSpinner).equals(dist) && chosen(a, R.id.FirstSpinner).equals(first)
					&& chosen(a, R.id.LastSpinner).equals(last);
			// Any mismatch or running task resets the run to zero. Twenty clean polls of 20 ms
			// each means the choices held for 400 ms of looper time.
			held[0] = shown && busy.get() == 0 ? held[0] + 1 : 0;
			return held[0] >= 20;
		});
	}

	/** The pickers open on the stored area and category; a new choice is saved and shown next time. */
	@Test
	public void pickersPreselectStoredPathsAndSave() {
		UserCompAreaActiv a = openLoggedIn();
		waitForChoice(a, "浙江省", "杭州市", "上城区", "鞋业", "皮鞋");
		((Spinner) a.findViewById(R.id.citySpinner)).setSelection(3);
		// City index 3 is 温州市. Changing the city resets the district to its placeholder, while the
		// type chain keeps its choice.
		waitForChoice(a, "浙江省", "温州市", "请选择县", "鞋业", "皮鞋");
		((Spinner) a.findViewById(R.id.districtSpinner)).setSelection(2);
		((Spinner) a.findViewById(R.id.LastSpinner)).setSelection(2);
		waitForChoice(a, "浙江省", "温州市", "瓯海区", "鞋业", "运动鞋");
		a.onClick_Submit(null);
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());

		UserCompAreaActiv again = openLoggedIn();
		waitForChoice(again, "浙江省", "温州市", "瓯海区", "鞋业", "运动鞋");
		// Read once the reopened screen has settled on 瓯海区 and 运动鞋.
		assertEquals("330304", UserCompAreaActiv.strAreaID);
		assertEquals("202", UserCompAreaActiv.strTypeID);
	}

	/** Picking a province, city or major type fetches the next level off the main thread. */
	@Test
	public void pickersFetchOffMainThread() {
		UserCompAreaActiv a = openLoggedIn();
		// Cleared after opening, so only fetches made from here on are counted.
		mainThreadFetches.clear();
		waitForChoice(a, "浙江省", "杭州市", "上城区", "鞋业", "皮鞋");
		((Spinner) a.findViewById(R.id.provinceSpinner)).setSelection(2);
		((Spinner) a.findViewById(R.id.FirstSpinner)).setSelection(2);
		// Province index 2 and major type index 2 are 江苏省 and 服装, and each change returns the
		// levels below to their placeholders.
		waitForChoice(a, "江苏省", "请选择市", "请选择县", "服装", "请选择小类");
		((Spinner) a.findViewById(R.id.citySpinner)).setSelection(1);
		waitForChoice(a, "江苏省", "南京市", "请选择县", "服装", "请选择小类");
		// Compared as text so that a failure lists the fetches that ran on the main thread.
		assertEquals("[]", mainThreadFetches.toString());
	}

	/** A stored path preselects whole ids only, not a short id whose digits sit inside one. */
	@Test
	public void pickersMatchWholeIds() {
		// Adds a top-level area 33 and a type 1, whose digits occur inside stored ids (浙江省 is
		// 330000, as the parent id in the next test shows). The pickers must still open on the
		// same choices.
		data().getAsJsonArray("areas").add(com.google.gson.JsonParser.parseString("{AreasID:'33',AreaName:'某省',ParentID:'0'}"));
		data().getAsJsonArray("types").add(com.google.gson.JsonParser.parseString("{TypeID:'1',TypeName:'某业',ParentID:'0'}"));
		waitForChoice(openLoggedIn(), "浙江省", "杭州市", "上城区", "鞋业", "皮鞋");
	}

	/** A city without districts or a major type without minor types, picked after one, leaves only the placeholder. */
	@Test
	public void levelWithoutChildrenClearsNextPicker() {
		// 嘉兴市 is added under 浙江省 with no districts, and 其它 is added with no minor types.
		data().getAsJsonArray("areas").add(com.google.gson.JsonParser.parseString("{AreasID:'330400',AreaName:'嘉兴市',ParentID:'330000'}"));
		data().getAsJsonArray("types").add(com.google.gson.JsonParser.parseString("{TypeID:'109',TypeName:'其它',ParentID:'0'}"));
		UserCompAreaActiv a = openLoggedIn();
		waitForChoice(a, "浙江省", "杭州市", "上城区", "鞋业", "皮鞋");
		((Spinner) a.findViewById(R.id.citySpinner)).setSelection(4);
		((Spinner) a.findViewById(R.id.FirstSpinner)).setSelection(9);
		// City index 4 and major type index 9 pick the added entries, so the district and minor
		// type pickers hold only their placeholders.
		waitForChoice(a, "浙江省", "嘉兴市", "请选择县", "其它", "请选择小类");
		// With no lower level chosen, the stored ids are those of the city and the major type.
		assertEquals("330400", UserCompAreaActiv.strAreaID);
		assertEquals("109", UserCompAreaActiv.strTypeID);
	}
}
