/*
 * Tests OrderDetailActivity by placing orders on StandInServer with Tests.order and opening the
 * detail the way a tap in a list does. It then checks the shown texts, the intents started, the
 * toasts and the order status the server reports afterwards. detail() and withoutTour() build the
 * screen from PaidActivity or UnPaidActivity and need exactly one order in that list. server()
 * reads an order field directly from the server. op() reads an operator button's label and returns
 * "" when the button is hidden. confirm() presses the positive button of the latest alert dialog,
 * so it must follow a click that shows one. Every test logs in first because the requests carry
 * the saved login token.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sytevo.hk.R;

import cn.sytevo.app.Screens;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.OrderDetails;
import cn.sytevo.app.standin.StandInServer;

/** 订单详情 (OrderDetailActivity), opened from the order lists: view, tour, QR code, pay, cancel, refund. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** The detail of the only order in the paid or the unpaid list, as that list opens it. */
	static OrderDetailActivity detail(boolean paid) throws Exception {
		// true opens the paid list and false the unpaid one.
		Class<? extends BaseActivity> c = paid ? PaidActivity.class : UnPaidActivity.class;
		BaseActivity list = Robolectric.buildActivity(c, new Intent()).setup().get();
		// Both list screens use act_unpaid_listview. The wait for exactly one child means the
		// caller must have placed a single order in that state.
		Tests.idleUntil(() -> ((ListView) list.findViewById(R.id.act_unpaid_listview)).getChildCount() == 1);
		return PaidUnpaidTest.openFirst(list);
	}

	static String server(String orderNo, String key) throws Exception {
		String token = SytevoApplication.getInstance().getLoginToken();
		// Returns data.<key> of the order's detail as a string, e.g. orderStatus "6" after a
		// refund.
		return new JSONObject(StandInServer.call("order/detail?orderNo=" + orderNo + "&hwToken=" + token))
				.getJSONObject("data").getString(key);
	}

	static String op(OrderDetailActivity d, int id) {
		View v = d.findViewById(id);
		// A hidden button reads as "", so assertEquals("", op(...)) asserts that the button is not
		// shown.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	static void confirm() {
		// Throws NullPointerException if no alert dialog has been shown yet.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void showsTheOrderWithTravellersAmountsAndCouponAndOpensItsTourAndPays() throws Exception {
		Tests.login();
		// The coupon is added to the account before it is used in the order below.
		StandInServer.call("v2/coupon/add?code=NEW50&hwToken=" + SytevoApplication.getInstance().getLoginToken());
		// The order totals 260 and uses the 50.00 coupon, so the screen shows 应付金额 ￥210 and the
		// pay intent carries payAmt "210.00" and couponAmt 50.
		String no = Tests.order(1004, 10041, 5, "260", true, "NEW50");
		OrderDetailActivity d = detail(false);
		List<String> texts = Screens.visibleTexts(d);
		for (String t : new String[] { "维多利亚港夜游船(含酒店接送)(夜游船票)", "待支付", no, "不区分年龄 1人 ",
				"不区分年龄 ￥260 ", "￥260", "50.00(新用户券)", "SAN/ZHANG", "+86-13800000000", "■不区分年龄", "ZHANG SAN",
				"1990-01-01", "应付金额: ￥210", "取消订单", "去支付" })
			assertTrue(t + " in " + texts, texts.contains(t));

		// The nav row opens the order's tour, with its id passed as the string "1004".
		d.findViewById(R.id.act_order_detail_nav_ll).performClick();
		Intent tour = shadowOf(d).getNextStartedActivity();
		assertEquals(TourDetailActivity.class.getName(), tour.getComponent().getClassName());
		assertEquals("1004", tour.getStringExtra("id"));

		// On an unpaid order, operator2 is 去支付.
		d.findViewById(R.id.act_order_detail_operator2).performClick();
		Intent pay = shadowOf(d).getNextStartedActivity();
		assertEquals(SelectPayModeActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(no, pay.getStringExtra("orderNo"));
		assertEquals("210.00", pay.getStringExtra("payAmt"));
		assertEquals(50.0, pay.getDoubleExtra("couponAmt", 0), 0);
		// The application records OrderDetailActivity as the screen to return to after paying.
		assertEquals(OrderDetailActivity.class, SytevoApplication.getInstance().getBeforePayClazz());
	}

	/** The detail of the only order in the paid or the unpaid list, as though it came without its tour. */
	static OrderDetailActivity withoutTour(boolean paid) throws Exception {
		Class<? extends BaseActivity> c = paid ? PaidActivity.class : UnPaidActivity.class;
		BaseActivity list = Robolectric.buildActivity(c, new Intent()).setup().get();
		ListView l = (ListView) list.findViewById(R.id.act_unpaid_listview);
		Tests.idleUntil(() -> l.getChildCount() == 1);
		// Position 0, because these lists have no header row.
		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent open = OrderListTest.waitForStart(list);
		OrderDetails order = (OrderDetails) open.getSerializableExtra("order");
		// The intercepted order's tour is cleared and the order is put back into the same intent,
		// so the detail screen is built without a tour.
		order.setTour(null);
		return Robolectric.buildActivity(OrderDetailActivity.class, open.putExtra("order", order)).setup().get();
	}

	@Test
	public void anOrderWithoutItsTourShowsAndIsPaidAndRefunded() throws Exception {
		Tests.login();
		String no = Tests.order(1001, 10011, 1, "499", false, null);
		OrderDetailActivity d = withoutTour(false);
		assertTrue(Screens.visibleTexts(d).contains(no));
		// With no tour, tapping the nav row starts nothing.
		d.findViewById(R.id.act_order_detail_nav_ll).performClick(); // no tour to open
		assertNull(shadowOf(d).getNextStartedActivity());
		d.findViewById(R.id.act_order_detail_operator2).performClick(); // 去支付
		assertEquals(SelectPayModeActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		StandInServer.markPaid(no);
		// After markPaid the same order is reopened from the paid list, still without its tour.
		d = withoutTour(true);
		assertTrue(Screens.visibleTexts(d).contains(no));
		d.findViewById(R.id.act_order_detail_operator2).performClick(); // 退款
		confirm();
		Tests.idleUntil(d::isFinishing);
		// A refund leaves the order in status "6".
		assertEquals("6", server(no, "orderStatus"));
	}

	@Test
	public void aPaidOrderShowsItsVerificationQrCode() throws Exception {
		Tests.login();
		String no = Tests.order(1001, 10011, 1, "499", false, null);
		StandInServer.markPaid(no);
		OrderDetailActivity d = detail(true);
		assertEquals("退款", op(d, R.id.act_order_detail_operator2));
		assertEquals("", op(d, R.id.act_order_detail_operator1)); // no pickup details asked
		// The header's right view shows the QR dialog. Its text must match the server's
		// verifyCode, and its image must hold a bitmap.
		d.findViewById(R.id.layout_header_2_right_view).performClick();
		Tests.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog qr = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("校验码：" + server(no, "verifyCode"),
				((TextView) qr.findViewById(R.id.layout_qr_code)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.layout_qr_img)).getDrawable()).getBitmap());
	}

	@Test
	public void cancellingAnUnpaidOrderShowsItCancelledInTheList() throws Exception {
		Tests.login();
		String no = Tests.order(1001, 10011, 1, "499", false, null);
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, new Intent()).setup().get();
		// Tab 0 holds all orders, so the new order is its only row.
		ListView l = OrderListTest.list(list, 0);
		Tests.idleUntil(() -> l.getChildCount() == 1);
		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent open = OrderListTest.waitForStart(list);
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		// On an unpaid order, operator1 is 取消订单.
		d.findViewById(R.id.act_order_detail_operator1).performClick(); // 取消订单
		confirm();
		Tests.idleUntil(d::isFinishing);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// A cancelled order has status "2".
		assertEquals("2", server(no, "orderStatus"));
		// The two activities were built separately, so the detail's result code is handed to the
		// list by hand. The list is then expected to show the row as 已取消 with a 查看 button.
		shadowOf(list).receiveResult(open, shadowOf(d).getResultCode(), null);
		Tests.idleUntil(() -> "已取消".equals(OrderListTest.row(l, 0, R.id.listview_unpaid_state)));
		assertEquals("查看 》", OrderListTest.row(l, 0, R.id.listview_unpaid_operator));
	}

	@Test
	public void aPaymentUnderWayIsCancelledAndAPaidOrderRefunded() throws Exception {
		Tests.login();
		String token = SytevoApplication.getInstance().getLoginToken();
		String paying = Tests.order(1001, 10011, 1, "499", false, null);
		// A pay request puts the order into a payment under way: operator1 becomes 取消支付 and
		// operator2 is hidden.
		StandInServer.call("order/createPayRequest?orderNo=" + paying + "&payAmt=499.00&hwToken=" + token);
		OrderDetailActivity d = detail(false);
		assertEquals("取消支付", op(d, R.id.act_order_detail_operator1));
		assertEquals("", op(d, R.id.act_order_detail_operator2));
		d.findViewById(R.id.act_order_detail_operator1).performClick();
		confirm();
		Tests.idleUntil(d::isFinishing);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// Cancelling the payment leaves the order in status "0", not the "2" of a cancelled order.
		assertEquals("0", server(paying, "orderStatus"));

		StandInServer.markPaid(paying);
		d = detail(true);
		d.findViewById(R.id.act_order_detail_operator2).performClick(); // 退款
		confirm();
		Tests.idleUntil(d::isFinishing);
		assertEquals("退款申请已提交成功", ShadowToast.getTextOfLatestToast());
		// A submitted refund finishes the detail with result code 100.
		assertEquals(100, shadowOf(d).getResultCode());
		assertEquals("6", server(paying, "orderStatus"));
	}

	@Test
	public void aRefusedCancelOrRefundSaysSo() throws Exception {
		Tests.login();
		String token = SytevoApplication.getInstance().getLoginToken();
		String no = Tests.order(1001, 10011, 1, "499", false, null);
		OrderDetailActivity d = detail(false);
		// The order is cancelled on the server after the detail has loaded, so the detail's own
		// cancel is refused and the screen stays open.
		StandInServer.call("order/cancel?orderNo=" + no + "&hwToken=" + token); // cancelled elsewhere meanwhile
		d.findViewById(R.id.act_order_detail_operator1).performClick();
		confirm();
		Tests.idleUntil(() -> "取消失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isFinishing());

		String paid = Tests.order(1001, 10011, 1, "499", false, null);
		StandInServer.markPaid(paid);
		d = detail(true);
		// In the same way, cancelling the paid order on the server makes the refund request fail
		// with the server's reason in the toast.
		StandInServer.call("order/cancel?orderNo=" + paid + "&hwToken=" + token); // refund asked elsewhere
		d.findViewById(R.id.act_order_detail_operator2).performClick();
		confirm();
		Tests.idleUntil(() -> "退款申请提交失败 该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isFinishing());
	}
}
