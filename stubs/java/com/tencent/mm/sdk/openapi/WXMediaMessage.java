// Stand-in for WXMediaMessage of the old WeChat SDK (libammsdk, not served by any registry): the
// shared message that APPUtils.sendToWX builds. WeChat is not reached, so it is sent nowhere.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {

	/** What a message carries, e.g. a web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Drops the bitmap, whereas the SDK compresses it into the message's thumbData.
	 */
	public void setThumbImage(Bitmap thumb) {
	}
}
