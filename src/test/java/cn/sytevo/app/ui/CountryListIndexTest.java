package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.sytevo.hk.R;

import cn.sytevo.app.Screens;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.ContinentBean;
import cn.sytevo.app.standin.StandInServer;
import cn.sytevo.app.widget.DragLayout;
import cn.sytevo.app.widget.LetterSlideBar;

/**
 * All places by pinyin initial: 澳门 A, 法国 F, 日本 R, 泰国 T, 香港 X. A small phone's screen, so that the list
 * scrolls. Nothing in the app starts the activity (started here by Intent) or hosts the fragment (hosted here in
 * HomeActivity, whose drawer the fragment opens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp")
public class CountryListIndexTest {
	@Before
	public void server() {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** Touches the letter on the slide bar (down, or up to let go). */
	private static void touch(LetterSlideBar bar, char letter, int action) {
		// The bar's height is split into 26 equal slots from A, and the touch lands at the centre
		// of the letter's slot. For example, X is index 23, so y = 23.5 × height / 26.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, bar.getWidth() / 2f,
				(letter - 'A' + 0.5f) * bar.getHeight() / 26, 0);
		bar.dispatchTouchEvent(e);
		// Recycling hands the event back to the MotionEvent pool once it has been dispatched.
		e.recycle();
	}

	/** Taps the country's row: it opens ProductListActivity with the country and its continent. */
	private static void open(Activity activity, View root, String country, int continent) {
		ListView list = (ListView) root.findViewById(R.id.act_coutry_list_index_listview);
		// Finds the TextView that shows the name and taps its parent row. The position is asked of
		// the list, so it stays correct after scrolling.
		View row = (View) Tests.text(list, country).getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent products = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), products.getComponent().getClassName());
		assertEquals("listIndex", products.getStringExtra("from"));
		assertEquals(country, ((ContinentBean.CountryBean) products.getSerializableExtra("countryBean")).getCountryNameCh());
		assertEquals(continent, ((ContinentBean) products.getSerializableExtra("continentBean")).getId());
		assertEquals(2, ((List<?>) products.getSerializableExtra("listContinent")).size());
	}

	@Test
	public void lettersJumpAndACountryOpensItsTours() throws Exception {
		CountryListIndexActivity activity = Robolectric.buildActivity(CountryListIndexActivity.class).setup().get();
		Tests.idleUntil(() -> Screens.visibleTexts(activity).containsAll(List.of("全部目的地", "A", "澳门", "F", "法国")));
		View root = activity.getWindow().getDecorView();
		// Before any jump, the last place, 香港, is not yet on screen.
		assertNull(Tests.text(root, "香港"));
		LetterSlideBar bar = (LetterSlideBar) activity.findViewById(R.id.act_coutry_list_index_letter_slideBar);
		TextView tip = (TextView) activity.findViewById(R.id.act_coutry_list_index_letter_tip);
		touch(bar, 'X', MotionEvent.ACTION_DOWN);
		// While the letter is held down, the tip shows that letter. Letting go hides the tip
		// again.
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("X", tip.getText().toString());
		touch(bar, 'X', MotionEvent.ACTION_UP);
		assertEquals(View.INVISIBLE, tip.getVisibility());
		// After the jump, 香港 is on screen and 澳门, at the top, has scrolled away.
		Tests.idleUntil(() -> Tests.text(root, "香港") != null && Tests.text(root, "澳门") == null);
		open(activity, root, "香港", 1);

		// a letter no country starts with leaves the list where it is
		touch(bar, 'B', MotionEvent.ACTION_DOWN);
		touch(bar, 'B', MotionEvent.ACTION_UP);
		// Idling 500 ms gives any scroll time to run. 香港 must still be shown, so B, which no place
		// starts with, moved nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotNull(Tests.text(root, "香港"));
		touch(bar, 'F', MotionEvent.ACTION_DOWN);
		touch(bar, 'F', MotionEvent.ACTION_UP);
		Tests.idleUntil(() -> Tests.text(root, "法国") != null && Tests.text(root, "澳门") == null);
		// 法国 belongs to continent 2, while 香港 and 日本 belong to continent 1.
		open(activity, root, "法国", 2);
	}

	@Test
	public void aSecondOpenReadsTheSavedPlaces() throws Exception {
		CountryListIndexActivity first = Robolectric.buildActivity(CountryListIndexActivity.class).setup().get();
		Tests.idleUntil(() -> Screens.visibleTexts(first).contains("澳门"));
		try {
			// With the server offline, the second activity can only list places saved by the first
			// one.
			StandInServer.offline(true);
			CountryListIndexActivity again = Robolectric.buildActivity(CountryListIndexActivity.class).setup().get();
			Tests.idleUntil(() -> Screens.visibleTexts(again).contains("澳门"));
		} finally {
			// Put back online in finally so later tests reach the server even if the wait failed.
			StandInServer.offline(false);
		}
	}

	/** The fragment put in the home screen's container, once it lists the places. */
	private static CountryListIndexFragment hostedIn(HomeActivity home) throws InterruptedException {
		// Waits for HomeActivity's own first fragment so that fragment is not added after this one
		// and put over it.
		Tests.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.act_home_container) != null);
		CountryListIndexFragment fragment = new CountryListIndexFragment();
		home.getSupportFragmentManager().beginTransaction().replace(R.id.act_home_container, fragment).commit();
		Tests.idleUntil(() -> fragment.getView() != null && Tests.text(fragment.getView(), "澳门") != null);
		return fragment;
	}

	@Test
	public void fragmentInHomeOpensTheDrawerAndACountry() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		CountryListIndexFragment fragment = hostedIn(home);
		View root = fragment.getView();
		assertEquals("全部目的地", ((TextView) root.findViewById(R.id.layout_header_2_top_title)).getText().toString());
		root.findViewById(R.id.layout_header_2_left_view).performClick();
		// The header's left view opens the home drawer, and the test waits until the drawer
		// reports Open.
		Tests.idleUntil(() -> home.getDragLayout().getStatus() == DragLayout.Status.Open);
		open(home, root, "日本", 1);
	}

	/** The fragment's view made again, on the way back from another page, lists each place once. */
	@Test
	public void fragmentShownAgainListsEachPlaceOnce() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		CountryListIndexFragment fragment = hostedIn(home);
		// The row count is taken before leaving. The fragment is then replaced onto the back
		// stack, its view is destroyed, and it is popped back. The count must be unchanged, so
		// rows added again on top of the kept data would fail the test.
		int rows = ((ListView) fragment.getView().findViewById(R.id.act_coutry_list_index_listview)).getCount();
		home.getSupportFragmentManager().beginTransaction().replace(R.id.act_home_container, new Fragment())
				.addToBackStack(null).commit();
		Tests.idleUntil(() -> fragment.getView() == null);
		home.getSupportFragmentManager().popBackStack();
		Tests.idleUntil(() -> fragment.getView() != null && Tests.text(fragment.getView(), "澳门") != null);
		assertEquals(rows, ((ListView) fragment.getView().findViewById(R.id.act_coutry_list_index_listview)).getCount());
	}
}
