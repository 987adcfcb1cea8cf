/*
 * Shows one tour's details and leads into booking and sharing. getTour resolves a tour id from the
 * launching intent (a serialized brief, a numeric push id, or a deep-link path), GetDataTask
 * fetches and parses the detail JSON, and updateUI fills the image carousel, the SKU price list
 * and the key-point text. A two-page vertical pager puts the summary above a web view, which loads
 * the tour page only when page 1 is first selected and then gets script injected to catch image
 * taps. A price row's order button fetches tiered prices on a one-thread executor and posts the
 * reply to the main-thread handler; dealSkuList turns it into traveller rows and opens
 * AddOrderActivity1. The adapters, the handler and the callbacks all share thisTourDetail, sks and
 * list.
 */
package cn.sytevo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.SkuListItem;
import cn.sytevo.app.bean.SkuPrice;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.bean.TourDetail;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.Blur;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.DeviceUtil;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.widget.AutoScrollViewPager;
import cn.sytevo.app.widget.CirclePageIndicator;
import cn.sytevo.app.widget.CustomProgressDialog;
import cn.sytevo.app.widget.ExtendedScrollView;
import cn.sytevo.app.widget.ExtendedWebView;
import cn.sytevo.app.widget.ListViewForScrollView;
import cn.sytevo.app.widget.VerticalPagerAdapter;
import cn.sytevo.app.widget.VerticalViewPager;

