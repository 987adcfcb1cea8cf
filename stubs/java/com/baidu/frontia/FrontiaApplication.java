// Stand-in for FrontiaApplication of the Baidu Frontia SDK (not served by any registry). The push
// service is not rebuilt: initialising it does nothing.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
	}
}
