/*
 * Tests MainActivity's destination tab against StandInServer. main() starts MainActivity and waits
 * until a fragment sits in act_main_container, and tab() then clicks one of the tab views. The
 * tests read the country grid and the Intents its clicks start, and they check the reload after a
 * start while the server is offline. main() and tab() are static so other tests can reuse them.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sytevo.hk.R;

import cn.sytevo.app.Screens;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.ContinentBean;
import cn.sytevo.app.standin.StandInServer;

/** MainActivity's second tab: the country grid, a country opening its tours, the search, the reload. */
@RunWith(RobolectricTestRunner.class)
public class DestinationFragmentTest {
	@Before
	public void server() {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** MainActivity, started by Intent, once its first tab shows. */
	static MainActivity main() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		// Returns only once the container holds a fragment, so tab clicks never come before the
		// first tab is in place.
		Tests.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.act_main_container) != null);
		return main;
	}

	/** MainActivity with that tab clicked. */
	static MainActivity tab(int tab) throws InterruptedException {
		MainActivity main = main();
		main.findViewById(tab).performClick();
		return main;
	}

	@Test
	public void countriesOpenTheirTours() throws Exception {
		MainActivity main = tab(R.id.act_main_menu_tab2);
		Tests.idleUntil(() -> Screens.visibleTexts(main).contains("日本"));
		assertTrue(Screens.visibleTexts(main).containsAll(java.util.List.of("香港", "HongKong", "12", "澳门", "法国")));
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The text's parent is taken to be the grid cell, and its position picks the item handed
		// to the click listener, which starts CountryTourActivity with that country in extra
		// "country".
		View japan = (View) Tests.text(grid, "日本").getParent();
		grid.performItemClick(japan, grid.getPositionForView(japan), 0);
		Intent tours = shadowOf(main).getNextStartedActivity();
		assertEquals(CountryTourActivity.class.getName(), tours.getComponent().getClassName());
		ContinentBean.CountryBean country = (ContinentBean.CountryBean) tours.getSerializableExtra("country");
		assertEquals("日本", country.getCountryNameCh());
		assertEquals(142, country.getId());

		main.findViewById(R.id.search).performClick();
		assertEquals(SearchDestinationActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reloadsAfterAFailedLoad() throws Exception {
		MainActivity main;
		try {
			// offline(false) sits in finally so that a failed wait can't leave the server offline
			// for later tests.
			StandInServer.offline(true);
			main = tab(R.id.act_main_menu_tab2);
			Tests.idleUntil(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StandInServer.offline(false);
		}
		// Once the server is back online, tapping the reload text loads the grid again.
		Tests.idleUntil(() -> Tests.text(main.getWindow().getDecorView(), "点击重新加载") != null);
		Tests.text(main.getWindow().getDecorView(), "点击重新加载").performClick();
		Tests.idleUntil(() -> Screens.visibleTexts(main).contains("香港"));
	}
}
