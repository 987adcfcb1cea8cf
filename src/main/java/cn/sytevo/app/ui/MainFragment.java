/*
 * Builds a home screen: a pull-to-refresh scroll view holding an auto-scrolling slide pager and a
 * list of recommended tours grouped under sticky section headers. getData sends two independent
 * GET requests. The slide reply becomes one ImageFragment per slide in listImage, which
 * ImageViewAdapter serves. The tour reply is flattened by convertToUIData into listTourItem and
 * the section arrays that MainListAdapter reads. Views are found in onCreateView, adapters and
 * listeners are set up in init from onActivityCreated, and onResume starts the pager and loads
 * data when no tours are held yet.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.bean.RecTourBean;
import cn.sytevo.app.bean.RecTourBean.RecTourItem;
import cn.sytevo.app.bean.RotationImgBean;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.AutoScrollViewPager;
import cn.sytevo.app.widget.CirclePageIndicator;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytevo.hk.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersStaticListView;

public class MainFragment extends BaseFragment{
    private AutoScrollViewPager mPager;
    private ImageViewAdapter mAdapter;
    private CirclePageIndicator mIndicator;
    
    private StickyListHeadersStaticListView listView;
    private MainListAdapter listAdapter;
    private CustomProgressDialog progressDialog;
    private TextView emptyView;
    private PullToRefreshScrollView scrollview;
    private LinearLayout rootView;
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Slide pages in display order, served by index to ImageViewAdapter; the whole list is
     * replaced on each successful slide load that returns at least one slide.
     */
    private List<Fragment> listImage=new ArrayList<Fragment>();
    /**
     * Tour rows of all sections in one flat list; each item's selection value holds the index of
     * its section, which the list adapter uses for headers and row layouts.
     */
    private List<RecTourItem> listTourItem=new ArrayList<RecTourItem>();

    /**
     * Start position in listTourItem of each section, indexed by section number; rebuilt with
     * mSectionLable in convertToUIData and read by getPositionForSection.
     */
    private int[] mSectionIndices = new int[0];
  /**
   * Section titles indexed by section number, used for header text and returned by getSections.
   */
  private String[] mSectionLable =new String[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds the views; the adapters that use them are created later in init, once the
        // activity exists.
        View view =inflater.inflate(R.layout.fragment_main, null);
        mPager=(AutoScrollViewPager) view.findViewById(R.id.fragment_main_pager);
        mPager.setStopScrollWhenTouch(true);
        mIndicator = (CirclePageIndicator)view.findViewById(R.id.fragment_main_indicator);
        listView =(StickyListHeadersStaticListView) view.findViewById(R.id.fragment_main_listview);
        rootView = (LinearLayout) view.findViewById(R.id.root_view);
        scrollview = (PullToRefreshScrollView) view.findViewById(R.id.fragment_main_scroll_view);
        
        // The search button opens SearchGoodActivity with no extras.
        view.findViewById(R.id.search).setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), SearchGoodActivity.class);
				startActivity(intent);
			}
		});
        
        //添加外置空视图
        emptyView = new TextView(getActivity());
        emptyView.setText("点击重新加载");
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        emptyView.setLayoutParams(lp);
        // The empty view is inserted into the list's own parent at child index 2, so it takes the
        // list's place in that layout when setEmptyView hides the list at zero rows.
        ViewGroup parentView = (ViewGroup) listView.getParent();
        parentView.addView(emptyView, 2);
        listView.setEmptyView(emptyView);
        
        // Tapping the empty view reloads both requests with the progress dialog shown.
        emptyView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData(true);
			}
		});
       
        return view;
    }

    
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

    	// Runs after onCreateView, so every view field is already set when init wires the adapters
    	// and listeners.
    	init();
    	
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The pager advances every 3000 ms; onStop halts it, so it only runs while the fragment is
    	// started.
    	mPager.setInterval(3000);
    	mPager.startAutoScroll();
    	// Loads only when no tour rows are held, so coming back to a loaded screen does not fetch
    	// again; a pull-to-refresh is the way to reload.
    	if(listTourItem==null||listTourItem.size()==0){
    		 getData(true);
    	}
    	 
    }
    
    /**
     * Sends the slide request and the tour request at the same time with the same empty parameter
     * map. The two replies are handled on their own, so either can succeed while the other fails.
     * isShowDialog is true for first loads and the empty view, and false for pull-to-refresh,
     * whose own spinner shows progress.
     */
    private void getData(final boolean isShowDialog){
    	if (isShowDialog){
    		// A dialog left open by an earlier call is dismissed before a new one replaces the
    		// field.
    		closeProgressDialog();
    		progressDialog = CustomProgressDialog.createDialog(getActivity());
    		progressDialog.show();
    	}
    	Map<String, String> params=new HashMap<String, String>();
    	
    	HttpRestClient.get(ApiConfig.HOME_ROTATIONIMG, params, new JsonHttpResponseHandler() {
            @Override
        	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            	super.onSuccess(statusCode, headers, response);
            	// A missing or non-integer code is swallowed and leaves code at 0, which is then
            	// compared with the success constant.
            	int code=0;
            	try{
            		code=response.getInt("code");
            	}catch(JSONException e){
            		
            	}
            	if(code!=ApiConfig.RESULTCODE_SUCESS){
            		APPUtils.showToast(getActivity(), "加载失败", Toast.LENGTH_SHORT);
            	}else{

            		try {
            			// The slides sit under data.list; a JSONException here is only logged,
            			// with no toast.
            			String data=response.getJSONObject("data").getString("list");
            			Gson gson = new Gson();
            			List<RotationImgBean> list=gson.fromJson(data, new TypeToken<List<RotationImgBean>>(){}.getType());
            			// An empty or null slide list keeps the old pages on screen.
            			if(list!=null&&list.size()>0){
            				//设置轮播图
            				listImage.clear();
            				for (int i = 0; i < list.size(); i++) {
            					ImageFragment iFragment=new ImageFragment();
            					Bundle bundle = new Bundle();  
            					bundle.putSerializable("bean", list.get(i));
            					iFragment.setArguments(bundle);
            					listImage.add(iFragment);
            				}
            				// Needed because the pager adapter reads listImage directly; its
            				// getItemPosition makes every page get rebuilt.
            				mAdapter.notifyDataSetChanged();
            				
            				scrollToTop();
            			}	
            		} catch (JSONException e) {

            			e.printStackTrace();
            		}

            	}				                
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            	super.onFailure(statusCode, headers, throwable, errorResponse);

            	try {
        			// A null message throws inside this try, is caught and logged, and the generic
        			// failure toast below is shown.
        			if(throwable.getMessage().contains("UnknownHostException")){
        				APPUtils.showToast(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
        				return;
        			}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
            	APPUtils.showToast(getActivity(), "请求失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinish() {
            	super.onFinish();
            	// Both requests run this when they finish, so the first to finish closes the
            	// dialog and ends the pull refresh, even if the other is still loading.
            	closeProgressDialog();
            	if (scrollview.isRefreshing()) {
            		   scrollview.onRefreshComplete();
            	}
            }
        });
    	
    	
        
      //推荐数据
        HttpRestClient.get(ApiConfig.HOME_RECOMMENDTOURS, params, new JsonHttpResponseHandler() {
            @Override
        	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            	super.onSuccess(statusCode, headers, response);
            	int code=0;
            	try{
            		code=response.getInt("code");
            	}catch(JSONException e){
            		
            	}
            	if(code!=ApiConfig.RESULTCODE_SUCESS){
            		APPUtils.showToast(getActivity(), "加载失败", Toast.LENGTH_SHORT);
            	}else{

            		try {
            			// The tour sections sit under data.tourList; here a JSONException also
            			// shows the failure toast.
            			String data=response.getJSONObject("data").getString("tourList");
            			Gson gson = new Gson();
            			List<RecTourBean> list=gson.fromJson(data, new TypeToken<List<RecTourBean>>(){}.getType());
            			if(list!=null){
            				//设置列表数据
            				convertToUIData(list);
            			}	
            		} catch (JSONException e) {

            			e.printStackTrace();
            			APPUtils.showToast(getActivity(), "加载失败", Toast.LENGTH_SHORT);
            		}

            	}				                
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            	super.onFailure(statusCode, headers, throwable, errorResponse);

        		try {
        			if(throwable.getMessage().contains("UnknownHostException")){
        				APPUtils.showToast(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
        				return;
        			}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		APPUtils.showToast(getActivity(), "请求失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinish() {
            	super.onFinish();
            	closeProgressDialog();
            	if (scrollview.isRefreshing()) {
            		   scrollview.onRefreshComplete();
            	}
            }
        });
    }
    
    /**
     * Flattens the sections into listTourItem, tagging each item with its section index and
     * recording where each section starts. For example, sections A with 2 items and B with 3 give
     * mSectionIndices [0, 2], labels [A, B], and items whose selection values are 0, 0, 1, 1, 1.
     */
    protected void convertToUIData(List<RecTourBean> sections) {
		listTourItem.clear();
		// The array is sized from sections before the loop's null check, so a null list fails here
		// and never reaches the loop.
		mSectionIndices = new int[sections.size()];

		// cur counts the items added so far, so at the top of each pass it is the start position
		// of section i.
		int cur=0;
		ArrayList<String> listLable=new ArrayList<String>();
		for (int i = 0;sections!=null&& i < sections.size(); i++){
			mSectionIndices[i]=cur;
			RecTourBean bean=sections.get(i);
			listLable.add(bean.getTitle());
			RecTourItem[] items=bean.getList();
			// An item array from getList is iterated directly, so each section must carry one; a
			// section with zero items keeps its start and adds no rows.
			for (RecTourItem it:items) {
				cur++;
				it.setSelection(i);
				listTourItem.add(it);
			}
			// Runs after each section, so the labels copied so far are replaced each time and the
			// last pass holds them all; List.toArray reuses mSectionLable when it is long enough
			// and allocates a new array otherwise.
			mSectionLable=listLable.toArray(mSectionLable);
			
		}
		// The list adapter reads listTourItem and the section arrays directly, so this call is
		// what makes the new rows, headers and layouts appear.
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Lists the flat tour rows with one sticky header per section. Rows in section 0 use a
	 * discount-first layout, and rows in any other section use a layout with price, struck market
	 * price and discount.
	 */
	class MainListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    	final int TYPE_1 = 0;
    	final int TYPE_2 = 1;

    	private LayoutInflater inflater;


    	public MainListAdapter(Context context) {
    		inflater = LayoutInflater.from(context);
    	}

    	@Override
    	public int getCount() {
    		return listTourItem.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return listTourItem.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return 0;
    	}

    	@Override
    	public int getViewTypeCount() {
    		// Two layouts, matching getItemViewType, so the list only hands back a recycled view
    		// inflated for the same section kind and the ViewHolder fields that this row needs are
    		// set.
    		return 2;
    	}

    	@Override
    	public int getItemViewType(int position) {
    		// Section 0 gets TYPE_1 and every other section gets TYPE_2, the same test getView
    		// uses to choose a layout.
    		return getSectionForPosition(position) == 0 ? TYPE_1 : TYPE_2 ;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {

    		final RecTourItem item = listTourItem.get(position);
    		ViewHolder viewHolder;
    		if (convertView == null) {
    			viewHolder = new ViewHolder();

    			// This layout choice must match getItemViewType; otherwise a recycled holder would
    			// lack the views used below.
    			if (getSectionForPosition(position) == 0) {
    				convertView = inflater.inflate(R.layout.listview_main_1, null);
    				viewHolder.priceTextView1 = (TextView) convertView.findViewById(R.id.listview_main_1_price);
    				viewHolder.titleTextView1 = (TextView) convertView.findViewById(R.id.listview_main_1_title);
    				viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.listview_main_1_img);
    			} else {
    				convertView = inflater.inflate(R.layout.listview_main_2, null);
    				viewHolder.priceTextView2 = (TextView) convertView.findViewById(R.id.listview_main_2_price);
    				viewHolder.marketPriceTextView2 = (TextView) convertView.findViewById(R.id.listview_main_2_market_price);
    				viewHolder.dicountTextView2 = (TextView) convertView.findViewById(R.id.listview_main_2_discount);
    				viewHolder.titleTextView2 = (TextView) convertView.findViewById(R.id.listview_main_2_title);
    				viewHolder.imageView2 = (ImageView) convertView.findViewById(R.id.listview_main_2_img);
    			}
    			convertView.setTag(viewHolder);
    		} else {
    			viewHolder = (ViewHolder) convertView.getTag();
    		}


    		// Each branch is wrapped in try/catch, so a failing item is logged and its row keeps
    		// whatever was already set, possibly values left from a recycled row.
    		if (getSectionForPosition(position) == 0) {			
    			try {
    				String price = DataUtil.subZeroAndDot(item.getDiscount());
    				// The title view is built as red discount text, then a red 折 at 60% size, then
    				// the tour name in dark text, all in one TextView.
    				SpannableStringBuilder  ssb = new  SpannableStringBuilder(price);
    				ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.red_color_text));
    			    ssb.setSpan(fcs, 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			    // setText first resets the view, so the appends below start from this recycled
    			    // row's new discount rather than old text.
    			    viewHolder.titleTextView1.setText(ssb);    			   
    			    SpannableString zheSpannable =  new SpannableString("折");  
    			    // 设置“折”字的颜色
    			    zheSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_color_text)),0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			    // 设置“折”字的文本字体大小
    			    zheSpannable.setSpan(new RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			    viewHolder.titleTextView1.append(zheSpannable); 
    			    ForegroundColorSpan fcstitle = new ForegroundColorSpan(getResources().getColor(R.color.text_blak_dark));
    			    
    			    SpannableStringBuilder  sBuilder =  new  SpannableStringBuilder(item.getName());
    			    sBuilder.setSpan(fcstitle, 0, item.getName().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			    
    			    viewHolder.titleTextView1.append(sBuilder); 
    			    
    				viewHolder.priceTextView1.setText("￥"+DataUtil.subZeroAndDot(item.getSoldprice_yuan()));
    				// Only the first image is shown, and an empty image array shows the default
    				// image.
    				if(item.getTour_image_url().length>0){
    					// With the shared options, a null URI shows the default image set by
    					// showImageForEmptyUri.
    					imageLoader.displayImage(item.getTour_image_url()[0].getUrl(), viewHolder.imageView1, options);
    				}else{
    					imageLoader.displayImage(null, viewHolder.imageView1, options);
    				}

    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		} else{		
    			try {
    				viewHolder.priceTextView2.setText("￥"+DataUtil.subZeroAndDot(item.getSoldprice_yuan()));
    				viewHolder.marketPriceTextView2.setText("￥"+DataUtil.subZeroAndDot(item.getMarketprice_yuan()));
    				// The strike-through flag is added to the view's Paint, so it stays in place
    				// when the row is recycled.
    				viewHolder.marketPriceTextView2.getPaint().setFlags(viewHolder.marketPriceTextView2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
    				// Discount text here is plain, with 折 appended directly and no spans.
    				viewHolder.dicountTextView2.setText(DataUtil.subZeroAndDot(item.getDiscount())+"折");
    				viewHolder.titleTextView2.setText(item.getName());

    				if(item.getTour_image_url().length>0){
    					imageLoader.displayImage(item.getTour_image_url()[0].getUrl(), viewHolder.imageView2, options);
    				}else{
    					imageLoader.displayImage(null, viewHolder.imageView2, options);
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}


    		return convertView;
    	}

    	@Override
    	public View getHeaderView(int position, View convertView, ViewGroup parent) {

    		// Inflates a fresh header view each call and ignores convertView.
    		View view = inflater.inflate(R.layout.listview_main_header, null);
    		TextView textView=(TextView) view.findViewById(R.id.listview_main_header_txt);
    		// The header text is the label of the row's section, so mSectionLable must hold that
    		// index.
    		textView.setText(mSectionLable[getSectionForPosition(position)]);
    		return view;
    	}

    	@Override
    	public long getHeaderId(int position) {
    		// Rows next to each other with the same section index share one header, since the
    		// header id is that index.
    		return getSectionForPosition(position);
    	}

    	@Override
    	public int getPositionForSection(int section) {
    		// With no sections loaded every section maps to position 0.
    		if (mSectionIndices.length == 0) {
    			return 0;
    		}

    		// Out-of-range sections are clamped; with starts [0, 2], section 5 becomes 1 and
    		// returns 2, and section -1 becomes 0 and returns 0.
    		if (section >= mSectionIndices.length) {
    			section = mSectionIndices.length - 1;
    		} else if (section < 0) {
    			section = 0;
    		}
    		return mSectionIndices[section];
    	}

    	@Override
    	public int getSectionForPosition(int position) {
    		// Reads the section index stored on the item by convertToUIData, so position must lie
    		// inside listTourItem.
    		return listTourItem.get(position).getSelection();
    	}

    	@Override
    	public Object[] getSections() {
    		return mSectionLable;
    	}
    }
    /**
     * Holds the views of one row; only the fields for the layout the row was inflated with are
     * set, the 1 fields for section 0 rows and the 2 fields for the rest.
     */
    class ViewHolder {
    	ImageView imageView1;
    	TextView titleTextView1;
    	TextView priceTextView1;

    	ImageView imageView2;
    	TextView dicountTextView2;
    	TextView marketPriceTextView2;
    	TextView priceTextView2;
    	TextView titleTextView2;
    }
    
    /**
     * Serves the slide fragments in listImage to the pager through the child fragment manager set
     * in init.
     */
    class ImageViewAdapter extends FragmentStatePagerAdapter {

        public ImageViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int location) {
			// Returns the stored fragment instance itself, whose arguments carry the slide bean.
			return listImage.get(location);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
        @Override
        public int getCount() {
            return listImage.size();
        }
        /**
         * Every page is rebuilt on notifyDataSetChanged, so refreshed slides replace the shown ones.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        	
        }

		
    }

    
    /**
     * The scroll is posted 200 ms later on the main thread instead of run at once, and moves the
     * scroll view inside the pull-to-refresh wrapper back to its top.
     */
    private void scrollToTop() {
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollview.getRefreshableView().scrollTo(0, 0);
			}
		}, 200);
	}


    /**
     * Dismisses the current dialog if one was ever created; the field is not cleared, so repeat
     * calls dismiss the same dialog again.
     */
    protected void closeProgressDialog(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	};
    @Override
    public void onStop() {
    	super.onStop();
    	mPager.stopAutoScroll();
    }

    @Override
    public void onDetach() {
    	super.onDetach();
    	try {
			// Sets the private mChildFragmentManager field of the support Fragment to null by
			// reflection, so a later attach does not reuse the old child manager; if the field is
			// missing or cannot be set, the error is rethrown as a RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");  
			childFragmentManager.setAccessible(true);  
			childFragmentManager.set(this, null);  

        } catch (NoSuchFieldException e) {  
                throw new RuntimeException(e);  
        } catch (IllegalAccessException e) {  
                throw new RuntimeException(e);  
        }  
    }   

    private void init(){
    	// Both adapters need the activity or the child fragment manager, which is why this runs
    	// from onActivityCreated.
    	listAdapter = new MainListAdapter(getActivity());
    	listView.setAdapter(listAdapter);

    	mAdapter = new ImageViewAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
        
      
      // Cached in memory and on disk; a null or empty URI and a failed load both show the default
      // image.
      options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_default)
              .showImageOnFail(R.drawable.image_default).resetViewBeforeLoading(false).delayBeforeLoading(100)
              .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888)
              .displayer(new SimpleBitmapDisplayer()).build();
      
      listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tour id is sent to TourDetailActivity as a string extra named id.
				RecTourItem item=listTourItem.get(position);
        		Intent intent=new Intent(getActivity(), TourDetailActivity.class);
        		intent.putExtra("id", ""+item.getTour_id());                  		
        		startActivity(intent);
			}
		});
      
      // Only pulling down from the top triggers a refresh.
      scrollview.setMode(Mode.PULL_FROM_START);
      scrollview.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				// The last-updated label shows the current date and time in abbreviated form.
				String label = "最近刷新 " + DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Refreshes without the progress dialog; the request's onFinish ends the pull
				// spinner.
				getData(false);
			}
		});
  }

    private void setListviewHeight(){
    }

    /**
     * One slide page: shows the image of the RotationImgBean passed under the bean argument key
     * and opens a target on tap.
     */
    public static class ImageFragment extends Fragment{

        
        private ImageView imageView;
        private TextView textView;

        private DisplayImageOptions options;
        
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        
        public ImageFragment() {
		}
        
        public ImageView getImageView() {
			return imageView;
		}
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.layout_slide, null);
            imageView = (ImageView) view.findViewById(R.id.image);
            textView=(TextView)view.findViewById(R.id.title);
            
            
            // The bean is set by getData before the fragment is added, so getArguments holds it
            // here.
            final RotationImgBean bean=(RotationImgBean) this.getArguments().getSerializable("bean");
            
          options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default)
                  .showImageForEmptyUri(R.drawable.image_default).showImageOnFail(R.drawable.image_default)
                  .resetViewBeforeLoading(false).delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
                  .considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer())
                  .build();

			 if(StringUtil.isEmpty(bean.getImg_url())){
				 imageView.setImageResource(R.drawable.image_default);
			 }else{
				 // The default image is set first, so the slide shows it until the loader replaces
				 // it or its fail image is used.
				 imageView.setImageResource(R.drawable.image_default);
				 imageLoader.displayImage(bean.getImg_url(), imageView, options);
			 }
			 imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type 1 opens the tour detail for the bean's tour id; type 2 opens the web
					// browser with open_url when it is not null; other types do nothing.
					if(bean.getType().equals("1")){
						Intent intent=new Intent(getActivity(), TourDetailActivity.class);
	        			intent.putExtra("id", ""+bean.getTourId());
	        			startActivity(intent);
					}else if(bean.getType().equals("2")){
						if( bean.getOpen_url()!=null){
							Intent intent=new Intent(getActivity(), WebBrowserActivity.class);
							intent.putExtra("url", ""+bean.getOpen_url());
							startActivity(intent);
						}
					}
				}
			});
			 // FIT_XY stretches the image to fill the slide and does not keep its aspect ratio.
			 imageView.setScaleType(ScaleType.FIT_XY);
          
            return view;
        }
        
    }

}
