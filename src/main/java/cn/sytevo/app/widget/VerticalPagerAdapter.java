package cn.sytevo.app.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * The pages of a VerticalViewPager, given as in a ViewPager's PagerAdapter: the pager asks for
 * each page's object once and finds its view by isViewFromObject.
 */
public abstract class VerticalPagerAdapter {

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	/** Adds the page's view to the container and returns the object that stands for it. */
	public abstract Object instantiateItem(ViewGroup container, int position);

	/** Removes the page from the container. */
	public abstract void destroyItem(ViewGroup container, int position, Object object);
}
