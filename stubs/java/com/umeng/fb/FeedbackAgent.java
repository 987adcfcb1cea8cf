// Stand-in for FeedbackAgent of the Umeng feedback SDK (not served by any registry). The feedback
// service is not rebuilt: no feedback screen is opened.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}
}
