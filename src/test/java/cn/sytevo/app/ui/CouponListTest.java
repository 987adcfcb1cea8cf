/*
 * Exercises CouponListActivity under Robolectric with a user logged in on StandInServer before
 * each test. Coupons are added on the server by code, then the screen is opened by Intent and read
 * back through its rows, its dialogs and its toasts. Helpers find views in the latest dialog by a
 * depth-first search and simulate slow finger drags on PullPushRefreshLayout with timed
 * MotionEvents, which trigger a refresh or the next page. Two entries are covered: plain listing
 * through fromSpace(), and selection mode, where the extras select, skuId, totalAmt and tourId
 * make a tapped row be checked and returned as the activity's result.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import com.sytevo.hk.R;

import cn.sytevo.app.Screens;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.Coupon;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.standin.StandInServer;
import cn.sytevo.app.widget.PullPushRefreshLayout;

/** 优惠券: the paged list (from 我的海玩), adding by code, and picking one for the booking form. */
@RunWith(RobolectricTestRunner.class)
public class CouponListTest {
	/**
	 * Set in setUp by Tests.login(). Its hwToken signs every direct server call, so addOnServer
	 * and serverCoupons work only after setUp.
	 */
	private UserBean user;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		user = Tests.login();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	private void addOnServer(String... codes) {
		// Each code is put into the URL as it stands, so codes here are letters and digits only.
		for (String code : codes) StandInServer.call("v2/coupon/add?code=" + code + "&hwToken=" + user.getHwToken());
	}

	private String serverCoupons() {
		// Asks for page 1 with room for 20, more than any test adds, so the raw JSON holds all of
		// the user's coupons.
		return StandInServer.call("v2/coupon/list?pageNo=1&pageSize=20&hwToken=" + user.getHwToken());
	}

	private static CouponListActivity open(Intent intent) {
		return Robolectric.buildActivity(CouponListActivity.class, intent).setup().get();
	}

	/** The Intent 我的海玩's 优惠券 sends. */
	private static Intent fromSpace() {
		return new Intent(RuntimeEnvironment.getApplication(), CouponListActivity.class);
	}

	private static String rowText(ListView rows, int position, int id) {
		// Child views are indexed from the first visible row, so the list position is shifted by
		// getFirstVisiblePosition(); the row must be on screen, or getChildAt returns null.
		View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The first view of that class (with that text, if given) in the latest dialog. */
	private static <T extends View> T inDialog(Class<T> type, String text) {
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type, text);
	}

