/*
 * Drives the member registration screen: it fills the text fields, presses submit, and reads back
 * either the field error the screen sets or the toast and server state that follow. refusedField
 * covers checks the screen makes before anything is sent. submitAndWait covers outcomes that
 * arrive later as a toast. canLogIn asks the server directly, so a test can show that an account
 * did not exist before registering and does afterwards.
 */
package valberia.YunShangTianXia.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import valberia.YunShangTianXia.AppTestBase;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;

public class RegisterTest extends AppTestBase {

	private static void fill(UserRegisterActiv a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * Every text field of the form in screen order, with phone before mobile. The first test fills
	 * them by index from a value array of the same length, 13, and refusedField scans them in this
	 * order.
	 */
	private static final int[] FIELDS = { R.id.txtUserName, R.id.txtUserPass, R.id.txtCfmPass, R.id.txtRealName, R.id.txtUserIdCard,
			R.id.txtUserMobile, R.id.txtCompanyName, R.id.txtCompanyNick, R.id.txtContName, R.id.txtPhone, R.id.txtMobile, R.id.txtFax,
			R.id.txtAddress };

	/** Submits and returns the id of the one field marked as missing. */
	private static int refusedField(UserRegisterActiv a) {
		a.onClick_Submit(null);
		int found = 0;
		for (int id : FIELDS) {
			EditText e = (EditText) a.findViewById(id);
			if (e.getError() != null) {
				// A second marked field fails here, so each submit must mark exactly one field or
				// none. Clearing the error means the next call sees only fresh marks; it returns 0
				// when nothing was marked.
				assertEquals(0, found);
				found = id;
				e.setError(null);
			}
		}
		return found;
	}

	private static void submitAndWait(UserRegisterActiv a) {
		// Cleared first so that a toast left by an earlier submit cannot end the wait.
		ShadowToast.reset();
		a.onClick_Submit(null);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	private static boolean canLogIn(String name, String pass) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("UserName", name);
		p.put("UserPass", pass);
		return Utils.UpdateInfo("GetUserLogin", p).getResult();
	}

	/** A company member registers and can then log in. */
	@Test
	public void companyMemberRegistersAndLogsIn() {
		UserRegisterActiv a = open(UserRegisterActiv.class);
		assertEquals(View.GONE, a.findViewById(R.id.layout_CompInfo).getVisibility());
		((RadioButton) a.findViewById(R.id.radio_ComNature1)).setChecked(true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_CompInfo).getVisibility());
		String[] values = { "newcorp", "pw789", "pw789", "李明", "330302199001010011", "13900000001", "明光电器有限公司", "明光电器",
				"李明", "0577-81234567", "13900000001", "0577-81234568", "温州市鹿城区新路1号" };
		for (int i = 0; i < FIELDS.length; i++) fill(a, FIELDS[i], values[i]);
		// The account is shown not to exist yet, so the later successful login proves that the
		// registration created it.
		assertFalse(canLogIn("newcorp", "pw789"));
		submitAndWait(a);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertTrue(canLogIn("newcorp", "pw789"));
		assertFalse(canLogIn("newcorp", "wrong"));
	}

	/** Empty fields are refused one at a time in screen order; company fields only for natures 1 and 2; a taken name is refused. */
	@Test
	public void checksFieldsInOrderAndRefusesTakenName() {
		UserRegisterActiv a = open(UserRegisterActiv.class);
		int[] personal = { R.id.txtUserName, R.id.txtUserPass, R.id.txtCfmPass, R.id.txtRealName, R.id.txtUserIdCard, R.id.txtUserMobile };
		String[] values = { "test", "abc", "abc", "王明", "330302199001010022", "13900000002" };
		for (int i = 0; i < personal.length; i++) {
			assertEquals(personal[i], refusedField(a));
			// Index 2 is the confirmation box: it gets abd against the password abc, so a mismatch
			// is refused like an empty field. Every other field gets two spaces, which still count
			// as empty.
			fill(a, personal[i], i == 2 ? "abd" : "  ");
			assertEquals(personal[i], refusedField(a));
			fill(a, personal[i], values[i]);
		}
		// Checked with mobile before phone, unlike the screen order in FIELDS.
		int[] company = { R.id.txtCompanyName, R.id.txtCompanyNick, R.id.txtContName, R.id.txtMobile, R.id.txtPhone, R.id.txtFax, R.id.txtAddress };
		for (int nature : new int[] { R.id.radio_ComNature1, R.id.radio_ComNature2 }) {
			((RadioButton) a.findViewById(nature)).setChecked(true);
			for (int i = 0; i < company.length; i++) {
				assertEquals(company[i], refusedField(a));
				fill(a, company[i], "x");
			}
			// Emptied again so the next nature starts blank, and the final personal submit runs
			// with an empty company block.
			for (int id : company) fill(a, id, "");
		}
		// Personal again: the empty company block is not checked, and the taken name is refused by the server.
		((RadioButton) a.findViewById(R.id.radio_ComNature0)).setChecked(true);
		assertEquals(View.GONE, a.findViewById(R.id.layout_CompInfo).getVisibility());
		submitAndWait(a);
		assertEquals("该用户名已被注册", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The existing test account still refuses abc, so the refused registration changed
		// nothing.
		assertFalse(canLogIn("test", "abc"));
	}
}
