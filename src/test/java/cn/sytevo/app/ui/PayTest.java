/*
 * Pays orders through two screens: ConfirmOrderActivity for a freshly booked order, and
 * SelectPayModeActivity for an unpaid order created directly on StandInServer. Steps supplies the
 * booking flow and the helpers start, next, toast, order, intent and shows. AliPay and
 * UmpayActivity each hold a static paid-for-test flag that decides whether a payment answers paid.
 * Tests set the flag before paying, and the @After clears both flags so the next test starts
 * unpaid. Order status is read back from the server with the token saved at login.
 */
package cn.sytevo.app.ui;

import static cn.sytevo.app.ui.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alipay.android.app.sdk.AliPay;
import com.sytevo.hk.R;
import com.umpay.creditcard.android.UmpayActivity;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.OrderToSendBean;
import cn.sytevo.app.standin.StandInServer;

/** Paying an order: a new one on ConfirmOrderActivity, an unpaid one on SelectPayModeActivity, by Alipay or Umpay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Filled at login; used for the order lookups and for order/create.
	 */
	private String token;

	@Before
	public void login() throws Exception {
		StandInServer.start();
		token = Tests.login().getHwToken();
	}

	@After
	public void unpaid() throws InterruptedException {
		Tests.settle();
		// The flags are static and would otherwise carry over into the next test.
		AliPay.setPaidForTest(false);
		UmpayActivity.setPaidForTest(false);
	}

	/** The intent of ConfirmOrderActivity once the booking of a tour (one adult, 128) has made its order. */
	private static Intent booked() throws Exception {
		// Books tour 1003 with Steps' helpers; the returned intent carries the OrderToSendBean
		// whose sys_trade_no identifies the order.
		AddTouristActivity a = step2(TourDetailActivity.class, 1003);
		contact(a);
		return submit(a);
	}

	private static String no(Intent confirm) {
		return ((OrderToSendBean) confirm.getSerializableExtra("bean")).getSys_trade_no();
	}

	/** The order's status on the server: 0 unpaid, 5 paying. */
	private String status(String no) {
		// Any failure of the lookup becomes an AssertionError, so the method declares no checked
		// exception.
		try {
			return order(token, no).getString("orderStatus");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Taps pay on the screen; for Umpay, runs the stand-in with the intent the app started and hands back its answer. */
	private static void pay(Activity a, int submit, boolean umpay) throws Exception {
		// For Alipay the click is all that is needed, because the flag decides the answer. For
		// Umpay the app starts UmpayActivity; only create() is run on it, and its result code and
		// intent are passed back to the paying screen.
		a.findViewById(submit).performClick();
		if (umpay) {
			Intent started = next(a);
			UmpayActivity u = Robolectric.buildActivity(UmpayActivity.class, started).create().get();
			shadowOf(a).receiveResult(started, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		}
	}

	@Test
	public void unpaidAnswersShowTheirMessageAndCancelPaying() throws Exception {
		Intent confirm = booked();
		ConfirmOrderActivity a = start(ConfirmOrderActivity.class, confirm);
		pay(a, R.id.act_confirm_order_submit, false);
		// An unpaid Alipay answer shows the cancel toast, and the order returns to status 0.
		Tests.idleUntil(() -> toast().equals("用户取消支付"));
		Tests.idleUntil(() -> status(no(confirm)).equals("0"));

		// Switches the channel to Umpay before paying again.
		a.findViewById(R.id.confirm_order_base_pay_l2).performClick();
		pay(a, R.id.act_confirm_order_submit, true); // the stand-in runs once the order is paying
		assertEquals("未能调用联动优势支付，订单未支付", toast());
		Tests.idleUntil(() -> status(no(confirm)).equals("0"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void paidAnswersShowSuccessAndReturnHome() throws Exception {
		Intent confirm = booked();
		AliPay.setPaidForTest(true);
		ConfirmOrderActivity a = start(ConfirmOrderActivity.class, confirm);
		pay(a, R.id.act_confirm_order_submit, false);
		// The Alipay path opens HomeActivity with "to" set to "me"; the Umpay path below checks
		// only the class.
		Intent home = next(a);
		assertEquals("支付成功 你可以到已付订单中查看订单详情", toast());
		assertEquals(HomeActivity.class.getName() + " me", home.getComponent().getClassName() + " " + home.getStringExtra("to"));
		assertTrue(a.isFinishing());

		UmpayActivity.setPaidForTest(true);
		// The same confirm intent is reused, so this second screen pays the order already made.
		ConfirmOrderActivity b = start(ConfirmOrderActivity.class, confirm);
		b.findViewById(R.id.confirm_order_base_pay_l2).performClick();
		pay(b, R.id.act_confirm_order_submit, true);
		assertEquals("支付成功\n你可以到 我的-已支付订单 中查看", toast());
		assertEquals(HomeActivity.class.getName(), next(b).getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	/** SelectPayModeActivity as an unpaid order's detail starts it (OrderDetailActivity's 去支付). */
	private SelectPayModeActivity payMode(String no) throws Exception {
		// The order is read back so the intent carries the server's own amounts and tour name.
		JSONObject order = order(token, no);
		// Records the screen that a paid order returns to;
		// paidOrderReturnsToTheScreenPaymentStartedFrom expects OrderDetailActivity as the next
		// screen started.
		SytevoApplication.getInstance().setBeforePayClazz(OrderDetailActivity.class);
		return start(SelectPayModeActivity.class, intent(SelectPayModeActivity.class).putExtra("sysTradeNo", no)
				.putExtra("totalAmt", order.getString("total_amt")).putExtra("couponAmt", 0d).putExtra("orderNo", no)
				.putExtra("payAmt", order.getString("pay_amt")).putExtra("object", order.getString("tour_name"))
				.putExtra("desc", order.getString("tour_name")).putExtra("tourId", "1003"));
	}

	/** An unpaid order made on the server as booking makes it. */
	private String unpaidOrder() throws Exception {
		// start_time is tomorrow, from LocalDate.now().plusDays(1); %2B and %40 are the
		// URL-encoded + and @.
		return new JSONObject(StandInServer.call("order/create?tour_id=1003&sku_id=10031&total_amt=128.00&per_amt=128"
				+ "&total_num=1&order_person_type=1&start_time=" + LocalDate.now().plusDays(1) + "&owner_name=SAN/ZHANG"
				+ "&owner_phone=%2B86-13800000000&owner_email=a%40b.example&need_invoice=0&hwToken=" + token))
				.getJSONObject("data").getString("orderNo");
	}

	@Test
	public void unpaidOrderPaysWithEitherChannelUntilAnUnpaidAnswerCancelsPaying() throws Exception {
		String no = unpaidOrder();
		SelectPayModeActivity a = payMode(no);
		// The screen shows the tour name, the order number and the 128 to pay.
		assertTrue(shows(a, "太平山顶缆车+凌霄阁摩天台(往返缆车+摩天台)") && shows(a, "订单号:" + no) && shows(a, "需支付:￥128"));
		pay(a, R.id.act_select_pay_mode_submit, false);
		Tests.idleUntil(() -> toast().equals("用户取消支付"));
		Tests.idleUntil(() -> status(no).equals("0"));

		// Chooses Umpay on this screen before the second attempt.
		a.findViewById(R.id.act_select_pay_mode_umpay).performClick();
		pay(a, R.id.act_select_pay_mode_submit, true); // the stand-in runs once the order is paying
		assertEquals("未能调用联动优势支付，订单未支付", toast());
		Tests.idleUntil(() -> status(no).equals("0"));
	}

	@Test
	public void paidOrderReturnsToTheScreenPaymentStartedFrom() throws Exception {
		String no = unpaidOrder();
		AliPay.setPaidForTest(true);
		SelectPayModeActivity a = payMode(no);
		pay(a, R.id.act_select_pay_mode_submit, false);
		Intent back = next(a);
		assertEquals("支付成功 你可以到已付订单中查看订单详情", toast());
		assertEquals(OrderDetailActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(a.isFinishing());

		UmpayActivity.setPaidForTest(true);
		// A fresh screen for the same order number is used to pay by Umpay after the Alipay run.
		SelectPayModeActivity b = payMode(no);
		b.findViewById(R.id.act_select_pay_mode_umpay).performClick();
		pay(b, R.id.act_select_pay_mode_submit, true);
		assertEquals(OrderDetailActivity.class.getName(), next(b).getComponent().getClassName());
		assertTrue(b.isFinishing());
	}
}
