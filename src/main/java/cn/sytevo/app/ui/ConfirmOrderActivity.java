/*
 * Shows a confirmed tour order passed in by intent, lets the user pick one of two payment tiles,
 * and runs the chosen payment flow. onCreate calls init to read the OrderToSendBean, name, desc
 * and coupon from the intent, and then initData to build the label/value rows, so bean and
 * couponAmt must be loaded before anything is rendered. The first tile leads to aliPayProcess: the
 * server returns a payment serial number, an order string is signed, and AliPay.pay runs on a
 * background thread. The other tile leads to processUPay, which fetches a trade number and starts
 * UmpayActivity for a result. Results arrive through MyHandler or onActivityResult; success
 * returns to HomeActivity, and failure or cancel calls cancelPay.
 */
package cn.sytevo.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.APPConfig;
import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.ContactPersion;
import cn.sytevo.app.bean.Coupon;
import cn.sytevo.app.bean.OrderToSendBean;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.pay.SytevoOrderUtil;
import cn.sytevo.app.pay.Result;
import cn.sytevo.app.pay.Rsa;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.alipay.android.app.sdk.AliPay;
import com.sytevo.hk.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umpay.creditcard.android.UmpayActivity;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:确认订单
 */
@SuppressLint("SimpleDateFormat")
public class ConfirmOrderActivity extends BaseActivity {

	/** 提交订单 **/
	private static final int SUBMIT_ORDER = 1002;
	/** 支付宝支付的标记 **/
	public final static int ALIPAY = 2001;
	protected static final int REQUEST_CODE = 8989;
	
	private LinearLayout orderInfoLayout, contactsLayout, travellerLayout, invoiceLayout, pickupLayout;
	private Button submitButton;
	private TextView nameTextView, subNameTextView, totalAmtTextView;

	private String name, desc;
	private OrderToSendBean bean;

	/**
	 * Indexed by person-type code, with slot 0 empty so codes 1 to 5 map straight to labels, e.g.
	 * code 2 gives "儿童". A code outside 0..5 throws ArrayIndexOutOfBoundsException wherever this
	 * array is indexed.
	 */
	private String[] types = { "", "成人", "儿童", "婴儿", "老人", "不区分年龄" };
	private ExecutorService executorService = Executors.newFixedThreadPool(1); // 单线程的线程池
	private CustomProgressDialog progressDialog;
	private Context context;
	/**
	 * Created during field initialisation on the thread that builds the activity, so handleMessage
	 * and any posted Runnable run there; background work uses it to get back to the UI.
	 */
	private MyHandler handler = new MyHandler();
	
	/**
	 * Zero means no discount; coupon is only loaded and only read when this is positive.
	 */
	private double couponAmt = 0;
	private Coupon coupon = null;

