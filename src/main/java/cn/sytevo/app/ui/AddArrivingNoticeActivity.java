/*
 * Lets the user ask for a restock notice on the TourDetail passed in the "bean" extra. The contact
 * must pass the email check or the mobile check. It is then posted to TOUR_TOURNOTIFY together
 * with the tour id and the raw login token, while a progress dialog is shown. On success the
 * screen closes. An expired login logs the user out and opens LoginActivity. Other codes show the
 * server's message.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.TourDetail;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.sytevo.hk.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到货提醒：已售完的线路重新上架时通知用户
 */
public class AddArrivingNoticeActivity extends BaseActivity {

	private EditText contactEditText;
	private CustomProgressDialog progressDialog;
	/**
	 * The application object holds the login token and performs logout for this screen.
	 */
	private SytevoApplication app = SytevoApplication.getInstance();
	private Context context;
	private TourDetail bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_arriving_notice);
		context = this;
		// The "bean" extra is required, because the next line dereferences it to show the name. If
		// it is missing, a NullPointerException is thrown.
		bean = (TourDetail) getIntent().getSerializableExtra("bean");
		((TextView) findViewById(R.id.act_add_arriving_notice_name)).setText(bean.getName());
		contactEditText = (EditText) findViewById(R.id.act_add_arriving_notice_contact);
		findViewById(R.id.act_add_arriving_notice_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contact = contactEditText.getText().toString().trim();
				// The input is accepted if either check passes, and it is trimmed first so
				// surrounding spaces do not cause a rejection.
				if (!StringUtil.checkEmail(contact) && !StringUtil.isMobileNO(contact)) {
					APPUtils.showToast(context, "请填写邮箱或手机号", Toast.LENGTH_SHORT);
					contactEditText.requestFocus();
				} else {
					addNotice(contact);
				}
			}
		});
	}

	private void addNotice(String contact) {
		Map<String, String> map = new HashMap<String, String>();
		// The empty-string prefix turns the tour id into the string form the parameter map
		// requires.
		map.put("tourId", "" + bean.getTour_id());
		map.put("hwToken", app.getRawLoginToken());
		// The mobile check is run again here to choose the parameter name. Input that passes both
		// checks is sent as "phone".
		map.put(StringUtil.isMobileNO(contact) ? "phone" : "email", contact);
		// A new dialog is created for each submission and replaces the field, and onFinish
		// dismisses it.
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.setMessage("正在提交...");
		progressDialog.show();
		HttpRestClient.post(ApiConfig.TOUR_TOURNOTIFY, map, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					// A response without "code" throws JSONException, which lands in the catch
					// block below.
					if (code == ApiConfig.RESULTCODE_SUCESS) {
						APPUtils.showToast(context, "提交成功，到货后我们会通知你", Toast.LENGTH_LONG);
						// The screen closes only on success, so after any failure the user can
						// edit the contact and submit again.
						finish();
					} else if (code == ApiConfig.RESULTCODE_NOLOGIN || code == ApiConfig.RESULTCODE_TOKEN_EXPIRED) {//登录状态过期
						APPUtils.showToast(context, "请重新登录", Toast.LENGTH_LONG);
						// The order matters: the stored login is cleared first, then the login
						// screen opens. This activity is not finished, so it is still there after
						// the user logs in.
						app.logout();
						startActivity(new Intent(context, LoginActivity.class));
					} else {
						// The error text is expected at data.msg. If it is absent, a JSONException
						// is thrown and caught, and the exception message is shown instead.
						String msg = response.getJSONObject("data").getString("msg");
						APPUtils.showToast(context, "提交失败 " + msg, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					APPUtils.showToast(context, "提交失败 " + e.getMessage(), Toast.LENGTH_SHORT);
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
				// onFinish runs after either the success or the failure callback, so the dialog is
				// always dismissed.
				progressDialog.dismiss();
			}
		});
	}

	@Override
	protected String getTitleName() {
		return "到货提醒";
	}
}
