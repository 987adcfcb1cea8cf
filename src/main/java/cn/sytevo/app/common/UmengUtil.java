package cn.sytevo.app.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟统计的自定义事件
 */
public class UmengUtil {

	/**
	 * 打开应用
	 */
	public static void saveOpenApp(Context context) {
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
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		MobclickAgent.onEvent(context, "register_success", map);
	}

	/**
	 * 注册失败
	 */
	public static void saveRegisterFailedAccess(Context context, String type, String msg) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("msg", msg);
		MobclickAgent.onEvent(context, "register_failed", map);
	}

	/**
	 * 浏览线路详情
	 */
	public static void saveBrowseProductAccess(Context context, String tourId, String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tourId", tourId);
		map.put("name", name);
		MobclickAgent.onEvent(context, "browse_product", map);
	}

	/**
	 * 开始预订，值为 线路ID-套餐ID
	 */
	public static void saveStartBookingtDetailAccess(Context context, String tourSku) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tourSku", tourSku);
		MobclickAgent.onEvent(context, "start_booking", map);
	}

	/**
	 * 填写订单第一步完成
	 */
	public static void saveFillOrderFinishAccess(Context context, String tourId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tourId", tourId);
		MobclickAgent.onEvent(context, "fill_order_finish", map);
	}

	/**
	 * 提交订单成功
	 */
	public static void saveSubmitOrderSuccessAccess(Context context, String tourId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tourId", tourId);
		MobclickAgent.onEvent(context, "submit_order_success", map);
	}

	/**
	 * 提交订单失败
	 */
	public static void saveSubmitOrderFail(Context context, String tourId, String msg) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tourId", tourId);
		map.put("msg", msg);
		MobclickAgent.onEvent(context, "submit_order_fail", map);
	}

	/**
	 * 订单创建成功
	 */
	public static void addOrderSuccess(Context context, String tourId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tourId", tourId);
		MobclickAgent.onEvent(context, "add_order_success", map);
	}

	/**
	 * 开始支付
	 */
	public static void savePayOrderAccess(Context context, String tradeNo) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tradeNo", tradeNo);
		MobclickAgent.onEvent(context, "pay_order", map);
	}

	/**
	 * 支付成功，channel 为 ALIPAY 或 UPAY
	 */
	public static void savePayOrderSuccessAccess(Context context, String channel) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("channel", channel);
		MobclickAgent.onEvent(context, "pay_order_success", map);
	}

	/**
	 * 支付失败
	 */
	public static void savePayOrderFailedAccess(Context context, String channel, String msg) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("channel", channel);
		map.put("msg", msg);
		MobclickAgent.onEvent(context, "pay_order_failed", map);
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
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("destination", destination);
		MobclickAgent.onEvent(context, "search_destination", map);
	}

	/**
	 * 搜索线路
	 */
	public static void saveSearchGoods(Context context, String keyword) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("keyword", keyword);
		MobclickAgent.onEvent(context, "search_goods", map);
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
}
