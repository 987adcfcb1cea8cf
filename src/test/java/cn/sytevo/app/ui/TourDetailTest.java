/*
 * Tests the tour detail screens, TourDetailActivity and the older TourDetailTestActivity. The
 * tests cover what a loaded tour shows, and the three ways of naming a tour: an id extra, a
 * TourBrief bean, or a web link. They also cover booking from a price row (login first, sold-out
 * notices, the SKU extras), sharing through a recording IWXAPI and Android's share chooser, and
 * the web page with its image bridge. The Steps helpers build and wait for each screen, and
 * StandInServer supplies the tours and orders.
 */
package cn.sytevo.app.ui;

import static cn.sytevo.app.ui.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;
import com.sytevo.hk.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.bean.SkuListItem;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.bean.TourDetail;
import cn.sytevo.app.standin.StandInServer;

/** The tour detail screens: the tour shown, its images and web page, sharing, and the start of a booking. */
@RunWith(RobolectricTestRunner.class)
public class TourDetailTest {
	@Before
	public void server() {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	@Test
	public void tourFromTheHomeListShowsItsDetailImagesAndWebPage() throws Exception {
		HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class));
		Tests.idleUntil(() -> shows(home, "香港迪士尼乐园门票"));
		ListView tours = home.findViewById(R.id.home_tour_listview);
		tours.performItemClick(tours.getChildAt(0), 0, 0);
		TourDetailActivity a = start(TourDetailActivity.class, next(home));
		Tests.idleUntil(() -> shows(a, "市场价"));
		// Each text is checked separately, and the failing one is named in the assertion message.
		for (String t : new String[] { "香港迪士尼乐园门票", "睡公主城堡", "出发地点:大屿山香港迪士尼乐园", "一日门票", "￥499",
				"市场价￥589", "开始预订", "两日门票", "￥689" })
			assertTrue(t, shows(a, t));
		assertFalse(a.findViewById(R.id.img_sold_out).isShown());

		firstImage(a).performClick();
		WheelImageActivity images = start(WheelImageActivity.class, next(a));
		// The image viewer opens on the first of three images.
		assertTrue(shows(images, "1/3"));

