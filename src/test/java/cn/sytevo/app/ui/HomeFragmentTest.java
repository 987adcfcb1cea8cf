/*
 * Checks HomeFragment's rows and taps against the JSON that StandInServer returns for the home
 * request. setUp launches through HomeActivityTest.start and also fetches the same data directly
 * with StandInServer.call, so the expected names and ids come from the response instead of being
 * written out. The last two tests use ShadowPausedAsyncTask.overrideExecutor to hold the page's
 * refresh task in a list. They then run it on a separate thread at a chosen moment to test how
 * cached rows, the refresh, taps and recreation interleave.
 */
package cn.sytevo.app.ui;

import static cn.sytevo.app.ui.HomeActivityTest.idle;
import static cn.sytevo.app.ui.HomeActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cn.sytevo.app.Screens;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.HomeDataBean;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.standin.StandInServer;
import cn.sytevo.app.widget.DragLayout;
import cn.sytevo.app.widget.PullToZoomScrollViewEx;
import com.google.gson.Gson;
import com.sytevo.hk.R;

/** The home page (HomeFragment) from the app's start, loaded from HOME_DATA. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	private HomeActivity home;
	private View page;
	private JSONObject data;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		home = start().get();
		page = home.getSupportFragmentManager().getFragments().get(0).getView();
		// The "data" object holds the topThemeList, themeList and tourList arrays that the tests
		// compare against.
		data = new JSONObject(StandInServer.call("custom/home/themeAndTour?destinationId=140")).getJSONObject("data");
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	private static Intent next(Class<?> screen) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// When nothing was started, i is null and the assertion line throws.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private JSONObject item(String list, int i) throws Exception {
		return data.getJSONArray(list).getJSONObject(i);
	}

	@Test
	public void showsTopThemesThemeRowsAndToursOfTheServer() throws Exception {
		List<String> texts = Screens.visibleTexts(home);
		for (String list : new String[] { "topThemeList", "themeList", "tourList" }) {
			JSONArray items = data.getJSONArray(list);
			for (int i = 0; i < items.length(); i++)
				assertTrue(list + " " + i, texts.contains(items.getJSONObject(i).getString("name")));
		}
		ListView tours = (ListView) page.findViewById(R.id.home_tour_listview);
		// The list lays out one row per tour, so all of them are on screen.
		assertEquals(data.getJSONArray("tourList").length(), tours.getChildCount());
	}

	@Test
	public void tourThemeAndTopicOpenTheirScreens() throws Exception {
		ListView tours = (ListView) page.findViewById(R.id.home_tour_listview);
		// Position 1 is the second tour; its tour_id must arrive as the "id" string extra.
		tours.performItemClick(tours.getChildAt(1), 1, 0);
		assertEquals("" + item("tourList", 1).getInt("tour_id"), next(TourDetailActivity.class).getStringExtra("id"));

		((ViewGroup) ((ViewGroup) page.findViewById(R.id.home_dst_index_ll)).getChildAt(0)).getChildAt(1).performClick();
		Intent theme = next(ProductListActivity.class);
		assertEquals(item("topThemeList", 1).getInt("themeId"), theme.getIntExtra("themeId", 0));
		assertEquals(item("topThemeList", 1).getString("name"), theme.getStringExtra("themeName"));
		assertEquals("homeTheme", theme.getStringExtra("from"));

		View row = ((ListView) page.findViewById(R.id.home_theme_listview)).getChildAt(0);
		JSONArray sub = item("themeList", 0).getJSONArray("subList"); // two themes (type 1), then a topic (type 2)
		row.findViewById(R.id.listview_home_theme_img1).performClick();
		assertEquals(sub.getJSONObject(0).getInt("themeId"), next(ProductListActivity.class).getIntExtra("themeId", 0));
		// img3 is the third sub item, the topic, which opens a web page at its open_url instead of
		// a product list.
		row.findViewById(R.id.listview_home_theme_img3).performClick();
		Intent topic = next(WebBrowserActivity.class);
		assertEquals(sub.getJSONObject(2).getString("open_url"), topic.getStringExtra("url"));
		assertEquals("专题推荐", topic.getStringExtra("title"));
	}

	@Test
	public void searchBarItsFieldAndTheSearchIconOpenSearch() throws Exception {
		// next consumes each intent, so each of the three views is checked on its own.
		for (int id : new int[] { R.id.header_view_search_bar, R.id.edittext, R.id.fra_home_icon_home_search }) {
			page.findViewById(id).performClick();
			next(SearchViewActivity.class);
		}
	}

	@Test
	public void ordersIconAsksForLoginMenuIconOpensDrawer() throws Exception {
		// While logged out, the right icon shows a toast and starts LoginActivity; after
		// Tests.login the same tap opens the orders.
		page.findViewById(R.id.fra_home_icon_home_right).performClick();
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		next(LoginActivity.class);
		Tests.login();
		page.findViewById(R.id.fra_home_icon_home_right).performClick();
		next(OrderListActivity.class);

		page.findViewById(R.id.fra_home_icon_home_menu).performClick();
		idle(1000);
		assertEquals(DragLayout.Status.Open, home.getDragLayout().getStatus());
	}

	@Test
	public void toolbarFadesInOnScrollAndATapScrollsToTop() throws Exception {
		// The assignment needs no cast, so this getRootView returns the inner ScrollView, the view
		// whose scroll position sets the toolbar's alpha.
		ScrollView scroll = ((PullToZoomScrollViewEx) page.findViewWithTag("fra_home_scroll_view")).getRootView();
		View toolbar = page.findViewById(R.id.fra_home_tooler);
		// At the top the toolbar background is fully transparent; scrolled past the threshold it
		// is fully opaque (255).
		assertEquals(0, toolbar.getBackground().getAlpha());
		scroll.scrollTo(0, 400); // more than 130 dp
		idle(100);
		assertEquals(255, toolbar.getBackground().getAlpha());
		toolbar.performClick();
		// The smooth scroll only advances when the window is drawn, so 60 frames of 16 ms, about
		// 960 ms, are drawn into this 320 by 470 bitmap.
		android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888));
		for (int f = 0; f < 60; f++) { // frames: the smooth scroll moves as the window is drawn
			idle(16);
			home.getWindow().getDecorView().draw(screen);
		}
		// Once back at the top, the scroll offset and the alpha both return to 0.
		assertEquals(0, scroll.getScrollY());
		assertEquals(0, toolbar.getBackground().getAlpha());
	}

	@Test
	public void aTapWhileTheRefreshArrivesOpensTheTourShown() throws Exception {
		// the next start shows the home page kept from last time (its tours in another order) and refreshes it
		HomeDataBean kept = new Gson().fromJson(data.toString(), HomeDataBean.class);
		// Arrays.asList is backed by the array, so this reverses kept's tour array in place. The
		// cached order then differs from the server's, and a tap resolved against the wrong list
		// would open another tour.
		Collections.reverse(Arrays.asList(kept.getTourList()));
		SytevoApplication.getInstance().saveObject(kept, "HOME_DATA_NAME");
		List<Runnable> refresh = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(refresh::add); // the refresh waits until the test runs it
		HomeActivity again = start().get();
		ListView tours = (ListView) again.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.home_tour_listview);
		// Row 0 shows the first tour of the reversed kept list, which is the server's last tour.
		TourBrief shown = kept.getTourList()[0];
		assertEquals(shown.getName(),
				((TextView) tours.getChildAt(0).findViewById(R.id.listview_main_2_title)).getText().toString());
		// No idle runs between join and the tap, so whatever the refresh posts to the main thread
		// is still queued when the tap reads the row.
		Thread answer = new Thread(refresh.get(0)); // the refresh answers while the kept rows show
		answer.start();
		answer.join();
		tours.performItemClick(tours.getChildAt(0), 0, 0);
		assertEquals("" + shown.getTour_id(), next(TourDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void aRefreshThatArrivesAfterTheScreenTurnedLeavesTheNewPageShowing() throws Exception {
		List<Runnable> refresh = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(refresh::add);
		// Recreating after start queues a second refresh task, one for each page instance.
		HomeActivity turned = start().recreate().get(); // the page kept from last time shows while its refresh runs
		// The loop iterates a copy, so a task queued while these run can't change the list under
		// it.
		for (Runnable r : new ArrayList<>(refresh)) { // both pages' refreshes answer, the old one's too
			Thread answer = new Thread(r);
			answer.start();
			answer.join();
		}
		idle(300); // the tour list takes its adapter 200 ms after the page is built
		ListView tours = (ListView) turned.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.home_tour_listview);
		// The row count equals the server's tour count, so the rebuilt page shows the refreshed
		// list whatever the old page's answer did.
		assertEquals(data.getJSONArray("tourList").length(), tours.getChildCount());
	}
}
