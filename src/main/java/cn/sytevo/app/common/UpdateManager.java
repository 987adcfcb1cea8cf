package cn.sytevo.app.common;

import android.content.Context;

import com.umeng.update.UmengUpdateAgent;

/**
 * 检查新版本（友盟自动更新）
 */
public class UpdateManager {

	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查更新，结果交给已注册的 UmengUpdateListener：设置页手动检查（isShowMsg 为 true）前注册了
	 * 它，由它提示“没有更新”等；没有注册时有更新才提示。
	 */
	public void checkAppUpdate(Context context, boolean isShowMsg) {
		UmengUpdateAgent.update(context);
	}
}
