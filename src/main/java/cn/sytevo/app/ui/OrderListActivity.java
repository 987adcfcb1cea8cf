/*
 * Shows the user's orders in five swipeable pages. Each page is an OrderListFragment that loads
 * one order-status filter from the server, a page at a time. The tab strip and the ViewPager stay
 * in step both ways: tapping a tab calls tabClick, which highlights it and moves the pager, and
 * swiping fires onPageSelected, which calls tabClick for the matching tab. Each fragment owns its
 * own list, paging counters and refresh layout, and every reload path ends in getData. Tapping a
 * row fetches that order's details on a background thread and opens OrderDetailActivity with them.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.OrderBean;
import cn.sytevo.app.bean.OrderDetails;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CustomProgressDialog;
import cn.sytevo.app.widget.PullPushRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytevo.hk.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity {

	private ViewPager viewPager;
	/**
	 * Filled once in init with five fragments. The adapter hands out these same instances, so
	 * pager position i always maps to the fragment whose index argument is i.
	 */
	private List<Fragment> listFragments = new ArrayList<Fragment>();

	private VpAdapter adapter;
	private LinearLayout tabRootView;
    private HorizontalScrollView scrollView;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		tabRootView = (LinearLayout) findViewById(R.id.tab_root);
		viewPager = (ViewPager) findViewById(R.id.vp);
		scrollView = (HorizontalScrollView)findViewById(R.id.act_order_list_scroll);
		init();
        // Runs after init, so the pager already has its adapter; it highlights the first tab and
        // shows page 0.
        tabClick(findViewById(R.id.act_order_list_tab1));
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.image_default)
        .showImageForEmptyUri(R.drawable.image_default)
        .showImageOnFail(R.drawable.image_default)
        .resetViewBeforeLoading(false)
        .delayBeforeLoading(0)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(false)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .displayer(new SimpleBitmapDisplayer()) 
        .build();
	}

	/**
	 * Creates the five fragments, passing each its position 0 to 4 as the index argument, and
	 * wires the pager. The index later decides which order-status filter the fragment sends in
	 * getData.
	 */
	private void init() {
		
		adapter = new VpAdapter(getSupportFragmentManager());
		for (int i = 0; i < 5; i++) {
			Bundle bundle = new Bundle();
			bundle.putInt("index", i);
			OrderListFragment orderListFragment = new OrderListFragment();
			orderListFragment.setArguments(bundle);
			listFragments.add(orderListFragment);
		}
		viewPager.setAdapter(adapter);
		// Swiping to a page calls tabClick on that page's tab. The pager does not dispatch
		// onPageSelected again for the page it already shows, so the setCurrentItem call inside
		// tabClick does not loop back here.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				View view = null;
				switch (position) {
				case 0:
					view = findViewById(R.id.act_order_list_tab1);
					break;
				case 1:
					view = findViewById(R.id.act_order_list_tab2);
					break;
				case 2:
					view = findViewById(R.id.act_order_list_tab3);
					break;
				case 3:
					view = findViewById(R.id.act_order_list_tab4);
					break;
				case 4:
					view = findViewById(R.id.act_order_list_tab5);
					break;
				default:
					break;
				}
				if (view != null) {
					tabClick(view);
					// Selecting page 1 scrolls the tab strip to its left edge, and page 3 to its
					// right edge (HorizontalScrollView clamps the measured width to its scroll
					// range). Other pages leave the strip where it is.
					if(position==1){
						scrollView.scrollTo(0, 0);
					}
					if(position==3){
						scrollView.scrollTo(scrollView.getMeasuredWidth(), 0);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
	}

	/**
	 * Returns the prebuilt fragments instead of creating new ones. When a page comes back after
	 * its fragment was removed, the same instance is reused, still holding its list and page
	 * counters.
	 */
	class VpAdapter extends FragmentStatePagerAdapter {

		public VpAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	/**
	 * Called both from the tab views and from onPageSelected. Every ViewGroup child of the tab
	 * root counts as one tab. In the tab equal to view, TextView children are selected and all
	 * other children get the red background; in every other tab, TextViews are deselected and
	 * other children are made transparent. Children that are not ViewGroups are skipped.
	 */
	public void tabClick(View view) {
		int num = tabRootView.getChildCount();
		for (int i = 0; i < num; i++) {
			View cView = tabRootView.getChildAt(i);
			if (cView instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) cView;
				for (int j = 0; j < viewGroup.getChildCount(); j++) {
					View ccView = viewGroup.getChildAt(j);
					if (view != viewGroup) {
						if (ccView instanceof TextView) {
							ccView.setSelected(false);
						} else {
							ccView.setBackgroundResource(R.color.transparent);
						}
					} else {
						if (ccView instanceof TextView) {
							ccView.setSelected(true);
						} else {
							ccView.setBackgroundResource(R.color.red_color_text);
						}
					}
				}
			}
		}
		// The view's id picks the page. A view with any other id changes only the highlight.
		switch (view.getId()) {
		case R.id.act_order_list_tab1:
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.act_order_list_tab2:
			viewPager.setCurrentItem(1, true);
			break;
		case R.id.act_order_list_tab3:
			viewPager.setCurrentItem(2, true);
			break;
		case R.id.act_order_list_tab4:
			viewPager.setCurrentItem(3, true);
			break;
		case R.id.act_order_list_tab5:
			viewPager.setCurrentItem(4, true);
			break;

		default:
			break;
		}
	}

	@Override
	protected String getTitleName() {
		return "我的订单";
	}

	/**
	 * One page of the order list. index comes from the arguments and fixes the status filter. list
	 * holds every order loaded so far, currentPage is the last page merged into it, and total_page
	 * is the page count the server last reported.
	 */
	public static class OrderListFragment extends Fragment {
		private int index = 0;
		private List<OrderBean> list = new ArrayList<OrderBean>();
		private ListView listView;
		private OrderAdapter adapter;
		private PullPushRefreshLayout myRefreshListView;
		private int currentPage = 1;
		private int total_page = 1;
		private Context context;
		private TextView emptyTextView;
		private CustomProgressDialog progressDialog;
		private Handler handler = new Handler();
		private DisplayImageOptions options;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			index = getArguments().getInt("index", 0);
			View view = inflater.inflate(R.layout.fragment_order_list, null);
			listView = (ListView) view
					.findViewById(R.id.fra_order_list_listview);
			emptyTextView = (TextView) view
					.findViewById(R.id.empty);
			myRefreshListView = (PullPushRefreshLayout) view
					.findViewById(R.id.swipe_layout);
			// The empty view shows while list is empty. getData switches its text between the
			// no-orders and request-failed messages, and tapping it reloads page 1.
			listView.setEmptyView(emptyTextView);
			context = getActivity();

			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			initFrag();
			options = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.image_default)
	        .showImageForEmptyUri(R.drawable.image_default)
	        .showImageOnFail(R.drawable.image_default)
	        .resetViewBeforeLoading(false)
	        .delayBeforeLoading(0)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(false)
	        .bitmapConfig(Bitmap.Config.ARGB_8888)
	        .displayer(new SimpleBitmapDisplayer()) 
	        .build();
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Result code 100 from an activity started by this fragment reloads from page 1, with
			// the refresh spinner showing and load-more re-enabled.
			if(resultCode==100){
				currentPage=1;
				// setRefreshing is posted so it runs as a later message on the view's queue rather
				// than in the middle of the current call.
				myRefreshListView.post(new Runnable() {

					@Override
					public void run() {
						myRefreshListView.setRefreshing(true);
					}
				});
				myRefreshListView.setHasMore(true);
				getData(currentPage);
			}
		}

		private void initFrag() {
			myRefreshListView
					.setColorScheme(R.color.pull_list_color1,
							R.color.pull_list_color2,
							R.color.pull_list_color3,
							R.color.pull_list_color4);
			myRefreshListView
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh() {
							currentPage = 1;
							myRefreshListView.setHasMore(true);
							getData(currentPage);
						}
					});
			myRefreshListView
					.setOnLoadListener(new PullPushRefreshLayout.OnLoadListener() {

						@Override
						public void onLoad() {
							// currentPage advances only when getData merges a page, so a load that
							// fails or returns nothing is retried from the same page next time.
							// Example: currentPage 2 with total_page 2 turns load-more off, while
							// currentPage 1 with total_page 3 asks for page 2.
							if (total_page <= currentPage) {
								myRefreshListView.setHasMore(false);
								myRefreshListView.setLoading(false);
							} else {
								getData(currentPage + 1);
							}
						}
					});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions at or past the end of list are ignored.
					if (position < list.size()) {
						String orderNo = list.get(position).getSys_trade_no();
						getDtails(orderNo,position);
					}
				}
			});

			adapter = new OrderAdapter();
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			emptyTextView.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					currentPage = 1;
					myRefreshListView.post(new Runnable() {

						@Override
						public void run() {
							myRefreshListView.setRefreshing(true);
						}
					});
					myRefreshListView.setHasMore(true);
					getData(currentPage);
				}
			});
		}

		/**
		 * Loads one order's details and opens OrderDetailActivity. Any open dialog is dismissed
		 * before a new one is created, so progressDialog tracks only one. The GET runs on a new
		 * thread, and its result is posted to the main thread through handler, where all UI work
		 * happens.
		 */
		protected void getDtails(final String orderNo, final int position) {
			final String token = SytevoApplication.getInstance().getLoginToken();
			closeProgressDialog();
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {
					final String result = HttpUtil.sendGet(
							String.format(ApiConfig.GET_ORDER_DETAIL,orderNo,token), "utf-8");
					handler.post(new Runnable() {

						@Override
						public void run() {
							// An empty response is treated as a network failure.
							if (StringUtil.isEmpty(result)) {
								APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
								closeProgressDialog();
							} else {
								try {
									JSONObject jsonObject = new JSONObject(result);
									int code = jsonObject.getInt("code");
									if(code!=ApiConfig.RESULTCODE_SUCESS){
										closeProgressDialog();
										// An expired or missing login logs out, opens
										// LoginActivity and finishes the host activity. The
										// failure toast with the server's top-level msg is shown
										// for every non-success code, this one included.
										if (code == ApiConfig.RESULTCODE_TOKEN_EXPIRED || code == ApiConfig.RESULTCODE_NOLOGIN) {
											SytevoApplication.getInstance().logout();
											APPUtils.showToast(context, "未登录或者登录信息过期，请重新登录。",
													Toast.LENGTH_SHORT);
											Intent intent = new Intent(getActivity(),
													LoginActivity.class);
											startActivity(intent);
											getActivity().finish();
										}
										String msgString = jsonObject.getString("msg");
										APPUtils.showToast(context, "获取详情失败。"+msgString, Toast.LENGTH_SHORT);
										return;
									}
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									OrderDetails orderfromJson = gson.fromJson(data, OrderDetails.class);
									closeProgressDialog();
									Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
									intent.putExtra("order", orderfromJson);
									// The brief is read from list by the tapped position at the
									// time the response arrives. Request code 1001 routes the
									// detail screen's result back to this fragment's
									// onActivityResult.
									intent.putExtra("orderBrief", list.get(position));
									startActivityForResult(intent, 1001);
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

		/**
		 * Does nothing if no dialog has been created or it is already hidden.
		 */
		private void closeProgressDialog() {
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}

		/**
		 * Requests one page of 10 orders for this fragment's status filter and merges it into
		 * list. The filter comes from index: 0 sends 4, 1 sends 0, 2 sends 1, 3 sends 3, and 4
		 * sends 2.
		 */
		protected void getData(final int page) {
			String tokenString = SytevoApplication.getInstance().getRawLoginToken();
			// Without a raw login token, no request is made, and so no onFinish: the indicators
			// the caller set (some of them posted) are cleared after them.
			if(StringUtil.isEmpty(tokenString)){
				myRefreshListView.post(new Runnable() {

					@Override
					public void run() {
						myRefreshListView.setLoading(false);
						myRefreshListView.setRefreshing(false);
					}
				});
				return;
			}
			int status = 0 ;
			switch(index){
				case 0:
					status = 4;
					break;
				case 1:
					status = 0;
					break;
				case 2:
					status = 1;
					break;
				case 3:
					status = 3;
					break;
				case 4:
					status = 2;
					break;
			}
			HashMap<String, String> paraHashMap = new HashMap<String, String>();
			paraHashMap.put("pageNo", page + "");
			paraHashMap.put("pageSize", 10 + "");
			paraHashMap.put("hwToken", "" + tokenString);
			if (status != -1) {
				paraHashMap.put("orderStatus", status + "");
			}
			HttpRestClient.post(ApiConfig.GET_ORDER_LIST_BASE, paraHashMap, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Set first so that a successful response with no orders reads as empty rather
					// than failed. Later branches overwrite it on failure.
					emptyTextView.setText("没有订单");
					try {
						int code = response.getInt("code");
						if(code!=ApiConfig.RESULTCODE_SUCESS){
							//失败
							emptyTextView.setText("请求失败");
							if (code == ApiConfig.RESULTCODE_TOKEN_EXPIRED || code == ApiConfig.RESULTCODE_NOLOGIN) {
								SytevoApplication.getInstance().logout();
								APPUtils.showToast(context, "未登录或者登录信息过期，请重新登录。",
										Toast.LENGTH_SHORT);
								Intent intent = new Intent(getActivity(),
										LoginActivity.class);
								startActivity(intent);
								getActivity().finish();
							}
							// The error message is read from data.msg here, not from the top
							// level. If it is missing, the JSON exception goes to the catch block
							// below, which shows the request-failed text.
							String msg = response.getJSONObject("data").getString("msg");
							APPUtils.showToast(context, msg, Toast.LENGTH_SHORT);
							return;
						}
						
						String orderlistString = response.getJSONObject("data").getString(
								"orderList");
						Gson gson = new Gson();
						ArrayList<OrderBean> listTemp = gson.fromJson(
								orderlistString, new TypeToken<List<OrderBean>>() {
								}.getType());
						// Gson yields null for an empty or null orderList, so that case becomes an
						// empty list.
						if (listTemp == null) {
							listTemp = new ArrayList<OrderBean>();
						}
						total_page = response.getJSONObject("data").getInt("totalPage");
						// Worked cases with totalPage 3: page 4 only turns load-more off and
						// leaves list untouched. Page 2 with no orders shows the all-loaded toast
						// and does not advance currentPage. Page 1 clears list before adding, so a
						// refresh replaces rather than appends. Page 3 is merged and then turns
						// load-more off.
						if (page > total_page) {
							myRefreshListView.setHasMore(false);
						} else {
							if (listTemp.size() == 0 && page > 1) {
								APPUtils.showToast(
										getActivity(), "已经全部加载", Toast.LENGTH_SHORT);
							} else {
								currentPage = page;
								if (page == 1) {
									list.clear();
								}
								list.addAll(listTemp);
							}
							if (page >= total_page) {
								myRefreshListView.setHasMore(false);
							}
							adapter.notifyDataSetChanged();
							emptyTextView.setText("没有订单");
						}
					} catch (Exception e) {
						emptyTextView.setText("请求失败");
						// A parse error replaces list with a new empty one. The adapter reads the
						// field on each call, so the rows disappear after notifyDataSetChanged.
						list = new ArrayList<OrderBean>();
						adapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// Each failure overload only changes the empty-view text and keeps list as it
					// was; onFinish then clears the indicators.
					emptyTextView.setText("请求失败");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					emptyTextView.setText("请求失败");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					emptyTextView.setText("请求失败");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (myRefreshListView.isLoading()) {
						myRefreshListView.setLoading(false);
					}
					if (myRefreshListView.isRefreshing()) {
						myRefreshListView.setRefreshing(false);
					}
				}
			});
		}

		/**
		 * Reads rows directly from the fragment's list field, so any change to that field needs
		 * notifyDataSetChanged.
		 */
		class OrderAdapter extends BaseAdapter {
			LayoutInflater inflater = LayoutInflater.from(getActivity());

			public OrderAdapter() {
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
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled. A new row is inflated, and its views cached in a ViewHolder
				// tag, only when convertView is null.
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.listview_unpaid, parent,
							false);
					viewHolder.imageView = (ImageView) convertView
							.findViewById(R.id.listview_unpaid_img);
					viewHolder.titleTextView = (TextView) convertView
							.findViewById(R.id.listview_unpaid_title);
					viewHolder.stateTextView = (TextView) convertView
							.findViewById(R.id.listview_unpaid_state);
					viewHolder.dateTextView = (TextView) convertView
							.findViewById(R.id.listview_unpaid_date);
					viewHolder.operatorTextView = (TextView) convertView
							.findViewById(R.id.listview_unpaid_operator);
					viewHolder.skudescTextView= (TextView) convertView
							.findViewById(R.id.listview_unpaid_skudesc);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				final OrderBean order = list.get(position);
				// A list of image entries that is missing or empty shows the empty-link image, so a
				// recycled row does not keep another order's picture. Only the first entry is shown.
				if (order.getImage_url() != null
						&&order.getImage_url().length>0) {
					imageLoader.displayImage(order.getImage_url()[0].getUrl(), viewHolder.imageView, options);
				} else {
					imageLoader.displayImage(null, viewHolder.imageView, options);
				}
				// For status "0", the link passes OrderListActivity to setBeforePayClazz and sends
				// the trade number, total and pay amounts, tour name and id to
				// SelectPayModeActivity.
				if("0".equals(order.getOrderStatus())){
					//等待支付
					viewHolder.operatorTextView.setText(StringUtil.getColorfulString("去支付 》",getResources().getColor(R.color.text_orange) ));
					viewHolder.operatorTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SytevoApplication.getInstance().setBeforePayClazz(OrderListActivity.class);
							Intent intent = new Intent(getActivity(), SelectPayModeActivity.class);
							intent.putExtra("sysTradeNo", order.getSys_trade_no());//交易号
							intent.putExtra("totalAmt", order.getTotal_amt());
							intent.putExtra("orderNo", order.getSys_trade_no());
							intent.putExtra("payAmt", order.getPay_amt());
							intent.putExtra("object", order.getTour_name());
							intent.putExtra("desc", order.getTour_name());
							intent.putExtra("tourId", ""+order.getId());
							startActivity(intent);
						}
					});
				}else{
					viewHolder.operatorTextView.setText(StringUtil.getColorfulString("查看 》",getResources().getColor(R.color.text_gray) ));
					// The listener is cleared because a recycled row may still carry the pay
					// listener of an unpaid order.
					viewHolder.operatorTextView.setOnClickListener(null);
				}
				viewHolder.stateTextView.setText(order.getOrderStatusDesc());
				// The "(skuDesc)" part is removed from the tour name because the package shows on
				// its own line. For example, name "Trip (A)" with skuDesc "A" becomes "Trip " with
				// a trailing space.
				String tname = order.getTour_name();
				if(!StringUtil.isEmpty(order.getSkuDesc())){
					tname = tname.replace("("+order.getSkuDesc()+")", "");
				}
				viewHolder.titleTextView.setText(tname);
				viewHolder.dateTextView.setText("出行时间:" + order.getStart_time());
				viewHolder.skudescTextView.setText("套餐:"+order.getSkuDesc());
				return convertView;
			}

		}

		class ViewHolder {
			ImageView imageView;
			TextView titleTextView;
			TextView stateTextView;
			TextView dateTextView;
			TextView operatorTextView;
			TextView skudescTextView;
		}

		@Override
		public void onResume() {
			super.onResume();
			if(list==null||list.size()==0){
				myRefreshListView.post(new Runnable() {

					@Override
					public void run() {
						myRefreshListView.setRefreshing(true);
					}
				});
				getData(currentPage);
			}else{
				emptyTextView.setText("没有订单");
				if(currentPage>= total_page){
					myRefreshListView.setHasMore(false);
				}
			}
		}

		@Override
		public void onPause() {
			super.onPause();
		}
	}
	
	/**
	 * Only calls super, which is how FragmentActivity forwards results for requests started by its
	 * fragments to their onActivityResult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
