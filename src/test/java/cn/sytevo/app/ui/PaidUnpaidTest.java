/*
 * Tests PaidActivity and UnPaidActivity, two screens built on the same act_unpaid_listview. Each
 * test logs in, places orders on StandInServer, builds the screen, and waits for the texts or rows
 * before asserting. openFirst taps row 0 and builds OrderDetailActivity from the intent that the
 * tap starts. The error tests swap the static ApiConfig.GET_ORDER_DETAIL or overwrite the saved
 * token to reach the failure paths. The swapped URL is restored in finally so later tests see the
 * normal one.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sytevo.hk.R;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.Screens;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.OrderBean;
import cn.sytevo.app.bean.OrderDetails;
import cn.sytevo.app.standin.StandInServer;

/** 已支付订单 (PaidActivity) and 未支付订单 (UnPaidActivity): their rows, reload, an order's detail, an ended login. */
@RunWith(RobolectricTestRunner.class)
public class PaidUnpaidTest {
	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** Taps the list's first row and returns the detail screen it opens, started with that intent. */
	static OrderDetailActivity openFirst(Activity a) throws Exception {
		ListView l = (ListView) a.findViewById(R.id.act_unpaid_listview);
		// Position 0, as these lists have no header.
		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent i = OrderListTest.waitForStart(a);
		assertEquals(OrderDetailActivity.class.getName(), i.getComponent().getClassName());
		// The detail is built from the exact intent the tap started, so it receives the same
		// extras.
		return Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
	}

	@Test
	public void paidOrdersShowTheirRowsAndOpenTheirDetail() throws Exception {
		Tests.login();
		String no = Tests.order(1001, 10011, 1, "499", false, null);
		PaidActivity a = Robolectric.buildActivity(PaidActivity.class, new Intent()).setup().get();
		// Before markPaid the paid list is empty, so the screen and a toast both say 当前没有已支付订单.
		Tests.idleUntil(() -> Screens.visibleTexts(a).contains("当前没有已支付订单"));
		assertEquals("当前没有已支付订单", ShadowToast.getTextOfLatestToast());
		StandInServer.markPaid(no);
		// Tapping the empty view loads again, and the order, now paid, appears.
		a.findViewById(R.id.empty).performClick(); // reload
		Tests.idleUntil(() -> Screens.visibleTexts(a).contains("订单号:" + no));
		List<String> texts = Screens.visibleTexts(a);
		assertTrue(texts.contains("已支付订单"));
		assertTrue(texts.contains("已支付"));
		assertTrue(texts.contains("香港迪士尼乐园门票(一日门票)"));
		// The travel date shown is ten days after today, so the test computes it rather than
		// fixing it.
		assertTrue(texts.contains("旅行时间:" + java.time.LocalDate.now().plusDays(10)));
		assertTrue(texts.contains("总金额:499.00"));
		OrderDetailActivity d = openFirst(a);
		assertFalse(d.isFinishing());
		assertTrue(Screens.visibleTexts(d).contains(no));
	}

	@Test
	public void unpaidOrdersShowTheirRowsAndOpenTheirDetail() throws Exception {
		Tests.login();
		// Of two orders, only the unpaid one may appear in the unpaid list, as the assertFalse
		// below checks.
		String paid = Tests.order(1001, 10011, 1, "499", false, null), no = Tests.order(1004, 10041, 5, "260", true, null);
		StandInServer.markPaid(paid);
		UnPaidActivity a = Robolectric.buildActivity(UnPaidActivity.class, new Intent()).setup().get();
		Tests.idleUntil(() -> Screens.visibleTexts(a).contains("订单号:" + no));
		List<String> texts = Screens.visibleTexts(a);
		assertTrue(texts.contains("未支付"));
		assertTrue(texts.contains("维多利亚港夜游船(含酒店接送)(夜游船票)"));
		assertTrue(texts.contains("总金额:260.00"));
		assertFalse(texts.contains("订单号:" + paid));
		OrderDetailActivity d = openFirst(a);
		assertFalse(d.isFinishing());
		assertTrue(Screens.visibleTexts(d).contains("待支付"));
	}

	@Test
	public void aDetailAnswerThatIsNotJsonSaysSoAndFreesTheList() throws Exception {
		Tests.login();
		String no = Tests.order(1001, 10011, 1, "499", false, null);
		String detail = ApiConfig.GET_ORDER_DETAIL;
		// The swapped URL keeps the two %s slots for the order number and token, but the server
		// answers it with a page rather than JSON; the field is static, hence the finally block.
		ApiConfig.GET_ORDER_DETAIL = ApiConfig.SERVERBASE + "page/verify?orderNo=%s&hwToken=%s"; // a web page answers
		try {
			for (int paid = 0; paid < 2; paid++) {
				// The first pass checks the unpaid list. The second marks the order paid so that
				// the paid list has the one row.
				if (paid == 1) StandInServer.markPaid(no);
				Class<? extends BaseActivity> c = paid == 1 ? PaidActivity.class : UnPaidActivity.class;
				BaseActivity a = Robolectric.buildActivity(c, new Intent()).setup().get();
				ListView l = (ListView) a.findViewById(R.id.act_unpaid_listview);
				Tests.idleUntil(() -> l.getChildCount() == 1);
				l.performItemClick(l.getChildAt(0), 0, 0);
				Tests.idleUntil(() -> "获取详情失败".equals(ShadowToast.getTextOfLatestToast()));
				// After the failure, the latest dialog must not be showing, so the list is usable
				// again.
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				// The toast is cleared so the next pass cannot pass on this pass's message.
				ShadowToast.reset();
			}
		} finally {
			ApiConfig.GET_ORDER_DETAIL = detail;
		}
	}

	@Test
	public void anEndedLoginSendsToLogin() throws Exception {
		Tests.login();
		SytevoApplication app = SytevoApplication.getInstance();
		Tests.order(1001, 10011, 1, "499", false, null);
		UnPaidActivity a = Robolectric.buildActivity(UnPaidActivity.class, new Intent()).setup().get();
		Tests.idleUntil(() -> ((ListView) a.findViewById(R.id.act_unpaid_listview)).getChildCount() == 1);
		// The list has already loaded, so only the detail request made by the tap meets the
		// expired token.
		app.saveProperty("user.hwToken", "expired", "user"); // the login ends before the tap
		ListView l = (ListView) a.findViewById(R.id.act_unpaid_listview);
		l.performItemClick(l.getChildAt(0), 0, 0);
		Tests.idleUntil(a::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("获取详情失败。登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isLogin());

		// The login was cleared by the step above, so a token is saved again for PaidActivity's
		// load to be refused.
		app.saveProperty("user.hwToken", "expired", "user");
		PaidActivity p = Robolectric.buildActivity(PaidActivity.class, new Intent()).setup().get();
		Tests.idleUntil(p::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());

		// No token is saved here; with the login cleared, this screen does not send to the login
		// screen and shows the network toast instead.
		UnPaidActivity u = Robolectric.buildActivity(UnPaidActivity.class, new Intent()).setup().get(); // logged out
		Tests.idleUntil(() -> "获取失败，请检查网络.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(u.isFinishing()); // no request, no login screen
	}
}
