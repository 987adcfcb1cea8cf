/*
 * The private constructor builds the whole layout, a horizontal row of an indeterminate
 * ProgressBar and a text view, so only createDialog makes one. The message view starts hidden, and
 * setMessage shows it only for a non-empty text.
 */
package cn.sytevo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's loading dialog: a spinner with an optional message beside it.
 */
public class CustomProgressDialog extends Dialog {

	private final TextView messageView;

	private CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels; the same value also pads the message away from the spinner.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setPadding(pad, 0, 0, 0);
		messageView.setVisibility(View.GONE);
		layout.addView(messageView);
		setContentView(layout);
	}

	/** A new loading dialog, not yet shown. */
	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String message) {
		messageView.setText(message);
		// null and "" both hide the view, so the spinner stands alone and the message padding
		// takes no space.
		messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
