/*
 * Draws one dot per page of the attached pager's adapter and tracks the current page by becoming
 * the pager's page listener. That replaces any listener already on the pager, so callers register
 * theirs here instead and every event is forwarded to them. An observer on the adapter redraws the
 * dots when the page count changes.
 */
package cn.sytevo.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot in pink. It listens to
 * the pager's page events itself and passes each on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int current;
	private final float radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 3 dp in pixels. At density 2 the radius is 6 px and the dot spacing, four radii, is 24
		// px.
		radius = 3 * context.getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Any page listener set on the pager before this call is lost.
		viewPager.setOnPageChangeListener(this);
		PagerAdapter adapter = viewPager.getAdapter();
		// Only the adapter present now is observed; after setting another adapter, setViewPager
		// must be called again.
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		current = viewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is one dot's diameter plus vertical padding and one extra pixel. The width is
		// taken straight from the spec's size.
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewPager == null || viewPager.getAdapter() == null ? 0
				: viewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		float gap = radius * 4;
		// Centres the row. Example: 5 dots with a 24 px gap span 96 px from the first centre to
		// the last, so on a 300 px view the first centre is at (300 - 96) / 2 = 102.
		float x = (getWidth() - gap * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? 0xFFF85793 : 0xFFCCCCCC);
			canvas.drawCircle(x + gap * i, y, radius, paint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
