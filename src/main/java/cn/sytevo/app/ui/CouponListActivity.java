/*
 * Shows the logged-in user's coupons in a paged pull-to-refresh list and lets the user add a
 * coupon by code. When started with the "select" extra, it also lets the user pick a usable coupon
 * and return it to the caller. onCreate wires the views, init sets the listeners and the adapter,
 * and dealIntent sets selection mode before a posted runnable loads page 1. getData fills the
 * shared list that the adapter renders, tracking paging in currentPage and total_page. The empty
 * view's tag (0 or 1) decides whether tapping it opens the add dialog or retries the load.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.Coupon;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CustomAlertDialog;
import cn.sytevo.app.widget.CustomProgressDialog;
import cn.sytevo.app.widget.PullPushRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytevo.hk.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListActivity extends BaseActivity {
	private ListView listView;
	private TextView titleTextView;
	private TextView emptyTextView;
	/**
	 * Rows shown by the adapter, read directly from this field. A page-1 response replaces its
	 * contents and later pages append to it, so notifyDataSetChanged must follow every change.
	 */
	private List<Coupon> list = new ArrayList<Coupon>();
	private CouponListAdapter adapter;
	private Context context;
	private PullPushRefreshLayout myRefreshListView;
	/** 是否为选择优惠券调用 */
	private boolean select = false;
	/** 数据的页数 */
	private int currentPage = 1;
	/**
	 * Last page number reported by the server. Until the first response arrives it stays at 1.
	 */
	private int total_page = 1;
	/**
	 * Shared by checkCoupon and postAddCoupon; each replaces the reference with a new dialog.
	 */
	private CustomProgressDialog progressDialog;

	private Handler handler;
	/**
	 * Kept as a field so the positive-button listener and the add request's error path can both
	 * reach the dialog's edit text.
	 */
	private CustomAlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);
		myRefreshListView = (PullPushRefreshLayout) findViewById(R.id.swipe_layout);
		listView = (ListView) findViewById(R.id.act_coupon_listview);
		emptyTextView = (TextView) findViewById(R.id.empty);
		titleTextView = getTitleTextView();
		// The ListView shows this view whenever the adapter count is zero; getData's callbacks set
		// its text and tag.
		listView.setEmptyView(emptyTextView);
		context = this;
		// init runs before dealIntent, and titleTextView is assigned above because dealIntent
		// writes the selection title into it.
		init();
		dealIntent();
		// The indicator is set from a posted runnable so that it runs after the layout has been
		// attached. The first page is asked for after it, so that its answer clears it.
		myRefreshListView.post(new Runnable() {
			@Override
			public void run() {
				myRefreshListView.setRefreshing(true);
				getData(currentPage);
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}

		};

	}

	private void dealIntent() {
		// Defaults to false, so a launch without the extra only browses and rows get no click
		// listener.
		select = getIntent().getBooleanExtra("select", false);
		if (select) {
			titleTextView.setText("选择优惠券");
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Coupon coupon = list.get(position);
					// A coupon can be picked only if it has uses left (a negative allow_times is
					// unlimited) and is_expired == 0.
					boolean canuse = coupon.getAllow_times() < 0 || coupon.getAllow_times() - coupon.getOccupy_times() > 0 ? true : false;
					// For example, allow_times 3 with occupy_times 3 leaves 0 uses, so the expiry
					// check is skipped and the toast is shown.
					if(canuse){
						//检查是否可用
						canuse = coupon.getIs_expired() == 0 ? true : false;
					}
					if (canuse) {
						checkCoupon(coupon);
					}else{
						APPUtils.showToast(context, "该优惠券不可用", Toast.LENGTH_SHORT);
					}

				}
			});
		}
	}

	protected void checkCoupon(Coupon coupon) {
		// Any dialog still showing is closed before its reference is overwritten.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog =  CustomProgressDialog.createDialog(context);
		progressDialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("hwToken", SytevoApplication.getInstance().getRawLoginToken());
		map.put("code", coupon.getCoupon_code());
		Intent preIntent = getIntent();
		// The "" + prefix turns a missing extra into the string "null" rather than a null map
		// value.
		map.put("skuId", "" + preIntent.getStringExtra("skuId"));
		map.put("totalAmt", "" + preIntent.getStringExtra("totalAmt"));
		map.put("tourId", "" + preIntent.getStringExtra("tourId"));
		// The server validates the code against the order extras. On success the coupon it
		// returns, not the tapped list item, is sent back under "coupon" with RESULT_OK.
		HttpRestClient.post(ApiConfig.COUPON_DETAIL_V2, map, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				APPUtils.showToast(context, "处理失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					if (code == ApiConfig.RESULTCODE_SUCESS) {// 调取成功
						Gson gson = new Gson();
						Coupon coupon = gson.fromJson(response.getString("data"), Coupon.class);
						if(coupon==null){
							APPUtils.showToast(context, "数据异常",Toast.LENGTH_SHORT);
						}else{
							Intent intent=new Intent();
							intent.putExtra("coupon", coupon);
							setResult(RESULT_OK, intent);
							finish();
						}
					} else {
						// If data.msg is absent, the thrown exception is caught below and reported
						// as a processing failure.
						APPUtils.showToast(context, ""+ response.getJSONObject("data").getString("msg"),Toast.LENGTH_SHORT);
					}

				} catch (Exception e) {
					e.printStackTrace();
					APPUtils.showToast(context, "处理失败:"+e.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		});

	}

	/**
	 * 分页获取数据
	 */
	private void getData(final int page) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageNo", "" + page);
		// Page size is fixed at 10.
		map.put("pageSize", "" + 10);
		map.put("hwToken", "" + SytevoApplication.getInstance().getRawLoginToken());
		HttpRestClient.post(ApiConfig.COUPON_ALLCOUPON_V2, map, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					if (code == ApiConfig.RESULTCODE_SUCESS) {// 调取成功
						String data = response.getJSONObject("data").getString("couponList");
						Gson gson = new Gson();
						List<Coupon> listTemp = gson.fromJson(data, new TypeToken<List<Coupon>>() {
						}.getType());
						// Gson yields null when couponList holds a JSON null, so an empty list
						// stands in to keep the code below uniform.
						if (listTemp == null) {
							listTemp = new ArrayList<Coupon>();
						}
						total_page = response.getJSONObject("data").getInt("total_page");
						// A response for a page beyond total_page is ignored, leaving the list and
						// the empty text unchanged.
						if(page<=total_page){
							// An empty later page only toasts and leaves currentPage alone, so the
							// next load-more asks for the same page again. An empty page 1 still
							// clears the list and shows the empty view.
							if (listTemp.size() == 0 && page > 1) {
								APPUtils.showToast(CouponListActivity.this, "已经全部加载", Toast.LENGTH_SHORT);
							} else {
								// currentPage advances only when a page is accepted. For example,
								// with currentPage 2 a load-more asks for page 3, and 10 returned
								// rows set currentPage to 3.
								currentPage=page;
								if(page==1){
									list.clear();
								}
								list.addAll(listTemp);
							}
							// Reaching the last page turns load-more off. onRefresh and a
							// successful add turn it back on.
							if (page == total_page) {
								myRefreshListView.setHasMore(false);
							}
							adapter.notifyDataSetChanged();
							// Tag 0 makes a tap on the empty view open the add dialog; tag 1 makes
							// it retry the load.
							emptyTextView.setText("还没有优惠券，点击添加一个吧");
							emptyTextView.setTag(0);
						}
					} else {
						String msg = response.getJSONObject("data").getString("msg");
						// The message is checked for its "none" wording to tell an account with no
						// coupons (tag 0) from a real failure (tag 1).
						if(msg.contains("没有")){
							emptyTextView.setText("你还没有优惠券");
							emptyTextView.setTag(0);
						}else{
							emptyTextView.setText("加载失败");
							emptyTextView.setTag(1);
						}
						APPUtils.showToast(context, ""+msg,Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					emptyTextView.setText("加载失败");
					emptyTextView.setTag(1);
					APPUtils.showToast(context, "数据异常", Toast.LENGTH_SHORT);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				emptyTextView.setText("加载失败");
				emptyTextView.setTag(1);
				try {
					// If getMessage returns null, the NullPointerException is caught and the
					// generic failure toast follows.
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
				// Runs after either outcome, so both the load-more and the pull-refresh indicators
				// stop.
				if(myRefreshListView.isLoading()){
					myRefreshListView.setLoading(false);
				}
				if(myRefreshListView.isRefreshing()){
					myRefreshListView.setRefreshing(false);
				}
			}
			
			
		});

	}

	private void init() {
		myRefreshListView.setColorScheme(R.color.pull_list_color1, R.color.pull_list_color2, R.color.pull_list_color3, R.color.pull_list_color4);

		myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts paging at page 1 and re-enables load-more, which the last page
				// may have disabled.
				currentPage = 1;
				myRefreshListView.setHasMore(true);
				getData(currentPage);
			}
		});
		myRefreshListView.setOnLoadListener(new PullPushRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// currentPage is not changed here; getData updates it only if the requested page
				// brings rows.
				getData(currentPage+1);
			}
		});
		adapter = new CouponListAdapter();
		listView.setAdapter(adapter);
		emptyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The tag is null until a list response arrives, so unboxing throws; the catch
					// below makes such a tap do nothing.
					int type = (Integer) v.getTag();
					if (type == 0) {
						addCoupon();
					} else {
						// A retry is skipped while a load-more is running. Otherwise the refresh
						// indicator is posted and currentPage is requested again.
						if (!myRefreshListView.isLoading()) {
							myRefreshListView.post(new Runnable() {
								@Override
								public void run() {
									myRefreshListView.setRefreshing(true);
								}
							});
							getData(currentPage);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// Turns the header's right-hand view into the "add" button.
		findViewById(R.id.layout_header_2_right_view).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.layout_header_2_right_view)).setText("添加");
		findViewById(R.id.layout_header_2_right_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCoupon();
			}
		});

	}

	private void addCoupon() {
		// A new builder is made on every call, so the field always refers to the most recent add
		// dialog.
		builder = new CustomAlertDialog.Builder(context);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String couponCode = builder.getEditText().getText().toString();

				// Checks run in order: empty first, then letters and digits only. Errors appear on
				// the field, and the dialog stays open because auto-dismiss is off.
				if (StringUtil.isEmpty(couponCode)) {
					builder.getEditText().setError("请先输入优惠券");
				} else if (!StringUtil.isCharAndNum(couponCode)) {
					builder.getEditText().setError("请输入字母或者数字");
				} else {
					postAddCoupon(couponCode, dialog);

				}

			}

		});
		// 取消按钮的点击事件
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {// 当点击取消按钮后，关闭对话框
				dialog.dismiss();
			}
		});
		// 点击按钮后对话框不自动消失
		builder.setAutoDismiss(false);
		// 设置标题
		builder.setTitle("添加优惠券");
		builder.setShowEditText(true);
		// 创建自定义对话框
		CustomAlertDialog mDialog = builder.create();
		builder.getEditText().setHint("请输入优惠码(字母或者数字)");
		builder.getEditText().setSingleLine(true);
		mDialog.show();

	}

	/**
	 * 提交优惠券
	 * 
	 * @param dialog
	 *            添加优惠券的对话框
	 * @param couponCode
	 *            优惠码
	 */
	private void postAddCoupon(String couponCode, final DialogInterface dialog) {
		HashMap<String, String> map = new HashMap<String, String>();
		String token = SytevoApplication.getInstance().getRawLoginToken();
		// Without a login token, the dialog closes and no request is sent.
		if (StringUtil.isEmpty(token)) {
			dialog.dismiss();
			APPUtils.showToast(context, "请先登录", Toast.LENGTH_SHORT);
		} else {

			map.put("hwToken", token);
			map.put("code", couponCode);
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.show();
			HttpRestClient.post(ApiConfig.COUPON_ADDCOUPON_V2, map, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						int code = response.getInt("code");
						String msg = response.getJSONObject("data").getString("msg");
						if (code == ApiConfig.RESULTCODE_SUCESS) {// 添加成功
							APPUtils.showToast(context, msg, Toast.LENGTH_SHORT);
							dialog.dismiss();
							// Reloads from page 1, as a refresh does, so that pages already shown
							// are not appended again.
							currentPage = 1;
							myRefreshListView.setHasMore(true);
							getData(currentPage);
						} else {
							builder.getEditText().setError(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						APPUtils.showToast(context, "添加失败：" + e.getMessage(), Toast.LENGTH_SHORT);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					try {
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
					// Called after either outcome, so the progress dialog opened above always
					// closes.
					progressDialog.dismiss();
				}

			});
		}
	}

	@Override
	protected String getTitleName() {
		return "优惠券";
	}

	/**
	 * Renders the activity's list field directly; getItemId always returns 0.
	 */
	class CouponListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public CouponListAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Each row view is inflated once and its child views are cached in a ViewHolder stored
			// as the tag for reuse.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_coupon, null);
				mHolder.rootView = convertView.findViewById(R.id.root);
				mHolder.nameTextView = (TextView) convertView.findViewById(R.id.listview_coupon_name);
				mHolder.codeTextView = (TextView) convertView.findViewById(R.id.listview_coupon_code);
				mHolder.expireTextView = (TextView) convertView.findViewById(R.id.listview_coupon_expire);
				mHolder.isusedTextView = (TextView) convertView.findViewById(R.id.listview_coupon_isused);
				mHolder.timesTextView = (TextView) convertView.findViewById(R.id.listview_coupon_times);
				mHolder.circleImageView = (ImageView) convertView.findViewById(R.id.listview_coupon_circle);
				mHolder.amtTextView = (TextView) convertView.findViewById(R.id.listview_coupon_amt);
				mHolder.selectOuterView = convertView.findViewById(R.id.listview_coupon_select_outer);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			Coupon coupon = list.get(position);
			// Type 1 shows an amount whose currency sign is drawn at 70% size. Type 2 shows a
			// discount whose last character is shrunk. For example, coupon_rate 0.2 gives (1 -
			// 0.2) * 10 = 8.0, which is passed to subZeroAndDot before "折" is appended.
			if(coupon.getActivity_type()==1){
				String string = "￥"+DataUtil.subZeroAndDot(coupon.getCoupon_rate()+"");
			    SpannableString spannableString = new SpannableString(string);  
			    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);  
			    spannableString.setSpan(relativeSizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				mHolder.amtTextView.setText(spannableString);
			}else if(coupon.getActivity_type()==2){
				String string = (DataUtil.subZeroAndDot((1-coupon.getCoupon_rate())*10+""))+"折";
			    SpannableString spannableString = new SpannableString(string);  
			    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);  
			    spannableString.setSpan(relativeSizeSpan, string.length()-1, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			    mHolder.amtTextView.setText(spannableString);  
			}
			
			mHolder.nameTextView.setText(""+coupon.getName());
			mHolder.codeTextView.setText("使 用 码:" + coupon.getCoupon_code());
			// Remaining uses are allow_times minus occupy_times. A negative allow_times yields a
			// negative count, which the unlimited branch below overwrites.
			mHolder.timesTextView.setText("可用次数:" + (coupon.getAllow_times() - coupon.getOccupy_times()));
			int left = coupon.getAllow_times() - coupon.getOccupy_times();
			// Gray colors and a hidden select mark are reset on every bind because rows are
			// recycled. The branches below change only what differs.
			mHolder.isusedTextView.setTextColor(getResources().getColor(R.color.solid_gray));
			mHolder.circleImageView.setBackgroundResource(R.drawable.circle_solid_gray);
			mHolder.selectOuterView.setVisibility(View.GONE);
			// For example, allow_times -1 with occupy_times 2 gives -3 and reaches the unlimited
			// branch, while 2 with 2 gives 0 and shows "used".
			if(left<=0){
				if(coupon.getAllow_times()<0){
					mHolder.timesTextView.setText("可用次数:不限制");
					mHolder.isusedTextView.setTextColor(getResources().getColor(R.color.solid_blue));
					mHolder.circleImageView.setBackgroundResource(R.drawable.circle_solid_blue);
					mHolder.isusedTextView.setText("可使用");
					if(select){
						mHolder.selectOuterView.setVisibility(View.VISIBLE);
					}
				}else{
				mHolder.isusedTextView.setText("已使用");
				}
			}else{
			// Only coupons with uses left reach the expiry check. In select mode, only rows marked
			// usable show the select mark.
			if (coupon.getIs_expired() == 0) {
				mHolder.isusedTextView.setTextColor(getResources().getColor(R.color.solid_blue));
				mHolder.circleImageView.setBackgroundResource(R.drawable.circle_solid_blue);
				mHolder.isusedTextView.setText("可使用");
				if(select){
					//选择优惠券
					mHolder.selectOuterView.setVisibility(View.VISIBLE);
				}
			}else{
				mHolder.isusedTextView.setText("已过期");
			}
			}
			mHolder.expireTextView.setText("过期时间:" + coupon.getExpired_time());
			return convertView;
		}

	}

	/**
	 * Caches a row's child views, so getView avoids repeated findViewById calls on recycled rows.
	 */
	static class ViewHolder {
		// 优惠卷名称
		TextView nameTextView;
		// 优惠卷过期时间
		TextView expireTextView;
		// 可用次数
		TextView timesTextView;
		// 优惠卷使用状态
		TextView isusedTextView;
		// 优惠码
		TextView codeTextView;
		ImageView circleImageView;
		TextView amtTextView;
		@SuppressWarnings("unused")
		View rootView;
		// 选择按钮
		View selectOuterView;
	}

}
