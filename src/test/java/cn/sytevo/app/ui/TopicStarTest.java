/*
 * Tests the "topic star" shown at start-up. The splash screen starts InitService. The test runs
 * that service itself, then runs the TopicStarService it starts. That service fetches the star,
 * keeps it in topicStar.dat together with its picture, and hands a new star on to
 * TopicStarActivity. The tests check what was kept, what the screen shows, where its buttons lead,
 * and how a second start-up and a missing picture behave. Started activity intents are collected
 * in `started`, because reading them from the shadow application removes them.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.TopicStar;
import cn.sytevo.app.standin.StandInServer;
import com.sytevo.hk.R;

@RunWith(RobolectricTestRunner.class)
public class TopicStarTest {
	private Application app;
	/**
	 * Accumulates every activity intent taken from the application, so a class can be looked up
	 * more than once.
	 */
	private final List<Intent> started = new ArrayList<>();

	@Before
	public void setUp() {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	/** The splash starts InitService; the host runs it, and the TopicStarService it starts. */
	private TopicStarService runStartServices() {
		Intent init = shadowOf(app).getNextStartedService();
		assertEquals(InitService.class.getName(), init.getComponent().getClassName());
		// Only InitService's start command produces the TopicStarService intent, so the two
		// services must run in this order.
		Robolectric.buildService(InitService.class, init).create().startCommand(0, 1);
		Intent star = shadowOf(app).getNextStartedService();
		assertEquals(TopicStarService.class.getName(), star.getComponent().getClassName());
		return Robolectric.buildService(TopicStarService.class, star).create().startCommand(0, 1).get();
	}

	/** The started activity of that class, among those started so far. */
	private Intent started(Class<?> c) {
		// Drains the application's queue into `started` before searching, so intents read on
		// earlier calls are still found.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			started.add(i);
		for (Intent i : started)
			if (i.getComponent().getClassName().equals(c.getName()))
				return i;
		return null;
	}

	/** The app's start: the splash, then the services it starts, until the new star is handed on. */
	private TopicStarActivity startWithNewStar() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		runStartServices();
		// The star is handed on asynchronously after the service's download, so the test polls
		// until the TopicStarActivity intent shows up.
		Tests.idleUntil(() -> started(TopicStarActivity.class) != null);
		return Robolectric.buildActivity(TopicStarActivity.class, started(TopicStarActivity.class)).setup().get();
	}

	@Test
	public void startFetchesStarAndShowsIt() throws Exception {
		TopicStarActivity a = startWithNewStar();
		@SuppressWarnings("unchecked")
		ArrayList<TopicStar> kept = (ArrayList<TopicStar>) SytevoApplication.getInstance().readObject("topicStar.dat");
		// Exactly one star is kept, the one with id 7.
		assertEquals(1, kept.size());
		assertEquals(7, kept.get(0).getId());
		// The title is set with two spaces on each side, and the test compares the padded text.
		assertEquals("  维港夜色  ", ((TextView) a.findViewById(R.id.act_tipic_star_title)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.act_tipic_star_desc)).getText().toString().contains("乘船看幻彩咏香江"));
		// The picture has been loaded from the kept file as a bitmap background.
		assertTrue(a.findViewById(R.id.act_tipic_star_img).getBackground() instanceof BitmapDrawable);

		a.findViewById(R.id.act_tipic_star_go_detail).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebBrowserStarTopicActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(kept.get(0).getOpen_url(), web.getStringExtra("url"));
		// Going to the detail closes the star screen.
		assertTrue(a.isFinishing());

		WebBrowserStarTopicActivity page = Robolectric.buildActivity(WebBrowserStarTopicActivity.class, web).setup().get();
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.act_web_browser_webview)).getLastLoadedUrl());
		page.onBackPressed(); // the star's page goes back to the home screen
		assertHome(shadowOf(page).getNextStartedActivity());
		assertTrue(page.isFinishing());
	}

	private static void assertHome(Intent i) {
		assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
		// Both exits must reuse the existing home screen: CLEAR_TOP must be set.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void homeButtonKnownStarAndMissingImage() throws Exception {
		TopicStarActivity a = startWithNewStar();
		a.findViewById(R.id.act_tipic_star_go_home).performClick();
		assertHome(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());

		// the next start finds the same star already kept: no second download, nothing handed on
		Intent intent = started(TopicStarActivity.class);
		started.clear();
		Robolectric.buildActivity(SplashActivity.class).setup();
		TopicStarService service = runStartServices();
		// The service stops itself without handing anything on, so the test waits for the stop and
		// then finds no new TopicStarActivity start.
		Tests.idleUntil(() -> shadowOf(service).isStoppedBySelf());
		assertNull(started(TopicStarActivity.class));
		assertEquals(1, ((ArrayList<?>) SytevoApplication.getInstance().readObject("topicStar.dat")).size());

		// a star whose picture is not in the app's files: the screen goes straight home
		assertTrue(new File(app.getFilesDir(), "star7.png").delete());
		TopicStarActivity b = Robolectric.buildActivity(TopicStarActivity.class, intent).setup().get();
		assertHome(shadowOf(b).getNextStartedActivity());
		assertTrue(b.isFinishing());
	}
}
