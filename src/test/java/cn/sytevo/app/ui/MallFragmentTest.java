/*
 * Drives MainActivity's mall tab under Robolectric against StandInServer and checks loading,
 * paging, filtering and reloading. Loading is checked in three steps: the first page shows ten
 * packages, pulling up adds the eleventh, and a further pull only shows the "no more" toast. The
 * filter tests open the pop-up from the header's right button, tap option rows, and then confirm,
 * cancel or back out before checking the row count and the sub-title. Every test must call open()
 * first, because rows(), row() and the assertions read the main and list fields that it sets.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytevo.hk.R;

import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.standin.StandInServer;

/** MainActivity's third tab: flight and hotel packages (11 in the catalogue), their filter, paging and reload. */
@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest {
	/**
	 * Set by open(); null until a test calls it.
	 */
	private MainActivity main;
	private PullToRefreshListView list;

	@Before
	public void server() {
		// Runs before each test, so the loads that open() triggers go to this server.
		StandInServer.start();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone's touch screen
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	private void open() throws InterruptedException {
		// Returns the MainActivity with the third tab selected.
		main = DestinationFragmentTest.tab(R.id.act_main_menu_tab3);
		// The list may not exist right after the tab switch, so this polls until findViewById
		// finds it; casting straight away could yield null.
		Tests.idleUntil(() -> main.findViewById(R.id.frag_mall_list) != null);
		list = (PullToRefreshListView) main.findViewById(R.id.frag_mall_list);
	}

	/** Package rows shown (the list's row 0 is the refresh header). */
	private int rows() {
		// The count includes the header, so an adapter count of 11 means 10 package rows.
		return list.getRefreshableView().getCount() - 1;
	}

	private static View popup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns null both when no pop-up was ever shown and when the latest one was dismissed,
		// which lets tests assert that it closed.
		return pop == null || !pop.isShowing() ? null : pop.getContentView();
	}

	/** The row with that text in the filter pop-up, once it shows. */
	private static TextView row(String text) throws InterruptedException {
		// Waits for the pop-up and for the option inside it, then looks the option up again
		// instead of keeping the earlier lookup.
		Tests.idleUntil(() -> popup() != null && Tests.text(popup(), text) != null);
		return Tests.text(popup(), text);
	}

	@Test
	public void packagesPageByPageAndOpen() throws Exception {
		open();
		Tests.idleUntil(() -> rows() == 10);
		Tests.pull(list, false);
		// A second page adds only one package, so 10 + 1 = 11 is the whole catalogue.
		Tests.idleUntil(() -> rows() == 11);
		Tests.pull(list, false);
		// A third pull finds nothing more; only the toast changes, and the next line confirms that
		// the count stays at 11.
		Tests.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows());
		// A pull-down reloads from the first page, so the list drops back to 10 rows.
		Tests.pull(list, true);
		Tests.idleUntil(() -> rows() == 10);
		// The text view's parent is the row view that performItemClick expects.
		View first = (View) Tests.text(list, "北京出发 香港3天2晚自由行").getParent();
		// Position 1 because position 0 is the refresh header; this row is expected to carry tour
		// 1012 in its "bean" extra.
		list.getRefreshableView().performItemClick(first, 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(TourDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1012, ((TourBrief) detail.getSerializableExtra("bean")).getTour_id());
	}

	@Test
	public void filterByOriginAndDestination() throws Exception {
		open();
		Tests.idleUntil(() -> rows() == 10);
		main.findViewById(R.id.right_button).performClick();
		row("上海").performClick();
		popup().findViewById(R.id.pop_filter_ok).performClick();
		// Of the 11 packages, three leave from 上海.
		Tests.idleUntil(() -> rows() == 3);
		TextView sub = (TextView) main.findViewById(R.id.sub_title);
		assertEquals("从上海出发 ", sub.getText().toString());
		for (String name : new String[] { "上海出发 东京5天4晚", "上海出发 大阪4天3晚", "上海出发 普吉岛6天5晚" })
			Tests.idleUntil(() -> Tests.text(list, name) != null);

		// picks that are cancelled are forgotten
		main.findViewById(R.id.right_button).performClick();
		row("北京").performClick();
		// Cancel drops the 北京 pick, so the origin stays 上海 for the next filter.
		popup().findViewById(R.id.pop_filter_cancel).performClick();
		// from 上海 to 日本
		main.findViewById(R.id.right_button).performClick();
		row("日本").performClick();
		// 日本 is added to the kept origin, which narrows the three 上海 packages to two; the
		// sub-title then names both parts, each followed by a space.
		popup().findViewById(R.id.pop_filter_ok).performClick();
		Tests.idleUntil(() -> rows() == 2 && Tests.text(list, "上海出发 东京5天4晚") != null);
		assertEquals("从上海出发 到日本 ", sub.getText().toString());
	}

	@Test
	public void reloadsAfterAFailedLoad() throws Exception {
		try {
			// The server goes offline before open(), so the very first load fails; the finally
			// block brings it back even if the wait times out.
			StandInServer.offline(true);
			open();
			Tests.idleUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StandInServer.offline(false);
		}
		View root = main.getWindow().getDecorView();
		// After the failure no package row is on screen.
		assertNull(Tests.text(root, "北京出发 香港3天2晚自由行"));
		Tests.text(root, "点击重新加载").performClick();
		Tests.idleUntil(() -> rows() == 10);
	}

	@Test
	public void picksLeftWithTheBackKeyAreForgotten() throws Exception {
		open();
		Tests.idleUntil(() -> rows() == 10);
		main.findViewById(R.id.right_button).performClick();
		row("上海").performClick();
		View window = popup().getRootView();
		// The back key is sent to the pop-up's own window as a down/up pair, which dismisses it.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(popup());
		// The next load must be unfiltered because the back key dropped the 上海 pick, so 10 rows
		// come back, not 3; the assertion right after checks that the pull actually started a
		// load.
		Tests.pull(list, true); // the next load is not filtered
		assertTrue(list.isRefreshing());
		Tests.idleUntil(() -> !list.isRefreshing());
		assertEquals(10, rows());
	}
}
