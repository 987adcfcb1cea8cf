// Stand-in for SendMessageToWX of the old WeChat SDK (libammsdk, not served by any registry): the
// share request that APPUtils.sendToWX fills and hands to IWXAPI.sendReq.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
