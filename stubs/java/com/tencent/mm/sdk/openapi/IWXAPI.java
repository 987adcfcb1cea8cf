// Stand-in for IWXAPI of the old WeChat SDK (libammsdk, not served by any registry); see
// WXAPIFactory for what the stand-in answers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
