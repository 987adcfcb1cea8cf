/*
 * Opens the personal space from HomeActivity's drawer menu with HomeActivityTest's helpers and
 * checks its entries logged out and logged in. GUARDED and SCREENS are parallel arrays: when
 * logged in, entry i opens SCREENS[i]; when logged out, every entry gives the login toast and
 * opens LoginActivity. nextStarted yields the simple class name of the next started screen.
 */
package cn.sytevo.app.ui;

import static cn.sytevo.app.ui.HomeActivityTest.idle;
import static cn.sytevo.app.ui.HomeActivityTest.menu;
import static cn.sytevo.app.ui.HomeActivityTest.nextStarted;
import static cn.sytevo.app.ui.HomeActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.standin.StandInServer;
import cn.sytevo.app.widget.DragLayout;
import com.sytevo.hk.R;

/** 我的海玩 (PersionalSpaceFragment) from the drawer menu, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class PersionalSpaceFragmentTest {
	/** The entries that need a login, and the screens they open then. */
	private static final int[] GUARDED = { R.id.frag_persional_space_right_arrow, R.id.frag_persional_space_unpayed,
			R.id.frag_persional_space_payed, R.id.frag_persional_space_payed_all, R.id.frag_persional_space_contacts,
			R.id.frag_persional_space_coupon };
	/**
	 * Must keep the same length and order as GUARDED, because the logged-in loop indexes both
	 * arrays with one counter.
	 */
	private static final String[] SCREENS = { "UserInfoActivity", "UnPaidActivity", "PaidActivity",
			"OrderListActivity", "PassengerListActivity", "CouponListActivity" };

	@Before
	public void setUp() {
		// Only the server is started here; the logged-in test does its own login.
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	private static HomeActivity space() throws Exception {
		HomeActivity home = start().get();
		// menu(home, 2) picks the drawer entry that shows the personal space.
		menu(home, 2);
		return home;
	}

	@Test
	public void loggedOutEntriesAskForLogin() throws Exception {
		HomeActivity home = space();
		assertFalse(home.findViewById(R.id.frag_persional_space_btns_info_ll).isShown());
		for (int id : GUARDED) {
			// Clearing toasts first means each assertion sees only the toast from this click.
			ShadowToast.reset();
			home.findViewById(id).performClick();
			assertEquals("你还没有登录,请先登录..", ShadowToast.getTextOfLatestToast());
			assertEquals("LoginActivity", nextStarted());
		}
		home.findViewById(R.id.frag_persional_space_btn_login).performClick();
		assertEquals("LoginActivity", nextStarted());
		home.findViewById(R.id.frag_persional_space_btn_register).performClick();
		assertEquals("RegisterPhoneActivity", nextStarted());
		home.findViewById(R.id.frag_persional_space_contact_us).performClick();
		assertEquals("ContactUsActivity", nextStarted());
		// The header's left button opens the drawer; idle(1000) gives it time to reach Open before
		// the status is read.
		home.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.layout_header_2_left_view).performClick();
		idle(1000);
		assertEquals(DragLayout.Status.Open, home.getDragLayout().getStatus());
	}

	@Test
	public void loggedInShowsTheAccountAndOpensEachEntry() throws Exception {
		UserBean user = Tests.login();
		HomeActivity home = space();
		assertTrue(home.findViewById(R.id.frag_persional_space_btns_info_ll).isShown());
		assertFalse(home.findViewById(R.id.frag_persional_space_btns_ll).isShown());
		// The email is shown with a leading space.
		assertEquals(" " + user.getEmail(),
				((TextView) home.findViewById(R.id.frag_persional_space_email)).getText().toString());
		for (int i = 0; i < GUARDED.length; i++) {
			ShadowToast.reset();
			home.findViewById(GUARDED[i]).performClick();
			assertEquals(SCREENS[i], nextStarted());
			// Logged in, no entry shows a toast.
			assertEquals(0, ShadowToast.shownToastCount());
		}
	}
}
