// Stand-in for MobclickAgent of the Umeng analytics SDK (not served by any registry). The analytics
// service is not rebuilt: the calls the app makes (sessions, events) are accepted and nothing is
// recorded or sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void openActivityDurationTrack(boolean open) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}
}
