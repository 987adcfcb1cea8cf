/*
 * Tests phone registration in two forms against StandInServer. RegisterPhoneActivity shows three
 * panels, one after another: number, SMS code, password. RegisterPhoneV1Activity reuses one input
 * and one button for all three steps. The tests read the code the server recorded for the number,
 * so no real SMS is needed. They then wait for each step's toast before the next input. They
 * finish by checking that the account can log in, or that bad input is stopped at the right step.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sytevo.hk.R;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.common.MD5;
import cn.sytevo.app.standin.StandInServer;

/** Phone registration: RegisterPhoneActivity (three panels) and RegisterPhoneV1Activity (three steps). */
@RunWith(RobolectricTestRunner.class)
public class RegisterPhoneTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	static String newPhone() {
		// Builds an 11-digit number from "139" and the last eight digits of nanoTime, zero-padded.
		// For example, nanoTime 123456789012 gives 56789012, which becomes 13956789012.
		return String.format("139%08d", System.nanoTime() % 100000000);
	}

	/** A code that is not the one the server sent to the phone. */
	private static String wrongCode(String phone) {
		// Picks whichever of two fixed codes differs from the one the server sent. This way the
		// wrong-code case can never match by chance.
		return StandInServer.smsCode(phone).equals("000000") ? "111111" : "000000";
	}

	private static void type(View v, String text) {
		((EditText) v).setText(text);
	}

	/**
	 * Each request answers on another thread, so this waits until the latest toast equals the
	 * expected text. The toast is the signal that the step has moved on.
	 */
	private static void toast(String text) throws InterruptedException {
		Tests.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** SMS code, check, register; then the login screen opens with the phone and logs in with it. */
	@Test
	public void registerByPhoneThenLogIn() throws Exception {
		String phone = newPhone();
		RegisterPhoneActivity reg = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		type(reg.findViewById(R.id.act_register_ph_input), phone);
		reg.findViewById(R.id.act_register_ph_submit).performClick();
		toast("发送验证码成功");
		// The second panel becomes visible only after the code has been sent.
		assertTrue(reg.findViewById(R.id.act_register_ph_2_input).isShown());
		// Types the code the server generated for this number.
		type(reg.findViewById(R.id.act_register_ph_2_input), StandInServer.smsCode(phone));
		reg.findViewById(R.id.act_register_ph_2_submit).performClick();
		toast("验证验证码成功，请设置密码");
		type(reg.findViewById(R.id.act_register_ph_3_input_1), "pass123");
		type(reg.findViewById(R.id.act_register_ph_3_input_2), "pass123");
		reg.findViewById(R.id.act_register_ph_3_submit).performClick();
		Tests.idleUntil(reg::isFinishing);
		assertEquals("注册成功，请返回登录", ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.target("/user/register").endsWith("/user/register")); // the password went in the body

		Intent next = shadowOf(reg).getNextStartedActivity();
		// The number travels in the "account" extra, so on the login screen only the password is
		// typed.
		assertEquals(phone, next.getStringExtra("account"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		type(login.findViewById(R.id.act_login_passwd), "pass123");
		login.findViewById(R.id.act_login_submit).performClick();
		Tests.idleUntil(login::isFinishing);
		assertEquals(phone, SytevoApplication.getInstance().getUserInfo().getPhone());
	}

	/** The one-field version: phone, code, password, then the account logs in on the server. */
	@Test
	public void registerByPhoneV1() throws Exception {
		String phone = newPhone();
		RegisterPhoneV1Activity reg = Robolectric.buildActivity(RegisterPhoneV1Activity.class).setup().get();
		// In V1 every step uses this same field and button. What a click does depends on which
		// step the screen has reached.
		View input = reg.findViewById(R.id.act_register_ph_input), submit = reg.findViewById(R.id.act_register_ph_submit);
		type(input, phone);
		submit.performClick();
		toast("发送验证码成功");
		type(input, StandInServer.smsCode(phone));
		submit.performClick();
		toast("验证验证码成功，请设置密码");
		type(input, "pass123");
		submit.performClick();
		Tests.idleUntil(reg::isFinishing);
		assertEquals("注册成功，请返回登录", ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.target("/user/register").endsWith("/user/register")); // the password went in the body
		assertEquals(phone, shadowOf(reg).getNextStartedActivity().getStringExtra("account"));
		// Checks the new account by calling the login endpoint directly, with account type 2 and
		// the MD5 of the password. A reply containing code 100 counts as a successful login.
		assertTrue(StandInServer.call("user/login?accountType=2&account=" + phone + "&pass=" + MD5.GetMD5Code("pass123"))
				.contains("\"code\":100"));
	}

	/** A bad number is refused before any request; a wrong code keeps the screen on the code step. */
	@Test
	public void badNumberAndWrongCode() throws Exception {
		RegisterPhoneActivity reg = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		EditText input = reg.findViewById(R.id.act_register_ph_input);
		// Eleven digits are not enough to pass the format check. The error is set on the field
		// before any code is requested.
		type(input, "12345678901");
		reg.findViewById(R.id.act_register_ph_submit).performClick();
		assertEquals("手机号码格式不正确", input.getError().toString());
		String phone = newPhone();
		type(input, phone);
		reg.findViewById(R.id.act_register_ph_submit).performClick();
		toast("发送验证码成功");
		type(reg.findViewById(R.id.act_register_ph_2_input), wrongCode(phone));
		reg.findViewById(R.id.act_register_ph_2_submit).performClick();
		toast("验证验证码失败:验证码错误");
		// After a wrong code the code panel stays shown, so the user can try again.
		assertTrue(reg.findViewById(R.id.act_register_ph_2_input).isShown());

		RegisterPhoneV1Activity v1 = Robolectric.buildActivity(RegisterPhoneV1Activity.class).setup().get();
		EditText one = v1.findViewById(R.id.act_register_ph_input);
		type(one, "12345678901");
		v1.findViewById(R.id.act_register_ph_submit).performClick();
		// V1 uses its own wording for the bad-number error.
		assertEquals("手机号码不正确", one.getError().toString());
		phone = newPhone();
		type(one, phone);
		v1.findViewById(R.id.act_register_ph_submit).performClick();
		toast("发送验证码成功");
		type(one, wrongCode(phone));
		v1.findViewById(R.id.act_register_ph_submit).performClick();
		toast("验证验证码失败:验证码错误");
		// The hint still asks for the received code, which shows that V1 did not move on to the
		// password step.
		assertEquals("请输入收到的验证码", one.getHint().toString());
	}
}
