/*
 * Tests OrderListActivity, whose ViewPager holds one order-list fragment per state tab. list()
 * reaches a tab's ListView through the pager's adapter. row() inflates a fresh row from the
 * adapter to read one field, so it works for rows that are off screen. The paging test places
 * eleven orders and reaches the screen through HomeActivity's side menu. It then drags the list by
 * touch events until a loading footer appears and waits for the eleventh order. dragUp and
 * waitForStart are shared helpers; waitForStart is also used by the order detail tests.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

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
import cn.sytevo.app.bean.OrderBean;
import cn.sytevo.app.bean.OrderDetails;
import cn.sytevo.app.standin.StandInServer;

/** 我的订单 (OrderListActivity): the tabs by order state with paging, an order's detail, the pay button. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** The list on page (tab) i. */
	static ListView list(OrderListActivity a, int i) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
		// getItem(i).getView() must be non-null, so tab i must already have its fragment view
		// created.
		return (ListView) ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(i).getView()
				.findViewById(R.id.fra_order_list_listview);
	}

	static String row(ListView l, int i, int id) {
		// Passing a null convertView makes the adapter build a new row. Position i counts from 0,
		// as the adapter does.
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString();
	}

	@Test
	public void tabsShowOrdersByStateAndLoadTheNextPage() throws Exception {
		Tests.login();
		String paid = Tests.order(1001, 10011, 1, "499", false, null);
		// One order plus ten more gives 11 orders, one more than the first page of 10.
		for (int k = 0; k < 10; k++) Tests.order(1004, 10041, 5, "260", true, null);
		StandInServer.markPaid(paid);
		// from the home screen: the side menu's third row (the personal space), then 全部订单
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.listview);
		// Index 2 is the side menu's third row.
		menu.getChildAt(2).findViewById(R.id.tresidemenu_item_title).performClick();
		Tests.idleUntil(() -> home.findViewById(R.id.frag_persional_space_payed_all) != null);
		home.findViewById(R.id.frag_persional_space_payed_all).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		// Other screens may be started first, so queued intents are skipped until
		// OrderListActivity's. If it never comes, getNextStartedActivity returns null and this
		// loop fails.
		while (!open.getComponent().getClassName().equals(OrderListActivity.class.getName()))
			open = shadowOf(home).getNextStartedActivity(); // the topic star may come first
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class, open).setup().get();
		ListView all = list(a, 0);
		Tests.idleUntil(() -> all.getAdapter().getCount() == 10);
		assertEquals("维多利亚港夜游船(含酒店接送)", row(all, 0, R.id.listview_unpaid_title));
		assertEquals("待支付", row(all, 0, R.id.listview_unpaid_state));
		assertEquals("套餐:夜游船票", row(all, 0, R.id.listview_unpaid_skudesc));
		assertEquals("去支付 》", row(all, 0, R.id.listview_unpaid_operator));
		// dragged to the end by hand, as a person does: until the loading footer has shown (a footer, once added,
		// leaves the list's adapter wrapped), then it waits; the next page comes
		for (int k = 0; k < 20 && !(all.getAdapter() instanceof HeaderViewListAdapter); k++) dragUp(all);
		// The next page has arrived when the count is 11 and the footer is gone again.
		Tests.idleUntil(() -> all.getAdapter().getCount() == 11 && all.getFooterViewsCount() == 0);
		// The paid order was placed first and appears last, at row 10.
		assertEquals("已支付", row(all, 10, R.id.listview_unpaid_state));
		assertEquals("查看 》", row(all, 10, R.id.listview_unpaid_operator));

		a.findViewById(R.id.act_order_list_tab3).performClick(); // 已支付
		// The third tab is pager page 2.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.vp)).getCurrentItem());
		ListView paidTab = list(a, 2);
		Tests.idleUntil(() -> paidTab.getAdapter().getCount() == 1);
		assertEquals("香港迪士尼乐园门票", row(paidTab, 0, R.id.listview_unpaid_title));
	}

	@Test
	public void anOrderOpensItsDetailAndAnUnpaidOnesButtonPays() throws Exception {
		Tests.login();
		String no = Tests.order(1001, 10011, 1, "499", false, null);
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class, new Intent()).setup().get();
		ListView l = list(a, 0);
		Tests.idleUntil(() -> l.getChildCount() == 1);
		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent detail = waitForStart(a);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(no, ((OrderDetails) detail.getSerializableExtra("order")).getSys_trade_no());
		assertEquals(no, ((OrderBean) detail.getSerializableExtra("orderBrief")).getSys_trade_no());

		l.getChildAt(0).findViewById(R.id.listview_unpaid_operator).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectPayModeActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(no, pay.getStringExtra("orderNo"));
		assertEquals("499.00", pay.getStringExtra("payAmt"));
		assertEquals(OrderListActivity.class, SytevoApplication.getInstance().getBeforePayClazz()); // back here once paid
	}

	@Test
	public void anExpiredLoginSendsToLogin() throws Exception {
		Tests.login();
		// The server refuses this token, so the first load sends the user to login and clears the
		// login.
		SytevoApplication.getInstance().saveProperty("user.hwToken", "expired", "user");
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class, new Intent()).setup().get();
		Tests.idleUntil(a::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(SytevoApplication.getInstance().isLogin());
	}

	/** A slow drag of a finger from the bottom of the view to its top. */
	static void dragUp(View v) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 px above the bottom edge. For a 500 px view, y is 490 and the ten
		// moves step 48 px at a time, 100 ms apart (442, 394, …, 10), ending at y = 10.
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 10; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * k, MotionEvent.ACTION_MOVE, x, y - k * (y - 10) / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 10, 0));
		// Lets 500 ms of main-looper time pass so the list's scroll and any delayed loading work
		// can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static Intent waitForStart(android.app.Activity a) throws InterruptedException {
		// peekNextStartedActivity leaves the intent queued while polling; getNextStartedActivity
		// then takes it.
		Tests.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}
}
