/*
 * Tests both ways of recovering a password against StandInServer. By phone, a user is registered
 * through direct server calls that pass the MD5 of the password; the SMS code the server issued is
 * typed into FindPasswdByPhone, and the Intent it starts opens ResertPasswdActivity, where the new
 * password is set and must then work for login. By e-mail, FindPasswdByEmail's picture code is
 * read from the server; a wrong value is tried first, then the right one brings up a dialog that
 * leads to LoginActivity.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sytevo.hk.R;

import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.common.MD5;
import cn.sytevo.app.standin.StandInServer;

/** Password recovery: by phone (SMS code, then ResertPasswdActivity) and by e-mail (picture code). */
@RunWith(RobolectricTestRunner.class)
public class FindPasswdTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** SMS code to a registered phone, checked; the reset screen sets a new password that logs in. */
	@Test
	public void resetByPhone() throws Exception {
		// Direct register and login calls pass MD5.GetMD5Code of the plain password, while the
		// screens take plain text.
		String phone = RegisterPhoneTest.newPhone(), pass = MD5.GetMD5Code("old123");
		// Register needs a verification code, so one is requested first; smsCode reads the code
		// the server issued for that phone.
		StandInServer.call("phone/verificode?phoneNum=" + phone);
		StandInServer.call("user/register?account=" + phone + "&accountType=2&sourceType=2&pass=" + pass
				+ "&verificode=" + StandInServer.smsCode(phone));

		FindPasswdByPhone find = Robolectric.buildActivity(FindPasswdByPhone.class).setup().get();
		((EditText) find.findViewById(R.id.act_find_passwd_phone_num)).setText(phone);
		find.findViewById(R.id.act_find_passwd_phone_send).performClick();
		Tests.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) find.findViewById(R.id.act_find_passwd_phone_cap)).setText(StandInServer.smsCode(phone));
		find.findViewById(R.id.act_find_passwd_phone_submit).performClick();
		// Waits with peek so that the Intent is still there for getNextStartedActivity on the next
		// line.
		Tests.idleUntil(() -> shadowOf(find).peekNextStartedActivity() != null);
		Intent next = shadowOf(find).getNextStartedActivity();
		assertEquals(ResertPasswdActivity.class.getName(), next.getComponent().getClassName());

		ResertPasswdActivity reset = Robolectric.buildActivity(ResertPasswdActivity.class, next).setup().get();
		// The phone number typed on the first screen arrives already filled in on the reset
		// screen.
		assertEquals(phone, ((EditText) reset.findViewById(R.id.act_reset_passwd_user)).getText().toString());
		((EditText) reset.findViewById(R.id.act_reset_passwd_new)).setText("new123");
		((EditText) reset.findViewById(R.id.act_reset_passwd_new2)).setText("new123");
		reset.findViewById(R.id.act_reset_passwd_submit).performClick();
		Tests.idleUntil(reset::isFinishing);
		assertEquals("重置成功，请返回登陆", ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.target("/user/changepwdt").endsWith("/user/changepwdt")); // the password went in the body
		assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		// A "code":100 answer to a login with the MD5 of new123 shows the new password took
		// effect.
		assertTrue(StandInServer.call("user/login?accountType=2&account=" + phone + "&pass=" + MD5.GetMD5Code("new123"))
				.contains("\"code\":100"));
		// the resend countdown ticks on for a minute after the screen is left: stopped here, so that it does not
		// tick into later tests
		Field timer = FindPasswdByPhone.class.getDeclaredField("timer");
		timer.setAccessible(true);
		((Timer) timer.get(find)).cancel();
	}

	/** The picture code loads with its session cookie; a wrong one is refused, the right one sends the link. */
	@Test
	public void resetByEmail() throws Exception {
		UserBean user = Tests.login();
		FindPasswdByEmail find = Robolectric.buildActivity(FindPasswdByEmail.class).setup().get();
		ImageView img = find.findViewById(R.id.act_find_passwd_email_img);
		Tests.idleUntil(() -> img.getDrawable() != null);
		String code = StandInServer.pictureCode();
		((EditText) find.findViewById(R.id.act_find_passwd_email)).setText(user.getEmail());
		EditText cap = find.findViewById(R.id.act_find_passwd_email_cap);
		// The wrong code is whichever of 0000 and 1111 differs from the real one, so it is wrong
		// whatever the real code is.
		cap.setText(code.equals("0000") ? "1111" : "0000");
		find.findViewById(R.id.act_find_passwd_email_submit).performClick();
		Tests.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		cap.setText(code);
		find.findViewById(R.id.act_find_passwd_email_submit).performClick();
		Tests.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重置链接已发送到你的邮箱，请登陆邮箱进行修改密码", shadowOf(dialog).getMessage().toString());
		// The dialog's positive button finishes the screen and starts LoginActivity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tests.idleUntil(find::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
	}
}
