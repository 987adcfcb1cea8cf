package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sytevo.hk.R;

import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.common.MD5;
import cn.sytevo.app.standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChangPasswdActivityTest {

	/**
	 * The logged-in account. Its e-mail is both shown on the form and used by logsIn.
	 */
	private UserBean user;
	private ChangPasswdActivity change;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		user = Tests.login();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.act_user_info_passwd).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		// setup() runs the activity through to resumed, so its views are ready for submit.
		change = Robolectric.buildActivity(ChangPasswdActivity.class, next).setup().get();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	private void submit(String old, String pass, String pass2) {
		((EditText) change.findViewById(R.id.act_change_passwd_last)).setText(old);
		((EditText) change.findViewById(R.id.act_change_passwd_new)).setText(pass);
		((EditText) change.findViewById(R.id.act_change_passwd_new2)).setText(pass2);
		change.findViewById(R.id.act_change_passwd_submit).performClick();
	}

	private boolean logsIn(String pass) {
		return StandInServer.call("user/login?accountType=1&account=" + user.getEmail() + "&pass=" + MD5.GetMD5Code(pass))
				.contains("\"code\":100");
	}

	/** Opened from the user info screen: the old and new password; the new one logs in, the old one no more. */
	@Test
	public void changePassword() throws Exception {
		assertEquals(user.getEmail(), ((EditText) change.findViewById(R.id.act_change_passwd_user)).getText().toString());
		submit("abc123", "new123", "new123");
		// The screen finishes only after the server accepts the change, so the toast and server
		// checks come after that wait.
		Tests.idleUntil(change::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// A target ending in the bare path means no query string was appended to the request.
		assertTrue(StandInServer.target("/user/changepwd").endsWith("/user/changepwd")); // the passwords went in the body
		assertTrue(logsIn("new123"));
		assertFalse(logsIn("abc123"));
	}

	/** The form's checks, then a wrong old password shows the server's message and changes nothing. */
	@Test
	public void refusals() throws Exception {
		// The checks run in order: empty old password, new password length, mismatch, unchanged
		// password, and then the server. abc123 is the account's current password.
		submit("", "new123", "new123");
		assertEquals("原密码不能为空", ((EditText) change.findViewById(R.id.act_change_passwd_last)).getError().toString());
		submit("abc123", "new1", "new1");
		assertEquals("新密码最少5位", ((EditText) change.findViewById(R.id.act_change_passwd_new)).getError().toString());
		submit("abc123", "new123", "new124");
		assertEquals("两次输入的密码不一样", ShadowToast.getTextOfLatestToast());
		submit("abc123", "abc123", "abc123");
		assertEquals("提交失败 密码没有改变", ShadowToast.getTextOfLatestToast());
		// Only this case reaches the server, so the toast is awaited. The screen stays open and
		// the old password still logs in.
		submit("wrong1", "new123", "new123");
		Tests.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
		assertTrue(logsIn("abc123"));
	}
}
