/*
 * Edits or deletes a saved passenger passed in the launching intent under "bean", pre-filling
 * first name, last name and birthday from it. Saving validates the fields on the UI thread, then a
 * pool worker sends a GET built from ApiConfig.USER_UPDATECONTACT; deleting, after a confirmation
 * dialog, sends one built from USER_DELCONTACT. Each worker posts the raw response to MyHandler
 * with its own message code, and the handler closes the shared progress dialog and parses the
 * JSON. On success the activity returns PassengerListActivity.NEETD_UPDATE and finishes; on an
 * expired login it logs out and opens LoginActivity.
 */
package cn.sytevo.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.Passenger;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.sytevo.hk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassengerActivity extends BaseActivity {
	/**
	 * Message codes that tell MyHandler which request a response belongs to; the handler treats
	 * both the same way.
	 */
	private static final int UPDATECONTACT = 1001;
	private static final int DEL_CONTACT = 1002;
	private EditText firstNameEditText,lastNameEditText,birthdayEditText;
	private Button delButton;
	public Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * Two workers, so a save and a delete can run at the same time; each result comes back through
	 * handler.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(2);
	/**
	 * Created while the activity is built on the UI thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new MyHandler();
	private Passenger passenger = null;
	private SytevoApplication app = SytevoApplication.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_passenger);
		firstNameEditText = (EditText) findViewById(R.id.act_modify_passenger_firstname);
		lastNameEditText = (EditText) findViewById(R.id.act_modify_passenger_lastname);
		birthdayEditText = (EditText) findViewById(R.id.act_modify_passenger_birthday);
		delButton = (Button) findViewById(R.id.act_modify_passenger_del);
		findViewById(R.id.layout_header_2_right_view).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.layout_header_2_right_view)).setText("保存");
		context = this;
		// Both the update and the delete request read the id from this passenger.
		passenger = (Passenger) getIntent().getSerializableExtra("bean");
		if(passenger != null) {
			// With no separate first name, the combined contact name is split on "/"; e.g.
			// "ZHANG/SAN" fills "ZHANG" and "SAN", while a name with no slash or with two slashes
			// leaves both fields blank.
			if(StringUtil.isEmpty(passenger.getFirstName())){
				if(passenger.getContact_name() != null){
					String[] names = passenger.getContact_name().split("/");
					if(names != null && names.length == 2){
						firstNameEditText.setText(names[0]);
						lastNameEditText.setText(names[1]);
					}
				}
			}else{
				firstNameEditText.setText(passenger.getFirstName());
				lastNameEditText.setText(passenger.getLastName());
			}
			birthdayEditText.setText(passenger.getBirthday());
		}
		delButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(ModifyPassengerActivity.this, android.R.style.Theme_Holo_Light));
				builder.setTitle("提示");
				builder.setMessage("确定要删除该信息吗?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closes any progress dialog still showing before a new one replaces the
						// field.
						ModifyPassengerActivity.this.closeDialog();
						progressDialog = CustomProgressDialog.createDialog(ModifyPassengerActivity.this);
						// Not cancellable, so the dialog stays until MyHandler dismisses it when
						// the response arrives.
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
						final Runnable delRunnable = new Runnable() {
							@Override
							public void run() {
								// Runs on a pool worker because the HTTP call blocks; the
								// passenger id and login token fill the URL template's
								// placeholders.
								String result = HttpUtil.sendGet(String.format(ApiConfig.USER_DELCONTACT,passenger.getId(), app.getLoginToken()) , "utf-8");
								Message message = new Message();
								message.what = DEL_CONTACT;
								message.obj = result;
								handler.sendMessage(message);
							}
						};
						executorService.execute(delRunnable);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				builder.create().show();
			}
		});
		findViewById(R.id.layout_header_2_right_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names are upper-cased and written back so the user sees what is sent; e.g.
				// "zhang" becomes "ZHANG".
				final String firstName = firstNameEditText.getText().toString().toUpperCase();
				final String secondName = lastNameEditText.getText().toString().toUpperCase();
				firstNameEditText.setText(firstName);
				lastNameEditText.setText(secondName);
				String birthday = birthdayEditText.getText().toString();
				Date date;
				SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat format1=new SimpleDateFormat("yyyyMMdd");
				format.setLenient(false);
				format1.setLenient(false);
				// Accept yyyy-MM-dd or yyyyMMdd, normalize to yyyy-MM-dd
				try {
					// The length picks the pattern: 10 characters for "1990-01-01", 8 for
					// "19900101". Any other length is rejected before parsing. Both formats are
					// strict, so an out-of-range month or day fails instead of rolling over.
					if(birthday.length() == 10){
						date = format.parse(birthday);
						}else if(birthday.length() == 8){
							date = format1.parse(birthday);
						}else{
							birthdayEditText.requestFocus();
							birthdayEditText.setError(Html.fromHtml("<font color=#E10979>生日格式不正确<br/>正确格式如1990-01-01</font>"));
							return ;
						}
						// Both accepted inputs end in the dashed form that goes into the URL, e.g.
						// "19900101" becomes "1990-01-01".
						birthday = format.format(date);
				} catch (ParseException e) {
					birthdayEditText.requestFocus();
					birthdayEditText.setError(Html.fromHtml("<font color=#E10979>生日格式不正确<br/>正确格式如1990-01-01</font>"));
					e.printStackTrace();
					return ;
				}
				// Only the first failing check shows an error, in this order: first name empty,
				// first name not pinyin, last name empty, last name not pinyin. No request is sent
				// until all four pass.
				if(StringUtil.isEmpty(firstName)){
					firstNameEditText.requestFocus();
					firstNameEditText.setError(Html.fromHtml("<font color=#E10979>姓 不能为空</font>"));
				}else if(!StringUtil.isPinyin(firstName)){
					firstNameEditText.requestFocus();
					firstNameEditText.setError(Html.fromHtml("<font color=#E10979>请填写拼音</font>"));
				}else if(StringUtil.isEmpty(secondName)){
					lastNameEditText.requestFocus();
					lastNameEditText.setError(Html.fromHtml("<font color=#E10979>名 不能为空</font>"));
				}else if(!StringUtil.isPinyin(secondName)){
					lastNameEditText.requestFocus();
					lastNameEditText.setError(Html.fromHtml("<font color=#E10979>请填写拼音</font>"));
				}else{
					// The names are joined with "/", the same form the pre-fill in onCreate splits
					// apart.
					final String contactName = firstName + "/"+ secondName;
					String token = app.getLoginToken();
					final String url = String.format(ApiConfig.USER_UPDATECONTACT,passenger.getId(),contactName,birthday,token);
					progressDialog = CustomProgressDialog.createDialog(ModifyPassengerActivity.this);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							String result = HttpUtil.sendGet(url , "utf-8");
							Message message = new Message();
							message.what = UPDATECONTACT;
							message.obj = result;
							handler.sendMessage(message);
						}
					};
					executorService.execute(runnable);
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The workers end once a request still running has answered.
		executorService.shutdown();
	}
	/**
	 * Does nothing when no dialog exists or it is already hidden, so the delete confirmation and
	 * MyHandler can both call it.
	 */
	private void closeDialog() {
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	@Override
	protected String getTitleName() {
		return "编辑常用旅客信息";
	}
	/**
	 * Dismisses the progress dialog for every message it gets, then handles only the two request
	 * codes. A response that is not valid JSON, or lacks "code", shows a failure toast and leaves
	 * the activity open for another try.
	 */
	class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ModifyPassengerActivity.this.closeDialog();
            if(msg.what == UPDATECONTACT || msg.what == DEL_CONTACT){
            	String result = (String) msg.obj;
        		try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// On success the server's "data.msg" text is shown, and the result code tells
					// the passenger list to reload.
					if(code == ApiConfig.RESULTCODE_SUCESS){
						String msgs = jsonObject.getJSONObject("data").getString("msg");
						APPUtils.showToast(context, msgs, Toast.LENGTH_SHORT);
						ModifyPassengerActivity.this.setResult(PassengerListActivity.NEETD_UPDATE);
						ModifyPassengerActivity.this.finish();
					}else if(code == ApiConfig.RESULTCODE_NOLOGIN || code == ApiConfig.RESULTCODE_TOKEN_EXPIRED){//登录状态过期
						APPUtils.showToast(ModifyPassengerActivity.this , "请重新登录" , Toast.LENGTH_LONG);
						app.logout();
						Intent intent = new Intent(ModifyPassengerActivity.this , LoginActivity.class);
						startActivity(intent);
					}
					else{
						// Other codes show the server's message after a failure prefix and keep
						// the form open.
						String msgs = jsonObject.getJSONObject("data").getString("msg");
						APPUtils.showToast(ModifyPassengerActivity.this, "操作失败 " + msgs, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					APPUtils.showToast(ModifyPassengerActivity.this, "操作失败 " + e.getMessage(), Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
            }
        }
    }

}
