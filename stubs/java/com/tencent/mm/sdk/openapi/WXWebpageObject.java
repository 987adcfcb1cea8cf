// Stand-in for WXWebpageObject of the old WeChat SDK (libammsdk, not served by any registry): the
// web page a shared message points at.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}
}