	private SytevoApplication app = SytevoApplication.getInstance();
	/**
	 * Passed to startActivityForResult for UmpayActivity and matched again in onActivityResult to
	 * recognise its result.
	 */
	private int requestCode = 888;// 发起UPAY SDK的标识

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_confirm_order);
		this.context = this;

		nameTextView = (TextView) findViewById(R.id.act_confirm_order_title);
		subNameTextView = (TextView) findViewById(R.id.act_confirm_order_subtitle);
		orderInfoLayout = (LinearLayout) findViewById(R.id.confirm_order_base_info_ll);
		contactsLayout = (LinearLayout) findViewById(R.id.confirm_order_base_contacts_ll);
		travellerLayout = (LinearLayout) findViewById(R.id.confirm_order_base_traveller_ll);
		invoiceLayout = (LinearLayout) findViewById(R.id.confirm_order_base_invoice_ll);
		pickupLayout = (LinearLayout) findViewById(R.id.confirm_order_base_pickup_ll);
		
		totalAmtTextView = (TextView) findViewById(R.id.act_confirm_order_total_amt);
		submitButton = (Button) findViewById(R.id.act_confirm_order_submit);

		// init must come first because initData reads bean and couponAmt, which init fills from
		// the intent.
		init();
		initData();

		// The pay mode is read from the tile's selected state at click time, not stored in a
		// field.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPay();
			}
		});
		// The empty-string prefix turns the tour id into a String for the statistics call.
		UmengUtil.addOrderSuccess(context, "" + bean.getTour_id());
	}

	@Deprecated
	public void processOnAddSucess(String orderNo,String payAmt) {
		Intent intent = new Intent(this, SelectPayModeActivity.class);
		intent.putExtra("sysTradeNo", bean.getSys_trade_no());
		intent.putExtra("totalAmt", bean.getTotal_amt());
		intent.putExtra("object", name + "(" + desc + ")");
		intent.putExtra("desc", name + "(" + desc + ")");
		intent.putExtra("couponAmt", couponAmt);
		intent.putExtra("tourId", "" + bean.getTour_id());
		
		
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("payAmt", payAmt);
		startActivity(intent);
	}

	private void initData() {
		String nameTypeString = "";
		// order_person_type is a slash-separated list of type codes mapped through types, e.g.
		// "1/3" becomes "成人/婴儿"; a part that is not an integer throws NumberFormatException.
		String[] nameTypes = bean.getOrder_person_type().split("/");
		// types has six fixed entries, so this condition always holds.
		if (types.length > 0) {
			for (int i = 0; i < nameTypes.length; i++) {
				nameTypeString += types[Integer.parseInt(nameTypes[i])];
				if (i != nameTypes.length - 1) {
					nameTypeString += "/";
				}
			}
		}

		// Rows are appended in call order, so the order of these calls is the order shown on
		// screen.
		addBaseInfo(orderInfoLayout, "状态:", StringUtil.getColorfulString("未支付", getResources().getColor(R.color.text_orange)));
		addBaseInfo(orderInfoLayout, "订单号:", "" + bean.getSys_trade_no());
		addBaseInfo(orderInfoLayout, "旅行日期:", "" + bean.getStart_time());
		
		// Both checks are needed: init only loads coupon when couponAmt is positive, and the
		// coupon name is read here.
		if(couponAmt>0&&coupon!=null){
			addBaseInfo(orderInfoLayout, "优惠信息:", "" + coupon.getName());
		}
		addBaseInfo(orderInfoLayout, "总额:","￥" + DataUtil.subZeroAndDot("" + bean.getTotal_amt()));
		addBaseInfo(contactsLayout, "姓名:", "" + bean.getOwner_name());
		addBaseInfo(contactsLayout, "手机:", "" + bean.getOwner_phone());
		addBaseInfo(contactsLayout, "邮箱:", "" + bean.getOwner_email());

		ArrayList<ContactPersion> contacts = bean.getList();

		// A need_traveller value of 0 is the case that shows travellers; any other value hides the
		// whole section. A null contact list simply adds no rows because of the loop condition.
		if (bean.getNeed_traveller() == 0) {
			for (int i = 0; contacts != null && i < contacts.size(); i++) {
				ContactPersion cp = contacts.get(i);
				addBaseInfo(travellerLayout, StringUtil.getColorfulString(types[cp.getContact_person_type()], getResources().getColor(R.color.text_orange)), "");
				// Slashes inside names and birthdates are shown as spaces.
				addBaseInfo(travellerLayout, "姓名:", cp.getContact_name().replace("/", " "));
				addBaseInfo(travellerLayout, "出生年月:", cp.getContact_birthdate().replace("/", " "));
				// Card type 0 adds no ID rows; any other type is used as an index into
				// APPConfig.cardList to get its label.
				if (cp.getCardType() != 0){
					addBaseInfo(travellerLayout, "证件类型:", APPConfig.cardList.get(cp.getCardType()));
					addBaseInfo(travellerLayout, "证件号码:", cp.getCardNum());
				}
			}
			((View)travellerLayout.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View)travellerLayout.getParent()).setVisibility(View.GONE);
		}

		// Comparing from the constant side means a null need_invoice just hides the section
		// instead of throwing.
		if ("1".equals(bean.getNeed_invoice())) {
			((View)invoiceLayout.getParent()).setVisibility(View.VISIBLE);
			addBaseInfo(invoiceLayout, "发票抬头:", bean.getInvoice_payto());
			addBaseInfo(invoiceLayout, "收件人:", bean.getMailing_receiver());
			addBaseInfo(invoiceLayout, "联系电话:", bean.getMailing_phone());
			addBaseInfo(invoiceLayout, "收货地址:", bean.getMailing_address());
			addBaseInfo(invoiceLayout, "邮政编码:", bean.getMailing_no());
		}else{
			((View)invoiceLayout.getParent()).setVisibility(View.GONE);
		}
		
		
		String[] strings = null;
		// pickupInfo holds fields separated by ";;", and the mode sets how many are read: one
		// flight number for 1 and 3, hotel name and address for 2 and 4, arrival and departure
		// flights for 5, four hotel fields for 6. The string must contain at least that many
		// parts.
		switch (bean.getPickup()) {
		case 1:
			strings = bean.getPickupInfo().split(";;");
			addBaseInfo(pickupLayout, "接机航班号:",strings[0]);
			break;
		case 2:
			strings = bean.getPickupInfo().split(";;");
			addBaseInfo(pickupLayout, "接酒店名:",strings[0]);
			addBaseInfo(pickupLayout, "接酒店地址:",strings[1]);
			break;
		case 3:
			strings = bean.getPickupInfo().split(";;");
			addBaseInfo(pickupLayout, "送机航班号:",strings[0]);
			break;
		case 4:
			strings = bean.getPickupInfo().split(";;");
			addBaseInfo(pickupLayout, "送酒店名:",strings[0]);
			addBaseInfo(pickupLayout, "送酒店地址:",strings[1]);
			break;
		case 5:
			strings = bean.getPickupInfo().split(";;");
			addBaseInfo(pickupLayout, "接机航班号:",strings[0]);
			addBaseInfo(pickupLayout, "送机航班号:",strings[1]);
			break;
		case 6:
			strings = bean.getPickupInfo().split(";;");
			addBaseInfo(pickupLayout, "接酒店名:",strings[0]);
			addBaseInfo(pickupLayout, "接酒店地址:",strings[1]);
			addBaseInfo(pickupLayout, "送酒店名:",strings[2]);
			addBaseInfo(pickupLayout, "送酒店地址:",strings[3]);
			break;
			
		// Mode 0 and any unknown mode hide the pickup container instead of adding rows.
		case 0:
		default:
			((View)pickupLayout.getParent()).setVisibility(View.GONE);
			break;

		}
		
		// Amount due is the total minus the coupon, rounded half-up to two decimals and floored at
		// zero. For example, total "300" with coupon 50.5 gives 249.5, and total "100" with coupon
		// 120 gives -20, which is shown as 0.
		double amt = Double.valueOf(bean.getTotal_amt());
		BigDecimal b1 = new BigDecimal(amt);
		BigDecimal b2 = new BigDecimal(couponAmt);
		double amt2 = b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		if(amt2<0)amt2 =0;
		
		totalAmtTextView.setText("需支付:￥"+DataUtil.subZeroAndDot(""+amt2));
		
		// The first tile starts selected, so goPay follows its flow unless the user switches
		// tiles.
		selectedPayMode(0);

	}

	/**
	 * @Title: selectedPayMode
	 * @param index
	 *            0:支付宝支付 1：银联支付
	 */
	public void selectedPayMode(int index) {
		// Both tiles are cleared and then the chosen one is highlighted. Each tile must contain
		// children tagged "img", "text1" and "text2", because findViewWithTag results are used
		// without a null check.
		View view1=findViewById(R.id.confirm_order_base_pay_l1);
		View view2=findViewById(R.id.confirm_order_base_pay_l2);
		view1.setSelected(false);
		view2.setSelected(false);
		// Any index other than 0 selects the second tile.
		if (index == 0) {
			view1.setSelected(true);
			view1.setBackgroundColor(Color.parseColor("#F97743"));
			view2.setBackgroundColor(Color.WHITE);
			
			view1.findViewWithTag("img").setSelected(true);
			view1.findViewWithTag("text1").setSelected(true);
			view1.findViewWithTag("text2").setSelected(true);
			
			view2.findViewWithTag("img").setSelected(false);
			view2.findViewWithTag("text1").setSelected(false);
			view2.findViewWithTag("text2").setSelected(false);
		} else {
			view2.setSelected(true);
			view2.setBackgroundColor(Color.parseColor("#F97743"));
			view1.setBackgroundColor(Color.WHITE);
		
			view2.findViewWithTag("img").setSelected(true);
			view2.findViewWithTag("text1").setSelected(true);
			view2.findViewWithTag("text2").setSelected(true);
			
			view1.findViewWithTag("img").setSelected(false);
			view1.findViewWithTag("text1").setSelected(false);
			view1.findViewWithTag("text2").setSelected(false);
		}
	}

	/**
	 * Takes the clicked view; any view other than the first tile selects the second mode.
	 */
	public void onPaySelected(View v)
	{
		if(v.getId()==R.id.confirm_order_base_pay_l1)
		{
			selectedPayMode(0);
		}
		else
			selectedPayMode(1);
	}
	
	
	private void addBaseInfo(LinearLayout layout, CharSequence title, CharSequence content) {

		// orderInfoLayout is given only for inflation layout parameters, with attachToRoot false;
		// every call creates a new row, which is then added to the target layout with the
		// parameters below.
		View view = getLayoutInflater().inflate(R.layout.layout_item_include, orderInfoLayout, false);
		TextView text1 = (TextView) view.findViewById(R.id.sub_text1);
		TextView text2 = (TextView) view.findViewById(R.id.sub_text2);

		text1.setText(title);

		text2.setText(content);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		layout.addView(view, params);
	}

	private void init() {

		// Missing extras leave name and desc null, and couponAmt falls back to 0.
		bean = (OrderToSendBean) this.getIntent().getSerializableExtra("bean");
		name = this.getIntent().getStringExtra("name");
		desc = this.getIntent().getStringExtra("desc");
		nameTextView.setText(name);
		subNameTextView.setText(desc);
		
		couponAmt = getIntent().getDoubleExtra("couponAmt", 0);
		if(couponAmt>0)
			coupon = (Coupon) this.getIntent().getSerializableExtra("coupon");
	}

	@Override
	protected String getTitleName() {
		return "创建订单成功";
	}

	/**
	 * 调用创建订单的接口
	 */
	private void createOrder() {
		// Builds the form body by hand as key=value pairs joined by "&". Only the owner name,
		// email, pickup info and channel go through URLEncoder; all other values are appended as
		// they are.
		String url = ApiConfig.SERVERBASE + "order/create?";

		String urlString = "";
		urlString += "tour_id=" + bean.getTour_id() + "&";
		urlString += "sku_id=" + bean.getSku_id() + "&";
		urlString += "total_amt=" + bean.getTotal_amt() + "&";
		urlString += "per_amt=" + bean.getPer_amt() + "&";
		urlString += "total_num=" + bean.getTotal_num() + "&";
		urlString += "order_person_type=" + bean.getOrder_person_type() + "&";
		urlString += "start_time=" + bean.getStart_time() + "&";
		urlString += "owner_name=" + URLEncoder.encode(bean.getOwner_name()) + "&";
		urlString += "owner_phone=" + bean.getOwner_phone() + "&";
		urlString += "owner_email=" + URLEncoder.encode(bean.getOwner_email()) + "&";
		urlString += "hwToken=" + bean.getHwToken() + "&";
		
		urlString += "source=2&";

		int need_traveller = bean.getNeed_traveller(); // 出行人
		urlString += "need_traveller=" + bean.getNeed_traveller() + "&";
		// Each traveller adds its own set of keys, so the same keys repeat once per contact.
		// card_no is added only when the card type is non-zero and the number is non-empty.
		if (need_traveller == 0) {

			ArrayList<ContactPersion> pList = bean.getList();
			for (int i = 0; i < pList.size(); i++) {
				ContactPersion contactPersion = pList.get(i);
				urlString += "contact_name=" + contactPersion.getContact_name() + "&";
				urlString += "contact_person_type=" + contactPersion.getContact_person_type() + "&";
				urlString += "contact_birthdate=" + contactPersion.getContact_birthdate() + "&";
				urlString += "card_type=" + contactPersion.getCardType() + "&";
				if(contactPersion.getCardType() != 0 && !StringUtil.isEmpty(contactPersion.getCardNum())){
					urlString += "card_no=" + contactPersion.getCardNum() + "&";
				}
			}
		}
		
		// 需要发票
		urlString += "need_invoice=" + bean.getNeed_invoice() + "&";
		if (bean.getNeed_invoice().equals("1")) {// 发票开票信息
			urlString += "invoice_payto=" + bean.getInvoice_payto() + "&";
			urlString += "mailing_address=" + bean.getMailing_address() + "&";
			urlString += "mailing_receiver=" + bean.getMailing_receiver() + "&";
			urlString += "mailing_phone=" + bean.getMailing_phone() + "&";
			urlString += "mailing_no=" + bean.getMailing_no() + "&";
		}
		
		// couponCode is sent only when there is a discount, relying on init having loaded coupon
		// in that case.
		if(couponAmt>0){
			urlString += "couponCode=" + coupon.getCoupon_code() + "&";
		}
		if(bean.getPickup()!=0){
			urlString += "pickup=" + bean.getPickup() + "&";
			urlString += "pickupInfo=" + URLEncoder.encode(bean.getPickupInfo()) + "&";
		}
		urlString += "v_source_code=" + URLEncoder.encode(app.getSytevoChannel()) + "&";
		urlString += "IMEINO=" + app.getIMEI();

		// sendPostUrl returns the response body directly, so this method blocks until it finishes.
		// The body goes to handler as a SUBMIT_ORDER message so it can be handled there.
		String result = HttpUtil.sendPostUrl(url, urlString, "utf-8");

		Message message = new Message();
		message.what = SUBMIT_ORDER;
		Bundle data = new Bundle();
		data.putString("data", result);
		message.setData(data);
		handler.sendMessage(message);
	}

	/**
	 * Relies on the selected flag that selectedPayMode set on the first tile.
	 */
	private void goPay() {
		View view1 = findViewById(R.id.confirm_order_base_pay_l1);

		if (view1.isSelected()) {
			aliPayProcess();
		} else {
			processUPay();
		}
	}

	/**
	 * 银联支付
	 */
	protected void processUPay() {

		// The dialog is dismissed in onFinish, which runs after either the success or the failure
		// callback.
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在处理...");
		progressDialog.show();

		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", bean.getSys_trade_no());
		map.put("hwToken", SytevoApplication.getInstance().getRawLoginToken());
		map.put("payChannelType", "bank");
		map.put("payType", "bankUnknow");
		HttpRestClient.get(ApiConfig.ORDER_TRANSLATE2UMPAY_NEW, map, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any code other than RESULTCODE_SUCESS shows a failure toast. On success,
					// data.umpay_trade_no is trimmed and passed to the SDK with pay type 9, and a
					// missing field lands in the catch.
					int code = response.getInt("code");
					if (code != ApiConfig.RESULTCODE_SUCESS){
						APPUtils.showToast(context, "处理失败", Toast.LENGTH_SHORT);
					}else{
						JSONObject data = response.getJSONObject("data");
						String umpay_trade_no = data.getString("umpay_trade_no");
						startSdkToPay(umpay_trade_no.trim(), 9);
					}

				} catch (Exception e) {
					APPUtils.showToast(context, "处理失败", Toast.LENGTH_SHORT);
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					// String.valueOf turns a null message into "null" so contains cannot throw. An
					// unknown-host error shows the network hint and returns early.
					if(String.valueOf(throwable.getMessage()).contains("UnknownHostException")){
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
				progressDialog.dismiss();
			}

		});

	}
	
	/**
	 * @Title: startSdkToPay
	 * @param tradNo
	 *            交易流水
	 * @param payType
	 *            支付方式，9 为银联支付
	 */
	private void startSdkToPay(String tradNo, int payType) {
		// The result comes back to onActivityResult under the requestCode field.
		Intent intent = new Intent();
		intent.putExtra("tradeNo", tradNo);
		intent.putExtra("payType", payType);
		intent.setClass(ConfirmOrderActivity.this, UmpayActivity.class);
		startActivityForResult(intent, requestCode);
	}

	
	private void aliPayProcess() {
		
		// Any dialog still showing is dismissed first, because the field is about to point to a
		// new one.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.setMessage("正在验证");
		progressDialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("hwToken", SytevoApplication.getInstance().getRawLoginToken());
		params.put("orderNo", bean.getSys_trade_no());
		// The amount is the bean's payAmt string, not the discounted amount computed in initData.
		params.put("payAmt", bean.getPayAmt());
		params.put("payChannelType", "alipay");
		params.put("payType", "bankUnknow");

		HttpRestClient.post(ApiConfig.SERVERBASE + "order/createPayRequest", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");

					// Success also needs a non-empty payMentSerialNo; without it a toast is shown
					// and payment does not start.
					if (code == ApiConfig.RESULTCODE_SUCESS) {

						JSONObject data = response.getJSONObject("data");
						String payMentSerialNo = data.getString("payMentSerialNo");
						if (StringUtil.isEmpty(payMentSerialNo)) {
							APPUtils.showToast(ConfirmOrderActivity.this, "payMentSerialNo为空", Toast.LENGTH_LONG);
							return;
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

	private void aliPayAction(String payMentSerialNo) {
		UmengUtil.savePayOrderAccess(getApplicationContext(), "" + bean.getSys_trade_no());
		// The order string is built from the serial number, the amount and a "name(desc)" subject.
		// The RSA signature is URL-encoded and appended as sign="..." together with the sign-type
		// part.
		String info = SytevoOrderUtil.getNewOrderInfo(payMentSerialNo, "" + bean.getPayAmt(), name + "(" + desc + ")", desc);
		String sign = Rsa.sign(info, "YOUR_RSA_PRIVATE_KEY");
		sign = URLEncoder.encode(sign);
		info += "&sign=\"" + sign + "\"&" + SytevoOrderUtil.getSignType();
		final String orderInfo = info;

		// alipay.pay returns only when payment ends, so it runs on its own thread. The raw result
		// string is sent to handler as an ALIPAY message.
		new Thread() {
			public void run() {
				AliPay alipay = new AliPay(ConfirmOrderActivity.this, handler);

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

		// The UPAY result is read only when both the request code and the result code 88888 match;
		// "0000" is success. Any other combination, including an activity that returns with a
		// different code, is logged as a failure and shown with its result code.
		if (this.requestCode == requestCode && resultCode == 88888) {
			String umpResultCode = data.getStringExtra("umpResultCode");

			if (umpResultCode.equals("0000")) {
				UmengUtil.savePayOrderSuccessAccess(context, "UPAY");
				APPUtils.showToast(context, data.getStringExtra("umpResultMessage") + "\n"
						+ "你可以到 我的-已支付订单 中查看", Toast.LENGTH_LONG);
				Intent intent = new Intent(context, HomeActivity.class);
			    // CLEAR_TOP returns to an existing HomeActivity and clears the activities above
			    // it; "to"="me" is passed along and finish closes this screen.
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("to", "me");
				startActivity(intent);
				finish(); // 关闭当前activity
			} else {
				UmengUtil.savePayOrderFailedAccess(context, "UPAY", "" + data.getStringExtra("umpResultMessage"));
				APPUtils.showToast(context, "" + data.getStringExtra("umpResultMessage"), Toast.LENGTH_LONG);
				// After a failed UPAY payment, the ORDER_CANCELPAYING endpoint is called for this
				// order.
				cancelPay();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}else{
			UmengUtil.savePayOrderFailedAccess(context, "UPAY", "");
			Toast.makeText(this, "支付失败" + resultCode, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 取消支付
	 * */
	public void cancelPay() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.show();

		// The order number and login token are filled into the ORDER_CANCELPAYING format string.
		// The response body is ignored, and only onFinish acts by dismissing the dialog.
		String url = String.format(ApiConfig.ORDER_CANCELPAYING, String.valueOf(bean.getSys_trade_no()), SytevoApplication.getInstance().getLoginToken());
		HttpRestClient.get(url, new HashMap<String, String>(), new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}

		});
	}

	/**
	 * Two kinds of message: ALIPAY carries the raw SDK result in obj, while other messages carry a
	 * "data" string in their bundle, of which only SUBMIT_ORDER is handled.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ALIPAY) {
				Result res = new Result((String) msg.obj);
				// 解析支付结果
				res.parseResult();
				final String code = res.getResultCode();
				// Code 9000 counts as success. Every other code logs a failure and shows the
				// status, and 6001 additionally records a cancel and calls cancelPay.
				if (code.equals("9000")) {
					APPUtils.showToast(context, res.getResultStatus() + " 你可以到已付订单中查看订单详情", Toast.LENGTH_LONG);
					UmengUtil.savePayOrderSuccessAccess(getApplicationContext(), "ALIPAY");
					Intent intent = new Intent(context, HomeActivity.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("to", "me");
					startActivity(intent);
					finish(); // 关闭当前activity
					
				} else {
					if (code.equals("6001")) {
						UmengUtil.savePayOrderCanceledAccess(getApplicationContext());
						cancelPay();
					}
					UmengUtil.savePayOrderFailedAccess(getApplicationContext(), "ALIPAY", "" + res.getResultStatus());
					APPUtils.showToast(context, "" + res.getResultStatus(), Toast.LENGTH_LONG);
				}
			} else {
				String result = msg.getData().getString("data");
				// An empty body is treated as a network problem.
				if (StringUtil.isEmpty(result)) {
					APPUtils.showToast(ConfirmOrderActivity.this, "请检查网络", Toast.LENGTH_SHORT);
				} else {

					switch (msg.what) {

					case SUBMIT_ORDER:
						// 订单处理
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							// "data" is read before the code is checked, so both branches need it;
							// if it is missing, a JSONException goes to the catch below.
							JSONObject dataJsonObject = jsonObject.getJSONObject("data");
							if (code == ApiConfig.RESULTCODE_SUCESS) {

								final String orderNo = dataJsonObject.getString("orderNo");
								final String payAmt = dataJsonObject.getString("payAmt");
								// Posting defers the statistics call until after this message has
								// been handled.
								handler.post(new Runnable() {
									@Override
									public void run() {
										UmengUtil.saveSubmitOrderSuccessAccess(getApplicationContext(), "" + bean.getTour_id());
									}
								});
								
								// If the coupon covers the whole total, nothing is left to pay,
								// e.g. total "80" with coupon 100, so a dialog leads home;
								// otherwise the user goes on to SelectPayModeActivity.
								if(Double.parseDouble(bean.getTotal_amt())<=couponAmt){
									APPUtils.showInfoDialog("由于使用了优惠券，本订单不需要再支付，订单状态自动改为已支付状态，你可以到\"我的海玩\"查看本订单，祝你玩的愉快！", context, 
											new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog,int which) {
													Intent intent = new Intent(context, HomeActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													intent.putExtra("to", "me");
													startActivity(intent);
													finish();
												}
											});
								}else{
									processOnAddSucess(orderNo, payAmt);
								}
								
							} else {
								String msgString = dataJsonObject.getString("msg");
								// Login and expired-token codes open LoginActivity and leave this
								// activity open; other codes show the server message.
								if (code == ApiConfig.RESULTCODE_NOLOGIN || code == ApiConfig.RESULTCODE_TOKEN_EXPIRED) {
									APPUtils.showToast(ConfirmOrderActivity.this, "身份信息认证失败或已过期，请重新登陆", Toast.LENGTH_SHORT);
									Intent intent = new Intent(ConfirmOrderActivity.this, LoginActivity.class);
									startActivity(intent);
								} else {
									APPUtils.showToast(ConfirmOrderActivity.this, "处理订单失败:" + msgString, Toast.LENGTH_SHORT);
									UmengUtil.saveSubmitOrderFail(getApplicationContext(), "" + bean.getTour_id(), msgString);
								}
							}

						} catch (JSONException e) {
							// A body that cannot be parsed is reported with the parser's message.
							APPUtils.showToast(ConfirmOrderActivity.this, "处理订单失败", Toast.LENGTH_SHORT);
							UmengUtil.saveSubmitOrderFail(getApplicationContext(), "" + bean.getTour_id(), e.getMessage());
						}
						break;
					}
				}
			}
		}
	}

}
