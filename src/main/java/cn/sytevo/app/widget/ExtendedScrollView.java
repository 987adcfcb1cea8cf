/*
 * Adds nothing to ScrollView. The two-argument constructor is the one layout inflation calls, so
 * the view can be named in XML.
 */
package cn.sytevo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The brief page of the tour detail, page 0 of a VerticalViewPager. The pager pages on only once
 * this view cannot scroll further down (see VerticalViewPager).
 */
public class ExtendedScrollView extends ScrollView {

	public ExtendedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
