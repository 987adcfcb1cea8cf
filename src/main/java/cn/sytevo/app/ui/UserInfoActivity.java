/*
 * Shows the logged-in UserBean and lets the user edit the nickname, name or phone. A tap opens
 * ModifyUserinfoActivity with type 101, 102 or 103 and the current value. The editor returns the
 * type as the result code and the new text in the "data" extra. updateInfo then sends all three
 * fields, with the edited one replaced, to UPDATE_INFO. On success the returned user is saved and
 * shown. Password changes go to ChangPasswdActivity.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sytevo.hk.R;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息：显示登录用户，修改昵称、姓名、手机号和密码
 */
public class UserInfoActivity extends BaseActivity {

	/**
	 * Request code that marks results coming back from ModifyUserinfoActivity.
	 */
	private static final int MODIFY_INFO = 1001;

	private TextView nickTextView, nameTextView, phoneTextView, emailTextView;
	private CustomProgressDialog progressDialog;
	private SytevoApplication app = SytevoApplication.getInstance();
	private Context context;
	private UserBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		context = this;
		nickTextView = (TextView) findViewById(R.id.act_user_info_nickname);
		nameTextView = (TextView) findViewById(R.id.act_user_info_name);
		phoneTextView = (TextView) findViewById(R.id.act_user_info_phone);
		emailTextView = (TextView) findViewById(R.id.act_user_info_email);
		// A null bean means nobody is logged in. finish plus return stops the listeners below,
		// which dereference userBean, from being set up.
		userBean = app.getUserInfo();
		if (userBean == null) {// 未登录
			finish();
			return;
		}
		showUser();

		findViewById(R.id.act_user_info_nickname_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listeners read userBean at click time, so after a successful update they
				// pass the refreshed values.
				modify(101, userBean.getNick_name());
			}
		});
		findViewById(R.id.act_user_info_name_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modify(102, userBean.getUser_name());
			}
		});
		findViewById(R.id.act_user_info_phone_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modify(103, userBean.getPhone());
			}
		});
		findViewById(R.id.act_user_info_passwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ChangPasswdActivity.class));
			}
		});
	}

	private void showUser() {
		nickTextView.setText(userBean.getNick_name());
		nameTextView.setText(userBean.getUser_name());
		phoneTextView.setText(userBean.getPhone());
		emailTextView.setText(userBean.getEmail());
	}

	/**
	 * @param type
	 *            101:昵称 102:姓名 103:手机号
	 */
	private void modify(int type, String content) {
		Intent intent = new Intent(context, ModifyUserinfoActivity.class);
		// The type code sent here is the value the editor is expected to return as its result
		// code.
		intent.putExtra("type", type);
		intent.putExtra("content", content);
		startActivityForResult(intent, MODIFY_INFO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode为修改的类型，data中为修改后的内容
		if (requestCode == MODIFY_INFO && data != null) {
			// Only the field whose type matches resultCode takes the new value. For example,
			// resultCode 102 with data "Li" sends the current nickname, "Li" and the current
			// phone. Any other result code that comes with data resends all three unchanged
			// values.
			String value = data.getStringExtra("data");
			updateInfo(resultCode == 101 ? value : userBean.getNick_name(),
					resultCode == 102 ? value : userBean.getUser_name(),
					resultCode == 103 ? value : userBean.getPhone());
		}
	}

	private void updateInfo(String nickName, String userName, String phone) {
		// The argument order must match the UPDATE_INFO placeholders: encoded nickname, encoded
		// name, an empty string, 0, encoded phone and the login token.
		String url = String.format(ApiConfig.UPDATE_INFO, encode(nickName), encode(userName), "", 0,
				encode(phone), app.getLoginToken());
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.setMessage("正在提交...");
		progressDialog.show();
		HttpRestClient.get(url, new HashMap<String, String>(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					// data is read before code is checked, so a response without "data" goes to
					// the catch block whatever its code.
					JSONObject data = response.getJSONObject("data");
					if (code == ApiConfig.RESULTCODE_SUCESS) {
						// The server's data replaces the local bean completely and is persisted
						// through saveLoginInfo before it is shown again.
						userBean = new Gson().fromJson(data.toString(), UserBean.class);
						app.saveLoginInfo(userBean);
						showUser();
						APPUtils.showToast(context, "修改成功", Toast.LENGTH_SHORT);
					} else if (code == ApiConfig.RESULTCODE_NOLOGIN || code == ApiConfig.RESULTCODE_TOKEN_EXPIRED) {//登录状态过期
						APPUtils.showToast(context, "请重新登录", Toast.LENGTH_LONG);
						app.logout();
						startActivity(new Intent(context, LoginActivity.class));
						// The screen closes here because it cannot show anything without a
						// logged-in user.
						finish();
					} else {
						APPUtils.showToast(context, "修改失败 " + data.getString("msg"), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					APPUtils.showToast(context, "修改失败 " + e.getMessage(), Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so the dialog from updateInfo is always
				// dismissed.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Values that StringUtil.isEmpty accepts are sent as empty text. All other values are
	 * URL-encoded with the platform default charset, because this is the single-argument form of
	 * encode.
	 */
	private String encode(String value) {
		return StringUtil.isEmpty(value) ? "" : URLEncoder.encode(value);
	}

	@Override
	protected String getTitleName() {
		return "个人信息";
	}
}
