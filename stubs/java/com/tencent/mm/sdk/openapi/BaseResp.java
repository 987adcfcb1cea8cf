// Stand-in for BaseResp of the old WeChat SDK (libammsdk, not served by any registry): the answer
// the app reads in IWXAPIEventHandler.onResp. WeChat is not reached, so none is ever delivered.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
