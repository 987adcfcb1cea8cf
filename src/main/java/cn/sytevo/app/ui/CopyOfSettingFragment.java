/*
 * Settings screen, built as an activity. It offers an about page, Umeng feedback, logout, an
 * update check through UpdateManager, and cache clearing. The logout row is shown only while the
 * app reports a login; logging out hides the row, shows a toast and finishes the screen. A static
 * Umeng update listener holding this screen's context is registered in onCreate and cleared in
 * onDestroy, so the two calls must stay paired.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.UpdateManager;

import com.sytevo.hk.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class CopyOfSettingFragment extends BaseActivity {
	SytevoApplication app = SytevoApplication.getInstance();

	private RelativeLayout logoutLayout;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_setting);
		logoutLayout = (RelativeLayout) findViewById(R.id.act_setting_rl_logout);
		// This only ever makes the row visible; when not logged in, the row keeps the visibility
		// set in the layout.
		if (app.isLogin()) {
			logoutLayout.setVisibility(View.VISIBLE);
		}
		mContext = this;
		findViewById(R.id.act_setting_rl_about).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CopyOfSettingFragment.this,
						AboutSytevoActivity.class);

				startActivity(intent);
			}
		});

		findViewById(R.id.act_setting_rl_feedback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(CopyOfSettingFragment.this);
				agent.startFeedbackActivity();
			}
		});

		findViewById(R.id.act_setting_rl_logout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The session is cleared first, then the row is hidden and the screen finished, so
				// leaving the screen never skips the logout.
				app.logout();
				logoutLayout.setVisibility(View.GONE);
				APPUtils.showToast(CopyOfSettingFragment.this, "你已经退出登录",
						Toast.LENGTH_SHORT);
				finish();
			}
		});

		findViewById(R.id.act_setting_rl_update).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UpdateManager.getUpdateManager().checkAppUpdate(
						CopyOfSettingFragment.this, true);
			}
		});

		findViewById(R.id.act_setting_rl_clear_cache).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Both image-loader caches are emptied. The two WebView databases are then
						// deleted by name; deleteDatabase returns false rather than throwing when
						// a file is absent.
						imageLoader.clearDiskCache();
						imageLoader.clearMemoryCache();
						mContext.getCacheDir();
						mContext.getFilesDir();
						deleteDatabase("webview.db");
						deleteDatabase("webviewCache.db");
						APPUtils.showToast(mContext, "清理完成",
								Toast.LENGTH_SHORT);
					}
				});

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Statuses 0 to 3 each get their own response. Any other value matches no case,
				// and nothing is shown.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 静态的更新监听持有本界面的Context，界面销毁时取消
		UmengUpdateAgent.setUpdateListener(null);
	}

	@Override
	protected String getTitleName() {
		return "设置";
	}

}
