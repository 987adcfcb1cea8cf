package cn.sytevo.app.ui;

import static cn.sytevo.app.ui.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.sytevo.hk.R;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.OrderToSendBean;
import cn.sytevo.app.standin.StandInServer;
import cn.sytevo.app.widget.ScrollSelectionView;

/** Booking steps 1 and 2: date, head counts and total; contact, travellers, pickup, coupon and the order. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	private String token;

	@Before
	public void login() throws Exception {
		StandInServer.start();
		token = Tests.login().getHwToken();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** The first traveller's row of step 2. */
	private static View traveller(Activity a) {
		// Reads child 0 of the list, so it only works once that row has been laid out.
		return ((ListView) a.findViewById(R.id.act_add_tourist_listview)).getChildAt(0);
	}

	private static String day(int fromToday) {
		// Returns yyyy-MM-dd text relative to the device clock, so the expected dates move with
		// the day the test runs.
		return LocalDate.now().plusDays(fromToday).toString();
	}

	/** Scrolls the open date picker to the day and taps its cell. */
	private static void tapDay(Dialog picker, String day) throws Exception {
		// The picker is scrolled to the month first because find only sees views that are present
		// in the dialog's decor tree.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		View root = picker.getWindow().getDecorView();
		((CalendarPickerView) find(root, v -> v instanceof CalendarPickerView)).scrollToDate(format.parse(day));
		// a day's cell is tagged with the picker's (package-private) descriptor of the day
		Predicate<View> cell = v -> v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth()
				&& format.format((Date) ReflectionHelpers.callInstanceMethod(v.getTag(), "getDate")).equals(day);
		// Waits until the scrolled month's cell exists. isCurrentMonth excludes the padding cells
		// of neighbouring months, which can carry the same date.
		Tests.idleUntil(() -> find(root, cell) != null);
		find(root, cell).performClick();
	}

	private static View find(View v, Predicate<View> p) {
		// Searches depth first with the parent before its children. It returns the first match, or
		// null when nothing matches.
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), p);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void firstBookableDateIsPresetAndThePickerTakesOnlyBookableDates() throws Exception {
		// tour 1008 is booked 3 days ahead
		assertEquals(day(3), text(step1(book(detail(TourDetailActivity.class, 1008), 0)), R.id.act_add_order_time_time));
		// the two-day ticket of 1001 can't be had 7 and 8 days from now
		AddOrderActivity1 a = step1(book(detail(TourDetailActivity.class, 1001), 1));
		// Tour 1001's second option is preset to tomorrow, while tour 1008 above is preset three
		// days ahead.
		assertEquals(day(1), text(a, R.id.act_add_order_time_time));
		a.findViewById(R.id.act_add_order_time_rl).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Tapping a blocked day leaves the dialog open and the field unchanged, so the same picker
		// is reused for day 40.
		tapDay(picker, day(7));
		assertEquals("该日期不可选.", toast());
		assertEquals(day(1), text(a, R.id.act_add_order_time_time));
		tapDay(picker, day(40));
		assertEquals(day(40), text(a, R.id.act_add_order_time_time));
		// A bookable tap both fills the field and dismisses the picker.
		assertFalse(picker.isShowing());
	}

	/** Taps a count picker at its left (-2) or right (+2) end. */
	private static void tap(ScrollSelectionView v, boolean right) {
		long t = SystemClock.uptimeMillis();
		// x = 0 hits the left end and width - 1 the right end. y = 10 is a fixed point inside the
		// view, and DOWN and UP share one timestamp so the pair reads as a tap.
		float x = right ? v.getWidth() - 1 : 0;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
	}

	@Test
	public void headCountsStayInTheirBoundsAndMakeTheTotal() throws Exception {
		AddOrderActivity1 a = step1(book(detail(TourDetailActivity.class, 1001), 0));
		ListView rows = a.findViewById(R.id.act_add_order_listview);
		ScrollSelectionView[] counts = new ScrollSelectionView[3]; // adults 1-9, children 0-5, seniors 0-4
		for (int i = 0; i < 3; i++)
			counts[i] = rows.getChildAt(i).findViewById(R.id.listview_add_order_price_selection);
		assertEquals("总金额: ￥499", text(a, R.id.act_add_order_time_totalprice));
		// Adults start at 1, so the -2 step is held at the lower bound of 1. Children go 0, 2, 4,
		// and the next step to 6 is held at the upper bound of 5.
		tap(counts[0], false);
		for (int i = 0; i < 3; i++)
			tap(counts[1], true);
		assertEquals("1 5 0", counts[0].getSelectedItem() + " " + counts[1].getSelectedItem() + " " + counts[2].getSelectedItem());
		// The total is 1 × 499 + 5 × 355 = 2274.
		assertEquals("总金额: ￥2274", text(a, R.id.act_add_order_time_totalprice));
		a.findViewById(R.id.act_add_order_time_next).performClick();
		Intent next = next(a);
		assertEquals(AddTouristActivity.class.getName(), next.getComponent().getClassName());
		OrderToSendBean bean = (OrderToSendBean) next.getSerializableExtra("bean");
		// The bean joins each selected type's values with '/', adults first and then children.
		// Seniors at zero are left out, and the start time is tomorrow's preset date.
		assertEquals("1/2 1/5 499/355 2274.00 " + day(1), bean.getOrder_person_type() + " " + bean.getTotal_num() + " "
				+ bean.getPer_amt() + " " + bean.getTotal_amt() + " " + bean.getStart_time());

		// a tour priced per head of any age starts at none
		AddOrderActivity1 none = step1(book(detail(TourDetailActivity.class, 1004), 0));
		none.findViewById(R.id.act_add_order_time_next).performClick();
		// With every count at zero, the next button shows a toast and does not move on.
		assertEquals("没有选择项目,无法下单", toast());
	}

	/** Sets a traveller's birthday with the date picker the field opens. */
	private static void birthday(View row, int year) {
		row.findViewById(R.id.listview_add_tourist_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so birthday(row, 1990) yields 1990-01-01, as the later
		// assertions expect.
		picker.updateDate(year, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-thread work so the chosen date is in the field before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void orderWithTravellersAndPickupIsCreatedAndConfirmed() throws Exception {
		AddTouristActivity a = step2(TourDetailActivity.class, 1012); // one adult, ids of choice, flights both ways
		contact(a);
		a.findViewById(R.id.add_tourist_phone_loc).performClick();
		// Picks the second entry of the phone area list, which is why the stored phone carries the
		// +852 prefix.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
		View row = traveller(a);
		assertEquals("成人(12-64) 1", text(row, R.id.listview_add_tourist_type));
		type(row, R.id.listview_add_tourist_first_name, "zhang");
		type(row, R.id.listview_add_tourist_second_name, "san");
		birthday(row, 1990);
		((Spinner) row.findViewById(R.id.listview_add_tourist_card_type)).setSelection(2);
		type(row, R.id.listview_add_tourist_card_num, "T1234567");
		a.findViewById(R.id.act_add_tourist_txt_toggle_pickup).performClick();
		type(a, R.id.act_add_tourist_extras_info_ll1_content, "CX100");
		type(a, R.id.act_add_tourist_extras_info_ll2_content, "CX200");
		a.findViewById(R.id.act_add_tourist_txt_toggle_invoice).performClick();
		int[] invoice = { R.id.act_add_tourist_invoice_payto, R.id.act_add_tourist_mailing_address,
				R.id.act_add_tourist_mailing_receiver, R.id.act_add_tourist_mailing_phone, R.id.act_add_tourist_mailing_no };
		for (int field : invoice)
			type(a, field, "发票" + field % 10);
		Intent confirm = submit(a);

		OrderToSendBean bean = (OrderToSendBean) confirm.getSerializableExtra("bean");
		JSONObject order = order(token, bean.getSys_trade_no());
		// The contact name is stored as the second name field, '/', then the first. The two flight
		// numbers are joined with ';;'.
		assertEquals("三/张 +852-13800000000 3299.00 CX100;;CX200 发票" + invoice[0] % 10, order.getString("contact_name") + " "
				+ order.getString("contact_phone") + " " + order.getString("pay_amt") + " " + order.getString("pickupInfo")
				+ " " + order.getString("invoice_payto"));
		JSONObject tourist = order.getJSONArray("tourists").getJSONObject(0);
		// Traveller names are upper-cased and joined with '/'. Spinner position 2 is stored as
		// card type 4.
		assertEquals("ZHANG/SAN 1990-01-01 4 T1234567", tourist.getString("contact_name") + " "
				+ tourist.getString("birthday") + " " + tourist.getInt("card_type") + " " + tourist.getString("card_no"));

		ConfirmOrderActivity c = start(ConfirmOrderActivity.class, confirm);
		// The confirm screen must show the unpaid status, the trade number, the traveller, both
		// flights, the invoice header and the amount due.
		for (String t : new String[] { "未支付", bean.getSys_trade_no(), "￥3299", "成人", "ZHANG SAN", "1990-01-01",
				"台湾通行证", "T1234567", "接机航班号:", "CX100", "送机航班号:", "CX200", "发票抬头:", "发票" + invoice[0] % 10, "需支付:￥3299" })
			assertTrue(t, shows(c, t));
	}

	/** Submits and checks the refusal: the field's error, or the toast when field is null. */
	private static void refused(AddTouristActivity a, View row, int field, String message) {
		a.findViewById(R.id.act_add_tourist_time_next).performClick();
		// A field of 0 means the refusal is a toast. Otherwise the error is read from the row when
		// one is given, or else from the activity.
		TextView v = field == 0 ? null : (TextView) (row == null ? a.findViewById(field) : row.findViewById(field));
		assertEquals(message, v == null ? toast() : v.getError().toString());
	}

	@Test
	public void everyRequiredFieldLeftEmptyOrMalformedIsRefused() throws Exception {
		AddTouristActivity a = step2(TourDetailActivity.class, 1012);
		View row = traveller(a);
		assertTrue(text(a, R.id.act_add_tourist_owner_email).endsWith("@example.com")); // the account's
		// Each submit stops at the first failing check, so fields are filled one at a time in
		// validation order, and each step expects the next message.
		refused(a, null, 0, "联系人姓不能为空");
		type(a, R.id.act_add_tourist_owner_name_1, "张");
		refused(a, null, 0, "联系人名不能为空");
		type(a, R.id.act_add_tourist_owner_name_2, "三");
		refused(a, null, 0, "联系人手机号码格式不能为空");
		type(a, R.id.act_add_tourist_owner_phone, "13800000000");
		type(a, R.id.act_add_tourist_owner_email, "zhang.example.com");
		refused(a, null, 0, "联系人邮箱格式不正确");
		type(a, R.id.act_add_tourist_owner_email, "zhang@example.com");
		refused(a, row, R.id.listview_add_tourist_first_name, "姓 不能为空");
		type(row, R.id.listview_add_tourist_first_name, "张");
		refused(a, row, R.id.listview_add_tourist_first_name, "请填写拼音");
		type(row, R.id.listview_add_tourist_first_name, "zhang");
		refused(a, row, R.id.listview_add_tourist_second_name, "名 不能为空");
		type(row, R.id.listview_add_tourist_second_name, "san");
		refused(a, row, R.id.listview_add_tourist_birthday, "生日格式不正确\n正确格式如1990-01-01");
		// A five-year-old fails the 12 to 64 adult band of tour 1012 even though the date is well
		// formed.
		birthday(row, LocalDate.now().getYear() - 5);
		refused(a, row, R.id.listview_add_tourist_birthday, "所填用户不在所需年龄段内");
		birthday(row, 1990);
		refused(a, row, R.id.listview_add_tourist_card_num, "证件号不能为空");
		type(row, R.id.listview_add_tourist_card_num, "E1234567");
		a.findViewById(R.id.act_add_tourist_txt_toggle_invoice).performClick();
		// With the invoice switched on, its empty payto field is refused. Switching it off again
		// removes that check before the pickup fields are tried.
		refused(a, null, R.id.act_add_tourist_invoice_payto, "不能为空");
		a.findViewById(R.id.act_add_tourist_txt_toggle_invoice).performClick();
		a.findViewById(R.id.act_add_tourist_txt_toggle_pickup).performClick();
		refused(a, null, R.id.act_add_tourist_extras_info_ll1_content, "此项不能为空");
		type(a, R.id.act_add_tourist_extras_info_ll1_content, "CX100");
		refused(a, null, R.id.act_add_tourist_extras_info_ll2_content, "此项不能为空");
		// None of the refused submits may have created an order, so the server's order list for
		// this status stays empty.
		assertEquals(0, new JSONObject(StandInServer.call("order/orderList?orderStatus=4&hwToken=" + token))
				.getJSONObject("data").getJSONArray("orderList").length());
	}

	@Test
	public void couponChosenFromMyCouponsLowersWhatTheOrderCosts() throws Exception {
		// Seeds the account with the coupon before step 2 so that it appears in the coupon list.
		StandInServer.call("v2/coupon/add?code=DISNEY30&hwToken=" + token);
		AddTouristActivity a = step2(TourDetailActivity.class, 1001);
		contact(a);
		a.findViewById(R.id.act_add_tourist_txt_toggle_coupon).performClick();
		a.findViewById(R.id.act_add_tourist_txt_selectyouhui).performClick();
		Intent choose = next(a);
		// The coupon list is started by hand from the Intent that step 2 sent. Its result is then
		// fed back to step 2 with receiveResult.
		CouponListActivity coupons = start(CouponListActivity.class, choose);
		ListView list = coupons.findViewById(R.id.act_coupon_listview);
		Tests.idleUntil(() -> shows(coupons, "迪士尼专用券"));
		list.performItemClick(null, 0, 0);
		Tests.idleUntil(coupons::isFinishing);
		shadowOf(a).receiveResult(choose, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		// 499 less the coupon's 30 gives 469. The confirm Intent carries the 30 separately as
		// couponAmt.
		assertEquals("总金额: ￥469", text(a, R.id.act_add_tourist_time_totalprice));
		assertTrue(shows(a, "已使用优惠券 迪士尼专用券"));

		Intent confirm = submit(a);
		assertEquals(30.0, confirm.getDoubleExtra("couponAmt", 0), 0);
		JSONObject order = order(token, ((OrderToSendBean) confirm.getSerializableExtra("bean")).getSys_trade_no());
		// total_amt keeps the full price, while pay_amt has the coupon taken off.
		assertEquals("499.00 469.00", order.getString("total_amt") + " " + order.getString("pay_amt"));
		ConfirmOrderActivity c = start(ConfirmOrderActivity.class, confirm);
		for (String t : new String[] { "优惠信息:", "迪士尼专用券", "总额:", "￥499", "需支付:￥469" })
			assertTrue(t, shows(c, t));
	}

	/** The phone book: contact 7 is 李四, with a phone and an e-mail; a phone row of contact 3 has the id 7. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Answers the contact picker's queries with fixed rows. A contacts URI returns contact 7
		 * itself. Phone and e-mail queries are filtered by a selection of the form column=value,
		 * comparing _id against column 0 and any other column against contact_id.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPathSegments().get(0).equals("contacts")) { // the picked contact
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				c.addRow(new Object[] { 7, "李四", "1" });
				return c;
			}
			// The phone row whose _id is 7 belongs to contact 3. A lookup that put the contact id
			// in the _id column would therefore get that row's number instead of contact 7's.
			Object[][] rows = uri.getPath().endsWith("phones")
					? new Object[][] { { 7, 3, "+8613700000000" }, { 21, 7, "+8613912345678" } }
					: new Object[][] { { 22, 7, "li@example.com" } };
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "contact_id", "data1" });
			// Only a single equality without spaces or quotes is understood, and selection must
			// not be null.
			String[] where = selection.split("=");
			for (Object[] row : rows)
				if (String.valueOf(row[where[0].equals("_id") ? 0 : 1]).equals(where[1]))
					c.addRow(row);
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactPickedFromThePhoneBookFillsNamePhoneAndEmail() throws Exception {
		// Registers the provider under the contacts authority so the activity's contact queries
		// reach PhoneBook.
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		AddTouristActivity a = step2(TourDetailActivity.class, 1003);
		a.findViewById(R.id.add_tourist_select_contacts).performClick();
		Intent pick = next(a);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// The number comes back without its +86 prefix, and the whole display name fills the first
		// name field.
		assertEquals("李四 13912345678 li@example.com", text(a, R.id.act_add_tourist_owner_name_1) + " "
				+ text(a, R.id.act_add_tourist_owner_phone) + " " + text(a, R.id.act_add_tourist_owner_email));
	}

	@Test
	public void savedPassengerOfTheRightAgeFillsATraveller() throws Exception {
		// The first saved passenger is five years old this year, which is outside the adult band.
		// The second was born in 1985.
		StandInServer.call("user/addcontact?contactName=WANG/XIAO&birthday=" + (LocalDate.now().getYear() - 5) + "-01-01&hwToken=" + token);
		StandInServer.call("user/addcontact?contactName=LI/SI&birthday=1985-05-05&hwToken=" + token);
		AddTouristActivity a = step2(TourDetailActivity.class, 1012);
		View row = traveller(a);
		row.findViewById(R.id.listview_add_tourist_add).performClick();
		Tests.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		choices.performItemClick(null, 0, 0);
		// Choosing the out-of-band passenger only shows a toast, and the list stays open for the
		// second pick.
		assertEquals("所选用户不在所需年龄段内", toast());
		choices.performItemClick(null, 1, 0);
		// LI/SI is split at '/' into the first and second name fields.
		assertEquals("LI SI 1985-05-05", text(row, R.id.listview_add_tourist_first_name) + " "
				+ text(row, R.id.listview_add_tourist_second_name) + " "
				+ text(row, R.id.listview_add_tourist_birthday));
	}

	@Test
	public void couponCodeAppliesAndAnOrderItCoversNeedsNoPayment() throws Exception {
		AddTouristActivity a = step2(TourDetailActivity.class, 1003); // one adult, 128
		contact(a);
		a.findViewById(R.id.act_add_tourist_txt_toggle_coupon).performClick();
		a.findViewById(R.id.act_add_tourist_txt_addyouhui).performClick();
		Tests.idleUntil(() -> a.findViewById(R.id.act_add_tourist_tx_use).isShown());
		type(a, R.id.act_add_tourist_et_youhui, "VIP200");
		a.findViewById(R.id.act_add_tourist_tx_use).performClick();
		// The code is refused until the account holds the coupon. Adding it on the server makes
		// the same tap succeed.
		Tests.idleUntil(() -> toast().equals("提交失败:你还没有添加该优惠券"));
		StandInServer.call("v2/coupon/add?code=VIP200&hwToken=" + token);
		a.findViewById(R.id.act_add_tourist_tx_use).performClick();
		Tests.idleUntil(() -> shows(a, "已使用优惠券 贵宾券"));
		// The coupon covers the whole 128, so the total drops to 0.
		assertEquals("总金额: ￥0", text(a, R.id.act_add_tourist_time_totalprice));
		a.findViewById(R.id.act_add_tourist_txt_toggle_coupon).performClick(); // off: the whole amount again
		assertEquals("总金额: ￥128", text(a, R.id.act_add_tourist_time_totalprice));
		a.findViewById(R.id.act_add_tourist_txt_toggle_coupon).performClick();
		a.findViewById(R.id.act_add_tourist_txt_addyouhui).performClick();
		// The coupon entry is reopened and applied again without retyping the code.
		Tests.idleUntil(() -> a.findViewById(R.id.act_add_tourist_tx_use).isEnabled());
		a.findViewById(R.id.act_add_tourist_tx_use).performClick();
		Tests.idleUntil(() -> text(a, R.id.act_add_tourist_time_totalprice).equals("总金额: ￥0"));

		a.findViewById(R.id.act_add_tourist_time_next).performClick();
		Tests.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// An order the coupon fully covers skips payment: a dialog takes the place of the confirm
		// page, and its positive button leads home.
		assertTrue(shadowOf(done).getMessage().toString().startsWith("由于使用了优惠券，本订单不需要再支付"));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent home = next(a);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		JSONObject orders = new JSONObject(StandInServer.call("order/orderList?orderStatus=1&hwToken=" + token));
		// The newest order in the list for this status was stored with nothing left to pay.
		assertEquals("0.00", orders.getJSONObject("data").getJSONArray("orderList").getJSONObject(0).getString("pay_amt"));

		// the contact is kept for the next booking
		AddTouristActivity again = start(AddTouristActivity.class, a.getIntent());
		assertEquals("张 三 13800000000", text(again, R.id.act_add_tourist_owner_name_1) + " "
				+ text(again, R.id.act_add_tourist_owner_name_2) + " " + text(again, R.id.act_add_tourist_owner_phone));
	}

	@Test
	public void orderRefusedForAnExpiredLoginGoesThroughOnceLoggedInAgain() throws Exception {
		// Plants a stale token in the app's preferences so the server refuses the first submit.
		SytevoApplication.getInstance().getSharedPreferences("user", 0).edit().putString("user.hwToken", "expired").commit();
		AddTouristActivity a = step2(TourDetailActivity.class, 1003);
		contact(a);
		assertEquals(LoginActivity.class.getName(), submit(a).getComponent().getClassName());
		assertEquals("身份信息认证失败或已过期，请重新登陆", toast());
		Tests.login(); // as LoginActivity does
		// After a fresh login, the same screen, left unchanged, submits through to the confirm
		// page.
		assertEquals(ConfirmOrderActivity.class.getName(), submit(a).getComponent().getClassName());
	}
}
