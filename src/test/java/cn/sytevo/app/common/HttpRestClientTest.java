/*
 * Checks that two JSON posts sent through HttpRestClient's shared static client both get answers
 * when one of them is held while it is being sent. The test reaches the private static client by
 * reflection and adds a request interceptor at position 0 that blocks the first request until a
 * latch is released. It then fires a second post, waits for that post to finish, and only then
 * releases the first. Each callback writes into the answers array at its own index, so the closing
 * assertions compare the two slots.
 */
package cn.sytevo.app.common;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.Tests;
import cn.sytevo.app.standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRestClientTest {
	/**
	 * Slot i holds "answered" or the failure text for post(i). Null means that callback has not
	 * run yet, which is what the idle loops poll for.
	 */
	private final String[] answers = new String[2];

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	private void post(int i) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", "nobody" + i + "@example.com");
		HttpRestClient.post(ApiConfig.SERVERBASE + "user/login", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				answers[i] = "answered";
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				answers[i] = "failed: " + throwable;
			}
		});
	}

	/**
	 * Two requests at once, as two order tabs load: the first is held just before it is sent until the second has
	 * answered and given its connection back. It is still sent and answered.
	 */
	@Test
	public void aRequestThatRunsBesideAnotherIsAnswered() throws Exception {
		StandInServer.start();
		Field field = HttpRestClient.class.getDeclaredField("client");
		field.setAccessible(true);
		AbstractHttpClient http = (AbstractHttpClient) ((AsyncHttpClient) field.get(null)).getHttpClient();
		AtomicBoolean first = new AtomicBoolean(true);
		CountDownLatch secondAnswered = new CountDownLatch(1);
		// The getAndSet flips first to false on the first request only, so every later request
		// passes straight through. The ten-second bound on await means a second request that never
		// answers fails the test instead of hanging it.
		HttpRequestInterceptor holdTheFirst = (request, context) -> {
			try {
				if (first.getAndSet(false))
					secondAnswered.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		};
		http.addRequestInterceptor(holdTheFirst, 0);
		try {
			post(0);
			// Waiting until the interceptor has consumed the flag makes post(0) the held request
			// before post(1) is sent.
			Tests.idleUntil(() -> !first.get());
			post(1);
			Tests.idleUntil(() -> answers[1] != null);
			secondAnswered.countDown();
			Tests.idleUntil(() -> answers[0] != null);
		} finally {
			// Counting down again in finally frees a still-held first request if an idle wait
			// threw. Removing the interceptor by its lambda class stops it from acting on the
			// shared static client in later tests.
			secondAnswered.countDown();
			http.removeRequestInterceptorByClass(holdTheFirst.getClass());
		}
		assertEquals("answered", answers[1]);
		assertEquals("answered", answers[0]);
	}
}
