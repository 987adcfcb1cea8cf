/*
 * Converts dp to pixels and captures the current window's contents into a new bitmap.
 */
package cn.sytevo.app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 设备相关
 */
public class DeviceUtil {

	public static int dp2Px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 当前窗口的截图，返回新的 Bitmap，调用者可自行回收
	 */
	public static Bitmap takeScreenShot(Context context) {
		View view = ((Activity) context).getWindow().getDecorView();
		// The context must be an Activity whose window has been laid out; a zero width or height
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
