/*
 * Lists the user's orders and opens their details. GetDataTask loads the list in the background.
 * On the main thread it replaces the contents of list and refreshes UnpaidAdapter, and it runs
 * once at startup, again on a tap on the empty view, and again after the detail screen returns
 * result code 100. A tap on an item fetches that order's detail on a plain thread and switches
 * back with runOnUiThread. It then opens OrderDetailActivity with the detail and the list row.
 * Both loaders share progressDialog, and both handle an expired-token or not-logged-in code the
 * same way: log out, open LoginActivity and finish.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.OrderBean;
import cn.sytevo.app.bean.OrderDetails;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytevo.hk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 未支付订单
 */
public class UnPaidActivity extends BaseActivity {

	private Context context;
	/**
	 * Replaced for each load because an AsyncTask instance can be executed only once.
	 */
	private GetDataTask task;
	private ListView listView;
	private TextView emptyView;
	private UnpaidAdapter adapter;
	private SytevoApplication app = SytevoApplication.getInstance();
	/**
	 * Backing data for the adapter. onPostExecute replaces it on the main thread, and item
	 * positions index into it directly.
	 */
	private List<OrderBean> list = new ArrayList<OrderBean>();
	/**
	 * Shared by the list task and the detail request; closeProgressDialog dismisses the current
	 * one before getDtails creates another.
	 */
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unpaid);

		listView = (ListView) findViewById(R.id.act_unpaid_listview);
		emptyView = (TextView) findViewById(R.id.empty);
		// The ListView shows emptyView whenever the adapter has no rows; its click handler below
		// makes it a reload button.
		listView.setEmptyView(emptyView);

		context = this;

		init();

	}

	private void init() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				final String orderNo = list.get(arg2).getSys_trade_no();
				getDtails(orderNo, arg2);
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new UnpaidAdapter();
		listView.setAdapter(adapter);

		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared during loading; onPostExecute always sets the reload prompt again.
				emptyView.setText("");
				task = new GetDataTask();
				task.execute(1);
			}
		});

		task = new GetDataTask();
		task.execute(1);

	}

	protected void getDtails(final String orderNo, final int position) {
		final String token = app.getLoginToken();

		// Dismisses any dialog still showing before the field is pointed at a new one.
		closeProgressDialog();
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				// Blocking request on the worker thread; an empty result is treated as a network
				// failure on the main thread.
				final String result = HttpUtil.sendGet(
						String.format(ApiConfig.GET_ORDER_DETAIL, orderNo,
								token), "utf-8");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (StringUtil.isEmpty(result)) {
							APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
							closeProgressDialog();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code != ApiConfig.RESULTCODE_SUCESS) {
									closeProgressDialog();
									// After logging out and leaving, execution continues, so the
									// failure toast with the server's "msg" is also shown.
									if (code == ApiConfig.RESULTCODE_TOKEN_EXPIRED || code == ApiConfig.RESULTCODE_NOLOGIN) {
										app.logout();
										APPUtils.showToast(
												context,
												"未登录或者登录信息过期，请重新登录。",
												Toast.LENGTH_SHORT);
										Intent intent = new Intent(
												UnPaidActivity.this,
												LoginActivity.class);
										startActivity(intent);
										finish();
									}
									String msgString = jsonObject
											.getString("msg");
									APPUtils.showToast(context, "获取详情失败。"
											+ msgString,
											Toast.LENGTH_SHORT);
								} else {
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									OrderDetails od = gson.fromJson(data,
											OrderDetails.class);
									closeProgressDialog();
									Intent intent = new Intent(
											UnPaidActivity.this,
											OrderDetailActivity.class);
									intent.putExtra("order", od);
									intent.putExtra("orderBrief", list.get(position));
									// onActivityResult ignores this request code and reloads only
									// when the result code is 100.
									startActivityForResult(intent, 1001);
								}
							} catch (Exception e) {
								e.printStackTrace();
								closeProgressDialog();
								APPUtils.showToast(context, "获取详情失败", Toast.LENGTH_SHORT);
							}

						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100) {
			task = new GetDataTask();
			task.execute(1);
		}

	}

	class UnpaidAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(UnPaidActivity.this);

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
		@Deprecated
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder stored as the view tag. Status text is set
			// only for pay_status 0 (unpaid) and 1 (paid).
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_unpaid, null);
				viewHolder.stateTextView = (TextView) convertView
						.findViewById(R.id.listview_unpaid_state);
				viewHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.listview_unpaid_title);

				viewHolder.dateTextView = (TextView) convertView
						.findViewById(R.id.listview_unpaid_date);
				viewHolder.tradeNoTextView = (TextView) convertView
						.findViewById(R.id.listview_unpaid_tradeno);
				viewHolder.totalTextView = (TextView) convertView
						.findViewById(R.id.listview_unpaid_total);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			OrderBean order = list.get(position);
			viewHolder.tradeNoTextView.setText("订单号:" + order.getSys_trade_no());
			if (order.getPay_status() == 0) {
				viewHolder.stateTextView.setText("未支付");
			} else if (order.getPay_status() == 1) {
				viewHolder.stateTextView.setText("已支付");
			}
			viewHolder.titleTextView.setText(order.getTour_name());
			viewHolder.dateTextView.setText("旅行时间:" + order.getStart_time());
			viewHolder.totalTextView.setText("总金额:" + order.getTotal_amt());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView stateTextView;
		TextView titleTextView;
		TextView dateTextView;
		TextView totalTextView;
		TextView tradeNoTextView;
	}

	/**
	 * The Integer parameter only has to be present; with no arguments or no login token, it
	 * returns "" without a request, and that shows the network-failure toast.
	 */
	class GetDataTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.createDialog(UnPaidActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在加载数据...");
			progressDialog.show();

		}

		@Override
		protected String doInBackground(Integer... params) {
			if (params.length == 0) {
				return "";
			}
			String tokenString = app.getLoginToken();
			if (StringUtil.isEmpty(tokenString)) {
				return "";
			}
			// The fixed numeric arguments and the token are put into the GET_ORDER_LIST format
			// string.
			return HttpUtil.sendGet(String.format(ApiConfig.GET_ORDER_LIST, 1,
					0, 100, tokenString), "utf-8");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Set before the result is checked, so every outcome leaves the empty view with the
			// reload prompt.
			emptyView.setText("点击重新加载");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (StringUtil.isEmpty(result)) {
				APPUtils.showToast(context, "获取失败，请检查网络.", Toast.LENGTH_LONG);
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				if (code != ApiConfig.RESULTCODE_SUCESS) {
					if (code == ApiConfig.RESULTCODE_TOKEN_EXPIRED || code == ApiConfig.RESULTCODE_NOLOGIN) {
						app.logout();
						APPUtils.showToast(context,
								"未登录或者登录信息过期，请重新登录。",
								Toast.LENGTH_SHORT);
						Intent intent = new Intent(UnPaidActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
					// On error codes the message is read from data.msg; if that is missing, the
					// throw lands in the catch below and shows the generic failure toast.
					String msg = jsonObject.getJSONObject("data").getString(
							"msg");
					APPUtils.showToast(context, msg, Toast.LENGTH_SHORT);
					return;
				}
				String orderlistString = jsonObject.getJSONObject("data")
						.getString("orderList");
				Gson gson = new Gson();
				List<OrderBean> tmp = gson.fromJson(orderlistString,
						new TypeToken<List<OrderBean>>() {
						}.getType());
				// Gson returns null for a JSON null; the current rows are then kept.
				if (tmp == null) {
					APPUtils.showToast(context, "加载失败(NULL)。", Toast.LENGTH_SHORT);
					return;
				}
				// An empty list still goes on to clear the rows, so the empty view appears with
				// the no-orders text.
				if (tmp.size() == 0) {
					APPUtils.showToast(context, "没有未支付订单", Toast.LENGTH_SHORT);
					emptyView.setText("没有未支付订单");
				}
				list.clear();
				list.addAll(tmp);
				adapter.notifyDataSetChanged();

			} catch (Exception e) {
				e.printStackTrace();
				APPUtils.showToast(context, "加载失败", Toast.LENGTH_SHORT);
			}
		}
	}

	private void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
