/*
 * A Runnable on the view's message queue drives the pages. startAutoScroll posts it, each run
 * moves one page and posts itself again, and stopAutoScroll removes it. Touch events are watched
 * only to pause and resume that Runnable when stopScrollWhenTouch is set.
 */
package cn.sytevo.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves on to the next page every interval, wrapping from the last page to the
 * first, while auto scroll is started.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 3000;
	private boolean stopScrollWhenTouch;
	private boolean autoScroll;
	private boolean pausedByTouch;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// With no adapter or a single page nothing moves, but the Runnable still reposts, so
			// paging begins once pages arrive. Example: 4 pages on page 3 gives (3 + 1) % 4 = 0.
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			// It is reposted after every run, so the chain lasts until removeCallbacks, and a new
			// interval applies from the next post.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Time between two pages, in ms. */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** true: auto scroll pauses while the pager is touched and resumes on release. */
	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps a repeated start from queuing two chains, which would turn pages
		// twice per interval.
		removeCallbacks(next);
		postDelayed(next, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		removeCallbacks(next);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			int action = ev.getActionMasked();
			// pausedByTouch records that this touch paused a running scroll, so a release restarts
			// only what the touch itself stopped.
			if (action == MotionEvent.ACTION_DOWN && autoScroll) {
				pausedByTouch = true;
				removeCallbacks(next);
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
					&& pausedByTouch) {
				pausedByTouch = false;
				if (autoScroll) {
					// After a release the next page turn waits a full interval.
					startAutoScroll();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
