package cn.sytevo.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rounded rectangle; a radius of 0 keeps square corners.
 */
public class RoundedCornerImageView extends ImageView {

	private float radius;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the corner radius in px. */
	public void setRadis(float radius) {
		this.radius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (radius > 0) {
			rect.set(0, 0, getWidth(), getHeight());
			path.reset();
			path.addRoundRect(rect, radius, radius, Path.Direction.CW);
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
	}
}
