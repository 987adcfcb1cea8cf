/*
 * Carries one coupon's data as plain serializable fields, each with a getter and a setter that do
 * no checks. Every value, including limits and usage counts, is whatever the last setter call or
 * deserialization put there. Money comes as an int cap (allow_amt) beside double amounts and
 * rates, while the SKU lists and one rate stay strings that nothing here parses.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;

public class Coupon implements Serializable {

	/**
	 * Fixed serialVersionUID; changing it makes Java serialization reject Coupon data written
	 * under the old value, including coupons nested inside serialized OrderDetails objects.
	 */
	private static final long serialVersionUID = -4192948289189916266L;
	private int coupon_id;// 优惠券ID
	private String name;// 名称
	/**
	 * allow_amt is an int while coupon_amt below is a double, so mixing them in arithmetic widens
	 * to double.
	 */
	private int allow_amt;// 价格上限
	private String deny_sku_id;// 不可选SKU id列表
	/**
	 * Both SKU id lists are single strings; this class never splits or checks them, so their
	 * format is up to whoever sets them.
	 */
	private String allow_sku_id;// 可用SKU id列表
	private int allow_times;// 次数限制
	private int is_expired;// 是否已过期
	private String coupon_code;// 券码
	private int activity_type;// 活动类型
	private String expired_time;// 截止时间
	private String deal_coupon_rate;// 优惠比例
	private double coupon_amt;// 优惠金额
	/**
	 * coupon_rate holds a double rate while deal_coupon_rate above keeps a string one; the two are
	 * set separately and nothing here keeps them in step.
	 */
	private double coupon_rate;// 优惠比例

	/**
	 * occupy_times is never compared with allow_times in this class, so a count above the limit is
	 * stored as given.
	 */
	private int occupy_times;// 用的次数


	public double getCoupon_amt() {
		return coupon_amt;
	}

	public void setCoupon_amt(double coupon_amt) {
		this.coupon_amt = coupon_amt;
	}

	public int getOccupy_times() {
		return occupy_times;
	}

	public void setOccupy_times(int occupy_times) {
		this.occupy_times = occupy_times;
	}

	public String getExpired_time() {
		return expired_time;
	}

	public void setExpired_time(String expired_time) {
		this.expired_time = expired_time;
	}

	public int getAllow_times() {
		return allow_times;
	}

	public void setAllow_times(int allow_times) {
		this.allow_times = allow_times;
	}

	public double getCoupon_rate() {
		return coupon_rate;
	}

	public void setCoupon_rate(double coupon_rate) {
		this.coupon_rate = coupon_rate;
	}

	public int getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(int coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAllow_amt() {
		return allow_amt;
	}

	public void setAllow_amt(int allow_amt) {
		this.allow_amt = allow_amt;
	}

	public String getDeny_sku_id() {
		return deny_sku_id;
	}

	public void setDeny_sku_id(String deny_sku_id) {
		this.deny_sku_id = deny_sku_id;
	}

	public int getIs_expired() {
		return is_expired;
	}

	public void setIs_expired(int is_expired) {
		this.is_expired = is_expired;
	}

	public String getCoupon_code() {
		return coupon_code;
	}

	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}

	public String getDeal_coupon_rate() {
		return deal_coupon_rate;
	}

	public void setDeal_coupon_rate(String deal_coupon_rate) {
		this.deal_coupon_rate = deal_coupon_rate;
	}

	public int getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(int activity_type) {
		this.activity_type = activity_type;
	}

	public String getAllow_sku_id() {
		return allow_sku_id;
	}

	public void setAllow_sku_id(String allow_sku_id) {
		this.allow_sku_id = allow_sku_id;
	}

	/**
	 * Lists all fourteen fields, in an order different from their declaration; null strings print
	 * as "null".
	 */
	@Override
	public String toString() {
		return "Coupon [occupy_times=" + occupy_times + ", expired_time=" + expired_time + ", allow_times="
				+ allow_times + ", coupon_rate=" + coupon_rate + ", coupon_id=" + coupon_id + ", name=" + name
				+ ", allow_amt=" + allow_amt + ", deny_sku_id=" + deny_sku_id + ", is_expired=" + is_expired
				+ ", coupon_code=" + coupon_code + ", deal_coupon_rate=" + deal_coupon_rate + ", activity_type="
				+ activity_type + ", allow_sku_id=" + allow_sku_id + ", coupon_amt=" + coupon_amt + "]";
	}

}
