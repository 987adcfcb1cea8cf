/*
 * Produces a blurred copy of a bitmap with a box blur done as two one-dimensional passes: rows
 * into a temporary array, then columns back into the pixel array.
 */
package cn.sytevo.app.common;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊
 */
public class Blur {

	/**
	 * 返回模糊后的副本（先横向、再纵向各做一次半径为 radius 的均值模糊），原图不变
	 */
	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		blurLine(pixels, temp, w, h, 1, w, radius);
		blurLine(temp, pixels, h, w, w, 1, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * lines 条、每条 length 个像素；step 为同一条内相邻像素的间隔，lineStep 为相邻两条的间隔
	 */
	private static void blurLine(int[] in, int[] out, int length, int lines, int step, int lineStep,
			int radius) {
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				// Prime the window sum for x = 0. clamp repeats the edge pixel, so with radius 1
				// the first output averages in[0] twice and in[1] once.
				int p = in[base + clamp(i, length) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < length; x++) {
				out[base + x * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				// Slide the window by adding the pixel entering at x+radius+1 and dropping the one
				// leaving at x-radius, so the cost per line does not grow with radius.
				int add = in[base + clamp(x + radius + 1, length) * step];
				int remove = in[base + clamp(x - radius, length) * step];
				a += (add >>> 24) - (remove >>> 24);
				r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				b += (add & 0xff) - (remove & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
