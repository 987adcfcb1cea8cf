package cn.sytevo.app.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A pager whose pages lie one below the other, each as tall as the pager. A vertical drag pages
 * on only where the touched content cannot scroll further that way; on release it settles on the
 * page it was dragged to once a fifth of the height is passed.
 */
public class VerticalViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private VerticalPagerAdapter adapter;
	private Object[] items = new Object[0];
	private int current;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	private OnPageChangeListener listener;
	private final Scroller scroller;
	private final int touchSlop;
	private float downX;
	private float downY;
	private float lastY;
	private boolean dragging;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(VerticalPagerAdapter adapter) {
		for (int i = 0; i < items.length; i++) {
			this.adapter.destroyItem(this, i, items[i]);
		}
		this.adapter = adapter;
		items = new Object[adapter.getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = adapter.instantiateItem(this, i);
		}
		current = 0;
		scrollTo(0, 0);
		requestLayout();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		item = Math.max(0, Math.min(items.length - 1, item));
		boolean changed = item != current;
		current = item;
		int dy = item * getHeight() - getScrollY();
		if (smoothScroll && dy != 0) {
			scroller.startScroll(0, getScrollY(), 0, dy, 400);
			setScrollState(ViewPager.SCROLL_STATE_SETTLING);
			removeCallbacks(settle);
			ViewCompat.postOnAnimation(this, settle);
		} else {
			scroller.abortAnimation();
			scrollTo(0, item * getHeight());
			setScrollState(ViewPager.SCROLL_STATE_IDLE);
		}
		if (changed && listener != null) {
			listener.onPageSelected(item);
		}
	}

	private void setScrollState(int state) {
		if (scrollState != state) {
			scrollState = state;
			if (listener != null) {
				listener.onPageScrollStateChanged(state);
			}
		}
	}

	/** Moves one frame on toward the page being settled on. */
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(0, scroller.getCurrY());
				ViewCompat.postOnAnimation(VerticalViewPager.this, this);
			} else if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
				setScrollState(ViewPager.SCROLL_STATE_IDLE);
			}
		}
	};

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int height = getHeight();
		if (listener != null && height > 0) {
			listener.onPageScrolled(t / height, (float) (t % height) / height, t % height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			for (int page = 0; page < items.length; page++) {
				if (adapter.isViewFromObject(child, items[page])) {
					child.layout(0, page * height, r - l, (page + 1) * height);
				}
			}
		}
		if (scroller.isFinished() && !dragging) {
			scrollTo(0, current * height);
		}
	}

	/** Whether a view under (x, y), or one of its children there, can scroll vertically by -dy. */
	private boolean canScroll(View v, boolean checkV, int dy, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			int sx = x + v.getScrollX();
			int sy = y + v.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (sx >= child.getLeft() && sx < child.getRight() && sy >= child.getTop()
						&& sy < child.getBottom()
						&& canScroll(child, true, dy, sx - child.getLeft(), sy - child.getTop())) {
					return true;
				}
			}
		}
		return checkV && v.canScrollVertically(-dy);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)
					&& !canScroll(this, false, (int) dy, (int) ev.getX(), (int) ev.getY())) {
				startDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	private void startDrag(MotionEvent ev) {
		dragging = true;
		lastY = ev.getY();
		scroller.abortAnimation();
		setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				startDrag(ev);
			}
			if (dragging) {
				int max = Math.max(0, (items.length - 1) * getHeight());
				int y = (int) (getScrollY() - (ev.getY() - lastY));
				scrollTo(0, Math.max(0, Math.min(max, y)));
				lastY = ev.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				int offset = getScrollY() - current * getHeight();
				int page = current;
				if (offset > getHeight() / 5) {
					page++;
				} else if (offset < -getHeight() / 5) {
					page--;
				}
				setCurrentItem(page, true);
			}
			return true;
		}
		return true;
	}
}
