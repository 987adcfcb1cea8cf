/*
 * Runs password recovery by phone: the user requests an SMS code for a validated number, waits out
 * a resend countdown, then submits the code. Requests go through HttpRestClient with JSON handlers
 * that show a progress dialog while they run and show either the server's message or a generic
 * toast. A successful check returns a token and a display name, which are passed to the password
 * reset screen. phoneNum holds the number from the last send tap and is reused as the account on
 * submit, and a link opens email recovery instead.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.sytevo.hk.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

// 通过手机找回密码
public class FindPasswdByPhone extends BaseActivity
{
	private Context context = null ;
	private EditText numEditText ; // 手机号码
	private TextView sendTextView ; // 发送验证码
	private EditText capEditText ; // 验证码
	private Button submitButton ; // 提交
	private TextView emailTextView ; // 通过邮箱找回
	/**
	 * Number captured when the send link was tapped; submit checks the code against this value,
	 * not against whatever the field holds now.
	 */
	private String phoneNum ; // 手机号码
	/**
	 * Seconds left before another code can be requested; startTimer sets it to 60 and the timer
	 * thread counts it down.
	 */
	private int second = 0 ; // 倒计时秒数
	private Timer timer ; 
	/**
	 * Shown while a request is in flight and dismissed in the handler's onFinish.
	 */
	private CustomProgressDialog progressDialog ;
	/**
	 * Created on the UI thread along with the activity, so runnables posted from the timer thread
	 * run where views can be changed.
	 */
	private Handler handler = new Handler() ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_passwd_phone) ;
		
		numEditText = (EditText) findViewById(R.id.act_find_passwd_phone_num) ;
		sendTextView = (TextView) findViewById(R.id.act_find_passwd_phone_send) ;
		capEditText = (EditText) findViewById(R.id.act_find_passwd_phone_cap) ;
		submitButton = (Button) findViewById(R.id.act_find_passwd_phone_submit) ;
		emailTextView = (TextView) findViewById(R.id.act_find_passwd_phone_email) ;
		
		context = FindPasswdByPhone.this ;
		
		init() ;
	}

	private void init()
	{
		// 获取验证码
		sendTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				phoneNum = numEditText.getText().toString() ;
				// A request is sent only for a number that passes StringUtil.isMobileNO; otherwise
				// the field shows an error.
				if(!StringUtil.isMobileNO(phoneNum))
				{
					numEditText.setError("手机号格式不正确") ;
				}
				else
				{
					getCap(phoneNum) ;
				}
			}
		}) ;
		
		// 验证
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				String capString = capEditText.getText().toString() ;
				if(StringUtil.isEmpty(capString))
				{
					capEditText.setError("请先填写验证码") ;
				}
				else
				{
					// Puts the number the code was sent to back into the field, so the screen
					// shows the account being verified.
					numEditText.setText(phoneNum) ; 
					confirmCap(capString) ;
				}
			}
		}) ;
		
		// 通过邮箱找回密码
		emailTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				startActivity(new Intent(FindPasswdByPhone.this, FindPasswdByEmail.class)) ;
			}
		}) ;
	}

	// 验证
	private void confirmCap(String cap)
	{
		HashMap<String, String> map = new HashMap<String, String>() ;
		map.put("captcha_value", cap) ;
		// The account is phoneNum from the last send tap, paired with the typed code.
		map.put("account", phoneNum) ;
		progressDialog = CustomProgressDialog.createDialog(this) ;
		progressDialog.show() ;
		
		HttpRestClient.get(ApiConfig.MOB_VALIDATEIMAGE, map, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response) ;
				try
				{
					if(response.getInt("code") == ApiConfig.RESULTCODE_SUCESS)
					{
						String token = response.getJSONObject("data").getString("hwToken") ;
						String nick_name = response.getJSONObject("data").getString("nick_name") ;
						String user_name = response.getJSONObject("data").getString("user_name") ;
						// The display name falls back in order: nick_name wins over user_name,
						// which wins over the phone number. With user_name "abc" and an empty
						// nick_name, the name is "abc".
						String name = phoneNum ;
						if(!StringUtil.isEmpty(user_name))
							name = user_name ;
						if(!StringUtil.isEmpty(nick_name))
							name = nick_name ;
						
						// 到密码重置页面重置密码
						Intent intent = new Intent(FindPasswdByPhone.this, ResertPasswdActivity.class) ;
						// The token and name go to ResertPasswdActivity under the keys "token" and
						// "name", and this screen stays open beneath it.
						intent.putExtra("token", token) ;
						intent.putExtra("name", name) ;
						startActivity(intent);
					}
					else
					{
						String msg = response.getJSONObject("data").getString("msg") ;
						APPUtils.showToast(context, msg, Toast.LENGTH_SHORT) ;
					}
				}
				catch (JSONException e)
				{
					APPUtils.showToast(context, "验证失败，请稍后重试", Toast.LENGTH_SHORT) ;
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse) ;
				// A message containing UnknownHostException means the host could not be resolved,
				// so the user is told to check the network; every other failure gets a generic
				// toast.
				if(throwable != null && throwable.getMessage() != null
						&& throwable.getMessage().contains("UnknownHostException"))
				{
					APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT) ;
				}
				else
				{
					APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT) ;
				}
			}
			
			@Override
			public void onFinish()
			{
				super.onFinish() ;
				// onFinish runs after both success and failure, so the dialog closes either way.
				progressDialog.dismiss() ;
			} ;
		}) ;
	}
	
	// 发送验证码
	private void getCap(String num)
	{
		HashMap<String, String> map = new HashMap<String, String>() ;
		// The request sends the phone number with a type value of "3"; on success the server's
		// message is shown and the countdown begins.
		map.put("type", "3") ;
		map.put("phoneNum", num) ;
		
		progressDialog = CustomProgressDialog.createDialog(this) ;
		progressDialog.show() ;
		
		HttpRestClient.get(ApiConfig.PHONE_VERIFICODE, map, new JsonHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response)
					{
						super.onSuccess(statusCode, headers, response) ;
						try
						{
							if(response.getInt("code") == ApiConfig.RESULTCODE_SUCESS)
							{
								String msg = response.getJSONObject("data").getString("msg") ;
								APPUtils.showToast(context, msg, Toast.LENGTH_SHORT) ;
								// 开始计时
								startTimer() ;
							}
							else
							{
								APPUtils.showToast(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT) ;
							}
						}
						catch (JSONException e)
						{
							APPUtils.showToast(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT) ;
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse)
					{
						super.onFailure(statusCode, headers, throwable, errorResponse) ;
						if(throwable != null && throwable.getMessage() != null
								&& throwable.getMessage().contains("UnknownHostException"))
						{
							APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT) ;
						}
						else
						{
							APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT) ;
						}
					}
					
					@Override
					public void onFinish()
					{
						super.onFinish() ;
						progressDialog.dismiss() ;
					}
				}) ;
	}

	@Override
	protected String getTitleName()
	{
		return "找回密码" ;
	}
	
	/**
	 * 开始进行倒计时
	 */
	protected void startTimer()
	{ 
		// A running countdown is cancelled first, so a repeated send restarts the count instead of
		// running two timers.
		if(timer != null)
		    timer.cancel() ;
		
	    TimerTask timerTask = new TimerTask()
	    {
			@Override
			public void run()
			{
				// Each tick first checks whether time is up: at 1 or below, the timer stops and
				// the link is re-enabled with its original text.
				if (second <= 1)
				{
					timer.cancel() ;
					handler.post(new Runnable(){
						@Override
						public void run()
						{
							sendTextView.setText("获取验证码") ;
							sendTextView.setEnabled(true) ;
						}
					}) ;
				}
				else
				{
					// The count is decremented before formatting, so the first tick shows "59秒后重发"
					// and the last shows "01秒后重发"; %02d pads single digits with a zero.
					final String tip = String.format("%02d秒后重发", --second) ;
					handler.post(new Runnable(){
						@Override
						public void run()
						{
							sendTextView.setText(tip) ;
							sendTextView.setEnabled(false) ;
						}
					}) ;
				}
	        }
	    } ;
			    
	    // Set before scheduling because the first tick runs at once (delay 0) and the rest every
	    // 1000 ms. Counting from 60 down to 1 takes 59 ticks, so the next tick re-enables the link
	    // about 59 seconds after the send.
	    second = 60 ;
	    timer = new Timer() ;
	    timer.schedule(timerTask, 0, 1000) ;
	}
}
