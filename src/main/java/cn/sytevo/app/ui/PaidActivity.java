/*
 * Lists the signed-in user's orders and opens the details of a tapped order. onCreate binds the
 * views, and init wires the back button, the row click and the empty-view retry, then starts the
 * first load. Every load runs through GetDataTask, which replaces the contents of the shared list
 * and tells UnpaidAdapter to redraw. A tap fetches that order's details on a plain thread, handles
 * the reply on the UI thread, and starts OrderDetailActivity. When that screen returns result code
 * 100, the list reloads. Both paths share the progressDialog field. A token-expired or
 * not-logged-in code logs the user out and opens LoginActivity.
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
 * 已支付订单列表。
 *
 */
public class PaidActivity extends BaseActivity {

	private UnpaidAdapter adapter;
	private SytevoApplication app = SytevoApplication.getInstance();
	private ListView listView;
	/**
	 * Shared by the adapter and GetDataTask; a reload changes only its contents with clear and
	 * addAll, so this instance stays the one the adapter reads.
	 */
	private List<OrderBean> list = new ArrayList<OrderBean>();

	private GetDataTask task;
	private Context context;
	/**
	 * After each load it shows either the retry prompt or the no-orders text, and a click on it
	 * starts another load.
	 */
	private TextView emptyView;//空内容布局
	private TextView titleTextView;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unpaid);

		listView = (ListView) findViewById(R.id.act_unpaid_listview);
		titleTextView=(TextView)findViewById(R.id.title);
		emptyView=(TextView)findViewById(R.id.empty);
		listView.setEmptyView(emptyView);
		context = this;

		init();
	}

	private void init() {
		titleTextView.setText("已支付订单");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly, which matches the rows because getCount returns
				// list.size().
				String orderNo = list.get(position).getSys_trade_no();
				getDtails(orderNo, position);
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
				// Blanks the prompt so it does not show while the retry is loading.
				emptyView.setText("");
				task=new GetDataTask();
				task.execute(1); 
			}
		});
		
		task=new GetDataTask();
		task.execute(1); 
		
	}

	/**
	 * Closes any dialog still showing before creating a new one, then sends the GET on a
	 * background thread. runOnUiThread posts parsing and navigation back to the UI thread, because
	 * toasts, dialogs and startActivity must run there.
	 */
	protected void getDtails(String orderNo, final int position) {
		final String token=app.getLoginToken();

		closeProgressDialog();
		progressDialog=CustomProgressDialog.createDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Thread(){
			public void run() {
				final String url=String.format(ApiConfig.GET_ORDER_DETAIL,orderNo,token);
				final String result=HttpUtil.sendGet(url, "utf-8");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty reply counts as a network failure.
						if(StringUtil.isEmpty(result)){
							APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
							
							closeProgressDialog();
						}else{
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code=jsonObject.getInt("code");
								if(code!=ApiConfig.RESULTCODE_SUCESS){
									closeProgressDialog();
									// After logging out, opening the login screen and finishing,
									// it still reads msg and shows the failure toast.
									if(code == ApiConfig.RESULTCODE_TOKEN_EXPIRED || code == ApiConfig.RESULTCODE_NOLOGIN){
										app.logout();
										APPUtils.showToast(context,"未登录或者登录信息过期，请重新登录。", Toast.LENGTH_SHORT);
										Intent intent = new Intent(PaidActivity.this, LoginActivity.class);
										startActivity(intent);
										finish();
									}
									String msgString=jsonObject.getString("msg");
									APPUtils.showToast(context,"获取详情失败。"+msgString, Toast.LENGTH_SHORT);
								}else{
									String data=jsonObject.getString("data");
									Gson gson=new Gson();
									OrderDetails orderDetails=gson.fromJson(data, OrderDetails.class);
									closeProgressDialog();
									Intent intent=new Intent(PaidActivity.this, OrderDetailActivity.class);
									intent.putExtra("order", orderDetails);
									intent.putExtra("orderBrief", list.get(position));
									// onActivityResult never checks the 1001 request code; only
									// the result code decides whether to reload.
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
			};
		}.start();
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child screen that returns result code 100 triggers a full reload.
		if(resultCode==100){
			task=new GetDataTask();
			task.execute(1); 
		}
	}

	class UnpaidAdapter extends BaseAdapter {

		LayoutInflater inflater = LayoutInflater.from(PaidActivity.this);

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
			// Every row reports id 0, so the id argument in onItemClick carries no meaning; the
			// row is found by position instead.
			return 0;
		}

		@Override
		@Deprecated
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row and finds its views once, then stores them in the tag so recycled
			// rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_unpaid, null);
				viewHolder.stateTextView = (TextView) convertView.findViewById(R.id.listview_unpaid_state);
				viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.listview_unpaid_title);
				viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.listview_unpaid_date);
				viewHolder.tradeNoTextView = (TextView) convertView.findViewById(R.id.listview_unpaid_tradeno);
				viewHolder.totalTextView = (TextView) convertView.findViewById(R.id.listview_unpaid_total);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			OrderBean orderBean = list.get(position);
			viewHolder.tradeNoTextView.setText("订单号:"+orderBean.getSys_trade_no());
			// Only 0 and 1 set the state text; any other value leaves whatever text the reused
			// view already holds.
			if(orderBean.getPay_status()==0){
				viewHolder.stateTextView.setText("未支付");
			}else if(orderBean.getPay_status()==1){
				viewHolder.stateTextView.setText("已支付");
			}
			viewHolder.titleTextView.setText(orderBean.getTour_name());
			viewHolder.dateTextView.setText("旅行时间:"+orderBean.getStart_time());
			viewHolder.totalTextView.setText("总金额:"+orderBean.getTotal_amt());
			return convertView;
		}
	}
	
	/**
	 * 关闭进度条
	 */
	private void closeProgressDialog(){
		// The null check lets this run before any dialog exists.
		if (progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	class GetDataTask extends AsyncTask<Integer, Void, String>{

		@Override
		protected String doInBackground(Integer... params) {
			// With no arguments, or later with no token, it returns an empty string, which
			// onPostExecute reports as a network failure. init always passes 1, and only the count
			// of arguments matters here.
			if(params.length==0){
				return "";
			}else{
				String tokenString=app.getLoginToken();
				if(StringUtil.isEmpty(tokenString)){
					return "";
				}else{
					// The first execute argument is not used; the fixed values 1, 1 and 100 plus
					// the token fill ApiConfig.GET_ORDER_LIST.
					final String url=String.format(ApiConfig.GET_ORDER_LIST, 1,1,100,tokenString);
					return HttpUtil.sendGet(url, "utf-8");
				}
			}
			
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Set first so the empty view offers a retry after any failure; the no-orders text
			// below replaces it when the list is simply empty.
			emptyView.setText("点击重新加载");
			if (progressDialog != null&&progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if(StringUtil.isEmpty(result)){
				APPUtils.showToast(context, "获取失败，请检查网络.", Toast.LENGTH_LONG);
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code=jsonObject.getInt("code");
					if(code==ApiConfig.RESULTCODE_SUCESS){
						// Expects the orders as a JSON array in data.orderList, which Gson turns
						// into a list of OrderBean.
						String orderlistString = jsonObject.getJSONObject("data").getString("orderList");
						Gson gson=new Gson();
						ArrayList<OrderBean> tmp = gson.fromJson(orderlistString, new TypeToken<List<OrderBean>>() {
						}.getType());
						// Gson yields null when orderList holds JSON null; in that case the old
						// rows are kept.
						if(tmp==null){
							APPUtils.showToast(context, "加载失败(NULL)。", Toast.LENGTH_SHORT);
						}else{
							if(tmp.size()==0){
								APPUtils.showToast(context, "当前没有已支付订单", Toast.LENGTH_SHORT);
								emptyView.setText("当前没有已支付订单");
							}
							// An empty result still clears the old rows, so the empty view appears
							// with the no-orders text.
							list.clear();
							list.addAll(tmp);
							adapter.notifyDataSetChanged();
						}
					}else if(code == ApiConfig.RESULTCODE_TOKEN_EXPIRED || code == ApiConfig.RESULTCODE_NOLOGIN){
						app.logout();
						APPUtils.showToast(context,"未登录或者登录信息过期，请重新登录。", Toast.LENGTH_SHORT);
						Intent intent = new Intent(PaidActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
						// For this code the message is read from data.msg after the screen has
						// started finishing; if it is missing, the catch shows "加载失败" instead.
						String msg = jsonObject.getJSONObject("data").getString("msg");
						APPUtils.showToast(context, msg, Toast.LENGTH_SHORT);
					}else{
						String msg = jsonObject.getJSONObject("data").getString("msg");
						APPUtils.showToast(context, msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// Malformed JSON or a missing code, data or orderList key all end here.
					e.printStackTrace();
					APPUtils.showToast(context, "加载失败", Toast.LENGTH_SHORT);
				}
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, showing a dialog the user cannot
			// dismiss; onPostExecute closes it.
			progressDialog=CustomProgressDialog.createDialog(PaidActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在加载数据...");
			progressDialog.show();
		}
		
	}
	
	/**
	 * Holds one row's views, found once when the row is inflated.
	 */
	static class ViewHolder {
		TextView stateTextView;
		TextView titleTextView;
		TextView dateTextView;
		TextView tradeNoTextView;
		TextView totalTextView;
		
	}

}
