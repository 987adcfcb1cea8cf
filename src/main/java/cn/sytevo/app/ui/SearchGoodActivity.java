/*
 * Searches tours by name and shows the results in a pull-to-refresh list that can load more pages.
 * The search button stores the text in searchName, shows a progress dialog, resets page to 1 and
 * starts GetDataTask for page 1. Pulling from the top reloads page 1 with the current text, and
 * pulling from the bottom asks for page + 1. GetDataTask fetches the page in the background, then
 * on the UI thread it either replaces or appends to list and advances page. A tap on the dimmed
 * root layout closes the screen.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytevo.hk.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchGoodActivity extends BaseActivity {

	private PullToRefreshListView listView;
	private GoodsAdapter adapter;
	private List<TourBrief> list = new ArrayList<TourBrief>();
	/**
	 * The shared ImageLoader instance, used by every row to fetch its thumbnail.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;

	private EditText searchEditText;
	private TextView searchBtn;
	private ImageButton clearSearch;

	private CustomProgressDialog progressDialog;

	private LinearLayout rootViewLayout;

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_good);
		searchEditText = (EditText) findViewById(R.id.et);
		searchBtn = (TextView) findViewById(R.id.search);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		rootViewLayout = (LinearLayout) findViewById(R.id.root_view);
		listView = (PullToRefreshListView) findViewById(R.id.act_search_good_list);
		// The list stays hidden until the first search makes it visible.
		listView.setVisibility(View.INVISIBLE);

		init();
	}

	protected void onResume() {
		super.onResume();
		// The dim backdrop is applied 300 ms after resuming. onPause makes it transparent again.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				rootViewLayout.setBackgroundColor(Color.parseColor("#55000000"));
			}
		}, 300);
	}

	protected void onPause() {
		super.onPause();
		rootViewLayout.setBackgroundColor(Color.parseColor("#00000000"));
	}

	/**
	 * The last page merged into list. It is reset to 1 by a new search or a top refresh, and
	 * raised only after a load-more succeeds.
	 */
	private int page = 1;
	// The text whose first page was asked for last; more pages are of it, even after an edit.
	private String searchName;

	private void init() {
		// GoodsAdapter's constructor reads context, so it must be set before the adapter is built
		// further down.
		context = this;
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String search = searchEditText.getText().toString();
				if (StringUtil.isEmpty(search)) {
					APPUtils.showToast(SearchGoodActivity.this,
							"请先输入要搜索的商品吧~~~~", Toast.LENGTH_SHORT);
					searchEditText.requestFocus();
				} else {
					UmengUtil.saveSearchGoods(getApplicationContext(), search);
					// Set before the task starts, because doInBackground reads this field to build
					// the query.
					searchName = search;
					progressDialog = CustomProgressDialog.createDialog(context);
					progressDialog.setMessage("正在加载...");
					progressDialog.setCanceledOnTouchOutside(true);
					progressDialog.show();
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									progressDialog.dismiss();
								}
							});

					// Going through PULL_FROM_START before BOTH leaves the current mode at
					// pull-from-start. onPostExecute then treats this search as a refresh and
					// replaces the list instead of appending to it.
					page = 1;
					listView.setVisibility(View.VISIBLE);
					listView.setMode(Mode.PULL_FROM_START);
					listView.setMode(Mode.BOTH);
					new GetDataTask().execute(1);
				}
			}
		});
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchBtn.performClick();
				}
				return false;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.getText().clear();
			}
		});

		rootViewLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With blank text, a refresh only shows a toast and ends the indicator. Without
				// onRefreshComplete the spinner would stay up.
				if (searchEditText.getText().toString().trim().equals("")) {
					APPUtils.showToast(context, "先输入要搜索的商品吧",
							Toast.LENGTH_SHORT);
					listView.onRefreshComplete();
					return;
				}
				String label = "最近刷新 "
						+ DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Pulling from the top takes the current text as the new searchName. Pulling from
				// the bottom keeps the old one, so with page 3 loaded it asks for page 4 of the
				// same query.
				if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
					searchName = searchEditText.getText().toString();
					new GetDataTask().execute(1);
				} else {
					new GetDataTask().execute(page + 1);
					UmengUtil.saveLoadMoreDataAccess(getApplicationContext());
				}
			}
		});

		adapter = new GoodsAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// PullToRefreshListView puts its loading header in front of the items, so adapter
				// index is position - 1.
				TourBrief bean = list.get(position - 1);
				Intent intent = new Intent();
				intent.setClass(context, TourDetailActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});

		// This listener does nothing, but it makes the toolbar clickable. Taps on it are then used
		// up there and do not reach a clickable parent such as the root layout, whose click
		// finishes the activity.
		findViewById(R.id.toolBar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		// The default image stands in while loading, for an empty URL and on failure. Images are
		// cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default)
				.resetViewBeforeLoading(false).delayBeforeLoading(0)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	class GoodsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GoodsAdapter() {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled. The child lookups happen only when a row is first inflated
			// and are kept in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listview_search_goods, null);
				holder = new ViewHolder();
				holder.priceTextView = (TextView) convertView
						.findViewById(R.id.listview_search_goods_price);
				holder.marketPriceTextView = (TextView) convertView
						.findViewById(R.id.listview_search_goods_market_price);
				holder.dicountTextView = (TextView) convertView
						.findViewById(R.id.listview_search_goods_discount);
				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.listview_search_goods_title);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.listview_search_goods_img);
				holder.soldOutView = (ImageView) convertView
						.findViewById(R.id.img_sold_out);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TourBrief bean = list.get(position);
			// The first image URL is shown. Without one the default image is shown, so a recycled
			// row does not keep the previous item's picture.
			if (bean.getTour_image_url() != null
					&& bean.getTour_image_url().length > 0) {
				imageLoader.displayImage(bean.getTour_image_url()[0].getUrl(),
						holder.imageView, options);
			} else {
				imageLoader.displayImage(null, holder.imageView, options);
			}
			// Status 2 shows the sold-out badge with a grey price background, and any other status
			// hides it with rose red. Both branches set both views, so a recycled row never keeps
			// stale styling.
			if (bean.getStatus() == 2) {
				holder.soldOutView.setVisibility(View.VISIBLE);
				holder.priceTextView
						.setBackgroundResource(R.drawable.bg_corner_dark_grey);
			} else {
				holder.soldOutView.setVisibility(View.GONE);
				holder.priceTextView
						.setBackgroundResource(R.drawable.bg_corner_rose_red);
			}
			holder.titleTextView.setText(bean.getName());
			holder.dicountTextView.setText(DataUtil.subZeroAndDot(bean
					.getDiscount()) + "折");
			holder.priceTextView.setText("￥"
					+ DataUtil.subZeroAndDot(bean.getSoldprice_yuan()));
			holder.marketPriceTextView.setText("￥"
					+ DataUtil.subZeroAndDot(bean.getMarketprice_yuan()));
			// The strike-through flag is OR-ed into the paint's current flags. Repeating it on a
			// recycled row changes nothing.
			holder.marketPriceTextView.getPaint().setFlags(
					holder.marketPriceTextView.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
			return convertView;
		}

	}

	/**
	 * Holds one row's child views, so getView does not look them up again on each bind.
	 */
	static class ViewHolder {
		TextView titleTextView;
		TextView dicountTextView;
		TextView priceTextView;
		TextView marketPriceTextView;
		ImageView imageView;
		ImageView soldOutView;
	}

	private class GetDataTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Page size is fixed at 10. The query is the one page 1 was asked for, so the second
			// page of "abc" is name=abc&pageNo=2&pageSize=10.
			return HttpUtil.sendGet(ApiConfig.SEARCH_TOURBYNAME
					+ "?name="
					+ URLEncoder.encode(searchName)
					+ "&pageNo=" + params[0] + "&pageSize=" + 10, "utf-8");
		}

		@Override
		protected void onPostExecute(String result) {
			// The indicator and the dialog are closed first, whatever the result, so a failed
			// request never leaves either on screen.
			listView.onRefreshComplete();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// An empty response is reported as a network problem, and the adapter is not notified.
			if (StringUtil.isEmpty(result)) {
				APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
			} else {
				try {
					JSONObject rootObject = new JSONObject(result);
					int code = rootObject.getInt("code");
					if (code == ApiConfig.RESULTCODE_SUCESS) {
						JSONObject dataObject = rootObject
								.getJSONObject("data");
						int totalPage = dataObject.getInt("totalPage");
						// A load-more past the last page stops here. For example, with page 3 and
						// totalPage 3 the test is 3 < 4, so a toast shows and nothing is appended.
						// A refresh skips this test.
						if (totalPage < (page + 1)
								&& listView.getCurrentMode() != Mode.PULL_FROM_START) {
							APPUtils.showToast(context, "没有更多数据了",
									Toast.LENGTH_SHORT);
							return;
						}
						String array = dataObject.getString("tourBriefList");
						Gson gson = new Gson();
						List<TourBrief> listtemp = gson.fromJson(array,
								new TypeToken<List<TourBrief>>() {
								}.getType());
						if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
							page = 1;
							list.clear();
							list.addAll(listtemp);
						} else {
							// A load-more onto an empty list appends nothing and leaves page
							// unchanged.
							if (list.size() > 0) {
								page = page + 1;
								list.addAll(listtemp);
							}
						}
					} else {
						// On a non-success code, data.msg is shown as a toast and the method
						// returns without redrawing.
						String msg = rootObject.getJSONObject("data")
								.getString("msg");
						APPUtils.showToast(context, msg, Toast.LENGTH_SHORT);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
				}
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}
}
