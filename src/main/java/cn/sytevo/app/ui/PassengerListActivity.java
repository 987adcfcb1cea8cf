/*
 * Lists the user's saved passengers and opens ModifyPassengerActivity for a tapped row or
 * AddPassengerActivity from the header's add button. Both child screens start with REQUEST_CODE,
 * and any result equal to NEETD_UPDATE triggers a fresh fetch. GetPassengerData shows the shared
 * progress dialog, runs the GET off the UI thread, then swaps in the parsed list and redraws
 * PassengerAdapter. Token-expired or not-logged-in replies log the user out and open
 * LoginActivity.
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
import cn.sytevo.app.bean.Passenger;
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

public class PassengerListActivity extends BaseActivity {

	/**
	 * The same request code is used for every child screen, including login.
	 */
	public static final int REQUEST_CODE = 0;
	/**
	 * The result code a child returns to ask for a reload; onActivityResult compares only this.
	 */
	public static final int NEETD_UPDATE = 100;
	private ListView listView;
	private PassengerAdapter adapter;
	/**
	 * onPostExecute reassigns this field; the adapter reads it through the outer instance on each
	 * call, so it always sees the current list.
	 */
	private List<Passenger> list = new ArrayList<Passenger>();
	private CustomProgressDialog progressDialog;

	private SytevoApplication app=SytevoApplication.getInstance();
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger);
		context=this;

		init();
		
		// Runs after init, so the adapter already exists when onPostExecute calls
		// notifyDataSetChanged.
		new GetPassengerData().execute();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.act_passenger_listview);
		adapter = new PassengerAdapter();
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PassengerListActivity.this, ModifyPassengerActivity.class);
				// Passes the tapped Passenger as an extra, which compiles only if Passenger is
				// Serializable or Parcelable.
				intent.putExtra("bean", list.get(position));
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		// Turns the header's right view into the add button.
		findViewById(R.id.layout_header_2_right_view).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.layout_header_2_right_view)).setText("添加");
		findViewById(R.id.layout_header_2_right_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PassengerListActivity.this, AddPassengerActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
	}

	/**
	 * 关闭进度对话框
	 */
	private void closeProgressDialog(){
		// The null check lets this run before the first fetch has created a dialog.
		if (progressDialog != null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is ignored, so any child, including the login screen, can trigger a refetch.
		if(resultCode==NEETD_UPDATE){
			new GetPassengerData().execute();
		}
	}

	class PassengerAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(PassengerListActivity.this);

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int location) {
			return list.get(location);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row and finds its views once, then keeps them in the tag for recycled
			// rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_passenger, null);
				viewHolder = new ViewHolder();
				viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.listview_passenger_title);
				viewHolder.birthdayTextView = (TextView) convertView.findViewById(R.id.listview_passenger_birthday);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Passenger passenger = list.get(position);
			viewHolder.titleTextView.setText(passenger.getContact_name());
			viewHolder.birthdayTextView.setText(passenger.getBirthday());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView titleTextView;
		TextView birthdayTextView;
	}
	
	class GetPassengerData extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closes a dialog left by an earlier fetch before the field is overwritten.
			closeProgressDialog();
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = String.format(ApiConfig.USER_QUERYCONTACT,app.getLoginToken());
			return HttpUtil.sendGet(url, "utf-8");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if(StringUtil.isEmpty(result)){
				APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code=jsonObject.getInt("code");
					if(code==ApiConfig.RESULTCODE_SUCESS){
						// The passengers are expected as a JSON array under data.passengersList.
						String data=jsonObject.getJSONObject("data").getString("passengersList");
						Gson gson=new Gson();
						// Assigns a new list to the field rather than refilling the old one, which
						// the adapter handles because it reads the field each time.
						list=gson.fromJson(data, new TypeToken<List<Passenger>>() {
						}.getType());
						if(list!=null){
							if(list.size()==0){
								APPUtils.showToast(context, "还未添加常用联系人", Toast.LENGTH_SHORT);
							}
							adapter.notifyDataSetChanged();
						}else{
							// A null list value means no passengers; the adapter needs a list.
							list=new ArrayList<Passenger>();
							adapter.notifyDataSetChanged();
						}
					}else if(code == ApiConfig.RESULTCODE_TOKEN_EXPIRED || code == ApiConfig.RESULTCODE_NOLOGIN){
						app.logout();
						APPUtils.showToast(context,"未登录或者登录信息过期，请重新登录。", Toast.LENGTH_SHORT);
						Intent intent = new Intent(context, LoginActivity.class);
						// Unlike the other error paths, this screen stays open, so coming back
						// from login with NEETD_UPDATE refetches.
						startActivityForResult(intent, REQUEST_CODE);
					}else{
						String msg=jsonObject.getJSONObject("data").getString("msg");
						// Other error codes clear the rows before showing the server's data.msg.
						list=new ArrayList<Passenger>();
						adapter.notifyDataSetChanged();
						APPUtils.showToast(context, ""+msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// Any parse failure, such as a missing code or data key, also closes this
					// screen.
					APPUtils.showToast(context, "获取数据失败", Toast.LENGTH_SHORT);
					finish();
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			closeProgressDialog();
		}

	}

	@Override
	protected String getTitleName() {
		return "常用旅客信息";
	}
}
