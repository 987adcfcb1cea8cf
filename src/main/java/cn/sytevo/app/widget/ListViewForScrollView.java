/*
 * Overrides only measurement: whatever height the parent offers is replaced by an AT_MOST spec
 * with a very large limit.
 */
package cn.sytevo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that sits inside a ScrollView: it measures itself as tall as all its rows, so every
 * row is laid out and the outer ScrollView does the scrolling.
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits, since the top two bits hold
		// the mode. Under AT_MOST, ListView measures every row and reports their total height.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
