/*
 * Runs phone-number registration as three pages held as children of one outer layout, and only one
 * page is visible at a time. Page 0 asks the server to send an SMS code. When that succeeds, the
 * number is stored and a 30-second re-request countdown starts, driven by handler messages. Page 1
 * sends the typed code together with the stored number. When the server accepts it, the code is
 * kept, the countdown stops and page 2 opens. Page 2 posts the number, the MD5-hashed password and
 * the accepted code, then moves to LoginActivity. Each request closes any earlier progress dialog
 * before showing its own, and onFinish closes it again.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.MD5;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.sytevo.hk.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterPhoneActivity extends BaseActivity {

	/**
	 * Holds this activity so the asynchronous response handlers can create dialogs and show
	 * toasts.
	 */
	private Context context;
	//后台的请求对话框
	private CustomProgressDialog progressDialog;
	//外层框架
	private LinearLayout outerLayout;
	//FIRST
	private EditText pro1_inpuText;
	/**
	 * Enabled only while the phone field holds exactly 11 characters, as set by the watcher in
	 * addTextChangeListener.
	 */
	private Button submitButton1;
	//SECOND
	private EditText pro2_inpuText;
	/**
	 * Enabled only while the code field holds more than one character.
	 */
	private Button submitButton2;
	/**
	 * Serves as both the countdown label and the re-request trigger; it stays disabled until the
	 * countdown reaches zero.
	 */
	private TextView regetTextView;
	private TextView capmsgTextView;
	//THIRD
	private EditText pro3_inpuText_1;
	/**
	 * Only this second password field gates submitButton3 by length; the first field is checked
	 * only for equality at submit.
	 */
	private EditText pro3_inpuText_2;
	private Button submitButton3;
	
	//重新获取的对象
	private Handler handler;
	//重新获取的时间
	private int second = 30;
	
	//输入的手机号
	private String inputPhoneNum = "";
	//输入的验证码
	private String inputCapture = "";
	//输入的密码
	private String inputPasswd = "";
	//校验通过的验证码
	private String verificode = "";
	//上次提交验证码时间
	private long lastTime = 0;
	//当前按钮点击的时间
	private long currentTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);
		context = this;
		loadViews();
		init();
		//定时器
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each message schedules a single tick one second later, and only while
				// isShowReget is true. A tick that has already been posted still runs after the
				// flag is cleared. A tick counts second down and, unless it reached zero, sends
				// the next message, so the ticks form a chain. Starting from 30, the label shows
				// 29, 28, … 1. The thirtieth tick hits 0, resets second to 30 and enables the
				// re-request text, about 30 seconds after the first message.
				if(isShowReget)
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						second--;
						if(second == 0){
							second = 30;
							regetTextView.setEnabled(true);
							regetTextView.setText("重新获取");
						}else{
							regetTextView.setEnabled(false);
							regetTextView.setText(second + "重新获取");
							handler.sendEmptyMessage(0);
						}
					}
				}, 1000);
			}
		};
	}

	/**
	 * Puts the screen back on page 0 with a fresh counter and wires all listeners. It runs from
	 * onCreate and again each time the re-request text is clicked.
	 */
	private void init() {
		
		second = 30;
		
		showViewPosition(0);
		
		TextView intemsTextView = (TextView) findViewById(R.id.act_register_items_view);
		intemsTextView.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG ); 
		intemsTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterPhoneActivity.this, SytevoServiceItemsActivity.class));
			}
		});
		// Clears any earlier code so a re-request starts page 1 empty.
		pro2_inpuText.setText("");
		// Here any non-empty text enables the button; after this, the watcher requires exactly 11
		// characters.
		if(pro1_inpuText.getText().toString().length() == 0){
			submitButton1.setEnabled(false);
		}else{
			submitButton1.setEnabled(true);
		}
		//禁用确定按钮
		submitButton2.setEnabled(false);
		submitButton3.setEnabled(false);
		//添加输入框输入变换监听器
		addTextChangeListener();
		//重新获取按钮点击
		regetTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Re-requesting goes back to page 0 and keeps the typed phone number, so the user
				// only has to press submit again.
				init();
			}
		});
		//请求短信验证码
		submitButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String checkPhone = pro1_inpuText.getText().toString();
				// A number that fails StringUtil.isMobileNO gets an inline error, and no request
				// is sent.
				if(!StringUtil.isMobileNO(checkPhone)){
					pro1_inpuText.setError("手机号码格式不正确");
				}else{
					requestCapture();
				}
			}
		});
		//校验短信验证码
		submitButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				validCode();
			}
		});
		//提交注册信息
		submitButton3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass1 = pro3_inpuText_1.getText().toString();
				String pass2 = pro3_inpuText_2.getText().toString();
				// The password is stored and registration starts only when both fields match
				// exactly.
				if(!pass1.equals(pass2)){
					pro3_inpuText_2.setError("两次输入的密码不相同");
				}else{
					inputPasswd = pro3_inpuText_2.getText().toString();
					doRegister();
				}
			}
		});
		//该按钮的状态
		regetTextView.setEnabled(false);
	}

	/**
	 * 加载组件
	 */
	private void loadViews() {
		//框架
		outerLayout = (LinearLayout) findViewById(R.id.act_register_ph_outer);
		//FIRST
		pro1_inpuText = (EditText) findViewById(R.id.act_register_ph_input);
		//SECOND
		pro2_inpuText = (EditText) findViewById(R.id.act_register_ph_2_input);
		//THIRD
		pro3_inpuText_1 = (EditText) findViewById(R.id.act_register_ph_3_input_1);
		pro3_inpuText_2 = (EditText) findViewById(R.id.act_register_ph_3_input_2);
		//按钮
		submitButton1 = (Button) findViewById(R.id.act_register_ph_submit);
		submitButton2 = (Button) findViewById(R.id.act_register_ph_2_submit);
		submitButton3 = (Button) findViewById(R.id.act_register_ph_3_submit);
		regetTextView = (TextView) findViewById(R.id.act_register_ph_2_reget);
		capmsgTextView = (TextView) findViewById(R.id.act_register_ph_2_msg);
	}

	/**
	 * 增加监听器
	 */
	private void addTextChangeListener() {
		pro1_inpuText.addTextChangedListener(new TextWatcher(){

			@Override
			 public void onTextChanged(CharSequence s, int start, int before,
			 int count) {
			 //输入框输入改变时动态的改变确认按钮的状态
			 String string = s.toString();
			 // A 10- or 12-character entry keeps the button disabled; only length is checked here,
			 // and the format is checked on click.
			 if(string.length() == 11){
				 submitButton1.setEnabled(true);
			 }else{
				 submitButton1.setEnabled(false);
			 }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {				
			}
			
		});
		//for the second page
		pro2_inpuText.addTextChangedListener(new TextWatcher(){

			@Override
			 public void onTextChanged(CharSequence s, int start, int before,
			 int count) {
			 //输入框输入改变时动态的改变确认按钮的状态
			 String string = s.toString();
			 // A single character keeps the button disabled; two or more enable it.
			 if(string.length() > 1){
				 submitButton2.setEnabled(true);
			 }else{
				 submitButton2.setEnabled(false);
			 }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {				
			}
			
		});
		pro3_inpuText_2.addTextChangedListener(new TextWatcher(){

			@Override
			 public void onTextChanged(CharSequence s, int start, int before,
			 int count) {
			 //输入框输入改变时动态的改变确认按钮的状态
			 String string = s.toString();
			 // The range is inclusive: 6 and 16 characters enable the button, while 5 or 17
			 // disable it.
			 if(string.length() >= 6 && string.length() <= 16){
				 submitButton3.setEnabled(true);
			 }else{
				 submitButton3.setEnabled(false);
			 }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {				
			}
			
		});
	}

	/**
	 * 输入密码提交，进行注册
	 */
	protected void doRegister() {
		//关闭进度条
		closeProcessDialog();
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.setMessage("正在提交注册");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		// Uses the number saved when the SMS request succeeded, not the current text of the phone
		// field.
		map.put("account", inputPhoneNum);
		map.put("accountType", "2");
		// The password is sent hashed by MD5.GetMD5Code, never as typed.
		map.put("pass", MD5.GetMD5Code(inputPasswd));
		map.put("sourceType", "2");
		// The code that step 2 validated; it stays empty unless validation succeeded.
		map.put("verificode", verificode);
		HttpRestClient.post(ApiConfig.USER_REGISTER_PHONE, map, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					// On a non-success code the reason is read from data.msg; a missing key throws
					// and falls into the generic failure toast.
					if(code != ApiConfig.RESULTCODE_SUCESS){
						JSONObject data = response.getJSONObject("data");
						String msg = data.getString("msg");
						APPUtils.showToast(context, "注册失败:"+msg, Toast.LENGTH_LONG);
						UmengUtil.saveRegisterFailedAccess(getApplicationContext(), "phone", msg);
					}else{
						APPUtils.showToast(context, "注册成功，请返回登录", Toast.LENGTH_SHORT);
						UmengUtil.saveRegisterSuccessAccess(getApplicationContext(), "phone");
						Intent intent = new Intent(RegisterPhoneActivity.this, LoginActivity.class);
						// Passes the account to the login screen and then finishes, so Back does
						// not return to this registration flow.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("account", inputPhoneNum);
						startActivity(intent);
						RegisterPhoneActivity.this.finish();
					}
				} catch (Exception e) {	
					APPUtils.showToast(context, "注册失败", Toast.LENGTH_LONG);
					UmengUtil.saveRegisterFailedAccess(getApplicationContext(), "phone", e.getMessage());
				}				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					// A network failure is recognised by the exception message text; the return
					// keeps the generic toast below from also showing.
					if(throwable != null && throwable.getMessage() != null && throwable.getMessage().contains("UnknownHostException")){
						APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
				}
				APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the dialog never outlives the request.
				closeProcessDialog();			
			}
		});
	}

	/**
	 * 校验输入的验证码
	 */
	protected void validCode() {
		//关闭进度条
		closeProcessDialog();
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.setMessage("正在验证");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		// Pairs the stored number with whatever is currently typed in the code field.
		map.put("phoneNum", inputPhoneNum);
		map.put("phoneCode", pro2_inpuText.getText().toString());
		HttpRestClient.get(ApiConfig.VALIDACODE, map, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					if(code != ApiConfig.RESULTCODE_SUCESS){
						JSONObject data = response.getJSONObject("data");
						String msg = data.getString("msg");
						APPUtils.showToast(context, "验证验证码失败:" + msg, Toast.LENGTH_LONG);
					}else{
						// Keeps the accepted code for the registration request in doRegister.
						verificode = pro2_inpuText.getText().toString();
						APPUtils.showToast(context, "验证验证码成功，请设置密码", Toast.LENGTH_LONG);
						showViewPosition(2);
						// Stops the countdown: clearing the flag ends the chain, removing queued
						// callbacks and messages drops the pending tick, and the label is reset.
						isShowReget = false;
						handler.removeCallbacksAndMessages(null);
						regetTextView.setEnabled(false);
						second = 30;
						regetTextView.setText(second + "重新获取");
					}
				} catch (Exception e) {	
					APPUtils.showToast(context, "验证验证码失败", Toast.LENGTH_LONG);
				}				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(throwable != null && throwable.getMessage() != null
						&& throwable.getMessage().contains("UnknownHostException")){
					APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
				}else{
					APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				closeProcessDialog();			
			}
		});
	}

	/**
	 * 请求短信验证码
	 */
	protected void requestCapture() {
		//关闭进度条
				closeProcessDialog();
				progressDialog = CustomProgressDialog.createDialog(context);
				progressDialog.setMessage("正在处理");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				HashMap<String, String> map = new HashMap<String, String>();
				// Sends the current field text; inputPhoneNum is updated only if the server
				// reports success.
				map.put("phoneNum", pro1_inpuText.getText().toString());
				HttpRestClient.get(ApiConfig.VERIFICODE, map, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int code = response.getInt("code");
							if(code != ApiConfig.RESULTCODE_SUCESS){
								JSONObject data = response.getJSONObject("data");
								String msg = data.getString("msg");
								APPUtils.showToast(context, "获取验证码失败:" + msg, Toast.LENGTH_LONG);
							}else{
								lastTime = currentTime;
								inputPhoneNum = pro1_inpuText.getText().toString();
								APPUtils.showToast(context, "发送验证码成功", Toast.LENGTH_LONG);
								capmsgTextView.setText("验证码短信已经发送到" + inputPhoneNum);
								showViewPosition(1);
								// The flag must be set before the message is sent, because
								// handleMessage schedules a tick only while it is true.
								isShowReget = true;
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {	
							APPUtils.showToast(context, "获取验证码失败", Toast.LENGTH_LONG);
						}				
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						try {
							if(throwable != null && throwable.getMessage() != null && throwable.getMessage().contains("UnknownHostException")){
								APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
						}
						APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						closeProcessDialog();			
					}
					
				});
	}

	/**
	 * 返回按钮显示处理
	 */
	@Override
	public void onBackPressed() {
		// After the default back handling, the countdown state and label are reset so no further
		// ticks are scheduled.
		super.onBackPressed();
		isShowReget = false;
		regetTextView.setEnabled(false);
		second = 30;
		regetTextView.setText(second + "重新获取");
	}
	
	/**
	 * 关闭进度条
	 */
	private void closeProcessDialog() {
		// Null before the first request, so a dismiss is attempted only once a dialog exists.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	@Override
	protected String getTitleName() {
		return "手机注册";
	}

	//隐藏其他的组件，显示当前的组件
	private void showViewPosition(int position) {
		// Position matches child order in the layout: 0 is the phone page, 1 the code page and 2
		// the password page; every other child is set to GONE.
		for(int i = 0 ; i < outerLayout.getChildCount() ; i++){
			if(position == i){
				outerLayout.getChildAt(i).setVisibility(View.VISIBLE);
			}else{
				outerLayout.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Gates the countdown: it is set after the SMS is sent and cleared on successful validation or
	 * Back.
	 */
	private boolean isShowReget = false;
}
