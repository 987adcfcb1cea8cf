/*
 * Holds the full detail of one order: trade and payment fields, contact, flight, hotel and
 * supplier data, the tourists on the order, the booked TourDetail, an applied Coupon with its
 * amount, status text, and a verify code and URL. Several fields repeat ones in OrderBean, but the
 * two classes share no supertype, so each is filled on its own. Tourist is an inner, non-static
 * class, so each Tourist object is tied to an enclosing OrderDetails instance. toString prints all
 * thirty-one fields and pulls in the nested objects' own toString output.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;
import java.util.Arrays;

public class OrderDetails implements Serializable {

	/**
	 * Fixed version id; it covers only OrderDetails, while nested Tourist and Coupon objects are
	 * checked against their own ids.
	 */
	private static final long serialVersionUID = -4617992733005992299L;

	private String sys_trade_no; //交易号

	private String total_amt;//交易总金额

	private String pay_amt;//支付金额

	private String start_time;//出发时间

	private int pay_status;//支付状态

	private String tour_name;//玩乐名称

	private String contact_name;//联系人

	/**
	 * name_person_type appears both here and in each Tourist; the two copies are set separately.
	 */
	private String name_person_type;

	/**
	 * per_amt and per_num are strings like the other amounts, so any math on them needs parsing by
	 * the caller.
	 */
	private String per_amt;

	private String flight_no;//航班号

	private String hotel_name;//酒店名称

	private String hotel_address;//酒店地址

	private String cvv;

	private String supplier_contact;

	private String contact_email;//联系人邮箱

	private String tour_url;

	private String per_num;

	private String supplier_address;

	private String create_time;//订单时间

	/**
	 * Elements are inner Tourist objects; creating one needs an existing OrderDetails, as in
	 * details.new Tourist().
	 */
	private Tourist[] tourists;

	/**
	 * toString prints this through TourDetail's own toString, or as "null" when unset.
	 */
	private TourDetail tour;//订单玩乐

	/**
	 * A plain string array with no fixed size; a null array prints as "null" in toString.
	 */
	private String[] tour_language;//语言

	private String contact_phone;//联系电话

	private String s_tourname;

	/**
	 * coupon holds the Coupon object, whose own coupon_amt is a double, while coupon_amt below is
	 * a separate string. Nothing here keeps them equal, and either may be set without the other.
	 */
	private Coupon coupon;

	private String coupon_amt;

	private String orderStatusDesc;//状态描述

	/**
	 * orderStatus and orderStatusDesc, as in OrderBean, are independent strings; a change to one
	 * is not reflected in the other.
	 */
	private String orderStatus;//状态

	/**
	 * An int code with no constants here; the class stores any value given.
	 */
	private int checkPickup;//接送情况

	/**
	 * verifyCode and verifyUrl are plain strings, set and read independently of each other.
	 */
	private String verifyCode;//验证码

	private String verifyUrl;

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getVerifyUrl() {
		return verifyUrl;
	}

	public void setVerifyUrl(String verifyUrl) {
		this.verifyUrl = verifyUrl;
	}

	public int getCheckPickup() {
		return checkPickup;
	}

	public void setCheckPickup(int checkPickup) {
		this.checkPickup = checkPickup;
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

	public String getPay_amt() {
		return pay_amt;
	}

	public void setPay_amt(String pay_amt) {
		this.pay_amt = pay_amt;
	}

	public Coupon getCoupon() {
		return coupon;
	}

	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
	}

	public String getCoupon_amt() {
		return coupon_amt;
	}

	public void setCoupon_amt(String coupon_amt) {
		this.coupon_amt = coupon_amt;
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

	public String getTour_name() {
		return tour_name;
	}

	public void setTour_name(String tour_name) {
		this.tour_name = tour_name;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getName_person_type() {
		return name_person_type;
	}

	public void setName_person_type(String name_person_type) {
		this.name_person_type = name_person_type;
	}

	public String getPer_amt() {
		return per_amt;
	}

	public void setPer_amt(String per_amt) {
		this.per_amt = per_amt;
	}

	public String getFlight_no() {
		return flight_no;
	}

	public void setFlight_no(String flight_no) {
		this.flight_no = flight_no;
	}

	public String getHotel_name() {
		return hotel_name;
	}

	public void setHotel_name(String hotel_name) {
		this.hotel_name = hotel_name;
	}

	public String getHotel_address() {
		return hotel_address;
	}

	public void setHotel_address(String hotel_address) {
		this.hotel_address = hotel_address;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public String getSupplier_contact() {
		return supplier_contact;
	}

	public void setSupplier_contact(String supplier_contact) {
		this.supplier_contact = supplier_contact;
	}

	public String getContact_email() {
		return contact_email;
	}

	public void setContact_email(String contact_email) {
		this.contact_email = contact_email;
	}

	public String getTour_url() {
		return tour_url;
	}

	public void setTour_url(String tour_url) {
		this.tour_url = tour_url;
	}

	public String getPer_num() {
		return per_num;
	}

	public void setPer_num(String per_num) {
		this.per_num = per_num;
	}

	public String getSupplier_address() {
		return supplier_address;
	}

	public void setSupplier_address(String supplier_address) {
		this.supplier_address = supplier_address;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * Returns the stored array itself, not a copy, so element changes by the caller show up here.
	 */
	public Tourist[] getTourists() {
		return tourists;
	}

	public void setTourists(Tourist[] tourists) {
		this.tourists = tourists;
	}

	public TourDetail getTour() {
		return tour;
	}

	public void setTour(TourDetail tour) {
		this.tour = tour;
	}

	public String[] getTour_language() {
		return tour_language;
	}

	public void setTour_language(String[] tour_language) {
		this.tour_language = tour_language;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getS_tourname() {
		return s_tourname;
	}

	public void setS_tourname(String s_tourname) {
		this.s_tourname = s_tourname;
	}

	/**
	 * Tourists and the language list print through Arrays.toString, and the coupon through
	 * Coupon.toString, so the output nests "Tourist [...]" and "Coupon [...]" blocks.
	 */
	@Override
	public String toString() {
		return "OrderDetails{" +
				"sys_trade_no='" + sys_trade_no + '\'' +
				", total_amt='" + total_amt + '\'' +
				", pay_amt='" + pay_amt + '\'' +
				", start_time='" + start_time + '\'' +
				", pay_status=" + pay_status +
				", tour_name='" + tour_name + '\'' +
				", contact_name='" + contact_name + '\'' +
				", name_person_type='" + name_person_type + '\'' +
				", per_amt='" + per_amt + '\'' +
				", flight_no='" + flight_no + '\'' +
				", hotel_name='" + hotel_name + '\'' +
				", hotel_address='" + hotel_address + '\'' +
				", cvv='" + cvv + '\'' +
				", supplier_contact='" + supplier_contact + '\'' +
				", contact_email='" + contact_email + '\'' +
				", tour_url='" + tour_url + '\'' +
				", per_num='" + per_num + '\'' +
				", supplier_address='" + supplier_address + '\'' +
				", create_time='" + create_time + '\'' +
				", tourists=" + Arrays.toString(tourists) +
				", tour=" + tour +
				", tour_language=" + Arrays.toString(tour_language) +
				", contact_phone='" + contact_phone + '\'' +
				", s_tourname='" + s_tourname + '\'' +
				", coupon=" + coupon +
				", coupon_amt='" + coupon_amt + '\'' +
				", orderStatusDesc='" + orderStatusDesc + '\'' +
				", orderStatus='" + orderStatus + '\'' +
				", checkPickup=" + checkPickup +
				", verifyCode='" + verifyCode + '\'' +
				", verifyUrl='" + verifyUrl + '\'' +
				'}';
	}

	/**
	 * Inner class: each instance keeps a hidden reference to its enclosing OrderDetails. Because
	 * that class is Serializable, serializing a Tourist also writes the whole enclosing order.
	 */
	public class Tourist implements Serializable{
		/**
		 * A separate version id for Tourist, checked independently of the outer class's id.
		 */
		private static final long serialVersionUID = 3531533038698175404L;
		/**
		 * person_type is an int code while name_person_type below is a string; neither is derived
		 * from the other.
		 */
		private int person_type;//乘客类型
		private int user_id;//用户ID
		/**
		 * contact_name is stored next to firstName and lastName; none of these fields is built
		 * from the others.
		 */
		private String  contact_name;//姓名
		/**
		 * The birthday is kept as a string; no date parsing or format check happens here.
		 */
		private String birthday;//出生日期
		private String firstName;//名
		private String lastName;//姓
		private String name_person_type;
		/**
		 * card_no and card_type are stored separately, and nothing here ties a number's format to
		 * its type code.
		 */
		private String card_no;//证件号
		private int card_type;//证件类型
		/**
		 * id and user_id are distinct ints, set separately.
		 */
		private int id;//乘客ID
		private int status;//状态

		public int getPerson_type() {
			return person_type;
		}

		public void setPerson_type(int person_type) {
			this.person_type = person_type;
		}

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}

		public String getContact_name() {
			return contact_name;
		}

		public void setContact_name(String contact_name) {
			this.contact_name = contact_name;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getFirstName() {
			return firstName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public String getName_person_type() {
			return name_person_type;
		}

		public void setName_person_type(String name_person_type) {
			this.name_person_type = name_person_type;
		}

		public String getCard_no() {
			return card_no;
		}

		public void setCard_no(String card_no) {
			this.card_no = card_no;
		}

		public int getCard_type() {
			return card_type;
		}

		public void setCard_type(int card_type) {
			this.card_type = card_type;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		/**
		 * Prints all eleven fields in declaration order, in the same bracket style as Coupon.
		 */
		@Override
		public String toString() {
			return "Tourist [person_type=" + person_type + ", user_id=" + user_id + ", contact_name=" + contact_name
					+ ", birthday=" + birthday + ", firstName=" + firstName + ", lastName=" + lastName
					+ ", name_person_type=" + name_person_type + ", card_no=" + card_no + ", card_type=" + card_type
					+ ", id=" + id + ", status=" + status + "]";
		}
	}
}
