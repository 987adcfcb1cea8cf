/*
 * Shows countries from a server in a grid, grouped under sticky continent headers, and opens a
 * country's tours when one is tapped. getData fetches the continent list and flattens each
 * continent's countries into list. While doing so it tags each country with its continent's index,
 * so the adapter can read list for cells and reach listContinent through that index for headers. A
 * clickable text view takes the grid's place while list is empty and fetches again on tap.
 * onCreateView must run before onActivityCreated, which builds the adapter, image options and
 * listeners, and loads data only when list is empty.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.bean.ContinentBean;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytevo.hk.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DestinationFragment extends BaseFragment {

	private StickyGridHeadersGridView gridView;

	private DestinationAdapter adapter;

	/**
	 * Flat country list in continent order; its positions are the grid positions used by cells,
	 * headers and item clicks.
	 */
	private List<ContinentBean.CountryBean> list = new ArrayList<>();

	/**
	 * Replaced on each successful fetch; a country's typeId indexes into it, so both lists must
	 * come from the same response.
	 */
	private List<ContinentBean> listContinent = new ArrayList<>();
	
	private Context context;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;	// DisplayImageOptions是用于设置图片显示的类
	
	private CustomProgressDialog progressDialog;
	
	private TextView emptyView;
	
	private ImageView searchImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_destination, null);
		context = getActivity();

		gridView = (StickyGridHeadersGridView) view.findViewById(R.id.gridview);
		searchImageView = (ImageView) view.findViewById(R.id.search);
		

		// The text doubles as the reload prompt: getData blanks it while loading and onFinish
		// restores it.
		emptyView = new TextView(getActivity());
		emptyView.setText("点击重新加载");
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		emptyView.setLayoutParams(lp);
		emptyView.setTextColor(getResources().getColor(R.color.text_blak_light));

		// 将empty view 增加到在界面
		ViewGroup parentView = (ViewGroup) gridView.getParent();
		// Inserted at child index 2 of the grid's parent and centered by its RelativeLayout
		// params; setEmptyView then hides the grid and shows this view whenever the adapter's
		// count is zero.
		parentView.addView(emptyView, 2);
		// 设置当gridview数据为空时的view
		gridView.setEmptyView(emptyView);
		
		emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing and notifying first keeps the grid empty, so the empty view stays in
				// place while the new request runs.
				list.clear();
				adapter.notifyDataSetChanged();
				getData();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here, after onCreateView, so context and gridView are already set; the empty
		// view's click handler relies on adapter being non-null by the time it fires.
		adapter = new DestinationAdapter(context);
		gridView.setAdapter(adapter);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_default_v)	// 加载图片时的图片
		.showImageForEmptyUri(R.drawable.image_default_v) // 设置图片Uri为空或是错误的时候显示的图片
		.resetViewBeforeLoading(false)
		.delayBeforeLoading(0)
		.cacheInMemory(true)	// 是否將該圖片緩存於內存中
		.cacheOnDisk(true)	// 是否將該圖片緩存於硬盤中
        .considerExifParams(false)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new SimpleBitmapDisplayer())	// 不對圖片做任何處理，直接顯示
		.build();
		imageLoader.handleSlowNetwork(true);
		
		searchImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SearchDestinationActivity.class));
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int location, long id) {
				// location is used directly as an index into list, the same way getItem does.
				ContinentBean.CountryBean countryBean = list.get(location);
				Intent intent = new Intent(context, CountryTourActivity.class);
				intent.putExtra("country", countryBean);
				startActivity(intent);
			}
		});
		
		// Because list is a field, a fragment whose view is recreated keeps its data and skips the
		// request.
		if (list == null || list.size() == 0) {
			getData();
		}
	}

	/**
	 * Holds a cell's subviews so recycled cells skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView nameCnTextView;
		TextView nameEnTextView;
		TextView numTextView;
	}

	class DestinationAdapter extends BaseAdapter implements
			StickyGridHeadersSimpleAdapter {
		private LayoutInflater inflater;
		private Context context;

		public DestinationAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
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
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			ContinentBean.CountryBean countryBean = list.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.grideview_item_destination, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.grideview_item_destination_img);
				viewHolder.nameCnTextView = (TextView) convertView
						.findViewById(R.id.grideview_item_destination_name_cn);
				viewHolder.nameEnTextView = (TextView) convertView
						.findViewById(R.id.grideview_item_destination_name_en);
				viewHolder.numTextView = (TextView) convertView
						.findViewById(R.id.grideview_item_destination_num);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// For URLs containing "qiniudn" a fixed image-processing query is appended, and the
			// "?imageView" check stops a URL that already has one from getting a second; a null
			// URL is passed on as is, and the loader shows the default image for an empty URI.
			String urlString = countryBean.getCountryImgUrl();
			if (urlString != null) {
				if(urlString.contains("qiniudn") && !urlString.contains("?imageView")) {
					urlString = urlString + "?imageView/2/h/300/q/100";
				}
			}
			imageLoader.displayImage(urlString,
					viewHolder.imageView, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							switch (failReason.getType()) {
							case IO_ERROR:
								break;
							case DECODING_ERROR:
								break;
							case NETWORK_DENIED:
								break;
							case OUT_OF_MEMORY:
								break;
							case UNKNOWN:
								break;
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
			viewHolder.nameCnTextView.setText(countryBean.getCountryNameCh());
			String nameEnString = countryBean.getCountryNameEn();
			// Only the exact value "GangAoTai" is shown as "GangAo"; any other name, or null, is
			// displayed unchanged.
			if(nameEnString != null && nameEnString.equals("GangAoTai")) {
				nameEnString = "GangAo";
			}
			viewHolder.nameEnTextView.setText(nameEnString);
			// Concatenating with "" passes a String, so a numeric count is never read by setText
			// as a resource id.
			viewHolder.numTextView.setText("" + countryBean.getTourNum());

			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Returns the continent index set in getData; since countries were added continent by
			// continent, equal ids sit next to each other and share one header.
			return list.get(position).getTypeId();
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			View view = inflater.inflate(
					R.layout.grideview_item_destination_header, null);
			TextView continenTextView = (TextView) view
					.findViewById(R.id.gridview_item_header_continent_name);
			TextView countryNumTextView = (TextView) view
					.findViewById(R.id.gridview_item_header_contry_num);
			// Example: continents A with two countries and B with one give list positions 0 and 1
			// with typeId 0 and position 2 with typeId 1, so the header for position 2 reads
			// listContinent.get(1) and shows B's name and a count of 1.
			ContinentBean continentBean = listContinent.get(list.get(position).getTypeId());
			continenTextView.setText(continentBean.getContinentNameCh());
			countryNumTextView.setText(continentBean.getCountryList().length + "个国家");
			return view;
		}
	}
	
	private void getData() {
		// A new dialog is created for each request and dismissed in onFinish.
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.show();
		// Blanking the text hides the reload prompt while the request is pending.
		emptyView.setText("");
		
		HttpRestClient.get(ApiConfig.SERVERBASE + "location/querycountry",
				new HashMap(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int code = response.getInt("code");
							// On a non-success code the server's data.msg is shown as a toast and
							// list is left unchanged.
							if(code != ApiConfig.RESULTCODE_SUCESS) {
								String msg = response.getJSONObject("data").getString("msg");
								APPUtils.showToast(getActivity(), msg, Toast.LENGTH_SHORT);
							} else {
								String dataString = response.getJSONObject("data").getString("continentList");
								Gson gson = new Gson();
								listContinent = gson.fromJson(dataString, new TypeToken<List<ContinentBean>>(){}.getType());
								// Clearing before the refill makes a repeated fetch replace the
								// data rather than append to it; typeId i ties each country to its
								// continent's index in listContinent.
								list.clear();
								for(int i = 0; i < listContinent.size(); i++) {
									ContinentBean continentBean = listContinent.get(i);
									ContinentBean.CountryBean[] countryArray = continentBean.getCountryList();
									for(int j = 0; j < countryArray.length; j++) {
										ContinentBean.CountryBean countryBean = countryArray[j];
										countryBean.setTypeId(i);
										list.add(countryBean);
									}
								}	
								adapter.notifyDataSetChanged();
							}							
						} catch (Exception e) {
							// Any exception in parsing, such as a missing key or JSON that Gson
							// cannot map, ends in this single failure toast.
							e.printStackTrace();
							APPUtils.showToast(context, "获取失败", Toast.LENGTH_SHORT);
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						
						// A message containing "UnknownHostException" gets the network-check toast
						// and returns; any other message falls through to the generic failure
						// toast below.
						try {
							// A null message throws inside the try, and the catch shows the
							// generic failure toast once.
							if (throwable.getMessage().contains("UnknownHostException")) {
								APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
							return;
						}
						APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
						

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish follows both success and failure, so the dialog is dismissed
						// after every request.
						progressDialog.dismiss();
						// The Handler is bound to the current thread's looper, and the reload
						// prompt text comes back 500 ms after the request ends.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable(){
						    public void run() {
						    	emptyView.setText("点击重新加载");
						    }
						}, 500);

					}
				});
	}
}
