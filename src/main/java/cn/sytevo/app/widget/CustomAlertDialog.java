/*
 * A Builder gathers the title, message, button labels and listeners, and create() builds a
 * vertical LinearLayout in code as the dialog's content. Each part is added only when set, so an
 * empty Builder gives a dialog holding just an empty button row. The input field is made in the
 * Builder constructor, so getEditText() returns the same view before and after create().
 */
package cn.sytevo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's alert dialog: a title, a message or an input field, and up to two buttons. Built by
 * its Builder.
 */
public class CustomAlertDialog extends Dialog {

	private CustomAlertDialog(Context context) {
		super(context);
		// Must run before any content is set; create() sets content only after this constructor
		// returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private final Context context;
		/**
		 * One EditText per Builder, and a view can have only one parent, so create() is to be
		 * called once per Builder when the input field is shown.
		 */
		private final EditText editText;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private boolean autoDismiss = true;
		private boolean showEditText;

		public Builder(Context context) {
			this.context = context;
			editText = new EditText(context);
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
		}

		public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
		}

		/** false: a button click leaves the dialog open; the listener dismisses it. */
		public void setAutoDismiss(boolean autoDismiss) {
			this.autoDismiss = autoDismiss;
		}

		/** true: the dialog body holds the input field of getEditText(). */
		public void setShowEditText(boolean showEditText) {
			this.showEditText = showEditText;
		}

		public EditText getEditText() {
			return editText;
		}

		/** Builds the dialog; the caller shows it. */
		public CustomAlertDialog create() {
			CustomAlertDialog dialog = new CustomAlertDialog(context);
			// 16 dp in pixels. At density 3 that is 48 px, with half of it, 24 px, below the
			// buttons.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(pad, pad, pad, pad / 2);
			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextSize(18);
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
				layout.addView(titleView);
			}
			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setPadding(0, pad, 0, 0);
				layout.addView(messageView);
			}
			if (showEditText) {
				layout.addView(editText);
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setPadding(0, pad, 0, 0);
			// The negative button is added first, so it sits on the left. With width 0 and weight
			// 1, one button fills the row and two split it in half.
			if (negativeText != null) {
				buttons.addView(button(dialog, negativeText, negativeListener,
						DialogInterface.BUTTON_NEGATIVE), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			if (positiveText != null) {
				buttons.addView(button(dialog, positiveText, positiveListener,
						DialogInterface.BUTTON_POSITIVE), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Each click passes the dialog and the DialogInterface button constant to the listener,
		 * then dismisses when autoDismiss is on.
		 */
		private Button button(final CustomAlertDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener is allowed; the button then only dismisses, or does nothing
					// when autoDismiss is off.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// autoDismiss is read at click time, so changing it on the Builder after
					// create() still affects the buttons.
					if (autoDismiss) {
						dialog.dismiss();
					}
				}
			});
			return button;
		}
	}
}
