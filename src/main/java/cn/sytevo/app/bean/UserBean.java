/*
 * Holds the logged-in user's profile and login token, all read-only. The token is the same kind of
 * value that OrderToSendBean carries as hwToken.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;

/**
 * 登录用户
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 5318740613862051372L;
	private String id;// 用户ID
	private String hwToken;// 登录令牌
	private String user_name;// 用户名
	private String nick_name;// 昵称
	private String phone;// 手机号
	private String email;// 邮箱

	public String getId() {
		return id;
	}

	public String getHwToken() {
		return hwToken;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}
}
