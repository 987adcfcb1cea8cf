/*
 * Lets a user request a password-reset link by email: a captcha image is fetched when the screen
 * opens and again on each tap, and the submit button sends the address and the typed captcha to
 * the server. Fetching the image also records the cookies the server sets into sessionId, and the
 * submit request sends that value back, so the server can check the captcha against the image it
 * issued. Network work runs on plain threads and results come back to the UI thread through the
 * handler or runOnUiThread. A success dialog leads back to the login screen.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.StringUtil;

import com.sytevo.hk.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// 通过邮箱找回密码
public class FindPasswdByEmail extends BaseActivity
{
	private EditText emailEditText ; // 邮箱地址
	private EditText capEditText ; // 验证码
	private ImageView capImageView ; // 产生验证码图片
	private Button submitButton ; // 提交
	private Context context ;
	private Handler handler = new Handler() ;
    /**
     * Set while a captcha fetch is running so that taps on the image don't start a second fetch;
     * it is cleared on the UI thread once the bitmap is shown.
     */
    private boolean isloadingCap = false ;
	/**
	 * Cookie string built by getWebBitMap, for example "a=1;b=2;", and sent with the submit
	 * request; it stays empty until the first image load finishes.
	 */
	private String sessionId = "" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState) ;
		setContentView(R.layout.activity_find_passwd_email) ;

		emailEditText = (EditText) findViewById(R.id.act_find_passwd_email) ;
		capEditText = (EditText) findViewById(R.id.act_find_passwd_email_cap) ;
		capImageView = (ImageView) findViewById(R.id.act_find_passwd_email_img) ;
		submitButton = (Button) findViewById(R.id.act_find_passwd_email_submit) ;

		context = FindPasswdByEmail.this ;
		// The captcha is requested before the listeners are set, so the image starts loading as
		// soon as the screen appears.
		loadCap() ;
		init() ;
	}

	private void init()
	{
		// 点击刷新验证码
		capImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!isloadingCap)
					loadCap() ;
			}
		}) ;
		
		// 提交
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				String emailString = emailEditText.getText().toString() ;
				String capString = capEditText.getText().toString() ;
				// The email format is checked first, then the captcha; a request goes out only
				// when both pass, and each failure marks only its own field.
				if(!StringUtil.checkEmail(emailString))
				{
					emailEditText.setError("邮箱格式不正确") ;
				}
				else if(StringUtil.isEmpty(capString))
				{
					capEditText.setError("验证码不能为空") ;
				}
				else
				{
					// 提交
					final String submitUrl = ApiConfig.MOB_VALIDATEIMAGE 
							+ "?captcha_value=" + capString
							+ "&account=" + emailString ;
					
					Thread thread = new Thread()
					{
						@Override
						public void run()
						{
							// The GET carries the captcha value and account as query parameters
							// plus the stored cookies, so the server can match the captcha; an
							// empty reply is treated as a network failure.
							final String retString = HttpUtil.sendGetWithCookie(submitUrl, 
									sessionId, "utf-8") ;
							runOnUiThread(new Runnable(){
								@Override
								public void run()
								{
									if(StringUtil.isEmpty(retString))
									{
										APPUtils.showToast(context, "验证失败，请检查网络", Toast.LENGTH_SHORT) ;
									}
									else
									{
										try
										{
											JSONObject jsonObject = new JSONObject(retString) ;
											if(jsonObject.getInt("code") == ApiConfig.RESULTCODE_SUCESS)
											{
												APPUtils.showInfoDialog("重置链接已发送到你的邮箱，请登陆邮箱进行修改密码", 
														context, new DialogInterface.OnClickListener() {
															
															@Override
															public void onClick(DialogInterface dialog, int which) {
																Intent intent = new Intent(FindPasswdByEmail.this, LoginActivity.class) ;
																// CLEAR_TOP returns to an existing login screen by
																// removing the screens above it, and finish() closes
																// this one as well.
																intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
																startActivity(intent) ;
																finish() ;
															}
														}) ;
											}
											else
											{
												// On a non-success code the server's own text from
												// data.msg is shown; a reply missing these fields
												// falls into the JSONException branch.
												String msg = jsonObject.getJSONObject("data").getString("msg") ;
												APPUtils.showToast(context, msg, Toast.LENGTH_SHORT) ;
											}
										}
										catch (JSONException e)
										{
											e.printStackTrace() ;
											APPUtils.showToast(context, "处理失败", Toast.LENGTH_SHORT) ;
										}
									}
								}
							}) ;
						}
					} ;
					thread.start() ;
				}
			}
		}) ;
	}
	
	private void loadCap()
	{
		// 加载验证码
		final String imgUrl = ApiConfig.SERVERBASE + "mob/generateImage" ; 
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				isloadingCap = true ;
				final Bitmap bitmap = getWebBitMap(imgUrl) ;
				handler.post(new Runnable(){
					@Override
					public void run()
					{
						capImageView.setImageBitmap(bitmap) ;
						isloadingCap = false ;
					}
				}) ;
			}
		} ;
		thread.start() ;
	}

	public Bitmap getWebBitMap(String urlString)
	{
		// Each fetch starts a fresh cookie string, so only the cookies from the newest captcha
		// image are sent on submit.
		sessionId = "" ;
		URL url ;
		Bitmap bitmap = null ;

		try
		{
			url = new URL(urlString) ;
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace() ;
			return null ;
		}
		try
		{
			HttpURLConnection conn = (HttpURLConnection)url.openConnection() ;
			conn.setDoInput(true) ;
			conn.connect() ;
			
			// 收集响应中的 cookie 作为会话标识
			for(int i = 1; ;i++)
			{
				// Header index 0 holds the status line, whose key is null, so the scan starts at 1
				// and stops at the first missing key.
				String key = conn.getHeaderFieldKey(i) ;
				if(key == null)
					break ;
				if(key.equalsIgnoreCase("set-cookie"))
				{
					String cookieVal = conn.getHeaderField(i) ;
					// Only the name=value part is kept: "a=1; Path=/" becomes "a=1", which is then
					// appended with a trailing semicolon.
					cookieVal = cookieVal.split(";")[0] ;
					sessionId += cookieVal + ";" ;
				}
			}
			
			InputStream is = conn.getInputStream() ;
			bitmap = BitmapFactory.decodeStream(is) ;
			is.close() ;
		}
		catch (IOException e)
		{
			e.printStackTrace() ;
		}

		// Returns null when the URL is malformed, the connection fails or the data can't be
		// decoded, which leaves the image view empty.
		return bitmap ;
	}
	
	@Override
	protected String getTitleName()
	{
		return "找回密码";
	}
}
