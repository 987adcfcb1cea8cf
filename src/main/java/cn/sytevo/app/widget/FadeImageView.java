/*
 * Holds two drawables and a fraction. onDraw stretches both to the view's size, with alpha taken
 * from the fraction, and each setter invalidates so the next frame shows the change.
 */
package cn.sytevo.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Cross-fades two pictures across the whole view: the one faded from is drawn fully and the one
 * faded toward is drawn over it with an alpha of the fraction. Until setImageId is called it
 * shows its own image as a plain ImageView.
 */
public class FadeImageView extends ImageView {

	private Drawable toward;
	private Drawable from;
	private float fraction;

	public FadeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The picture faded toward as the fraction grows to 1, and the one faded from. */
	public void setImageId(int towardId, int fromId) {
		// mutate() gives these drawables their own state, so the alpha set here does not change
		// the same resource drawn elsewhere.
		toward = getResources().getDrawable(towardId, null).mutate();
		from = getResources().getDrawable(fromId, null).mutate();
		invalidate();
	}

	/** 0 shows only the picture faded from, 1 only the one faded toward. */
	public void setFraction(float fraction) {
		this.fraction = fraction;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (toward == null) {
			super.onDraw(canvas);
			return;
		}
		from.setBounds(0, 0, getWidth(), getHeight());
		// Alpha is reset each frame because the drawable keeps the last value set.
		from.setAlpha(255);
		from.draw(canvas);
		toward.setBounds(0, 0, getWidth(), getHeight());
		// Example: a fraction of 0.4 gives alpha 102. The fraction is not clamped here, so callers
		// keep it within 0..1.
		toward.setAlpha((int) (255 * fraction));
		toward.draw(canvas);
	}
}
