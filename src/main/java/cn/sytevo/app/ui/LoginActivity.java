/*
 * Collects an account (an email address or mobile number) and a password, checks them on the UI
 * thread, then sends the login request on a background thread. The raw response comes back to
 * MyHandler on the main thread as a Message whose Bundle holds it under "data". MyHandler closes
 * the progress dialog and parses the JSON. On the success code it stores the user and the
 * credentials through SytevoApplication, returns result 100 and finishes. The type field is the
 * one piece of state the click handler shares with the worker thread.
 */
package cn.sytevo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.MD5;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.google.gson.Gson;
import com.sytevo.hk.R;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 登录
 * 
 * 
 */
public class LoginActivity extends BaseActivity {

	private EditText emailEditText;
	private EditText passwdEditText;
	private TextView submitButton;

	private CustomProgressDialog progressDialog;
	private Handler handler = new MyHandler();
	/**
	 * Reassigned on every submit that passes the account check, before the worker thread starts,
	 * because the thread reads it when it builds the form.
	 */
	private int type = 1; // 1 邮箱,2 电话

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loadViews();
		initViews();
		// An "account" extra from the starting Intent pre-fills the account field; a missing or
		// empty extra leaves the field as it is.
		String account = getIntent().getStringExtra("account");
		if (!StringUtil.isEmpty(account)) {
			emailEditText.setText(account);
		}
	}

	private void initViews() {
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String email = emailEditText.getText().toString();
				final String passwd = passwdEditText.getText().toString();
				// The account is rejected only when it fails both checks, so passing either the
				// email or the mobile pattern is enough.
				if (!StringUtil.checkEmail(email)
						&& !StringUtil.isMobileNO(email)) {
					APPUtils.showToast(LoginActivity.this, "请填写邮箱或手机号",
							Toast.LENGTH_SHORT);
					emailEditText.requestFocus();
				} else {
					// The mobile check comes first, so a value matching both patterns is sent as
					// type 2.
					if (StringUtil.isMobileNO(email)) {
						type = 2;
					} else {
						type = 1;
					}
					if (StringUtil.isEmpty(passwd)) {
						APPUtils.showToast(LoginActivity.this, "密码不能为空",
								Toast.LENGTH_SHORT);
						passwdEditText.requestFocus();
					} else {
						progressDialog = CustomProgressDialog
								.createDialog(LoginActivity.this);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setMessage("正在登录,请稍后...");
						progressDialog.show();
						// Runs once for each submit that passes validation, just before the
						// request thread starts.
						UmengUtil.saveLoginAccess(getApplicationContext());
						new Thread() {
							public void run() {
								// The form takes the URL-encoded account, the type and the MD5 of
								// the password. An empty or null result reaches the handler and is
								// shown as a network failure.
								String result = HttpUtil.sendPostUrl(ApiConfig.LOGIN,
										String.format(ApiConfig.LOGIN_FORM,
										URLEncoder.encode(email), type,
										MD5.GetMD5Code(passwd)), "utf-8");
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putString("data", result);
								msg.setData(data);
								// The handler never checks what; any message it receives is
								// treated as a login response.
								msg.what = 2001;
								handler.sendMessage(msg);
							}
						}.start();
					}
				}
			}
		});
		findViewById(R.id.act_login_to_register).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LoginActivity.this,
								RegisterPhoneActivity.class);
						startActivity(intent);
					}
				});
		TextView findpwdTextView = (TextView) findViewById(R.id.layout_header_2_right_view);
		findpwdTextView.setText("找回密码");
		findpwdTextView.setVisibility(View.VISIBLE);
		findpwdTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						FindPasswdByPhone.class));
			}
		});
	}

	@Override
	protected String getTitleName() {
		return "登录海玩";
	}

	private void loadViews() {
		emailEditText = (EditText) findViewById(R.id.act_login_email);
		passwdEditText = (EditText) findViewById(R.id.act_login_passwd);
		submitButton = (TextView) findViewById(R.id.act_login_submit);
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed before parsing, so it goes away whatever the outcome.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			String data = msg.getData().getString("data");
			if (StringUtil.isEmpty(data)) {
				APPUtils.showToast(LoginActivity.this, "登录失败 请检查网络",
						Toast.LENGTH_SHORT);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(data);
					int code = jsonObject.getInt("code");
					// "data" is read before the code is checked, so a response without it goes to
					// the catch block whatever its code.
					JSONObject dataObject = jsonObject.getJSONObject("data");
					if (code == ApiConfig.RESULTCODE_SUCESS) {
						Gson gson = new Gson();
						UserBean user = gson.fromJson(dataObject.toString(),
								UserBean.class);
						APPUtils.showToast(LoginActivity.this, "登录成功",
								Toast.LENGTH_SHORT);
						SytevoApplication.getInstance().saveLoginInfo(user);
						// The account and password are read again from the fields when the
						// response arrives, rather than taken from the values that were sent.
						String email = emailEditText.getText().toString();
						String passwd = passwdEditText.getText().toString();
						SytevoApplication.getInstance().saveProperty(SytevoApplication.LOGIN_NAME,
								email, "user");
						SytevoApplication.getInstance().saveProperty(SytevoApplication.LOGIN_PASSWD,
								MD5.GetMD5Code(passwd), "user");
						// The starting activity receives result code 100 only on a successful
						// login.
						setResult(100);
						finish();
					} else {
						String msgString = dataObject.getString("msg");
						APPUtils.showToast(LoginActivity.this, "登录失败:"
								+ msgString, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					APPUtils.showToast(LoginActivity.this, "登录失败",
							Toast.LENGTH_SHORT);
				}
			}
		}
	}
}
