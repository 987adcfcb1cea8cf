package cn.sytevo.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.MD5;
import cn.sytevo.app.standin.StandInServer;

/** Test helpers shared by the job tests. */
public final class Tests {
	private Tests() {}

	private static final AtomicInteger users = new AtomicInteger();

	/**
	 * Registers a new e-mail account on the stand-in server (password "abc123") and saves its login as LoginActivity
	 * does, so the app is logged in. Returns the account.
	 */
	public static UserBean login() throws Exception {
		String email = "u" + System.nanoTime() + users.incrementAndGet() + "@example.com";
		String pass = MD5.GetMD5Code("abc123");
		StandInServer.call("user/register?account=" + email + "&accountType=1&pass=" + pass + "&sourceType=2");
		String reply = StandInServer.call("user/login?account=" + email + "&accountType=1&pass=" + pass);
		UserBean user = new Gson().fromJson(new JSONObject(reply).getJSONObject("data").toString(), UserBean.class);
		SytevoApplication.getInstance().saveLoginInfo(user);
		return user;
	}

	/**
	 * Books one person of that price type (1 adult, 5 any age) on the SKU for the logged-in user, ten days on, with the
	 * body AddTouristActivity sends to order/create (with a traveller where the tour asks for one, the user's coupon if
	 * one is named, no pickup details, no invoice). Returns the order number.
	 */
	public static String order(int tour, int sku, int type, String price, boolean traveller, String coupon)
			throws Exception {
		SytevoApplication app = SytevoApplication.getInstance();
		String body = "tour_id=" + tour + "&sku_id=" + sku + "&total_amt=" + price + "&per_amt=" + price
				+ "&total_num=1&order_person_type=" + type + "&start_time=" + LocalDate.now().plusDays(10)
				+ "&owner_name=SAN%2FZHANG&owner_phone=%2B86-13800000000&owner_email=a%40b.example&hwToken="
				+ app.getLoginToken() + "&source=2&need_traveller=" + (traveller ? 0 : 1) + "&"
				+ (traveller ? "contact_name=SAN%2FZHANG&contact_person_type=" + type
						+ "&contact_birthdate=1990-01-01&card_type=0&" : "")
				+ "need_invoice=0&" + (coupon != null ? "couponCode=" + coupon + "&" : "") + "v_source_code=1.0&IMEINO=0";
		String reply = HttpUtil.sendPostUrl(ApiConfig.SERVERBASE + "order/create?", body, "utf-8");
		return new JSONObject(reply).getJSONObject("data").getString("orderNo");
	}

	/**
	 * Runs the main looper until cond holds: background requests post their answers there (~10 s at most). Each turn
	 * moves the clock on by one frame (Robolectric's is 15 ms), so that layout passes, and the view posts that wait for
	 * them, run before an answer that takes real time, as on a device; short delays run too.
	 */
	public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (!cond.getAsBoolean()) Thread.sleep(10);
		}
		assertTrue("timed out", cond.getAsBoolean());
	}

	/**
	 * Called after each test: waits until the work that it started off the main thread has answered, and runs the
	 * answers on the main looper. An answer that came later would run in the next test, on views that are gone, even
	 * while Robolectric sets that test up. Done once no thread is at work, three checks in a row (~10 s at most).
	 */
	public static void settle() throws InterruptedException {
		for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = working() ? 0 : quiet + 1;
			Thread.sleep(10);
		}
	}

	/**
	 * Whether another thread runs code of the app, of its request and image libraries or of the stand-in server (a
	 * request, its parse, an image load), or a java.util.Timer of the app waits for a task to come. Idle pool threads
	 * do not count.
	 */
	private static boolean working() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			String stack = Arrays.toString(e.getValue());
			if (t != Thread.currentThread() && !stack.contains("ThreadPoolExecutor.getTask")
					&& (stack.matches("(?s).*\\b(cn\\.sytevo|com\\.loopj|com\\.nostra13)\\..*")
							|| t.getName().startsWith("Timer-") && t.getState() == Thread.State.TIMED_WAITING))
				return true;
		}
		return false;
	}

	/**
	 * A person's pull on a laid-out pull-to-refresh list and release: down at the top, or up after scrolling to
	 * the end. The screen is to be started in touch mode, as a phone's is
	 * (InstrumentationRegistry.getInstrumentation().setInTouchMode(true)), or the list keeps a selected row in view.
	 */
	public static void pull(PullToRefreshListView list, boolean down) throws InterruptedException {
		ListView rows = list.getRefreshableView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
		for (int k = 0; k < 100 && rows.canScrollList(down ? -1 : 1); k++)
			rows.scrollListBy((down ? -1 : 1) * rows.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, from = list.getHeight() / 2f, to = from + (down ? 1 : -1) * list.getHeight() / 3f;
		float[] ys = { from, (from + to) / 2, to, to };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int k = 0; k < ys.length; k++) {
			MotionEvent e = MotionEvent.obtain(t, t + 10 * k, actions[k], x, ys[k], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The shown TextView under root with that text, or null. */
	public static TextView text(View root, String text) {
		if (!root.isShown())
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = text(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}
}
