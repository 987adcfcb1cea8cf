/*
 * Tests the user-info screen under Robolectric against StandInServer. Each test takes its user
 * from Tests.login and opens UserInfoActivity. It edits a field by tapping its row and building
 * ModifyUserinfoActivity from the intent that tap started, then typing and confirming. When the
 * edit screen finishes, its result is handed back to the info screen by hand, because two
 * separately built activities do not pass results to each other. Accepted edits are then checked
 * on screen and in the record the server returns at a fresh login.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.common.MD5;
import cn.sytevo.app.standin.StandInServer;
import com.sytevo.hk.R;

/** 个人信息: the user's details, changed through ModifyUserinfoActivity and saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	private UserBean user;
	private Activity info;

	@Before
	public void setUp() throws Exception {
		// The server starts before Tests.login. The final check also assumes that the user it
		// returns logs in with the password abc123.
		StandInServer.start();
		user = Tests.login();
		info = Robolectric.buildActivity(UserInfoActivity.class).setup().get(); // as its callers: no extras
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/**
	 * Reads the current text of a view on the info screen; the id must name a TextView or the cast
	 * fails.
	 */
	private String shown(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	/** Taps the row, types into the screen it opens and taps 确定; returns that screen. */
	private Activity modify(int row, String value) {
		info.findViewById(row).performClick();
		// The row's click must have started an activity for result. Its intent is reused below so
		// that receiveResult can match it to that request.
		Intent sent = shadowOf(info).getNextStartedActivityForResult().intent;
		Activity edit = Robolectric.buildActivity(ModifyUserinfoActivity.class, sent).setup().get();
		((EditText) edit.findViewById(R.id.act_modify_user_info_et)).setText(value);
		edit.findViewById(R.id.layout_header_2_right_view).performClick();
		// Only a finished edit screen has a result to give back. A refused value leaves it open
		// and the info screen gets nothing, which aBadPhoneNumberIsRefused relies on.
		if (edit.isFinishing())
			shadowOf(info).receiveResult(sent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		return edit;
	}

	@Test
	public void nicknameNameAndPhoneAreSavedOnTheServerAndShown() throws Exception {
		assertEquals(user.getEmail(), shown(R.id.act_user_info_email));
		// Gives an 11-digit number that varies between runs. For example, nanoTime 123456789012 %
		// 100000000 = 56789012 gives 13956789012, and %08d pads a remainder of 42 to 13900000042.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		// Each pair is the row to tap and the TextView that should then show values[i].
		int[][] rows = { { R.id.act_user_info_nickname_ll, R.id.act_user_info_nickname },
				{ R.id.act_user_info_name_ll, R.id.act_user_info_name },
				{ R.id.act_user_info_phone_ll, R.id.act_user_info_phone } };
		String[] values = { "小海", "张三", phone };
		for (int i = 0; i < rows.length; i++) {
			// Cleared so that the wait below sees this row's 修改成功 and not the previous row's.
			ShadowToast.reset();
			modify(rows[i][0], values[i]);
			// Saving finishes after the tap, so the screen is read only once the success toast has
			// appeared.
			Tests.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(values[i], shown(rows[i][1]));
		}
		// A fresh login returns the stored record, which shows that the edits reached the server
		// and not only the screen.
		JSONObject saved = new JSONObject(StandInServer.call("user/login?account=" + user.getEmail()
				+ "&accountType=1&pass=" + MD5.GetMD5Code("abc123"))).getJSONObject("data");
		assertEquals("小海", saved.getString("nick_name"));
		assertEquals("张三", saved.getString("user_name"));
		assertEquals(phone, saved.getString("phone"));
	}

	@Test
	public void aBadPhoneNumberIsRefused() throws Exception {
		Activity edit = modify(R.id.act_user_info_phone_ll, "12345");
		// The toast is read at once, without idling, so the format check happens on the tap
		// itself.
		assertEquals("手机号码格式不正确,请检查...", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// Nothing came back to the info screen, so the phone field keeps its empty starting text.
		assertTrue(shown(R.id.act_user_info_phone).isEmpty());
	}
}
