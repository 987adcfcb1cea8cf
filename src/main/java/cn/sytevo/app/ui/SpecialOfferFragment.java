/*
 * Shows a pull-to-refresh list of tour briefs loaded a page at a time, and opens a detail screen
 * for a tapped item. onCreateView only inflates and finds the list; onActivityCreated stores the
 * context, runs initView to wire listeners and the adapter, and then builds the image options.
 * GetDataTask fetches one page in the background and, on the main thread, either replaces the
 * shared list and resets page to 1 or appends to it and advances page; the adapter and the click
 * handler read that same list. The first load runs only when the list is empty and shows a
 * progress dialog that the task dismisses when it finishes.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.widget.CustomProgressDialog;
import cn.sytevo.app.widget.RoundedCornerImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytevo.hk.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecialOfferFragment extends BaseFragment {

	private Context context;
	private PullToRefreshListView listView;
	private SpecialOfferAdapter adapter;
	/**
	 * Shared by the adapter, the click handler and GetDataTask; it is changed only in
	 * onPostExecute, on the main thread.
	 */
	private List<TourBrief> list = new ArrayList<TourBrief>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private CustomProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setFragMentName("PersionalSpaceFragment");
		View contentView = inflater.inflate(R.layout.fragment_specialoffer,
				null);
		listView = (PullToRefreshListView) contentView
				.findViewById(R.id.frag_specialoffer_list);
		return contentView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		initView();
		// Built after initView has started the first task, but in the same main-thread callback,
		// so options is set before that task's onPostExecute can add rows.
		options  = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_default)
		.showImageForEmptyUri(R.drawable.image_default)
		.showImageOnFail(R.drawable.image_default) 
		.resetViewBeforeLoading(false) 
		.delayBeforeLoading(0)
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.considerExifParams(false)
		.bitmapConfig(Bitmap.Config.ARGB_8888) 
		.displayer(new SimpleBitmapDisplayer()) // default 
		.build();

	}

	/**
	 * Number of the last page loaded; loading more asks for page + 1, and page only goes up after
	 * such a page has been added.
	 */
	private int page = 1;
	private void initView() {
		// BOTH lets the list be pulled from either end: from the start reloads page 1, from the
		// end asks for the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = "最近刷新 "
						+ DateUtils.formatDateTime(getActivity()
								.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// The current mode tells which end was pulled; onPostExecute checks it again to
				// choose between replacing and appending.
				if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					new GetDataTask()
							.execute(1);
				} else {
					// 加载更多数据
					new GetDataTask()
							.execute(page + 1);
					UmengUtil.saveLoadMoreDataAccess(getActivity()
							.getApplicationContext());
				}
			}

		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});

		adapter = new SpecialOfferAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions are offset by one because the pull-to-refresh list puts its header row
				// at position 0: tapping the first tour gives arg2 = 1, which is list index 0.
				TourBrief item = list.get(arg2 - 1);
				Intent intent = new Intent();
				intent.setClass(getActivity(), TourDetailActivity.class);
				// putExtra only accepts the tour this way if TourBrief is Serializable or
				// Parcelable.
				intent.putExtra("bean", item);
				startActivity(intent);

			}
		});
		
		// When the fragment instance keeps its list, a rebuilt view shows the loaded tours again
		// without a new request or dialog.
		if(list.size() ==0)
		{
			new GetDataTask()
			.execute(1);
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// Cancelling only closes the dialog; the task keeps running, and onPostExecute checks
			// isShowing before dismissing.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					progressDialog.dismiss();
				}
			});
		}
		
	}

	class SpecialOfferAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SpecialOfferAdapter() {
			// Reads the fragment's context field, so the adapter must be created after
			// onActivityCreated has set it, as initView does.
			inflater = LayoutInflater.from(context);
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated once and its child views cached in the tag; a recycled row
			// reuses them.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_specialoffer,
						null);

				holder = new ViewHolder();
				holder.imageView = (RoundedCornerImageView) convertView
						.findViewById(R.id.listview_specialoffer_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.listview_specialoffer_title);
				holder.discountTextView = (TextView) convertView
						.findViewById(R.id.listview_specialoffer_discount);
				holder.priceTextView = (TextView) convertView
						.findViewById(R.id.listview_specialoffer_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			
			TourBrief temp = list.get(position);
			holder.imageView.setRadis(0.0f);
			// Only the first image URL is shown; when the array is null or empty, displayImage is
			// not called.
			if (temp.getTour_image_url() != null
					&& temp.getTour_image_url().length > 0) {
				imageLoader.displayImage(
						temp.getTour_image_url()[0].getUrl(),
						holder.imageView, options);
			}
			holder.title.setText(temp.getName());
			holder.discountTextView.setText(
					DataUtil.subZeroAndDot(temp.getDiscount()) + "折");
			holder.priceTextView.setText("￥" + DataUtil.subZeroAndDot(temp.getSoldprice_yuan()));
			return convertView;
		}

	}

	static class ViewHolder {
		RoundedCornerImageView imageView;
		TextView title;
		TextView discountTextView;
		TextView priceTextView;
	}

	private class GetDataTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// The page number passed to execute is the second format argument, between "AllCitys"
			// and the fixed values 2 and 10.
			return HttpUtil.sendGet(
					String.format(ApiConfig.TOURLIST,new Object[]{ 
							"AllCitys", 
							params[0], 
							2,
							10}),
							"utf-8");
		}

		@Override
		protected void onPostExecute(String result) {
			// Call onRefreshComplete when the list has been refreshed.
			listView.onRefreshComplete();
			// The dialog exists only after the first load; later refreshes find it already
			// dismissed or null.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// An empty response leaves the list untouched and skips notifyDataSetChanged.
			if (StringUtil.isEmpty(result)) {
				APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
			} else {
				try {

					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// A non-success code returns early, so the list and page stay as they were.
					if (code != ApiConfig.RESULTCODE_SUCESS) {
						APPUtils.showToast(context, "数据异常", Toast.LENGTH_SHORT);
						return;
					}
					JSONObject data = jsonObject.getJSONObject("data");
					int totalPage = data.getInt("totalPage");
					// When loading more, a missing next page stops here: with page = 3 and
					// totalPage = 3, 3 < 4 is true, so the toast shows and nothing is added. A
					// pull from the start goes on to reload.
					if (totalPage < page + 1) {
						if (listView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
							APPUtils.showToast(context, "没有更多数据了",
									Toast.LENGTH_SHORT);
							return;
						}
					}

					String tourBriefList = data.getString("tourBriefList");
					Gson gson = new Gson();
					List<TourBrief> listtemp = gson.fromJson(tourBriefList,
							new TypeToken<List<TourBrief>>() {
							}.getType());

					// A refresh replaces the whole list and resets the page counter to 1.
					if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
						page = 1;
						list.clear();
						list.addAll(listtemp);
					} else {
						// An append needs earlier items; with page = 1 and 10 items, a next page
						// of 10 gives page = 2 and 20 items. If the list is empty, the fetched
						// items are dropped and page stays the same.
						if (list.size() > 0) {
							page++;
							list.addAll(listtemp);
						}
					}

				} catch (Exception e) {
					// Any JSON or Gson failure ends with a toast; the code still falls through to
					// notifyDataSetChanged.
					e.printStackTrace();
					APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
				}
				// Runs after every non-empty response that did not return early, including after a
				// caught exception.
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}

		}
	}

}
