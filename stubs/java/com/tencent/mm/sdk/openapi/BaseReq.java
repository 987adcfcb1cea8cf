// Stand-in for BaseReq of the old WeChat SDK (libammsdk, not served by any registry): a request
// handed to IWXAPI.sendReq. WeChat is not reached; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;
}
