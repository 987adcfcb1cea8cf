/*
 * ViewDragHelper moves the second child between left offset 0 (closed) and range (open), where
 * range is 60% of this layout's width. Every move, whether by finger, settle animation or instant
 * jump, goes through dispatchDrag, which derives status from mainLeft and informs the
 * DragListener. mainLeft is the only record of the panel's offset and is reapplied in onLayout, so
 * a relayout keeps the panel in place. Touches are taken for sideways drags and for any touch on
 * the shifted panel.
 */
package cn.sytevo.app.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A side drawer of two children: the menu (first child) lies under the main panel (second
 * child), which slides right to uncover it. The main panel is dragged sideways or moved by
 * open/close; while open, a tap on it closes the drawer.
 */
public class DragLayout extends FrameLayout {

	public enum Status {
		Drag, Open, Close
	}

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	private final ViewDragHelper dragHelper;
	private DragListener dragListener;
	private Status status = Status.Close;
	private View mainView;
	private int range;
	private int mainLeft;
	private float downX;
	private float downY;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only the main panel can be dragged; the menu under it stays fixed.
				return child == mainView;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return range;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Keeps the panel within [0, range]: a left of -30 becomes 0, and anything past
				// range becomes range.
				return Math.max(0, Math.min(range, left));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				mainLeft = left;
				dispatchDrag();
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A rightward fling opens and any leftward speed closes. With no horizontal speed
				// the nearer end wins: with range 600, a release at 350 is past 300, so it opens.
				if (xvel > 0 || xvel == 0 && mainLeft > range / 2) {
					open(true);
				} else {
					close(true);
				}
			}
		});
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public Status getStatus() {
		return status;
	}

	public void open(boolean animate) {
		moveTo(range, animate);
	}

	public void close(boolean animate) {
		moveTo(0, animate);
	}

	private void moveTo(int left, boolean animate) {
		if (mainView == null) {
			return;
		}
		// smoothSlideViewTo returns false when the panel is already at the target, and then
		// nothing is posted. While animating, status updates come from onViewPositionChanged as
		// settle moves the panel frame by frame.
		if (animate && dragHelper.smoothSlideViewTo(mainView, left, 0)) {
			removeCallbacks(settle);
			ViewCompat.postOnAnimation(this, settle);
		} else if (!animate) {
			// No drag callback fires for a direct offset, so mainLeft is updated and dispatchDrag
			// called by hand.
			mainView.offsetLeftAndRight(left - mainView.getLeft());
			mainLeft = left;
			dispatchDrag();
		}
	}

	private void dispatchDrag() {
		Status last = status;
		// Example with range 600: mainLeft 300 gives Drag, 0 gives Close, 600 gives Open. Status
		// is updated even without a listener, so getStatus stays current.
		status = mainLeft == 0 ? Status.Close : mainLeft == range ? Status.Open : Status.Drag;
		if (dragListener == null) {
			return;
		}
		// The percent runs from 0 to 1. range is 0 before the first size change, and 0 is passed
		// then instead of dividing by zero.
		dragListener.onDrag(range == 0 ? 0 : (float) mainLeft / range);
		// onOpen and onClose fire only on entering that state, not on every frame spent there.
		if (status != last && status == Status.Open) {
			dragListener.onOpen();
		} else if (status != last && status == Status.Close) {
			dragListener.onClose();
		}
	}

	/** Moves the main panel one frame on toward where it settles. */
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (dragHelper.continueSettling(true)) {
				ViewCompat.postOnAnimation(DragLayout.this, this);
			}
		}
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The second XML child is the main panel. With fewer than two children mainView stays null
		// and open/close do nothing.
		mainView = getChildAt(1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a width of 1080 gives a range of 648.
		range = (int) (w * 0.6f);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mainView != null) {
			// FrameLayout places every child at its left edge, so the stored offset is reapplied
			// after each layout.
			mainView.offsetLeftAndRight(mainLeft - mainView.getLeft());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		// While the drawer is not closed, any touch right of the panel's left edge is taken here,
		// so the panel's own children get no touches while it is shifted. The sideways test
		// compares movement against the point recorded on ACTION_DOWN.
		boolean onOpenMain = status != Status.Close && ev.getX() >= mainLeft;
		boolean sideways = Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY);
		boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
		return onOpenMain || intercept && sideways;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		dragHelper.processTouchEvent(ev);
		// A tap that moves less than the touch slop on the shifted panel of an open drawer closes
		// it.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && status == Status.Open
				&& ev.getX() >= mainLeft && Math.abs(ev.getX() - downX) < dragHelper.getTouchSlop()) {
			close(true);
		}
		// Returning true keeps the rest of the gesture coming here for the drag helper.
		return true;
	}
}
