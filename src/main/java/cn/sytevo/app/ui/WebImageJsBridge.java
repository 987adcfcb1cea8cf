/*
 * A web page calls this object from JavaScript. getAllImg stores the page's image addresses, and
 * openImage later turns them into a TourDetail and opens WheelImageActivity starting at the tapped
 * one. openImage relies on getAllImg having run first; otherwise only the tapped image is passed
 * on.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.bean.TourDetail;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

/**
 * 线路详情网页的js接口"imagelistner"：网页加载后传来所有图片，点击图片时用WheelImageActivity查看
 */
public class WebImageJsBridge {

	private Context context;
	private String[] imgs;

	public WebImageJsBridge(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void getAllImg(String[] imgs) {
		this.imgs = imgs;
	}

	@JavascriptInterface
	public void openImage(String img) {
		// 从点击的图片开始显示
		int index = imgs == null ? -1 : Arrays.asList(imgs).indexOf(img);
		JsonArray images = new JsonArray();
		// index is -1 when getAllImg never ran or the tapped address is not in the list, and the
		// loop then runs once with only the tapped address. Example: imgs = [a, b, c] and b is
		// tapped, so index is 1 and the loop yields b, c, a: the tapped image comes first and the
		// rest follow, wrapping.
		for (int i = 0; i < (index < 0 ? 1 : imgs.length); i++) {
			JsonObject image = new JsonObject();
			image.addProperty("url", index < 0 ? img : imgs[(index + i) % imgs.length]);
			images.add(image);
		}
		TourDetail detail = new TourDetail();
		// Gson maps each {"url": ...} object onto a TourBrief.ImageUrl, the shape
		// WheelImageActivity reads back through getUrl.
		detail.setImage_url(new Gson().fromJson(images, TourBrief.ImageUrl[].class));
		Intent intent = new Intent(context, WheelImageActivity.class);
		intent.putExtra("detail", detail);
		context.startActivity(intent);
	}
}
