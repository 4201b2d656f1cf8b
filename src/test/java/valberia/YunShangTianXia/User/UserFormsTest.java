/*
 * Covers the password, personal info and bank account screens opened from the member centre's
 * menu. Each press marks only the first field that fails, while server refusals and successes come
 * back as toasts. Saved values are confirmed by reading the server record with remote. The
 * password change is confirmed by logging out and back in with the new password.
 */
package valberia.YunShangTianXia.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Sort.AreaSelect;

/** Password, personal info, bank account; the forms' checks. */
public class UserFormsTest extends UserTestBase {

	@Test
	public void changedPasswordLogsIn() {
		UserCenterActiv c = loggedIn();
		UserPassActiv p = follow(c, R.id.layout_MenuItem1, UserPassActiv.class);
		type(p, R.id.txtOldPass, "123456");
		type(p, R.id.txtNewPass, "abc789");
		type(p, R.id.txtCfmPass, "abc789");
		clickText(p, "保存");
		waitToast("修改成功");
		assertTrue(p.isFinishing());

		// Closing logs out on the same centre, so the balance can only appear if the new password
		// is accepted.
		c.findViewById(R.id.button_Close).performClick();
		logIn(c, "test", "abc789");
		waitUntil(() -> text(c, R.id.textview_Amount).equals("余额:￥106.00"));
	}

	@Test
	public void passwordFieldsCheckedInOrderAndOldPasswordVerified() {
		UserPassActiv p = follow(loggedIn(), R.id.layout_MenuItem1, UserPassActiv.class);
		clickText(p, "保存");
		assertEquals("您输入旧密码", String.valueOf(error(p, R.id.txtOldPass)));
		assertNull(error(p, R.id.txtNewPass));
		// Any non-empty old password passes the screen's check. Only the server rejects bad, and
		// only once the other fields are valid.
		type(p, R.id.txtOldPass, "bad");
		clickText(p, "保存");
		assertEquals("您输入新密码", String.valueOf(error(p, R.id.txtNewPass)));
		type(p, R.id.txtNewPass, "abc789");
		clickText(p, "保存");
		assertEquals("您输入确认密码", String.valueOf(error(p, R.id.txtCfmPass)));
		// Differs from the new password only in its last digit, and the screen refuses it before
		// sending anything.
		type(p, R.id.txtCfmPass, "abc780");
		clickText(p, "保存");
		assertEquals("确认密码与新密码不一致", String.valueOf(error(p, R.id.txtCfmPass)));
		type(p, R.id.txtCfmPass, "abc789");
		clickText(p, "保存");
		waitToast("原密码错误");
		assertFalse(p.isFinishing());
	}

	@Test
	public void personalInfoPrefilledAndSaved() {
		UserInfoActiv i = follow(loggedIn(), R.id.layout_MenuItem2, UserInfoActiv.class);
		// Read without waiting: these fields are already filled when the screen opens.
		assertEquals("王建国", text(i, R.id.txt_RealName));
		assertEquals("13857700000", text(i, R.id.txt_Mobile));
		type(i, R.id.txt_Address, "温州市新城大道1号");
		clickText(i, "保存");
		waitToast("修改成功");
		assertTrue(i.isFinishing());
		assertTrue(remote("GetUserInfo", "strUserID", "1").contains("\"UserAddress\":\"温州市新城大道1号\""));
	}

	@Test
	public void infoFieldsCheckedInOrder() {
		UserInfoActiv i = follow(loggedIn(), R.id.layout_MenuItem2, UserInfoActiv.class);
		type(i, R.id.txt_RealName, "");
		type(i, R.id.txt_Mobile, "");
		// A single space counts as empty, as the address error below shows.
		type(i, R.id.txt_Address, " ");
		clickText(i, "保存");
		assertEquals("您输入真实姓名", String.valueOf(error(i, R.id.txt_RealName)));
		assertNull(error(i, R.id.txt_Mobile));
		type(i, R.id.txt_RealName, "王建国");
		clickText(i, "保存");
		assertEquals("您输入联系手机", String.valueOf(error(i, R.id.txt_Mobile)));
		assertNull(error(i, R.id.txt_Address));
		type(i, R.id.txt_Mobile, "13857700000");
		clickText(i, "保存");
		assertEquals("您输入现住地址", String.valueOf(error(i, R.id.txt_Address)));
	}

