/*
 * Handles a broadcast that carries a success flag and a serialized TopicStar, and opens
 * TopicStarActivity with that star.
 */
package cn.sytevo.app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.sytevo.app.bean.TopicStar;
import cn.sytevo.app.ui.TopicStarActivity;

/**
 * 新的推荐明星图片下载完成后（广播 "c.sytevo.topics.star"），打开明星专题页
 */
public class TopicStarReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TopicStar topicStar = (TopicStar) intent.getSerializableExtra("topicStar");
		// A missing flag defaults to false, so the activity opens only when the flag is true and
		// the star is present.
		if (!intent.getBooleanExtra("success", false) || topicStar == null) {
			return;
		}
		Intent starIntent = new Intent(context, TopicStarActivity.class);
		starIntent.putExtra("topicStar", topicStar);
		// Starting an activity from a Context that is not an Activity, such as a receiver's
		// context, requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			starIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(starIntent);
	}
}
