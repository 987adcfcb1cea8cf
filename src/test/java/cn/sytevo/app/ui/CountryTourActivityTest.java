/*
 * Drives CountryTourActivity under Robolectric against StandInServer, which each test starts
 * fresh, and checks paging, the city, theme and order filters, row pictures, and the case with no
 * country. open() builds the screen with the first country of the server's location/querycountry
 * answer and then waits for ten tour rows. It also sets activity and list, which rows(), label()
 * and the tests read, so open() must run first. popup(), pick() and tourWithoutPictures() are
 * static so other tests in the package can reuse them, and settle() after each test lets pending
 * work finish before the next test.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytevo.hk.R;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.ContinentBean;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.standin.StandInServer;

/** A country's tours (香港: 12 tours in three cities), with the city, theme and order filters and paging. */
@RunWith(RobolectricTestRunner.class)
public class CountryTourActivityTest {
	/**
	 * Both fields are set by open() and stay null until then.
	 */
	private CountryTourActivity activity;
	private PullToRefreshListView list;

	@Before
	public void server() {
		StandInServer.start();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone's touch screen
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** Opens the screen as the country grid does: extra "country", the server's 香港; waits for the first page. */
	private void open() throws Exception {
		// Takes continentList[0].countryList[0] from the server's answer and turns it into the
		// CountryBean that the activity reads from extra "country". Gson maps the JSON fields by
		// name.
		JSONObject hk = new JSONObject(StandInServer.call("location/querycountry")).getJSONObject("data")
				.getJSONArray("continentList").getJSONObject(0).getJSONArray("countryList").getJSONObject(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountryTourActivity.class)
				.putExtra("country", new Gson().fromJson(hk.toString(), ContinentBean.CountryBean.class));
		// setup() runs create, start and resume, so the first page request has already gone out
		// when the wait below begins.
		activity = Robolectric.buildActivity(CountryTourActivity.class, intent).setup().get();
		list = (PullToRefreshListView) activity.findViewById(R.id.act_country_tour_list);
		// Ten rows is the first page: of the country's twelve tours, the second page brings the
		// remaining two.
		Tests.idleUntil(() -> rows() == 10);
	}

	/** Tour rows shown (the list's row 0 is the refresh header). */
	private int rows() {
		// The header counts as an item, so a list count of 11 means 10 tours.
		return list.getRefreshableView().getCount() - 1;
	}

	private String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static View popup() {
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns null both when no pop-up was ever made and when the latest one is no longer
		// showing, so callers can wait on it.
		return pop == null || !pop.isShowing() ? null : pop.getContentView();
	}

	/** Taps the row with that text in the pop-up that shows. */
	static void pick(String text) throws InterruptedException {
		// Waits for the row text as well as the window, so the tap below finds its row.
		Tests.idleUntil(() -> popup() != null && Tests.text(popup(), text) != null);
		View row = Tests.text(popup(), text);
		// The matched view's parent is taken to be the ListView itself, so the text must be a
		// row's top view; performItemClick then fires the list's item listener at that row's
		// position, as a tap would.
		ListView rows = (ListView) row.getParent();
		rows.performItemClick(row, rows.getPositionForView(row), 0);
	}

	@Test
	public void toursPageByPageAndOpen() throws Exception {
		open();
		assertEquals("香港", label(R.id.title));
		assertEquals("香港全部", label(R.id.act_country_tour_city));
		assertEquals("全部主题", label(R.id.act_country_tour_theme));
		// Going by the counts asserted here, pull(list, false) asks for the next page, taking 10
		// rows to 12. A second such pull finds nothing and shows a toast with 12 rows left, and
		// pull(list, true) reloads page one, back to 10.
		Tests.pull(list, false);
		Tests.idleUntil(() -> rows() == 12);
		Tests.pull(list, false);
		Tests.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows());
		Tests.pull(list, true);
		Tests.idleUntil(() -> rows() == 10);

		// After ordering by price from high to low, the row of 北京出发 香港3天2晚自由行 is clicked at
		// position 1, because position 0 is the refresh header.
		activity.findViewById(R.id.act_country_tour_order).performClick();
		pick("价格从高到低");
		Tests.idleUntil(() -> Tests.text(list, "北京出发 香港3天2晚自由行") != null);
		assertEquals("价格从高到低", label(R.id.act_country_tour_order));
		View first = (View) Tests.text(list, "北京出发 香港3天2晚自由行").getParent();
		list.getRefreshableView().performItemClick(first, 1, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(TourDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The clicked tour travels as extra "bean", and the application records
		// CountryTourActivity as its before-pay class.
		assertEquals(1012, ((TourBrief) detail.getSerializableExtra("bean")).getTour_id());
		assertEquals(CountryTourActivity.class, SytevoApplication.getInstance().getBeforePayClazz());
	}

	@Test
	public void cityAndThemeFilter() throws Exception {
		open();
		activity.findViewById(R.id.act_country_tour_city).performClick();
		// Picking 九龙 narrows the list to its five tours and sets the title to country-city.
		pick("九龙");
		Tests.idleUntil(() -> rows() == 5);
		assertEquals("香港-九龙", label(R.id.title));
		activity.findViewById(R.id.act_country_tour_theme).performClick();
		// The theme pop-up has two levels: 美食 opens its sub-themes, and 海鲜 then filters down to
		// one tour.
		pick("美食");
		pick("海鲜");
		Tests.idleUntil(() -> rows() == 1 && Tests.text(list, "西贡海鲜大餐") != null);
		assertEquals("海鲜", label(R.id.act_country_tour_theme));

		// back to the whole country: the theme is cleared too
		activity.findViewById(R.id.act_country_tour_city).performClick();
		pick("香港全部");
		Tests.idleUntil(() -> rows() == 10);
		assertEquals("全部主题", label(R.id.act_country_tour_theme));
	}

	/** A tour without pictures (天坛大佛+宝莲禅寺) shows the default image in a row that showed another tour's. */
	@Test
	public void aTourWithoutPicturesShowsTheDefaultImage() throws Exception {
		open();
		tourWithoutPictures(list.getRefreshableView());
	}

	/** Scrolls the rows, once the first tour's picture shows, to the tour without pictures: it shows the default. */
	static void tourWithoutPictures(ListView rows) throws InterruptedException {
		// Waits until the first tour's picture has loaded, so that rows reused while scrolling
		// hold a real picture before the tour without one is bound.
		Tests.idleUntil(() -> image(rows, "香港迪士尼乐园门票") != R.drawable.image_default);
		// Scrolls a quarter of the list's height at a time, at most 20 times, idling 100 ms after
		// each step so rows rebind; it stops as soon as the wanted tour's text exists.
		for (int k = 0; k < 20 && Tests.text(rows, "天坛大佛+宝莲禅寺") == null; k++) {
			rows.scrollListBy(rows.getHeight() / 4);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		Tests.settle(); // the pictures asked for have come
		assertEquals(R.drawable.image_default, image(rows, "天坛大佛+宝莲禅寺"));
	}

	/** The resource of the picture in the tour's row (a loaded picture has none). */
	private static int image(ListView rows, String tour) {
		View row = Tests.text(rows, tour);
		// Climbs from the text view up to the row, the view whose parent is the list, because the
		// image id is looked up inside that row.
		while (row.getParent() != rows)
			row = (View) row.getParent();
		return shadowOf(((ImageView) row.findViewById(R.id.listview_mall_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void withoutACountryNothingLoads() {
		// With no extra at all, the activity is expected to show 无数据.
		Robolectric.buildActivity(CountryTourActivity.class).setup();
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
	}
}
