/*
 * After the rows are drawn, dispatchDraw asks the SectionedBaseAdapter for the header of the first
 * visible position's section. It measures that header to the list's inner width and paints it over
 * the top. The list is its own scroll listener and forwards events to the one set through
 * setOnScrollListener. OnItemClickListener splits raw positions into section and in-section
 * positions with the same adapter methods.
 */
package cn.sytevo.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView of a SectionedBaseAdapter that keeps the header of the topmost section drawn at its
 * top; the next section's header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	private OnScrollListener scrollListener;
	private View header;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls the superclass directly, because the override below only stores the listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// The listener is only stored; onScroll and onScrollStateChanged forward to it, and the
		// list itself remains the real scroll listener.
		scrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof SectionedBaseAdapter) || getChildCount() == 0) {
			return;
		}
		SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		// The previous header view is passed back, letting the adapter reuse it instead of making
		// one per frame.
		header = adapter.getSectionHeaderView(adapter.getSectionForPosition(first), header, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The width is fixed to the list's inner width, and the height is whatever the header asks
		// for.
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, width, header.getMeasuredHeight());
		int top = getPaddingTop();
		// A position in section of -1 marks a header row. When the second visible row is the next
		// section's header, the pinned header is pushed up so its bottom meets that row's top.
		// Example: a 40 px header with the next header's top at 25 is drawn at -15.
		if (getChildCount() > 1 && adapter.getPositionInSectionForPosition(first + 1) == -1) {
			top = Math.min(top, getChildAt(1).getTop() - header.getMeasuredHeight());
		}
		// Saving and restoring keeps the translation out of any later drawing on this canvas.
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		header.draw(canvas);
		canvas.restore();
	}

	/**
	 * A click listener told whether a section header or an item was clicked, with the item's
	 * section and index inside it.
	 */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			SectionedBaseAdapter adapter = (SectionedBaseAdapter) adapterView.getAdapter();
			int section = adapter.getSectionForPosition(rawPosition);
			int position = adapter.getPositionInSectionForPosition(rawPosition);
			// A position in section of -1 means the tapped row is the section header itself.
			if (position == -1) {
				onSectionClick(adapterView, view, section, id);
			} else {
				onItemClick(adapterView, view, section, position, id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section,
				int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section,
				long id);
	}
}
