/*
 * Shows a splash screen. onCreate records an app-open event, registers a receiver for a topic-star
 * broadcast, starts InitService, and plays a 2.5 s logo animation while a message posted for 3.2 s
 * later opens HomeActivity and finishes the splash. onDestroy unregisters the receiver and removes
 * the pending message. dealStar reads the saved topic-star list and opens TopicStarActivity for
 * its last entry, falling back to goHome.
 */
package cn.sytevo.app.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.TopicStar;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.receiver.TopicStarReceiver;

import com.sytevo.hk.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {

	private Handler handler;
	private ImageView titleImageView;
	private ImageView subTitleImageView;
	private TextView msgTextView;

	private TopicStarReceiver topicStarReceiver;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_splash);

		titleImageView = (ImageView) findViewById(R.id.act_splash_img);
		subTitleImageView = (ImageView) findViewById(R.id.act_splash_subtitle);
		msgTextView = (TextView) findViewById(R.id.text);

		// 统计应用打开
		UmengUtil.saveOpenApp(getApplicationContext());

		
		// 接收到推荐明星的广播
		topicStarReceiver = new TopicStarReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
		// unregisterReceiver throws for a receiver that is not registered.
		registerReceiver(topicStarReceiver, new IntentFilter(
				"c.sytevo.topics.star"));
		startService(new Intent(this, InitService.class));

		// Any message leads to goHome; only message 0 is ever sent, and onDestroy removes it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				goHome();
			}
		};
		// 3200 ms is 700 ms past the 2500 ms animation, so the animation finishes before the home
		// screen opens.
		handler.sendEmptyMessageDelayed(0, 3200);

		AnimatorSet animatorSet = new AnimatorSet();
		// All animators run together over the same 2500 ms with linear timing: the title turns
		// from 0 to 180 degrees while growing from half to full size, and the subtitle grows the
		// same way while its alpha goes 1, 0.2, 1.
		animatorSet
				.playTogether(
						ObjectAnimator.ofFloat(titleImageView, "rotationX",
								new float[] { 0f,
										titleImageView.getWidth() / 2 }),
						ObjectAnimator.ofFloat(titleImageView, "rotationY",
								new float[] { 0f,
										titleImageView.getHeight() / 2 }),
						ObjectAnimator.ofFloat(titleImageView, "rotation",
								new float[] { 0f, 180f }),
						ObjectAnimator.ofFloat(titleImageView, "scaleX",
								new float[] { 0.5f, 1f }),
						ObjectAnimator.ofFloat(titleImageView, "scaleY",
								new float[] { 0.5f, 1f }),
						ObjectAnimator.ofFloat(subTitleImageView, "scaleX",
								new float[] { 0.5f, 1f }),
						ObjectAnimator.ofFloat(subTitleImageView, "scaleY",
								new float[] { 0.5f, 1f }),
						ObjectAnimator.ofFloat(subTitleImageView, "alpha",
								new float[] { 1f, 0.2f, 1f }));
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.setDuration(2500).start();
		// Added right after start, while the 2.5 s animation is still running, so onAnimationEnd
		// still fires and clears the message text.
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				msgTextView.setText("");
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

	}

	@SuppressWarnings("unused")
	protected void dealStar() {
		try {
			@SuppressWarnings("unchecked")
			ArrayList<TopicStar> list = (ArrayList<TopicStar>) SytevoApplication
					.getInstance().readObject("topicStar.dat");
			if (list != null && list.size() > 0) {
				// Only the last saved entry is used; a null entry at that position falls through
				// to goHome.
				final TopicStar topicStar = list.get(list.size() - 1);
				if (topicStar != null) {
					Intent intent = new Intent(this, TopicStarActivity.class);
					intent.putExtra("topicStar", topicStar);
					startActivity(intent);
					// finish and return keep the code from reaching goHome after the topic-star
					// screen has been started.
					finish();
					return;
				}
			}
		} catch (Exception e) {
			// Any failure while reading or casting the saved list is logged and ends in goHome.
			e.printStackTrace();
		}
		goHome();
	}

	private void goHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack, so Back from the home screen does not
		// return to it.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(topicStarReceiver);
		// 已关闭（如按了返回键）的闪屏不再打开首页
		handler.removeMessages(0);
	}

}
