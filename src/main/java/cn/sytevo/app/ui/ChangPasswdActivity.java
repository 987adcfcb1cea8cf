/*
 * Lets the signed-in user change their password. The form shows the account email, or the phone
 * number when the email is empty, and checks the entered passwords locally. It then posts MD5
 * digests of the old and new passwords, plus the raw login token, to the change-password endpoint.
 * A progress dialog opens before the request and is dismissed in onFinish, which the handler runs
 * after either callback. Server replies are read from data.msg and shown as toasts, and only a
 * success code closes the activity.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.MD5;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.sytevo.hk.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangPasswdActivity extends BaseActivity {
	private EditText unameEditText, passwdOldEditText, passwdNewEditText,
			passwdNew2EditText;
	private Button submitButton;
	private CustomProgressDialog progressDialog;
	private SytevoApplication app = SytevoApplication.getInstance();
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_passwd);
		unameEditText = (EditText) findViewById(R.id.act_change_passwd_user);
		passwdOldEditText = (EditText) findViewById(R.id.act_change_passwd_last);
		passwdNewEditText = (EditText) findViewById(R.id.act_change_passwd_new);
		passwdNew2EditText = (EditText) findViewById(R.id.act_change_passwd_new2);
		submitButton = (Button) findViewById(R.id.act_change_passwd_submit);
		context = this;
		// The email is preferred as the displayed account name; the phone number is used only when
		// StringUtil.isEmpty reports the email as empty.
		UserBean userBean = app.getUserInfo();
		if (!StringUtil.isEmpty(userBean.getEmail())) {
			unameEditText.setText(userBean.getEmail());
		} else {
			unameEditText.setText(userBean.getPhone());
		}
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldpw = passwdOldEditText.getText().toString();

				String newpw = passwdNewEditText.getText().toString();

				// The checks run in order and stop at the first failure: empty old password, new
				// password under 5 characters, confirmation mismatch, then unchanged password. For
				// example, "abcd" (length 4) is rejected and "abcde" passes the length check. A
				// request is sent only when every check passes.
				if (oldpw.equals("")) {
					passwdOldEditText.setError("原密码不能为空");
				} else if (newpw.length() < 5) {
					passwdNewEditText.setError("新密码最少5位");
				} else if (!passwdNew2EditText.getText().toString()
						.equals(newpw)) {
					APPUtils.showToast(context, "两次输入的密码不一样", Toast.LENGTH_LONG);
				} else if ((oldpw.equals(newpw))) {
					APPUtils.showToast(ChangPasswdActivity.this,
							"提交失败 密码没有改变", Toast.LENGTH_SHORT);
				} else {
					Map<String, String> map = new HashMap<String, String>();

					// Both passwords go out as digests from MD5.GetMD5Code, never as the typed
					// text.
					map.put("oldPwd", MD5.GetMD5Code(oldpw));
					map.put("newPwd", MD5.GetMD5Code(newpw));
					map.put("hwToken", app.getRawLoginToken());
					// A new dialog is created for each submission and kept in the field so
					// onFinish can dismiss it.
					progressDialog = CustomProgressDialog
							.createDialog(ChangPasswdActivity.this);
					progressDialog.setMessage("正在提交...");
					progressDialog.show();
					HttpRestClient.post(ApiConfig.USER_CHANGEPASSWD, map,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									super.onSuccess(statusCode, headers,
											response);
									try {
										// Both code and data.msg are read before branching, so a
										// reply missing either field lands in the JSONException
										// path and gets the generic failure toast.
										int code = response.getInt("code");
										String msg = response
												.getJSONObject("data")
												.getString("msg");
										// The server message is shown in both branches; only the
										// success code also finishes the activity.
										if (code == ApiConfig.RESULTCODE_SUCESS) {
											APPUtils.showToast(context, msg,
													Toast.LENGTH_LONG);
											ChangPasswdActivity.this.finish();
										} else {
											APPUtils.showToast(context, msg,
													Toast.LENGTH_LONG);
										}
									} catch (JSONException e) {
										APPUtils.showToast(context, "处理失败",
												Toast.LENGTH_LONG);
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers,
											throwable, errorResponse);
									try {
										// Host-lookup failures are recognised by the throwable's
										// message text. In that case the network hint is shown and
										// the return skips the generic failure toast below.
										if (throwable != null && throwable.getMessage() != null
												&& throwable.getMessage().contains("UnknownHostException")) {
											APPUtils.showToast(context, "请检查网络",
													Toast.LENGTH_SHORT);
											return;
										}
									} catch (Exception e) {
										e.printStackTrace();
										APPUtils.showToast(context, "请求失败",
												Toast.LENGTH_SHORT);
									}

									APPUtils.showToast(context, "请求失败",
											Toast.LENGTH_SHORT);

								}

								@Override
								public void onFinish() {
									super.onFinish();
									// onFinish follows both success and failure, so the dialog
									// closes whatever the outcome.
									progressDialog.dismiss();
								}
							});
				}

			}
		});
	}

	@Override
	protected String getTitleName() {
		return "修改密码";
	}
}
