/*
 * Tests MainActivity and its first tab MainFragment while StandInServer answers the requests.
 * start builds the activity and waits for a home section title, so every test begins with loaded
 * data. Tab switches are made visible by running pending fragment transactions before the
 * container is looked up. The recursive helpers at the end walk a view tree and are used on the
 * exit dialog, whose window is not the activity's. The tests cover the list rows and their styled
 * title, the banners and search, pull-to-refresh, tab switching with back, and the "to" extra.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.sytevo.app.Screens;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.standin.StandInServer;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sytevo.hk.R;

/** MainActivity, the tab home, and its first tab MainFragment, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity a;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** MainActivity started by its Intent, with the home tab loaded from the server. */
	private void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		a = controller.get();
		Tests.idleUntil(() -> Screens.visibleTexts(a).contains("热门推荐"));
	}

	private Fragment tab() {
		return a.getSupportFragmentManager().findFragmentById(R.id.act_main_container);
	}

	private void clickTab(int id) throws Exception {
		a.findViewById(id).performClick();
		Tests.idleUntil(() -> a.findViewById(id).isSelected());
		// The tab can show as selected before its replace transaction has run; running pending
		// transactions makes tab() return the new fragment.
		a.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void homeTabShowsSectionsAndOpensTour() throws Exception {
		start();
		List<String> texts = Screens.visibleTexts(a);
		// section 0 rows: discount + 折 + name, price; other sections: price, market price, discount, name
		assertTrue(texts.toString(), texts.containsAll(List.of("限时特惠", "8.5折香港迪士尼乐园门票", "￥499", "热门推荐",
				"香港海洋公园门票", "￥385", "￥438", "8.8折")));
		ListView list = a.findViewById(R.id.fragment_main_listview);
		TextView title = list.getChildAt(0).findViewById(R.id.listview_main_1_title);
		Spanned s = (Spanned) title.getText();
		int name = s.toString().indexOf("香港迪士尼乐园门票");
		// Spans are looked up over the name's first character; exactly one colour span must cover
		// it, with the colour text_blak_dark.
		ForegroundColorSpan[] spans = s.getSpans(name, name + 1, ForegroundColorSpan.class); // the name is coloured
		assertEquals(1, spans.length);
		assertEquals(a.getResources().getColor(R.color.text_blak_dark), spans[0].getForegroundColor());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TourDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first row's tour id arrives as the string "1001".
		assertEquals("1001", detail.getStringExtra("id"));
	}

	@Test
	public void bannersAndSearchOpenTheirScreens() throws Exception {
		start();
		ViewPager pager = a.findViewById(R.id.fragment_main_pager);
		// The banners come with the loaded data, so the test waits until the adapter has all
		// three.
		Tests.idleUntil(() -> pager.getAdapter().getCount() == 3);
		// Passing false moves the pager without animation, so the page changes at once.
		pager.setCurrentItem(0, false);
		((MainFragment.ImageFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0))
				.getImageView().performClick();
		Intent tour = shadowOf(a).getNextStartedActivity();
		assertEquals(TourDetailActivity.class.getName(), tour.getComponent().getClassName());
		assertEquals("1001", tour.getStringExtra("id"));

		pager.setCurrentItem(2, false);
		((MainFragment.ImageFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2))
				.getImageView().performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/page/summer")); // the third banner's link

		a.findViewById(R.id.search).performClick();
		assertEquals(SearchGoodActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullRefreshesTheHomeTab() throws Exception {
		start();
		ViewPager pager = a.findViewById(R.id.fragment_main_pager);
		FragmentStatePagerAdapter slides = (FragmentStatePagerAdapter) pager.getAdapter();
		Tests.idleUntil(() -> slides.getCount() == 3);
		Fragment first = slides.getItem(0);
		PullToRefreshScrollView scroll = a.findViewById(R.id.fragment_main_scroll_view);
		long down = SystemClock.uptimeMillis();
		// This is one gesture at x 100: down at y 100, moves to 200 and 300, then up at 300, a 200
		// px pull downward, all with the same down time.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			MotionEvent m = MotionEvent.obtain(down, SystemClock.uptimeMillis(), (int) e[0], 100, e[1], 0);
			scroll.dispatchTouchEvent(m);
			m.recycle();
		}
		assertTrue(scroll.isRefreshing());
		// While the refresh runs, a label containing "最近刷新 " is on screen; once it ends the label
		// is gone.
		assertTrue(Screens.visibleTexts(a).toString(), Screens.visibleTexts(a).stream().anyMatch(t -> t.contains("最近刷新 ")));
		Tests.idleUntil(() -> !scroll.isRefreshing());
		assertFalse(Screens.visibleTexts(a).stream().anyMatch(t -> t.contains("最近刷新 ")));
		assertTrue(Screens.visibleTexts(a).contains("热门推荐"));
		// Once the slides have loaded again, getItem(0) returns a different fragment than before
		// the pull.
		Tests.idleUntil(() -> slides.getItem(0) != first); // the slides came again
		// The 100 ms idle lets the pager attach the new fragment's view before it is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View shown = ((MainFragment.ImageFragment) slides.getItem(pager.getCurrentItem())).getImageView();
		assertTrue(shown != null && shown.isShown()); // and the pager shows them
	}

	@Test
	public void tabsBackAndExitDialog() throws Exception {
		start();
		clickTab(R.id.act_main_menu_tab2);
		assertTrue(tab() instanceof DestinationFragment);
		clickTab(R.id.act_main_menu_tab3);
		assertTrue(tab() instanceof MallFragment);
		clickTab(R.id.act_main_menu_tab4);
		assertTrue(tab() instanceof PersionalSpaceFragment);
		assertTrue(Screens.visibleTexts(a).toString(), Screens.visibleTexts(a).contains("登录"));

		// Back from another tab returns to the first tab instead of leaving.
		a.onBackPressed(); // back to the first tab, its tours still there
		Tests.idleUntil(() -> a.findViewById(R.id.act_main_menu_tab1).isSelected());
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(tab() instanceof MainFragment);
		Tests.idleUntil(() -> Screens.visibleTexts(a).contains("热门推荐"));
		assertFalse(a.findViewById(R.id.act_main_menu_tab4).isSelected());

		// Back on the first tab opens the exit dialog instead; tapping "再逛逛" closes it and the
		// activity keeps running.
		a.onBackPressed(); // on the first tab: the exit dialog
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		List<String> texts = texts(dialog.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("提示", "确定要退出海玩吗?", "确定退出", "再逛逛")));
		click(dialog.getWindow().getDecorView(), "再逛逛");
		assertFalse(dialog.isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void toMeOpensMyTab() throws Exception {
		UserBean user = Tests.login();
		start();
		// newIntent delivers the intent to the running activity; "to" set to "me" selects tab 4,
		// which shows the logged-in user's e-mail.
		controller.newIntent(new Intent(a, MainActivity.class).putExtra("to", "me"));
		Tests.idleUntil(() -> a.findViewById(R.id.act_main_menu_tab4).isSelected());
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(tab() instanceof PersionalSpaceFragment);
		Tests.idleUntil(() -> Screens.visibleTexts(a).contains(" " + user.getEmail()));
		assertFalse(a.findViewById(R.id.act_main_menu_tab1).isSelected());
	}

	/**
	 * The walk is depth-first, each parent before its children, and collects every TextView's text
	 * in order.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/**
	 * Clicks the first TextView, depth-first, whose text matches exactly, and passes on
	 * performClick's result; when that result is false the search moves on to later siblings.
	 */
	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (click(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
