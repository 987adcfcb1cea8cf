/*
 * Builds the home screen: a zooming header with a search bar, above a scrolling body that holds a
 * grid of top-theme shortcuts, a list of theme rows with three images each, and a list of
 * recommended tours. After the activity is created, a posted initData reads home data cached by
 * the application, shows it at once and refreshes it in the background through HomeDataAsyncTask.
 * With no cache, a progress dialog covers the first load. The grid and both adapters read the
 * shared homeDataBean field, which is swapped on the main thread before updateUI tells them to
 * redraw. Scrolling fades the toolbar in and the header search bar out.
 */
package cn.sytevo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap.Config;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.HomeDataBean;
import cn.sytevo.app.bean.HomeDataBean.ThemeForHome;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CustomProgressDialog;
import cn.sytevo.app.widget.ListViewForScrollView;
import cn.sytevo.app.widget.PullToZoomBase;
import cn.sytevo.app.widget.PullToZoomScrollViewEx;

import com.google.gson.Gson;
import com.sytevo.hk.R;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

	private PullToZoomScrollViewEx scrollView;
	private ListViewForScrollView listViewForTheme;
	private ListViewForScrollView listViewForTour;
	private HomeThemeAdapter themeAdapter = new HomeThemeAdapter();
	private View leftIconView;
	private ImageView menuView;
	private View toolbar;
	private View rightIconView;
	private View contentView;
	private HomeProductRecommendAdapter tourAdapter = new HomeProductRecommendAdapter();
	/**
	 * The one source of data for the shortcut grid and both adapters. It holds the cached copy or
	 * the result of the last successful load.
	 */
	private HomeDataBean homeDataBean = null;// 初始为空
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions options1;
	private CustomProgressDialog progressDialog;
	private Context context;
	private ImageView searchImageView;
	private View searchBar;
	private TextView homeTourHeaderTextView;
	private LinearLayout dstLayout;
	private boolean onece = true;

	/**
	 * Height in pixels given to the first image of every theme row. 0 means no width has been
	 * measured yet. Once set, it is reused for every later row.
	 */
	private int themeImageHeight1 = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this.getActivity();
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		scrollView = (PullToZoomScrollViewEx) view
				.findViewWithTag("fra_home_scroll_view");
		toolbar = view.findViewById(R.id.fra_home_tooler);
		searchImageView = (ImageView) view
				.findViewById(R.id.fra_home_icon_home_search);
		// The icon's background starts transparent so it can fade in with the toolbar; onScroll
		// always gives both the same alpha.
		searchImageView.getBackground().setAlpha(0);// set transparent in there
		menuView = (ImageView) view.findViewById(R.id.fra_home_icon_home_menu);
		leftIconView = menuView;

		// Set Zoom height
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		// Sizes the header to a 16:9 ratio of the screen width. For example, a width of 1080 gives
		// radio 67.5 and a header height of 607.
		float radio = screenWidth / 16.0F;
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
				screenWidth, (int) (9 * radio));
		scrollView.setHeaderLayoutParams(headerLayoutParams);
		// The toolbar starts fully transparent over the header; onScroll raises its alpha as the
		// page moves up.
		toolbar.getBackground().setAlpha(0);
		searchBar = scrollView.getHeaderView()
				.findViewById(R.id.header_view_search_bar);

		contentView = scrollView.getContentView();
		listViewForTheme = (ListViewForScrollView) contentView
				.findViewById(R.id.home_theme_listview);
		listViewForTour = (ListViewForScrollView) contentView
				.findViewById(R.id.home_tour_listview);
		homeTourHeaderTextView = (TextView) contentView
				.findViewById(R.id.frag_home_header_txt);
		dstLayout = (LinearLayout) contentView
				.findViewById(R.id.home_dst_index_ll);

		menuView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if (activity instanceof HomeActivity) {
					((HomeActivity) activity).getDragLayout().open(true);
				}
			}
		});

		toolbar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the toolbar scrolls the page back to the top. The scroll is posted to
				// the main thread's queue, so it runs after this click handler returns.
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						scrollView.getRootView().smoothScrollTo(0, 0);
					}
				});
			}
		});

		searchImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards the tap to the header search bar, whose listener is set in
				// onActivityCreated, so both open the same search screen.
				searchBar.performClick();
			}
		});

		// Both callbacks are empty, so pulling the header zooms it with no further effect from
		// this fragment.
		scrollView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
			@Override
			public void onPullZooming(int newScrollValue) {
			}

			@Override
			public void onPullZoomEnd(float mInitialMotionY,
					float mLastMotionY, boolean isCancel) {

			}
		});

		rightIconView = view.findViewById(R.id.fra_home_icon_home_right);

		view.findViewById(R.id.fra_home_icon_home_right).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Logged-in users go to their order list. Others get a short toast and are
						// sent to the login screen.
						if (SytevoApplication.getInstance().isLogin()) {
							Intent intent = new Intent(getActivity(),
									OrderListActivity.class);
							startActivity(intent);
						} else {
							APPUtils.showToast(getActivity(), "您还没有登录",
									Toast.LENGTH_SHORT);
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});

		// The theme list gets its adapter at once. The tour list gets its adapter 200 ms later,
		// through a posted runnable.
		if (listViewForTheme.getAdapter() == null) {
			listViewForTheme.setAdapter(themeAdapter);
		}

		if (listViewForTour.getAdapter() == null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					listViewForTour.setAdapter(tourAdapter);
				}
			}, 200);

		}

		listViewForTour
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// The position indexes tourList directly, in the same order that
						// HomeProductRecommendAdapter uses to draw the rows; the tour id is passed
						// as a string extra.
						TourBrief tourBrief = homeDataBean.getTourList()[position];
						Intent intent = new Intent(getActivity(),
								TourDetailActivity.class);
						intent.putExtra("id", "" + tourBrief.getTour_id());
						startActivity(intent);
					}
				});

		// When the view is rebuilt while tour data is already held, the header text is shown now
		// rather than waiting for updateUI.
		if (homeDataBean != null && homeDataBean.getTourList().length > 0) {
			homeTourHeaderTextView.setVisibility(View.VISIBLE);
			homeTourHeaderTextView.setText("出行必备");
		}

		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Posting defers loading until this method has returned, so the scroll and search-bar
		// listeners below are in place before data is drawn.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				initData();
			}
		});

		scrollView
				.setOnScrollViewScrollListener(new PullToZoomScrollViewEx.OnScrollViewScrollListener() {

					@SuppressLint("NewApi")
					@Override
					public void onScroll(int l, int t, int oldl, int oldt) {
						// The scroll offset is converted to dp. Between 70 and 130 dp, the toolbar
						// and search-icon alpha rises linearly from 0 to 255; for example, 100 dp
						// gives (30/60)*255 = 127. At 130 dp or more the alpha is 255, and below
						// 70 dp it is 0.
						int dip = DataUtil.px2Dp(getActivity(), t);
						if (dip < 130 && dip > 70) {
							toolbar.getBackground().setAlpha(
									(int) (((dip - 70.0) / 60) * 255));
							searchImageView.getBackground().setAlpha(
									(int) (((dip - 70.0) / 60) * 255));
						} else if (dip >= 130) {
							toolbar.getBackground().setAlpha(255);
							searchImageView.getBackground().setAlpha(255);
						} else {
							toolbar.getBackground().setAlpha(0);
							searchImageView.getBackground().setAlpha(0);

						}

						// The header search bar fades the opposite way: at 65 dp its alpha is 0.5,
						// and from 130 dp on it is clamped to 0.
						float alphaFloat = (float) (1.0 - (dip / 130.0));
						if (alphaFloat <= 0) {
							alphaFloat = 0;
						}
						ViewHelper.setAlpha(searchBar, alphaFloat);
					}
				});

		searchBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchViewActivity.class));
				// Called right after startActivity so the custom enter and exit animations replace
				// the default transition.
				getActivity().overridePendingTransition(R.anim.up_in,
						R.anim.fade_out);// 自定义动画
			}
		});
		// Taps on the inner view are forwarded to the bar, so they open the same search screen
		// with the same animation.
		searchBar.findViewById(R.id.edittext).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						searchBar.performClick();
					}
				});

	}

	/**
	 * Runs once, from the runnable posted in onActivityCreated.
	 */
	private void initData() {
		init();
		onece = false;
	}

	/**
	 * Must run on the main thread. It rebuilds the shortcut grid, makes both adapters re-read
	 * homeDataBean, and shows the tour header. It is called from init for cached data and from
	 * onPostExecute after a successful load.
	 */
	public void updateUI() {
		showThemeIndicate();

		themeAdapter.notifyDataSetChanged();
		tourAdapter.notifyDataSetChanged();

		homeTourHeaderTextView.setVisibility(View.VISIBLE);
		homeTourHeaderTextView.setText("出行必备");
	}

	private void showThemeIndicate() {

		// Returning before removeAllViews leaves any grid already drawn in place.
		if (homeDataBean == null
				|| homeDataBean.getTopThemeList() == null) {
			return;
		}
		
		dstLayout.removeAllViews();

		final int allnum = homeDataBean.getTopThemeList().length;

		if (allnum==0) {
			return;
		}
		

		// Ceiling division for four cells per row. For example, 4 themes give (3/4)+1 = 1 row, 5
		// give (4/4)+1 = 2 rows, and 8 give 2 rows.
		int allRRow = (allnum-1)/4+1;

		for (int j = 0; j < allRRow; j++) {

			LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setPadding(6, 6, 6, 6);
			linearLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams hoLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			dstLayout.addView(linearLayout, hoLayoutParams);
			LayoutInflater inflater = LayoutInflater.from(getActivity());

			// 每行显示4个
			for (int i = 0; i < 4; i++) {

				// currentNum is 1-based over all themes. For example, row 1, column 2 gives
				// 1*4+2+1 = 7. With 5 themes, cells 6 to 8 in the second row fall past allnum and
				// take the else branch.
				final int currentNum = j * 4 + i + 1;// 在全部中的位置

				View convertView = inflater.inflate(
						R.layout.view_home_theme_indicate, linearLayout, false);
				// A width of 0 with weight 1 splits each row equally among its four cells, whether
				// a cell is filled or blank.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				layoutParams.gravity = Gravity.CENTER;

				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.view_home_theme_indicate_img);
				TextView titleTextView = (TextView) convertView
						.findViewById(R.id.view_home_theme_indicate_title);

				if (currentNum <= allnum) {
					final ThemeForHome topTheme = homeDataBean
							.getTopThemeList()[currentNum - 1];

					linearLayout.addView(convertView, layoutParams);// 添加显示

					titleTextView.setText("" + topTheme.getName());
					imageLoader.displayImage(topTheme.getImg_url(),
							imageView, options1);

					convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getActivity(),
									ProductListActivity.class);
							intent.putExtra("themeName",
									topTheme.getName());
							intent.putExtra("themeId",
									topTheme.getThemeId());
							intent.putExtra("from", "homeTheme");
							startActivity(intent);
						}
					});
				} else {
					// INVISIBLE, unlike GONE, keeps the blank cell's share of the row, so the
					// filled cells of a short last row stay aligned with the columns above.
					convertView.setVisibility(View.INVISIBLE);
					linearLayout.addView(convertView, layoutParams);// 添加显示
				}

			}
		}
		
	}

	/**
	 * options shows a default image while loading, for an empty URL and on failure; it is used for
	 * theme and tour images. options1 has no placeholders and is used for the shortcut icons. Both
	 * cache in memory and on disk. Then the cached data picks the load mode.
	 */
	private void init() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_default_rect)
				.showImageForEmptyUri(R.drawable.image_default_rect)
				.showImageOnFail(R.drawable.image_default_rect)
				.resetViewBeforeLoading(false).delayBeforeLoading(0)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(false).bitmapConfig(Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();

		options1 = new DisplayImageOptions.Builder().delayBeforeLoading(0)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(false).bitmapConfig(Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();

		// read home data
		homeDataBean = (HomeDataBean) SytevoApplication.getInstance()
				.readObject("HOME_DATA_NAME");
		// With no cache, the fetch shows a progress dialog and a failure toast. With a cache, the
		// cached data is drawn now and refreshed silently; a successful refresh replaces it.
		if (homeDataBean == null) {
			getHomeData(true);
		} else {
			getHomeData(false);
			updateUI();
		}

	}

	/**
	 * 首页数据
	 * 
	 * @param showNotice
	 *            是否显示提示性判断
	 */
	private void getHomeData(boolean showNotice) {
		// A new task is created on each call, because an AsyncTask instance can be executed only
		// once.
		HomeDataAsyncTask homeDataAsyncTask = new HomeDataAsyncTask(showNotice);
		homeDataAsyncTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fetches the home data. homeDataBean is replaced, and the views are touched, only in
	 * onPostExecute on the main thread.
	 */
	class HomeDataAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Stays true for the no-argument constructor, so that form shows the dialog and the
		 * failure toast.
		 */
		private boolean showNotice = true;
		private HomeDataBean newHomeDataBean;

		public HomeDataAsyncTask() {
			super();
		}

		public HomeDataAsyncTask(boolean showNotice) {
			super();
			this.showNotice = showNotice;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (this.showNotice) {
				// Kept in the fragment's field so onPostExecute can dismiss it.
				progressDialog = CustomProgressDialog.createDialog(context);
				progressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a worker thread. A null response counts as failure.
			String dataString = HttpUtil.sendGet(ApiConfig.HOME_DATA, "UTF-8");
			if (dataString == null) {
				return false;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(dataString);
					// The response must carry a "code" equal to the success constant; a missing
					// key throws and is caught below as failure.
					if (jsonObject.getInt("code") != ApiConfig.RESULTCODE_SUCESS) {
						return false;
					}
					Gson gson = new Gson();
					// The "data" member is read as a string and mapped by Gson onto HomeDataBean.
					HomeDataBean homeDataBeanTemp = gson.fromJson(
							jsonObject.getString("data"), HomeDataBean.class);
					if (homeDataBeanTemp == null) {
						return false;
					}
					// The adapters read the field on the main thread, so onPostExecute replaces it
					// there; only the new data is saved here.
					newHomeDataBean = homeDataBeanTemp;
					// save data

					SytevoApplication.getInstance().saveObject(newHomeDataBean,
							"HOME_DATA_NAME");

				} catch (Exception e) {
					// Any exception, including one from parsing or from saveObject, ends as
					// failure, so the data already on screen stays.
					e.printStackTrace();
					return false;
				}

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isSuccessed) {
			super.onPostExecute(isSuccessed);
			// A page that was left (the screen turned while loading) draws nothing; its successor
			// loads for itself.
			if (!isAdded()) {
				return;
			}
			// The dialog is dismissed on success and on failure alike.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Only the blocking first load reports failure; a silent refresh that fails keeps the
			// cached data without notice.
			if (this.showNotice) {
				if (!isSuccessed) {
					APPUtils.showToast(context, "加载失败", Toast.LENGTH_LONG);
				}
			}

			// Swapped here on the main thread before updateUI notifies the adapters.
			if (isSuccessed) {
				homeDataBean = newHomeDataBean;
				updateUI();
			}

		}

	}

	/**
	 * Each row shows one theme's name and the first three items of its subList, each image opening
	 * its item through themeImageClick.
	 */
	class HomeThemeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports no rows until homeDataBean and its theme list exist.
			if (homeDataBean == null || homeDataBean.getThemeList() == null) {
				return 0;
			} else {
				return homeDataBean.getThemeList().length;
			}
		}

		@Override
		public Object getItem(int position) {
			// Valid only for positions below getCount.
			return homeDataBean.getThemeList()[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewThemeHolder viewThemeHolder = null;
			// A new row gets a fresh holder; a recycled row gets back the holder stored in its
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_home_theme, parent, false);
				viewThemeHolder = new ViewThemeHolder();
				viewThemeHolder.imageView1 = (ImageView) convertView
						.findViewById(R.id.listview_home_theme_img1);
				viewThemeHolder.imageView2 = (ImageView) convertView
						.findViewById(R.id.listview_home_theme_img2);
				viewThemeHolder.imageView3 = (ImageView) convertView
						.findViewById(R.id.listview_home_theme_img3);
				viewThemeHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.listview_home_theme_title);
			} else {
				viewThemeHolder = (ViewThemeHolder) convertView.getTag();
			}
			ThemeForHome themeBean = (ThemeForHome) getItem(position);
			viewThemeHolder.titleTextView.setText("" + themeBean.getName());

			// 获得LayoutParams
			LayoutParams layoutParams = viewThemeHolder.imageView1
					.getLayoutParams();
			// On the first rows the image may not be laid out yet, so a measured width of 0 leaves
			// its height unchanged. The first positive width sets the height to 4/3 of it (300 px
			// gives 400 px), and later rows reuse that value. Only the first image is resized.
			if (themeImageHeight1 == 0) {// 第一次测量
				// 获得宽度
				int w = viewThemeHolder.imageView1.getMeasuredWidth();
				if (w > 0) {
					// 设置高为宽的4/3
					layoutParams.height = (int) (w * 4f / 3);
					themeImageHeight1 = layoutParams.height;
					viewThemeHolder.imageView1.setLayoutParams(layoutParams);// 设置
				}
			} else {
				layoutParams.height = themeImageHeight1;
				viewThemeHolder.imageView1.setLayoutParams(layoutParams);
			}

			// The holder is stored on both paths, so each view returned carries it for reuse.
			convertView.setTag(viewThemeHolder);
			ThemeForHome[] themeItemBeans = themeBean.getSubList();
			// Images and click targets are bound only when there are at least three sub-items. Any
			// extras beyond three are not shown. With fewer, a recycled row drops the previous
			// theme's images and click targets.
			if (themeItemBeans != null && themeItemBeans.length >= 3) {
				imageLoader.displayImage(themeItemBeans[0].getImg_url(),
						viewThemeHolder.imageView1, options);
				imageLoader.displayImage(themeItemBeans[1].getImg_url(),
						viewThemeHolder.imageView2, options);
				imageLoader.displayImage(themeItemBeans[2].getImg_url(),
						viewThemeHolder.imageView3, options);
				themeImageClick(viewThemeHolder.imageView1, themeItemBeans[0]);
				themeImageClick(viewThemeHolder.imageView2, themeItemBeans[1]);
				themeImageClick(viewThemeHolder.imageView3, themeItemBeans[2]);
			} else {
				for (ImageView imageView : new ImageView[] { viewThemeHolder.imageView1,
						viewThemeHolder.imageView2, viewThemeHolder.imageView3 }) {
					imageLoader.displayImage(null, imageView, options);
					imageView.setOnClickListener(null);
				}
			}
			return convertView;
		}

	}

	/**
	 * Type 1 opens the product list for the item's theme. Type 2 opens the web browser at
	 * open_url, and only when that URL is not empty. Any other type does nothing when tapped.
	 */
	private void themeImageClick(final ImageView imageView,
			final ThemeForHome homeThemeItemBean) {

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int type = homeThemeItemBean.getType();
				if (type == 1) {// 进入主题列表
					Intent intent = new Intent(getActivity(),
							ProductListActivity.class);
					intent.putExtra("themeName", homeThemeItemBean.getName());
					intent.putExtra("themeId", homeThemeItemBean.getThemeId());
					intent.putExtra("from", "homeTheme");
					startActivity(intent);
				} else if (type == 2) {// 打开网页
					if (!StringUtil.isEmpty(homeThemeItemBean.getOpen_url())) {
						Intent intent = new Intent(getActivity(),
								WebBrowserActivity.class);
						intent.putExtra("url", "" + homeThemeItemBean.getOpen_url());
						intent.putExtra("title", "专题推荐");
						startActivity(intent);
					}
				}

			}
		});

	}

	class HomeProductRecommendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports no rows until homeDataBean and its tour list exist.
			if (homeDataBean == null || homeDataBean.getTourList() == null) {
				return 0;
			} else {
				return homeDataBean.getTourList().length;
			}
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
		public View getView(int position, View convertView, ViewGroup parent) {

			// No holder is used here, so the five views are looked up on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_main_2, parent, false);
			}
			TextView priceTextView2 = (TextView) convertView
					.findViewById(R.id.listview_main_2_price);
			TextView marketPriceTextView2 = (TextView) convertView
					.findViewById(R.id.listview_main_2_market_price);
			TextView dicountTextView2 = (TextView) convertView
					.findViewById(R.id.listview_main_2_discount);
			TextView titleTextView2 = (TextView) convertView
					.findViewById(R.id.listview_main_2_title);
			ImageView imageView2 = (ImageView) convertView
					.findViewById(R.id.listview_main_2_img);
			// A position past the current list leaves the row's views as they are.
			if (homeDataBean.getTourList().length > position) {
				TourBrief tourBrief = homeDataBean.getTourList()[position];
				try {
					// Prices and the discount go through DataUtil.subZeroAndDot and get the
					// currency sign or the 折 suffix added.
					priceTextView2.setText("￥"
							+ DataUtil.subZeroAndDot(tourBrief
									.getSoldprice_yuan()));
					marketPriceTextView2.setText("￥"
							+ DataUtil.subZeroAndDot(tourBrief
									.getMarketprice_yuan()));
					// OR-ing adds strike-through to the market price without dropping the paint's
					// other flags.
					marketPriceTextView2.getPaint().setFlags(
							marketPriceTextView2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					dicountTextView2.setText(DataUtil.subZeroAndDot(tourBrief
							.getDiscount())
							+ "折");
					titleTextView2.setText(tourBrief.getName());
					// Only the first tour image is displayed; without one the placeholder shows.
					if (tourBrief.getTour_image_url().length > 0) {
						imageLoader.displayImage(tourBrief.getTour_image_url()[0]
								.getUrl(), imageView2, options);
					} else {
						imageLoader.displayImage(null, imageView2, options);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	/**
	 * Stores a theme row's four views in the row's tag, so a recycled row skips findViewById.
	 */
	class ViewThemeHolder {
		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;
		TextView titleTextView;
	}

	class ViewProductHolder {
		TextView priceTextView2;
		TextView marketPriceTextView2;
		TextView dicountTextView2;
		TextView titleTextView2;
		ImageView imageView2;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns the menu icon assigned in onCreateView, or null before the view is created.
	 */
	public View getLeftIconView() {
		return leftIconView;
	}

	/**
	 * Returns the order icon assigned in onCreateView, or null before the view is created.
	 */
	public View getRightIconView() {
		return rightIconView;
	}

}
