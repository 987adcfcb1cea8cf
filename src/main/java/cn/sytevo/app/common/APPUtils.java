/*
 * Gathers screen helpers: toasts usable from any thread, hiding the soft keyboard, a confirm-only
 * dialog, and sharing to Weibo, the system share sheet or WeChat. Both Weibo helpers build an
 * ACTION_SEND intent and hand it to startWeibo, which picks the Weibo app or falls back to a
 * chooser. sendToWX instead builds a WeChat SDK request for the given IWXAPI.
 */
package cn.sytevo.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;

/**
 * 提示、对话框及分享
 */
public class APPUtils {

	private static final String WEIBO_PACKAGE = "com.sina.weibo";
	private static final int WX_THUMB_SIZE = 100;

	/**
	 * 显示 Toast；可在工作线程中调用，此时转到主线程显示
	 */
	public static void showToast(final Context context, final String text, final int duration) {
		if (context == null) {
			return;
		}
		// Toast needs a thread with a Looper, so calls from worker threads are posted to the main
		// thread instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeKeyBoard(Context context) {
		// The context must be an Activity or the cast fails. With nothing focused there is no
		// window token to use, so nothing happens.
		View view = ((Activity) context).getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 提示对话框，点“确定”后执行 listener
	 */
	public static void showInfoDialog(String msg, Context context, DialogInterface.OnClickListener listener) {
		// The dialog is not cancelable, so back and outside taps do nothing. Only the button
		// closes it, and a null listener just closes it.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", listener).setCancelable(false).create().show();
	}

	/**
	 * 分享文字和图片到新浪微博
	 */
	public static void shareSinaWeibo(String title, String url, Bitmap bitmap, Context context) {
		// The bitmap is written into the shared image store so another app can read it through the
		// returned content URI.
		String imageUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, title + url);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
		startWeibo(context, intent);
	}

	/**
	 * 分享文字到新浪微博
	 */
	public static void shareSinaWeiboText(String title, String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title + url);
		startWeibo(context, intent);
	}

	/**
	 * 交给微博客户端；未安装时交给系统的分享列表
	 */
	private static void startWeibo(Context context, Intent intent) {
		// Try the Weibo app first. If nothing matches, clear the package and wrap the intent in a
		// chooser so any app that accepts ACTION_SEND can take it.
		intent.setPackage(WEIBO_PACKAGE);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent.setPackage(null);
			intent = Intent.createChooser(intent, "分享");
		}
		context.startActivity(intent);
	}

	/**
	 * 系统分享：activityTitle 为选择列表的标题；imgPath 为 null 时只分享文字
	 */
	public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imgPath == null) {
			intent.setType("text/plain");
		} else {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}

	/**
	 * 分享网页到微信：scene 为 0 发给好友，1 发到朋友圈；bitmap 缩小后作为缩略图
	 */
	public static void sendToWX(IWXAPI api, int scene, Context context, Bitmap bitmap, String title,
			String description, String url) {
		WXWebpageObject webpage = new WXWebpageObject(url.contains("://") ? url : "http://" + url);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// Scaled to a fixed 100 by 100 square whatever the source's shape; the bitmap must not be
		// null.
		msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, WX_THUMB_SIZE, WX_THUMB_SIZE, true));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}
