/*
 * Carries one traveller attached to an order: crowd type, name, birthday and ID document, set
 * through plain setters that store values unchecked. OrderToSendBean keeps a list of these, and
 * being Serializable lets that list pass along with the order; the name keeps the
 * surname/given-name slash form and the birthday a yyyy-MM-dd string.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;

/**
 * 订单的出行人
 */
public class ContactPersion implements Serializable {

	private static final long serialVersionUID = 6024378411297316440L;
	private int contact_person_type;// 人群类型
	private String contact_name;// 姓名 "姓/名"
	private String contact_birthdate;// 生日 yyyy-MM-dd
	private int cardType;// 证件类型
	private String cardNum;// 证件号码

	public int getContact_person_type() {
		return contact_person_type;
	}

	public void setContact_person_type(int contact_person_type) {
		this.contact_person_type = contact_person_type;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_birthdate() {
		return contact_birthdate;
	}

	public void setContact_birthdate(String contact_birthdate) {
		this.contact_birthdate = contact_birthdate;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
}