	private static <T extends View> T find(View v, Class<T> type, String text) {
		// The node is tested before its children, so the first match in layout order wins. A text
		// filter casts to TextView, so it suits TextView types only.
		if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) return found;
		}
		return null;
	}

	/** A finger drags from one height of the view to another, slowly, and lets go. */
	private static void drag(View v, float fromY, float toY) {
		// All events share the down time t, and the moves come 50 ms apart in ten equal steps. For
		// example, a drag from 10 to 410 passes through 50, 90 and so on up to 410, and the up
		// comes at t+550, 50 ms after the last move.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x, toY, 0));
		// Idling 100 ms lets the work the gesture posted run before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * A pull down to refresh; the screen then draws for a while, as a device's display does (Robolectric has none, so
	 * the frame time is set here): the spinner tells that it is in place from View.onAnimationEnd, which only drawing
	 * calls.
	 */
	private static void pullDown(View v) {
		// Real view animations are switched on only inside this method, and finally switches them
		// off again so later tests don't run them.
		ShadowView.setUseRealViewAnimations(true);
		try {
			drag(v, 10, 410);
			Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
			// mAttachInfo.mDrawingTime is set to the current time before each draw, so the
			// animation advances; 40 frames 16 ms apart cover about 640 ms.
			Object attachInfo = ReflectionHelpers.getField(v, "mAttachInfo");
			for (int i = 0; i < 40; i++) {
				ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
				v.draw(canvas);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			}
		} finally {
			ShadowView.setUseRealViewAnimations(false);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void listShowsCouponsAndPagesThroughThem() throws Exception {
		// Three coupons fit in one page, so the test waits for exactly three rows and for the
		// refresh to end.
		addOnServer("NEW50", "ZHE10", "OLD20");
		CouponListActivity list = open(fromSpace());
		ListView rows = list.findViewById(R.id.act_coupon_listview);
		PullPushRefreshLayout swipe = list.findViewById(R.id.swipe_layout);
		Tests.idleUntil(() -> rows.getChildCount() == 3 && !swipe.isRefreshing());
		assertTrue(Screens.visibleTexts(list).containsAll(List.of("优惠券", "￥50", "新用户券", "使 用 码:NEW50", "可用次数:1", "9折",
				"可用次数:不限制", "过期券")));
		assertEquals("可使用", rowText(rows, 0, R.id.listview_coupon_isused));
		assertEquals("可使用", rowText(rows, 1, R.id.listview_coupon_isused));
		// Only the third row is shown as expired.
		assertEquals("已过期", rowText(rows, 2, R.id.listview_coupon_isused));

		// eleven coupons now: a pull shows the first page of ten, the end of the list loads the second
		addOnServer("DISNEY30", "VIP200", "ZHE20", "SPRING10", "SUMMER15", "AUTUMN20", "WINTER25", "FAMILY40");
		pullDown(swipe);
		Tests.idleUntil(() -> Screens.visibleTexts(list).contains("迪士尼专用券") && !swipe.isRefreshing());
		// The adapter holds the first page only: ten of the eleven coupons.
		assertEquals(10, rows.getAdapter().getCount());
		// A drag from near the bottom to the top scrolls to the end of the list. The test then
		// waits until position 10 is a Coupon rather than some other item, so the count of 11
		// really comes from the second page.
		drag(swipe, swipe.getHeight() - 10, 10); // to the end of the list: the second page comes
		Tests.idleUntil(() -> rows.getCount() == 11 && rows.getItemAtPosition(10) instanceof Coupon);
		drag(swipe, swipe.getHeight() - 10, 10);
		Tests.idleUntil(() -> Screens.visibleTexts(list).contains("家庭券"));
		assertEquals(11, rows.getAdapter().getCount());
		// After the second drag, the 正在加载... footer is no longer in sight.
		assertFalse(Screens.visibleTexts(list).contains("正在加载..."));
	}

	/** The codes of the coupon rows the list holds. */
	private static List<String> codes(ListView rows) {
		List<String> codes = new ArrayList<>();
		// Only Coupon items count, so any other item the list holds is skipped.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItemAtPosition(i) instanceof Coupon) codes.add(((Coupon) rows.getItemAtPosition(i)).getCoupon_code());
		return codes;
	}

	@Test
	public void couponAddedAfterTheSecondPageShowsEachCouponOnce() throws Exception {
		addOnServer("NEW50", "ZHE10", "OLD20", "DISNEY30", "VIP200", "ZHE20", "SPRING10", "SUMMER15", "AUTUMN20",
				"WINTER25", "FAMILY40");
		CouponListActivity list = open(fromSpace());
		ListView rows = list.findViewById(R.id.act_coupon_listview);
		PullPushRefreshLayout swipe = list.findViewById(R.id.swipe_layout);
		Tests.idleUntil(() -> codes(rows).size() == 10 && !swipe.isRefreshing());
		// drags until the end of the list shows: the second page comes. No drag once there or while loading, as the
		// load's finish (which clears isLoading) may come before its page, and a drag then would ask for it again
		Tests.idleUntil(() -> {
			if (!swipe.isLoading() && codes(rows).size() < 11 && rows.getLastVisiblePosition() < rows.getCount() - 1)
				drag(swipe, swipe.getHeight() - 10, 10);
			// The loop ends once eleven coupons are held and no load is running.
			return codes(rows).size() == 11 && !swipe.isLoading();
		});
		list.findViewById(R.id.layout_header_2_right_view).performClick();
		// CITY35 makes a twelfth coupon, and the wait ends once the count has moved away from 11
		// and no load runs.
		inDialog(EditText.class, null).setText("CITY35");
		inDialog(TextView.class, "确定").performClick();
		Tests.idleUntil(() -> codes(rows).size() != 11 && !swipe.isLoading());
		// If the set is smaller than the list, some coupon is held twice.
		assertEquals(new HashSet<>(codes(rows)).size(), codes(rows).size()); // each coupon once
	}

	@Test
	public void listLoadFailureOffersRetry() throws Exception {
		addOnServer("NEW50");
		// An expired token is saved under user.hwToken so that the first load fails; the same key
		// is set back to the real token before the empty view is tapped to retry.
		SytevoApplication.getInstance().saveProperty("user.hwToken", "expired", "user");
		CouponListActivity list = open(fromSpace());
		TextView empty = list.findViewById(R.id.empty);
		Tests.idleUntil(() -> Screens.visibleTexts(list).contains("加载失败"));
		assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		SytevoApplication.getInstance().saveProperty("user.hwToken", user.getHwToken(), "user");
		empty.performClick();
		Tests.idleUntil(() -> Screens.visibleTexts(list).contains("新用户券"));
	}

	@Test
	public void couponAddedByCodeShowsInTheList() throws Exception {
		CouponListActivity list = open(fromSpace());
		Tests.idleUntil(() -> Screens.visibleTexts(list).contains("还没有优惠券，点击添加一个吧"));
		list.findViewById(R.id.layout_header_2_right_view).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && inDialog(TextView.class, "添加优惠券") != null);
		// The lower-case entry ends up as NEW50 both on screen and on the server.
		inDialog(EditText.class, null).setText("new50");
		inDialog(TextView.class, "确定").performClick();
		Tests.idleUntil(() -> !dialog.isShowing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Tests.idleUntil(() -> Screens.visibleTexts(list).contains("使 用 码:NEW50"));
		assertTrue(serverCoupons().contains("\"coupon_code\":\"NEW50\""));
	}

	@Test
	public void addRefusesEmptyWrongAndUnknownCodes() throws Exception {
		addOnServer("NEW50");
		CouponListActivity list = open(fromSpace());
		Tests.idleUntil(() -> Screens.visibleTexts(list).contains("新用户券"));
		list.findViewById(R.id.layout_header_2_right_view).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText code = inDialog(EditText.class, null);
		TextView ok = inDialog(TextView.class, "确定");
		// The empty entry and the entry with a hyphen are refused at once, with no wait. The
		// unknown code and the code the user already holds are refused only after waiting for an
		// answer. The dialog stays open through all four.
		ok.performClick();
		assertEquals("请先输入优惠券", code.getError().toString());
		code.setText("NEW-50");
		ok.performClick();
		assertEquals("请输入字母或者数字", code.getError().toString());
		code.setText("NOSUCH1");
		ok.performClick();
		Tests.idleUntil(() -> "优惠码不存在".equals(String.valueOf(code.getError())));
		code.setText("NEW50");
		ok.performClick();
		Tests.idleUntil(() -> "你已经添加过该优惠券".equals(String.valueOf(code.getError())));
		assertTrue(dialog.isShowing());
		// Once the user is logged out, a tap closes the dialog and shows a login toast, and
		// nothing is added on the server.
		SytevoApplication.getInstance().logout();
		code.setText("ZHE20");
		ok.performClick();
		assertFalse(dialog.isShowing());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(serverCoupons().contains("ZHE20"));
	}

	@Test
	public void pickedCouponIsCheckedAgainstTheOrderAndHandedBack() throws Exception {
		addOnServer("OLD20", "DISNEY30", "ZHE20");
		// as AddTouristActivity starts it: tour 1002's SKU 10021, order total 300
		Intent intent = fromSpace().putExtra("select", true).putExtra("skuId", "10021").putExtra("totalAmt", "300")
				.putExtra("tourId", "1002");
		CouponListActivity list = open(intent);
		ListView rows = list.findViewById(R.id.act_coupon_listview);
		// In selection mode the title reads 选择优惠券 and the rows show 选择.
		Tests.idleUntil(() -> rows.getChildCount() == 3);
		assertTrue(Screens.visibleTexts(list).containsAll(List.of("选择优惠券", "选择")));
		// Row 0 is refused by a toast at once, row 1 only after a wait, and row 2 is accepted,
		// which finishes the activity with RESULT_OK and the coupon in extra "coupon".
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("该优惠券不可用", ShadowToast.getTextOfLatestToast());
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Tests.idleUntil(() -> "该优惠券不适用于此产品".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list.isFinishing());
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		Tests.idleUntil(list::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Coupon coupon = (Coupon) shadowOf(list).getResultIntent().getSerializableExtra("coupon");
		assertEquals("ZHE20", coupon.getCoupon_code());
		assertEquals(2, coupon.getActivity_type());
		// The amount is a double, so it is compared with a tolerance of 0.001; here it is 60.0
		// against the totalAmt of 300 that was sent.
		assertEquals(60.0, coupon.getCoupon_amt(), 0.001);
	}

	@Test
	public void unlimitedCouponIsPickedFromTheBookingForm() throws Exception {
		addOnServer("ZHE10");
		// Steps.step2 brings up the booking form for tour 1001. Turning coupons on and tapping
		// select makes the form start the coupon list, and Steps.next returns that Intent, so the
		// extras are the form's own.
		AddTouristActivity step2 = Steps.step2(TourDetailActivity.class, 1001);
		step2.findViewById(R.id.act_add_tourist_txt_toggle_coupon).performClick();
		step2.findViewById(R.id.act_add_tourist_txt_selectyouhui).performClick();
		CouponListActivity list = open(Steps.next(step2));
		ListView rows = list.findViewById(R.id.act_coupon_listview);
		Tests.idleUntil(() -> rows.getChildCount() == 1);
		// The row's select marker shows, so the form's Intent did switch on selection mode.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.listview_coupon_select_outer).getVisibility());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Tests.idleUntil(list::isFinishing);
		Coupon coupon = (Coupon) shadowOf(list).getResultIntent().getSerializableExtra("coupon");
		assertEquals("ZHE10", coupon.getCoupon_code());
	}
}
