// Stand-in for the loading-layout interface of the Android-PullToRefresh library (not served by any
// registry); written from the app's calls: the label under the "loading" text.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);
}
