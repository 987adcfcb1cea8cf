/*
 * Tests the settings rows in two places: the SettingFragment opened from the home drawer menu, and
 * the CopyOfSettingFragment activity. Both run the same `rows` routine. It taps about, feedback
 * and update, then fills the image cache on disk and in memory and checks that clear cache empties
 * both. The home-screen tests also cover the header button that reopens the drawer, the silent
 * update check when the home screen starts again, and how logging out hides the logout row and
 * switches the header back.
 */
package cn.sytevo.app.ui;

import static cn.sytevo.app.ui.HomeActivityTest.idle;
import static cn.sytevo.app.ui.HomeActivityTest.menu;
import static cn.sytevo.app.ui.HomeActivityTest.nextStarted;
import static cn.sytevo.app.ui.HomeActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ViewSwitcher;
import java.io.ByteArrayInputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;
import cn.sytevo.app.Screens;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.standin.StandInServer;
import cn.sytevo.app.widget.DragLayout;
import com.sytevo.hk.R;

/** Settings: SettingFragment from the drawer menu, and its Activity form CopyOfSettingFragment. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** Taps about, feedback, check for update and clear cache on a settings screen. */
	private static void rows(Activity screen) throws Exception {
		screen.findViewById(R.id.act_setting_rl_about).performClick();
		assertEquals("AboutSytevoActivity", nextStarted());
		screen.findViewById(R.id.act_setting_rl_feedback).performClick(); // the feedback stand-in opens nothing
		assertNull(nextStarted());
		screen.findViewById(R.id.act_setting_rl_update).performClick();
		idle(100);
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		ImageLoader images = ImageLoader.getInstance(); // a picture cached on disk and in memory
		// Saves a one-byte file to the disk cache, so that clearing has something to delete.
		images.getDiskCache().save("http://127.0.0.1/a.png", new ByteArrayInputStream(new byte[1]), null);
		Bitmap picture = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// The memory key adds the "_1x1" size suffix to the URL. The check at the end needs only
		// that some key exists before clearing.
		images.getMemoryCache().put("http://127.0.0.1/a.png_1x1", picture);
		screen.findViewById(R.id.act_setting_rl_clear_cache).performClick();
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		// After clearing, the cache directory must hold no files at all.
		assertEquals(0, images.getDiskCache().getDirectory().list().length);
		assertTrue(images.getMemoryCache().keys().isEmpty());
	}

	@Test
	public void settingRowsFromTheMenuAndTheSilentCheckAtStart() throws Exception {
		HomeActivity home = start().get();
		menu(home, 3);
		// The logout row stays hidden while nobody is logged in.
		assertFalse(home.findViewById(R.id.act_setting_rl_logout).isShown());
		rows(home);
		// Index 1 of the fragment manager's list is taken as the settings fragment once menu item
		// 3 has been opened.
		View settings = home.getSupportFragmentManager().getFragments().get(1).getView();
		settings.findViewById(R.id.layout_header_2_left_view).performClick();
		idle(1000);
		// The header's left button reopens the drawer; one second of idling lets the drag
		// animation reach Open.
		assertEquals(DragLayout.Status.Open, home.getDragLayout().getStatus());

		// The toast count is reset first, so that any toast the new HomeActivity shows within 500
		// ms would make the count non-zero.
		ShadowToast.reset(); // the home screen again, as after a payment: its update check says nothing
		Robolectric.buildActivity(HomeActivity.class, new Intent(home, HomeActivity.class)).setup();
		idle(500);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void logOutWhileLoggedInSwitchesTheHeaderBack() throws Exception {
		Tests.login();
		HomeActivity home = start().get();
		ViewSwitcher header = (ViewSwitcher) home.findViewById(R.id.vs);
		// The header switcher shows child 1 while logged in and falls back to child 0 after
		// logout, as checked at the end.
		assertEquals(1, header.getDisplayedChild());
		menu(home, 3);
		View logout = home.findViewById(R.id.act_setting_rl_logout);
		assertTrue(logout.isShown());
		logout.performClick();
		assertEquals("你已经退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(logout.isShown());
		assertFalse(SytevoApplication.getInstance().isLogin());
		assertEquals(0, header.getDisplayedChild());
	}

	@Test
	public void copyOfSettingFragmentDoesTheSameAndLogOutCloses() throws Exception {
		Tests.login();
		// CopyOfSettingFragment is started as an Activity; the same rows work on it because it
		// uses the same view ids.
		Activity screen = Robolectric.buildActivity(CopyOfSettingFragment.class).setup().get();
		assertTrue(Screens.visibleTexts(screen).contains("设置"));
		rows(screen);
		screen.findViewById(R.id.act_setting_rl_logout).performClick();
		assertEquals("你已经退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(SytevoApplication.getInstance().isLogin());
		// Unlike the drawer version, which only hides the row, the activity form closes itself on
		// logout.
		assertTrue(screen.isFinishing());
	}
}
