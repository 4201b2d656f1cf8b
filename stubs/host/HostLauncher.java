/*
 * Stand-in for the Android host that launches the app: starts the local stand-in server, points
 * the JVM's proxy at it, starts the manifest's launcher (MainActiv) under Robolectric and, once
 * the home screen (MainTabActiv) has loaded, prints what it shows. Run it with `mvn -Pstart test`.
 */
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import valberia.YunShangTianXia.AppTestBase;
import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.MainTabActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.utils.ImageAndText;

public class HostLauncher extends AppTestBase {

	@Test
	public void start() {
		Robolectric.buildActivity(MainActiv.class).setup();
		Intent[] home = new Intent[1];
		waitUntil(() -> (home[0] = nextStarted()) != null);
		Activity tab = open(MainTabActiv.class, home[0]);
		GridView grid = (GridView) tab.findViewById(R.id.gridview_HomeCommany);
		ViewGroup links = (ViewGroup) tab.findViewById(R.id.layout_Menu02);
		waitUntil(() -> grid.getCount() > 0 && links.getChildCount() > 0);
		System.out.println("== Home screen ==");
		System.out.println("Categories: " + names(grid));
		System.out.println("Menu: " + names((GridView) tab.findViewById(R.id.gridview_HomeMenu)));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < links.getChildCount(); i++) {
			View v = links.getChildAt(i);
			if (v instanceof TextView) sb.append(i == 0 ? "" : ", ").append(((TextView) v).getText());
		}
		System.out.println("Links: " + sb);
	}

	private static String names(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			sb.append(i == 0 ? "" : ", ").append(((ImageAndText) grid.getItemAtPosition(i)).getText());
		}
		return sb.toString();
	}
}
