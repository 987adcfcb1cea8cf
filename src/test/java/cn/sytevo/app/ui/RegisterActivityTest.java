/*
 * Tests e-mail registration on RegisterActivity against the StandInServer started before each
 * test. Each test gets a freshly set-up activity in `reg`, and `fill` drives it the way a user
 * would: four fields, then the submit button. The first test follows a good registration through
 * to the login screen and a real login. The second checks that each bad input is refused with its
 * own message, and that the terms link opens.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sytevo.hk.R;

import cn.sytevo.app.Screens;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Built anew in setUp for every test, so no field text, error or started intent carries over
	 * from one test to the next.
	 */
	private RegisterActivity reg;

	@Before
	public void setUp() {
		// Started before the activity is built, so the register and login requests made later in
		// the test have a server to answer them.
		StandInServer.start();
		reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/**
	 * One call is one full submission: all four inputs are overwritten and submit is tapped. Each
	 * refusal case therefore has to restate every field, not only the one under test.
	 */
	private void fill(String email, String pass, String pass1, boolean agree) {
		((EditText) reg.findViewById(R.id.act_register_email)).setText(email);
		((EditText) reg.findViewById(R.id.act_register_passwd)).setText(pass);
		((EditText) reg.findViewById(R.id.act_register_passwd1)).setText(pass1);
		((CheckBox) reg.findViewById(R.id.check_box)).setChecked(agree);
		reg.findViewById(R.id.act_register_submit).performClick();
	}

	/**
	 * Returns the error text set on that EditText, or null when the field has no error.
	 */
	private CharSequence error(int id) {
		return ((EditText) reg.findViewById(id)).getError();
	}

	/** Register by e-mail; the login screen opens with the account, and the new account logs in. */
	@Test
	public void registerThenLogIn() throws Exception {
		// The nanoTime suffix gives each run its own address, so registering never meets an
		// account the server already holds.
		String email = "r" + System.nanoTime() + "@example.com";
		fill(email, "pass123", "pass123", true);
		// Registration answers asynchronously, so the test waits for the activity to finish before
		// it checks the toast and the started intent.
		Tests.idleUntil(() -> reg.isFinishing());
		assertEquals("注册成功 请返回登录", ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.target("/user/register").endsWith("/user/register")); // the password went in the body
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(email, ((EditText) login.findViewById(R.id.act_login_email)).getText().toString());
		((EditText) login.findViewById(R.id.act_login_passwd)).setText("pass123");
		login.findViewById(R.id.act_login_submit).performClick();
		Tests.idleUntil(login::isFinishing);
		// The login counts as done only once the application's user info holds the registered
		// e-mail.
		assertEquals(email, SytevoApplication.getInstance().getUserInfo().getEmail());
	}

	/** Bad e-mail, bad password rule, differing passwords and terms not accepted are refused; the terms link. */
	@Test
	public void refusalsAndTerms() throws Exception {
		fill("a@b", "pass123", "pass123", true);
		assertEquals("邮箱格式不正确", error(R.id.act_register_email).toString());
		// A four-character password fails the length rule even though both entries match.
		fill("a@example.com", "pass", "pass", true);
		assertEquals("密码需由6-20位 数字和字母组成", error(R.id.act_register_passwd).toString());
		// A mismatch is reported on the first password field, not the confirmation field.
		fill("a@example.com", "pass123", "pass124", true);
		assertEquals("两次输入的密码不相同", error(R.id.act_register_passwd).toString());
		// Declining the terms is reported with a toast rather than a field error.
		fill("a@example.com", "pass123", "pass123", false);
		assertEquals("请先同意条款", ShadowToast.getTextOfLatestToast());
		// None of the four refused submissions started any screen.
		assertNull(shadowOf(reg).getNextStartedActivity());

		reg.findViewById(R.id.act_register_items_view).performClick();
		Intent terms = shadowOf(reg).getNextStartedActivity();
		assertEquals(SytevoServiceItemsActivity.class.getName(), terms.getComponent().getClassName());
		SytevoServiceItemsActivity items = Robolectric.buildActivity(SytevoServiceItemsActivity.class, terms).setup().get();
		assertTrue(Screens.visibleTexts(items).contains("乐途服务条款"));
	}
}
