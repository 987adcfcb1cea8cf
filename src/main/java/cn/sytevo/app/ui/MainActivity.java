/*
 * Hosts four bottom tabs that swap fragments inside act_main_container. barClick is the one place
 * that switches tabs: it creates each tab's fragment on first use, reuses it afterwards, and keeps
 * the fragment on screen in `fragment`. onCreate posts the first home fragment, starts the update
 * check and registers for push. An Intent carrying to=me opens the fourth tab. Back returns to
 * home before offering to quit, and Umeng analytics is paired across resume and pause.
 */
package cn.sytevo.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sytevo.app.common.BaiduPushUtils;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UpdateManager;
import cn.sytevo.app.widget.CustomAlertDialog;

import com.baidu.android.pushservice.PushManager;
import com.sytevo.hk.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 主界面
 * 
 */
public class MainActivity extends FragmentActivity {

	private FrameLayout container;
	private TextView baritem1;
	private TextView baritem2;
	private TextView baritem3;
	private TextView baritem4;

	private MainFragment homeFragment;
	private DestinationFragment destinationFragment;
	private MallFragment mallFragment;
	private PersionalSpaceFragment persionalSpaceFragment;

	private Fragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		loadView();
		// Posted to run on a later pass of the main loop. It sets homeFragment and selects tab 1
		// but leaves `fragment` null, which barClick and onBackPressed treat like the home tab.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				homeFragment = new MainFragment();
				transaction.replace(R.id.act_main_container, homeFragment);
				transaction.commit();
				baritem1.setSelected(true);
			}
		});
		UpdateManager.getUpdateManager().checkAppUpdate(MainActivity.this,
				false);
		// The push API key comes from the "api_key" value that BaiduPushUtils.getMetaValue reads
		// through this activity.
		PushManager.startWork(getApplicationContext(),
				0,
				BaiduPushUtils.getMetaValue(MainActivity.this, "api_key"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String to = intent.getStringExtra("to");
		// Only the exact value "me" switches tabs; any other value or no extra changes nothing.
		if (!StringUtil.isEmpty(to) && to.equals("me")) {
			barClick(baritem4);
		}
	}

	public void barClick(View view) {
		// Clicking the tab that is already selected does nothing, so the startup home tab does not
		// rebuild its fragment.
		if (!view.isSelected()) {
			switch (view.getId()) {
			case R.id.act_main_menu_tab1:
				// A second guard: if the fragment on screen is already of this tab's type, nothing
				// is replaced even when the selection state differs.
				if (fragment != null && fragment instanceof MainFragment) {
					return;
				}
				if (homeFragment == null) {
					homeFragment = new MainFragment();
				}
				fragment = homeFragment;
				break;
			case R.id.act_main_menu_tab2:
				if (fragment != null
						&& fragment instanceof DestinationFragment) {
					return;
				}
				if (destinationFragment == null) {
					destinationFragment = new DestinationFragment();
				}
				fragment = destinationFragment;
				break;
			case R.id.act_main_menu_tab3:
				if (fragment != null && fragment instanceof MallFragment) {
					return;
				}
				if (mallFragment == null) {
					mallFragment = new MallFragment();
				}
				fragment = mallFragment;
				break;
			case R.id.act_main_menu_tab4:
				if (fragment != null
						&& fragment instanceof PersionalSpaceFragment) {
					return;
				}
				if (persionalSpaceFragment == null) {
					persionalSpaceFragment = new PersionalSpaceFragment();
				}
				fragment = persionalSpaceFragment;
				break;
			}
			// An id outside the four tabs leaves `fragment` as it was, so this block runs only if
			// some fragment was already shown.
			if (fragment != null) {
				// Clearing all four before selecting the clicked view leaves exactly one tab
				// selected.
				baritem1.setSelected(false);
				baritem2.setSelected(false);
				baritem3.setSelected(false);
				baritem4.setSelected(false);
				view.setSelected(true);
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.act_main_container, fragment);
				transaction.commit();
			}
		}
	}

	/**
	 * 加载Home Activity 布局
	 */
	private void loadView() {
		container = (FrameLayout) findViewById(R.id.act_main_container);
		baritem1 = (TextView) findViewById(R.id.act_main_menu_tab1);
		baritem2 = (TextView) findViewById(R.id.act_main_menu_tab2);
		baritem3 = (TextView) findViewById(R.id.act_main_menu_tab3);
		baritem4 = (TextView) findViewById(R.id.act_main_menu_tab4);
	}

	@Override
	public void onBackPressed() {
		// From any other tab, Back first returns home; the exit dialog appears only on home or
		// before any tab was clicked.
		if (fragment != null && !(fragment instanceof MainFragment)) {
			barClick(baritem1);
		} else {
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
					this);
			builder.setTitle("提示");
			builder.setMessage("确定要退出海玩吗?");
			builder.setPositiveButton("确定退出",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The activity finishes, push stops, and then the whole process exits.
							MainActivity.this.finish();
							PushManager
									.stopWork(MainActivity.this
											.getApplicationContext());
							System.exit(0);
						}
					});
			builder.setNegativeButton("再逛逛",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session that onPause closes.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
