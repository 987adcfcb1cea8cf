/*
 * Collects everything a pending order needs while it moves from one ordering step to the next:
 * tour, package and date, per-crowd counts and prices, contact details, travellers, invoice
 * mailing data and pickup choice. Fields are only stored and returned; nothing here checks them or
 * derives one from another, so totals and slash lists must be kept consistent by whoever sets
 * them. Being Serializable, the whole object, including its ContactPersion list, can be handed
 * between steps as one value.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 待提交的订单，在下单的各步之间传递
 */
public class OrderToSendBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized copies readable as long as later field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 2284906197315742068L;
	private int tour_id;// 线路ID
	private int sku_id;// 套餐ID
	private String start_time;// 出行日期 yyyy-MM-dd
	/**
	 * order_person_type, total_num and per_amt are parallel slash lists matched by position. With
	 * the examples shown, slot one means two people of type 1 at 100 each and slot two means one
	 * person of type 3 at 80, so all three lists must have the same number of slots.
	 */
	private String order_person_type;// 人群类型，如 "1/3"
	private String total_num;// 各人群人数，如 "2/1"
	private String per_amt;// 各人群单价，如 "100/80"
	private String total_amt;// 总金额
	private String hwToken;// 登录令牌
	private String sys_trade_no;// 订单号
	private String payAmt;// 需支付金额
	private String owner_name;// 联系人姓名
	private String owner_phone;// 联系人手机
	private String owner_email;// 联系人邮箱
	/**
	 * Unlike need_invoice, this flag is an int, and only 0 has a stated meaning.
	 */
	private int need_traveller;// 0 需要填写出行人
	/**
	 * The setter keeps the caller's list object, so later changes to that list show up in this
	 * order; the field is null until set.
	 */
	private ArrayList<ContactPersion> list;// 出行人
	private String need_invoice;// 是否需要发票 "1"/"0"
	private String invoice_payto;// 发票抬头
	private String mailing_receiver;// 发票收件人
	private String mailing_phone;// 收件人电话
	private String mailing_address;// 邮寄地址
	private String mailing_no;// 邮编
	private int pickup;// 接送类型
	/**
	 * Parts are split on the two-character separator ";;", so a single ';' inside a part does not
	 * split it.
	 */
	private String pickupInfo;// 接送信息，以 ";;" 分隔

	public int getTour_id() {
		return tour_id;
	}

	public void setTour_id(int tour_id) {
		this.tour_id = tour_id;
	}

	public int getSku_id() {
		return sku_id;
	}

	public void setSku_id(int sku_id) {
		this.sku_id = sku_id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getOrder_person_type() {
		return order_person_type;
	}

	public void setOrder_person_type(String order_person_type) {
		this.order_person_type = order_person_type;
	}

	public String getTotal_num() {
		return total_num;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public String getPer_amt() {
		return per_amt;
	}

	public void setPer_amt(String per_amt) {
		this.per_amt = per_amt;
	}

	public String getTotal_amt() {
		return total_amt;
	}

	public void setTotal_amt(String total_amt) {
		this.total_amt = total_amt;
	}

	public String getHwToken() {
		return hwToken;
	}

	public void setHwToken(String hwToken) {
		this.hwToken = hwToken;
	}

	public String getSys_trade_no() {
		return sys_trade_no;
	}

	public void setSys_trade_no(String sys_trade_no) {
		this.sys_trade_no = sys_trade_no;
	}

	public String getPayAmt() {
		return payAmt;
	}

	public void setPayAmt(String payAmt) {
		this.payAmt = payAmt;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public String getOwner_phone() {
		return owner_phone;
	}

	public void setOwner_phone(String owner_phone) {
		this.owner_phone = owner_phone;
	}

	public String getOwner_email() {
		return owner_email;
	}

	public void setOwner_email(String owner_email) {
		this.owner_email = owner_email;
	}

	public int getNeed_traveller() {
		return need_traveller;
	}

	public void setNeed_traveller(int need_traveller) {
		this.need_traveller = need_traveller;
	}

	public ArrayList<ContactPersion> getList() {
		return list;
	}

	public void setList(ArrayList<ContactPersion> list) {
		this.list = list;
	}

	public String getNeed_invoice() {
		return need_invoice;
	}

	public void setNeed_invoice(String need_invoice) {
		this.need_invoice = need_invoice;
	}

	public String getInvoice_payto() {
		return invoice_payto;
	}

	public void setInvoice_payto(String invoice_payto) {
		this.invoice_payto = invoice_payto;
	}

	public String getMailing_receiver() {
		return mailing_receiver;
	}

	public void setMailing_receiver(String mailing_receiver) {
		this.mailing_receiver = mailing_receiver;
	}

	public String getMailing_phone() {
		return mailing_phone;
	}

	public void setMailing_phone(String mailing_phone) {
		this.mailing_phone = mailing_phone;
	}

	public String getMailing_address() {
		return mailing_address;
	}

	public void setMailing_address(String mailing_address) {
		this.mailing_address = mailing_address;
	}

	public String getMailing_no() {
		return mailing_no;
	}

	public void setMailing_no(String mailing_no) {
		this.mailing_no = mailing_no;
	}

	public int getPickup() {
		return pickup;
	}

	public void setPickup(int pickup) {
		this.pickup = pickup;
	}

	public String getPickupInfo() {
		return pickupInfo;
	}

	public void setPickupInfo(String pickupInfo) {
		this.pickupInfo = pickupInfo;
	}
}
