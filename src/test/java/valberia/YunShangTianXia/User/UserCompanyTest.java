/*
 * Walks the my-company menu reached from the member centre and the three edit screens it opens:
 * base info, profile text and map location. Each edit test waits for the server's values to fill
 * the form, changes one, saves and waits for the success toast. It then reads the record back with
 * remote to see it stored. The base form test shows that each press stops at the first empty
 * field.
 */
package valberia.YunShangTianXia.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;

/** The my-company menu, base info, profile and location; the base form's checks. */
public class UserCompanyTest extends UserTestBase {

	private static UserCompActiv menu() {
		return follow(loggedIn(), R.id.layout_MenuItem5, UserCompActiv.class);
	}

	@Test
	public void menuOpensScreensAndIsInertLoggedOut() {
		UserCompActiv m = menu();
		int[] items = { R.id.layout_MenuItem1, R.id.layout_MenuItem2, R.id.layout_MenuItem3, R.id.layout_MenuItem6 };
		Class<?>[] screens = { UserCompBaseActiv.class, UserCompAboutActiv.class, UserCompLocatSetActiv.class, UserAdvertInfoActiv.class };
		for (int k = 0; k < items.length; k++) {
			m.findViewById(items[k]).performClick();
			Intent i = nextStarted();
			assertEquals(screens[k].getName(), i.getComponent().getClassName());
			// Only the first three screens receive the userid extra; the advert screen gets none.
			assertEquals(k < 3 ? "1" : null, i.getStringExtra("userid"));
		}
		// Items 4 and 5 only show a toast and start no screen.
		m.findViewById(R.id.layout_MenuItem4).performClick();
		assertEquals("暂不支持<企业类别>的修改", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.layout_MenuItem5).performClick();
		assertEquals("暂不支持<企业地区>的修改", ShadowToast.getTextOfLatestToast());

		// Logged out and opened directly, a menu press starts nothing.
		MainActiv.UserID = "0";
		UserCompActiv out = open(UserCompActiv.class, new Intent(RuntimeEnvironment.getApplication(), UserCompActiv.class));
		out.findViewById(R.id.layout_MenuItem1).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void baseInfoPrefilledAndSaved() {
		UserCompBaseActiv b = follow(menu(), R.id.layout_MenuItem1, UserCompBaseActiv.class);
		waitUntil(() -> text(b, R.id.txtCompanyName).equals("杭州华瑞皮鞋有限公司"));
		assertEquals("王建国", text(b, R.id.txtContName));
		type(b, R.id.txtBusiness, "皮鞋出口");
		clickText(b, "保存");
		waitToast("修改成功");
		assertTrue(b.isFinishing());
		// Matches the raw reply text, so field name and quoting must be exactly as the server
		// writes them.
		assertTrue(remote("GetCompanyBase", "strUserID", "1").contains("\"CompanyBusiness\":\"皮鞋出口\""));
	}

	@Test
	public void baseFieldsCheckedInOrder() {
		UserCompBaseActiv b = follow(menu(), R.id.layout_MenuItem1, UserCompBaseActiv.class);
		waitUntil(() -> text(b, R.id.txtCompanyName).length() > 0);
		// All three fields are emptied, but each press marks only the first empty one and leaves
		// the rest without an error.
		type(b, R.id.txtCompanyName, "");
		type(b, R.id.txtCompanyNick, "");
		type(b, R.id.txtBusiness, "");
		clickText(b, "保存");
		assertEquals("您输入企业名称", String.valueOf(error(b, R.id.txtCompanyName)));
		assertNull(error(b, R.id.txtCompanyNick));
		type(b, R.id.txtCompanyName, "华瑞");
		clickText(b, "保存");
		assertEquals("您输入企业简称", String.valueOf(error(b, R.id.txtCompanyNick)));
		assertNull(error(b, R.id.txtBusiness));
		type(b, R.id.txtCompanyNick, "华瑞");
		clickText(b, "保存");
		assertEquals("您输入主要业务", String.valueOf(error(b, R.id.txtBusiness)));
	}

	@Test
	public void profilePrefilledAndSaved() {
		UserCompAboutActiv a = follow(menu(), R.id.layout_MenuItem2, UserCompAboutActiv.class);
		waitUntil(() -> text(a, R.id.txtCompanyInfo).equals("成立于1995年，专业从事鞋业行业。"));
		type(a, R.id.txtCompanyInfo, "专业皮鞋制造。");
		clickText(a, "保存");
		waitToast("修改成功");
		assertTrue(remote("GetCompanyAbout", "strUserID", "1").contains("专业皮鞋制造。"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void locationMarkedTapFillsAndSaved() throws Exception {
		UserCompLocatSetActiv l = follow(menu(), R.id.layout_MenuItem3, UserCompLocatSetActiv.class);
		waitUntil(() -> text(l, R.id.txtLatitude).equals("27.990974"));
		assertEquals("120.699334", text(l, R.id.txtLongitude));
		// The private markers field is read by reflection. The same list object is checked again
		// below, so a later size of 2 shows the marker added by the tap.
		Field f = BaiduMap.class.getDeclaredField("markers");
		f.setAccessible(true);
		List<Marker> markers = (List<Marker>) f.get(l.mMapView.getMap());
		assertEquals(1, markers.size());
		assertEquals(27.990974, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(120.699334, markers.get(0).getPosition().longitude, 1e-9);

		type(l, R.id.txtLatitude, "");
		type(l, R.id.txtLongitude, "");
		((MapView) l.findViewById(R.id.mapView)).performClick();
		// The map tap filled both emptied fields again and added a marker; here it gives the
		// stored point.
		assertEquals("27.990974", text(l, R.id.txtLatitude));
		assertEquals("120.699334", text(l, R.id.txtLongitude));
		assertEquals(2, markers.size());

		type(l, R.id.txtLatitude, "28.000001");
		clickText(l, "保存位置");
		waitToast("修改成功");
		// 28.000001 is stored as 28000001, the value times one million.
		assertTrue(remote("GetCompanyLocation", "strUserID", "1").contains("\"MapLatitude\":\"28000001\""));
	}

	/** Coordinates typed with fewer or more than six decimals are saved in millionths of a degree. */
	@Test
	public void locationSavedInMillionths() {
		UserCompLocatSetActiv l = follow(menu(), R.id.layout_MenuItem3, UserCompLocatSetActiv.class);
		waitUntil(() -> text(l, R.id.txtLatitude).equals("27.990974"));
		type(l, R.id.txtLatitude, "28.5");
		// Traced: 28.5 pads to 28500000, and 120.6993341 keeps six decimals as 120699334, since
		// the seventh digit 1 does not change it.
		type(l, R.id.txtLongitude, "120.6993341");
		clickText(l, "保存位置");
		waitToast("修改成功");
		String saved = remote("GetCompanyLocation", "strUserID", "1");
		// The reply text is the failure message, so a mismatch shows what was actually stored.
		assertTrue(saved, saved.contains("\"MapLatitude\":\"28500000\"") && saved.contains("\"MapLongitude\":\"120699334\""));
	}
}
