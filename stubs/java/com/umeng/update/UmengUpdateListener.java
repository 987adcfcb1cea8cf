// Stand-in for UmengUpdateListener of the Umeng update SDK (not served by any registry): the
// callback the app implements; updateStatus 0 update, 1 no update, 2 no Wi-Fi, 3 time-out.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