import com.google.gson.Gson;
import com.sytevo.hk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 产品详情界面
 * 1.显示产品信息
 * 2.链接到预订界面
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class TourDetailActivity extends BaseActivity implements
		IWXAPIEventHandler {

	// Auto-scrolling image carousel. onResume sets its interval and starts scrolling, and onStop
	// stops it.
	private AutoScrollViewPager mPager;
	private CirclePageIndicator mIndicator;
	private ImageViewAdapter mAdapter;

	// Shared by GetDataTask and the order button. The handler dismisses it and sets it to null, so
	// whichever request finishes first closes the dialog that is showing.
	private CustomProgressDialog progressDialog = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private TextView imgDisTextView;//周边图片的标题
	private TextView nameTextView;//产品名
	private ListViewForScrollView priceListView;
	private TextView summaryTextView;//产品摘要
	private TextView keypointTextView;//产品语言、时间、出发地....
	private ExtendedScrollView scrollView;
	private PriceItemAdapter adapter;
	// One worker thread, so SKU price requests run one after another in the order they were
	// tapped. It is shut down in onDestroy.
	private ExecutorService executorService = Executors.newFixedThreadPool(1);
	// Starts empty so PriceItemAdapter.getCount returns 0 before the detail arrives. updateUI
	// replaces it with the parsed SKU list.
	private TourDetail.Sku[] sks = new TourDetail.Sku[0];
	private TourBrief tourBrief = null;
	// Stays -1 until getTour resolves an id. It is passed on to the booking screen.
	private int tourId = -1;
	// Fragments behind ImageViewAdapter, one per page. showImages rebuilds the list, and the
	// indicator listener reads each page's title from it.
	private List<ImageFragment> list = new ArrayList<ImageFragment>();//周边

	// Null until GetDataTask parses a detail. The share actions, the image clicks, the price rows
	// and dealSkuList all read it.
	private TourDetail thisTourDetail = null;
	private ImageView topImageView;//底部返回顶部按钮
	private ProgressBar progressBar;//webview 加载 进度
	private VerticalViewPager mainViewPager;//上下支持
	private View scrollContainer;
	private View webviewContainer;
	private ImageView soldoutImageView;
	private Handler handler;
	private GetDataTask task;
	private ExtendedWebView webView;
	private Context context;
	private WebDetailFragmentAdapter adapterVP;
	// The vertical pager's two pages, in a fixed order: index 0 is the summary and index 1 is the
	// web view. onPageSelected relies on this order.
	private List<View> listVp = new ArrayList<View>();
	// Default page address. showImages replaces it once the detail is known, and it is loaded only
	// when page 1 is first selected.
	private String toururl = "https://m.tourapp.example";
	// Set only when the intent carries no bean. The value "startopic" makes backAction open
	// HomeActivity instead of just finishing.
	private String source = "";
	private View tipView;
	// Message code for SKU price replies, so the handler can route them to dealSkuList.
	private static final int SKUINFO = 1001;
	
	private PopupWindow popupWindow;
	// Makes the web page load only once. onReceivedError clears it so that the next visit to page
	// 1 tries again.
	private boolean isWebloaded = false;//是否已加载
	private boolean isEndJsloaded = false;//是否已注入js
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs loadViews before init because getTour writes to nameTextView and init attaches
		// listeners to tipView. Both views are only found in loadViews.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour_detail_test);
		thisTourDetail = null;
		context = this;
		loadViews();
		// The handler is assigned after init, yet getData has already started the task. This works
		// because onPostExecute and every later handler use run on a later main-loop turn, after
		// onCreate returns.
		init();
		// Main-thread handler for the SKU price replies. It first dismisses any progress dialog. A
		// null or blank result shows a network toast; otherwise a SKUINFO message hands the JSON
		// and the tapped row index to dealSkuList.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				String result = msg.getData().getString("result");
				if (result == null || result.trim().equals("")) {
					Toast.makeText(TourDetailActivity.this, "请检查网络",
							Toast.LENGTH_SHORT).show();
				}else {
					switch (msg.what) {
					case SKUINFO:
						int index = msg.getData().getInt("index");
						dealSkuList(result,index);
						break;
					default:
						break;
					}
				}
			};
		};
	}

	private void init() {
		// Starts loading the data before the click listeners are attached; the fetch itself runs
		// asynchronously.
		getTour();
		// 点击title返回到顶部
		findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posted so the scroll runs after the current click has been handled.
				handler.post(new Runnable() {
					@Override
					public void run() {
						scrollView.smoothScrollTo(0, 0);
					}
				});
			}
		});
		//点击tip进入详情页
		tipView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lets the parent intercept the touch again, so a drag that starts on the tip can
				// still move the pager. Returning false keeps the click listener working.
				v.getParent().requestDisallowInterceptTouchEvent(false);
				
				return false;
			}
		});
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to page 1 fires onPageSelected, which loads the web page on the first
				// visit.
				mainViewPager.setCurrentItem(1, true);
			}
		});
	}

	// Picks the id source in order: a TourBrief extra, then an "id" string, then a deep-link URI
	// path. Only the first path that yields an id starts a fetch.
	private void getTour() {
		Intent intent = getIntent();
		try {
			// If the extra is of another type, the cast throws and is caught. tourBrief stays null
			// and the other sources are tried.
			tourBrief = (TourBrief) intent.getSerializableExtra("bean");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断是从哪个Activity传过来的参数
		if (tourBrief != null) {
			nameTextView.setText(tourBrief.getName());
			// The id reaches the task as a parameter, so it does not matter that tourId is set
			// after the fetch starts.
			getData(tourBrief.getTour_id());
			tourId = tourBrief.getTour_id();

			UmengUtil.saveBrowseProductAccess(this, tourId + "",
					tourBrief.getName());

		} else {
			String fromPushIdString = intent.getStringExtra("id");
			source = intent.getStringExtra("source");//来源
			if (fromPushIdString != null) {
				try {
					// A non-numeric id throws NumberFormatException, which finishes the activity.
					tourId = Integer.parseInt(fromPushIdString);
					getData(tourId);
					return;
				} catch (Exception e) {
					finish();
					e.printStackTrace();

				}
			}
			Uri uri = intent.getData();
			if (uri != null && intent.getScheme() != null) {
				String path = uri.getPath();
				// Takes the digits from a path such as "/tourDetail/123.html", giving "123". That
				// number goes through StringUtil.decodeId before it is used to fetch.
				Pattern pattern = Pattern.compile("/tourDetail/(\\d+).html");
				Matcher matcher = pattern.matcher(path);
				if (matcher.find()) {
					tourId = Integer.parseInt(matcher.group(1));
					tourId = StringUtil.decodeId(tourId);
					getData(tourId);
				}
			}
		}
	}

	/**
	 * 显示图片
	 */
	private void showImages() {
		// Returns without changes when no detail is loaded, so the carousel keeps its current
		// pages.
		if (null == thisTourDetail)
			return;
		// With a tour URL the page host comes from it. Otherwise the fallback path uses
		// tour_id*19+87; for example id 10 gives "/tourDetail/277.html".
		String turl = thisTourDetail.getTourUrl();
		if (turl != null) {
			toururl = String.format("https://m.%s?source=mobile", turl);
		}else
			toururl = String.format("https://m.tourapp.example/tourDetail/%d.html?source=mobile",(thisTourDetail.getTour_id()*19+87));
			
		
		// Cleared before rebuilding so that a second updateUI does not add duplicate pages.
		list.clear();
		// With no images, one fragment with an empty Bundle is added. It has no url, so it shows
		// the default image, and the title text is left unchanged.
		if (thisTourDetail.getImage_url().length == 0) {
			ImageFragment iFragment = new ImageFragment();
			iFragment.setArguments(new Bundle());
			list.add(iFragment);
			mAdapter.notifyDataSetChanged();
		} else {
			// 防止添加相同的图片
			TourBrief.ImageUrl[] imageUrls = thisTourDetail.getImage_url();
			// Compares only with the previous URL, so only adjacent repeats are dropped. For
			// example, URLs a, a, b, a give three pages: a, b, a.
			String oldUrl = "";
			for (int i = 0; i < imageUrls.length; i++) {
				String url = imageUrls[i].getUrl();
				if (!oldUrl.equals(url)) {//去掉重复的备用图片
					oldUrl = new String(url);
					ImageFragment iFragment = new ImageFragment();
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putString("title", imageUrls[i].getTitle());
					iFragment.setArguments(bundle);
					list.add(iFragment);
				}
			}
			mAdapter.notifyDataSetChanged();
			// The title comes from the first array entry. The first entry always becomes page 0
			// unless its URL equals the empty start value.
			imgDisTextView.setText(imageUrls[0].getTitle());
		}
	}

	/**
	 * 从sku中取得阶梯价，跳转到预订界面
	 * @param result
	 * @param index
	 */
	protected void dealSkuList(String result, int index) {
		try {
			// index is the list position captured when the order button was tapped. An
			// out-of-range index throws and ends in the catch toast.
			TourDetail.Sku sku = sks[index];
			if (thisTourDetail == null) {
				Toast.makeText(this, "获取数据失败:thisTourDetail=null?",
						Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject jsonObject = new JSONObject(result);
			// The value is not compared; a missing or non-integer "code" throws JSONException,
			// which shows the failure toast.
			jsonObject.getInt("code");
			String data = jsonObject.getString("data");

			Gson gson = new Gson();
			SkuPrice skuPrice = gson.fromJson(data, SkuPrice.class);
			ArrayList<SkuListItem> listItems = new ArrayList<SkuListItem>();

			// 1成人 2儿童 3婴儿 4老人 5不限
			if (skuPrice.getAdult_price() != null) {
				SkuListItem item = new SkuListItem();
				item.setType(1);
				item.setCount(0);
				item.setName("成人(" + thisTourDetail.getAdult_age() + ")");
				item.setPrice(skuPrice.getAdult_price());
				String s = skuPrice.getAdult_range();
				if (s == null) {
					return;
				}
				// "1-10" gives min 1 and max 10. "2" gives min and max 2. "1-2-3" has three parts,
				// so the else branch sets min and max to 1. A non-number throws and goes to the
				// catch toast.
				String[] rs = s.split("-");
				if (rs.length == 2) {
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[1]));
				} else {
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[0]));
				}
				listItems.add(item);
			}
			// Child row, type 2, parsed the same way as the adult row.
			if (skuPrice.getChild_price() != null) {
				SkuListItem item = new SkuListItem();
				item.setType(2);
				item.setCount(0);
				item.setName("儿童(" + thisTourDetail.getChild_age() + ")");
				item.setPrice(skuPrice.getChild_price());

				String s = skuPrice.getChild_range();
				if (s == null) {
					return;
				}
				String[] rs = s.split("-");
				if (rs.length == 2) {
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[1]));
				} else {
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[0]));
				}
				listItems.add(item);
			}

			// Infant row, type 3, with the same range rules.
			if (skuPrice.getBaby_price() != null) {
				SkuListItem item = new SkuListItem();
				item.setType(3);
				item.setCount(0);
				item.setName("婴儿(" + thisTourDetail.getBaby_age() + ")");
				item.setPrice(skuPrice.getBaby_price());

				String s = skuPrice.getBaby_range();
				if (s == null) {
					return;
				}
				String[] rs = s.split("-");
				if (rs.length == 2) {
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[1]));
				} else {
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[0]));
				}
				listItems.add(item);
			}
			// Senior row, type 4, with the same range rules.
			if (skuPrice.getOlder_price() != null) {
				SkuListItem item = new SkuListItem();
				item.setType(4);
				item.setCount(0);
				item.setName("老人(" + thisTourDetail.getOlder_age() + ")");
				item.setPrice(skuPrice.getOlder_price());

				String s = skuPrice.getOlder_range();
				if (s == null) {
					return;
				}
				String[] rs = s.split("-");
				if (rs.length == 2) {
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[1]));
				} else {
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[0]));
				}
				listItems.add(item);
			}

			// Row with no age limit, type 5. It has a fixed label and no age text from the detail.
			if (skuPrice.getVisitor_price() != null) {
				SkuListItem item = new SkuListItem();
				item.setType(5);
				item.setCount(0);
				item.setName("不限年龄");
				item.setPrice(skuPrice.getVisitor_price());

				String s = skuPrice.getVisitor_range();
				if (s == null) {
					return;
				}
				String[] rs = s.split("-");
				if (rs.length == 2) {
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[1]));
				} else {
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[0]));
				}
				listItems.add(item);
			}
			// Records the booking start under the key "tourId-skuId".
			UmengUtil.saveStartBookingtDetailAccess(getApplicationContext(),
					sku.getTourId() + "-" + sku.getSkuId());
			Intent intent = new Intent(this, AddOrderActivity1.class);
			intent.putParcelableArrayListExtra("list", listItems);
			intent.putExtra("name", nameTextView.getText().toString());
			intent.putExtra("desc", sku.getDescription());
			intent.putExtra("sku", sku);

			intent.putExtra("tourId", tourId);
			// Indexed by the row type set above: slot 0 and slot 5 are empty, and slots 1 to 4
			// hold the adult, child, infant and senior age texts.
			String[] ageRanks = new String[] { "",
					thisTourDetail.getAdult_age(),
					thisTourDetail.getChild_age(),
					thisTourDetail.getBaby_age(),
					thisTourDetail.getOlder_age(), "" };
			intent.putExtra("ageRanks", ageRanks);
			intent.putExtra("tourDetail", thisTourDetail);
			intent.putExtra("daysbeforebook",
					thisTourDetail.getMin_days_before_book());

			this.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "获取数据失败:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void getData(int id) {
		// Each call creates a new task. The task field always holds the latest one, which is what
		// the dialog's cancel listener cancels.
		task = new GetDataTask();
		task.execute(id);
	}

	/**
	 * 显示数据
	 * @param tourDetail
	 */
	public void updateUI(TourDetail tourDetail) {
		// Stored even when null; a null detail changes nothing on screen.
		thisTourDetail = tourDetail;
		if (null != thisTourDetail) {
			showImages();

			// 售罄
			if (tourDetail.getStatus() == 2) {
				soldoutImageView.setVisibility(View.VISIBLE);
			} else {
				soldoutImageView.setVisibility(View.GONE);
			}
			summaryTextView.setText(tourDetail.getDescription());
			if (thisTourDetail.getName() != null) {
				nameTextView.setText(thisTourDetail.getName());
			}

			// Builds an HTML string of labelled lines, each ending in <br/>. Empty fields are
			// skipped by StringUtil.isEmpty.
			StringBuilder keyPointBuilder = new StringBuilder();
			if (thisTourDetail.getName() != null) {
				nameTextView.setText(thisTourDetail.getName());
			}

			// The builder is still empty here, so trimming the last comma and re-appending leaves
			// only the language line. For example, ["A","B"] gives the label, then "A,B<br/>".
			if (tourDetail.getTour_language() != null
					&& tourDetail.getTour_language().length > 0) {
				keyPointBuilder.append("<font color='#FF009C'>服务语言:</font>");
				String[] tourLanguages = tourDetail.getTour_language();
				for (String language : tourLanguages) {
					keyPointBuilder.append(language);
					keyPointBuilder.append(",");
				}
				String tourLanguage = keyPointBuilder.toString();

				if (tourLanguage.endsWith(",")) {
					tourLanguage = String.valueOf(tourLanguage.toCharArray(), 0,
							tourLanguage.length() - 1);
				}
				keyPointBuilder.setLength(0);
				keyPointBuilder.append(tourLanguage);
				keyPointBuilder.append("<br/>");
			}

			if (!StringUtil.isEmpty(tourDetail.getStart_time())) {
				keyPointBuilder.append("<font color='#FF009C'>开始时间:</font>");
				keyPointBuilder.append(tourDetail.getStart_time());
				keyPointBuilder.append("<br/>");
			}

			if (!StringUtil.isEmpty(tourDetail.getAddress())) {
				keyPointBuilder.append("<font color='#FF009C'>出发地点:</font>");
				keyPointBuilder.append(tourDetail.getAddress());
				keyPointBuilder.append("<br/>");
			}
			if (!StringUtil.isEmpty(tourDetail.getDuration())) {
				keyPointBuilder.append("<font color='#FF009C'>游玩时长:</font>");
				keyPointBuilder.append(tourDetail.getDuration());
				keyPointBuilder.append("<br/>");
			}
			if (!StringUtil.isEmpty(tourDetail.getInclusions())) {
				keyPointBuilder.append("<font color='#FF009C'>包含内容:</font>");
				keyPointBuilder.append(tourDetail.getInclusions());
				keyPointBuilder.append("<br/>");
			}
			if (!StringUtil.isEmpty(tourDetail.getSpecial_instruction())) {
				keyPointBuilder.append("<font color='#FF009C'>注意事项:</font>");
				keyPointBuilder.append(tourDetail.getSpecial_instruction());
				keyPointBuilder.append("<br/>");
			}
			if (!StringUtil.isEmpty(tourDetail.getCancel_policy())) {
				keyPointBuilder.append("<font color='#FF009C'>取消规则:</font>");
				keyPointBuilder.append(tourDetail.getCancel_policy());
				keyPointBuilder.append("<br/>");
			}

			if (!StringUtil.isEmpty(tourDetail.getExclusions())) {
				keyPointBuilder.append("<font color='#FF009C'>不含事项:</font>");
				keyPointBuilder.append(tourDetail.getExclusions());
				keyPointBuilder.append("<br/>");
			}

			// Html.fromHtml renders the label colours and line breaks. LinkMovementMethod makes
			// links inside the field texts respond to taps.
			keypointTextView.setText(Html.fromHtml(keyPointBuilder.toString()));
			keypointTextView.setMovementMethod(LinkMovementMethod.getInstance());
			keypointTextView.setClickable(true);

			scrollView.setVisibility(View.VISIBLE);
			// The array is replaced before notifyDataSetChanged so the list redraws from the new
			// SKUs.
			sks = tourDetail.getSkuList();
			adapter.notifyDataSetChanged();

			// Posted with a delay so it runs after the re-layout caused by the new text and list
			// rows, leaving the summary scrolled to the top.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, 0);
				}
			}, 100);
		}
	}

	// Inflates both pages once and keeps them in listVp. WebDetailFragmentAdapter adds and removes
	// these same views instead of creating new ones.
	private void loadViews() {
		mainViewPager = (VerticalViewPager) findViewById(R.id.vp);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		LayoutInflater inflater = LayoutInflater.from(this);
		scrollContainer = inflater.inflate(R.layout.view_tourdetail_brief, null);
		webviewContainer = inflater.inflate(R.layout.view_tourdetail_webview, null);
		listVp.add(scrollContainer);
		listVp.add(webviewContainer);
		adapterVP = new WebDetailFragmentAdapter();
		mainViewPager.setAdapter(adapterVP);
		mainViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Loads whatever toururl holds at that moment. The flag then stops later visits
				// from reloading it.
				if (position == 1) {
					if (!isWebloaded) {
						webView.loadUrl(toururl);
						isWebloaded = true;
					}
				}else {
					// Leaving the web page hides its progress bar even if a load is still running.
					progressBar.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		

		nameTextView = (TextView) scrollContainer.findViewById(R.id.act_tour_detail_name);
		imgDisTextView = (TextView) scrollContainer.findViewById(R.id.act_tour_detail_imgdis);
		tipView = scrollContainer.findViewById(R.id.tip);
		priceListView = (ListViewForScrollView) scrollContainer.findViewById(R.id.act_tour_detail_listview);
		summaryTextView = (TextView) scrollContainer.findViewById(R.id.act_tour_detail_description);
		keypointTextView = (TextView) scrollContainer.findViewById(R.id.act_tour_detail_keypoint);
		scrollView = (ExtendedScrollView) scrollContainer.findViewById(R.id.act_tour_detail_scrollview);
		adapter = new PriceItemAdapter();
		priceListView.setAdapter(adapter);

		soldoutImageView = (ImageView) scrollContainer.findViewById(R.id.img_sold_out);
		
		topImageView = (ImageView) webviewContainer.findViewById(R.id.top);
		webView = (ExtendedWebView) webviewContainer.findViewById(R.id.webview);
		// Required for the script that addImageClickListner injects.
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)// 4.2以下网页脚本可经js接口调用任意方法
			webView.addJavascriptInterface(new WebImageJsBridge(TourDetailActivity.this), "imagelistner");
		// 这里设置的是WebViewClient,表示接收页面消息
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				addImageClickListner();//注入js
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description,failingUrl);
				progressBar.setVisibility(View.GONE);
				// Lets the next selection of page 1 retry the load.
				isWebloaded = false;
			}
		});
		
		// Goes back to the summary page, then smooth-scrolls it to the top after 500 ms so the
		// pager animation can run first.
		topImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mainViewPager.setCurrentItem(0, true);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.smoothScrollTo(0, 0);
					}
				}, 500);
			}
		});

		// The carousel pages are fragments, so they need the activity's support FragmentManager.
		mAdapter = new ImageViewAdapter(getSupportFragmentManager());

		mPager = (AutoScrollViewPager) scrollContainer.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setStopScrollWhenTouch(true);
		mIndicator = (CirclePageIndicator) scrollContainer.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if (list.size() > arg0) {// 去重后页与图片数组不再一一对应，标题随页保存
					imgDisTextView.setText(list.get(arg0).getArguments().getString("title"));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backAction();
			}
		});
		// Closes any open share popup, then shows a new one.
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				closePopWindow();
				// 弹出popupwindow 分享
				showPopWindow();
			}
		});
	}

	// Posted so that the loadUrl call runs after the current callback. Because it runs after every
	// finished page load, each load appends another END marker. getAllImg and openImage must exist
	// on the object registered as "imagelistner".
	private void addImageClickListner() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 在页面末尾添加END标记，遍历所有的img节点并添加onclick函数，图片点击时调用本地java接口并传递url过去
				webView.loadUrl("javascript:(function(){var center = document.createElement(\"center\");"
						+ "center.innerHTML='<br/><br/><b>—— END ——</b><br/><br/>';"
						+ "document.getElementsByTagName('body')[0].appendChild(center);"
						+ "var arrayObj = new Array();"
						+ "var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++)  {"
						+ "arrayObj.push( objs[i].src);    "
						+ "objs[i].onclick=function()      "
						+ "{          imagelistner.openImage(this.src);      "
						+ "}  }"
						+ "imagelistner.getAllImg(arrayObj);"
						+ "})()");
			}
		});
	}

	public void showPopWindow() {
		// A popup still showing is dismissed at once, without the slide-out used by
		// closePopWindow.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.pop_share, null);
		GridView gridView = (GridView) view.findViewById(R.id.pop_share_gridview);
		final View rootView = view.findViewById(R.id.root_view);
		view.findViewById(R.id.pop_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopWindow();
			}
		});

		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopWindow();
			}
		});

		// Takes the screenshot on the main thread before the popup covers the screen. A background
		// thread blurs it with radius 9, recycles the original and posts the blurred bitmap back
		// as the popup background.
		final Bitmap bitmap = DeviceUtil.takeScreenShot(this);
		new Thread() {
			@Override
			public void run() {
				final Bitmap newBitmap = Blur.fastblur(getApplicationContext(), bitmap, 9);
				bitmap.recycle();
				handler.post(new Runnable() {
					@Override
					public void run() {
						rootView.setBackgroundDrawable(new BitmapDrawable(newBitmap));
					}
				});
			}
		}.start();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				closePopWindow();
				ImageViewAdapter imageViewAdapter = (ImageViewAdapter) mPager.getAdapter();
				// An empty list means the detail has not loaded. In that case there is no image,
				// and the Weibo and system shares fall back to text only.
				final ImageFragment imageFragment = list.isEmpty() ? null : imageViewAdapter.getItem(0);// 详情未加载时没有图片
				Drawable drawable = imageFragment == null ? null : imageFragment.getImageView().getDrawable();
				// Positions are 0 for Weibo, 1 for WeChat moments, 2 for a WeChat chat and 3 for
				// the system share. They must match the order of the items in ShareAdapter.
				switch (position) {
				case 0:
					try {
						if (drawable != null) {
							Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
							APPUtils.shareSinaWeibo(
									nameTextView.getText().toString(),
									(thisTourDetail == null ? "" : " http://" + (thisTourDetail.getTourUrl() == null ? "www.tourapp.example"	: thisTourDetail.getTourUrl())), 
									bitmap, TourDetailActivity.this);
						} else {
							APPUtils.shareSinaWeiboText(nameTextView.getText().toString(),
									(thisTourDetail == null	? "" : " http://" + (thisTourDetail.getTourUrl() == null 
											? "www.tourapp.example" : thisTourDetail.getTourUrl())),
									TourDetailActivity.this);
						}
					} catch (Exception e) {
						APPUtils.shareSinaWeiboText(
								nameTextView.getText().toString(),
								(thisTourDetail == null ? "" : " http://" + (thisTourDetail.getTourUrl() == null ? "www.tourapp.example" : thisTourDetail.getTourUrl())),
								TourDetailActivity.this);
					}
					break;
				case 1:
					// 微信
					if (drawable == null)
						break;
					APPUtils.sendToWX(
							SytevoApplication.getInstance().getWxapi(),
								SendMessageToWX.Req.WXSceneTimeline,// 朋友圈
							TourDetailActivity.this,
							((BitmapDrawable) drawable).getBitmap(),
							thisTourDetail.getName(), thisTourDetail.getDescription(),
							thisTourDetail.getTourUrl() == null ? "www.tourapp.example" : thisTourDetail.getTourUrl());
					break;
				case 2:
					if (drawable == null)
						break;
					APPUtils.sendToWX(
							SytevoApplication.getInstance().getWxapi(),
							SendMessageToWX.Req.WXSceneSession,// 好友,
							TourDetailActivity.this,
							((BitmapDrawable) drawable).getBitmap(),
							thisTourDetail.getName(), thisTourDetail.getDescription(),
							thisTourDetail.getTourUrl() == null ? "www.tourapp.example" : thisTourDetail.getTourUrl());
					break;
				case 3:
					APPUtils.shareMsg(TourDetailActivity.this, "分享",
							"乐游网带你去玩", nameTextView.getText().toString() + (thisTourDetail == null ? "" : " http://" + (thisTourDetail.getTourUrl() == null ? "www.tourapp.example" : thisTourDetail.getTourUrl())),
							null);
					break;

				default:
					break;
				}
			}
		});

		ShareAdapter adapter = new ShareAdapter(this);
		gridView.setAdapter(adapter);
		// Full-screen and focusable. The transparent background drawable is what lets touches
		// outside the popup dismiss it on older platform versions.
		popupWindow = new PopupWindow(view,	ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);

		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.update();
		popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
		// Plays the slide-out animation on the grid when the popup is dismissed for any reason.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Animation animation = AnimationUtils.loadAnimation(	getApplicationContext(), R.anim.push_bottom_out);
				gridView.startAnimation(animation);
			}
		});
		// Slides the grid in when the popup first appears.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);

		gridView.startAnimation(animation);
	}

	// Slides sub_root_view out and dismisses the popup only when that animation ends, so the user
	// sees the exit animation.
	private void closePopWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			View view = popupWindow.getContentView().findViewById(R.id.sub_root_view);
			
			Animation animation = AnimationUtils.loadAnimation(	getApplicationContext(), R.anim.push_bottom_out);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Dismissal is posted so it runs after the animation callback returns, not
					// while the view is still finishing its animation.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							popupWindow.dismiss();
						}
					});
				}
			});
			view.startAnimation(animation);

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the carousel timer while the screen is not visible.
		mPager.stopAutoScroll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		executorService.shutdown();// 价格请求的线程随界面结束
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the carousel with a 3-second interval each time the screen becomes visible.
		mPager.setInterval(3000);
		mPager.startAutoScroll();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1001 repeats the Weibo share: it uses the first carousel image when that
		// image has a drawable, and text only otherwise or on failure.
		if (resultCode == 1001) {

			ImageViewAdapter imageViewAdapter = (ImageViewAdapter) mPager.getAdapter();
			final ImageFragment imageFragment = imageViewAdapter.getItem(0);
			Drawable drawable = imageFragment.getImageView().getDrawable();
			try {
				if (drawable !=null) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					APPUtils.shareSinaWeibo(
							nameTextView.getText().toString(),
							(thisTourDetail == null ? "" : " http://" + (thisTourDetail.getTourUrl() == null ? "www.tourapp.example" : thisTourDetail.getTourUrl()))
							, bitmap, TourDetailActivity.this);
				} else {
					APPUtils.shareSinaWeiboText(nameTextView.getText().toString(),
							(thisTourDetail == null ? "" : " http://" + (thisTourDetail.getTourUrl() == null ? "www.tourapp.example" : thisTourDetail.getTourUrl())),
							TourDetailActivity.this);
				}
			} catch (Exception e) {
				APPUtils.shareSinaWeiboText(
						nameTextView.getText().toString(),
						(thisTourDetail == null ? "" : " http://" + (thisTourDetail.getTourUrl() == null ? "www.tourapp.example" : thisTourDetail.getTourUrl())),
						TourDetailActivity.this);
			}
		}
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps the WeChat response code to a message resource and shows it as a toast. Unlisted
		// codes show the unknown message.
		int result = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		if (result != 0) {
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}
	}

	// Replaces a plain link. It first shows a toast with the first one or two collected http URLs,
	// then opens its own URL with ACTION_VIEW.
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;
		/**
		 * This list is shared by every span made in one setLinkClickIntercept call. It is never
		 * empty, because spans are created only when it has entries.
		 */
		private LinkedList<String> mUrls;

		MyURLSpan(String url, LinkedList<String> urls) {
			mUrl = url;
			mUrls = urls;
		}

		@Override
		public void onClick(View widget) {
			String info = new String();
			if (mUrls.size() == 1)
				info = mUrls.get(0);
			else
				info = mUrls.get(0) + "\n" + mUrls.get(1);
			Toast.makeText(context, info, Toast.LENGTH_SHORT).show();

			Uri uri = Uri.parse(mUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		backAction();
	}
	
	private void backAction() {
		if ("startopic".equals(source)) {
			Intent intent = new Intent(context, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			finish();
		} else {
			finish();
		}
	}

	private void setLinkClickIntercept(TextView tv) {
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// Leaves text that has no links unchanged.
			if (urls.length == 0)
				return;

			SpannableStringBuilder spannable = new SpannableStringBuilder(text);

			LinkedList<String> myurls = new LinkedList<String>();
			for (URLSpan uri : urls) {
				String uriString = uri.getURL();
				if (uriString.indexOf("http://") == 0)
					myurls.add(uriString);
			}
			for (URLSpan uri : urls) {
				String uriString = uri.getURL();
				if (uriString.indexOf("http://") == 0) {
					MyURLSpan myURLSpan = new MyURLSpan(uriString, myurls); // 将拦截链接的具体操作放在自定义URLSpan中
					spannable.setSpan(myURLSpan, sp.getSpanStart(uri), sp.getSpanEnd(uri), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			tv.setText(spannable);
		}
	}

	// 图片轮转viewPager适配器
	class ImageViewAdapter extends FragmentStatePagerAdapter {

		public ImageViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public ImageFragment getItem(int location) {
			return list.get(location);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		public int getCount() {
			return list.size();
		}
	}

	// 图片轮转fragment
	public static class ImageFragment extends Fragment {
		private String url;
		private ImageView imageView;
		private DisplayImageOptions options;
		protected ImageLoader imageLoader = ImageLoader.getInstance();

		public ImageView getImageView() {
			return imageView;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			imageView = new ImageView(getActivity());

			// The placeholder fragment made by showImages has no "url" key, so it takes the
			// isEmpty branch.
			url = getArguments().getString("url");
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_default)
					.showImageForEmptyUri(R.drawable.image_default)
					.showImageOnFail(R.drawable.image_default)
					.resetViewBeforeLoading(false)
					.delayBeforeLoading(0)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888)
					.displayer(new SimpleBitmapDisplayer())
					.build();

			if (StringUtil.isEmpty(url)) {
				imageView.setImageResource(R.drawable.image_default);
			} else {
				// The default image is set first so the view is never blank while the loader
				// fetches, using its memory and disk caches.
				imageView.setImageResource(R.drawable.image_default);
				imageLoader.displayImage(url, imageView, options);
			}

			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Does nothing until the detail is loaded.
					TourDetail thisTourDetail = ((TourDetailActivity) getActivity()).thisTourDetail;
					if (thisTourDetail != null) {
						Intent intent = new Intent(getActivity(), WheelImageActivity.class);
						intent.putExtra("detail", thisTourDetail);
						startActivity(intent);
					}
				}
			});
			return imageView;
		}
	}

	// One row per SKU in sks, reusing row views through ViewHolder. The order button either asks
	// for login, opens the arrival notice, or fetches tiered prices for booking.
	class PriceItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PriceItemAdapter() {
			inflater = LayoutInflater.from(TourDetailActivity.this);
		}

		@Override
		public int getCount() {
			return sks.length;
		}

		@Override
		public Object getItem(int arg0) {
			return sks[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,	ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_detail_price, null);
				viewHolder.orderbtn = (TextView) convertView.findViewById(R.id.listview_detail_price_orderbtn);
				viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.listview_detail_price_title);
				viewHolder.adultPriceTextView = (TextView) convertView.findViewById(R.id.listview_detail_price_price);
				viewHolder.marketpriceTextView = (TextView) convertView.findViewById(R.id.listview_detail_price_listprice);
				// The strike-through is set once, when the holder is created; recycled rows keep
				// it.
				viewHolder.marketpriceTextView.getPaint().setFlags(	Paint.STRIKE_THRU_TEXT_FLAG);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();
			final TourDetail.Sku sku = sks[position];
			// A SKU with no description shows the default price label.
			if (sku.getDescription() == null	|| sku.getDescription().equals("")) {
				viewHolder.descriptionTextView.setText("乐游价");
			} else {
				viewHolder.descriptionTextView.setText(sku.getDescription());
			}

			viewHolder.adultPriceTextView.setText("￥" + DataUtil.subZeroAndDot(sku.getAdultPrice()));
			viewHolder.marketpriceTextView.setText("市场价￥"	+ DataUtil.subZeroAndDot(sku.getMarketprice_yuan()));
			// Rows exist only after updateUI has set thisTourDetail, so it is loaded by the time
			// rows are drawn.
			if (thisTourDetail.getStatus() == 2) {
				viewHolder.orderbtn.setBackgroundResource(R.drawable.bg_cornered_disabled);
				viewHolder.orderbtn.setText("到货提醒 ");
			} else {
				viewHolder.orderbtn.setBackgroundResource(R.drawable.bg_cornered_red);
				viewHolder.orderbtn.setText("开始预订 ");
			}

			viewHolder.orderbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SytevoApplication app = SytevoApplication.getInstance();

					// Booking and arrival notices both require a login; otherwise the tap opens
					// LoginActivity.
					if (!app.isLogin()) {
						APPUtils.showToast(TourDetailActivity.this, "请先登录..", Toast.LENGTH_SHORT);
						Intent intent = new Intent(TourDetailActivity.this, LoginActivity.class);
						startActivity(intent);
						return;
					}
					// For a sold-out tour, the tap opens the arrival notice screen instead of
					// fetching prices.
					if (thisTourDetail.getStatus() == 2) {
						Intent intent = new Intent(TourDetailActivity.this, AddArrivingNoticeActivity.class);
						intent.putExtra("bean", thisTourDetail);
						startActivity(intent);
					} else {
						final int skuId = sku.getSkuId();
						progressDialog = CustomProgressDialog.createDialog(TourDetailActivity.this);
						progressDialog.show();
						// The HTTP call runs on the executor thread. Its reply goes back through
						// the handler with the row position as "index", which dealSkuList uses to
						// pick the SKU from sks.
						executorService.execute(new Runnable(){
							@Override
							public void run() {
								String result = HttpUtil.sendGet(String.format(ApiConfig.SKUPRICE, skuId), "utf-8");
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("result",result);
								bundle.putInt("index", position);
								message.setData(bundle);
								message.what = SKUINFO;
								handler.sendMessage(message);
							}
						});
					}
				}
			});
			return convertView;
		}
	}

	// Caches a row's views in its tag so recycled rows skip the findViewById calls.
	static class ViewHolder {
		TextView adultPriceTextView;
		TextView orderbtn;
		TextView marketpriceTextView;
		TextView descriptionTextView;
	}

	// Fetches the detail JSON for one id in the background. On the main thread it parses the
	// "data" field with Gson and passes the result to updateUI.
	class GetDataTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String result = "";
			// With no id given, the result stays empty and onPostExecute shows the failure toast.
			if (params.length > 0) {
				result = HttpUtil.sendGet(String.format(ApiConfig.TOUR_DETAIL,	params[0]),	"utf-8");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result.equals("")) {
				Toast.makeText(TourDetailActivity.this, "加载失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);

					// The value is not used; a missing "code" throws and ends in the failure
					// toast.
					jsonObject.getInt("code");
					String data = jsonObject.getString("data");

					Gson gson = new Gson();
					TourDetail tourDetail = gson.fromJson(data, TourDetail.class);
					updateUI(tourDetail);
				} catch (Exception e) {
					Toast.makeText(TourDetailActivity.this, "加载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An outside touch cannot close the dialog, but cancelling it (for example with the
			// back key) cancels the task. A cancelled AsyncTask skips onPostExecute.
			progressDialog = CustomProgressDialog.createDialog(TourDetailActivity.this);
			progressDialog.setMessage("正在加载...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (task != null) {
						task.cancel(true);
						progressDialog.dismiss();
					}
				}
			});
		}
	}
	
	
	// Supplies exactly two pages from listVp. instantiateItem adds the kept view to the container,
	// destroyItem removes it, and isViewFromObject compares by identity because the page object is
	// the view itself.
	private class WebDetailFragmentAdapter extends VerticalPagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listVp.get(position));
			return listVp.get(position);
		}

	}

}
