/*
 * Collects the extra pickup or drop-off details for one order and posts them to the server.
 * onCreate reads the service type "pickUp" and the "orderNo" from the launching Intent. init then
 * adds up to four label-and-EditText pairs to the layout's LinearLayout, chosen by that type.
 * initListener makes the header's right-hand view a save button: it checks the login token,
 * validates the fields that exist, joins them with ";;" and posts them. A progress dialog covers
 * the request; on a success code the activity returns result 100 and finishes 1.5 seconds later.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.sytevo.hk.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 补填额外信息页面
 *
 */
public class FillAddtionalInfoActivity extends BaseActivity {

	/**
	 * Assigned to this in onCreate before init and initListener run, because both use it to build
	 * views, start the login screen and show toasts.
	 */
	private Context context;
	/**
	 * Application singleton, read on every save tap to get the raw login token.
	 */
	private SytevoApplication app;

	// 主体
	private LinearLayout linearLayout;


	/**
	 * Input fields created by init only for the pickUp values that need them and left null
	 * otherwise. editText1 serves types 1 to 6, editText2 types 2, 4, 5 and 6, and editText3 and
	 * editText4 only type 6. The click handler reads exactly the fields its matching case created,
	 * so both switches must keep the same cases.
	 */
	private EditText editText1;
	private EditText editText2;
	private EditText editText3;
	private EditText editText4;
	
	/**
	 * Reused for every label in init, so after init it refers only to the last label added.
	 */
	private TextView textView;
	
	//确认
	private TextView saveTextView;

	// 服务内容
	private int pickUp;

	// 订单号
	private String orderNo;

	/**
	 * Replaced by a new dialog on each submit; closeProgressDialog checks it for null, so it may
	 * stay null until the first submit.
	 */
	private CustomProgressDialog progressDialog;

	// -----------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or they find nothing.
		setContentView(R.layout.activity_fill_additiional_info);

		// views
		linearLayout = (LinearLayout) findViewById(R.id.act_fill_additiional_info_ll);

		// The header's right-hand view is given the text "保存" and made visible so it acts as the
		// submit trigger for this screen.
		saveTextView = (TextView) findViewById(R.id.layout_header_2_right_view);
		saveTextView.setText("保存");
		saveTextView.setVisibility(View.VISIBLE);

		// Defaults to 0 when the extra is absent. 0 matches no case in either switch, so no input
		// fields are built and tapping save only shows "异常信息".
		pickUp = getIntent().getIntExtra("pickUp", 0);

		// May be null if the extra is missing; it is put into the request map unchanged.
		orderNo = getIntent().getStringExtra("orderNo");

		context = this;
		app = SytevoApplication.getInstance();

		// 添加 主体
		init();

