/*
 * Holds one order's summary for display: trade number, amounts, timing, status codes with a
 * display string and description, cancellation flags, the sku description and an array of tour
 * images. Every field has a plain getter and setter with no checks, and toString prints all
 * eighteen fields. Amounts and the head count are strings, while status and flag values are ints
 * whose meanings are not defined here.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 表示一个订单的数据实体
 */
public class OrderBean implements Serializable{

	/**
	 * Fixed version id; serialized OrderBean data stays readable only while it is unchanged.
	 */
	private static final long serialVersionUID = 2677320195230161867L;
	private int id;
	private String sys_trade_no;//交易号
	/**
	 * Money and the head count are strings, so a caller doing arithmetic must parse them itself,
	 * for example "128.00" to 128.0, and must handle null or non-numeric text.
	 */
	private String total_amt;//交易总金额
	private String pay_amt;//支付金额
	private String start_time;//玩乐开始时间
	private int pay_status;//支付状态
	/**
	 * op_status has no comment or constants here; it is a separate code from pay_status, and
	 * neither is derived from the other.
	 */
	private int op_status;
	private int is_settled;//是否结算
	private String tour_name;
	private String total_num;//总人数
	private String create_time;//创建日期
	private int checkPickup;//接人
	/**
	 * An int flag rather than a boolean; the class does not restrict it to 0 or 1.
	 */
	private int isCanCancel;//是否可退款
	/**
	 * orderStatus and orderStatusDesc are set independently, so nothing here keeps the description
	 * matching the status.
	 */
	private String orderStatus;//前端类型
	private String orderStatusDesc;//前端状态对应描述
	private String beforeCancelTime;//退款前置时间
	private String skuDesc;//玩乐规格
	/**
	 * Reuses the ImageUrl type nested in TourBrief; the array may be null, which toString prints
	 * as "null".
	 */
	private TourBrief.ImageUrl image_url[];//图片地址

	public String getSkuDesc() {
		return skuDesc;
	}

	public void setSkuDesc(String skuDesc) {
		this.skuDesc = skuDesc;
	}

	/**
	 * Returns the stored array itself rather than a copy.
	 */
	public TourBrief.ImageUrl[] getImage_url() {
		return image_url;
	}

	public void setImage_url(TourBrief.ImageUrl[] image_url) {
		this.image_url = image_url;
	}

	public String getPay_amt() {
		return pay_amt;
	}

	public void setPay_amt(String pay_amt) {
		this.pay_amt = pay_amt;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSys_trade_no() {
		return sys_trade_no;
	}

	public void setSys_trade_no(String sys_trade_no) {
		this.sys_trade_no = sys_trade_no;
	}

	public String getTotal_amt() {
		return total_amt;
	}

	public void setTotal_amt(String total_amt) {
		this.total_amt = total_amt;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public int getPay_status() {
		return pay_status;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

	public int getOp_status() {
		return op_status;
	}

	public void setOp_status(int op_status) {
		this.op_status = op_status;
	}

	public int getIs_settled() {
		return is_settled;
	}

	public void setIs_settled(int is_settled) {
		this.is_settled = is_settled;
	}

	public String getTour_name() {
		return tour_name;
	}

	public void setTour_name(String tour_name) {
		this.tour_name = tour_name;
	}

	public String getTotal_num() {
		return total_num;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getCheckPickup() {
		return checkPickup;
	}

	public void setCheckPickup(int checkPickup) {
		this.checkPickup = checkPickup;
	}

	public int getIsCanCancel() {
		return isCanCancel;
	}

	public void setIsCanCancel(int isCanCancel) {
		this.isCanCancel = isCanCancel;
	}

	public String getBeforeCancelTime() {
		return beforeCancelTime;
	}

	public void setBeforeCancelTime(String beforeCancelTime) {
		this.beforeCancelTime = beforeCancelTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderStatusDesc() {
		return orderStatusDesc;
	}

	public void setOrderStatusDesc(String orderStatusDesc) {
		this.orderStatusDesc = orderStatusDesc;
	}

	/**
	 * String fields are wrapped in single quotes, so a null one prints as 'null'; the image array
	 * goes through Arrays.toString and each ImageUrl's own toString.
	 */
	@Override
	public String toString() {
		return "OrderBean{" +
				"id=" + id +
				", sys_trade_no='" + sys_trade_no + '\'' +
				", total_amt='" + total_amt + '\'' +
				", pay_amt='" + pay_amt + '\'' +
				", start_time='" + start_time + '\'' +
				", pay_status=" + pay_status +
				", op_status=" + op_status +
				", is_settled=" + is_settled +
				", tour_name='" + tour_name + '\'' +
				", total_num='" + total_num + '\'' +
				", create_time='" + create_time + '\'' +
				", checkPickup=" + checkPickup +
				", isCanCancel=" + isCanCancel +
				", orderStatus='" + orderStatus + '\'' +
				", orderStatusDesc='" + orderStatusDesc + '\'' +
				", beforeCancelTime='" + beforeCancelTime + '\'' +
				", skuDesc='" + skuDesc + '\'' +
				", image_url=" + Arrays.toString(image_url) +
				'}';
	}

}
