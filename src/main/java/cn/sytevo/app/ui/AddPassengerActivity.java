/*
 * Collects a passenger's surname, given name and birthday, checks them, and submits them as a GET
 * request on a background thread. The response string comes back as a Message to handler, which
 * closes the progress dialog and acts on the result code. On success it returns result code 100 to
 * the caller and finishes. A login or token error logs out and opens LoginActivity, and any other
 * code shows the server's message.
 */
package cn.sytevo.app.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.sytevo.hk.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加旅客信息
 */
public class AddPassengerActivity extends BaseActivity {
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private EditText birthdayEditText;
	private Button submitButton;
	private Handler handler;

	private CustomProgressDialog progressDialog;

	private SytevoApplication app = SytevoApplication.getInstance();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_add_passenger);
		firstNameEditText = (EditText) findViewById(R.id.act_add_passenger_firstname);
		lastNameEditText = (EditText) findViewById(R.id.act_add_passenger_lastname);
		birthdayEditText = (EditText) findViewById(R.id.act_add_passenger_birthday);
		submitButton = (Button) findViewById(R.id.act_add_passenger_submit);
		init();
		// Created on the main thread, so handleMessage runs on the UI thread and can touch views.
		// msg.obj holds the raw response from HttpUtil.sendGet.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				closeDialog();
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == ApiConfig.RESULTCODE_SUCESS) {
						APPUtils.showToast(AddPassengerActivity.this, "添加成功", Toast.LENGTH_SHORT);
						// Result code 100 tells the caller that a passenger was added.
						setResult(100);
						finish();
					} else if(code == ApiConfig.RESULTCODE_NOLOGIN ||
							code == ApiConfig.RESULTCODE_TOKEN_EXPIRED){
						APPUtils.showToast(AddPassengerActivity.this, "请重新登录", Toast.LENGTH_LONG);
						app.logout();
						Intent intent = new Intent(AddPassengerActivity.this, LoginActivity.class);
						startActivity(intent);
					}  else {
						// Other codes are read as carrying data.msg. If that field is missing, the
						// JSONException branch below reports the parse error instead.
						JSONObject dataObject = jsonObject
								.getJSONObject("data");
						String msgs = dataObject.getString("msg");
						APPUtils.showToast(AddPassengerActivity.this, "操作失败 " + msgs, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					APPUtils.showToast(AddPassengerActivity.this, "操作失败 "
							+ e.getMessage(), Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
			};
		};
	}

	private void init() {
		birthdayEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on today's date. Date's getYear counts from 1900 and getMonth
				// from 0, which matches the picker's 0-based month.
				Date date = new Date();
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						new ContextThemeWrapper(AddPassengerActivity.this,
								android.R.style.Theme_Holo_Light),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The picker's month is 0-based, so 1 is added; month index 2 with
								// day 5 becomes "03-05" after the four-digit year.
								String date = String.format("%04d-%02d-%02d",
										year, monthOfYear + 1, dayOfMonth);
								birthdayEditText.setText(date);
							}
						}, date.getYear() + 1900, date.getMonth(),
						date.getDate());
				datePickerDialog.setTitle("请选择你的生日");
				datePickerDialog.show();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAction();
			}
		});
	}

	/**
	 * Checks the fields in order and stops at the first failure: surname empty, surname not
	 * pinyin, given name empty, given name not pinyin, then birthday empty. Both names are
	 * uppercased and written back into their fields before the checks.
	 */
	protected void addAction() {
		String firstName = firstNameEditText.getText().toString().toUpperCase();
		String secondName = lastNameEditText.getText().toString().toUpperCase();
		firstNameEditText.setText(firstName);
		lastNameEditText.setText(secondName);
		String birthday = birthdayEditText.getText().toString();
		if (StringUtil.isEmpty(firstName)) {
			firstNameEditText.requestFocus();
			firstNameEditText
					.setError(Html
							.fromHtml("<font color=#E10979>姓 不能为空"
									+ "</font>"));
		} else if (!StringUtil.isPinyin(firstName)) {
			firstNameEditText.requestFocus();
			firstNameEditText
					.setError(Html
							.fromHtml("<font color=#E10979>"
									+ "请填写拼音" + "</font>"));
		} else if (StringUtil.isEmpty(secondName)) {
			lastNameEditText.requestFocus();
			lastNameEditText.setError(Html.fromHtml("<font color=#E10979>"
					+ "名 不能为空" + "</font>"));
		} else if (!StringUtil.isPinyin(secondName)) {
			lastNameEditText.requestFocus();
			lastNameEditText
					.setError(Html
							.fromHtml("<font color=#E10979>"
									+ "请填写拼音" + "</font>"));
		} else if (StringUtil.isEmpty(birthday)) {
			APPUtils.showToast(this, "生日不能为空", Toast.LENGTH_SHORT);
		} else {
			// Cannot be cancelled, so the user waits for the request; handler closes it when the
			// response arrives.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// Surname and given name are joined as "SURNAME/GIVEN" and passed, together with the
			// birthday and the login token, into the USER_ADD_CONTACT format.
			final String urlString = String.format(ApiConfig.USER_ADD_CONTACT,
					firstName + "/" + secondName, birthday,
					app.getLoginToken());
			new Thread() {
				public void run() {
					String result = HttpUtil.sendGet(urlString, "utf-8");
					Message message = new Message();
					message.obj = result;
					handler.sendMessage(message);
				};
			}.start();
		}
	}

	/**
	 * Handles a dialog that was never created or is no longer showing.
	 */
	private void closeDialog() {
		 if(progressDialog != null && progressDialog.isShowing()){
			 progressDialog.dismiss();
		 }
	}

    @Override
    protected String getTitleName() {
        return "新增旅客信息";
    }
}
