/*
 * Pays an unpaid order with Alipay or UMPay. The order data comes from the intent extras. For
 * Alipay, aliPayProcess gets a payment serial number from the server, aliPayAction signs the order
 * string and runs AliPay.pay on a worker thread, and MyHandler parses the result on the main
 * thread. For UMPay, processUPay gets a UMPay trade number, startSdkToPay opens UmpayActivity, and
 * onActivityResult reads the outcome. On success the user goes back to the screen saved before
 * payment. On cancel or failure, cancelPay tells the server the payment was abandoned.
 */
package cn.sytevo.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.pay.Result;
import cn.sytevo.app.pay.Rsa;
import cn.sytevo.app.pay.SytevoOrderUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.alipay.android.app.sdk.AliPay;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sytevo.hk.R;
import com.umpay.creditcard.android.UmpayActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:选择支付方式，支付未支付的订单
 */
public class SelectPayModeActivity extends BaseActivity {

	/** 支付宝支付的标记 **/
	public final static int ALIPAY = 2001;

	/**
	 * The selected state of these two views is the only record of the chosen payment method, and
	 * goPay reads it.
	 */
	private View alipayView, umpayView;
	private CustomProgressDialog progressDialog;
	private Context context;
	/**
	 * The handler is created while the activity object is constructed on the main thread. It is
	 * therefore bound to the main looper, and handleMessage can update the UI.
	 */
	private MyHandler handler = new MyHandler();

	/**
	 * All five values are read from extras in onCreate and are null if an extra is missing.
	 */
	private String sysTradeNo, orderNo, payAmt, object, desc;
	/**
	 * This code is matched in onActivityResult. That method's parameter has the same name, so the
	 * field is read there as this.requestCode.
	 */
	private int requestCode = 888;// 发起UPAY SDK的标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay_mode);
		this.context = this;

		Intent intent = getIntent();
		sysTradeNo = intent.getStringExtra("sysTradeNo");
		orderNo = intent.getStringExtra("orderNo");
		payAmt = intent.getStringExtra("payAmt");
		object = intent.getStringExtra("object");
		desc = intent.getStringExtra("desc");
		// A missing coupon extra defaults to 0, which leaves out the discount line below.
		double couponAmt = intent.getDoubleExtra("couponAmt", 0);

		((TextView) findViewById(R.id.act_select_pay_mode_name)).setText(object);
		// The empty-string prefix means a missing totalAmt extra is passed on as the text "null".
		String info = "订单号:" + sysTradeNo + "\n总额:￥" + DataUtil.subZeroAndDot("" + intent.getStringExtra("totalAmt"));
		if (couponAmt > 0) {
			info += "\n优惠:￥" + DataUtil.subZeroAndDot("" + couponAmt);
		}
		((TextView) findViewById(R.id.act_select_pay_mode_info)).setText(info);
		((TextView) findViewById(R.id.act_select_pay_mode_amt)).setText("需支付:￥" + DataUtil.subZeroAndDot("" + payAmt));

