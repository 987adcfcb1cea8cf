/*
 * Shows a paged list of tour packages fetched from the server, with pull-down to reload page 1,
 * pull-up to append the next page, and a popup of four filter lists. GetDataTask sends an HTTP GET
 * off the main thread using the current picks in selectedPosition. Its onPostExecute replaces or
 * appends to the shared list, advances page and lets MallAdapter redraw. getFilterData fills the
 * four option arrays once, with entry 0 meaning unfiltered. showPopWindow lets TextAdapter rows
 * write picks straight into selectedPosition, and its OK button resets paging, rebuilds the header
 * through initHeader and reloads page 1.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.bean.TourBrief;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MallFragment extends BaseFragment {

	/**
	 * Wrapper whose current mode (start or end pull) decides in GetDataTask whether a result
	 * replaces the list or is appended.
	 */
	private PullToRefreshListView listView;
	private MallAdapter adapter;
	/**
	 * Backing data shared by MallAdapter, the item click handler and GetDataTask; it is only
	 * changed on the main thread.
	 */
	private List<TourBrief> list = new ArrayList<TourBrief>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Highest page already appended; it only advances after a successful end-pull load, so a
	 * failed request leaves it unchanged.
	 */
	private int page = 1;
	private CustomProgressDialog progressDialog;
	private Context context;
	private DisplayImageOptions options;
	private PopupWindow popupWindow;
	private TextView rightButton;
	private View toolbarRootView;
	
	/**
	 * The four option arrays start with one element each; getFilterData replaces them with arrays
	 * whose entry 0 is the unfiltered choice and whose later entries come from the server.
	 */
	private String[] froms = {""};
	private String[] tos = {""};
	private String[] startTime = {""};
	private String[] durations = {""};
	/**
	 * Chosen index into froms, tos, startTime and durations, in that order; 0 means no filter for
	 * that slot.
	 */
	private int[] selectedPosition = {0, 0, 0, 0};
	private TextView titleView, subTitleView;
	private TextView emptyView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		setFragMentName("机加酒");
		View v = inflater.inflate(R.layout.fragment_mall, null);
		v.findViewById(R.id.right_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), SearchDestinationActivity.class);
				startActivity(it);
			}
		});
		listView = (PullToRefreshListView) v.findViewById(R.id.frag_mall_list);
		rightButton = (TextView) v.findViewById(R.id.right_button);
		toolbarRootView = v.findViewById(R.id.toolbar_root);
		titleView = (TextView) v.findViewById(R.id.title);
		subTitleView = (TextView) v.findViewById(R.id.sub_title);
		// Empty view built in code and reused as a retry button; its text is blanked while a load
		// runs so it does not invite a tap mid-request.
		emptyView = new TextView(getActivity());
		emptyView.setText("点击重新加载");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		emptyView.setLayoutParams(lp);
		emptyView.setTextColor(getResources().getColor(R.color.text_blak_light));
		ViewGroup p = (ViewGroup) listView.getParent();
		// Inserted as child 2 of the list's parent, so that parent must already hold at least two
		// children or addView throws.
		p.addView(emptyView, 2);
		listView.setEmptyView(emptyView);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context must be set before initView, because MallAdapter's inflater field reads it when
		// the adapter is constructed.
		context = getActivity();
		initView();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_default)
		.showImageForEmptyUri(R.drawable.image_default)
		.showImageOnFail(R.drawable.image_default)
		.resetViewBeforeLoading(false).delayBeforeLoading(0)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new SimpleBitmapDisplayer()).build();
	}

	private void initView() {
		// BOTH lets the same list pull from the top to reload and from the bottom to load more;
		// the listener below tells the two apart by getCurrentMode.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = "最近刷新 "+ DateUtils.formatDateTime(
						getActivity().getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A start pull always asks for page 1; an end pull asks for page + 1, and page
				// itself only moves once onPostExecute appends the result.
				if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
					new GetDataTask().execute(1);
				} else {
					new GetDataTask().execute(page + 1);
					UmengUtil.saveLoadMoreDataAccess(getActivity().getApplicationContext());
				}
			}
		});
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

			}
		});
		adapter = new MallAdapter();
		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(
				adapter);
		// The animation adapter wraps MallAdapter, so notifyDataSetChanged on MallAdapter still
		// refreshes rows shown through the wrapper.
		ListView actualListView = listView.getRefreshableView();
		animationAdapter.setAbsListView(actualListView);
		actualListView.setAdapter(animationAdapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				TourBrief data = list.get(position - 1);
				Intent it = new Intent();
				it.setClass(getActivity(),
						TourDetailActivity.class);
				it.putExtra("bean", data);
				startActivity(it);
			}
		});
		
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// More than one entry means filter options were already loaded, so the popup opens
				// at once; otherwise they are fetched first and getFilterData opens the popup
				// itself on success.
				if(froms.length > 1) {
					showPopWindow();
				}else {
					getFilterData();
				}
			}
		});
		
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the list before calling initView again makes its list.size() == 0 check
				// start a fresh page-1 load with the loading dialog.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				// As for a filter change: initView's Mode.BOTH keeps the last pull's direction, so
				// set PULL_FROM_START first, or the page-1 result is handled as an end pull.
				listView.setMode(Mode.PULL_FROM_START);
				initView();
			}
		});
		
		// Only an empty list triggers the automatic first load and loading dialog.
		if (list.size() == 0) {
			new GetDataTask().execute(1);
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载...");
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			// Cancelling only closes the dialog; the running GetDataTask still finishes and
			// applies its result.
			progressDialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					progressDialog.dismiss();
				}
			});
		}
	}
	
	protected void getFilterData() {
		// Closes any dialog still showing before a new one replaces the progressDialog reference,
		// since a replaced dialog could no longer be dismissed through it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialog.createDialog(getActivity());
		progressDialog.setMessage("正在获取筛选条件");
		progressDialog.show();
		// The filter request carries no parameters.
		Map<String, String> map = new HashMap<String, String>();
		HttpRestClient.get(ApiConfig.SEARCH_FILTERDATA , map,
			new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// Any missing key below throws a JSONException, which the catch turns into
						// the same failure toast as a bad result code.
						if (response.getInt("code") == ApiConfig.RESULTCODE_SUCESS) {
							JSONArray arrayFrom = response.getJSONObject("data").getJSONObject("originModel").getJSONArray("originList");
							// One extra slot holds the unfiltered entry, so a server list of 3
							// origins gives froms.length == 4 and server item i lands at index i +
							// 1.
							froms = new String [arrayFrom.length() + 1];
							froms[0] = "不限";
							for (int i = 0; i < arrayFrom.length(); i++) {
								froms[i + 1] = arrayFrom.getString(i);
							}
							JSONArray arrayTo = response.getJSONObject("data").getJSONObject("destinationModel").getJSONArray("destinationList");
							tos = new String [arrayTo.length() + 1];
							tos[0] = "不限";
							for (int i = 0; i < arrayTo.length(); i++) {
								tos[i + 1] = arrayTo.getString(i);
							}
							JSONArray arrayStartTime = response.getJSONObject("data").getJSONObject("departureModel").getJSONArray("departureList");
							startTime = new String [arrayStartTime.length() + 1];
							startTime[0] = "不限";
							for (int i = 0; i < arrayStartTime.length(); i++) {
								// The month suffix added here is for display and is stripped again
								// by GetDataTask before the value is sent.
								startTime[i + 1] = arrayStartTime.getString(i) + "月";
							}
							JSONArray arrayDuration = response.getJSONObject("data").getJSONObject("playingModel").getJSONArray("playingList");
							durations = new String [arrayDuration.length() + 1];
							durations[0] = "不限";
							for (int i = 0; i < arrayDuration.length(); i++) {
								// The day suffix is likewise only for display; GetDataTask removes
								// it when building the query.
								durations[i + 1] = arrayDuration.getString(i) + "天";
							}
							showPopWindow();
						}else {
							APPUtils.showToast(getActivity(), "获取筛选条件失败", Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						e.printStackTrace();
						APPUtils.showToast(getActivity(), "获取筛选条件失败", Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// A host lookup failure is told apart only by the exception message text, and
					// gets a network hint instead of the generic failure toast.
					if (throwable != null && throwable.getMessage() != null
							&& throwable.getMessage().contains("UnknownHostException") ) {
						APPUtils.showToast(context, "请检查网络",Toast.LENGTH_SHORT);
					} else {
						APPUtils.showToast(context, "请求失败",Toast.LENGTH_SHORT);
					}
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			});
		
	}

	public void showPopWindow() {
		// Closing an open popup fires its own dismiss listener, which restores that popup's saved
		// picks before a new copy is taken here.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// TextAdapter clicks write straight into selectedPosition, so keep a copy. Cancel, outside
		// taps and the back key restore it; only OK keeps the new picks.
		final int[] selectedTmp = new int[selectedPosition.length];
		for (int i = 0; i < selectedTmp.length; i++) {
			selectedTmp[i] = selectedPosition[i];
		}
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_filter, null);
		
		ListView l1 = (ListView) rootView.findViewById(R.id.pop_filter_list_1);
		ListView l2 = (ListView) rootView.findViewById(R.id.pop_filter_list_2);
		ListView l3 = (ListView) rootView.findViewById(R.id.pop_filter_list_3);
		ListView l4 = (ListView) rootView.findViewById(R.id.pop_filter_list_4);
		// Each TextAdapter gets its slot index, so a tap in list 1 writes selectedPosition[0],
		// list 2 writes [1], and so on.
		l1.setAdapter(new TextAdapter(froms, context, 0));
		l2.setAdapter(new TextAdapter(tos, context, 1));
		l3.setAdapter(new TextAdapter(startTime, context, 2));
		l4.setAdapter(new TextAdapter(durations, context, 3));
		l1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		l2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		l3.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		l4.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		rootView.findViewById(R.id.pop_filter_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new picks become the copy that the dismiss listener puts back.
				for (int i = 0; i < selectedTmp.length; i++) {
					selectedTmp[i] = selectedPosition[i];
				}
				// Dismissing fires the dismiss listener, which now copies back the just-confirmed
				// picks and so leaves them unchanged.
				popupWindow.dismiss();
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				// As with the empty view's reload, passing through PULL_FROM_START before BOTH
				// makes the page-1 result replace the list instead of being treated as an end
				// pull.
				listView.setMode(Mode.PULL_FROM_START);
				listView.setMode(Mode.BOTH);
				progressDialog = CustomProgressDialog.createDialog(getActivity());
				progressDialog.setMessage("正在加载...");
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.show();
				// The header is rebuilt from the confirmed picks before the load starts.
				initHeader();
				new GetDataTask().execute(1);
			}
		});
		rootView.findViewById(R.id.pop_filter_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < selectedTmp.length; i++) {
					selectedPosition[i] = selectedTmp[i];
				}
				popupWindow.dismiss();
			}
		});
		// A tap on the layout's root view behaves like Cancel: picks are restored, then the popup
		// closes.
		rootView.findViewById(R.id.root_view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (int i = 0; i < selectedTmp.length; i++) {
					selectedPosition[i] = selectedTmp[i];
				}
				popupWindow.dismiss();
			}
		});
		// The popup is created focusable, so the back key can dismiss it, and that path also
		// restores picks through the dismiss listener.
		popupWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#11000000"));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.pop_animation);
		popupWindow.update();
		// Anchored under the toolbar so the filter lists drop down from it.
		popupWindow.showAsDropDown(toolbarRootView);
		// Every way of closing the popup ends here, so the copy in selectedTmp, which only OK
		// updates, decides what selection survives.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				for (int i = 0; i < selectedTmp.length; i++) {
					selectedPosition[i] = selectedTmp[i];
				}
			}
		});
	}

	protected void initHeader() {
		// All four slots at 0 means no filter is active: the subtitle is hidden and the title
		// returns to its larger size.
		if (selectedPosition[0] == 0 
				&& selectedPosition[1] == 0 
				&& selectedPosition[2] == 0 
				&& selectedPosition[3] == 0 ){
			subTitleView.setVisibility(View.GONE);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		}else {
			// The subtitle is assembled in the order month, origin and destination, then duration;
			// for example origin 1 and destination 2 give "从" + froms[1] + "出发 到" + tos[2] + " ",
			// while destination alone uses the "目的地:" form.
			StringBuilder sb = new StringBuilder(40);
			if (selectedPosition[2] !=0) {
				sb.append(startTime[selectedPosition[2]] + " ");
			}
			if (selectedPosition[0] != 0) {
				sb.append("从"+froms [selectedPosition[0]] + "出发 ");
				if (selectedPosition[1] != 0) {
					sb.append("到"+tos [selectedPosition[1]] + " ");
				}
			}else {
				if (selectedPosition[1] != 0) {
					sb.append("目的地:"+tos [selectedPosition[1]] + " ");
				}
			}
			if (selectedPosition[3] != 0) {
				sb.append("游玩"+durations [selectedPosition[3]]);
			}
			subTitleView.setVisibility(View.VISIBLE);
			subTitleView.setText(sb.toString());
			// The title shrinks from 20 to 16 dip to make room for the visible subtitle.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
	}

	private void closePopWindow(){
		if (popupWindow != null && popupWindow.isShowing()) {
			final View view = popupWindow.getContentView().findViewById(R.id.sub_root_view);
			Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_bottom_out); // 动画文件
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					popupWindow.dismiss();
				}
			});
			view.startAnimation(animation);
		}
	}

	/**
	 * Caches one row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView titleTextView;
		TextView priceTextView;
		TextView marketPriceTextView;
		TextView discounTextView;
		ImageView soldOutView;
	}

	/**
	 * Reads the fragment's list field directly, so callers must call notifyDataSetChanged after
	 * each change to it.
	 */
	class MallAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater
				.from(context);
		
		public MallAdapter() {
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
			// Only a newly inflated row gets its views looked up and its strike-through flag set;
			// recycled rows keep both through the tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listview_mall_2, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.listview_main_2_img);
				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.listview_main_2_title);
				holder.priceTextView = (TextView) convertView
						.findViewById(R.id.listview_main_2_price);
				holder.marketPriceTextView = (TextView) convertView
						.findViewById(R.id.listview_main_2_market_price);
				holder.discounTextView = (TextView) convertView
						.findViewById(R.id.listview_main_2_discount);
				// Adds strike-through to the existing paint flags instead of replacing them, so
				// the market price shows crossed out.
				holder.marketPriceTextView.getPaint().setFlags(
						holder.marketPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.soldOutView = (ImageView) convertView.findViewById(R.id.img_sold_out);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TourBrief data = list.get(position);
			// Only the first image of a tour is shown; a null or empty image array still goes
			// through displayImage with null, so the loader puts in the default image instead of
			// leaving a recycled row's old picture.
			if (data.getTour_image_url() != null && data.getTour_image_url().length > 0) {
				String url = data.getTour_image_url()[0].getUrl();
				// The fixed query suffix is appended only to URLs with that host marker that do
				// not already carry an imageView parameter, so it is never added twice.
				if (url != null && url.contains("qiniudn") && !url.contains("?imageView")) {
					url += "?imageView/2/h/200/q/100";
				}
				imageLoader.displayImage(url,
						holder.imageView, options);
			} else {
				imageLoader.displayImage(null, holder.imageView, options);
			}
			holder.discounTextView.setText(DataUtil.subZeroAndDot(data.getDiscount()) + "折");
			holder.titleTextView.setText(data.getName());
			holder.priceTextView.setText("￥"+DataUtil.subZeroAndDot(data.getSoldprice_yuan()));
			holder.marketPriceTextView.setText("市场价￥" + DataUtil.subZeroAndDot(data.getMarketprice_yuan()));
			// Status 2 marks the tour sold out; both branches set the badge and price background
			// because a recycled row may carry the other state.
			if (data.getStatus() == 2) {
				holder.soldOutView.setVisibility(View.VISIBLE);
				holder.priceTextView.setBackgroundResource(R.drawable.bg_corner_dark_grey);
			}else {
				holder.soldOutView.setVisibility(View.GONE);
				holder.priceTextView.setBackgroundResource(R.drawable.bg_corner_rose_red);
			}
			return convertView;
		}
		
	}

	private class GetDataTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the retry text while loading; onPostExecute puts it back.
			emptyView.setText("");
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// The query always sends pageSize 10 and all four filter keys, empty when a slot is 0;
			// for example page 1 with no filters gives pageNo=1 and empty departure, destination,
			// duration and startTime values. Duration and month drop their display suffixes before
			// being sent.
			return HttpUtil.sendGet(ApiConfig.SEARCH_JIJIAJIU + "?pageNo=" + params[0] + "&pageSize=10&departure=" + (selectedPosition[0] == 0 ? "" : URLEncoder.encode(froms[selectedPosition[0]])) + "&destination=" + (selectedPosition[1] == 0 ? "" : URLEncoder.encode(tos[selectedPosition[1]])) + "&duration=" + (selectedPosition[3] == 0 ? "" : durations[selectedPosition[3]].replace("天", "")) + "&startTime=" + (selectedPosition[2] == 0 ? "" : startTime[selectedPosition[2]].replace("月","")), "utf-8");
		}

		@Override
		protected void onPostExecute(String result) {
			emptyView.setText("点击重新加载");
			// The pull animation and any loading dialog end first, whether the result is usable or
			// not.
			listView.onRefreshComplete();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// An empty result from sendGet is treated as a network problem and skips the list
			// update.
			if (StringUtil.isEmpty(result)) {
				APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == ApiConfig.RESULTCODE_SUCESS) {
						JSONObject data = jsonObject
								.getJSONObject("data");
						int totalPage = data.getInt("totalPage");
						// An end pull past the last page is refused: with page 3 and totalPage 3,
						// an end pull asks for page 4, and 3 < 4 shows the no-more-data toast and
						// returns before parsing.
						if (totalPage < page + 1 && listView.getCurrentMode() != Mode.PULL_FROM_START) {
							APPUtils.showToast(context, "没有更多数据了",Toast.LENGTH_SHORT);
							return;
						} else {
							String tourBriefList = data
									.getString("tourBriefList");
							Gson gson = new Gson();
							List<TourBrief> listtemp = gson
									.fromJson(
											tourBriefList,
											new TypeToken<List<TourBrief>>() {
											}.getType());
							// A start-pull result replaces the list and resets page to 1, whatever
							// page was before.
							if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
								page = 1;
								list.clear();
								list.addAll(listtemp);
							} else {
								// An end-pull result is appended and page advanced only when the
								// list already has items; on an empty list the result is dropped
								// and page stays.
								if (list.size() > 0) {
									page ++;
									list.addAll(listtemp);
								}
							}
						}
					} else if (code == ApiConfig.RESULTCODE_WRONGPARA) {
						// For a parameter error the server's own message is shown, and the early
						// return skips the redraw.
						String msg = jsonObject.getJSONObject("data").getString("msg");
						APPUtils.showToast(getActivity(), msg, Toast.LENGTH_SHORT);
						return;
					} else {
						APPUtils.showToast(context, "数据异常",Toast.LENGTH_SHORT);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					APPUtils.showToast(context, "请求失败",Toast.LENGTH_SHORT);
				}
				// Reached after a successful parse and also after the catch, so the adapter
				// redraws even when parsing failed part way.
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Backs one filter column; rows show the option text and write the tapped index straight into
	 * selectedPosition[which].
	 */
	class TextAdapter extends BaseAdapter{
		private String []data;
		private Context context;
		private TextAdapter adapter;
		private int which;
		public TextAdapter(String []data, Context context, int which){
			super();
			this.data = data;
			this.context = context;
			this.which = which;
			// Kept so the row click listener can redraw this same adapter.
			this.adapter = this;
		}
		@Override
		public int getCount() {
			return data.length;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call and convertView is not reused; the short
			// option lists keep this cheap.
			TextView textView = new TextView(context);
			textView.setText(data[position]);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(p);
			textView.setSelectAllOnFocus(true);
			textView.setSelected(false);
			// The picked row is drawn in red and all others in the normal text color, which is why
			// each click redraws the whole list.
			if (selectedPosition[which] == position) {
				textView.setTextColor(getResources().getColor(R.color.red_color_text));
			}else {
				textView.setTextColor(getResources().getColor(R.color.text_blak_light));
			}
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Writes into the shared selection at once; showPopWindow's saved copy is what
					// undoes it on Cancel or dismiss.
					selectedPosition[which] = position;
					adapter.notifyDataSetChanged();
				}
			});
			textView.setPadding(0, 6, 0, 6);
			return textView;
		}
	}
}
