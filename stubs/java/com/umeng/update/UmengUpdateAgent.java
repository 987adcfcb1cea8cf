// Stand-in for UmengUpdateAgent of the Umeng update SDK (not served by any registry). The update
// service is not rebuilt: a check answers "no update" (status 1) to the listener on the main
// thread, a silent check (which would only prompt for an update) shows nothing, and no update
// dialog is shown.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener updateListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(1, null);
				}
			});
		}
	}

	public static void silentUpdate(Context context) {
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