		alipayView = findViewById(R.id.act_select_pay_mode_alipay);
		umpayView = findViewById(R.id.act_select_pay_mode_umpay);
		alipayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPayMode(0);
			}
		});
		umpayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPayMode(1);
			}
		});
		// Alipay is preselected, so goPay always has a defined choice even if the user taps
		// nothing.
		selectedPayMode(0);

		findViewById(R.id.act_select_pay_mode_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPay();
			}
		});
	}

	/**
	 * @param index
	 *            0:支付宝支付 1：银联支付
	 */
	private void selectedPayMode(int index) {
		// Any index other than 0 means UMPay, and exactly one of the two views is selected at a
		// time.
		alipayView.setSelected(index == 0);
		umpayView.setSelected(index != 0);
		alipayView.setBackgroundColor(index == 0 ? Color.parseColor("#F97743") : Color.WHITE);
		umpayView.setBackgroundColor(index != 0 ? Color.parseColor("#F97743") : Color.WHITE);
	}

	@Override
	protected String getTitleName() {
		return "选择支付方式";
	}

	private void goPay() {
		if (alipayView.isSelected()) {
			aliPayProcess();
		} else {
			processUPay();
		}
	}

	/**
	 * 银联支付
	 */
	private void processUPay() {
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在处理...");
		progressDialog.show();

		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderNo);
		map.put("hwToken", SytevoApplication.getInstance().getRawLoginToken());
		// The UMPay path sends "bank" as the channel with a GET request. The Alipay path sends
		// "alipay" with a POST request.
		map.put("payChannelType", "bank");
		map.put("payType", "bankUnknow");
		HttpRestClient.get(ApiConfig.ORDER_TRANSLATE2UMPAY_NEW, map, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					if (code != ApiConfig.RESULTCODE_SUCESS) {
						APPUtils.showToast(context, "处理失败", Toast.LENGTH_SHORT);
					} else {
						JSONObject data = response.getJSONObject("data");
						String umpay_trade_no = data.getString("umpay_trade_no");
						// The trade number is trimmed, so whitespace around the server value does
						// not reach the SDK.
						startSdkToPay(umpay_trade_no.trim(), 9);
					}
				} catch (Exception e) {
					APPUtils.showToast(context, "处理失败", Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					// throwable.getMessage() can return null. The resulting exception is caught,
					// and the code falls through to the generic failure toast.
					if (throwable.getMessage().contains("UnknownHostException")) {
						APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * @param tradNo
	 *            交易流水
	 * @param payType
	 *            支付方式，9 为银联支付
	 */
	private void startSdkToPay(String tradNo, int payType) {
		// The result comes back through onActivityResult, tagged with this activity's requestCode.
		Intent intent = new Intent();
		intent.putExtra("tradeNo", tradNo);
		intent.putExtra("payType", payType);
		intent.setClass(SelectPayModeActivity.this, UmpayActivity.class);
		startActivityForResult(intent, requestCode);
	}

	private void aliPayProcess() {
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.setMessage("正在验证");
		progressDialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("hwToken", SytevoApplication.getInstance().getRawLoginToken());
		params.put("orderNo", orderNo);
		params.put("payAmt", payAmt);
		params.put("payChannelType", "alipay");
		params.put("payType", "bankUnknow");

		// The amount sent here is also used as total_fee in the signed order string, and the
		// returned serial number becomes out_trade_no.
		HttpRestClient.post(ApiConfig.SERVERBASE + "order/createPayRequest", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					if (code == ApiConfig.RESULTCODE_SUCESS) {
						JSONObject data = response.getJSONObject("data");
						String payMentSerialNo = data.getString("payMentSerialNo");
						// The serial number is required. Without it no order string is built and
						// the Alipay SDK is not called.
						if (StringUtil.isEmpty(payMentSerialNo)) {
							APPUtils.showToast(context, "payMentSerialNo为空", Toast.LENGTH_LONG);
						} else {
							aliPayAction(payMentSerialNo);
						}
					} else {
						APPUtils.showToast(context, "验证失败:" + response.toString(), Toast.LENGTH_LONG);
					}
				} catch (JSONException e) {
					APPUtils.showToast(context, "验证失败:" + e.getMessage(), Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
			}

			// This overload handles responses whose body is not JSON. The next one handles JSON
			// error bodies. Both keep the dialog logic in onFinish.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				APPUtils.showToast(context, "验证失败:" + responseString, Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				APPUtils.showToast(context, "验证失败:" + errorResponse, Toast.LENGTH_SHORT);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * The analytics event uses sysTradeNo, while the signed order uses the server's
	 * payMentSerialNo. The final string has the form <order fields>&sign="<url-encoded
	 * signature>"&sign_type="RSA". If Rsa.sign fails, the sign field is empty.
	 */
	private void aliPayAction(String payMentSerialNo) {
		UmengUtil.savePayOrderAccess(getApplicationContext(), "" + sysTradeNo);
		String info = SytevoOrderUtil.getNewOrderInfo(payMentSerialNo, "" + payAmt, object, desc);
		String sign = Rsa.sign(info, "YOUR_RSA_PRIVATE_KEY");
		// The Base64 signature can contain '+', '/' and '='. These are percent-encoded so they
		// survive inside the order string.
		sign = URLEncoder.encode(sign);
		info += "&sign=\"" + sign + "\"&" + SytevoOrderUtil.getSignType();
		// The anonymous Thread can only capture a final local, which is why this copy exists.
		final String orderInfo = info;

		// alipay.pay blocks until the SDK returns, so it runs off the main thread. Both its result
		// and the error dialog are sent back through handler.
		new Thread() {
			public void run() {
				AliPay alipay = new AliPay(SelectPayModeActivity.this, handler);
				try {
					String result = alipay.pay(orderInfo);
					Message msg = new Message();
					msg.what = ALIPAY;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (SecurityException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("提示");
							builder.setMessage("对不起，调用支付宝失败，如果你正在使用MIUI系统,请尝试将手机中的'支付宝快捷支付服务'应用卸载后，重新支付。");
							builder.create().show();
						}
					});
				}
			};
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// UMPay reports completion with result code 88888. Any other combination, including the
		// user backing out, is recorded as a failure and no cancel request is sent.
		if (this.requestCode == requestCode && resultCode == 88888) {
			String umpResultCode = data.getStringExtra("umpResultCode");
			// "0000" is the only umpResultCode treated as success. Every other code records a
			// failure and cancels the payment with the server.
			if (umpResultCode.equals("0000")) {
				UmengUtil.savePayOrderSuccessAccess(context, "UPAY");
				APPUtils.showToast(context, data.getStringExtra("umpResultMessage") + "\n"
						+ "你可以到 我的-已支付订单 中查看", Toast.LENGTH_LONG);
				backToBeforePay();
			} else {
				UmengUtil.savePayOrderFailedAccess(context, "UPAY", "" + data.getStringExtra("umpResultMessage"));
				APPUtils.showToast(context, "" + data.getStringExtra("umpResultMessage"), Toast.LENGTH_LONG);
				cancelPay();
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			UmengUtil.savePayOrderFailedAccess(context, "UPAY", "");
			Toast.makeText(this, "支付失败" + resultCode, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 支付成功，回到支付之前的界面
	 */
	private void backToBeforePay() {
		// The target class is whatever SytevoApplication recorded before payment started.
		// CLEAR_TOP also removes any activities stacked above it, this one included.
		Intent intent = new Intent(context, SytevoApplication.getInstance().getBeforePayClazz());
		// 界面已在栈中时不重新创建，直接回到它
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish(); // 关闭当前activity
	}

	/**
	 * 取消支付
	 * */
	private void cancelPay() {
		// Any dialog still showing is dismissed before the field is replaced, so it does not stay
		// on screen with no reference to it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.show();

		// The order number and the login token are placed into the ORDER_CANCELPAYING template.
		// The response is ignored, and only the dialog is dismissed.
		String url = String.format(ApiConfig.ORDER_CANCELPAYING, orderNo, SytevoApplication.getInstance().getLoginToken());
		HttpRestClient.get(url, new HashMap<String, String>(), new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Runs on the main thread and handles only ALIPAY messages sent by the payment thread.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ALIPAY) {
				Result res = new Result((String) msg.obj);
				// 解析支付结果
				res.parseResult();
				// If the raw result was null, parseResult leaves the code as "", so the failure
				// branch is taken.
				final String code = res.getResultCode();
				if (code.equals("9000")) {
					APPUtils.showToast(context, res.getResultStatus() + " 你可以到已付订单中查看订单详情", Toast.LENGTH_LONG);
					UmengUtil.savePayOrderSuccessAccess(getApplicationContext(), "ALIPAY");
					backToBeforePay();
				} else {
					// Cancellation (6001) also records a cancel event and notifies the server.
					// Every code other than 9000, including 6001, then records a failure and shows
					// the status text.
					if (code.equals("6001")) {
						UmengUtil.savePayOrderCanceledAccess(getApplicationContext());
						cancelPay();
					}
					UmengUtil.savePayOrderFailedAccess(getApplicationContext(), "ALIPAY", "" + res.getResultStatus());
					APPUtils.showToast(context, "" + res.getResultStatus(), Toast.LENGTH_LONG);
				}
			}
		}
	}
}
