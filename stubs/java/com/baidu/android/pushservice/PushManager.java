// Stand-in for PushManager of the Baidu push SDK (not served by any registry). The push service is
// not rebuilt: starting and stopping it do nothing, and no message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void stopWork(Context context) {
	}
}
