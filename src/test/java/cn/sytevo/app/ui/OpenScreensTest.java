/*
 * Builds single screens with Robolectric and checks the texts they show and the intents their
 * buttons start. next() takes the next intent the application recorded and checks its action and
 * data. Each click must therefore be followed by its next() call before the following click.
 * dial() uses next() for both call buttons, so the same check runs on ContactUsActivity's decor
 * view and on ContactUsFragment's view. The topic check reads a URL from StandInServer's home-page
 * answer and starts WebBrowserActivity with the same extras HomeFragment sends.
 */
package cn.sytevo.app.ui;

import static cn.sytevo.app.ui.HomeActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sytevo.app.Screens;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.standin.StandInServer;
import com.sytevo.hk.R;

/** Screens that open and show, started with their callers' extras; contact us dials and links out. */
@RunWith(RobolectricTestRunner.class)
public class OpenScreensTest {
	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	private static Intent next(String action, String data) {
		// Reads from the application's shadow rather than an activity's, so starts from activities
		// and fragments are both seen; each call takes one intent, matching it to the click just
		// made.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(action, i.getAction());
		assertEquals(data, i.getDataString());
		return i;
	}

	/** Taps the two call buttons of a contact-us view. */
	private static void dial(View screen) {
		screen.findViewById(R.id.fra_contact_us_domestic).performClick();
		next(Intent.ACTION_DIAL, "tel:4000000000");
		screen.findViewById(R.id.fra_contact_us_overseas).performClick();
		// The domestic and overseas buttons dial different numbers, so the order of these checks
		// matters.
		next(Intent.ACTION_DIAL, "tel:+860000000000");
	}

	@Test
	public void contactUsDialsAndLinksOut() {
		Activity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		assertTrue(Screens.visibleTexts(contact).contains("联系我们"));
		// The version shown must equal the one the application reports.
		assertTrue(Screens.visibleTexts(contact).contains(SytevoApplication.getInstance().getVersion()));
		dial(contact.getWindow().getDecorView());
		contact.findViewById(R.id.fra_contact_us_web).performClick();
		next(Intent.ACTION_VIEW, "http://www.travelshop.example");
		// A long click on the version starts an ACTION_VIEW chat link rather than a dial.
		contact.findViewById(R.id.version).performLongClick();
		next(Intent.ACTION_VIEW, "mqqwpa://im/chat?chat_type=wpa&uin=100000000");

		// The fragment needs a host activity. executePendingTransactions runs the commit at once,
		// so getView() is non-null when dial() uses it.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ContactUsFragment fragment = new ContactUsFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		dial(fragment.getView());
	}

	@Test
	public void aboutTermsBrowserLabAndQuickLoginOpen() throws Exception {
		Activity about = Robolectric.buildActivity(AboutSytevoActivity.class).setup().get();
		assertTrue(Screens.visibleTexts(about).contains(SytevoApplication.getInstance().getVersion()));
		about.findViewById(R.id.act_about_guide).performClick();
		// The guide screen is started with from=about.
		assertEquals("about", shadowOf(about).getNextStartedActivity().getStringExtra("from"));

		Activity terms = Robolectric.buildActivity(SytevoServiceItemsActivity.class).setup().get();
		assertTrue(Screens.visibleTexts(terms).contains("乐途服务条款"));
		String page = shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/html/agreenment.html", page);
		// Strips the asset prefix to get a path such as "html/agreenment.html"; opening it throws
		// if the page the WebView loaded is not among the app's assets.
		terms.getAssets().open(page.substring("file:///android_asset/".length())).close();

		StandInServer.start(); // a topic of the home page, with the extras HomeFragment sends
		// Takes data.themeList[0].subList[2] from the home answer for destination 140 and reads
		// its open_url.
		JSONObject topic = new JSONObject(StandInServer.call("custom/home/themeAndTour?destinationId=140"))
				.getJSONObject("data").getJSONArray("themeList").getJSONObject(0).getJSONArray("subList").getJSONObject(2);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class);
		i.putExtra("url", topic.getString("open_url")).putExtra("title", "专题推荐");
		Activity browser = Robolectric.buildActivity(WebBrowserActivity.class, i).setup().get();
		assertTrue(Screens.visibleTexts(browser).contains("专题推荐"));
		assertEquals(topic.getString("open_url"),
				shadowOf((WebView) browser.findViewById(R.id.act_web_browser_webview)).getLastLoadedUrl());

		// Each screen must get through setup without finishing itself.
		for (Class<? extends Activity> screen : new Class[] { LabActivity.class, QuickLoginActivity.class })
			assertFalse(Robolectric.buildActivity(screen).setup().get().isFinishing());
		// Expects nextStarted() to report nothing started by the screens above.
		assertEquals(null, nextStarted());
	}
}
