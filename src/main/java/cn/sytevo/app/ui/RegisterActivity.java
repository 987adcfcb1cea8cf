/*
 * Registers an account with an email and password. init validates the form on submit and calls
 * registerAction, which shows a blocking progress dialog and sends the request on a background
 * thread. That thread passes the raw response to handler, created on the main thread in onCreate,
 * which parses the JSON, reports the result, and on success sends itself a delayed message that
 * opens LoginActivity and closes this screen. Each attempt, success and failure is also recorded
 * through UmengUtil.
 */
package cn.sytevo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.MD5;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.sytevo.hk.R;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private EditText emailEditText;
	private EditText passwdEditText;
	private EditText passwdEditText1;
	private Button submitButton;
	private TextView backBtn;
	/*是否同意注册服务项目*/
	private CheckBox checkBox;
	/*打开服务项目*/
	private TextView intemsTextView;
	protected Context context;
	private CustomProgressDialog progressDialog;

	/**
	 * Created on the main thread in onCreate, so both the server reply and the delayed follow-up
	 * message are handled there and can update views.
	 */
	private Handler handler;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context=this;

		loadViews();
		init();

		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 10 is the delayed follow-up sent after a successful reply; every other
				// value is treated as a server reply (registerAction sends 1).
				if(msg.what==10){
					Intent intent=new Intent(RegisterActivity.this, LoginActivity.class);
					// CLEAR_TOP reuses an existing LoginActivity in this task and removes the
					// screens above it; the typed email goes along as the account extra.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("account", emailEditText.getText().toString());
					startActivity(intent);
					finish();
				}else{
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// Any parse failure, such as a null response or a missing code or data.msg
					// key, goes to the catch and is recorded as a failed registration.
					try {
						String result=msg.getData().getString("result");
						JSONObject jsonObject=new JSONObject(result);
						if(jsonObject.getInt("code")==ApiConfig.RESULTCODE_SUCESS){//注册成功
							UmengUtil.saveRegisterSuccessAccess(RegisterActivity.this.getApplicationContext(),"email");
							APPUtils.showToast(context, "注册成功 请返回登录", Toast.LENGTH_LONG);
							// The 500 ms delay keeps the success toast on screen before this
							// activity finishes.
							handler.sendEmptyMessageDelayed(10, 500);
						}else{
							String msgString=jsonObject.getJSONObject("data").getString("msg");
							UmengUtil.saveRegisterFailedAccess(RegisterActivity.this.getApplicationContext(),"email",msgString);
							APPUtils.showToast(context, msgString, Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						UmengUtil.saveRegisterFailedAccess(RegisterActivity.this.getApplicationContext(),"email",e.getMessage());
						e.printStackTrace();
						APPUtils.showToast(context, "注册失败", Toast.LENGTH_SHORT);
					}
				}
			}
		};

	}


	private void init() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String email=emailEditText.getText().toString();
				final String passwd=passwdEditText.getText().toString();
				String passwdString1=passwdEditText1.getText().toString();
				// Checks run in order and stop at the first failure, which gets focus and an
				// inline error; for example, two passwords that each pass checkPassord but differ
				// flag the first password field.
				if(!StringUtil.checkEmail(email)){
					emailEditText.requestFocus();
					emailEditText.setError(Html.fromHtml("<font color=#E10979>邮箱格式不正确</font>"));
				}else if(!StringUtil.checkPassord(passwd)){
					passwdEditText.requestFocus();
					passwdEditText.setError(Html.fromHtml("<font color=#E10979>密码需由6-20位 数字和字母组成</font>"));	
				}else if(!StringUtil.checkPassord(passwdString1)){
					passwdEditText1.requestFocus();
					passwdEditText1.setError(Html.fromHtml("<font color=#E10979>密码需由6-20位 数字和字母组成</font>"));	
				}else if(!passwd.equals(passwdString1)){
					passwdEditText.requestFocus();
					passwdEditText.setError(Html.fromHtml("<font color=#E10979>两次输入的密码不相同</font>"));
				}else if(!checkBox.isChecked()){
					APPUtils.showToast(context, "请先同意条款", Toast.LENGTH_SHORT);
				}else{
					registerAction(email,passwd);
				}
			}
		});

	}


	protected void registerAction(final String email, final String passwd) {
		// Dismisses an earlier dialog so dialogs don't stack when submit is tapped again.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();	
		}
		UmengUtil.saveRegisterAccess(this.getApplicationContext());
		progressDialog=CustomProgressDialog.createDialog(this);
		// Not cancelable, so the user can't leave or submit again until the reply arrives and the
		// handler dismisses the dialog.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在注册...");
		progressDialog.show();

		new Thread(){

			@Override
			public void run() {
				// Runs off the main thread; the request body is built from the email, the constant
				// 1 and the MD5 hash of the password.
				String result = HttpUtil.sendPostUrl(ApiConfig.USER_REGISTER, String.format(ApiConfig.USER_REGISTER_FORM, email,1,MD5.GetMD5Code(passwd)), "utf-8");	
				Message message=new Message();
				Bundle bundle=new Bundle();
				bundle.putString("result", result);
				message.setData(bundle);
				message.what=1;
				handler.sendMessage(message);
			}
		}.start();
	}



	private void loadViews() {
		emailEditText=(EditText)findViewById(R.id.act_register_email);
		passwdEditText=(EditText)findViewById(R.id.act_register_passwd);
		passwdEditText1=(EditText)findViewById(R.id.act_register_passwd1);
		submitButton=(Button)findViewById(R.id.act_register_submit);
		checkBox=(CheckBox)findViewById(R.id.check_box);
		intemsTextView=(TextView)findViewById(R.id.act_register_items_view);
		intemsTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		intemsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this, SytevoServiceItemsActivity.class));
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Switches to phone registration and finishes this screen, so pressing back from there
		// does not return here.
		findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this, RegisterPhoneActivity.class));
				finish();
			}
		});
	}
}
