// Stand-in for IWXAPIEventHandler of the old WeChat SDK (libammsdk, not served by any registry):
// the callbacks the app's tour screens implement.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
