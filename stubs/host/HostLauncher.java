/*
 * Stand-in for the Android host that launches the app: starts the local stand-in server, points
 * the JVM's proxy at it, starts the manifest's launcher (MainActiv) under Robolectric and, once
 * the home screen (MainTabActiv) has loaded, prints what it shows. Run it with `mvn -Pstart test`.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.MainTabActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.utils.ImageAndText;

@RunWith(RobolectricTestRunner.class)
public class HostLauncher {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		StubServer.useAsProxy(server);
		try {
			Robolectric.buildActivity(MainActiv.class).setup();
			Intent home = null;
			for (int i = 0; i < 500 && home == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				Thread.sleep(20);
			}
			if (home == null) throw new AssertionError("the home screen was not opened");
			Activity tab = Robolectric.buildActivity(MainTabActiv.class, home).setup().get();
			GridView grid = (GridView) tab.findViewById(R.id.gridview_HomeCommany);
			ViewGroup links = (ViewGroup) tab.findViewById(R.id.layout_Menu02);
			for (int i = 0; i < 500 && (grid.getCount() == 0 || links.getChildCount() == 0); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("== Home screen ==");
			System.out.println("Categories: " + names(grid));
			System.out.println("Menu: " + names((GridView) tab.findViewById(R.id.gridview_HomeMenu)));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < links.getChildCount(); i++) {
				View v = links.getChildAt(i);
				if (v instanceof TextView) sb.append(i == 0 ? "" : ", ").append(((TextView) v).getText());
			}
			System.out.println("Links: " + sb);
		} finally {
			server.stop();
		}
	}

	private static String names(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			sb.append(i == 0 ? "" : ", ").append(((ImageAndText) grid.getItemAtPosition(i)).getText());
		}
		return sb.toString();
	}
}