	private static UserAccountInfoActiv account() {
		UserAccountInfoActiv a = follow(loggedIn(), R.id.layout_MenuItem4, UserAccountInfoActiv.class);
		waitUntil(() -> text(a, R.id.txt_AccountName).equals("王建国"));
		// Lets the spinner's preselection finish after the name has arrived.
		settle();
		return a;
	}

	private static void selectType(UserAccountInfoActiv a, int position) {
		((Spinner) a.findViewById(R.id.spinner_AccountType)).setSelection(position);
		settle();
	}

	@Test
	public void bankAccountPrefilledAreaPickedAndSaved() {
		UserAccountInfoActiv a = account();
		assertEquals("温州市", text(a, R.id.txt_AccountArea));
		assertEquals("个人储蓄卡", ((Spinner) a.findViewById(R.id.spinner_AccountType)).getSelectedItem());

		a.findViewById(R.id.txt_AccountArea).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AreaSelect.class.getName(), pick.intent.getComponent().getClassName());
		// Replies as the area picker would, with result code 2 plus a name and an id. The field
		// shows the name, and the id is what gets saved.
		shadowOf(a).receiveResult(pick.intent, 2, new Intent().putExtra("name", "杭州市").putExtra("id", "330100"));
		assertEquals("杭州市", text(a, R.id.txt_AccountArea));
		// With this data, position 3 is saved as AccountType 3.
		selectType(a, 3);
		clickText(a, "保存");
		waitToast("修改成功");
		String saved = remote("GetUserAccountInfo", "strUserID", "1");
		assertTrue(saved, saved.contains("\"AccountType\":\"3\"") && saved.contains("\"AccountAreaID\":\"330100\""));
	}

	@Test
	public void bankAccountTypeThenFieldsChecked() {
		UserAccountInfoActiv a = account();
		type(a, R.id.txt_AccountName, "");
		type(a, R.id.txt_AccountNo, "");
		// Position 0 is refused by a toast before any field is checked, so the empty name gets no
		// error.
		selectType(a, 0);
		clickText(a, "保存");
		waitToast("请选择帐户类型");
		assertNull(error(a, R.id.txt_AccountName));
		selectType(a, 2);
		clickText(a, "保存");
		assertEquals("您输入帐户姓名", String.valueOf(error(a, R.id.txt_AccountName)));
		assertNull(error(a, R.id.txt_AccountNo));
		type(a, R.id.txt_AccountName, "王建国");
		clickText(a, "保存");
		assertEquals("您输入帐户/帐号)", String.valueOf(error(a, R.id.txt_AccountNo)));
	}

	@Test
	public void bankAccountTypeSelectedByItsId() {
		com.google.gson.JsonArray types = data().getAsJsonArray("accountTypes");
		// Gives the first two types a letter id and a two-digit id, so only matching on the id,
		// not on the position, picks the right entry.
		types.get(0).getAsJsonObject().addProperty("TypeID", "A");
		types.get(1).getAsJsonObject().addProperty("TypeID", "12");
		com.google.gson.JsonObject m = data().getAsJsonArray("members").get(0).getAsJsonObject();
		m.addProperty("AccountType", "12");
		// Member type 12 must select the second type.
		assertEquals("企业对公账户", ((Spinner) account().findViewById(R.id.spinner_AccountType)).getSelectedItem());
		m.addProperty("AccountType", "A");
		// Opened without a userid extra. The settled spinner must show the first type, whose id is
		// now A.
		UserAccountInfoActiv a = open(UserAccountInfoActiv.class);
		waitUntil(() -> text(a, R.id.txt_AccountName).equals("王建国"));
		settle();
		assertEquals("个人储蓄卡", ((Spinner) a.findViewById(R.id.spinner_AccountType)).getSelectedItem());
	}
}
