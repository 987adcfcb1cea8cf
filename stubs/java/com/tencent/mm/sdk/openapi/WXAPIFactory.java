// Stand-in for WXAPIFactory of the old WeChat SDK (libammsdk, not served by any registry). The
// WeChat share service is not rebuilt: the API it makes answers as if WeChat were not installed,
// registerApp and sendReq return false and nothing is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
