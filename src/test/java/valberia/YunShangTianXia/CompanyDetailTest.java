/*
 * Covers the plain and VIP company detail screens and the company map screen. @Before seeds six
 * extra level-7 companies so peer grids have enough members. Tests open a screen with a "compid"
 * extra, wait for its grids, and check text, taps into product, company and map screens, and
 * refresh after editing server data. One test holds the server's data lock to keep a reply pending
 * while the screen closes or is recreated. The map test reads the map's status and markers
 * reflectively from the screen's MapView.
 */
package valberia.YunShangTianXia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Company detail, VIP company detail, company map. */
public class CompanyDetailTest extends AppTestBase {

	/** Six more glasses makers (category 105), so a company there has nine peers. */
	@Before
	public void morePeers() {
		// Adds companies 101 to 106 with TypeID "209" to the live array before any screen fetches,
		// so every test here sees them.
		for (int i = 101; i <= 106; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("CompanyID", String.valueOf(i));
			c.addProperty("CompanyNick", "镜片" + i);
			c.addProperty("CompanyLogo", "");
			// Level 7 peers open the plain detail screen when tapped.
			c.addProperty("VipLevel", "7");
			c.addProperty("TypeID", "209");
			data().getAsJsonArray("companies").add(c);
		}
	}

	private static UserDetailActiv detail(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDetailActiv.class).putExtra("compid", id);
		UserDetailActiv a = open(UserDetailActiv.class, i);
		// Returns once the peer grid is bound; the products grid may still be loading, so callers
		// wait on it separately.
		waitUntil(() -> grid(a, R.id.gridview_CommCommany).getAdapter() != null);
		return a;
	}

	private static GridView grid(android.app.Activity a, int id) {
		return (GridView) a.findViewById(id);
	}

	@Test
	public void level8CompanyShowsDetailsProductsAndFourPeers() {
		UserDetailActiv a = detail("9");
		assertEquals("苏州恒达光学镜片有限公司", text(a, R.id.textview_ComName));
		assertEquals("联系人：徐强", text(a, R.id.textview_ComContName));
		assertEquals("属地：江苏省 苏州市 姑苏区", text(a, R.id.textview_ComAreas));
		waitUntil(() -> grid(a, R.id.gridview_ComProduct).getAdapter() != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_ComProduct).getVisibility());
		// Company 9 is level 8: two products and only four peers.
		assertEquals(2, grid(a, R.id.gridview_ComProduct).getCount());
		assertEquals(4, grid(a, R.id.gridview_CommCommany).getCount());

		tap(grid(a, R.id.gridview_ComProduct), 1);
		Intent product = nextStarted();
		assertEquals(ProductDetailActiv.class.getName(), product.getComponent().getClassName());
		assertEquals("23", product.getStringExtra("proid"));
		tap(grid(a, R.id.gridview_CommCommany), 0); // company 4, VIP level 9
		Intent vip = nextStarted();
		assertEquals(UserDetailActivVip.class.getName(), vip.getComponent().getClassName());
		assertEquals("4", vip.getStringExtra("compid"));
		tap(grid(a, R.id.gridview_CommCommany), 3); // a level 7 peer
		Intent peer = nextStarted();
		assertEquals(UserDetailActiv.class.getName(), peer.getComponent().getClassName());
		assertEquals("101", peer.getStringExtra("compid"));

		a.onClick_ToMap(null);
		Intent map = nextStarted();
		assertEquals(UserLocationActiv.class.getName(), map.getComponent().getClassName());
		// Coordinates travel as integer strings in millionths of a degree, e.g. "28001462" for
		// 28.001462.
		assertEquals("28001462", map.getStringExtra("latitude"));
		assertEquals("120707150", map.getStringExtra("longitude"));

		// Index 8 is the company this screen shows; renaming it on the server proves refresh
		// fetches again.
		data().getAsJsonArray("companies").get(8).getAsJsonObject().addProperty("CompanyName", "恒达眼镜集团");
		a.onClick_Refresh(null);
		waitUntil(() -> text(a, R.id.textview_ComName).equals("恒达眼镜集团"));
		settle(); // the products and peers it fetches again
	}

	@Test
	public void otherLevelsShowEightPeersNoProductsAndNoMapWithoutCoordinates() {
		// Company 20 is not level 8: eight peers, and the products section stays hidden.
		UserDetailActiv a = detail("20");
		assertEquals("南京联华镜架有限公司", text(a, R.id.textview_ComName));
		assertEquals(8, grid(a, R.id.gridview_CommCommany).getCount());
		settle();
		assertEquals(View.GONE, a.findViewById(R.id.layout_ComProduct).getVisibility());
		// A null adapter shows products were never bound, not merely hidden.
		assertNull(grid(a, R.id.gridview_ComProduct).getAdapter());
		a.onClick_ToMap(null);
		assertEquals("该企业未设置地图信息", ShadowToast.getTextOfLatestToast());
		// Without coordinates only a toast appears and no map screen starts.
		assertNull(nextStarted());
	}

	@Test
	public void vipCompanyShowsProfilePhotosProductsWebsiteAndMap() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivVip.class).putExtra("compid", "1");
		UserDetailActivVip a = open(UserDetailActivVip.class, i);
		waitUntil(() -> grid(a, R.id.gridview_ComProduct).getAdapter() != null);
		assertEquals("杭州华瑞皮鞋有限公司", text(a, R.id.textview_ComName));
		assertEquals("成立于1995年，专业从事鞋业行业。", text(a, R.id.textview_ComInfo));
		assertEquals("    皮鞋、鞋业的生产与销售", text(a, R.id.textview_ComBusiness));
		assertEquals("手    机：13857700000", text(a, R.id.textview_ComMobile));
		assertEquals(3, grid(a, R.id.gridview_ComProduct).getCount());
		assertEquals(View.GONE, a.findViewById(R.id.textview_ComProductNot).getVisibility());

		tap(grid(a, R.id.gridview_ComProduct), 0);
		assertEquals("1", nextStarted().getStringExtra("proid"));
		// Opens the company site in a browser via ACTION_VIEW with the address as data.
		a.onClick_Webstie(null);
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/c1", web.getDataString());
		// Index 0 is company 1, shown here; its stored address loses the scheme.
		data().getAsJsonArray("companies").get(0).getAsJsonObject().addProperty("CompanyUrl", "www.example.com/c1");
		a.onClick_Refresh(null);
		waitUntil(() -> text(a, R.id.textview_ComUrl).equals("网址：www.example.com/c1"));
		a.onClick_Webstie(null); // no scheme stored: a browser still gets an http url
		assertEquals("http://www.example.com/c1", nextStarted().getDataString());
		a.onClick_ToMap(null);
		Intent map = nextStarted();
		assertEquals("27990974", map.getStringExtra("latitude"));
		assertEquals("120699334", map.getStringExtra("longitude"));
		waitUntil(() -> pictureShown(a, R.id.imageview_DetailLogo) && pictureShown(a, R.id.imageview_AboutPhoto1)
				&& pictureShown(a, R.id.imageview_AboutPhoto2) && pictureShown(a, R.id.imageview_AboutPhoto3));
		// Only three photo slots get pictures; the fourth keeps the placeholder.
		assertFalse(pictureShown(a, R.id.imageview_AboutPhoto4));
	}

	@Test
	public void leavingOrRotatingTheDetailScreensWhileLoadingDropsTheReplyAndClosesTheDialog() throws Exception {
		// Even k opens the plain screen, odd k the VIP one; k 0 and 1 finish and destroy it, k 2
		// and 3 recreate it.
		for (int k = 0; k < 4; k++) {
			Class<? extends Activity> type = k % 2 == 0 ? UserDetailActiv.class : UserDetailActivVip.class;
			Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("compid", "1");
			// While the test holds this monitor the server answers nothing, so the loading dialog
			// is still up when the screen goes away.
			synchronized (serverData()) { // holds the server's reply
				ActivityController<? extends Activity> c = Robolectric.buildActivity(type, i).setup();
				Dialog loading = ShadowDialog.getLatestDialog();
				if (k < 2) {
					c.get().finish();
					c.pause().stop().destroy();
				} else {
					c.recreate();
				}
				// Tearing the screen down must dismiss its loading dialog.
				assertFalse(loading.isShowing());
			}
			settle(); // the reply reaches the closed screen
		}
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The map the screen shows, its status (centre, zoom) and its markers. */
	private static Object[] map(UserLocationActiv a) throws ReflectiveOperationException {
		// The MapView is the content view's first child, added in code once the map is built.
		BaiduMap m = ((MapView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getMap();
		// status and markers are private fields of the map object, read reflectively.
		return new Object[] { field(m, "status"), field(m, "markers") };
	}

	@Test
	public void companyMapMarksTheConvertedPointElseShowsTheDefaultCentre() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserLocationActiv.class)
				.putExtra("compid", "1").putExtra("latitude", "27990974").putExtra("longitude", "120699334");
		mainThreadFetches.clear();
		UserLocationActiv loc = open(UserLocationActiv.class, i);
		// The content gains a child only once the map is built, after its fetch off the main
		// thread.
		waitUntil(() -> ((ViewGroup) loc.findViewById(android.R.id.content)).getChildCount() > 0);
		assertEquals("[]", mainThreadFetches.toString());
		Object[] m = map(loc);
		MapStatus status = (MapStatus) m[0];
		List<?> markers = (List<?>) m[1];
		assertEquals(1, markers.size());
		LatLng p = ((Marker) markers.get(0)).getPosition();
		// E.g. 27.990974 plus 0.006 is 27.996974, within 5e-4.
		assertEquals(27.990974 + 0.006, p.latitude, 5e-4); // converted to Baidu's coordinates
		assertEquals(120.699334 + 0.0065, p.longitude, 5e-4);
		// The map is centred exactly on the marker.
		assertEquals(p.latitude, status.target.latitude, 0);
		assertEquals(14f, status.zoom, 0);

		// Without extras there is no marker, the centre is a fixed default point and the zoom is
		// still 14.
		m = map(open(UserLocationActiv.class));
		status = (MapStatus) m[0];
		assertEquals(0, ((List<?>) m[1]).size());
		assertEquals(27.9909, status.target.latitude, 1e-9);
		assertEquals(120.699302, status.target.longitude, 1e-9);
		assertEquals(14f, status.zoom, 0);
	}
}
