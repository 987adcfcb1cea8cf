/*
 * Exercises LoginActivity against StandInServer. One test logs in from the home header link and
 * follows the result back to the header and the drawer's space page. The other checks the refusals
 * and the links to registration and password recovery. Each test first gets a registered user from
 * Tests.login, starts the server before and settles afterwards.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sytevo.hk.R;

import cn.sytevo.app.Screens;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** Log in by e-mail from the home header link: the header and my space then show the user. */
	@Test
	public void logInFromHome() throws Exception {
		UserBean user = Tests.login();
		// Logging out leaves the account in place but the app logged out, so the form below has to
		// do the login.
		SytevoApplication.getInstance().logout();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.act_home_login).performClick();
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Home is paused and stopped while LoginActivity runs; the restart, start and resume later
		// bring it back so it can show the new state.
		home.pause().stop();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.act_login_email)).setText(user.getEmail());
		((EditText) login.findViewById(R.id.act_login_passwd)).setText("abc123");
		login.findViewById(R.id.act_login_submit).performClick();
		// The login answers asynchronously, so the test waits until the activity finishes itself.
		Tests.idleUntil(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(SytevoApplication.getInstance().isLogin());
		assertTrue(StandInServer.target("/user/login").endsWith("/user/login")); // the password went in the body

		home.restart().start().resume();
		assertEquals(user.getEmail(), ((TextView) home.get().findViewById(R.id.act_home_uname)).getText().toString());
		ListView menu = (ListView) home.get().findViewById(R.id.listview);
		// Rows are laid out later, so waiting for more than two makes sure row 2 exists before it
		// is tapped.
		Tests.idleUntil(() -> menu.getChildCount() > 2);
		menu.getChildAt(2).findViewById(R.id.tresidemenu_item_title).performClick(); // 我的海玩
		// On the space page the e-mail appears with a leading space, so the match includes it.
		Tests.idleUntil(() -> Screens.visibleTexts(home.get()).contains(" " + user.getEmail()));
	}

	/** Wrong password shows the server's message; a bad account or an empty password is refused; the two links. */
	@Test
	public void refusalsAndLinks() throws Exception {
		UserBean user = Tests.login();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = login.findViewById(R.id.act_login_email), passwd = login.findViewById(R.id.act_login_passwd);
		account.setText(user.getEmail());
		passwd.setText("wrong1");
		login.findViewById(R.id.act_login_submit).performClick();
		// The server's refusal arrives asynchronously and is polled for; the next two refusals are
		// asserted at once, so they are decided before any request.
		Tests.idleUntil(() -> "登录失败:账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// "12345" is refused as an account.
		account.setText("12345");
		login.findViewById(R.id.act_login_submit).performClick();
		assertEquals("请填写邮箱或手机号", ShadowToast.getTextOfLatestToast());
		// This phone number passes the account check, which brings the empty password check into
		// play.
		account.setText("13800138000");
		passwd.setText("");
		login.findViewById(R.id.act_login_submit).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());

		login.findViewById(R.id.act_login_to_register).performClick();
		assertEquals(RegisterPhoneActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The header's right view serves as the password recovery link.
		TextView find = login.findViewById(R.id.layout_header_2_right_view);
		assertEquals("找回密码", find.getText().toString());
		find.performClick();
		assertEquals(FindPasswdByPhone.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
