/*
 * Lazily created singleton that chooses between Umeng's interactive update check and its silent
 * update check.
 */
package cn.sytevo.app.common;

import android.content.Context;

import com.umeng.update.UmengUpdateAgent;

/**
 * 检查新版本（友盟自动更新）
 */
public class UpdateManager {

	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		// The instance is created on the first call and reused on every later call.
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查更新。isShowMsg 为 true（设置页手动检查）时结果交给设置页注册的 UmengUpdateListener，
	 * 由它提示“没有更新”等；为 false（启动时）静默检查，有更新才提示。
	 */
	public void checkAppUpdate(Context context, boolean isShowMsg) {
		// The interactive path depends on a listener registered elsewhere to report a "no update"
		// result. The silent path shows something only when an update exists.
		if (isShowMsg) {
			UmengUpdateAgent.update(context);
		} else {
			UmengUpdateAgent.silentUpdate(context);
		}
	}
}
