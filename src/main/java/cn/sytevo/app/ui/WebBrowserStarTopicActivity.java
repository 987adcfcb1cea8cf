/*
 * Keeps the parent's page loading but fixes the title. The top-left button and the back key both
 * lead to the home screen instead of the screen below.
 */
package cn.sytevo.app.ui;

import android.content.Intent;

/**
 * 推荐明星的详情页面：打开url页面，离开时回到首页
 */
public class WebBrowserStarTopicActivity extends WebBrowserActivity {

	@Override
	protected String getTitleName() {
		return "推荐明星";
	}

	@Override
	protected void onLeftViewClick() {
		goHome();
	}

	@Override
	public void onBackPressed() {
		goHome();
	}

	// 打开本页面的TopicStarActivity已经关闭
	private void goHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP closes the screens stacked above HomeActivity when it is already in the task,
		// so home ends up on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
