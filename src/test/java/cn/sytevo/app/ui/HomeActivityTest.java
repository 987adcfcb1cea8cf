/*
 * Tests HomeActivity as it is reached from a real launch. start builds SplashActivity from the
 * launcher intent and idles past the splash delay. It then takes started intents off the queue
 * until one names HomeActivity, builds the home screen from that intent and waits until the tour
 * list has rows. Each test starts StandInServer first and calls Tests.settle afterwards. The
 * static helpers for idling, tapping drawer rows and reading started screens are shared with
 * HomeFragmentTest through static imports. The tests cover the guide mask, back handling, fragment
 * switching from the drawer, the login header, recreation and leaving the splash early.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sytevo.app.Screens;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.standin.StandInServer;
import cn.sytevo.app.widget.DragLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytevo.hk.R;

/** The shell from the app's start: guide mask, back, drawer menu, header login state. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** Starts the app as the launcher does, follows the splash to the home screen and waits for the home page. */
	static ActivityController<HomeActivity> start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(
				app.getPackageName())).setup();
		// Without this idle no HomeActivity intent has been started, and the loop below would
		// dereference a null intent.
		idle(3300); // the splash's delayed message
		Intent i;
		// Each call removes one intent from the queue, so intents started before the home screen
		// are skipped and the loop stops at the first one for HomeActivity.
		do i = shadowOf(app).getNextStartedActivity();
		while (!i.getComponent().getClassName().equals(HomeActivity.class.getName()));
		// Building from the splash's own intent keeps whatever extras it carried.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, i).setup();
		// The wait ends once the list view exists and has laid out at least one row, meaning the
		// home data has arrived.
		Tests.idleUntil(() -> { // the home page's tour list shows
			View tours = home.get().findViewById(R.id.home_tour_listview);
			return tours != null && ((ListView) tours).getChildCount() > 0;
		});
		return home;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps the title of the drawer menu's row. */
	static void menu(HomeActivity home, int row) {
		((ListView) home.findViewById(R.id.listview)).getChildAt(row).findViewById(R.id.tresidemenu_item_title)
				.performClick();
		idle(1000);
	}

	static String nextStarted() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Returns null once the queue is empty, which lets the splash test drain it in a loop.
		// Otherwise it strips the package prefix, so assertions compare simple names such as
		// "LoginActivity".
		return i == null ? null : i.getComponent().getClassName().replace("cn.sytevo.app.ui.", "");
	}

	private static View mask(HomeActivity home) {
		// A null result means the guide overlay is absent.
		return home.findViewById(R.id.root).findViewWithTag("mask");
	}

	@Test
	public void guideMaskGoesInTwoTapsAndShowsOnce() throws Exception {
		HomeActivity home = start().get();
		// The first fragment the support manager holds is the home page.
		HomeFragment page = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
		View mask = mask(home);
		assertTrue(mask.isShown());
		assertEquals(View.INVISIBLE, page.getLeftIconView().getVisibility());
		// It takes two taps to clear the mask: the first only changes the picture, the second
		// removes it and brings the page's icons back.
		mask.performClick();
		assertTrue(mask.isShown()); // the second picture
		mask.performClick();
		assertFalse(mask.isShown());
		assertEquals(View.VISIBLE, page.getLeftIconView().getVisibility());
		assertEquals(View.VISIBLE, page.getRightIconView().getVisibility());

		// A second HomeActivity, built without the splash intent, gets no mask, so dismissing it
		// is remembered across activity instances.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle(500);
		assertNull(mask(again));
	}

	@Test
	public void backClosesMaskThenOpensDrawerThenAsksOnceMore() throws Exception {
		HomeActivity home = start().get();
		// While the mask shows, the first back press removes it instead of acting on the screen.
		home.onBackPressed();
		assertNull(mask(home));
		HomeFragment page = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
		assertEquals(View.VISIBLE, page.getRightIconView().getVisibility());
		// With the mask gone, back opens the drawer; the idle lets the drag animation reach Open.
		home.onBackPressed();
		idle(1000);
		assertEquals(DragLayout.Status.Open, home.getDragLayout().getStatus());
		home.onBackPressed(); // a second press within 1.5 s would leave (System.exit)
		assertEquals("再一次退出程序", ShadowToast.getTextOfLatestToast());
		// The third press only shows the toast and leaves the activity running.
		assertFalse(home.isFinishing());
	}

	@Test
	public void drawerMenuSwitchesKeptFragmentsAndOpensProducts() throws Exception {
		HomeActivity home = start().get();
		// Row 2 shows the orders page and closes the drawer; rows 3 and 0 switch to settings and
		// home, and row 1 starts another screen.
		menu(home, 2);
		assertTrue(Screens.visibleTexts(home).contains("待支付订单"));
		assertEquals(DragLayout.Status.Close, home.getDragLayout().getStatus());
		menu(home, 3);
		assertTrue(Screens.visibleTexts(home).contains("清除缓存"));
		assertFalse(Screens.visibleTexts(home).contains("待支付订单"));
		// At this point the manager holds home, orders and settings in that order, so index 2 is
		// the settings fragment.
		Fragment settings = home.getSupportFragmentManager().getFragments().get(2);
		menu(home, 0);
		assertTrue(Screens.visibleTexts(home).contains("出行必备"));
		assertFalse(Screens.visibleTexts(home).contains("清除缓存"));
		menu(home, 3);
		// Getting the same instance back, with the count still 3, shows that fragments are kept
		// and switched rather than created again.
		assertSame(settings, home.getSupportFragmentManager().getFragments().get(2));
		assertEquals(3, home.getSupportFragmentManager().getFragments().size());
		assertTrue(((ListView) home.findViewById(R.id.listview)).getChildAt(3)
				.findViewById(R.id.tresidemenu_item_title).isSelected());
		menu(home, 1);
		// Row 1 opens ProductListActivity and leaves the settings page on screen behind it.
		assertEquals("ProductListActivity", nextStarted());
		assertTrue(Screens.visibleTexts(home).contains("清除缓存"));
	}

	@Test
	public void headerOffersLoginAndRegisterThenShowsTheUser() throws Exception {
		ActivityController<HomeActivity> c = start();
		HomeActivity home = c.get();
		ViewSwitcher header = (ViewSwitcher) home.findViewById(R.id.vs);
		assertEquals(0, header.getDisplayedChild());
		home.findViewById(R.id.act_home_login).performClick();
		assertEquals("LoginActivity", nextStarted());
		home.findViewById(R.id.act_home_register).performClick();
		assertEquals("RegisterPhoneActivity", nextStarted());
		home.findViewById(R.id.act_home_register).performLongClick();
		assertEquals("open ok", ShadowToast.getTextOfLatestToast());
		// the image loader keeps that setting past this test, where an app start would begin without it: undone
		ImageLoader.getInstance().denyNetworkDownloads(false);

		UserBean user = Tests.login(); // as LoginActivity does, then back to the home screen
		// The pause and resume make the header read the login state again; the switcher then moves
		// to child 1 and shows the user's e-mail.
		c.pause().resume();
		assertEquals(1, header.getDisplayedChild());
		assertEquals(user.getEmail(), ((TextView) home.findViewById(R.id.act_home_uname)).getText().toString());
		home.findViewById(R.id.act_home_uname_ll).performClick();
		assertEquals("UserInfoActivity", nextStarted());
	}

	@Test
	public void backOnTheSplashOpensNoHomeScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		splash.get().onBackPressed();
		// The splash is destroyed before its delay runs out, and draining every started intent
		// afterwards must find no HomeActivity.
		splash.pause().stop().destroy();
		idle(3300); // past the splash's delayed message
		for (String s; (s = nextStarted()) != null;)
			assertFalse(s.equals("HomeActivity"));
	}

	@Test
	public void turningTheScreenKeepsTheChosenPage() throws Exception {
		ActivityController<HomeActivity> c = start();
		menu(c.get(), 3);
		// recreate destroys and rebuilds the activity from saved state; the chosen settings page
		// and the selected drawer row must survive, and row 0 must still switch back.
		c.recreate(); // e.g. the device is rotated
		idle(500);
		HomeActivity home = c.get();
		List<String> texts = Screens.visibleTexts(home);
		assertTrue(texts.toString(), texts.contains("清除缓存"));
		assertFalse(texts.toString(), texts.contains("出行必备"));
		assertTrue(((ListView) home.findViewById(R.id.listview)).getChildAt(3)
				.findViewById(R.id.tresidemenu_item_title).isSelected());
		menu(home, 0);
		texts = Screens.visibleTexts(home);
		assertTrue(texts.toString(), texts.contains("出行必备"));
		assertFalse(texts.toString(), texts.contains("清除缓存"));
	}
}
