/*
 * Shows one tour product. It takes a tour id from the launching intent (a serialized brief, a
 * numeric string or a link path), fetches the detail on an AsyncTask and fills a two-page vertical
 * pager. The first page holds the image carousel, name, description and price rows; the second
 * holds a WebView that loads only when first shown. A price row's order button opens login, the
 * arrival-notice screen, or fetches that SKU's price on a one-thread executor. The reply comes
 * back through the Handler, which builds per-age-group items and starts the order screen.
 * thisTourDetail, sks and the image fragment list are the state these paths share, and loadViews
 * must run before init because init uses the views it finds.
 */
package cn.sytevo.app.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 产品详情页
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class TourDetailTestActivity extends BaseActivity implements IWXAPIEventHandler {
	// 图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 请求价格用的线程池
	private ExecutorService executorService = Executors.newFixedThreadPool(1);
	// 元素们
	private VerticalViewPager mainViewPager;//主Vp
	private ProgressBar progressBar;//进度条
	// Page 0 of the vertical pager: listVp holds it first, so WebDetailFragmentAdapter hands it
	// out for position 0.
	private View scrollContainer;//内容容器&listvp布局
	// Page 1: its WebView is given toururl only when the user first pages down to it.
	private View webviewContainer;//webview容器&listvp布局
	//内容
	private TextView imgDisTextView;//图片名称
	// One row per entry of sks; PriceItemAdapter reads the array directly, so replacing sks and
	// notifying is enough to refresh it.
	private ListViewForScrollView priceListView;//价格列表
	private TextView nameTextView;//产品名称
	private TextView summaryTextView;//产品介绍
	private ExtendedScrollView scrollView;
	// Visible only while the loaded detail has status 2, the same status that turns order buttons
	// into arrival reminders.
	private ImageView soldoutImageView;//售完图片
	private ImageView topImageView;//回到顶部图片
	// Tapping it moves the vertical pager to the web page.
	private View tipView;//浮在图片上的拖动提示！
	private ExtendedWebView webView;//webview
	// Holds one ImageFragment per entry of list; it auto-scrolls between onResume and onStop.
	private AutoScrollViewPager mPager;
	private CirclePageIndicator mIndicator;
	//提示
	private CustomProgressDialog progressDialog;
	//适配器
	private PriceItemAdapter adapter;
	// Reads list on every call, so list must be changed before notifyDataSetChanged is called.
	private ImageViewAdapter mAdapter;
	// Serves the two fixed views in listVp.
	private WebDetailFragmentAdapter adapterVP;
	// Assigned in onCreate after init. It still works for init's requests because its users are
	// listeners, the AsyncTask's onPostExecute and the executor's reply, and none of these run
	// before onCreate returns.
	private Handler handler;
	// The most recent detail request; the progress dialog's cancel listener cancels whatever task
	// this holds at that moment.
	private GetDataTask task;
	//数据
	private TourDetail.Sku[] sks = new TourDetail.Sku[0];
	//产品详细
	private TourDetail thisTourDetail = null;
	// Only set when the intent carries a serialized brief; its name is shown before the detail
	// arrives.
	private TourBrief tourBrief = null;
	// Stays -1 until a launch source supplies an id; it is forwarded to the order screen for
	// statistics.
	private int tourId = -1;
	//图片集合
	private List<ImageFragment> list = new ArrayList<ImageFragment>();
	//ListVp集合
	private List<View> listVp = new ArrayList<View>();
	//url
	private String toururl = "https://m.tourshop.example";
	// Set when page 1 first loads toururl and reset by a load error, so selecting page 1 again
	// retries the load.
	private boolean isWebloaded = false;
	//分享
	private PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour_detail_test);
		// Until the request returns, the price list and share actions see no tour.
		thisTourDetail = null;
		// loadViews has to come first: init writes to nameTextView and wires tipView, both found
		// there.
		loadViews();
		init();
		// Handles only price replies. It dismisses the dialog the order button showed, then treats
		// a null or blank result as a network failure before looking at msg.what.
		handler = new Handler(){//设置UI组件
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
					progressDialog = null;
				}
				String result = msg.getData().getString("result");
				if(result == null || result.trim().equals("")){//请求失败
					Toast.makeText(TourDetailTestActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				}else{
					switch (msg.what) {
					case SKUINFO:
						// The row position captured when the request was sent, used as an index
						// into sks.
						int index = msg.getData().getInt("index");
						dealSkuList(result,index);
						break;

					default:
						break;
					}
				}
			}
		};
	}

	// Checks three launch sources in turn: serialized brief, string id, link data. Each source
	// present starts its own request, so tourId ends with the value from the last one that
	// matched.
	private void init(){
		Intent intent = getIntent();
		try {
			// A wrong extra type throws a ClassCastException, which is caught, leaving tourBrief
			// null so only the other sources are tried.
			tourBrief = (TourBrief) intent.getSerializableExtra("bean");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(tourBrief!=null){//直接传entity进来
			nameTextView.setText(tourBrief.getName());
			getData(tourBrief.getTour_id());
			tourId = tourBrief.getTour_id();
			UmengUtil.saveBrowseProductAccess(this, tourId+"", tourBrief.getName());
		}
		String fromPushIdString = intent.getStringExtra("id");
		if(fromPushIdString!=null){//从推送进来
			try {
				// A non-numeric id throws before getData, so no request is made for it and the
				// screen closes.
				tourId = Integer.parseInt(fromPushIdString);
				getData(tourId);
			} catch (Exception e) {
				//id格式错误
				finish();
				e.printStackTrace();
			}
			
		}
		Uri uri = intent.getData();
		if(uri!=null&&intent.getScheme()!=null){//网页进来
			String path = uri.getPath();
			// For a path such as /tourDetail/123.html, group 1 is "123"; the parsed 123 is then
			// passed through StringUtil.decodeId before it is used to request anything.
			Pattern pattern = Pattern.compile("/tourDetail/(\\d+).html");
			Matcher matcher = pattern.matcher(path);
			if(matcher.find()){
				tourId = Integer.parseInt(matcher.group(1));
				tourId = StringUtil.decodeId(tourId);
				getData(tourId);
			}
		}
		// Tapping the title bar scrolls page 0's content back to the top.
		findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						scrollView.smoothScrollTo(0, 0);
					}
				});
			}
		});
		// Returning false leaves the tap for the click listener below, and re-allowing
		// interception lets the vertical pager take a drag that starts on the tip.
		tipView.setOnTouchListener(new View.OnTouchListener() {//允许父视图拦截触摸事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainViewPager.setCurrentItem(1,true);
			}
		});
	}
	
	
	// Sets toururl and rebuilds the carousel pages from the current detail; does nothing until a
	// detail is stored.
	private void showImages(){
		if(thisTourDetail!=null){
			//先初始化toururl
			String turl = thisTourDetail.getTourUrl();
			if(turl!=null){
				toururl = String.format("https://m.%s?source=mobile",turl);
			}else{
				// Without a server URL the path is built from the tour id as id*19+87, for example
				// id 10 gives 277. toururl is only read when page 1 is first shown, so a web page
				// opened before the detail arrives keeps the initial value.
				toururl = String.format("https://m.tourshop.example/tourDetail/%d.html?source=mobile", thisTourDetail.getTour_id()*19+87);
			}
			//添加图片
			list.clear();
			ImageFragment iFragment;
			// With no images a single fragment with empty arguments is added, so the pager never has
			// zero pages and that page shows the placeholder.
			if(thisTourDetail.getImage_url().length==0){
				iFragment = new ImageFragment();
				iFragment.setArguments(new Bundle());
				list.add(iFragment);
				mAdapter.notifyDataSetChanged();
			}else{
				//跳过相邻重复的图片地址
				TourBrief.ImageUrl[] imageUrls = thisTourDetail.getImage_url();
				// Only adjacent repeats are skipped, since oldUrl holds just the previous address:
				// urls A, A, B, A give the pages A, B, A.
				String oldUrl = "";
				for(int i=0;i<imageUrls.length;i++){
					String url = imageUrls[i].getUrl();
					if(!oldUrl.equals(url)){
						oldUrl = new String(url);
						iFragment = new ImageFragment();
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						bundle.putString("title", imageUrls[i].getTitle());
						iFragment.setArguments(bundle);
						list.add(iFragment);
					}
				}
				mAdapter.notifyDataSetChanged();
				// The caption is set here for page 0; later captions come from the indicator's
				// page listener.
				imgDisTextView.setText(imageUrls[0].getTitle());
			}
		}
	}
	//对SKU分类
	protected void dealSkuList(String result ,int index) {
		// Any failure below, such as an index past the end of sks, missing JSON keys or a
		// non-numeric range, lands in the catch and shows a toast.
		try {
			// Read before the null check so a stale index fails into the catch rather than after
			// building items.
			final TourDetail.Sku sku = sks[index];
			if(thisTourDetail==null){
				Toast.makeText(this, "获取数据失败:thisTourDetail=null?", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject jsonObject = new JSONObject(result);
			// The code value is ignored; the call only requires the key to exist as an int,
			// otherwise a JSONException ends the method.
			jsonObject.getInt("code");
			String data = jsonObject.getString("data");
			Gson gson = new Gson();
			
			SkuPrice skuPrice = gson.fromJson(data, SkuPrice.class);
			
			ArrayList<SkuListItem> listItems = new ArrayList<SkuListItem>();
			
			SkuListItem item ;
			
			String range ;
			String[] rs;
			// Each age group that has a price becomes one item, typed 1 to 5 in this order: adult,
			// child, baby, older, any age. Counts start at 0.
			if(skuPrice.getAdult_price()!=null){//成人
				item = new SkuListItem();
				item.setType(1);
				item.setCount(0);
				item.setName("成人("+thisTourDetail.getAdult_age()+")");
				item.setPrice(skuPrice.getAdult_price());
				// A priced group without a range returns at once, so no order screen opens and no
				// message is shown.
				range = skuPrice.getAdult_range();
				if(range==null){
					return;
				}
				// "2-6" gives min 2 and max 6; "3" gives min and max 3; "2-" splits to one part
				// because trailing empty strings are dropped, so min and max are both 2.
				rs = range.split("-");
				if(rs.length==2){
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[1]));
				}else{
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[0]));
				}
				listItems.add(item);
			}
			
			// Child group, type 2, parsed the same way as the adult range.
			if(skuPrice.getChild_price()!=null){//儿童
				item = new SkuListItem();
				item.setType(2);
				item.setCount(0);
				item.setName("儿童("+thisTourDetail.getChild_age()+")");
				item.setPrice(skuPrice.getChild_price());
				range = skuPrice.getChild_range();
				if(range==null){
					return;
				}
				rs = range.split("-");
				if(rs.length==2){
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[1]));
				}else{
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[0]));
				}
				listItems.add(item);
			}
			// Baby group, type 3, same range rules.
			if(skuPrice.getBaby_price()!=null){//婴儿
				item = new SkuListItem();
				item.setType(3);
				item.setCount(0);
				item.setName("婴儿("+thisTourDetail.getBaby_age()+")");
				item.setPrice(skuPrice.getBaby_price());
				range = skuPrice.getBaby_range();
				if(range==null){
					return;
				}
				rs = range.split("-");
				if(rs.length==2){
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[1]));
				}else{
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[0]));
				}
				listItems.add(item);
			}
			// Older group, type 4, same range rules.
			if(skuPrice.getOlder_price()!=null){//老人
				item = new SkuListItem();
				item.setType(4);
				item.setCount(0);
				item.setName("老人("+thisTourDetail.getOlder_age()+")");
				item.setPrice(skuPrice.getOlder_price());
				range = skuPrice.getOlder_range();
				if(range==null){
					return;
				}
				rs = range.split("-");
				if(rs.length==2){
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[1]));
				}else{
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[0]));
				}
				listItems.add(item);
			}
			// Any-age group, type 5; its name carries no age text because the detail has no age
			// field for it.
			if(skuPrice.getVisitor_price()!=null){//不限年龄
				item = new SkuListItem();
				item.setType(5);
				item.setCount(0);
				item.setName("不限年龄");
				item.setPrice(skuPrice.getVisitor_price());
				range = skuPrice.getVisitor_range();
				if(range==null){
					return;
				}
				rs = range.split("-");
				if(rs.length==2){
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[1]));
				}else{
					item.setMinimumCount(Integer.parseInt(rs[0]));
					item.setMaximumCount(Integer.parseInt(rs[0]));
				}
				listItems.add(item);
			}
			//统计
			UmengUtil.saveStartBookingtDetailAccess(getApplicationContext(), sku.getTourId()+"-"+sku.getSkuId());
			Intent intent = new Intent(this,AddOrderActivity1.class);
			intent.putParcelableArrayListExtra("list", listItems);
			intent.putExtra("name", nameTextView.getText().toString());
			intent.putExtra("desc", sku.getDescription());
			intent.putExtra("sku", sku);
			intent.putExtra("tourId", tourId);//用来主统计使用
			// Positions match the item types set above: 1 adult, 2 child, 3 baby, 4 older, while
			// position 0 and type 5 get empty strings.
			String[] ageRanks = new String[]{"",thisTourDetail.getAdult_age(),thisTourDetail.getChild_age(),thisTourDetail.getBaby_age(),thisTourDetail.getOlder_age(),""};
			intent.putExtra("ageRanks", ageRanks);
			intent.putExtra("tourDetail", thisTourDetail);
			intent.putExtra("daysbeforebook", thisTourDetail.getMin_days_before_book());
			this.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "获取数据失败:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	//获取网络数据
	private void getData(int id){
		// Overwrites the field without cancelling an earlier task, so only the newest request can
		// be cancelled from the dialog.
		task = new GetDataTask();
		task.execute(id);
	}

	//更新UI
	public void updateUI(TourDetail tourDetail) {//更新UI
		// A null detail is stored too, clearing the field, while the views keep what they
		// showed.
		thisTourDetail = tourDetail;
		if(thisTourDetail != null) {//已经加载数据
			//内容
			showImages();
			// Status 2 shows the sold-out badge; the price rows read the same status when they are
			// bound.
			if(tourDetail.getStatus()==2){
				soldoutImageView.setVisibility(View.VISIBLE);
			}else{
				soldoutImageView.setVisibility(View.GONE);
			}
			summaryTextView.setText(tourDetail.getDescription());
			// A detail without a name keeps whatever name the brief already set.
			if(thisTourDetail.getName()!=null)nameTextView.setText(thisTourDetail.getName());
			
			scrollView.setVisibility(View.VISIBLE);
			// sks is swapped before the notify so getCount and getView see the new SKUs.
			sks = tourDetail.getSkuList();
			adapter.notifyDataSetChanged();
			// Resets the scroll position 100 ms later through the handler, after this method has
			// returned.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, 0);	
				}
			}, 100);
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void loadViews() {
		mainViewPager = (VerticalViewPager) findViewById(R.id.vp);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Both pages are inflated without a parent; WebDetailFragmentAdapter attaches them to the
		// pager.
		scrollContainer = inflater.inflate(R.layout.view_tourdetail_brief, null);
		webviewContainer = inflater.inflate(R.layout.view_tourdetail_webview, null);
		
		// The add order fixes the page positions: content is 0, web is 1.
		listVp.add(scrollContainer);
		listVp.add(webviewContainer);
		
		adapterVP = new WebDetailFragmentAdapter();
		mainViewPager.setAdapter(adapterVP);
		mainViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The page URL is loaded at most once per successful load; leaving the web page
				// hides its spinner.
				if(position==1){
					if(!isWebloaded){
						webView.loadUrl(toururl);
						isWebloaded = true;
					}
				}else{
					progressBar.setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// These views sit inside the inflated page, so they are looked up on scrollContainer
		// rather than on the activity.
		nameTextView = (TextView) scrollContainer.findViewById(R.id.act_tour_detail_name);
		imgDisTextView = (TextView)scrollContainer.findViewById(R.id.act_tour_detail_imgdis);
		tipView = scrollContainer.findViewById(R.id.tip);
		priceListView = (ListViewForScrollView) scrollContainer.findViewById(R.id.act_tour_detail_listview);
		summaryTextView = (TextView) scrollContainer.findViewById(R.id.act_tour_detail_description);
		scrollView = (ExtendedScrollView) scrollContainer.findViewById(R.id.act_tour_detail_scrollview);
		
		adapter = new PriceItemAdapter();
		priceListView.setAdapter(adapter);
		soldoutImageView = (ImageView) scrollContainer.findViewById(R.id.img_sold_out);
		
		topImageView = (ImageView) webviewContainer.findViewById(R.id.top);
		webView = (ExtendedWebView) webviewContainer.findViewById(R.id.webview);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The spinner is shown from page start to page finish.
				progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
				// Clearing the flag makes the next visit to page 1 call loadUrl again.
				isWebloaded = false;
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				super.onReceivedSslError(view, handler, error);
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The spinner is hidden once progress reaches 40, which can be before
				// onPageFinished fires.
				if(newProgress>=40){
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		
		// Returns to page 0, then scrolls its content to the top 500 ms later.
		topImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainViewPager.setCurrentItem(0,true);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.smoothScrollTo(0, 0);	
					}
				}, 500);
			}
		});
		
		// 加载图片
		mAdapter = new ImageViewAdapter(getSupportFragmentManager());
		mPager = (AutoScrollViewPager) scrollContainer.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setStopScrollWhenTouch(true);
		mIndicator = (CirclePageIndicator) scrollContainer.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A page's caption is that of the image it shows, kept with the page.
				if(list.size()>position){
					// The placeholder page's bundle has no title, so getString gives null and the
					// caption shows nothing.
					imgDisTextView.setText(list.get(position).getArguments().getString("title"));
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		//返回
		 findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//分享
		 findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A popup that is still showing starts its exit animation; showPopWindow then also
				// dismisses it at once before building a new one.
				closePopWindow();
				showPopWindow();
			}
		});
	}
	
	public void showPopWindow(){
		// Dismissed immediately, without the exit animation closePopWindow uses.
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.pop_share, null);
		final GridView gridView = (GridView)view.findViewById(R.id.pop_share_gridview);
		final View rootView = view.findViewById(R.id.root_view);
		
		View popView = view.findViewById(R.id.pop_cancle);
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopWindow();
			}
		});
		// Tapping the dimmed area outside the grid closes the popup like the cancel button.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopWindow();
			}
		});
		
		// The screenshot is taken before the popup appears, so the blurred background shows the
		// screen beneath it.
		final Bitmap bitmap = DeviceUtil.takeScreenShot(this);

		// Blurring runs off the main thread; the screenshot is recycled there once blurred, and
		// only the view update is posted back to the UI thread.
		new Thread(){
			public void run() {
				final Bitmap newBitmap = Blur.fastblur(getApplicationContext(), bitmap, 9);
				bitmap.recycle();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rootView.setBackgroundDrawable(new BitmapDrawable(newBitmap));
					}
				});
			};
		}.start();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				closePopWindow();
				// The shared picture is whatever the first pager page currently shows. Until the detail
				// has loaded there is no page and no picture: Weibo and SMS share only the text, and
				// WeChat shares nothing.
				ImageFragment imageFragment = list.isEmpty() ? null : ((ImageViewAdapter)mPager.getAdapter()).getItem(0);
				ImageView img = imageFragment == null ? null : imageFragment.getImageView();
				Drawable drawable = img == null ? null : img.getDrawable();
				switch (position) {
				case 0://新浪
					try {//如果下载图片成功
						if(drawable!=null){
							// If the drawable is not a BitmapDrawable the cast throws, and the
							// catch falls back to a text-only post.
							Bitmap b = ((BitmapDrawable) drawable).getBitmap();
							APPUtils.shareSinaWeibo(nameTextView.getText().toString(),
									thisTourDetail==null?"":" http://"+(thisTourDetail.getTourUrl()==null?"www.tourshop-cn.example":thisTourDetail.getTourUrl())
									, b, TourDetailTestActivity.this);
						}else{
							APPUtils.shareSinaWeiboText(nameTextView.getText().toString(),
									thisTourDetail==null?"":" http://"+(thisTourDetail.getTourUrl()==null?"www.tourshop-cn.example":thisTourDetail.getTourUrl())
									, TourDetailTestActivity.this);
						}
					} catch (Exception e) {//否则分享不带图片的文本
						APPUtils.shareSinaWeiboText(nameTextView.getText().toString(),
								thisTourDetail==null?"":" http://"+(thisTourDetail.getTourUrl()==null?"www.tourshop-cn.example":thisTourDetail.getTourUrl())
								, TourDetailTestActivity.this);
					}
					break;
				case 1://微信朋友圈
					if(drawable==null)break;//没有图片时不分享到微信
					// Timeline scene; the picture is the first page's bitmap, with the detail's
					// name, description and URL as text.
					APPUtils.sendToWX(SytevoApplication.getInstance().getWxapi(),
							SendMessageToWX.Req.WXSceneTimeline, TourDetailTestActivity.this,((BitmapDrawable) drawable).getBitmap(),
							thisTourDetail.getName(), 
							thisTourDetail.getDescription(), 
							thisTourDetail.getTourUrl()==null?"www.tourshop-cn.example":thisTourDetail.getTourUrl());
					break;
				case 2://微信
					if(drawable==null)break;//没有图片时不分享到微信
					// Same content as the timeline case, sent to a single chat instead.
					APPUtils.sendToWX(SytevoApplication.getInstance().getWxapi(),
							SendMessageToWX.Req.WXSceneSession, TourDetailTestActivity.this,((BitmapDrawable) drawable).getBitmap(),
							thisTourDetail.getName(), 
							thisTourDetail.getDescription(), 
							thisTourDetail.getTourUrl()==null?"www.tourshop-cn.example":thisTourDetail.getTourUrl());
					break;
				case 3://短信
					// The message body is the product name followed by the same link text the
					// Weibo share uses.
					APPUtils.shareMsg(TourDetailTestActivity.this,"分享", "乐游网带你去玩",nameTextView.getText().toString()+(thisTourDetail==null?"": " http://"+(thisTourDetail.getTourUrl()==null?"www.tourshop-cn.example":thisTourDetail.getTourUrl())), null);
					break;
				default:
					break;
				}
			}
		});
		
		ShareAdapter adapter = new ShareAdapter(this);
		gridView.setAdapter(adapter);
		
		// Full-screen and focusable, so it takes touches and the back key while shown.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background drawable is set so touches outside and the back key can dismiss
        // the popup.
        ColorDrawable dw = new  ColorDrawable(Color.parseColor("#00000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.update();
        popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
        // The grid's exit animation starts on any dismissal, including the immediate one in
        // showPopWindow.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),  R.anim.push_bottom_out);
				gridView.startAnimation(animation);
			}
		});
		Animation animation = AnimationUtils.loadAnimation(this,  R.anim.push_bottom_in);
		gridView.startAnimation(animation);
	}
	// Does nothing unless a popup is showing; otherwise it animates the sheet out and dismisses
	// only after the animation ends.
	private void closePopWindow(){
		if(popupWindow!=null&&popupWindow.isShowing()){
			View view = popupWindow.getContentView().findViewById(R.id.sub_root_view);
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),  R.anim.push_bottom_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The dismissal is posted to the main thread rather than run inside the
					// animation callback.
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
	
	// Always two pages taken from listVp; each page's key object is its own view, so identity
	// decides isViewFromObject.
	class WebDetailFragmentAdapter extends VerticalPagerAdapter{

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v==o;
		}
		
		 @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {  
		        View view = (View) object;
		        container.removeView(view);  
		    }
		 
		 @Override
		    public Object instantiateItem(ViewGroup container, int position) {  
		        // The same view instance is added each time; destroyItem removing it lets the
		        // pager attach it again later.
		        container.addView(listVp.get(position));
		        return listVp.get(position);  
		    }

		
		
	}
	
	class GetDataTask extends AsyncTask<Integer, Void, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String result = "";
			// The id is formatted into the detail endpoint; called without an id the result stays
			// empty and the failure toast appears.
			if (params.length > 0) {// 按产品id请求详情
				result = HttpUtil.sendGet(String.format(ApiConfig.TOUR_DETAIL,params[0]), "utf-8");
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Unlike the price handler, this leaves the field pointing at the dismissed dialog.
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if (result.equals("")) {
				Toast.makeText(TourDetailTestActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// As in dealSkuList, the code value is not checked, only read.
					jsonObject.getInt("code");
					String data = jsonObject.getString("data");
					Gson gson = new Gson();
					TourDetail tourDetail = gson.fromJson(data,
							TourDetail.class);
					// Any parse failure skips updateUI, so the views keep what they showed before.
					updateUI(tourDetail);
				} catch (Exception e) {
					Toast.makeText(TourDetailTestActivity.this,
							"加载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}

		/**
		 * Runs on the UI thread before doInBackground, so the dialog is up while the request is in
		 * flight.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog
					.createDialog(TourDetailTestActivity.this);
			progressDialog.setMessage("正在加载...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (task != null) {
						// Cancelling an AsyncTask means onPostExecute is not called, so the screen
						// stays as it was.
						task.cancel(true);
						progressDialog.dismiss();
					}
				}
			});
		}
	}
	// Caches one price row's views on the row's tag so recycled rows skip findViewById.
	static class ViewHolder{
		TextView descriptionTextView;
		TextView adultPriceTextView;
		TextView marketpriceTextView;
		TextView orderbtn;
	}
	// One row per SKU in sks; every row reports id 0.
	class PriceItemAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		
		public PriceItemAdapter() {
			inflater = LayoutInflater.from(TourDetailTestActivity.this);
		}

		@Override
		public int getCount() {
			return sks.length;
		}

		@Override
		public Object getItem(int position) {
			return sks[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_detail_price, null);
				holder.orderbtn = (TextView) convertView.findViewById(R.id.listview_detail_price_orderbtn);
				holder.descriptionTextView = (TextView) convertView.findViewById(R.id.listview_detail_price_title);
				holder.adultPriceTextView = (TextView) convertView.findViewById(R.id.listview_detail_price_price);
				holder.marketpriceTextView = (TextView) convertView.findViewById(R.id.listview_detail_price_listprice);
				// Set once at inflation; recycled rows keep the strike-through.
				holder.marketpriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final TourDetail.Sku sku = sks[position];
			// A blank description falls back to the default price label.
			if(sku.getDescription()!=null&&!sku.getDescription().equals("")){
				holder.descriptionTextView.setText(sku.getDescription());
			}else{
				holder.descriptionTextView.setText("乐游价");
			}
			
			holder.adultPriceTextView.setText("￥"+DataUtil.subZeroAndDot(sku.getAdultPrice()));
			holder.marketpriceTextView.setText("市场价￥"+DataUtil.subZeroAndDot(sku.getMarketprice_yuan()));
			// A status-2 tour turns every row into a gray arrival-reminder button instead of a red
			// booking button.
			if(thisTourDetail.getStatus()==2){//如果爆满
				holder.orderbtn.setTextColor(getResources().getColor(R.color.gray_color_text));
				holder.orderbtn.setText("到货提醒 >");
			}else{
				holder.orderbtn.setTextColor(getResources().getColor(R.color.red_color_text));
				holder.orderbtn.setText("开始预订 >");
			}
			
			// The listener is replaced on every bind, so it always captures the current position
			// and SKU.
			holder.orderbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SytevoApplication app = SytevoApplication.getInstance();
					// Not logged in sends the user to login without any request.
					if(!app.isLogin()){//没有登陆
						APPUtils.showToast(TourDetailTestActivity.this, "请先登录..", Toast.LENGTH_SHORT);
						Intent intent = new Intent(TourDetailTestActivity.this,LoginActivity.class);
						TourDetailTestActivity.this.startActivity(intent);
					}else{
						if(thisTourDetail.getStatus()==2){//如果爆满
							Intent intent = new Intent(TourDetailTestActivity.this,AddArrivingNoticeActivity.class);
							intent.putExtra("bean", thisTourDetail);
							TourDetailTestActivity.this.startActivity(intent);
						}else{//如果未爆满
							final int skuId = sku.getSkuId();
							// The handler dismisses this dialog when the price reply arrives,
							// success or not.
							progressDialog = CustomProgressDialog.createDialog(TourDetailTestActivity.this);
							progressDialog.show();
							// One worker thread, so price requests run one at a time in the order
							// they were tapped.
							executorService.execute(new Runnable() {
								@Override
								public void run() {
									String result = HttpUtil.sendGet(String.format(ApiConfig.SKUPRICE, skuId), "utf-8");
									Message message = new Message();
									Bundle data = new Bundle();
									data.putString("result", result);
									// The row position travels with the reply so dealSkuList picks
									// sks[position].
									data.putInt("index", position);
									message.setData(data);
									message.what = SKUINFO;
									handler.sendMessage(message);
								}
							});
						}
						
					}
					
				}
			});
			
			return convertView;
		}
		
		
		
	}
	
	//图片适配器
	class ImageViewAdapter extends FragmentStatePagerAdapter {

		/**
		 * Fragments come from list, so the pager shows whatever showImages last put there.
		 */
		public ImageViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public ImageFragment getItem(int location) {
			// Returns the stored fragment. The share code also calls this for page 0, whose image
			// view exists only after that fragment's onCreateView has run.
			return list.get(location);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		
		@Override
		public int getCount() {
			// At least one page once a detail is shown, because showImages adds a placeholder when
			// there are no images.
			return list.size();
		}
	}
	
	// Static, so it holds no reference to the activity instance. It reaches the tour through the
	// activity it is attached to.
	public static class ImageFragment extends Fragment{
		
		//图片
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Memory and disk caching are enabled, with the default drawable for loading, empty and
		 * failed images.
		 */
		private DisplayImageOptions options; // 设置图片显示相关参数
		
		/**
		 * Null until onCreateView runs; the share code reads it through getImageView.
		 */
		private ImageView imageView;
		private String url;
		
		public ImageView getImageView() {
			return imageView;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			imageView = new ImageView(getActivity());
			// The placeholder fragment's bundle has no url, so this is null and only the default
			// image is shown.
			url = this.getArguments().getString("url");
			//图片
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_default).showImageForEmptyUri(R.drawable.image_default)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.image_default) // 设置图片加载/解码过程中错误时候显示的图片
			.resetViewBeforeLoading(false) // default
			.delayBeforeLoading(0).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(false) // default
			.bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
			.displayer(new SimpleBitmapDisplayer())
			.build(); // 构建完成
			
			if(StringUtil.isEmpty(url)){
				imageView.setImageResource(R.drawable.image_default);
			}else{
				// The default image stays until the loader replaces it with the downloaded one.
				imageView.setImageResource(R.drawable.image_default);
				imageLoader.displayImage(url, imageView,options);
			}
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// The image is stretched to fill the page, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast requires the host to be this activity; the field is read on each
					// tap, so a detail loaded later is seen.
					TourDetail thisTourDetail = ((TourDetailTestActivity) getActivity()).thisTourDetail;
					// Taps before the detail has loaded do nothing.
					if(thisTourDetail!=null){
						Intent intent = new Intent(getActivity(),WheelImageActivity.class);
						intent.putExtra("detail", thisTourDetail);
						ImageFragment.this.startActivity(intent);
					}
				}
			});
			return imageView;
		}
		
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Paired with onResume so the carousel does not scroll while the screen is hidden.
		mPager.stopAutoScroll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The price requests' thread ends with the screen.
		executorService.shutdown();
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// The carousel advances every 3000 ms while the screen is in front.
		mPager.setInterval(3000);
		mPager.startAutoScroll();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1001 repeats the Weibo share of the first page's image, falling back to
		// text like the popup's Weibo case.
		if(resultCode==1001){
			ImageFragment imageFragment = ((ImageViewAdapter)mPager.getAdapter()).getItem(0);
			ImageView img = imageFragment.getImageView();
			Drawable drawable = img.getDrawable();
			try {//如果下载图片成功
				if(drawable!=null){
					Bitmap b = ((BitmapDrawable) drawable).getBitmap();
					APPUtils.shareSinaWeibo(nameTextView.getText().toString(),
							thisTourDetail==null?"":" http://"+(thisTourDetail.getTourUrl()==null?"www.tourshop-cn.example":thisTourDetail.getTourUrl())
							, b, TourDetailTestActivity.this);
				}else{
					APPUtils.shareSinaWeiboText(nameTextView.getText().toString(),
							thisTourDetail==null?"":" http://"+(thisTourDetail.getTourUrl()==null?"www.tourshop-cn.example":thisTourDetail.getTourUrl())
							, TourDetailTestActivity.this);
				}
			} catch (Exception e) {//否则分享不带图片的文本
				APPUtils.shareSinaWeiboText(nameTextView.getText().toString(),
						thisTourDetail==null?"":" http://"+(thisTourDetail.getTourUrl()==null?"www.tourshop-cn.example":thisTourDetail.getTourUrl())
						, TourDetailTestActivity.this);
			}
		}
	}
	// The what value of price replies; handleMessage acts on no other value.
	private static final int SKUINFO = 1001;

	@Override
	public void onReq(BaseReq arg0) {}

	// Turns the share SDK's result code into a string resource and shows it as a long toast; codes
	// not listed get the unknown-error text.
	@Override
	public void onResp(BaseResp arg0) {
		int result = 0;
		switch (arg0.errCode) {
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
		if(result!=0){
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}
	}
}
