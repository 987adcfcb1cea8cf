/*
 * On inflation it finds the first ListView child, becomes its scroll listener and builds the
 * footer. loading stops a second load from starting. It is set when a load begins, and the caller
 * must clear it with setLoading(false) when the page arrives, which also removes the footer.
 * hasMore stops further loads once the last page is in.
 */
package cn.sytevo.app.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A SwipeRefreshLayout around a ListView (its child from XML) that also loads more: once a scroll
 * of the list comes to rest at its last row, while more is to come and nothing is loading or
 * refreshing, it shows a loading footer and asks its OnLoadListener for the next page.
 */
public class PullPushRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad();
	}

	private ListView listView;
	private TextView footer;
	private OnLoadListener onLoadListener;
	private boolean loading;
	private boolean hasMore = true;

	public PullPushRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Stops at the first ListView child. Without one, loads never start and setLoading only
		// updates the flag.
		for (int i = 0; i < getChildCount() && listView == null; i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
			}
		}
		if (listView != null) {
			// This takes the list's scroll listener slot, so any listener set on the list earlier
			// is replaced.
			listView.setOnScrollListener(this);
			footer = new TextView(getContext());
			footer.setText("正在加载...");
			footer.setGravity(Gravity.CENTER);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			footer.setPadding(pad, pad, pad, pad);
		}
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** false: the last page is in, no more loads. */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		if (listView == null) {
			return;
		}
		if (loading) {
			// The footer is added as not selectable, so tapping it gives no item click.
			listView.addFooterView(footer, null, false);
		} else {
			listView.removeFooterView(footer);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked only when scrolling comes to rest, so there is one check per scroll rather than
		// one per frame. Example: with 20 rows and last visible position 19, 19 >= 19 and a load
		// starts.
		if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && hasMore && !loading
				&& !isRefreshing() && view.getCount() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			// The flag and footer are set before onLoad, so a listener that finishes at once with
			// setLoading(false) leaves both cleared.
			setLoading(true);
			onLoadListener.onLoad();
		}
	}

	/**
	 * Required by OnScrollListener; loads are decided only in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