		a.findViewById(R.id.tip).performClick();
		Tests.idleUntil(() -> shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl() != null);
		// The page id is derived from the tour id: 1001 × 19 + 87 = 19106.
		assertEquals("https://m.tourapp.example/tourDetail/" + (1001 * 19 + 87) + ".html?source=mobile",
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void tourIsNamedByBeanOrLinkAndABadIdCloses() throws Exception {
		TourBrief brief = new Gson().fromJson("{\"tour_id\":1003,\"name\":\"山顶缆车\"}", TourBrief.class);
		TourDetailActivity byBean = start(TourDetailActivity.class, intent(TourDetailActivity.class).putExtra("bean", brief));
		assertTrue(shows(byBean, "山顶缆车"));
		Tests.idleUntil(() -> shows(byBean, "往返缆车+摩天台"));

		Intent link = intent(TourDetailActivity.class).setAction(Intent.ACTION_VIEW)
				.setData(Uri.parse("http://m.tourapp.example/tourDetail/" + (1005 * 19 + 87) + ".html"));
		TourDetailActivity byLink = start(TourDetailActivity.class, link);
		Tests.idleUntil(() -> shows(byLink, "昂坪360缆车") && shows(byLink, "水晶车厢往返"));

		// An id that is not a number closes the screen straight away.
		assertTrue(start(TourDetailActivity.class, intent(TourDetailActivity.class).putExtra("id", "x")).isFinishing());
	}

	@Test
	public void soldOutTourAsksToLogInThenTakesAnArrivalNotice() throws Exception {
		TourDetailActivity a = detail(TourDetailActivity.class, 1010);
		assertTrue(a.findViewById(R.id.img_sold_out).isShown());
		assertTrue(shows(a, "到货提醒"));
		// Booking a sold-out tour while logged out leads to the login screen with a toast; after
		// login, the same row opens the arrival notice.
		assertEquals(LoginActivity.class.getName(), book(a, 0).getComponent().getClassName());
		assertEquals("请先登录..", toast());

		Tests.login();
		AddArrivingNoticeActivity notice = start(AddArrivingNoticeActivity.class, book(a, 0));
		assertTrue(shows(notice, "天际100香港观景台"));
		type(notice, R.id.act_add_arriving_notice_contact, "fan@example.com");
		notice.findViewById(R.id.act_add_arriving_notice_submit).performClick();
		Tests.idleUntil(notice::isFinishing);
		assertEquals("提交成功，到货后我们会通知你", toast());
	}

	@Test
	public void bookingStartsWithThePricesOfTheSku() throws Exception {
		Tests.login();
		Intent i = book(detail(TourDetailActivity.class, 1001), 0);
		assertEquals(AddOrderActivity1.class.getName(), i.getComponent().getClassName());
		List<SkuListItem> items = i.getParcelableArrayListExtra("list");
		// Tour 1001's first row carries three SKUs. Index 1 has price 355 and allows from 0 to 5
		// of that ticket.
		assertEquals(3, items.size());
		SkuListItem child = items.get(1);
		assertEquals("儿童(3-11) 355 0-5", child.getName() + " " + child.getPrice() + " " + child.getMinimumCount() + "-"
				+ child.getMaximumCount());
		assertEquals("一日门票", i.getStringExtra("desc"));
		assertEquals(1001, ((TourDetail) i.getSerializableExtra("tourDetail")).getTour_id());
		// Defaults to -1, so an absent extra would fail the test instead of reading as 0.
		assertEquals(1, i.getIntExtra("daysbeforebook", -1));
	}

	@Test
	public void shareHandsOnToWeChatAndToAndroidSharing() throws Exception {
		List<SendMessageToWX.Req> sent = new ArrayList<>();
		// Replaces the application's `wxapi` field with an IWXAPI that records every request, so
		// WeChat sends can be read back.
		ReflectionHelpers.setField(SytevoApplication.getInstance(), "wxapi", new IWXAPI() {
			public boolean registerApp(String appId) {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				return sent.add((SendMessageToWX.Req) req);
			}
		});
		TourDetailActivity a = detail(TourDetailActivity.class, 1003);
		// The popup is reopened before every tap, because a tile tap closes it.
		for (int tile : new int[] { 0, 1, 2, 3 }) {
			a.findViewById(R.id.share).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			GridView grid = pop.getContentView().findViewById(R.id.pop_share_gridview);
			assertEquals(4, grid.getAdapter().getCount());
			grid.performItemClick(null, tile, 0);
		}
		// Only two of the four tiles go to WeChat; the other two start share intents.
		assertEquals(2, sent.size());
		assertEquals(1, sent.get(0).scene); // the tiles send as the code says: 1 to the timeline, 2 to a friend
		assertEquals(0, sent.get(1).scene);
		assertEquals("太平山顶缆车+凌霄阁摩天台", sent.get(1).message.title);
		assertEquals("http://www.tourapp.example", ((WXWebpageObject) sent.get(1).message.mediaObject).webpageUrl);
		// next returns the latest start first, so the first intent comes from tile 3 and the
		// second from tile 2.
		Intent other = next(a).getParcelableExtra(Intent.EXTRA_INTENT); // the latest first
		Intent weibo = next(a).getParcelableExtra(Intent.EXTRA_INTENT); // no Weibo app here: Android's share list
		for (Intent i : new Intent[] { other, weibo })
			assertEquals(Intent.ACTION_SEND + " 太平山顶缆车+凌霄阁摩天台 http://www.tourapp.example",
					i.getAction() + " " + i.getStringExtra(Intent.EXTRA_TEXT));
		// The subject is read from one intent and the MIME type from the other, so both checks fit
		// in one assertion.
		assertEquals("乐游网带你去玩 image/*", other.getStringExtra(Intent.EXTRA_SUBJECT) + " " + weibo.getType());
	}

	@Test
	public void tourWithoutImagesShowsThePlaceholderOnBothScreens() throws Exception {
		for (Class<? extends Activity> c : List.of(TourDetailActivity.class, TourDetailTestActivity.class)) {
			Activity a = detail(c, 1009);
			assertTrue(shows(a, "天坛大佛+宝莲禅寺"));
			// With no images, the first pager page holds the default drawable on both screen
			// classes.
			assertEquals(R.drawable.image_default, shadowOf(firstImage(a).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void aDetailScreenKeepsItsTourWhenAnotherOpensOnTop() throws Exception {
		Tests.login();
		for (Class<? extends Activity> c : List.of(TourDetailActivity.class, TourDetailTestActivity.class)) {
			Activity first = detail(c, 1001);
			detail(c, 1003).finish(); // another tour looked at, then back to the first
			// Booking from the first screen must still carry tour 1001, so opening tour 1003 did
			// not overwrite the first screen's tour.
			assertEquals(1001, ((TourDetail) book(first, 0).getSerializableExtra("tourDetail")).getTour_id());
		}
	}

	@Test
	public void shareBeforeTheTourHasLoadedSharesItsText() throws Exception {
		for (Class<? extends Activity> c : List.of(TourDetailActivity.class, TourDetailTestActivity.class)) {
			Activity a = start(c, intent(c).putExtra("id", "9999")); // no such tour: the detail never loads
			// Tour 9999 never loads, so the test waits only for the loading dialog to close before
			// sharing.
			Tests.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			for (int tile : new int[] { 1, 0 }) {
				a.findViewById(R.id.share).performClick();
				PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				((GridView) pop.getContentView().findViewById(R.id.pop_share_gridview)).performItemClick(null, tile, 0);
			}
			assertEquals(Intent.ACTION_SEND, ((Intent) next(a).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		}
	}

	@Test
	public void webPageGetsTheImageBridgeOnlyFromAndroid42On() throws Exception {
		WebView web = detail(TourDetailActivity.class, 1001).findViewById(R.id.webview);
		assertTrue(shadowOf(web).getJavascriptInterface("imagelistner") instanceof WebImageJsBridge);
		int sdk = Build.VERSION.SDK_INT;
		// Sets SDK_INT to 16 just while this screen is built; the finally restores it, so later
		// code sees the real level even if the start throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN); // Android 4.1
		try {
			web = start(TourDetailActivity.class, intent(TourDetailActivity.class).putExtra("id", "1001")).findViewById(R.id.webview);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// Below Android 4.2 no JavaScript bridge is added to the web view.
		assertEquals(null, shadowOf(web).getJavascriptInterface("imagelistner"));
	}

	/** The image of the pager's first page (each page's view sits in the support library's frame). */
	private static ImageView firstImage(Activity a) {
		// Each pager page is a frame whose first child is the image.
		return (ImageView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.pager)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void olderDetailScreenBooksThroughToTheOrder() throws Exception {
		// The login's token is kept so the finished order can be read back from the server.
		String token = Tests.login().getHwToken();
		AddTouristActivity tourists = step2(TourDetailTestActivity.class, 1003);
		contact(tourists);
		Intent confirm = submit(tourists);
		assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
		// The order number comes from the bean handed to the confirmation screen.
		String no = ((cn.sytevo.app.bean.OrderToSendBean) confirm.getSerializableExtra("bean")).getSys_trade_no();
		assertEquals("太平山顶缆车+凌霄阁摩天台(往返缆车+摩天台)", order(token, no).getString("tour_name"));
	}

	@Test
	public void titleAndTopGoBackUpAndBackLeavesToWhereTheTourCameFrom() throws Exception {
		TourDetailActivity a = detail(TourDetailActivity.class, 1001);
		ScrollView brief = a.findViewById(R.id.act_tour_detail_scrollview);
		brief.scrollTo(0, 300);
		a.findViewById(R.id.title).performClick();
		// Tapping the title scrolls the brief back to the top.
		Tests.idleUntil(() -> brief.getScrollY() == 0);

		WebView web = a.findViewById(R.id.webview);
		a.findViewById(R.id.tip).performClick();
		Tests.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The shadow web view does not run page callbacks, so the test calls onPageFinished
		// itself. That makes the screen inject the image-click script checked next.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		Tests.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("imagelistner.openImage(this.src)"));
		View pages = a.findViewById(R.id.vp);
		// A scroll equal to the pager's height means the web page, not the brief, is the page
		// shown.
		assertEquals(pages.getHeight(), pages.getScrollY()); // the web page is the one shown
		a.findViewById(R.id.top).performClick();
		Tests.idleUntil(() -> pages.getScrollY() == 0);

		a.onBackPressed();
		assertTrue(a.isFinishing());
		TourDetailActivity fromTopic = start(TourDetailActivity.class,
				intent(TourDetailActivity.class).putExtra("id", "1001").putExtra("source", "startopic"));
		fromTopic.findViewById(R.id.back).performClick();
		assertEquals(HomeActivity.class.getName(), next(fromTopic).getComponent().getClassName());
		assertTrue(fromTopic.isFinishing());
	}
}
