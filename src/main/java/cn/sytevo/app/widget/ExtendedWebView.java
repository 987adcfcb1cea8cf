/*
 * Adds nothing to WebView. The two-argument constructor is the one layout inflation calls, so the
 * view can be named in XML.
 */
package cn.sytevo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web detail of a tour, page 1 of a VerticalViewPager. The pager pages back only once this
 * view cannot scroll further up (see VerticalViewPager).
 */
public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
