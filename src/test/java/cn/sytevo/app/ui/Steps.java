/*
 * Helpers shared by the booking tests. Screens are built from intents made here or from intents a
 * previous screen started, so a test can follow the app's own flow: tour detail, then a price row,
 * then booking step 1, then step 2 and confirmation. Each helper that moves forward waits until
 * the next screen or its data has arrived, so callers can chain them directly. `order` reads back
 * what the server stored, for the final checks.
 */
package cn.sytevo.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sytevo.app.Screens;
import cn.sytevo.app.Tests;
import cn.sytevo.app.standin.StandInServer;
import com.sytevo.hk.R;

/** Steps of a booking that the job tests share: screens started with the intents the app sends, and followed. */
final class Steps {
	private Steps() {}

	/**
	 * Runs the full create/start/resume lifecycle before returning the activity.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** The next activity the screen started, once its worker threads and looper have run. */
	static Intent next(Activity a) throws InterruptedException {
		// The wait uses peek, which leaves the intent in the queue; the get on the next line then
		// removes it. So each started intent is returned once, latest first.
		Tests.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static boolean shows(Activity a, String text) {
		// Matches on substrings, so a label is found even when it is joined with a price or other
		// text in one view.
		return Screens.visibleTexts(a).stream().anyMatch(t -> t.contains(text));
	}

	static String toast() {
		// String.valueOf turns "no toast yet" into the text "null", so callers can compare without
		// checking for null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	/**
	 * The TextView cast also covers EditText, so the same helper fills input fields and labels.
	 */
	static void type(View parent, int id, String text) {
		((TextView) parent.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A tour's detail opened by id, once its price rows show. */
	static <T extends Activity> T detail(Class<T> c, int tour) throws InterruptedException {
		// The tour id goes in as a string extra; the wait ends when a price row's market-price
		// label appears.
		T a = start(c, intent(c).putExtra("id", "" + tour));
		Tests.idleUntil(() -> shows(a, "市场价"));
		return a;
	}

	/** Taps the button of a price row; returns what it started. */
	static Intent book(Activity detail, int row) throws InterruptedException {
		ListView prices = detail.findViewById(R.id.act_tour_detail_listview);
		// The row is an index among the list's current child views, so it must be a row that is
		// already laid out on screen.
		prices.getChildAt(row).findViewById(R.id.listview_detail_price_orderbtn).performClick();
		return next(detail);
	}

	/** Booking step 1 once its first date is preset and its total shows. */
	static AddOrderActivity1 step1(Intent i) throws InterruptedException {
		AddOrderActivity1 a = start(AddOrderActivity1.class, i);
		// Step 1 counts as ready only when the date field holds a yyyy-MM-dd date and the
		// total-price label has been filled in.
		Tests.idleUntil(() -> text(a, R.id.act_add_order_time_time).matches("\\d{4}-\\d\\d-\\d\\d")
				&& text(a, R.id.act_add_order_time_totalprice).startsWith("总金额"));
		return a;
	}

	/** Step 2 of a tour booked from its detail's first row with the preset date and counts. */
	static AddTouristActivity step2(Class<? extends Activity> detail, int tour) throws InterruptedException {
		// Chains the whole way: detail of the tour, booking from row 0, the preset step 1, then
		// Next, ending with the step 2 screen built from the intent step 1 sent.
		AddOrderActivity1 a = step1(book(detail(detail, tour), 0));
		a.findViewById(R.id.act_add_order_time_next).performClick();
		return start(AddTouristActivity.class, next(a));
	}

	/** Fills the contact's name and phone (the e-mail comes from the account). */
	static void contact(Activity a) {
		type(a, R.id.act_add_tourist_owner_name_1, "张");
		type(a, R.id.act_add_tourist_owner_name_2, "三");
		type(a, R.id.act_add_tourist_owner_phone, "13800000000");
	}

	/** Submits step 2; returns the intent of ConfirmOrderActivity. */
	static Intent submit(Activity a) throws InterruptedException {
		a.findViewById(R.id.act_add_tourist_time_next).performClick();
		return next(a);
	}

	/** The order as the stand-in server holds it. */
	static JSONObject order(String token, String orderNo) throws Exception {
		// Needs the token of the logged-in user; returns the "data" object of the order/detail
		// reply.
		return new JSONObject(StandInServer.call("order/detail?orderNo=" + orderNo + "&hwToken=" + token))
				.getJSONObject("data");
	}
}
