/*
 * Records custom analytics events through MobclickAgent. Each public method sends one fixed event
 * id. Events with no details call onEvent directly, and events with details go through event,
 * which turns alternating key and value strings into an attribute map. Nothing is stored between
 * calls, and a Context must be passed every time.
 */
package cn.sytevo.app.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计的自定义事件
 */
public class UmengUtil {

	/**
	 * 打开应用
	 */
	public static void saveOpenApp(Context context) {
		// Events with no attributes skip the map helper and send only the id.
		MobclickAgent.onEvent(context, "open_app");
	}

	/**
	 * 登录
	 */
	public static void saveLoginAccess(Context context) {
		MobclickAgent.onEvent(context, "login");
	}

	/**
	 * 邮箱注册
	 */
	public static void saveRegisterAccess(Context context) {
		MobclickAgent.onEvent(context, "register");
	}

	/**
	 * 注册成功，type 为 email 或 phone
	 */
	public static void saveRegisterSuccessAccess(Context context, String type) {
		// Whatever the caller passes in type is recorded under the "type" attribute, with no check
		// that it is one of the two documented values.
		event(context, "register_success", "type", type);
	}

	/**
	 * 注册失败
	 */
	public static void saveRegisterFailedAccess(Context context, String type, String msg) {
		event(context, "register_failed", "type", type, "msg", msg);
	}

	/**
	 * 浏览线路详情
	 */
	public static void saveBrowseProductAccess(Context context, String tourId, String name) {
		event(context, "browse_product", "tourId", tourId, "name", name);
	}

	/**
	 * 开始预订，值为 线路ID-套餐ID
	 */
	public static void saveStartBookingtDetailAccess(Context context, String tourSku) {
		// The tourSku string is sent exactly as given, so joining the tour id and the package id
		// is the caller's job.
		event(context, "start_booking", "tourSku", tourSku);
	}

	/**
	 * 填写订单第一步完成
	 */
	public static void saveFillOrderFinishAccess(Context context, String tourId) {
		event(context, "fill_order_finish", "tourId", tourId);
	}

	/**
	 * 提交订单成功
	 */
	public static void saveSubmitOrderSuccessAccess(Context context, String tourId) {
		event(context, "submit_order_success", "tourId", tourId);
	}

	/**
	 * 提交订单失败
	 */
	public static void saveSubmitOrderFail(Context context, String tourId, String msg) {
		event(context, "submit_order_fail", "tourId", tourId, "msg", msg);
	}

	/**
	 * 订单创建成功
	 */
	public static void addOrderSuccess(Context context, String tourId) {
		event(context, "add_order_success", "tourId", tourId);
	}

	/**
	 * 开始支付
	 */
	public static void savePayOrderAccess(Context context, String tradeNo) {
		// The trade number ties the start of a payment to the order. The payment outcome events
		// below record only the channel and the message.
		event(context, "pay_order", "tradeNo", tradeNo);
	}

	/**
	 * 支付成功，channel 为 ALIPAY 或 UPAY
	 */
	public static void savePayOrderSuccessAccess(Context context, String channel) {
		// The channel value is supplied by the caller. SelectPayModeActivity passes "ALIPAY" or
		// "UPAY".
		event(context, "pay_order_success", "channel", channel);
	}

	/**
	 * 支付失败
	 */
	public static void savePayOrderFailedAccess(Context context, String channel, String msg) {
		event(context, "pay_order_failed", "channel", channel, "msg", msg);
	}

	/**
	 * 取消支付
	 */
	public static void savePayOrderCanceledAccess(Context context) {
		MobclickAgent.onEvent(context, "pay_order_canceled");
	}

	/**
	 * 取消订单
	 */
	public static void saveCancelOrderAccess(Context context) {
		MobclickAgent.onEvent(context, "cancel_order");
	}

	/**
	 * 列表加载更多
	 */
	public static void saveLoadMoreDataAccess(Context context) {
		MobclickAgent.onEvent(context, "load_more_data");
	}

	/**
	 * 搜索目的地
	 */
	public static void saveSearchDestinationDetailAccess(Context context, String destination) {
		event(context, "search_destination", "destination", destination);
	}

	/**
	 * 搜索线路
	 */
	public static void saveSearchGoods(Context context, String keyword) {
		event(context, "search_goods", "keyword", keyword);
	}

	/**
	 * 拨打国内客服电话
	 */
	public static void savePhoneNumberInChinaAccess(Context context) {
		MobclickAgent.onEvent(context, "phone_in_china");
	}

	/**
	 * 拨打海外客服电话
	 */
	public static void savePhoneNumberOutsideChinaAccess(Context context) {
		MobclickAgent.onEvent(context, "phone_outside_china");
	}

	/**
	 * 带参数的事件，参数为 键, 值, 键, 值 ...
	 */
	private static void event(Context context, String id, String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		MobclickAgent.onEvent(context, id, map);
	}
}
