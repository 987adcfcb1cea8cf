package cn.sytevo.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A pull-to-zoom ScrollView. Its two children from XML become the header (first; it fills the
 * header area, so a picture in it with centerCrop zooms as the area grows) and the content
 * (second); both scroll inside the inner ScrollView, which getRootView() returns.
 */
public class PullToZoomScrollViewEx extends PullToZoomBase<ScrollView> {

	public interface OnScrollViewScrollListener {
		void onScroll(int l, int t, int oldl, int oldt);
	}

	private View headerView;
	private View contentView;
	private final FrameLayout headerContainer;
	private int headerHeight;
	private OnScrollViewScrollListener scrollListener;

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerContainer = new FrameLayout(context);
		mRootView = new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				if (scrollListener != null) {
					scrollListener.onScroll(l, t, oldl, oldt);
				}
			}
		};
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		headerView = getChildAt(0);
		contentView = getChildAt(1);
		removeAllViews();
		headerContainer.addView(headerView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout inner = new LinearLayout(getContext());
		inner.setOrientation(VERTICAL);
		inner.addView(headerContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inner.addView(contentView);
		mRootView.addView(inner);
		addView(mRootView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getHeaderView() {
		return headerView;
	}

	public View getContentView() {
		return contentView;
	}

	/** The header's size when not zoomed. */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
		headerHeight = layoutParams.height;
		headerContainer.setLayoutParams(layoutParams);
	}

	public void setOnScrollViewScrollListener(OnScrollViewScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRootView.getScrollY() == 0;
	}

	@Override
	protected void pullHeaderToZoom(int newScrollValue) {
		setHeaderHeight(headerHeight - newScrollValue);
	}

	@Override
	protected void smoothScrollToTop() {
		ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getHeight(), headerHeight);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
		layoutParams.height = height;
		headerContainer.setLayoutParams(layoutParams);
	}
}