		// 添加listener
		initListener();
	}

	@Override
	protected String getTitleName() {
		return "补填信息";
	}

	/**
	 * Does nothing when no dialog has been created or it is already hidden. That lets it be called
	 * before a new dialog is made, on early exits and in onFinish.
	 */
	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// -----------------------------------------------------------

	// 添加Listener
	private void initListener() {

		// 提交
		saveTextView.setOnClickListener(new View.OnClickListener() {
			// Each tap rebuilds the parameter map from scratch. It needs a token, then validates
			// the fields for the current pickUp, then shows the dialog and posts. Any failed check
			// returns before a dialog or request exists.
			@Override
			public void onClick(View v) {

				// Request parameters: hwToken, orderNo, pickup and, after validation, pickupInfo.
				HashMap<String, String> addr = new HashMap<String, String>();
				String token = app.getRawLoginToken();
				// With no token the user is sent to LoginActivity and nothing is posted. This
				// screen stays open underneath because finish is not called here.
				if (StringUtil.isEmpty(token)) {
					startActivity(new Intent(context, LoginActivity.class));
					APPUtils.showToast(context, "登录信息异常，请重新登录", Toast.LENGTH_SHORT);
					closeProgressDialog();
					return;
				}
				addr.put("hwToken", token);
				addr.put("orderNo", orderNo);
				// Sent as a decimal string, for example pickUp 5 becomes "5".
				addr.put("pickup", pickUp + "");

				String info1 = "";
				String info2 = "";
				String info3 = "";
				String info4 = "";

				String pickupInfo = "";

				// Mirrors the switch in init. Fields are checked in order and the first empty one
				// gets an inline error and stops the submit. For example, in type 6 with editText2
				// empty, only editText2 is flagged even if editText3 is also empty.
				switch (pickUp) {
				case 1:// 接机 / 送机航班号
				case 3:
					info1 = editText1.getText().toString();
					if (StringUtil.isEmpty(info1)) {
						editText1.setError("该项不能为空");
						return;
					}
					// Types 1 and 3 send the single flight number as it is, with no separator.
					pickupInfo = info1;
					addr.put("pickupInfo", pickupInfo);
					break;
				case 2: // 接 / 送酒店
				case 4:
					info1 = editText1.getText().toString();
					info2 = editText2.getText().toString();
					if (StringUtil.isEmpty(info1)) {
						editText1.setError("该项不能为空");
						return;
					}
					if (StringUtil.isEmpty(info2)) {
						editText2.setError("该项不能为空");
						return;
					}
					// Hotel name first, then address, for example name "A" and address "B" give
					// "A;;B".
					pickupInfo = info1 + ";;" + info2;
					// 用';;'隔开接送酒店和地址也就是 xx;;xxx
					addr.put("pickupInfo", pickupInfo);
					break;
				case 5: // 接送机
					info1 = editText1.getText().toString();
					info2 = editText2.getText().toString();
					if (StringUtil.isEmpty(info1)) {
						editText1.setError("该项不能为空");
						return;
					}
					if (StringUtil.isEmpty(info2)) {
						editText2.setError("该项不能为空");
						return;
					}
					// Type 5 joins the arrival flight (editText1) and the departure flight
					// (editText2), for example "CA1;;CA2".
					pickupInfo = info1 + ";;" + info2;
					addr.put("pickupInfo", pickupInfo);
					break;
				case 6: // 接送酒店
					info1 = editText1.getText().toString();
					info2 = editText2.getText().toString();
					info3 = editText3.getText().toString();
					info4 = editText4.getText().toString();
					if (StringUtil.isEmpty(info1)) {
						editText1.setError("该项不能为空");
						return;
					}
					if (StringUtil.isEmpty(info2)) {
						editText2.setError("该项不能为空");
						return;
					}
					if (StringUtil.isEmpty(info3)) {
						editText3.setError("该项不能为空");
						return;
					}
					if (StringUtil.isEmpty(info4)) {
						editText4.setError("该项不能为空");
						return;
					}
					// The order of the four values follows field order: pickup hotel, pickup
					// address, drop-off hotel, drop-off address, for example "H1;;A1;;H2;;A2".
					pickupInfo = info1 + ";;" + info2 + ";;" + info3 + ";;" + info4;
					addr.put("pickupInfo", pickupInfo);
					break;
				// Reached for any pickUp outside 1 to 6, including 0 from a missing extra; the
				// method returns without sending a request.
				default:
					closeProgressDialog();
					APPUtils.showToast(context, "异常信息", Toast.LENGTH_SHORT);
					return;
				}

				// Closes any earlier dialog before the field is overwritten, so a previous dialog
				// is not left on screen with no reference to it.
				closeProgressDialog();
				progressDialog = CustomProgressDialog.createDialog(context);
				progressDialog.setMessage("正在处理...");
				progressDialog.show();

				// Posts the map to the fill-pickup-info endpoint. The response handler below
				// reports the result and closes the dialog.
				HttpRestClient.post(ApiConfig.ORDER_FILLPICKUPINFO, addr, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							// code, data and data.msg are all read before code is checked. If any
							// of them is missing, the JSON getters throw and the catch shows a
							// failure toast, even when the code itself would have meant success.
							int code = response.getInt("code");
							JSONObject data = response.getJSONObject("data");
							String msg = data.getString("msg");

							// Any code other than ApiConfig.RESULTCODE_SUCESS is a server-side
							// refusal; the server's msg is appended to the toast and the screen
							// stays open for another try.
							if (code != ApiConfig.RESULTCODE_SUCESS) {
								APPUtils.showToast(context, "处理失败 " + msg, Toast.LENGTH_SHORT);
							} else {
								APPUtils.showToast(context, "提交成功", Toast.LENGTH_LONG);
								// Result code 100 is set before finish, so the launching activity
								// receives 100 when this screen closes.
								setResult(100);
								// 延迟1.5s
								Handler handler = new Handler();
								// The Handler is bound to the looper of the thread running
								// onSuccess. finish is posted 1500 ms later so the success toast
								// is shown while the screen is still up.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 1500);
							}
						} catch (Exception e) {
							// Covers JSON parsing errors from the response; the exception message
							// is shown to the user and the stack trace is printed.
							APPUtils.showToast(context, "处理失败 " + e.getMessage(), Toast.LENGTH_SHORT);
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the dialog is closed
						// either way. When the request fails, no failure callback is overridden
						// here, so closing the dialog is the only visible effect.
						super.onFinish();
						closeProgressDialog();
					}
				});
			}
		});
	}

	// 主体区域设置
	private void init() {
		// 获取dp
		int dp6 = DataUtil.dp2Px(context, 6);

		// 虚线横线
		View lineView = new View(context);
		// A full-width divider 1 px high. It is added only in cases 5 and 6, where it separates
		// the pickup group from the drop-off group. A View can have just one parent, so each case
		// adds it once.
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		// dp6 comes from converting 6 dp to pixels. Here it spaces the divider vertically, and
		// below it sets the margins and padding of every EditText.
		lineParams.setMargins(2, dp6, 2, dp6);
		lineView.setLayoutParams(lineParams);
		lineView.setBackgroundResource(R.drawable.dashed_line);

		// Each case appends a label and then its EditText, styled the same way every time: full
		// width, white cornered background, vertical centring, dp6 padding and dp6 top and bottom
		// margins. The fields assigned here are the ones the click handler reads for the same
		// pickUp.
		switch (pickUp) {
		case 1:
			// 接机
			textView = new TextView(context);
			textView.setText("接机航班号:");
			// Labels are sized in sp, so they follow the user's font-size setting.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams);
			linearLayout.addView(textView);

			// 航班号
			editText1 = new EditText(context);
			LinearLayout.LayoutParams editText1params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editText1params.gravity = Gravity.CENTER_VERTICAL;
			editText1.setBackgroundResource(R.drawable.et_white_cornered_bg);
			editText1.setGravity(Gravity.CENTER_VERTICAL);
			editText1params.setMargins(0, dp6, 0, dp6);
			editText1.setLayoutParams(editText1params);
			editText1.setPadding(dp6, dp6, dp6, dp6);
			linearLayout.addView(editText1);
			editText1.setHint("请输入接机航班号");
			break;
		// Type 2 builds two fields, hotel name in editText1 and hotel address in editText2, which
		// are sent as "name;;address".
		case 2:
			// 接酒店
			textView = new TextView(context);
			textView.setText("接酒店名:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			LinearLayout.LayoutParams textViewParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams2);
			linearLayout.addView(textView);

			// 酒店名
			editText1 = new EditText(context);
			LinearLayout.LayoutParams editText1params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editText1params2.gravity = Gravity.CENTER_VERTICAL;
			editText1.setBackgroundResource(R.drawable.et_white_cornered_bg);
			editText1.setGravity(Gravity.CENTER_VERTICAL);
			editText1params2.setMargins(0, dp6, 0, dp6);
			editText1.setLayoutParams(editText1params2);
			editText1.setPadding(dp6, dp6, dp6, dp6);
			linearLayout.addView(editText1);
			editText1.setHint("请输入接酒店名");

			textView = new TextView(context);
			textView.setText("接酒店地址:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			LinearLayout.LayoutParams textViewParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams3);
			linearLayout.addView(textView);

			// 酒店地址
			editText2 = new EditText(context);
			LinearLayout.LayoutParams editText2params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editText2params2.gravity = Gravity.CENTER_VERTICAL;
			editText2.setBackgroundResource(R.drawable.et_white_cornered_bg);
			editText2.setGravity(Gravity.CENTER_VERTICAL);
			editText2params2.setMargins(0, dp6, 0, dp6);
			editText2.setLayoutParams(editText2params2);
			editText2.setPadding(dp6, dp6, dp6, dp6);
			linearLayout.addView(editText2);
			editText2.setHint("请输入接酒店地址");

			break;
		// Type 3 matches type 1 in layout but uses drop-off flight wording; only editText1 is
		// created.
		case 3: // 送机
			textView = new TextView(context);
			textView.setText("送机航班号:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			LinearLayout.LayoutParams textViewParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams4);
			linearLayout.addView(textView);

			// 航班号
			editText1 = new EditText(context);
			LinearLayout.LayoutParams editText1params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editText1params4.gravity = Gravity.CENTER_VERTICAL;
			editText1.setBackgroundResource(R.drawable.et_white_cornered_bg);
			editText1.setGravity(Gravity.CENTER_VERTICAL);
			editText1params4.setMargins(0, dp6, 0, dp6);
			editText1.setLayoutParams(editText1params4);
			editText1.setPadding(dp6, dp6, dp6, dp6);
			linearLayout.addView(editText1);
			editText1.setHint("请输入送机航班号");
			break;
		// Type 4 matches type 2 in layout but uses drop-off hotel wording.
		case 4: // 送酒店
			textView = new TextView(context);
			textView.setText("送酒店名:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			LinearLayout.LayoutParams textViewParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams5);
			linearLayout.addView(textView);

			// 酒店名
			editText1 = new EditText(context);
			LinearLayout.LayoutParams editText1params5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editText1params5.gravity = Gravity.CENTER_VERTICAL;
			editText1.setBackgroundResource(R.drawable.et_white_cornered_bg);
			editText1.setGravity(Gravity.CENTER_VERTICAL);
			editText1params5.setMargins(0, dp6, 0, dp6);
			editText1.setLayoutParams(editText1params5);
			editText1.setPadding(dp6, dp6, dp6, dp6);
			linearLayout.addView(editText1);
			editText1.setHint("请输入送酒店名");

			textView = new TextView(context);
			textView.setText("送酒店地址:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			LinearLayout.LayoutParams textViewParams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams6);
			linearLayout.addView(textView);

			// 酒店地址
			editText2 = new EditText(context);
			LinearLayout.LayoutParams editText2params6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editText2params6.gravity = Gravity.CENTER_VERTICAL;
			editText2.setBackgroundResource(R.drawable.et_white_cornered_bg);
			editText2.setGravity(Gravity.CENTER_VERTICAL);
			editText2params6.setMargins(0, dp6, 0, dp6);
			editText2.setLayoutParams(editText2params6);
			editText2.setPadding(dp6, dp6, dp6, dp6);
			linearLayout.addView(editText2);
			editText2.setHint("请输入送酒店地址");
			break;
		// Type 5 builds two flight-number fields. editText1 is the arrival flight and editText2
		// the departure flight, with the divider between them.
		case 5: // 接送机
			textView = new TextView(context);
			textView.setText("接机航班号:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			LinearLayout.LayoutParams textViewParams7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams7);
			linearLayout.addView(textView);

			// 航班号
			editText1 = new EditText(context);
			LinearLayout.LayoutParams editText1params7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editText1params7.gravity = Gravity.CENTER_VERTICAL;
			editText1.setBackgroundResource(R.drawable.et_white_cornered_bg);
			editText1.setGravity(Gravity.CENTER_VERTICAL);
			editText1params7.setMargins(0, dp6, 0, dp6);
			editText1.setLayoutParams(editText1params7);
			editText1.setPadding(dp6, dp6, dp6, dp6);
			linearLayout.addView(editText1);
			editText1.setHint("请输入接机航班号");

			// Added after the first field so the divider sits between the two groups of inputs.
			linearLayout.addView(lineView);

			textView = new TextView(context);
			textView.setText("送机航班号:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			LinearLayout.LayoutParams textViewParams8 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams8);
			linearLayout.addView(textView);

			// 航班号
			editText2 = new EditText(context);
			LinearLayout.LayoutParams editText2params8 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editText2params8.gravity = Gravity.CENTER_VERTICAL;
			editText2.setBackgroundResource(R.drawable.et_white_cornered_bg);
			editText2.setGravity(Gravity.CENTER_VERTICAL);
			editText2params8.setMargins(0, dp6, 0, dp6);
			editText2.setLayoutParams(editText2params8);
			editText2.setPadding(dp6, dp6, dp6, dp6);
			linearLayout.addView(editText2);
			editText2.setHint("请输入送机航班号");

			break;
		// Type 6 is the only case that builds four fields. editText1 and editText2 hold the pickup
		// hotel and address, and editText3 and editText4 hold the drop-off hotel and address.
		case 6: // 接送酒店
			textView = new TextView(context);
			textView.setText("接酒店名:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			LinearLayout.LayoutParams textViewParams9 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams9);
			linearLayout.addView(textView);

			// 酒店名
			editText1 = new EditText(context);
			LinearLayout.LayoutParams editText1params9 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editText1params9.gravity = Gravity.CENTER_VERTICAL;
			editText1.setBackgroundResource(R.drawable.et_white_cornered_bg);
			editText1.setGravity(Gravity.CENTER_VERTICAL);
			editText1params9.setMargins(0, dp6, 0, dp6);
			editText1.setLayoutParams(editText1params9);
			editText1.setPadding(dp6, dp6, dp6, dp6);
			linearLayout.addView(editText1);
			editText1.setHint("请输入接酒店名");

			textView = new TextView(context);
			textView.setText("接酒店地址:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			LinearLayout.LayoutParams textViewParams10 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams10);
			linearLayout.addView(textView);

			// 酒店地址
			editText2 = new EditText(context);
			LinearLayout.LayoutParams editText2params10 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editText2params10.gravity = Gravity.CENTER_VERTICAL;
			editText2.setBackgroundResource(R.drawable.et_white_cornered_bg);
			editText2.setGravity(Gravity.CENTER_VERTICAL);
			editText2params10.setMargins(0, dp6, 0, dp6);
			editText2.setLayoutParams(editText2params10);
			editText2.setPadding(dp6, dp6, dp6, dp6);
			linearLayout.addView(editText2);
			editText2.setHint("请输入接酒店地址");

			// Separates the pickup pair from the drop-off pair.
			linearLayout.addView(lineView);

			textView = new TextView(context);
			textView.setText("送酒店名:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			LinearLayout.LayoutParams textViewParams11 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams11);
			linearLayout.addView(textView);

			// 酒店名
			editText3 = new EditText(context);
			// editText3 is created only in this case; the click handler reads it only when pickUp
			// is 6.
			LinearLayout.LayoutParams editText3params11 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editText3params11.gravity = Gravity.CENTER_VERTICAL;
			editText3.setBackgroundResource(R.drawable.et_white_cornered_bg);
			editText3.setGravity(Gravity.CENTER_VERTICAL);
			editText3params11.setMargins(0, dp6, 0, dp6);
			editText3.setLayoutParams(editText3params11);
			editText3.setPadding(dp6, dp6, dp6, dp6);
			linearLayout.addView(editText3);
			editText3.setHint("请输入送酒店名");

			textView = new TextView(context);
			textView.setText("送酒店地址:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			LinearLayout.LayoutParams textViewParams12 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams12);
			linearLayout.addView(textView);

			// 酒店地址
			editText4 = new EditText(context);
			// editText4 is likewise created only for type 6, as the last field in both the layout
			// and the joined pickupInfo string.
			LinearLayout.LayoutParams editText4params12 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editText4params12.gravity = Gravity.CENTER_VERTICAL;
			editText4.setBackgroundResource(R.drawable.et_white_cornered_bg);
			editText4.setGravity(Gravity.CENTER_VERTICAL);
			editText4params12.setMargins(0, dp6, 0, dp6);
			editText4.setLayoutParams(editText4params12);
			editText4.setPadding(dp6, dp6, dp6, dp6);
			linearLayout.addView(editText4);
			editText4.setHint("请输入送酒店地址");
			break;
		}

	}

}
