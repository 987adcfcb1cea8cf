/*
 * Drives the passenger list, add, modify and delete screens under Robolectric against
 * StandInServer, with a fresh server and login before every test. Contacts are seeded with
 * addOnServer and read back with serverContacts, and both send the logged-in user's hwToken, so
 * setUp must run first. Each child screen is built by hand from the Intent the previous screen
 * started. A child's result code is handed back to the list with receiveResult, as
 * onActivityResult would be, and that hand-back is what makes the list load again. Tests.settle
 * runs after every test.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sytevo.hk.R;

import cn.sytevo.app.Screens;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.standin.StandInServer;

/** 常用旅客: the list (from 我的海玩), adding, changing and deleting a passenger. */
@RunWith(RobolectricTestRunner.class)
public class PassengersTest {
	/**
	 * Set by Tests.login in setUp; its hwToken authorises every server call made here, and its
	 * email is reused when logging in again.
	 */
	private UserBean user;

	@Before
	public void setUp() throws Exception {
		// The server is started before Tests.login, so it is already running for the login and for
		// every later call in the test.
		StandInServer.start();
		user = Tests.login();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** The list, started with the Intent 我的海玩's 常用旅客 sends, once its load is in. */
	private PassengerListActivity openList() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassengerListActivity.class);
		PassengerListActivity list = Robolectric.buildActivity(PassengerListActivity.class, intent).setup().get();
		// The load counts as finished once a dialog has been shown and is no longer showing; if
		// the list shows no dialog at all, this condition never becomes true.
		Tests.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		return list;
	}

	private void addOnServer(String name, String birthday) {
		// Values go into the query string as given, with no URL encoding, so they must already be
		// safe there; ZHANG/SAN and 1990-01-05 are.
		StandInServer.call("user/addcontact?contactName=" + name + "&birthday=" + birthday + "&hwToken=" + user.getHwToken());
	}

	private String serverContacts() {
		// Returns the raw response text; the tests search it with contains instead of parsing it.
		return StandInServer.call("user/querycontact?hwToken=" + user.getHwToken());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when the field has no error, so an assertEquals against a message also fails
	 * when nothing was flagged.
	 */
	private static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	@Test
	public void listShowsTheUsersPassengers() throws Exception {
		// Both contacts exist before the list opens, so its first load already returns them.
		addOnServer("ZHANG/SAN", "1990-01-05");
		addOnServer("LI/SI", "1985-12-31");
		PassengerListActivity list = openList();
		// Waits on the second name because rows can appear after the loading dialog has closed;
		// only then are all texts checked together.
		Tests.idleUntil(() -> Screens.visibleTexts(list).contains("LI/SI"));
		assertTrue(Screens.visibleTexts(list).containsAll(List.of("常用旅客信息", "ZHANG/SAN", "1990-01-05", "1985-12-31")));
	}

	@Test
	public void expiredLoginSendsToLoginAndReloadsAfterIt() throws Exception {
		addOnServer("ZHANG/SAN", "1990-01-05");
		// Replaces the saved hwToken with "expired", so the list's load takes the expired-login
		// path; the user field still holds the real token.
		SytevoApplication.getInstance().saveProperty("user.hwToken", "expired", "user");
		PassengerListActivity list = openList();
		assertEquals("未登录或者登录信息过期，请重新登录。", ShadowToast.getTextOfLatestToast());
		assertFalse(SytevoApplication.getInstance().isLogin());
		Intent toLogin = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		// The login screen is built from the exact Intent the list started, so the later
		// receiveResult matches that request.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		type(login, R.id.act_login_email, user.getEmail());
		type(login, R.id.act_login_passwd, "abc123");
		login.findViewById(R.id.act_login_submit).performClick();
		Tests.idleUntil(login::isFinishing);
		// Passes the login's result code back to the list, which makes it load again; the wait
		// below sees the seeded contact appear.
		shadowOf(list).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		Tests.idleUntil(() -> Screens.visibleTexts(list).contains("ZHANG/SAN"));
	}

	@Test
	public void addedPassengerShowsInTheList() throws Exception {
		PassengerListActivity list = openList();
		// With no contacts on the server, the load reports that with this toast and shows no rows.
		assertEquals("还未添加常用联系人", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.layout_header_2_right_view).performClick();
		Intent toAdd = shadowOf(list).getNextStartedActivity();
		AddPassengerActivity add = Robolectric.buildActivity(AddPassengerActivity.class, toAdd).setup().get();
		// Lower-case pinyin is accepted; the server stores it upper-cased and joined as
		// WANG/XIAOMING.
		type(add, R.id.act_add_passenger_firstname, "wang");
		type(add, R.id.act_add_passenger_lastname, "xiaoming");
		add.findViewById(R.id.act_add_passenger_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so (1990, 0, 5) is 5 January and the field shows
		// 1990-01-05.
		picker.updateDate(1990, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tests.idleUntil(() -> Screens.visibleTexts(add).contains("1990-01-05"));
		add.findViewById(R.id.act_add_passenger_submit).performClick();
		Tests.idleUntil(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The check is on the raw JSON text, so it relies on the field order and the spacing the
		// server writes.
		assertTrue(serverContacts().contains("\"contact_name\":\"WANG/XIAOMING\",\"firstName\":\"WANG\",\"lastName\":\"XIAOMING\",\"birthday\":\"1990-01-05\""));

		// The add screen's result code goes back to the list, which reloads and then shows the new
		// row.
		shadowOf(list).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
		Tests.idleUntil(() -> Screens.visibleTexts(list).containsAll(List.of("WANG/XIAOMING", "1990-01-05")));
	}

	@Test
	public void passengerFormsRefuseNonPinyinEmptyAndBadDates() throws Exception {
		// Each submit clears one rule and exposes the next one, in field order: empty 姓,
		// non-pinyin 姓 (a Chinese character), empty 名, non-pinyin 名 (a trailing digit), and
		// finally a missing birthday, which is reported as a toast rather than as a field error.
		AddPassengerActivity add = Robolectric.buildActivity(AddPassengerActivity.class).setup().get();
		int first = R.id.act_add_passenger_firstname, last = R.id.act_add_passenger_lastname;
		add.findViewById(R.id.act_add_passenger_submit).performClick();
		assertEquals("姓 不能为空", error(add, first));
		type(add, first, "张");
		add.findViewById(R.id.act_add_passenger_submit).performClick();
		assertEquals("请填写拼音", error(add, first));
		type(add, first, "zhang");
		add.findViewById(R.id.act_add_passenger_submit).performClick();
		assertEquals("名 不能为空", error(add, last));
		type(add, last, "san3");
		add.findViewById(R.id.act_add_passenger_submit).performClick();
		assertEquals("请填写拼音", error(add, last));
		type(add, last, "san");
		add.findViewById(R.id.act_add_passenger_submit).performClick();
		assertEquals("生日不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		addOnServer("ZHANG/SAN", "1990-01-05");
		PassengerListActivity list = openList();
		ListView rows = list.findViewById(R.id.act_passenger_listview);
		// This plain ListView has no header row, so position 0 is the first contact.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ModifyPassengerActivity modify = Robolectric
				.buildActivity(ModifyPassengerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// 1990/1/5 is refused by the format check; the eight-digit 19900105 used next passes it.
		type(modify, R.id.act_modify_passenger_birthday, "1990/1/5");
		modify.findViewById(R.id.layout_header_2_right_view).performClick();
		// The error text holds a line break, which is removed before comparing.
		assertEquals("生日格式不正确正确格式如1990-01-01", error(modify, R.id.act_modify_passenger_birthday).replace("\n", ""));
		type(modify, R.id.act_modify_passenger_birthday, "19900105");
		type(modify, R.id.act_modify_passenger_lastname, "三");
		// With the birthday now valid, the save stops at the non-pinyin surname instead.
		modify.findViewById(R.id.layout_header_2_right_view).performClick();
		assertEquals("请填写拼音", error(modify, R.id.act_modify_passenger_lastname));
		assertFalse(modify.isFinishing());
		// The refused forms saved nothing, so the server still holds only the seeded contact.
		assertTrue(serverContacts().contains("\"contact_name\":\"ZHANG/SAN\""));
		assertFalse(serverContacts().contains("WANG"));
	}

	@Test
	public void changedPassengerShowsInTheList() throws Exception {
		addOnServer("ZHANG/SAN", "1990-01-05");
		PassengerListActivity list = openList();
		ListView rows = list.findViewById(R.id.act_passenger_listview);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent toModify = shadowOf(list).getNextStartedActivity();
		ModifyPassengerActivity modify = Robolectric.buildActivity(ModifyPassengerActivity.class, toModify).setup().get();
		// The modify screen splits contact_name at the slash into the ZHANG and SAN fields.
		assertTrue(Screens.visibleTexts(modify).containsAll(List.of("编辑常用旅客信息", "ZHANG", "SAN", "1990-01-05")));
		type(modify, R.id.act_modify_passenger_lastname, "si");
		// An eight-digit birthday is accepted and later shown in the list as 1991-02-15.
		type(modify, R.id.act_modify_passenger_birthday, "19910215");
		modify.findViewById(R.id.layout_header_2_right_view).performClick();
		Tests.idleUntil(modify::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		shadowOf(list).receiveResult(toModify, shadowOf(modify).getResultCode(), null);
		Tests.idleUntil(() -> Screens.visibleTexts(list).containsAll(List.of("ZHANG/SI", "1991-02-15")));
		// The contact is changed in place, so the old name is gone rather than listed beside the
		// new one.
		assertFalse(Screens.visibleTexts(list).contains("ZHANG/SAN"));
	}

	@Test
	public void deletedPassengerLeavesTheList() throws Exception {
		addOnServer("ZHANG/SAN", "1990-01-05");
		PassengerListActivity list = openList();
		ListView rows = list.findViewById(R.id.act_passenger_listview);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent toModify = shadowOf(list).getNextStartedActivity();
		ModifyPassengerActivity modify = Robolectric.buildActivity(ModifyPassengerActivity.class, toModify).setup().get();
		modify.findViewById(R.id.act_modify_passenger_del).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除该信息吗?", shadowOf(confirm).getMessage().toString());
		// The positive button confirms the deletion; the screen then finishes once the server call
		// has answered.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tests.idleUntil(modify::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(serverContacts().contains("ZHANG"));

		shadowOf(list).receiveResult(toModify, shadowOf(modify).getResultCode(), null);
		// Reloading an empty list gives the no-contacts toast, and the wait is on that toast
		// because no row text will appear.
		Tests.idleUntil(() -> "还未添加常用联系人".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows.getCount());
	}
}
