/*
 * Splits its height into 26 equal rows and maps the touch y to a row index, highlighting that row
 * and reporting it. OnTouchAction hears every press and release. OnLetterSelectedChangedListener
 * hears each newly touched row along with the previous one. The proxy is asked on every draw;
 * disabled letters only change colour and can still be selected by touch.
 */
package cn.sytevo.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of the letters A to Z. Touching it selects the letter under the finger; index i
 * is the letter 'A' + i. Letters the proxy reports as disabled are drawn greyed.
 */
public class LetterSlideBar extends View {

	public interface OnLetterSelectedChangedListener {
		void onLetterSelected(LetterSlideBar slideBar, int last, int current);
	}

	public interface OnTouchAction {
		void onTouch(LetterSlideBar slideBar, int current);

		void onDeTouch(LetterSlideBar slideBar);
	}

	public interface ProxyForSlider {
		boolean isEnabled(LetterSlideBar slideBar, char letter);
	}

	private final String[] letters = new String[26];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float textSize;
	private int selected = -1;
	private OnLetterSelectedChangedListener letterListener;
	private OnTouchAction touchAction;
	private ProxyForSlider proxy;

	public LetterSlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < letters.length; i++) {
			letters[i] = String.valueOf((char) ('A' + i));
		}
		// 12 sp in pixels, so the letters follow the user's font size setting; onDraw shrinks the
		// text when rows are shorter.
		textSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Returns the internal array itself, so changing an entry changes what is drawn.
	 */
	public String[] getLetters() {
		return letters;
	}

	/** Highlights letter i without telling the listeners. */
	public void setItemSelected(int i) {
		selected = i;
		invalidate();
	}

	public void setOnLetterSelectedChangedListener(OnLetterSelectedChangedListener listener) {
		letterListener = listener;
	}

	public void setOnTouchAction(OnTouchAction touchAction) {
		this.touchAction = touchAction;
	}

	public void setProxyForSlider(ProxyForSlider proxy) {
		this.proxy = proxy;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = (float) getHeight() / letters.length;
		// Text is at most 80% of a row. Example: a 520 px bar has 20 px rows and at most 16 px
		// text.
		paint.setTextSize(Math.min(textSize, itemHeight * 0.8f));
		for (int i = 0; i < letters.length; i++) {
			// The selected colour takes priority, so a selected disabled letter is still
			// highlighted.
			if (i == selected) {
				paint.setColor(0xFFF85793);
			} else if (proxy != null && !proxy.isEnabled(this, letters[i].charAt(0))) {
				paint.setColor(0xFFCCCCCC);
			} else {
				paint.setColor(0xFF555555);
			}
			// Subtracting half of ascent plus descent centres the glyphs on the row's middle
			// instead of putting the baseline there.
			canvas.drawText(letters[i], getWidth() / 2f,
					itemHeight * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A release only notifies onDeTouch; the selected row stays highlighted.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (touchAction != null) {
				touchAction.onDeTouch(this);
			}
			return true;
		}
		// Example: height 520 and y 130 give 130 * 26 / 520 = 6, the letter G. Clamping keeps a
		// finger dragged above or below the bar on A or Z.
		int index = (int) (event.getY() * letters.length / getHeight());
		index = Math.max(0, Math.min(letters.length - 1, index));
		// On ACTION_DOWN the listeners hear even the row already selected. On moves only a change
		// of row is reported, so sliding within one letter sends nothing. last is -1 on the first
		// touch.
		if (action == MotionEvent.ACTION_DOWN || index != selected) {
			int last = selected;
			setItemSelected(index);
			if (touchAction != null) {
				touchAction.onTouch(this, index);
			}
			if (letterListener != null) {
				letterListener.onLetterSelected(this, last, index);
			}
		}
		return true;
	}
}
