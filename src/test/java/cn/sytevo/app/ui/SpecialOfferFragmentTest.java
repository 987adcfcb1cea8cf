/*
 * Tests paging of the special-offers list inside MainActivity's tab container. The fragment is
 * swapped in by hand, and the test waits for its list view to exist. It then counts adapter rows
 * as pages arrive, pulls up twice to load more until the server reports no more data, and pulls
 * down to reload the first page. Finally it opens one offer and checks that the detail intent
 * carries the tapped tour.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytevo.hk.R;

import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.standin.StandInServer;

/**
 * Special offers (tours at 8折 or less: 14 in the catalogue), with load more. No screen of the app hosts this
 * fragment: the test puts it in MainActivity's tab container, as MainActivity does with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialOfferFragmentTest {
	@Before
	public void server() {
		StandInServer.start();
		// Touch mode is set before the fragment is built, so the pull gestures that Tests.pull
		// performs behave as they would on a touch screen.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone's touch screen
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	@Test
	public void offersPageByPageAndOpen() throws Exception {
		MainActivity main = DestinationFragmentTest.main();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.act_main_container, new SpecialOfferFragment())
				.commit();
		// The commit runs asynchronously, so the test waits until the list view has been attached.
		Tests.idleUntil(() -> main.findViewById(R.id.frag_specialoffer_list) != null);
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.frag_specialoffer_list);
		// Eleven rows is the header plus a first page of ten offers.
		Tests.idleUntil(() -> list.getRefreshableView().getCount() == 11); // row 0 is the refresh header
		Tests.pull(list, false);
		// The second page adds the remaining four of the fourteen offers, giving 1 + 14 = 15.
		Tests.idleUntil(() -> list.getRefreshableView().getCount() == 15);
		Tests.pull(list, false);
		Tests.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		// The third pull finds nothing new, so the count stays at 15.
		assertEquals(15, list.getRefreshableView().getCount());

		Tests.pull(list, true);
		// Pulling down reloads from the start, replacing the rows with the first page: back to 11.
		Tests.idleUntil(() -> list.getRefreshableView().getCount() == 11);
		View first = (View) Tests.text(list, "深水埗茶餐厅美食之旅").getParent();
		assertNotNull(Tests.text(first, "8折"));
		assertNotNull(Tests.text(first, "￥280"));
		// Position 1 is the first offer, because position 0 is the header.
		list.getRefreshableView().performItemClick(first, 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(TourDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1006, ((TourBrief) detail.getSerializableExtra("bean")).getTour_id());
	}
}
