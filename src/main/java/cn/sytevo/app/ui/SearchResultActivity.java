/*
 * Shows a pull-to-refresh, paged list of tours for one destination and opens a tour's detail
 * screen when a row is tapped. The destination comes from the launching intent, and an empty value
 * falls back to a search over all cities. Each pull starts a GetDataTask that fetches one page
 * over HTTP in the background. Back on the UI thread, the task either replaces the shared list
 * (pull from the top) or appends to it (pull from the bottom) and advances page. It then asks
 * MallAdapter to redraw from that same list.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytevo.hk.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {

	private Context context;
	/**
	 * Backing data for MallAdapter. It is changed only in GetDataTask.onPostExecute, which runs on
	 * the UI thread, so the adapter never sees a half-built list.
	 */
	private List<TourBrief> list = new ArrayList<TourBrief>();
	private MallAdapter adapter;
	private PullToRefreshListView listView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Number of the last page merged into list. It starts at 1 because the server's page numbers
	 * start at 1, and a bottom pull asks for page + 1.
	 */
	private int page = 1;
	/**
	 * Destination sent, URL-encoded, as the first argument of the tour-list query.
	 */
	private String city = "AllCitys";
	private CustomProgressDialog progressDialog;
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_search_result);
		titleTextView = (TextView) findViewById(R.id.title);
		listView = (PullToRefreshListView) findViewById(R.id.act_search_result_list);
		context = this;
		// Without a "dst" extra, getStringExtra returns null, which the empty check below turns
		// into the all-cities value.
		city = getIntent().getStringExtra("dst");
		if (StringUtil.isEmpty(city)) {
			city = "AllCitys";
			titleTextView.setText("所有");
		} else {
			titleTextView.setText(city);
		}
		initView();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_default).showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default).resetViewBeforeLoading(false).delayBeforeLoading(0)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).build();
	}

	private void initView() {
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = "最近刷新 "
						+ DateUtils.formatDateTime(context
								.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A top pull reloads page 1 and later replaces the list; a bottom pull asks for
				// the page after the last merged one, e.g. page 3 after pages 1 and 2.
				if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
					new GetDataTask().execute(1);
				} else {
					new GetDataTask().execute(page + 1);
				}
			}
		});
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		adapter = new MallAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The click position runs one ahead of the list index, so position 1 opens
				// list.get(0).
				TourBrief tourBrief = list.get(arg2 - 1);
				Intent intent = new Intent();
				intent.setClass(context, TourDetailActivity.class);
				intent.putExtra("bean", tourBrief);
				startActivity(intent);
			}
		});
		// On a fresh screen the first page is requested and a cancelable loading dialog covers the
		// wait. The back button listener is attached only inside this branch.
		if (list.size() == 0) {
			new GetDataTask().execute(1);
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setMessage("正在加载...");
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			// Cancelling the dialog only hides it; the request keeps running and its result is
			// still merged.
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					progressDialog.dismiss();
				}
			});
			findViewById(R.id.back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchResultActivity.this.finish();
				}
			});
		}
	}

	static class ViewHolder {
		ImageView imageView;
		TextView titleTextView;
		TextView priceTextView;
		TextView marketPriceTextView;
		ImageView soldOutView;
		TextView discounTextView;
	}

	/**
	 * Renders rows straight from the activity's list, so every change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	class MallAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_mall, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.listview_mall_img);
				viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.listview_mall_title);
				viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.listview_mall_price);
				viewHolder.marketPriceTextView = (TextView) convertView.findViewById(R.id.listview_mall_market_price);
				// The strike-through flag is set once, when the row is inflated, and stays on the
				// recycled view for later rows.
				viewHolder.marketPriceTextView.getPaint().setFlags(viewHolder.marketPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
				viewHolder.soldOutView = (ImageView) convertView.findViewById(R.id.img_sold_out);
				viewHolder.discounTextView = (TextView) convertView.findViewById(R.id.listview_mall_discount);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			TourBrief tourBrief = list.get(position);
			// A tour with no images passes a null URI. The loader then shows the empty-URI
			// placeholder set in options instead of the image from the row this view last showed.
			if(tourBrief.getTour_image_url()!=null&&tourBrief.getTour_image_url().length>0){
				imageLoader.displayImage(tourBrief.getTour_image_url()[0].getUrl(), viewHolder.imageView, options);
			} else {
				imageLoader.displayImage(null, viewHolder.imageView, options);
			}
			// Both branches set the same four properties, because a recycled view still carries
			// the look of its previous row.
			if (tourBrief.getStatus() == 2)// 下线
			{
				viewHolder.soldOutView.setVisibility(View.VISIBLE);
				viewHolder.priceTextView.setTextColor(getResources().getColor(R.color.gray_color_text));
				viewHolder.discounTextView.setBackgroundResource(R.drawable.bg_corner_dark_grey);
				viewHolder.priceTextView.setBackgroundResource(R.drawable.jiaqian_soldout);
			} else {
				viewHolder.soldOutView.setVisibility(View.GONE);
				viewHolder.priceTextView.setTextColor(getResources().getColor(R.color.red_color_text));
				viewHolder.discounTextView.setBackgroundResource(R.drawable.bg_corner_rose_red);
				viewHolder.priceTextView.setBackgroundResource(R.drawable.jiaqian);
			}
			viewHolder.titleTextView.setText(tourBrief.getName());
			viewHolder.priceTextView.setText(""		+ DataUtil.subZeroAndDot(tourBrief.getSoldprice_yuan()));
			viewHolder.discounTextView.setText(DataUtil.subZeroAndDot(tourBrief.getDiscount())+ "折");
			viewHolder.marketPriceTextView.setText("市场价"+ "￥"+ DataUtil.subZeroAndDot(tourBrief.getMarketprice_yuan()));
			return convertView;
		}
	}

	private class GetDataTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Requests the page given to execute for the current city, with fixed third and fourth
			// query arguments.
			return HttpUtil.sendGet(String.format(ApiConfig.TOURLIST,URLEncoder.encode(city), params[0], 1, 10), "utf-8");//页码从1开始
		}

		@Override
		protected void onPostExecute(String result) {
			// Ends the pull indicator and closes the first-load dialog before any early return, so
			// neither stays on screen after an error.
			listView.onRefreshComplete();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (StringUtil.isEmpty(result)) {
				APPUtils.showToast(context, "请检查网络",Toast.LENGTH_SHORT);
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// When the result code is not success, the server's message is read from data.msg
				// and shown, and the list is left as it was.
				if (jsonObject.getInt("code") != ApiConfig.RESULTCODE_SUCESS) {
				    String msgsString  = jsonObject.getJSONObject("data").getString("msg");
				    APPUtils.showToast(context, "" + msgsString, Toast.LENGTH_SHORT);
					return;
				}
				JSONObject data = jsonObject.getJSONObject("data");
				int totalPage = data.getInt("totalPage");
				// A bottom pull past the last page stops here, e.g. totalPage 2 with page 2 gives
				// 2 < 3. The list is not changed and the adapter is not notified.
				if (totalPage < page + 1 && listView.getCurrentMode() != Mode.PULL_FROM_START) {
					APPUtils.showToast(context, "没有更多数据了",Toast.LENGTH_SHORT);
					return;
				}
				String tourBriefList = data.getString("tourBriefList");

				Gson gson = new Gson();
				List<TourBrief> listtemp = gson.fromJson(tourBriefList,new TypeToken<List<TourBrief>>() {}.getType());
				// A top pull resets the paging and replaces everything with page 1. A bottom pull
				// appends and counts the page as merged, but only when the list already holds
				// rows.
				if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
					page = 1;
					list.clear();
					list.addAll(listtemp);
				} else {
					if(list.size()>0){
						page++;
						list.addAll(listtemp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				APPUtils.showToast(context, "请求失败",Toast.LENGTH_SHORT);
			}
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
}
