/*
 * Collects what is needed to place a tour order and submits it: the lead contact, one row per
 * traveller, and optional coupon, invoice and pickup details. The incoming Intent supplies an
 * OrderToSendBean, a TourDetail and age ranges. initdata turns the bean's slash-separated counts
 * and type codes into list rows, which AddTouristAdapter renders. The Next button runs
 * submitAction, which checks the form, fills the bean and queues createOrder on one worker thread.
 * MyHandler takes the server reply on the UI thread and opens ConfirmOrderActivity, or returns
 * home when the coupon covers the total. The coupon and couponAmt fields are shared by the coupon
 * widgets, the coupon list result, createOrder and the confirmation screen.
 */
package cn.sytevo.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sytevo.app.APPConfig;
import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.adapter.PhoneCodeAdapter;
import cn.sytevo.app.bean.ContactPersion;
import cn.sytevo.app.bean.Coupon;
import cn.sytevo.app.bean.OrderToSendBean;
import cn.sytevo.app.bean.Passenger;
import cn.sytevo.app.bean.TourDetail;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytevo.hk.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AddTouristActivity extends BaseActivity{
	public static final int ALIPAY = 2001;
	/**
	 * The what codes MyHandler switches on. SUBMIT_ORDER carries the createOrder reply and
	 * GETORDERNO the order-number reply; each carries the raw response string under the key
	 * "data".
	 */
	private static final int GETORDERNO=1001;
	private static final int SUBMIT_ORDER=1002;
	private static final int GET_CONTACT=1003;
	//参加人数
	private String order_person_type = "2/5/3";
	/**
	 * Together with order_person_type, these are parallel slash-separated lists. The n-th count in
	 * total_num is the number of travellers of the n-th type code in order_person_type. Both
	 * defaults are replaced by the bean's values in initdata when a bean is present.
	 */
	private String total_num = "2/1/3";
	/**
	 * The sum of all counts in total_num, built up in initdata. The adapter reports it as its row
	 * count, so it must be filled before the adapter is set.
	 */
	private int totalPersion=0;
	//每种人员类型在列表中的起始位置
	private int[] typeStartPositions;
	/**
	 * The type codes split from order_person_type. Each code is parsed to an int and used as an
	 * index into types and ageRanks, so codes must stay within 0..5.
	 */
	private String[] persionTypes;
	//参加人员类型
	private String[] types={"","成人","儿童","婴儿","老人","不区分年龄"};
	private OrderToSendBean orderToSendBean;
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage and posted runnables run on the UI thread even when the worker thread sends
	 * the message.
	 */
	private MyHandler handler = new MyHandler();
	/**
	 * A single worker thread, so order creation and the saved-contacts download run one at a time
	 * and never at once.
	 */
	private ExecutorService executorService=Executors.newFixedThreadPool(1);
	private ListView listView;
	private AddTouristAdapter adapter;
	private LinearLayout pickupLayout1;
	private LinearLayout pickupLayout2;
	private LinearLayout pickupLayout3;
	private LinearLayout pickupLayout4;
	private LinearLayout pickupLayout;
	private LinearLayout pickupLayoutOuter;
	//游客头信息
	private EditText ownerFirstNameEditText;
	private EditText ownerSecondNameEditText;
	private EditText ownerPhoneEditText;
	private EditText ownerEmailEditText;
	private TextView phoneLocTextView;
	private ImageView selectContactsImageView;
	//提货信息
	private EditText pickEditText1;
	private EditText pickEditText2;
	private EditText pickEditText3;
	private EditText pickEditText4;
	private TextView pickTextView1;
	private TextView pickTextView2;
	private TextView pickTextView3;
	private TextView pickTextView4;
	private ToggleButton pickToggleButton;
	private TourDetail tourDetail;
	/**
	 * Tour title and subtitle from the Intent. They are shown at the top and passed on to
	 * ConfirmOrderActivity.
	 */
	private String name="";
	private String desc="";
	private ScrollView scrollView;
	private CustomProgressDialog progressDialog;
	private SytevoApplication app=SytevoApplication.getInstance();
	/**
	 * Age ranges indexed by person type code, written as "min-max" (for example "2-12"). They are
	 * appended to row labels and used to reject travellers whose age falls outside the range. May
	 * be null if the Intent has no such extra.
	 */
	private String[] ageRanks=null;
	private TextView totalPrice;
	/**
	 * Cache of the user's saved passengers. When it is empty, a row's add button fetches the list
	 * from the server; after that, the cached list is offered directly.
	 */
	private ArrayList<Passenger> listPassengers=new ArrayList<Passenger>();
	private Context context;
	private TextView nameTextView;
	private TextView subNameTextView;
	
	//优惠券
	private ToggleButton couponToggleButton;
	private LinearLayout addYouhuiLayout;
	private TextView couponinfoTextView;
	/**
	 * The discount now applied. 0 means no coupon. createOrder sends the coupon code only when
	 * this is above 0, and MyHandler skips payment when the order total is at or below it.
	 */
	private double couponAmt = 0.0;
	/**
	 * The coupon last accepted from the code check or the coupon list. It is sent to
	 * ConfirmOrderActivity only together with a positive couponAmt.
	 */
	private Coupon coupon = null;
	

	private TextView addYouhuiView;
	private TextView selectYouhuiView;
	private EditText youhuiEditText;
	private TextView useYouhuiView;
	private TextView cancelUseView;
	private LinearLayout youhuiLayout;
	
	//发票信息
	private ToggleButton invoiceToggleButton;
	private View invoiceLayoutView; 
	private EditText invoicePayto;
	private EditText mailingAddress;
	private EditText mailingReceiver;
	private EditText mailingPhone;
	private EditText mailingNo;
	/**
	 * Binds every view field first, because init and initdata attach listeners to them and write
	 * to them. The adapter is created only after initdata has computed totalPersion and
	 * typeStartPositions, which getCount and getView read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tourist);
		listView = (ListView) findViewById(R.id.act_add_tourist_listview);
		scrollView=(ScrollView) findViewById(R.id.scrollView);
		selectContactsImageView=(ImageView) findViewById(R.id.add_tourist_select_contacts);
		nameTextView=(TextView) findViewById(R.id.act_add_tourist_title);
		subNameTextView=(TextView) findViewById(R.id.act_add_tourist_subtitle);
		//去使用优惠
		couponToggleButton = (ToggleButton) findViewById(R.id.act_add_tourist_txt_toggle_coupon);
		addYouhuiLayout = (LinearLayout) findViewById(R.id.act_add_tourist_ll_addyouhui);
		couponinfoTextView = (TextView) findViewById(R.id.act_add_tourist_txt_use_coupon);
		
		totalPrice = (TextView) findViewById(R.id.act_add_tourist_time_totalprice);
		addYouhuiView = (TextView) findViewById(R.id.act_add_tourist_txt_addyouhui);
		selectYouhuiView = (TextView) findViewById(R.id.act_add_tourist_txt_selectyouhui);
		youhuiEditText = (EditText) findViewById(R.id.act_add_tourist_et_youhui);
		useYouhuiView = (TextView) findViewById(R.id.act_add_tourist_tx_use);
		cancelUseView = (TextView) findViewById(R.id.act_add_tourist_tx_cancel);
		youhuiLayout = (LinearLayout) findViewById(R.id.act_add_tourist_ll_youhui);
		
		invoiceToggleButton = (ToggleButton) findViewById(R.id.act_add_tourist_txt_toggle_invoice);
		invoiceLayoutView = findViewById(R.id.act_add_tourist_invoice_ll);
		invoicePayto = (EditText) findViewById(R.id.act_add_tourist_invoice_payto);
		mailingAddress = (EditText) findViewById(R.id.act_add_tourist_mailing_address);
		mailingReceiver = (EditText) findViewById(R.id.act_add_tourist_mailing_receiver);
		mailingPhone = (EditText) findViewById(R.id.act_add_tourist_mailing_phone);
		mailingNo = (EditText) findViewById(R.id.act_add_tourist_mailing_no);
		
		//送机提货信息
		pickupLayoutOuter=(LinearLayout) findViewById(R.id.act_add_tourist_txt_toggle_pickup_select_outer);
		pickupLayout=(LinearLayout) findViewById(R.id.act_add_tourist_pickup_ll);
		pickupLayout1=(LinearLayout) findViewById(R.id.act_add_tourist_extras_info_ll1);
		pickupLayout2=(LinearLayout) findViewById(R.id.act_add_tourist_extras_info_ll2);
		pickupLayout3=(LinearLayout) findViewById(R.id.act_add_tourist_extras_info_ll3);
		pickupLayout4=(LinearLayout) findViewById(R.id.act_add_tourist_extras_info_ll4);
		
		pickTextView1=(TextView) findViewById(R.id.act_add_tourist_extras_info_ll1_name);
		pickTextView2=(TextView) findViewById(R.id.act_add_tourist_extras_info_ll2_name);
		pickTextView3=(TextView) findViewById(R.id.act_add_tourist_extras_info_ll3_name);
		pickTextView4=(TextView) findViewById(R.id.act_add_tourist_extras_info_ll4_name);
		
		pickEditText1=(EditText) findViewById(R.id.act_add_tourist_extras_info_ll1_content);
		pickEditText2=(EditText) findViewById(R.id.act_add_tourist_extras_info_ll2_content);
		pickEditText3=(EditText) findViewById(R.id.act_add_tourist_extras_info_ll3_content);
		pickEditText4=(EditText) findViewById(R.id.act_add_tourist_extras_info_ll4_content);
		
		pickToggleButton=(ToggleButton) findViewById(R.id.act_add_tourist_txt_toggle_pickup);
		
		context=this;
		
		init();
		
		// Any exception from initdata, such as a missing tourDetail or a malformed count string,
		// is printed and swallowed, so the screen still opens. The row data may then be
		// incomplete.
		try {
			initdata();
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter = new AddTouristAdapter();
		listView.setAdapter(adapter);
	}


    /**
     * Request code for CouponListActivity; onActivityResult uses it to tell a coupon result from a
     * contact pick.
     */
    protected static final int REQUEST_CODE = 8989;

	/**
	 * Binds the lead-contact fields and wires every listener that does not depend on the Intent
	 * data. It restores the last-used contact from the "temp" property store, falls back to the
	 * logged-in user's phone and email, and registers the coupon, invoice, contact-picker and
	 * phone-prefix handlers.
	 */
	private void init() {
		// From API level 19 the root layout is asked to fit system windows, so its content is
		// padded clear of the status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			findViewById(R.id.root).setFitsSystemWindows(true);
		}

		ownerFirstNameEditText=(EditText) findViewById(R.id.act_add_tourist_owner_name_1);
		ownerSecondNameEditText=(EditText) findViewById(R.id.act_add_tourist_owner_name_2);
		ownerPhoneEditText=(EditText) findViewById(R.id.act_add_tourist_owner_phone);
		ownerEmailEditText=(EditText) findViewById(R.id.act_add_tourist_owner_email);
		phoneLocTextView=(TextView) findViewById(R.id.add_tourist_phone_loc);

		// Prefills the four lead-contact fields from the values submitAction saved on the last
		// successful validation.
		ownerFirstNameEditText.setText(app.getProperty("ownerName1", "temp"));
		ownerSecondNameEditText.setText(app.getProperty("ownerName2", "temp"));
		ownerPhoneEditText.setText(app.getProperty("ownerPhone", "temp"));
		ownerEmailEditText.setText(app.getProperty("ownerEmail", "temp"));
		UserBean userBean=app.getUserInfo();
		// The user profile is consulted only when no saved first name exists. Even then, phone and
		// email are filled only into fields that are still empty, so restored values win.
		if(StringUtil.isEmpty(ownerFirstNameEditText.getText().toString())){
			if(userBean!=null){
				if(!StringUtil.isEmpty(userBean.getPhone())){
					if(StringUtil.isEmpty(ownerPhoneEditText.getText().toString()))
					ownerPhoneEditText.setText(""+userBean.getPhone());
				}
				if(!StringUtil.isEmpty(userBean.getEmail())){
					if(StringUtil.isEmpty(ownerEmailEditText.getText().toString()))
					ownerEmailEditText.setText(""+userBean.getEmail());
				}
			}
		}
		
		// The progress dialog is shown before validation starts. When submitAction returns false
		// it is dismissed here. When it returns true, MyHandler dismisses it once the order reply
		// arrives.
		findViewById(R.id.act_add_tourist_time_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	progressDialog=CustomProgressDialog.createDialog(AddTouristActivity.this);
            	progressDialog.setCanceledOnTouchOutside(false);
            	progressDialog.setMessage("正在处理订单,请稍后...");
            	progressDialog.show();
            	if(!submitAction()){
            		if(progressDialog!=null&&progressDialog.isShowing())
            			progressDialog.dismiss();
            	}
			}
		});
		
		//打开优惠券操作界面
		couponToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the toggle hides any applied-coupon text and fades in the "use coupon"
				// options. Unchecking drops the discount: couponAmt becomes 0 and the displayed
				// total goes back to the bean's total_amt. The coupon object itself is kept.
				if(isChecked){
					//隐藏已优惠信息
					couponinfoTextView.setVisibility(View.GONE);
					youhuiLayout.setVisibility(View.GONE);
					// 展现去使用优惠券选项
					Animation animation = AnimationUtils.loadAnimation(context,
							R.anim.fade_in);
					addYouhuiLayout.setAnimation(animation);
					animation.startNow();
					addYouhuiLayout.setVisibility(View.VISIBLE);
				}else{
					addYouhuiLayout.setVisibility(View.GONE);
					youhuiLayout.setVisibility(View.GONE);
					couponinfoTextView.setText("使用优惠券");
					couponinfoTextView.setVisibility(View.VISIBLE);
					couponinfoTextView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
					couponAmt=0;
					String totalString = "总金额: <font color='#FF0097'>￥"
							+DataUtil.subZeroAndDot(""+orderToSendBean.getTotal_amt())+"</font>";
					totalPrice.setText(Html.fromHtml(totalString));
				}
			}
		});
		
		// 去使用优惠
		addYouhuiView.setOnClickListener(new View.OnClickListener() {

			// The switch to the code-entry panel is posted with a 20 ms delay through the handler.
			// It re-enables the code field and its buttons, which a previously accepted coupon
			// disables, and gives the field focus.
			@Override
			public void onClick(View v) {
				
				//延迟20毫秒后切换到输入优惠券界面
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						addYouhuiLayout.setVisibility(View.GONE);
						youhuiLayout.setVisibility(View.VISIBLE);

						youhuiEditText.setEnabled(true);
						useYouhuiView.setEnabled(true);
						cancelUseView.setEnabled(true);
						youhuiEditText.performClick();
						youhuiEditText.requestFocus();
						
					}
				}, 20);
			}
		});
		

		// 点击取消使用优惠券
		cancelUseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling resets the coupon panel to its starting choices, clears the typed
				// code, sets couponAmt back to 0, restores the undiscounted total and closes the
				// soft keyboard.
				youhuiLayout.setVisibility(View.GONE);
				addYouhuiLayout.setVisibility(View.VISIBLE);
				selectYouhuiView.setVisibility(View.VISIBLE);
				youhuiEditText.setText("");
				couponAmt = 0.0;

				youhuiEditText.setEnabled(true);
				useYouhuiView.setEnabled(true);
				cancelUseView.setEnabled(true);
				String totalString = "总金额: <font color='#FF0097'>￥"
						+ DataUtil.subZeroAndDot(""+orderToSendBean.getTotal_amt())+ "</font>";
				totalPrice.setText(Html.fromHtml(totalString));
				APPUtils.closeKeyBoard(context);
			}
		});
		
		//选择优惠券
		selectYouhuiView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the coupon list in selection mode with the sku, total and tour, so it can
				// offer coupons that apply to this order. The chosen coupon returns through
				// onActivityResult with REQUEST_CODE.
				Intent intent = new Intent(AddTouristActivity.this,CouponListActivity.class);
				intent.putExtra("select", true);
				intent.putExtra("skuId", ""+orderToSendBean.getSku_id());
				intent.putExtra("totalAmt", orderToSendBean.getTotal_amt());
				intent.putExtra("tourId", ""+orderToSendBean.getTour_id());
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		// 点击使用优惠券
		useYouhuiView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks a typed coupon code with the server. An empty code only shows a field
				// error and sends nothing. Otherwise a progress dialog is shown, which onFinish
				// dismisses on both success and failure.
				String youhuiCodeString = youhuiEditText.getText().toString();
				if (StringUtil.isEmpty(youhuiCodeString)) {
					youhuiEditText.setError("请先填写优惠券");
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					progressDialog = CustomProgressDialog
							.createDialog(context);
					progressDialog.show();
					// Uses the raw login token, whereas the order itself is sent with
					// getLoginToken().
					params.put("hwToken", SytevoApplication.getInstance().getRawLoginToken());
					params.put("code", youhuiCodeString);
					params.put("skuId", ""+orderToSendBean.getSku_id());
					params.put("totalAmt", orderToSendBean.getTotal_amt());
					params.put("tourId", ""+orderToSendBean.getTour_id());
					HttpRestClient.post(ApiConfig.COUPON_DETAIL_V2, params,new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										JSONObject response) {
									super.onSuccess(statusCode, headers, response);
									
									try {
										// On a success code, the "data" string is parsed into a
										// Coupon with Gson. The code field and its use button are
										// locked so the accepted code cannot be edited. On any
										// other code, the server's data.msg is shown.
										if (response.getInt("code") == ApiConfig.RESULTCODE_SUCESS) {
												// verify succ.
											    youhuiEditText.setEnabled(false);
												useYouhuiView.setEnabled(false);
												cancelUseView.setEnabled(true);

												Gson gson = new Gson();
												coupon = gson.fromJson(response.getString("data"), Coupon.class);

												String info = "";
												
												if (coupon.getActivity_type()==1) { 
													// 现金券
													couponAmt=Double.valueOf(coupon.getCoupon_amt());
													
													// The discounted total is total_amt minus the coupon
													// amount, rounded half-up to 2 places and floored at
													// 0. For example, a total of "300" with a 50 coupon
													// displays 250, and a coupon of 400 displays 0. Both
													// activity types are computed the same way.
													BigDecimal b1 = new BigDecimal(Double.valueOf(orderToSendBean.getTotal_amt()));
													BigDecimal b2 = new BigDecimal(couponAmt);

													double totalAmt = b1.subtract(b2).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
													
													if (totalAmt <= 0) {
														totalAmt = 0;
													}
													String totalString = "总金额: <font color='#FF0097'>￥"
															+ DataUtil.subZeroAndDot(""+totalAmt)+ "</font>";
													totalPrice.setText(Html.fromHtml(totalString));
													info = "已使用优惠券 <b><font color=\"#FF009C\">"+coupon.getName()+"</font></b> ,已优惠"+coupon.getCoupon_amt()+"元";
												} else if(coupon.getActivity_type()==2){
													//折扣券
													Double.valueOf(orderToSendBean.getTotal_amt());
													//优惠金额
													couponAmt=Double.valueOf(coupon.getCoupon_amt());
													
													BigDecimal b1 = new BigDecimal(Double.valueOf(orderToSendBean.getTotal_amt()));
													BigDecimal b2 = new BigDecimal(couponAmt);

													double totalAmt = b1.subtract(b2).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
													
													if (totalAmt <= 0) {
														totalAmt = 0;
													}
													String totalString = "总金额: <font color='#FF0097'>￥"
															+ DataUtil.subZeroAndDot(""+totalAmt)+ "</font>";
													totalPrice.setText(Html.fromHtml(totalString));
													info = "已使用折扣券 <b><font color=\"#FF009C\">"+coupon.getName()+"</font></b> ,已优惠"+coupon.getCoupon_amt()+"元";
												}

												couponinfoTextView.setText(Html.fromHtml(info));
												
												addYouhuiLayout.setVisibility(View.GONE);
												youhuiLayout.setVisibility(View.GONE);
												couponinfoTextView.setVisibility(View.VISIBLE);
												
												cancelUseView.setEnabled(true);
										} else {
											// A JSON error on this path, or a missing data.msg,
											// lands in the catch below and shows the generic
											// "提交失败" toast.
											String msg = response.getJSONObject("data").getString("msg");
											APPUtils.showToast(context, "提交失败:"+msg, Toast.LENGTH_SHORT);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										APPUtils.showToast(context, "提交失败",
												Toast.LENGTH_SHORT);
									}

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers, throwable,
											errorResponse);
									try {
										// String.valueOf turns a null message into "null", so the
										// contains check cannot throw on a null message. A DNS
										// failure gets the network toast and returns; every other
										// failure falls through to "请求失败".
										if (String.valueOf(throwable.getMessage()).contains("UnknownHostException")) {
											APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
											return;
										}
									} catch (Exception e) {
										e.printStackTrace();
										APPUtils.showToast(context, "请求失败",Toast.LENGTH_SHORT);
									}
									APPUtils.showToast(context, "请求失败",
											Toast.LENGTH_SHORT);
								}

								@Override
								public void onFinish() {
									super.onFinish();
									// onFinish runs after either callback, so the dialog opened
									// for this check is dismissed whatever the outcome.
									progressDialog.dismiss();
								}

							});
				}
			}
		});
		
		// Only shows or hides the invoice fields. submitAction reads the toggle state again to
		// decide whether to require and send them.
		invoiceToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					invoiceLayoutView.setVisibility(View.VISIBLE);
				}else{
					invoiceLayoutView.setVisibility(View.GONE);
				}
			}
		});
		//点击实现选择手机联系人
		selectContactsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Opens the system picker for phone-type contacts. The chosen contact's URI
		        // returns through onActivityResult under SELECT_CONTACTS.
		        Intent i = new Intent(Intent.ACTION_PICK);
		        i.setType("vnd.android.cursor.dir/phone");
		        startActivityForResult(i, SELECT_CONTACTS);
			}
		});
		
		//选择电话区号
		phoneLocTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhoneCodeSelector();
			}
		});
		
	}
	/**
	 * 显示已支持的电话国别代码
	 */
	private void showPhoneCodeSelector(){
		// Shows the supported dialling prefixes as a single-choice list, with the first entry
		// preselected. Each entry from PhoneCodeAdapter.getLocs() is split on '#', and the part
		// after the first '#' goes into phoneLocTextView. submitAction later prefixes the phone
		// number with that text.
		AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog));
		final PhoneCodeAdapter phoneCodeAdapter=new PhoneCodeAdapter(this);
		builder.setSingleChoiceItems(phoneCodeAdapter, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				try {
					// A malformed entry, for example one without '#', throws here. The error is
					// printed and the label is left unchanged.
					String loc=phoneCodeAdapter.getLocs()[which];
					phoneLocTextView.setText(loc.split("#")[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Dismissal is posted to the handler, so it runs after this click callback has
				// returned rather than inside it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}
		});
		AlertDialog alertDialog=builder.create();
		// The size is applied after show(): the window becomes 4/5 of the display width and 1/2 of
		// its height. Both use integer division, so a 1080 by 1920 display gives 864 by 960.
		WindowManager.LayoutParams params=alertDialog.getWindow().getAttributes();
		int height=getWindowManager().getDefaultDisplay().getHeight();
		int width=getWindowManager().getDefaultDisplay().getWidth();
		alertDialog.show();
		
		params.width=width*4/5;//宽度
		params.height=height/2;//高度
		alertDialog.getWindow().setAttributes(params);
	}
	/**
	 * 订单参加人数已添加，并且成功
	 * @param orderNo
	 * @param payAmt
	 */
	public void processOnAddSucess(String orderNo,String payAmt){
		// Records the server's order number and payable amount on the bean before handing it on.
		// ConfirmOrderActivity then receives them inside the "bean" extra.
		orderToSendBean.setSys_trade_no(orderNo);
		orderToSendBean.setPayAmt(payAmt);
		if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
		Intent intent=new Intent(AddTouristActivity.this,ConfirmOrderActivity.class);
		intent.putExtra("bean",orderToSendBean);
		intent.putExtra("name",name);
		intent.putExtra("desc",desc);
		
		// The coupon extra is sent only when a coupon was applied with a positive amount;
		// otherwise couponAmt is sent as 0.0, so the next screen always finds that key.
		if (coupon!=null&&couponAmt > 0) {
			intent.putExtra("coupon", coupon);
			intent.putExtra("couponAmt", couponAmt);
		}else{
			intent.putExtra("couponAmt", 0.0d);
		}
		startActivity(intent);
	}
	
	/**
	 * 提交订单
	 */
	public void submitOrder(){
		// Opens ConfirmOrderActivity with the same extras as processOnAddSucess, but leaves the
		// bean's trade number and pay amount as they are. It is reached from the GETORDERNO branch
		// of MyHandler.
		if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
		Intent intent=new Intent(AddTouristActivity.this,ConfirmOrderActivity.class);
		intent.putExtra("bean",orderToSendBean);
		intent.putExtra("name",name);
		intent.putExtra("desc",desc);
		
		if (coupon!=null&&couponAmt > 0) {
			intent.putExtra("coupon", coupon);
			intent.putExtra("couponAmt", couponAmt);
		}else{
			intent.putExtra("couponAmt", 0.0d);
		}
		startActivity(intent);
	}
	
	@SuppressLint("DefaultLocale")
	protected boolean submitAction(){
		// Returns false as soon as a check fails, after focusing or flagging the offending field.
		// Checks run in this order: lead contact, traveller rows, invoice, pickup. Returns true
		// only after createOrder has been queued; the result of the order arrives later through
		// MyHandler.
		boolean result=true;
		String ownerName1=ownerFirstNameEditText.getText().toString();
		String ownerName2=ownerSecondNameEditText.getText().toString();
		String ownerPhone=ownerPhoneEditText.getText().toString();
		String ownerEmail=ownerEmailEditText.getText().toString();
		
		// The lead-contact checks run in field order and report only the first problem. Each
		// failure scrolls to the top, where these fields are. The email must pass
		// StringUtil.checkEmail; the phone is only checked for being non-empty.
		if(StringUtil.isEmpty(ownerName1)){
			APPUtils.showToast(context, "联系人姓不能为空", Toast.LENGTH_SHORT);
			result=false;
			ownerFirstNameEditText.requestFocus();
			scrollView.smoothScrollTo(0, 0);
		}else if(StringUtil.isEmpty(ownerName2)){
			APPUtils.showToast(context, "联系人名不能为空", Toast.LENGTH_SHORT);
			ownerSecondNameEditText.requestFocus();
			result=false;
			scrollView.smoothScrollTo(0, 0);
		}else if(StringUtil.isEmpty(ownerPhone)){
			APPUtils.showToast(context, "联系人手机号码格式不能为空", Toast.LENGTH_SHORT);
			ownerPhoneEditText.requestFocus();
			result=false;
			scrollView.smoothScrollTo(0, 0);
		}else if(!StringUtil.checkEmail(ownerEmail)){
			APPUtils.showToast(context, "联系人邮箱格式不正确", Toast.LENGTH_SHORT);
			ownerEmailEditText.requestFocus();
			result=false;
			scrollView.smoothScrollTo(0, 0);
		}else{
			// The contact is saved before the traveller checks run. It is therefore restored next
			// time even if a later check fails.
			app.saveProperty("ownerName1", ownerName1, "temp");
			app.saveProperty("ownerName2", ownerName2, "temp");
			app.saveProperty("ownerPhone", ownerPhone, "temp");
			app.saveProperty("ownerEmail", ownerEmail, "temp");
			// The lead name is stored as "given/family" (second field, then first), while
			// traveller names further down are stored as "first/second".
			orderToSendBean.setOwner_name(ownerName2+"/"+ownerName1);
			// The phone is sent as prefix, '-', number. For example, a prefix label "+852" and a
			// number "91234567" give "+852-91234567".
			orderToSendBean.setOwner_phone(phoneLocTextView.getText().toString()+"-"+ownerPhone);
			orderToSendBean.setOwner_email(ownerEmail);
			// The token of the latest login, so a submit after logging in again (codes 102/103) goes through.
			orderToSendBean.setHwToken(app.getLoginToken());
			if (orderToSendBean == null) {
				APPUtils.showToast(this, "数据异常", Toast.LENGTH_SHORT);
				return false;
			} else {
				// Traveller rows are read only when the list is visible. initdata hides it when
				// the tour's need_traveller is not 0, and in that case createOrder sends no
				// contact fields either.
				if(listView.getVisibility()==View.VISIBLE){
					int count = listView.getAdapter().getCount();
					ArrayList<ContactPersion> list = new ArrayList<ContactPersion>();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
					for (int i = 0; i < count; i++) {
						// Each row's widgets are found by id inside the ListView child view with
						// the same index. The type code comes from the tag that getView put on the
						// row's type label.
						LinearLayout ll = (LinearLayout) listView.getChildAt(i);
						TextView typeTextView = (TextView) ll.findViewById(R.id.listview_add_tourist_type);
						EditText firstNameEditText = (EditText) ll.findViewById(R.id.listview_add_tourist_first_name);
						EditText secondNameEditText = (EditText) ll.findViewById(R.id.listview_add_tourist_second_name);
						TextView birthdayTextView = (TextView) ll.findViewById(R.id.listview_add_tourist_birthday);
						Spinner cardTypeSpinner = (Spinner) ll.findViewById(R.id.listview_add_tourist_card_type);
						EditText cardNumText = (EditText) ll.findViewById(R.id.listview_add_tourist_card_num);
						
						ContactPersion contactPersion = new ContactPersion();
						contactPersion.setContact_person_type((Integer)typeTextView.getTag());
						
						// Names are upper-cased and written back into the fields, so the user sees
						// what will be sent. The contact name is "FIRST/SECOND".
						firstNameEditText.setText(firstNameEditText.getText().toString().toUpperCase());
						secondNameEditText.setText(secondNameEditText.getText().toString().toUpperCase());
						contactPersion.setContact_name(firstNameEditText.getText().toString().toUpperCase()+"/"+secondNameEditText.getText().toString().toUpperCase());
						
						String birthday = birthdayTextView.getText().toString();
						String firstName=firstNameEditText.getText().toString().toUpperCase();
						String secondName=secondNameEditText.getText().toString().toUpperCase();
						if(StringUtil.isEmpty(firstName)){
							firstNameEditText.requestFocus();
							firstNameEditText.setError(Html.fromHtml("<font color=#E10979>姓 不能为空</font>"));
							return false;
						}else if(!StringUtil.isPinyin(firstName)){
							firstNameEditText.requestFocus();
							firstNameEditText.setError(Html.fromHtml("<font color=#E10979>请填写拼音</font>"));
							return false;
						}else if(StringUtil.isEmpty(secondName)){
							secondNameEditText.requestFocus();
							secondNameEditText.setError(Html.fromHtml("<font color=#E10979>名 不能为空</font>"));
							return false;
						}else if(!StringUtil.isPinyin(secondName)){
							secondNameEditText.requestFocus();
							secondNameEditText.setError(Html.fromHtml("<font color=#E10979>请填写拼音</font>"));
							return false;
						}
						java.util.Date date=null;
						try {
							// Accepts only the 10-character form yyyy-MM-dd or the 8-character
							// form yyyyMMdd. Any other length, or a string that fails to parse, is
							// flagged on the birthday field and stops the submit.
							if(birthday.length()==10){
								date = format.parse(birthday);
							}else if(birthday.length()==8){
								date= format1.parse(birthday);
							}else{
								birthdayTextView.requestFocus();
								birthdayTextView.setError(Html.fromHtml("<font color=#E10979>生日格式不正确<br/>正确格式如1990-01-01</font>"));
								return false;
							}
						} catch (ParseException e) {
							birthdayTextView.requestFocus();
							birthdayTextView.setError(Html.fromHtml("<font color=#E10979>生日格式不正确<br/>正确格式如1990-01-01</font>"));
							e.printStackTrace();
							return false;
						}
						// Normalises the birthday to yyyy-MM-dd and shows it in the row. A row
						// entered as 8 digits ends up displayed and sent with dashes.
						birthday=format.format(date);
						contactPersion.setContact_birthdate(birthday);
						birthdayTextView.setText(birthday);
						//验证用户年龄是否在段时间内
						try {
							// Skipped silently when ageRanks is null, when the type has no entry,
							// or when the entry is not exactly "min-max", because every such
							// failure lands in the catch below. Age is the current year minus the
							// birth year, ignoring month and day. With range "2-12", a child born
							// 13 calendar years ago is rejected.
							int type=(Integer) typeTextView.getTag();
							String ageDuration= ageRanks[type];
							String[] ages=ageDuration.split("-");
							if(ages.length==2){
								int minAge=Integer.parseInt(ages[0]);
								int maxAge=Integer.parseInt(ages[1]);
								// Date.getYear() counts years from 1900, so 1900 is added back to
								// get the calendar year.
								int birthdayYear=date.getYear()+1900;
								int yearNow=new java.util.Date().getYear()+1900;
								int age=yearNow-birthdayYear;
								if(age<minAge||age>maxAge){
									birthdayTextView.setError(Html.fromHtml("<font color=#E10979>所填用户不在所需年龄段内</font>"));
									return false;
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						String cardNum=cardNumText.getText().toString();
						// Maps the tour's needid to a card type. 0 means no document and no card
						// number. For 1 the user chooses among card types 2–5 in the spinner, so
						// spinner position p becomes type p+2. For 2 to 5 the type is fixed to
						// needid. Any other value falls back to 0.
						if(tourDetail.getNeedid()==0){
							contactPersion.setCardType(0);
						}else
						if(tourDetail.getNeedid()==1){
							contactPersion.setCardType(cardTypeSpinner.getSelectedItemPosition()+2);
							if(StringUtil.isEmpty(cardNum)){
								cardNumText.setError(Html.fromHtml("<font color=#E10979>证件号不能为空</font>"));
								cardNumText.requestFocus();
								return false;
							}
							contactPersion.setCardNum(cardNum);
						}else
						if(tourDetail.getNeedid()>=2&&tourDetail.getNeedid()<=5){
							contactPersion.setCardType(tourDetail.getNeedid());
							if(StringUtil.isEmpty(cardNum)){
								cardNumText.setError(Html.fromHtml("<font color=#E10979>证件号不能为空</font>"));
								cardNumText.requestFocus();
								return false;
							}
							contactPersion.setCardNum(cardNum);
						}else{
							contactPersion.setCardType(0);
						}
						
						list.add(contactPersion);
					}
					orderToSendBean.setList(list);
			
				}

				// Copied from the tour on every submit, whether or not rows were read, because
				// createOrder decides from this value whether to send contact fields.
				orderToSendBean.setNeed_traveller(tourDetail.getNeed_traveller());
			

				//发票相关
				
				if(invoiceToggleButton.isChecked()){
					// With the invoice toggle on, all five invoice and mailing fields are
					// required, checked in this order. need_invoice is the string "1" or "0",
					// which createOrder compares as text.
					String invoicePaytoString = invoicePayto.getText().toString();
					String mailingAddressString = mailingAddress.getText().toString();
					String mailingReceiverString = mailingReceiver.getText().toString();
					String mailingPhoneString = mailingPhone.getText().toString();
					String mailingNoString = mailingNo.getText().toString();
					
					if(StringUtil.isEmpty(invoicePaytoString)){
						invoicePayto.setError("不能为空");
						return false;
					}else if(StringUtil.isEmpty(mailingAddressString)){
						mailingAddress.setError("不能为空");
						return false;
					}else if(StringUtil.isEmpty(mailingReceiverString)){
						mailingReceiver.setError("不能为空");
						return false;
					} else if(StringUtil.isEmpty(mailingPhoneString)){
						mailingPhone.setError("不能为空");
						return false;
					} else if(StringUtil.isEmpty(mailingNoString)){
						mailingNo.setError("不能为空");
						return false;
					}
					orderToSendBean.setInvoice_payto(invoicePaytoString);
					orderToSendBean.setMailing_address(mailingAddressString);
					orderToSendBean.setMailing_receiver(mailingReceiverString);
					orderToSendBean.setMailing_phone(mailingPhoneString);
					orderToSendBean.setMailing_no(mailingNoString);
					orderToSendBean.setNeed_invoice("1");
				}else{
					//不需要发票
					orderToSendBean.setNeed_invoice("0");
				}

				//提货信息设置
				if(pickToggleButton.isChecked()){
					// The pickup mode comes from the tour, not the user, and decides how many
					// fields are required. Filled fields are joined with ";;". For example, mode 2
					// with hotel "A" and address "B" gives pickupInfo "A;;B", and mode 6 joins all
					// four fields.
					orderToSendBean.setPickup(tourDetail.getPickup());
					switch(tourDetail.getPickup()){
					case 1:
						//接机--单航班号
						if (StringUtil.isEmpty(pickEditText1.getText().toString())) {
							pickEditText1.setError("此项不能为空");
							return false;
						}
						orderToSendBean.setPickupInfo(pickEditText1.getText().toString());
						break;
					case 2:
						//接机--双酒店
						if (StringUtil.isEmpty(pickEditText1.getText().toString())) {
							pickEditText1.setError("此项不能为空");
							return false;
						}
						if (StringUtil.isEmpty(pickEditText2.getText().toString())) {
							pickEditText2.setError("此项不能为空");
							return false;
						}
						orderToSendBean.setPickupInfo(pickEditText1.getText().toString()+";;"+pickEditText2.getText().toString());
						break;
					case 3:
						//送机--单航班
						if (StringUtil.isEmpty(pickEditText1.getText().toString())) {
							pickEditText1.setError("此项不能为空");
							return false;
						}
						orderToSendBean.setPickupInfo(pickEditText1.getText().toString());
						break;
					case 4:
						//送机--双酒店
						if (StringUtil.isEmpty(pickEditText1.getText().toString())) {
							pickEditText1.setError("此项不能为空");
							return false;
						}
						if (StringUtil.isEmpty(pickEditText2.getText().toString())) {
							pickEditText2.setError("此项不能为空");
							return false;
						}
						orderToSendBean.setPickupInfo(pickEditText1.getText().toString()+";;"+pickEditText2.getText().toString());
						break;
					case 5:
						//接机+送机,航班号
						if (StringUtil.isEmpty(pickEditText1.getText().toString())) {
							pickEditText1.setError("此项不能为空");
							return false;
						}
						if (StringUtil.isEmpty(pickEditText2.getText().toString())) {
							pickEditText2.setError("此项不能为空");
							return false;
						}
						orderToSendBean.setPickupInfo(pickEditText1.getText().toString()+";;"+pickEditText2.getText().toString());
						break;
					case 6:
						//接机+送机,都是双酒店
						if (StringUtil.isEmpty(pickEditText1.getText().toString())) {
							pickEditText1.setError("此项不能为空");
							return false;
						}
						if (StringUtil.isEmpty(pickEditText2.getText().toString())) {
							pickEditText2.setError("此项不能为空");
							return false;
						}
						if (StringUtil.isEmpty(pickEditText3.getText().toString())) {
							pickEditText3.setError("此项不能为空");
							return false;
						}
						if (StringUtil.isEmpty(pickEditText4.getText().toString())) {
							pickEditText4.setError("此项不能为空");
							return false;
						}
						orderToSendBean.setPickupInfo(pickEditText1.getText().toString()+";;"+pickEditText2.getText().toString()+";;"+pickEditText3.getText().toString()+";;"+pickEditText4.getText().toString());
						break;
					default:
						// An unknown pickup mode hides the whole pickup section and sends no
						// pickup, even when the toggle was on.
						pickupLayoutOuter.setVisibility(View.GONE);
						orderToSendBean.setPickup(0);
						break;
					}
				}else{
					//不需要提货
					orderToSendBean.setPickup(0);
				}
				
				// The network call runs on the single worker thread. This method returns true at
				// once, and the progress dialog stays up until MyHandler gets the SUBMIT_ORDER
				// reply.
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						createOrder(orderToSendBean);
					}
				});
			}
		}
		return result;
	}
    /**
     * Request code for the system contact picker, checked first in onActivityResult.
     */
    protected static final int SELECT_CONTACTS = 111;

	private void createOrder(OrderToSendBean bean){
    	// Builds a form-encoded body by string concatenation and sends it in a blocking POST, so
    	// it must run off the UI thread. It reads couponAmt, coupon and app from the activity at
    	// send time, and returns the raw reply to MyHandler as SUBMIT_ORDER.
    	String url=ApiConfig.SERVERBASE+"order/create?";
    	String urlString="";
    	urlString+="tour_id="+bean.getTour_id()+"&";
    	urlString+="sku_id="+bean.getSku_id()+"&";
    	urlString+="total_amt="+bean.getTotal_amt()+"&";
    	urlString+="per_amt="+bean.getPer_amt()+"&";
    	urlString+="total_num="+bean.getTotal_num()+"&";
    	urlString+="order_person_type="+bean.getOrder_person_type()+"&";
    	urlString+="start_time="+bean.getStart_time()+"&";
    	// Only free-text values such as names, phone, email, invoice fields, card number and
    	// pickup info pass through URLEncoder. Ids, amounts, counts, start time, token, birthdates
    	// and the coupon code are appended as they are.
    	urlString+="owner_name="+URLEncoder.encode(bean.getOwner_name())+"&";
    	urlString+="owner_phone="+URLEncoder.encode(bean.getOwner_phone())+"&";
    	urlString+="owner_email="+URLEncoder.encode(bean.getOwner_email())+"&";
    	urlString += "hwToken=" + bean.getHwToken() + "&";
    	urlString+="source=2"+"&";
    	int need_traveller = bean.getNeed_traveller();
    	
    	urlString+="need_traveller="+bean.getNeed_traveller()+"&";
    	// Contact fields are sent only when need_traveller is 0. One group of contact_name,
    	// contact_person_type, contact_birthdate and card_type is repeated per traveller, in list
    	// order, and the server pairs them by position.
    	if(need_traveller==0){
    		ArrayList<ContactPersion> pList = bean.getList();
        	for(int i=0;i<pList.size();i++){
        		ContactPersion contactPersion = pList.get(i);
        		urlString+="contact_name="+ URLEncoder.encode(contactPersion.getContact_name())+"&";
        		urlString+="contact_person_type="+contactPersion.getContact_person_type()+"&";
            	urlString+="contact_birthdate="+ contactPersion.getContact_birthdate()+"&";
            	
            	//证件类型为0时不传证件号
            	urlString+="card_type="+contactPersion.getCardType()+"&";
            	// card_no is included only for a real document type with a non-empty number.
            	// Because it is left out for some rows, card_no values are not one per traveller.
            	if(contactPersion.getCardType()!=0&&!StringUtil.isEmpty(contactPersion.getCardNum())){
            		//证件号
            		urlString+="card_no="+URLEncoder.encode(contactPersion.getCardNum())+"&";
            	}
        	}
    	}
    	urlString+="need_invoice="+bean.getNeed_invoice()+"&";
    	if(bean.getNeed_invoice().equals("1")){
    		urlString+="invoice_payto="+URLEncoder.encode(bean.getInvoice_payto())+"&";
    		urlString+="mailing_address="+URLEncoder.encode(bean.getMailing_address())+"&";
    		urlString+="mailing_receiver="+URLEncoder.encode(bean.getMailing_receiver())+"&";
    		urlString+="mailing_phone="+URLEncoder.encode(bean.getMailing_phone())+"&";
    		urlString+="mailing_no="+URLEncoder.encode(bean.getMailing_no())+"&";
    	}
    	
    	// Keyed on couponAmt, not on coupon being non-null. A coupon removed by the toggle or the
    	// cancel button, which set couponAmt to 0, is therefore not sent.
    	if (couponAmt>0) {
			urlString+="couponCode="+coupon.getCoupon_code()+"&";
		}
    	
    	if(bean.getPickup()!=0){
    		//需要提货
    		urlString+="pickup="+bean.getPickup()+"&";
    		urlString+="pickupInfo="+URLEncoder.encode(bean.getPickupInfo())+"&";
    	}
    	// The last two fields identify the install's channel and device. IMEINO ends the body, so
    	// it carries no trailing '&'.
    	urlString+="v_source_code="+URLEncoder.encode(app.getSytevoChannel())+"&";
    	urlString+="IMEINO="+app.getIMEI();
    	String result=HttpUtil.sendPostUrl(url, urlString, "utf-8");
    	Message message=new Message();
    	message.what=SUBMIT_ORDER;
    	Bundle data=new Bundle();
    	data.putString("data", result);
    	message.setData(data);
    	handler.sendMessage(message);
    }
	/**
	 * 获取订单号
	 */
	@Deprecated
	private void getOrderNo(final int tourid){
		// Fetches an order number on the worker thread for the given tour. The reply goes to
		// MyHandler as GETORDERNO, which stores sys_trade_no and then calls submitOrder.
		executorService.execute(new Runnable() {
			public void run() {
				String result=HttpUtil.sendGet(String.format(ApiConfig.GET_ORDER_NO,tourid), "utf-8");
				Message message=new Message();
				message.what=GETORDERNO;
				Bundle data=new Bundle();
				data.putString("data", result);
				message.setData(data);
				handler.sendMessage(message);
			}
		});
	}
	/**
	 * One row per traveller, totalPersion rows in all. Rows keep no data of their own: the entered
	 * values live only in the row views, which submitAction and the contact dialog read back by
	 * child index.
	 */
	class AddTouristAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;

		
		public AddTouristAdapter(){
			inflater=LayoutInflater.from(AddTouristActivity.this);
		}
		
		@Override
		public int getCount() {
			// totalPersion is fixed in initdata, so the row count does not change while the screen
			// is open.
			return totalPersion;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rebuilds a row each time it is bound. It sets up the document spinner from needid, tags
		 * and labels the row with its person type, and re-attaches the add-contact and birthday
		 * listeners with this row's position. Recycled views reuse the ViewHolder, so every bind
		 * must overwrite what an earlier position left.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_add_tourist, null);
				
				viewHolder = new ViewHolder();
				viewHolder.typeTextView = (TextView) convertView.findViewById(R.id.listview_add_tourist_type);
				viewHolder.firstNamEditText = (EditText) convertView.findViewById(R.id.listview_add_tourist_first_name);
				viewHolder.secondNameEditText = (EditText) convertView.findViewById(R.id.listview_add_tourist_second_name);
				viewHolder.birthdayTextView = (TextView) convertView.findViewById(R.id.listview_add_tourist_birthday);
				viewHolder.addImageView=(ImageView) convertView.findViewById(R.id.listview_add_tourist_add);
				viewHolder.spinner=(Spinner) convertView.findViewById(R.id.listview_add_tourist_card_type);
				viewHolder.wrapView=convertView.findViewById(R.id.listview_add_tourist_card_ll);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//证件类型设置
			int needid=tourDetail.getNeedid();
			// needid 0, or any value outside 1..5, hides the document block. For 1 the spinner
			// lists card names 2 to 5 from APPConfig.cardList; for 2 to 5 it holds that single
			// card name, matching the card type submitAction sends.
			if(needid==0){
				viewHolder.wrapView.setVisibility(View.GONE);
			}else
			if(needid==1){
				ArrayAdapter<String> accountTypesAdapter = new ArrayAdapter<String>(AddTouristActivity.this, android.R.layout.simple_spinner_item,new String[]{APPConfig.cardList.get(2),APPConfig.cardList.get(3),APPConfig.cardList.get(4),APPConfig.cardList.get(5)});
				accountTypesAdapter.setDropDownViewResource(R.layout.drop_down_item);
				viewHolder.spinner.setAdapter(accountTypesAdapter);
			}else
			if(needid>=2&&needid<=5){
				ArrayAdapter<String> accountTypesAdapter = new ArrayAdapter<String>(AddTouristActivity.this, R.layout.drop_down_item,new String[]{APPConfig.cardList.get(needid)});
				accountTypesAdapter.setDropDownViewResource(R.layout.drop_down_item);
				viewHolder.spinner.setAdapter(accountTypesAdapter);
			}else{
				viewHolder.wrapView.setVisibility(View.GONE);
			}
			// 先设置类型
			
			for (int i = 0; i < typeStartPositions.length; i++) {
				// typeStartPositions rises in order, so the last block start at or below this
				// position wins. With starts [0,2,3] and types "2/5/3", position 2 gets tag 5.
				// That tag is the type code submitAction sends and uses to look up ageRanks.
				if (position >= typeStartPositions[i]) {
					viewHolder.typeTextView.setTag(Integer.parseInt(persionTypes[i]));
				}
			}
			
			// 再设置类型显示文字
			for (int i = 0; i < typeStartPositions.length; i++) {
				if (position >= typeStartPositions[i]) {
					viewHolder.typeTextView.setVisibility(View.VISIBLE);
					// The label is the type name, the age range in brackets when one exists, and
					// then the row's number within its block. Position 2 in the example above
					// becomes "不区分年龄", any range, then " 1".
					int typeIndex = Integer.parseInt(persionTypes[i]);
					viewHolder.typeTextView.setText(types[typeIndex]);
					try {
						if (ageRanks != null&&!StringUtil.isEmpty(ageRanks[typeIndex])) {
							viewHolder.typeTextView.append("(" + ageRanks[typeIndex] + ")");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					viewHolder.typeTextView.append(" " + (position - typeStartPositions[i] + 1));
				}
			}
			//选择常用联系人填入游客信息
			viewHolder.addImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The first tap downloads the saved passengers on the worker thread behind a
					// non-cancellable progress dialog. Later taps reuse the cached list. The row
					// position is passed along so the chosen passenger fills this row.
					if(listPassengers==null||listPassengers.size()==0){
						if(progressDialog!=null&&progressDialog.isShowing())
							progressDialog.dismiss();
						progressDialog=CustomProgressDialog.createDialog(context);
						progressDialog.setMessage("正在获取联系人");
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						final String url=String.format(ApiConfig.USER_QUERYCONTACT, app.getLoginToken());
						progressDialog.show();
						executorService.execute(new Runnable() {
							@Override
							public void run() {
								getContactsFromWeb(url, position);
							}
						});
					}else{
						launchContactChoiceDialog(position);
					}
				}
			});
			// Tapping the birthday opens a date picker that writes its result back into this same
			// label.
			viewHolder.birthdayTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDatePicker(context,(TextView)v);
				}
			});
			return convertView;
		}
	}
	/**
	 * Caches the per-row widgets found at inflation. The card-number field is not held here;
	 * submitAction finds it by id instead.
	 */
	static class ViewHolder {
		View wrapView;
		TextView typeTextView;
		EditText firstNamEditText;
		EditText secondNameEditText;
		TextView birthdayTextView;
		ImageView addImageView;
		Spinner spinner;
	}
	/**
	 * Receives the worker-thread replies on the UI thread. Each message holds the raw response
	 * string under "data", and its what code selects the branch.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data=msg.getData().getString("data");
			// A success code stores sys_trade_no and goes on to the confirmation screen. Any other
			// code shows data.msg and closes the dialog. A parse error shows a generic failure
			// toast.
			if(msg.what==GETORDERNO){
				try {
					JSONObject jsonObject=new JSONObject(data);
					int code=jsonObject.getInt("code");
					JSONObject dataJsonObject=jsonObject.getJSONObject("data");
					if(code==ApiConfig.RESULTCODE_SUCESS){
						String tradeNo=dataJsonObject.getString("sys_trade_no");
						orderToSendBean.setSys_trade_no(tradeNo);
						submitOrder();
					}else{
						if(progressDialog!=null&&progressDialog.isShowing())
							progressDialog.dismiss();
						String msgString=dataJsonObject.getString("msg");
						APPUtils.showToast(AddTouristActivity.this, "请求订单号失败:"+msgString,Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
		        	if(progressDialog!=null&&progressDialog.isShowing()){
		        	}
		        	APPUtils.showToast(AddTouristActivity.this, "请求订单号失败",Toast.LENGTH_SHORT);
				}
			}else if(msg.what==SUBMIT_ORDER){
				// The dialog opened by the Next button is closed first, so every outcome below
				// leaves the screen usable.
				if(progressDialog!=null&&progressDialog.isShowing())
	        		progressDialog.dismiss();
				try {
					JSONObject jsonObject=new JSONObject(data);
					int code=jsonObject.getInt("code");
					JSONObject dataJsonObject=jsonObject.getJSONObject("data");
					if(code==ApiConfig.RESULTCODE_SUCESS){
						String orderNo=dataJsonObject.getString("orderNo");
						String payAmt=dataJsonObject.getString("payAmt");
						// The success event is posted to run after this message has been handled,
						// tagged with the tour id.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								UmengUtil.saveSubmitOrderSuccessAccess(getApplicationContext(), ""
										+ orderToSendBean.getTour_id());
							}
						});
				
						//优惠金额不小于订单金额时无需再支付
						if (Double.parseDouble(orderToSendBean.getTotal_amt())<=couponAmt) {
							//订单金额不大于优惠金额
							APPUtils.showInfoDialog("由于使用了优惠券，本订单不需要再支付，订单状态自动改为已支付状态，你可以到\"我的订单\"列表中查看本订单，祝你玩的愉快！", context,new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//回到首页
									Intent intent=new Intent(context,HomeActivity.class);
									// When the order total is at or below couponAmt, no payment is
									// needed. After the info dialog, CLEAR_TOP returns to an
									// existing HomeActivity, removing the screens above it, and
									// this screen finishes. For example, a total of "200" with a
									// 200 coupon takes this path.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							});
						}else{
							//正常流程
							processOnAddSucess(orderNo,payAmt);
						}
						
					}else{
						String msgString=dataJsonObject.getString("msg");
						// Not-logged-in and expired-token codes send the user to LoginActivity,
						// and the next submit picks up the new token. Other errors show the server
						// message and record the failure with the tour id.
						if(code==ApiConfig.RESULTCODE_NOLOGIN||code==ApiConfig.RESULTCODE_TOKEN_EXPIRED){
							APPUtils.showToast(AddTouristActivity.this, "身份信息认证失败或已过期，请重新登陆",Toast.LENGTH_SHORT);
							Intent intent=new Intent(AddTouristActivity.this, LoginActivity.class);
							startActivity(intent);
						}else{
							APPUtils.showToast(AddTouristActivity.this, "处理订单失败:"+msgString,Toast.LENGTH_SHORT);
							UmengUtil.saveSubmitOrderFail(getApplicationContext(), "" + orderToSendBean.getTour_id(), msgString);
						}
					}
				} catch (JSONException e) {
		        	// A malformed reply, or one missing code or data, is treated as a failure and
		        	// recorded with the parser's message.
		        	APPUtils.showToast(AddTouristActivity.this, "处理订单失败",Toast.LENGTH_SHORT);
		        	UmengUtil.saveSubmitOrderFail(getApplicationContext(), "" + orderToSendBean.getTour_id(), e.getMessage());
				}
				
			}
		}
	}
	/**
	 * Reads the bean, title texts, TourDetail and age ranges from the Intent, then derives the row
	 * layout. tourDetail is dereferenced without a check, so a missing extra throws here and is
	 * caught in onCreate.
	 */
	private void initdata() throws Exception{
		Intent intent=getIntent();
		orderToSendBean=(OrderToSendBean) intent.getSerializableExtra("bean");
		name=intent.getStringExtra("name");
		desc=intent.getStringExtra("desc");
		tourDetail=(TourDetail)intent.getSerializableExtra("tourDetail");
		// Any need_traveller value other than 0 hides the traveller list and its heading, which
		// also makes submitAction skip reading rows.
		if(tourDetail.getNeed_traveller()!=0){
			listView.setVisibility(View.GONE);
			findViewById(R.id.act_add_tourist_lkxx_title).setVisibility(View.GONE);
		}
		nameTextView.setText(name);
		subNameTextView.setText(desc);
		ageRanks=intent.getStringArrayExtra("ageRanks");
		// Without a bean, the defaults "2/1/3" and "2/5/3" stay in place. A later use of the bean
		// throws, and onCreate catches it.
		if (orderToSendBean != null) {
			order_person_type = orderToSendBean.getOrder_person_type();
			total_num = orderToSendBean.getTotal_num();
		} else {
			APPUtils.showToast(this, "传入的数据错误", Toast.LENGTH_SHORT);
		}

		// Each person type gets a block of rows, and typeStartPositions holds where each block
		// starts. For example, total_num "2/1/3" gives nums [2,1,3], totalPersion 6 and
		// typeStartPositions [0,2,3]. The last count is not needed as a start index.
		String[] nums = total_num.split("/");
		typeStartPositions = new int[nums.length];
		typeStartPositions[0] = 0;
		for (int i = 0; i < nums.length; i++) {
			totalPersion += Integer.parseInt(nums[i]);
			if (i != nums.length - 1) {
				typeStartPositions[i + 1] = totalPersion;
			}
		}

		// Must contain at least as many codes as total_num has counts, because getView indexes
		// persionTypes with the same index as typeStartPositions.
		persionTypes = order_person_type.split("/");

		String totalString = "总金额: <font color='#FF0097'>￥"
				+DataUtil.subZeroAndDot(""+orderToSendBean.getTotal_amt())+"</font>";
		totalPrice.setText(Html.fromHtml(totalString));
		
		// Pickup fields are labelled from the tour's pickup mode before the toggle listener is
		// attached. The section stays collapsed until the toggle is checked.
		initPickupInfo();
		pickToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					pickupLayout.setVisibility(View.VISIBLE);
				else
					pickupLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Runs on the worker thread: a blocking GET, then the parsing and UI work on the UI thread. A
	 * success code replaces the passenger cache and opens the chooser for the row that asked.
	 * Login errors and other codes only show a toast.
	 */
	private void getContactsFromWeb(String url,final int position){
		final String result=HttpUtil.sendGet(url, "utf-8");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressDialog!=null&&progressDialog.isShowing())
					progressDialog.dismiss();
				try {
					JSONObject jsonObject=new JSONObject(result);
						int code=jsonObject.getInt("code");
						if(code==ApiConfig.RESULTCODE_SUCESS){
						String data=jsonObject.getJSONObject("data").getString("passengersList");
						Gson gson=new Gson();
						ArrayList<Passenger> listPs=gson.fromJson(data,new TypeToken<ArrayList<Passenger>>(){}.getType());
						// An empty result still clears and refills the cache with nothing, so the
						// next tap fetches again.
						if(listPs!=null){
							listPassengers.clear();
							listPassengers.addAll(listPs);
							//弹出对话框以显示信息
							launchContactChoiceDialog(position);
						}
						}else if(code==ApiConfig.RESULTCODE_NOLOGIN||code==ApiConfig.RESULTCODE_TOKEN_EXPIRED){
							APPUtils.showToast(context, "未登录或者登录信息失效，请重新登录", Toast.LENGTH_SHORT);
						}else{
							String msg=jsonObject.getJSONObject("data").getString("msg");
							APPUtils.showToast(context, "获取常用联系人失败 "+msg, Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						APPUtils.showToast(context, "获取常用联系人失败", Toast.LENGTH_SHORT);
						e.printStackTrace();
					}
			}
		});
	}
	/**
	 * Kept in a field so the item listener, which runs inside the dialog, can dismiss it after
	 * filling a row.
	 */
	AlertDialog dialogContact;
	/**
	 * Lists each cached passenger as the name with the birthday in brackets below it, and fills
	 * the chosen one into the row at position. The age check must pass before anything is written.
	 */
	protected void launchContactChoiceDialog(final int position) {
		String[] choices=new String[listPassengers.size()];
		for(int i=0;listPassengers!=null&&i<listPassengers.size();i++){
			Passenger passenger=listPassengers.get(i);
			choices[i]=passenger.getContact_name()+"\n("+passenger.getBirthday()+")";
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("请选择联系人");
		builder.setSingleChoiceItems(choices, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row is looked up as a ListView child by index. If no child exists at that
				// index, the dialog closes without filling anything.
				LinearLayout ll=(LinearLayout)listView.getChildAt(position);
				if (ll==null) {
					if(dialogContact!=null&&dialogContact.isShowing())
						dialogContact.dismiss();
					return;
				} 
				TextView typeTextView=(TextView) ll.findViewById(R.id.listview_add_tourist_type);
				EditText firstNamEditText=(EditText) ll.findViewById(R.id.listview_add_tourist_first_name);
				EditText secondNameEditText=(EditText) ll.findViewById(R.id.listview_add_tourist_second_name);
				TextView birthdayTextView=(TextView) ll.findViewById(R.id.listview_add_tourist_birthday);
				
				Passenger passenger=listPassengers.get(which);
				//校验年龄是否在所需年龄段内
				try {
					// Same year-difference check as submitAction. A failed parse or a missing
					// range skips the check through the catch. An out-of-range passenger leaves
					// the dialog open so another can be chosen.
					int type=(Integer) typeTextView.getTag();
					String ageDuration= ageRanks[type];
					String[] ages=ageDuration.split("-");
					if(ages.length==2){
						int minAge=Integer.parseInt(ages[0]);
						int maxAge=Integer.parseInt(ages[1]);
						SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
						java.util.Date date=dateFormat.parse(passenger.getBirthday());
						int birthdayYear=date.getYear()+1900;
						java.util.Date dateNow=new java.util.Date();
						int yearNow=dateNow.getYear()+1900;
						int age=yearNow-birthdayYear;
						if(age<minAge||age>maxAge){
							APPUtils.showToast(context,"所选用户不在所需年龄段内", Toast.LENGTH_SHORT);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//年龄校验通过，填入联系人信息
				
				String contact_name=passenger.getContact_name();
				// A stored "FIRST/SECOND" name is split into the two fields. A name without
				// exactly one slash goes whole into the first field and leaves the second
				// unchanged.
				String[] names=contact_name.split("/");
				if(names.length==2){
					firstNamEditText.setText(names[0]);
					secondNameEditText.setText(names[1]);
				}else{
					firstNamEditText.setText(contact_name);
				}
				birthdayTextView.setText(passenger.getBirthday());
				if(dialogContact!=null&&dialogContact.isShowing())
					dialogContact.dismiss();
			}
		});
		dialogContact=builder.create();
		dialogContact.show();
	}
	/**
	 * Handles two results. A picked phone contact fills the lead-contact fields. A coupon returned
	 * from CouponListActivity is applied the same way as a verified typed code, with the
	 * discounted total recomputed locally.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//选择联系人
		if (requestCode == SELECT_CONTACTS) {
			if(data==null)
				return ;
			Uri uri=data.getData();
			 // The picked URI is queried for display name, has-phone flag and contact id. The id
			 // then keys two further queries, one for phone and one for email.
			 Cursor cursor = getContentResolver().query(uri, null, null, null, null); 
			 
			 if(cursor.moveToFirst()){
				 String contactsName=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				 String hasPhone=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				 String id=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				 
				 String phoneNumber="";
				 String emailString="";
				 
				 // Only the first phone row is used. The "+86" prefix is removed wherever it
				 // appears, so "+86 138..." becomes " 138...".
				 if(hasPhone.equalsIgnoreCase("1")){
					 android.database.Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null); 
			         if(phones.moveToFirst()){
			        	 phoneNumber = phones.getString(phones.getColumnIndex("data1"));
			        	 if(!StringUtil.isEmpty(phoneNumber))
			        		 phoneNumber=phoneNumber.replace("+86", "");
			         }
			         phones.close();
				 }
				 
				 // The email is queried whether or not the contact has a phone. Only the first
				 // address is used.
				 Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, null, null); 
				 if(emails.moveToFirst()){
					 emailString = emails.getString(emails.getColumnIndex("data1"));
				 }
				 emails.close();
				 
				 // Only non-empty values overwrite the fields. The whole display name goes into
				 // the first-name field; the second-name field is left as it was.
				 if (!StringUtil.isEmpty(contactsName)) {
					 ownerFirstNameEditText.setText(contactsName);
				 }
				 if (!StringUtil.isEmpty(phoneNumber)) {
					 ownerPhoneEditText.setText(phoneNumber);
				 }
				 if (!StringUtil.isEmpty(emailString)) {
					 ownerEmailEditText.setText(emailString);
				 }
			 }
			 cursor.close();
		}else if(requestCode==REQUEST_CODE){
			// RESULT_CANCELED leaves any coupon already applied unchanged.
			if (resultCode==RESULT_CANCELED) {
				//选择不使用优惠券的请求
			}else{
				// A result other than RESULT_CANCELED with no coupon extra leaves the current
				// coupon state as it was, apart from setting coupon to null.
				coupon = (Coupon) data.getSerializableExtra("coupon");
				if(coupon!=null){
					addYouhuiLayout.setVisibility(View.GONE);
					youhuiLayout.setVisibility(View.VISIBLE);
					
					youhuiEditText.setEnabled(false);
					useYouhuiView.setEnabled(false);
					cancelUseView.setEnabled(true);
					youhuiEditText.setText(coupon.getCoupon_code());


					String info = "";
					
					if (coupon.getActivity_type()==1) {
						//现金券
						double orderAmt = Double.valueOf(orderToSendBean.getTotal_amt());
						// couponAmt is set from the coupon before createOrder or MyHandler read
						// it. The displayed total follows the same rule as the typed-code path:
						// subtract, round half-up to 2 places, floor at 0.
						couponAmt=coupon.getCoupon_amt();
						
						BigDecimal b1 = new BigDecimal(orderAmt);
						BigDecimal b2 = new BigDecimal(coupon.getCoupon_amt());

						double totalAmt = b1.subtract(b2).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
						
						
						if(totalAmt<=0){
							totalAmt=0;
						}
						String totalString = "总金额: <font color='#FF0097'>￥"
								+ DataUtil.subZeroAndDot(""+totalAmt)+ "</font>";
						totalPrice.setText(Html.fromHtml(totalString));
						info = "已使用优惠券 <b><font color=\"#FF009C\">"+coupon.getName()+"</font></b> ,已优惠"+couponAmt+"元";
					}else
					if (coupon.getActivity_type()==2) {
						//折扣券
						double orderAmt = Double.valueOf(orderToSendBean.getTotal_amt());
						
						BigDecimal b1 = new BigDecimal(orderAmt);
						BigDecimal b2 = new BigDecimal(coupon.getCoupon_amt());

						double totalAmt = b1.subtract(b2).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();

					
						if(totalAmt<=0){
							totalAmt=0;
						}
						couponAmt=coupon.getCoupon_amt();
						String totalString = "总金额: <font color='#FF0097'>￥"
								+ DataUtil.subZeroAndDot(""+totalAmt)+ "</font>";
						totalPrice.setText(Html.fromHtml(totalString));
						info = "已使用折扣券 <b><font color=\"#FF009C\">"+coupon.getName()+"</font></b> ,已优惠"+coupon.getCoupon_amt()+"元";
					}

					couponinfoTextView.setText(Html.fromHtml(info));
					addYouhuiLayout.setVisibility(View.GONE);
					youhuiLayout.setVisibility(View.GONE);
					couponinfoTextView.setVisibility(View.VISIBLE);
					cancelUseView.setEnabled(true);
				}
			}
		}
	}
	//送机提货相关信息初始化
	public void initPickupInfo(){
		// Shows the pickup section and labels up to four input rows for the tour's pickup mode.
		// Modes 1 and 3 use one row, 2, 4 and 5 use two, and 6 uses four. The row count here must
		// match the fields submitAction requires for the same mode.
		pickupLayoutOuter.setVisibility(View.VISIBLE);
		int pickup=tourDetail.getPickup();
		switch(pickup){
		case 1:
			//接机--航班号
			pickupLayout1.setVisibility(View.VISIBLE);
			pickTextView1.setText("航班号");
			pickEditText1.setHint("请输入接机航班号");
			
			break;
		case 2:
			//接机--双酒店
			pickupLayout1.setVisibility(View.VISIBLE);
			pickTextView1.setText("酒店名");
			pickEditText1.setHint("请输入接酒店名");
			pickupLayout2.setVisibility(View.VISIBLE);
			pickTextView2.setText("酒店地址");
			pickEditText2.setHint("请输入接酒店地址");
			
			break;
		case 3:
			//送机--航班号
			pickupLayout1.setVisibility(View.VISIBLE);
			pickTextView1.setText("航班号");
			pickEditText1.setHint("请输入送机航班号");
			break;
		case 4:
			//送机--双酒店
			pickupLayout1.setVisibility(View.VISIBLE);
			pickTextView1.setText("酒店名");
			pickEditText1.setHint("请输入送酒店名");
			pickupLayout2.setVisibility(View.VISIBLE);
			pickTextView2.setText("酒店地址");
			pickEditText2.setHint("请输入送酒店地址");
			
			break;
		case 5:
			//接机+送机,航班号
			pickupLayout1.setVisibility(View.VISIBLE);
			pickTextView1.setText("航班号");
			pickEditText1.setHint("请输入接机航班号");
			
			pickupLayout2.setVisibility(View.VISIBLE);
			pickTextView2.setText("航班号");
			pickEditText2.setHint("请输入送机航班号");
			
			break;
		case 6:
			//接机+送机,都是双酒店
			pickupLayout1.setVisibility(View.VISIBLE);
			pickTextView1.setText("酒店名");
			pickEditText1.setHint("请输入接酒店名");
			pickupLayout2.setVisibility(View.VISIBLE);
			pickTextView2.setText("酒店地址");
			pickEditText2.setHint("请输入接酒店地址");
			
			pickupLayout3.setVisibility(View.VISIBLE);
			pickTextView3.setText("酒店名");
			pickEditText3.setHint("请输入送酒店名");
			pickupLayout4.setVisibility(View.VISIBLE);
			pickTextView4.setText("酒店地址");
			pickEditText4.setHint("请输入送酒店地址");
			break;
		// Modes outside 1..6 hide the section, so the user cannot turn pickup on.
		default:
			pickupLayoutOuter.setVisibility(View.GONE);
			break;
	}
	}
	
	/**
	 * 显示日期选择器
	 * @param context
	 * @param textView
	 */
	public void showDatePicker(final Context context,final TextView textView){
		// Opens a date picker that starts at the label's current yyyy-MM-dd value. If the label
		// cannot be parsed, for example when empty, it starts at the fixed Calendar default
		// instead, where month index 0 is January.
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date;
		try {
			date = simpleDateFormat.parse(textView.getText().toString());
		} catch (ParseException e) {
			Calendar calendar=Calendar.getInstance();
			calendar.set(1990, 0, 1);
			date=calendar.getTime();
			e.printStackTrace();
		}
		DatePickerDialog datePickerDialog=new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The picker's month is zero-based, so 1 is added. Year, month and day are
				// zero-padded to 4, 2 and 2 digits, so month index 6 and day 3 become "07" and
				// "03". That is the 10-character form submitAction accepts.
				String date=String.format("%04d-%02d-%02d", year,(monthOfYear+1),dayOfMonth);
				textView.setText(date);
			}
		}, (date.getYear()+1900), date.getMonth(), date.getDate());
		datePickerDialog.setTitle("选择日期");
		datePickerDialog.show();
	}
	/**
	 * The screen title, supplied to the base activity.
	 */
	@Override
	protected String getTitleName() {
		return "产品购买";
	}
}
