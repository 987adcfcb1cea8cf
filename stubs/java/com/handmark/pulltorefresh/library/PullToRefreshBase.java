// Stand-in for PullToRefreshBase of the Android-PullToRefresh library (not served by any registry).
// A small working replacement written from the app's calls: a vertical LinearLayout around the
// refreshable view; a drag down at the top (or up at the end) and release starts a refresh, a text
// row shows "正在加载..." with the last-updated label until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		/**
		 * Only three of the library's modes; the library also has DISABLED and
		 * MANUAL_REFRESH_ONLY.
		 */
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private T refreshableView;
	private TextView headerView;
	private TextView footerView;
	private boolean built;
	private Mode mode;
	private Mode currentMode;
	private Mode pulling;
	private boolean refreshing;
	private float downY;
	private int touchSlop;
	private CharSequence lastUpdatedLabel;
	private OnRefreshListener<T> onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mode = Mode.PULL_FROM_START;
		currentMode = Mode.PULL_FROM_START;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = newLoadingView(context);
		footerView = newLoadingView(context);
		refreshableView = createRefreshableView(context, headerView);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerView);
		built = true;
	}

	/** Makes the wrapped view; the header row goes above it or into it. */
	protected abstract T createRefreshableView(Context context, View header);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	private static TextView newLoadingView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 20, 0, 20);
		view.setVisibility(View.GONE);
		return view;
	}

	/** Children given in XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (built) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
		// BOTH keeps the direction of the last refresh
		if (mode != Mode.BOTH) {
			currentMode = mode;
		}
	}

	public final Mode getCurrentMode() {
		return currentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Hides the rows at once, whereas the library scrolls its header back with an animation.
	 */
	public final void onRefreshComplete() {
		refreshing = false;
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdatedLabel = label;
				showLoadingText();
			}
		};
	}

	private void showLoadingText() {
		// One fixed text is used here. The library's loading layout switches between pull, release
		// and refreshing labels and shows the last-updated label on its own line.
		CharSequence text = lastUpdatedLabel == null ? "正在加载..." : "正在加载...\n" + lastUpdatedLabel;
		headerView.setText(text);
		footerView.setText(text);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pull(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pull(event);
		return true;
	}

	/** Follows a drag; true while a pull is under way. A release after a pull starts the refresh. */
	private boolean pull(MotionEvent event) {
		float dy = event.getY() - downY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulling == null && !refreshing) {
				if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
					pulling = Mode.PULL_FROM_START;
				} else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
					pulling = Mode.PULL_FROM_END;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			Mode pulled = pulling;
			pulling = null;
			// Releasing more than the touch slop past the press starts a refresh here, while the
			// library needs the pull to pass the loading layout's height.
			if (pulled != null && (pulled == Mode.PULL_FROM_START ? dy : -dy) > touchSlop) {
				startRefresh(pulled);
			}
			return pulled != null;
		case MotionEvent.ACTION_CANCEL:
			pulling = null;
			break;
		}
		return pulling != null;
	}

	private void startRefresh(Mode from) {
		currentMode = from;
		refreshing = true;
		showLoadingText();
		(from == Mode.PULL_FROM_START ? headerView : footerView).setVisibility(View.VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}
}
