package cn.sytevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.sytevo.app.standin.StandInServer;
import cn.sytevo.app.ui.HomeActivity;
import cn.sytevo.app.ui.SplashActivity;

/**
 * The start: plays the host. It starts the stand-in server, resolves the launcher from the manifest, starts it, lets
 * the splash's delayed message fire, follows to the home screen, lets the home page load from the server, prints
 * each screen's visible texts and saves target/screenshots/start-N.png. Also the test of the start.
 * Run alone: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()); // MAIN/LAUNCHER
		assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		show(Robolectric.buildActivity(activityClass(launch), launch).setup().get(), "start-1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300)); // the splash's 3.2 s message fires
		Intent next = nextActivity(app, HomeActivity.class.getName());
		Activity home = Robolectric.buildActivity(activityClass(next), next).setup().get();
		// the home page loads from the stand-in server: its first tour's name shows
		Tests.idleUntil(() -> Screens.visibleTexts(home).contains("香港迪士尼乐园门票"));
		show(home, "start-2");
	}

	/** The next started activity of that class; others started on the way (the topic star) are shown too. */
	private static Intent nextActivity(Application app, String name) throws Exception {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (i.getComponent().getClassName().equals(name)) return i;
		}
		throw new AssertionError(name + " was not started");
	}

	private static Class<? extends Activity> activityClass(Intent i) throws ClassNotFoundException {
		return Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
	}

	private static void show(Activity a, String shot) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // let list swing-in animations end
		System.out.println("== " + a.getClass().getName());
		for (String t : Screens.visibleTexts(a)) System.out.println("   text: " + t);
		System.out.println("   screenshot: " + Screens.save(a, shot));
	}
}
