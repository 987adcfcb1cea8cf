/*
 * Holds a saved traveller with separate surname and given-name fields alongside contact_name,
 * which carries both as uppercase pinyin joined by a slash. Only getters exist, so nothing in this
 * code assigns the fields.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;

/**
 * 常用联系人（出行人）
 */
public class Passenger implements Serializable {

	private static final long serialVersionUID = -2170342934860932951L;
	private String id;// 联系人ID
	private String contact_name;// 姓名，"姓/名" 的大写拼音
	private String firstName;// 姓
	private String lastName;// 名
	private String birthday;// 生日 yyyy-MM-dd

	public String getId() {
		return id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getBirthday() {
		return birthday;
	}
}
