/*
 * About screen that shows the version string from SytevoApplication and opens GuideActivity. It
 * tags the launch with from=about so the guide knows where the user came from.
 */
package cn.sytevo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sytevo.app.SytevoApplication;

import com.sytevo.hk.R;

/**
 * 关于界面：版本信息，功能介绍
 */
public class AboutSytevoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView versionTextView = (TextView) findViewById(R.id.act_about_version);
		// The version text comes from the application object, not from this layout.
		versionTextView.setText(SytevoApplication.getInstance().getVersion());
		findViewById(R.id.act_about_guide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// from不为空，引导页看完后回到本界面
				Intent intent = new Intent(AboutSytevoActivity.this, GuideActivity.class);
				// The value "about" is what GuideActivity receives in the "from" extra.
				intent.putExtra("from", "about");
				startActivity(intent);
			}
		});
	}

	/**
	 * BaseActivity reads this in onContentChanged, right after setContentView, to fill the shared
	 * title bar.
	 */
	@Override
	protected String getTitleName() {
		return "关于海玩";
	}
}
