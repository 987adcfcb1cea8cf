/*
 * Shows a paged list of tours for the country passed in the "country" intent extra, filtered by
 * city, by theme and by sort order through three drop-down popups anchored under the filter bar.
 * The filters live in the fields currentCity, themeid and orderType. Each final choice calls
 * newRequest, which clears the list and starts GetDataTask for page 1. GetDataTask builds the
 * query URL from those fields on a background thread, then replaces or appends the parsed
 * TourBrief rows in list, which MallAdapter draws. Pulling from the top reloads page 1 and pulling
 * from the bottom asks for page + 1. The city and theme lists are fetched only on the first tap of
 * their header and then cached, and choosing a city empties the theme cache.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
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
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.ContinentBean;
import cn.sytevo.app.bean.ThemeForCountry;
import cn.sytevo.app.bean.ThemeForCountry.ThemeCity;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpRestClient;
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
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class CountryTourActivity extends BaseActivity {

	/**
	 * Backing data for MallAdapter, read on the UI thread. A pull-from-start load replaces its
	 * contents and a pull-from-end load appends to it.
	 */
	private List<TourBrief> list = new ArrayList<TourBrief>();
	private PullToRefreshListView listView;
	private MallAdapter adapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Number of the last page merged into list. It is reset to 1 by a pull-from-start load, and it
	 * rises by one only when a further page is appended to a non-empty list. Load-more requests
	 * page + 1.
	 */
	private int page = 1;
	private Context context;
	private ContinentBean.CountryBean countryBean;
	private TextView titleTextView, cityTextView, themeTextView, orderTextView;
	private CustomProgressDialog progressDialog;
	private List<CityBean> listCity = new ArrayList<CityBean>();
	private PopupWindow popupWindow, popThemeWindow, popOrderWindow;
	private List<ThemeForCountry> listTheme = new ArrayList<ThemeForCountry>();
	/**
	 * An empty value means a whole-country query (type=1 with the country's Chinese name).
	 * Otherwise the query is type=2 with this city name.
	 */
	private String currentCity = "";
	private String currentThreme = "";
	private boolean isAllTheme = true;
	/**
	 * themeIndex points into listTheme at the group whose sub-themes fill the right-hand theme
	 * column, and -1 means none. themeid is sent as the themeId query parameter, and -1 leaves the
	 * parameter out.
	 */
	private int themeIndex = -1, themeid = -1;
	/**
	 * Holds one of the ORDER_TYPE constants. The order popup assigns the clicked row position
	 * directly, so the constants must stay equal to the row order 0 to 4 in TextOrderAdapter.
	 */
	private int orderType = ORDER_TYPE_NONE;
	public static final int ORDER_TYPE_NONE = 0;
	public static final int ORDER_TYPE_PRICE_DESC = 1;
	public static final int ORDER_TYPE_PRICE_ASC = 2;
	public static final int ORDER_TYPE_TIME_DESC = 3;
	public static final int ORDER_TYPE_TIME_ASC = 4;

	/**
	 * Used only to post the theme popup's dismissal to the main thread's queue.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_tour);

		titleTextView = (TextView) findViewById(R.id.title);
		cityTextView = (TextView) findViewById(R.id.act_country_tour_city);
		themeTextView = (TextView) findViewById(R.id.act_country_tour_theme);
		orderTextView = (TextView) findViewById(R.id.act_country_tour_order);
		listView = (PullToRefreshListView) findViewById(R.id.act_country_tour_list);
		context = this;

		Intent intent = this.getIntent();
		// The cast throws if the extra holds another type. The catch leaves countryBean null,
		// which the check below handles.
		try {
			countryBean = (ContinentBean.CountryBean) intent.getSerializableExtra("country");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (countryBean == null) {
			APPUtils.showToast(context, "无数据", Toast.LENGTH_SHORT);
		} else {
			titleTextView.setText(countryBean.getCountryNameCh());
			cityTextView.setText(countryBean.getCountryNameCh() + "全部");
			themeTextView.setText("全部主题");
			initView();
			// The same placeholder is used while loading, for an empty URL and on failure, and
			// images are cached both in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_default)
					.showImageForEmptyUri(R.drawable.image_default)
					.showImageOnFail(R.drawable.image_default)
					.resetViewBeforeLoading(false).delayBeforeLoading(0)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(false)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.displayer(new SimpleBitmapDisplayer()).build();
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {

		// BOTH lets the user pull down to reload page 1 and pull up to load the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = "最近刷新 "
						+ DateUtils.formatDateTime(
								context.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The current mode tells which edge started the refresh. For example, with pages 1
				// and 2 loaded (page == 2), pulling up requests page 3, while pulling down
				// requests page 1.
				if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
					new GetDataTask().execute(1);// 下啦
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

		// MallAdapter is wrapped by the swing-in animation adapter, and the wrapper is what the
		// inner ListView holds. Data changes are still signalled on MallAdapter.
		adapter = new MallAdapter();
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				adapter);
		ListView actualListView = listView.getRefreshableView();
		swingBottomInAnimationAdapter.setAbsListView(actualListView);
		actualListView.setAdapter(swingBottomInAnimationAdapter);
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position counts one row in front of the data, so position 1 maps to
				// list[0].
				TourBrief bean = list.get(arg2 - 1);
				Intent intent = new Intent();
				SytevoApplication.getInstance().setBeforePayClazz(
						CountryTourActivity.class);
				intent.setClass(context, TourDetailActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});

		// On first setup the list is empty, so the initial page-1 load and its progress dialog
		// start here.
		if (list.size() == 0) {
			newRequest();
		}

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		cityTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Cities are fetched once and cached. If the fetch returns nothing, no popup opens
				// and the next tap fetches again.
				if (listCity == null || listCity.size() == 0) {
					getCitys2Country();
				} else {
					showPopWindow();
				}
			}
		});

		themeTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Themes are fetched on demand. Picking a city clears listTheme, so the next tap
				// fetches themes for the new location.
				if (listTheme == null || listTheme.size() == 0) {
					getThemes2Country();
				} else {
					showThemePopWindow();
				}
			}
		});
		orderTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrderPopWindow();
			}
		});
	}

	/**
	 * Starts a fresh page-1 load for the current filters. onPostExecute branches on
	 * getCurrentMode, and resetting the mode here lets it treat this result as a fresh load rather
	 * than as load-more. Otherwise, with page == 3 and totalPage == 2 under a pull-from-end mode,
	 * the result would hit the "no more data" branch and leave the list empty.
	 */
	private void newRequest() {

		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Clears the old results at once, so rows from the previous filters are not shown while
		// the new page loads.
		if (list != null && list.size() > 0) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		new GetDataTask().execute(1);
		// Any earlier dialog is dismissed first because the field is about to be replaced.
		// onPostExecute dismisses only the dialog this field points to.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialog
				.createDialog(context);
		progressDialog.setMessage("正在加载...");
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();
	}

	/**
	 * Asks for the cities of countryBean's id. The response's data.cityList is parsed with Gson
	 * into CityBean objects, and the popup opens only when at least one city came back.
	 */
	private void getCitys2Country() {

		progressDialog = CustomProgressDialog
				.createDialog(context);
		progressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("countryId", countryBean.getId() + "");
		HttpRestClient.get(ApiConfig.LOC_QUERYCITY, map,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String bodyString = response.getJSONObject("data")
									.getString("cityList");
							Gson gson = new Gson();
							listCity = gson.fromJson(bodyString,
									new TypeToken<List<CityBean>>() {
									}.getType());
							if (listCity != null && listCity.size() > 0) {
								showPopWindow();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// On a parse failure listCity keeps its previous value, and the click
							// handler's null and empty check decides what the next tap does.
							APPUtils.showToast(context, "获取城市失败", Toast.LENGTH_SHORT);
						}
					}

					// onFinish runs after success and after failure alike, so the dialog is closed
					// in both cases.
					@Override
					public void onFinish() {
						super.onFinish();
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * 获取城市对应的所有主题 请求网络
	 */
	private void getThemes2Country() {

		progressDialog = CustomProgressDialog
				.createDialog(context);
		progressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		// Themes are looked up by the chosen city's name, or by the country's Chinese name when no
		// city is chosen. The "data" field is parsed as a list of ThemeForCountry.
		String loc = currentCity;
		if (StringUtil.isEmpty(currentCity)) {
			loc = countryBean.getCountryNameCh();
		}
		map.put("name", loc);
		HttpRestClient.get(ApiConfig.SEARCH_QUERYTHEME, map,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String bodyString = response.getString("data");
							Gson gson = new Gson();
							listTheme = gson.fromJson(
									bodyString,
									new TypeToken<List<ThemeForCountry>>() {
									}.getType());
							if (listTheme != null && listTheme.size() > 0) {
								showThemePopWindow();
							}
						} catch (Exception e) {
							APPUtils.showToast(context, "获取主题失败", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * PopView
	 */
	public void showPopWindow() {
		// Rebuilds the city popup from listCity on every call. Row 0 means the whole country, and
		// row i maps to listCity[i - 1]. The popup fills the window, and a tap on the root view
		// outside the list dismisses it.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		View view = LayoutInflater.from(this)
				.inflate(R.layout.pop_select_city, null);
		ListView listViewPop = (ListView) view
				.findViewById(R.id.pop_select_city_list);
		TextAdapter adapter = new TextAdapter();
		listViewPop.setAdapter(adapter);
		// The list is narrowed to half the display width. For example, a 1080-pixel-wide display
		// gives a 540-pixel list.
		int width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		ViewGroup.LayoutParams params = listViewPop.getLayoutParams();
		params.width = width / 2;
		listViewPop.setLayoutParams(params);
		// 加上这行代码后,popupwindow才能监听outSideTouch
		popupWindow.setOutsideTouchable(true);
		listViewPop.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int location,
					long arg3) {

				// 先全部 遍历出来
				for (int i = 0; i < listCity.size(); i++) {
					listCity.get(i).setSelected(false);
				}
				if (location > 0) {
					listCity.get(location - 1).setSelected(true);
					currentCity = listCity.get(location - 1).getCityNameCh();
					cityTextView.setText(currentCity);
					page = 1;
					titleTextView.setText(countryBean.getCountryNameCh() + "-"
							+ currentCity);
					cityTextView.setText(currentCity);
				} else {
					currentCity = "";
					page = 1;
					titleTextView.setText(countryBean.getCountryNameCh());
					cityTextView.setText(countryBean.getCountryNameCh() + "全部");
				}
				closePopWindows();
				// The theme filter is reset and the cached themes are dropped because themes
				// depend on the location. orderType is kept, so the current sort order still
				// applies to the new city.
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				themeTextView.setText("全部主题");
				themeIndex = -1;
				themeid = -1;
				if (listTheme != null) {
					listTheme.clear();
				}
				newRequest();
			}
		});
		view.findViewById(R.id.root).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.pop_animation);
		popupWindow.update();
		// Anchoring under the filter bar keeps the bar's three headers visible above the popup.
		popupWindow.showAsDropDown(findViewById(R.id.act_country_tour_ll_infilter));
		cityTextView.setSelected(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				cityTextView.setSelected(false);
			}
		});
	}

	/**
	 * showThemePop
	 */
	public void showThemePopWindow() {
		// Two-column popup. The left column shows "all themes" and then each group in listTheme.
		// The right column shows the sub-themes of the group at themeIndex, led by an "all of
		// group" row. Tapping a group only marks it and refreshes both columns, and a request
		// starts only from a right-hand row or from the left "all" row.
		if (popThemeWindow != null && popThemeWindow.isShowing()) {
			popThemeWindow.dismiss();
		}
		// Returns without showing anything when there are no themes.
		if (listTheme == null || listTheme.size() == 0) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_select_theme, null);
		ListView listViewPop1 = (ListView) view
				.findViewById(R.id.pop_select_theme_list1);
		ListView listViewPop2 = (ListView) view
				.findViewById(R.id.pop_select_theme_list2);
		final TextThemeAdapter1 textAdapter1 = new TextThemeAdapter1();
		final TextThemeAdapter2 textAdapter2 = new TextThemeAdapter2();
		listViewPop1.setAdapter(textAdapter1);
		listViewPop2.setAdapter(textAdapter2);
		listViewPop1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// For example, tapping left row 2 marks listTheme[1] and sets themeIndex to 1. The
				// right column then has listTheme[1].getList().length + 1 rows.
				if (arg2 > 0) {
					for (int i = 0; i < listTheme.size(); i++) {
						listTheme.get(i).setSelected(false);
					}
					listTheme.get(arg2 - 1).setSelected(true);
					themeIndex = arg2 - 1;

					textAdapter1.notifyDataSetChanged();
					textAdapter2.notifyDataSetChanged();
				} else {
					// "All themes" sets themeid back to -1, so the next request carries no themeId
					// parameter.
					themeIndex = -1;
					isAllTheme = true;
					themeTextView.setText("全部主题");
					currentThreme = "";
					page = 1;
					themeid = -1;
					newRequest();
					popThemeWindow.dismiss();
				}
			}
		});
		listViewPop2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Row 0 filters by the whole group's id and labels the header "<group>全部".
				// TextThemeAdapter2 later compares that header text to place the row 0 check mark.
				// The other rows filter by one sub-theme's id.
				if (arg2 == 0) {
					themeTextView.setText(listTheme.get(themeIndex).getName()
							+ "全部");
					currentThreme = listTheme.get(themeIndex).getName() + "全部";
					themeid = listTheme.get(themeIndex).getId();
					popThemeWindow.dismiss();
				} else {
					ThemeCity tc = listTheme.get(themeIndex).getList()[arg2 - 1];
					tc.setSelected(true);
					themeTextView.setText(tc.getName());
					currentThreme = tc.getName();
					themeid = tc.getId();
					popThemeWindow.dismiss();
				}
				newRequest();
			}
		});
		view.findViewById(R.id.root).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dismissal is posted so that it runs on a later pass of the main loop rather
				// than inside the click callback.
				handler.post(new Runnable() {

					@Override
					public void run() {
						popThemeWindow.dismiss();
					}
				});
			}
		});
		popThemeWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popThemeWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		popThemeWindow.setAnimationStyle(R.style.pop_animation);
		popThemeWindow.setBackgroundDrawable(dw);
		popThemeWindow.update();
		popThemeWindow.showAsDropDown(findViewById(R.id.act_country_tour_ll_infilter));
		themeTextView.setSelected(true);
		popThemeWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				themeTextView.setSelected(false);
			}
		});
	}

	/**
	 * Reuses the city popup layout for five fixed sort rows, right-aligned at half the display
	 * width. The cast assumes the list's parent in that layout is a LinearLayout, and any other
	 * parent makes it throw ClassCastException.
	 */
	private void showOrderPopWindow() {
		if (popOrderWindow != null && popOrderWindow.isShowing()) {
			popOrderWindow.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_select_city, null);
		ListView listViewPop = (ListView) view
				.findViewById(R.id.pop_select_city_list);
		TextOrderAdapter adapter = new TextOrderAdapter();
		listViewPop.setAdapter(adapter);
		int width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		popOrderWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)listViewPop.getLayoutParams();
		params.width = width / 2;
		params.gravity = Gravity.RIGHT;
		listViewPop.setLayoutParams(params);
		popOrderWindow.setOutsideTouchable(true);
		listViewPop.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int location, long arg3) {

				// The row position becomes the order type directly. onPreExecute then updates the
				// header label, and GetDataTask adds the matching priceOrder or timeOrder
				// parameter. City and theme filters are kept.
				orderType = location;
				popOrderWindow.dismiss();
				newRequest();
			}
		});
		view.findViewById(R.id.root).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popOrderWindow.dismiss();
			}
		});
		orderTextView.setSelected(true);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		popOrderWindow.setBackgroundDrawable(dw);
		popOrderWindow.setAnimationStyle(R.style.pop_animation);
		popOrderWindow.update();
		popOrderWindow.showAsDropDown(findViewById(R.id.act_country_tour_ll_infilter));
		popOrderWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				orderTextView.setSelected(false);
			}
		});
	}

	/**
	 * Closes only the city popup, if it is showing.
	 */
	public void closePopWindows() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Gson target for the entries of data.cityList. selected starts false and is set only by the
	 * city popup, where it drives the check mark in TextAdapter.
	 */
	static class CityBean implements Serializable {
		private static final long serialVersionUID = 276464351112218925L;
		private int id;// 目的地编号
		private int tourNum;// 产品个数
		private String cityNameEn;// 城市名称（英文）
		private String cityNameCh;// 城市名称（中文）

		private boolean selected = false;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getTourNum() {
			return tourNum;
		}

		public void setTourNum(int tourNum) {
			this.tourNum = tourNum;
		}

		public String getCityNameEn() {
			return cityNameEn;
		}

		public void setCityNameEn(String cityNameEn) {
			this.cityNameEn = cityNameEn;
		}

		public String getCityNameCh() {
			return cityNameCh;
		}

		public void setCityNameCh(String cityNameCh) {
			this.cityNameCh = cityNameCh;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		@Override
		public String toString() {
			return "CityBean [id=" + id + ", tourNum=" + tourNum
					+ ", cityNameEn=" + cityNameEn + ", cityNameCh="
					+ cityNameCh + ", selected=" + selected + "]";
		}

	}

	/**
	 * Loads one page of tours; the single argument is the page number. doInBackground reads
	 * currentCity, themeid and orderType when it runs, so a filter changed before then is already
	 * reflected in the query. The result is merged into list on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {

			// For example, with no city, page 1, themeid 7 and orderType 2, the query becomes
			// "?name=<encoded country>&type=1&pageNo=1&pageSize=10&themeId=7&priceOrder=2".
			String url = ApiConfig.SEARCH_TOURBYCOUNTRYORCITY;
			if (StringUtil.isEmpty(currentCity)) {
				// The one-argument URLEncoder.encode uses the platform's default charset.
				url += "?name="
						+ URLEncoder.encode(countryBean.getCountryNameCh())
						+ "&type=1&pageNo=" + params[0] + "&pageSize=10";
			} else {
				url += "?name=" + URLEncoder.encode(currentCity)
						+ "&type=2&pageNo=" + params[0] + "&pageSize=10";
			}
			if (themeid != -1) {
				url += "&themeId=" + themeid;
			}
			// ORDER_TYPE_NONE and any other value add no order parameter.
			switch (orderType) {
			case ORDER_TYPE_PRICE_DESC:
				url += "&priceOrder=1";
				break;
			case ORDER_TYPE_PRICE_ASC:
				url += "&priceOrder=2";
				break;
			case ORDER_TYPE_TIME_DESC:
				url += "&timeOrder=1";
				break;
			case ORDER_TYPE_TIME_ASC:
				url += "&timeOrder=2";
			}
			return HttpUtil.sendGet(url, "utf-8");
		}

		@Override
		protected void onPostExecute(String result) {

			// The pull indicator is stopped first, so it ends on every path, including the early
			// returns below.
			listView.onRefreshComplete();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// An empty response is reported as a network problem, and list is left unchanged.
			if (StringUtil.isEmpty(result)) {
				APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == ApiConfig.RESULTCODE_SUCESS) {
						JSONObject data = jsonObject.getJSONObject("data");
						int totalPage = data.getInt("totalPage");
						// For example, with page == 2 and totalPage == 2, a pull-up sees 2 < 3,
						// shows "no more data" and returns with list and page unchanged. A
						// pull-from-start load skips this check, so page 1 is always taken even
						// when totalPage is 0.
						if (totalPage < page + 1
								&& listView.getCurrentMode() != Mode.PULL_FROM_START) {
							APPUtils.showToast(context, "没有更多数据了", Toast.LENGTH_SHORT);
							return;
						} else {
							String tourBriefList = data
									.getString("tourBriefList");
							Gson gson = new Gson();
							List<TourBrief> listtemp = gson.fromJson(
									tourBriefList,
									new TypeToken<List<TourBrief>>() {
									}.getType());
							// Pull-from-start replaces list and resets page to 1. Load-more
							// appends only when list already has rows, so a load-more on an empty
							// list drops its results and page stays put.
							if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
								page = 1;
								list.clear();
								list.addAll(listtemp);
							} else {
								if (list.size() > 0) {
									page += 1;
									list.addAll(listtemp);
								}
							}
						}
					} else {
						// 排除错误code
						String msgsString = jsonObject.getJSONObject("data")
								.getString("msg");
						// A non-success code shows the server's data.msg text. If data or msg is
						// missing, the JSONException falls through to the catch and shows the
						// generic failure toast instead.
						APPUtils.showToast(context, msgsString + "", Toast.LENGTH_SHORT);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
				}
				// Reached after a merge or after a caught exception, but not after the early
				// returns, which leave list untouched.
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			switch (orderType) {
			case ORDER_TYPE_NONE:
				orderTextView.setText("默认排序");
				break;
			case ORDER_TYPE_PRICE_DESC:
				orderTextView.setText("价格从高到低");
				break;
			case ORDER_TYPE_PRICE_ASC:
				orderTextView.setText("价格从低到高");
				break;
			case ORDER_TYPE_TIME_DESC:
				orderTextView.setText("游玩时间较长");
				break;
			case ORDER_TYPE_TIME_ASC:
				orderTextView.setText("游玩时间较短");
				break;
			default:
				orderType = ORDER_TYPE_NONE;
				orderTextView.setText("默认排序");
			}
		}

	}

	/**
	 * Holds one row's child views, stored as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
		ImageView soldOutView;
		TextView titleTextView;
		TextView priceTextView;
		TextView marketPriceTextView;
		TextView discounTextView;
	}

	/**
	 * Draws one row per entry in list, inflating a row only when there is no recycled view to
	 * reuse.
	 */
	class MallAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(context);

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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_mall, null);
				viewHolder = new ViewHolder();
				// initView
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.listview_mall_img);
				viewHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.listview_mall_title);
				viewHolder.priceTextView = (TextView) convertView
						.findViewById(R.id.listview_mall_price);
				viewHolder.marketPriceTextView = (TextView) convertView
						.findViewById(R.id.listview_mall_market_price);
				// The strike-through flag is set once at inflation, and it stays on the view
				// across recycling.
				viewHolder.marketPriceTextView.getPaint().setFlags(
						viewHolder.marketPriceTextView.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG); // 带有删除线的字体
				viewHolder.discounTextView = (TextView) convertView
						.findViewById(R.id.listview_mall_discount);
				viewHolder.soldOutView = (ImageView) convertView
						.findViewById(R.id.img_sold_out);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			TourBrief bean = list.get(position);
			// 加载图片
			if (bean.getTour_image_url() != null
					&& bean.getTour_image_url().length > 0) {
				imageLoader.displayImage(bean.getTour_image_url()[0].getUrl(),
						viewHolder.imageView, options);
			} else {
				imageLoader.displayImage(null, viewHolder.imageView, options);
			}
			// Status 2 gets the sold-out style. Each branch sets every styled property, because a
			// recycled row may still carry the other style.
			if (bean.getStatus() == 2) {
				viewHolder.soldOutView.setVisibility(View.VISIBLE);
				viewHolder.priceTextView.setTextColor(getResources().getColor(
						R.color.gray_color_text));
				viewHolder.discounTextView
						.setBackgroundResource(R.drawable.bg_corner_dark_grey);
				viewHolder.priceTextView
						.setBackgroundResource(R.drawable.jiaqian_soldout);
			} else {
				viewHolder.soldOutView.setVisibility(View.GONE);
				viewHolder.priceTextView.setTextColor(getResources().getColor(
						R.color.red_color_text));
				viewHolder.discounTextView
						.setBackgroundResource(R.drawable.bg_corner_rose_red);
				viewHolder.priceTextView
						.setBackgroundResource(R.drawable.jiaqian);
			}
			viewHolder.titleTextView.setText(bean.getName());
			viewHolder.priceTextView.setText(""
					+ DataUtil.subZeroAndDot(bean.getSoldprice_yuan()));
			viewHolder.marketPriceTextView.setText("市场价￥"
					+ DataUtil.subZeroAndDot(bean.getMarketprice_yuan()));
			viewHolder.discounTextView.setText(DataUtil.subZeroAndDot(bean
					.getDiscount())
					+ "折");
			return convertView;
		}
	}

	/**
	 * City rows: the count is the number of cities plus one for the leading "whole country" row,
	 * so three cities give four rows. A new TextView is built for each row.
	 */
	class TextAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listCity.size() + 1;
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
		public View getView(int position, View arg1, ViewGroup arg2) {
			TextView textView = new TextView(context);
			CityBean bean = null;
			// Position 0 leaves bean null, and the check-mark branch below then decides from
			// currentCity instead of from a city's flag.
			if (position > 0) {
				bean = listCity.get(position - 1);
				textView.setText(bean.getCityNameCh());
			} else {
				textView.setText(countryBean.getCountryNameCh() + "全部");
			}
			textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			textView.setPadding(30, 8, 8, 8);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			if (bean != null) {
				if (bean.isSelected()) {
					textView.setTextColor(getResources().getColor(
							R.color.text_blak_dark));
					textView.setTextSize(
							TypedValue.COMPLEX_UNIT_SP, 18);
					Drawable drawable = getResources().getDrawable(
							R.drawable.img_ok);
					// The check mark is 60 by 60 pixels. The unselected branches set a transparent
					// drawable with the same bounds, so the text lines up on every row.
					drawable.setBounds(0, 0, 60, 60);
					textView.setCompoundDrawables(null, null, drawable, null);
				} else {
					textView.setTextColor(getResources().getColor(
							R.color.text_blak_dark));
					textView.setTextSize(
							TypedValue.COMPLEX_UNIT_SP, 18);
					Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
					drawable.setBounds(0, 0, 60, 60);
					textView.setCompoundDrawables(null, null, drawable, null);
				}
			} else {
				if (StringUtil.isEmpty(currentCity)) {
					textView.setTextColor(getResources().getColor(
							R.color.text_blak_dark));
					textView.setTextSize(
							TypedValue.COMPLEX_UNIT_SP, 18);
					Drawable drawable = getResources().getDrawable(
							R.drawable.img_ok);
					drawable.setBounds(0, 0, 60, 60);
					textView.setCompoundDrawables(null, null, drawable, null);
				} else {
					textView.setTextColor(getResources().getColor(
							R.color.text_blak_dark));
					textView.setTextSize(
							TypedValue.COMPLEX_UNIT_SP, 18);
					Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
					drawable.setBounds(0, 0, 60, 60);
					textView.setCompoundDrawables(null, null, drawable, null);
				}
			}
			return textView;
		}

	}

	/**
	 * Left column of the theme popup: the count is the number of theme groups plus one for the
	 * leading "all themes" row.
	 */
	class TextThemeAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			return listTheme.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return listTheme.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			TextView textView = new TextView(context);
			textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			textView.setPadding(30, 10, 10, 10);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					18);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setBackgroundColor(Color.parseColor("#F8F8F8"));
			textView.setTextColor(getResources().getColor(
					R.color.text_blak_dark));
			// Drawing row 0 also sets themeIndex to the first group with its selected flag set, or
			// to -1 when none has it. TextThemeAdapter2's row count depends on this value.
			if (position == 0) {
				textView.setText("全部主题");
				boolean isall = true;
				for (int i = 0; i < listTheme.size(); i++) {
					if (listTheme.get(i).isSelected()) {
						isall = false;
						themeIndex = i;
						break;
					}
				}
				if (isall) {
					themeIndex = -1;
					textView.setBackgroundColor(Color.parseColor("#EAEAEA"));
				}
			} else {
				ThemeForCountry themeForCity = listTheme.get(position - 1);
				textView.setText(themeForCity.getName());
				if (themeForCity.isSelected()) {
					textView.setBackgroundColor(Color.parseColor("#EAEAEA"));
				}
			}
			return textView;
		}
	}

	/**
	 * Right column of the theme popup. It has no rows while themeIndex is -1, and otherwise one
	 * row per sub-theme plus the leading "all of group" row.
	 */
	class TextThemeAdapter2 extends BaseAdapter {

		@Override
		public int getCount() {
			if (themeIndex == -1) {
				return 0;
			}
			return listTheme.get(themeIndex).getList().length + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			TextView textView = new TextView(context);
			textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			textView.setPadding(30, 10, 10, 10);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					18);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setBackgroundColor(Color.parseColor("#EAEAEA"));
			textView.setTextColor(getResources().getColor(
					R.color.text_blak_dark));
			Drawable drawable = getResources().getDrawable(R.drawable.img_ok);
			drawable.setBounds(0, 0, 45, 45);
			ThemeForCountry themeForCity = listTheme.get(themeIndex);
			if (position == 0) {
				textView.setText(themeForCity.getName() + "全部");
				// Row 0 is checked when the header text equals "<group>全部", which is the text the
				// row 0 click writes.
				if (themeTextView.getText().toString()
						.equals(themeForCity.getName() + "全部")) {
					textView.setCompoundDrawables(null, null, drawable, null);
				} else {
					Drawable drawable2 = new ColorDrawable(Color.TRANSPARENT);
					textView.setCompoundDrawables(null, null, drawable2, null);
				}
			} else {
				ThemeCity tc = themeForCity.getList()[position - 1];
				textView.setText(tc.getName());
				// A sub-theme is checked when its id equals themeid, the id sent with the last
				// request.
				if (tc.getId() == themeid) {
					textView.setCompoundDrawables(null, null, drawable, null);
				} else {
					Drawable drawable2 = new ColorDrawable(Color.TRANSPARENT);
					textView.setCompoundDrawables(null, null, drawable2, null);
				}
			}
			return textView;
		}
	}

	/**
	 * The five fixed sort rows, whose positions equal the ORDER_TYPE constants. The row equal to
	 * orderType gets the check mark.
	 */
	class TextOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			TextView textView = new TextView(context);
			textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			textView.setPadding(30, 10, 10, 10);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					18);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setBackgroundColor(Color.parseColor("#EAEAEA"));
			textView.setTextColor(getResources().getColor(
					R.color.text_blak_dark));
			Drawable drawable = getResources().getDrawable(R.drawable.img_ok);
			// The check mark is 45 by 45 pixels. Rows that are not chosen get a transparent
			// drawable instead.
			drawable.setBounds(0, 0, 45, 45);
			switch (position) {
			case ORDER_TYPE_NONE:
				textView.setText("默认排序");
				break;
			case ORDER_TYPE_PRICE_DESC:
				textView.setText("价格从高到低");
				break;
			case ORDER_TYPE_PRICE_ASC:
				textView.setText("价格从低到高");
				break;
			case ORDER_TYPE_TIME_DESC:
				textView.setText("游玩时间较长");
				break;
			case ORDER_TYPE_TIME_ASC:
				textView.setText("游玩时间较短");
				break;
			}
			if (orderType == position) {
				textView.setCompoundDrawables(null, null, drawable, null);
			} else {
				Drawable drawable2 = new ColorDrawable(Color.TRANSPARENT);
				textView.setCompoundDrawables(null, null, drawable2, null);
			}
			return textView;
		}
	}
}
