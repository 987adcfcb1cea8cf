/*
 * Exercises the product list, the keyword search, the tour-name search and the destination search
 * under Robolectric against StandInServer's catalogue. The helpers at the end share one
 * convention: the inner list of a PullToRefreshListView has the refresh header at position 0. So
 * rows subtracts one, tour adds one, and an item click on the inner list uses position k+1 for
 * data row k. pages checks the paging pattern of ten rows, then the rest, then "no more". popup
 * waits for the latest PopupWindow to be showing. click idles half a second before choosing a row.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytevo.hk.R;

import cn.sytevo.app.Screens;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.standin.StandInServer;

/**
 * Jobs of the product list (drawer's 香港产品) and the three searches, on the stand-in server's catalogue: 12 Hong
 * Kong tours (two pages of ten), one in Macau, one in Paris.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

	@Before
	public void server() {
		StandInServer.start();
		// Touch mode is set before any activity is built, so views behave as if under a finger.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** The drawer's 香港产品: two pages then "no more", refresh, a theme, a sort, and a tour opens its detail. */
	@Test
	public void productList() throws Exception {
		Activity a = Robolectric.buildActivity(ProductListActivity.class, new Intent()).setup().get();
		PullToRefreshListView list = a.findViewById(R.id.act_product_list_list);
		// All 12 Hong Kong tours load over two pages.
		pages(list, 12);
		// Passing true pulls down to refresh, which goes back to the first page of ten.
		Tests.pull(list, true);
		Tests.idleUntil(() -> rows(list) == 10);

		a.findViewById(R.id.act_product_list_theme).performClick(); // themes of destination 140
		PopupWindow themes = popup();
		click(themes, R.id.pop_select_theme_list1, 1); // 美食
		click(themes, R.id.pop_select_theme_list2, 0); // 美食全部
		// Choosing 美食全部 narrows the list to three tours.
		Tests.idleUntil(() -> rows(list) == 3);
		assertTrue(Screens.visibleTexts(a).containsAll(List.of("美食全部", "深水埗茶餐厅美食之旅", "西贡海鲜大餐")));

		a.findViewById(R.id.act_product_list_order).performClick();
		click(popup(), R.id.pop_select_city_list, 1); // 价格从低到高
		// The wait holds until the sort has both kept the three rows and put the cheapest tour
		// first.
		Tests.idleUntil(() -> rows(list) == 3 && "旺角街头小吃之旅".equals(tour(list, 0).getName()));
		assertEquals("价格从低到高", ((TextView) a.findViewById(R.id.act_product_list_order)).getText().toString());

		// Position 1 is data row 0, the cheapest tour, and its id comes back as 1011 below.
		list.getRefreshableView().performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TourDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1011, ((TourBrief) detail.getSerializableExtra("bean")).getTour_id());
		// Opening a detail records ProductListActivity as the screen payment later returns to.
		assertEquals(ProductListActivity.class, SytevoApplication.getInstance().getBeforePayClazz());
	}

	/** A home theme cell opens the list already filtered by its theme, with that theme's group chosen in the popup. */
	@Test
	public void productListFromHomeTheme() throws Exception {
		Intent i = new Intent().putExtra("from", "homeTheme").putExtra("themeId", 30).putExtra("themeName", "观光");
		Activity a = Robolectric.buildActivity(ProductListActivity.class, i).setup().get();
		PullToRefreshListView list = a.findViewById(R.id.act_product_list_list);
		// The list is filtered by the theme from the intent, with no popup choice needed.
		Tests.idleUntil(() -> rows(list) == 7); // 1003 1004 1005 1008 1009 1010 1012
		assertEquals("观光", ((TextView) a.findViewById(R.id.layout_header_2_top_title)).getText().toString());
		a.findViewById(R.id.act_product_list_theme).performClick();
		// 观光's own sub-themes show at once: 观光全部, 名胜, 游船, 缆车, 夜景
		assertEquals(5, ((ListView) popup().getContentView().findViewById(R.id.pop_select_theme_list2)).getCount());
	}

	/** Search from the home search bar: keyword rules and history, then the custom search with its filters. */
	@Test
	public void searchProducts() throws Exception {
		Activity s = Robolectric.buildActivity(SearchViewActivity.class).setup().get();
		EditText et = s.findViewById(R.id.act_search_view_edittext);
		// A keyword of spaces only is refused with a toast, and nothing is started.
		et.setText("  ");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请填写关键词", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		// Surrounding spaces are trimmed, so the started search carries 亚洲.
		et.setText(" 亚洲 ");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals("亚洲", next.getStringExtra("key"));
		ListView history = s.findViewById(R.id.act_search_view_list);
		// The history is a plain ListView, so position 0 is the entry just added.
		history.performItemClick(null, 0, 0); // a past search runs again
		assertEquals("亚洲", shadowOf(s).getNextStartedActivity().getStringExtra("key"));
		s.findViewById(R.id.act_search_view_clear).performClick();
		// Clearing the history hides its whole section.
		assertEquals(View.GONE, s.findViewById(R.id.act_search_view_hist_ll).getVisibility());
		s.findViewById(R.id.act_search_view_cancel).performClick();
		assertTrue(s.isFinishing());

		// 亚洲 names 13 tours; within destination 140 (Hong Kong) 12 remain, the Macau one does not show
		Activity a = Robolectric.buildActivity(SearchProductResultActivity.class, next).setup().get();
		PullToRefreshListView list = a.findViewById(R.id.act_product_list_list);
		pages(list, 12);
		for (int k = 0; k < 12; k++)
			assertTrue(tour(list, k).getTour_id() <= 1012);
		assertEquals("搜索 '亚洲'", ((TextView) a.findViewById(R.id.layout_header_2_top_title)).getText().toString());

		a.findViewById(R.id.act_product_list_theme).performClick(); // themes of the results
		PopupWindow themes = popup();
		click(themes, R.id.pop_select_theme_list1, 3); // 观光
		click(themes, R.id.pop_select_theme_list2, 3); // 缆车
		// Theme 观光 with sub-theme 缆车 leaves two results.
		Tests.idleUntil(() -> rows(list) == 2);
		a.findViewById(R.id.act_product_list_order).performClick();
		click(popup(), R.id.pop_select_city_list, 4); // 游玩时间较长
		Tests.idleUntil(() -> rows(list) == 2 && tour(list, 0).getTour_id() == 1005);
		// Position 2 is data row 1, which after this sort is tour 1003.
		list.getRefreshableView().performItemClick(null, 2, 2);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TourDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1003, ((TourBrief) detail.getSerializableExtra("bean")).getTour_id());
	}

	/** Search tours by name: empty input, two pages then "no more", a tour opens, no match leaves the list empty. */
	@Test
	public void searchGoods() throws Exception {
		Activity a = Robolectric.buildActivity(SearchGoodActivity.class).setup().get();
		EditText et = a.findViewById(R.id.et);
		PullToRefreshListView list = a.findViewById(R.id.act_search_good_list);
		a.findViewById(R.id.search).performClick();
		assertEquals("请先输入要搜索的商品吧~~~~", ShadowToast.getTextOfLatestToast());
		// The result list stays invisible until a search has run.
		assertEquals(View.INVISIBLE, list.getVisibility());
		et.setText("香港");
		// The clear button appears as soon as there is text.
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_clear).getVisibility());
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.VISIBLE, list.getVisibility());
		pages(list, 12);
		// Position 12 is data row 11, the last of the 12 loaded, so it is compared with tour(list,
		// 11).
		list.getRefreshableView().performItemClick(null, 12, 12);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TourDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(tour(list, 11).getTour_id(), ((TourBrief) detail.getSerializableExtra("bean")).getTour_id());

		a.findViewById(R.id.search_clear).performClick();
		assertEquals("", et.getText().toString());
		et.setText("火星");
		a.findViewById(R.id.search).performClick();
		// A name with no match leaves zero data rows.
		Tests.idleUntil(() -> rows(list) == 0);
		a.findViewById(R.id.root_view).performClick();
		assertTrue(a.isFinishing());
	}

	/** Destination search: empty input, a hot destination's tours page by page, a typed one, a tour opens. */
	@Test
	public void searchDestination() throws Exception {
		Activity d = Robolectric.buildActivity(SearchDestinationActivity.class).setup().get();
		d.findViewById(R.id.search).performClick();
		assertEquals("请先输入要搜索的目的地吧~~~~", ShadowToast.getTextOfLatestToast());
		GridView grid = d.findViewById(R.id.act_search_dst_grid);
		// The grid has no header, so position 0 is its first cell, 香港.
		grid.performItemClick(null, 0, 0); // 香港
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("香港", next.getStringExtra("dst"));
		// The destination screen finishes itself once it has started the results.
		assertTrue(d.isFinishing());

		Activity r = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
		PullToRefreshListView list = r.findViewById(R.id.act_search_result_list);
		pages(list, 12);
		assertEquals("香港", ((TextView) r.findViewById(R.id.title)).getText().toString());
		// Position 1 is data row 0, so the detail must carry tour(list, 0)'s id.
		list.getRefreshableView().performItemClick(null, 1, 1);
		Intent detail = shadowOf(r).getNextStartedActivity();
		assertEquals(tour(list, 0).getTour_id(), ((TourBrief) detail.getSerializableExtra("bean")).getTour_id());

		Activity d2 = Robolectric.buildActivity(SearchDestinationActivity.class).setup().get();
		((EditText) d2.findViewById(R.id.et)).setText("巴黎");
		d2.findViewById(R.id.search).performClick();
		Activity r2 = Robolectric.buildActivity(SearchResultActivity.class, shadowOf(d2).getNextStartedActivity())
				.setup().get();
		PullToRefreshListView list2 = r2.findViewById(R.id.act_search_result_list);
		// 巴黎 matches a single tour, so there is no second page to check.
		Tests.idleUntil(() -> rows(list2) == 1);
		assertEquals("广州出发 巴黎7天5晚", tour(list2, 0).getName());
		r2.findViewById(R.id.back).performClick();
		assertTrue(r2.isFinishing());
	}

	/** A tour without pictures shows the default image in the destination's tours, in a row that showed another's. */
	@Test
	public void searchResultTourWithoutPictures() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("dst", "香港");
		Activity r = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
		PullToRefreshListView list = r.findViewById(R.id.act_search_result_list);
		Tests.idleUntil(() -> rows(list) == 10);
		CountryTourActivityTest.tourWithoutPictures(list.getRefreshableView());
	}

	/** The hot destinations' text is 7dp, on a dense screen too. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void searchDestinationTextSize() {
		Activity d = Robolectric.buildActivity(SearchDestinationActivity.class).setup().get();
		TextView hongKong = Tests.text(d.findViewById(R.id.act_search_dst_grid), "香港");
		// At xhdpi the density is 2, so 7dp gives 14 pixels; the half-pixel delta allows for
		// rounding.
		assertEquals(14f, hongKong.getTextSize(), 0.5f); // 7dp at density 2
	}

	/** Page 1 shows ten, a pull-up adds the last two, another pull-up gets "no more" and leaves the list. */
	private static void pages(PullToRefreshListView list, int total) throws Exception {
		// Expects 10 rows first, then total after one pull-up; with total 12 that is 10 and then
		// 12. A second pull-up must bring the "no more" toast and leave the count at total.
		Tests.idleUntil(() -> rows(list) == 10);
		Tests.pull(list, false);
		Tests.idleUntil(() -> rows(list) == total);
		Tests.pull(list, false);
		Tests.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(total, rows(list));
	}

	/** Data rows of a pull list (its row 0 is the refresh header). */
	private static int rows(PullToRefreshListView list) {
		// Subtracts the refresh header, which the inner ListView counts as row 0.
		return list.getRefreshableView().getCount() - 1;
	}

	private static TourBrief tour(PullToRefreshListView list, int k) {
		// Adds one to skip the refresh header.
		return (TourBrief) list.getRefreshableView().getItemAtPosition(k + 1);
	}

	/** The popup on show once its request (if any) has answered. */
	private static PopupWindow popup() throws Exception {
		// Waits because the popup can appear only after the request behind it has answered.
		Tests.idleUntil(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void click(PopupWindow p, int list, int row) {
		// The half-second idle lets the list that the previous choice fills be ready before one of
		// its rows is clicked.
		idle();
		ListView l = p.getContentView().findViewById(list);
		l.performItemClick(null, row, row);
	}

	private static void idle() {
		// Advances the main looper's clock by 500 ms and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
