/*
 * Shows all destinations as a letter-indexed country list. Continents come from the in-memory
 * field, the cached object store or a server request. A worker thread then flattens their
 * countries, gives each an uppercase toneless pinyin, sorts them and groups runs of the same first
 * letter into HeaderModal sections. The new lists reach the UI thread through MyHandler's
 * DATA_READY message, which replaces list, listHeader and allIndex together and refreshes the
 * adapter. The scroll listener, slide bar and item click all turn letters or raw rows into
 * sections and list indexes from those three fields.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.ContinentBean;
import cn.sytevo.app.bean.ContinentBean.CountryBean;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.widget.CustomProgressDialog;
import cn.sytevo.app.widget.LetterSlideBar;
import cn.sytevo.app.widget.LetterSlideBar.OnLetterSelectedChangedListener;
import cn.sytevo.app.widget.LetterSlideBar.OnTouchAction;
import cn.sytevo.app.widget.LetterSlideBar.ProxyForSlider;
import cn.sytevo.app.widget.PinnedHeaderListView;
import cn.sytevo.app.widget.PinnedHeaderListView.OnItemClickListener;
import cn.sytevo.app.widget.SectionedBaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytevo.hk.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.Header;
import org.json.JSONObject;

public class CountryListIndexFragment extends BaseFragment {
	private MyHandler handler;
	private PinnedHeaderListView listView;
	private CountrySectionedAdapter adapter;
	private LetterSlideBar slideBar;
	private TextView tipTextView;
	private static final int DATA_READY = 1000;
	private CustomProgressDialog progressDialog;
	private Context context;
	/**
	 * Flat, sorted countries; section items are found at their header's firstPosition plus an
	 * offset.
	 */
	List<CountryBean> list = new ArrayList<CountryBean>();
	/**
	 * One entry per run of equal first letters, in the same order as list.
	 */
	private List<HeaderModal> listHeader = new ArrayList<HeaderModal>();
	/**
	 * First letters in order of first appearance; the slide-bar listener uses a letter's position
	 * here as its section number.
	 */
	private String allIndex = "";
	/**
	 * Replaced on every scroll event, because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer();
	/**
	 * Read by analyzeData's worker and by item clicks, which look up a country's continent here.
	 */
	private ArrayList<ContinentBean> listContinent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_country_list_index,
				container, false);
		listView = (PinnedHeaderListView) v
				.findViewById(R.id.act_coutry_list_index_listview);
		slideBar = (LetterSlideBar) v
				.findViewById(R.id.act_coutry_list_index_letter_slideBar);
		tipTextView = (TextView) v
				.findViewById(R.id.act_coutry_list_index_letter_tip);
		// Kept for dialogs and toasts created later inside network callbacks.
		context = getActivity();
		TextView tv_title = (TextView) v
				.findViewById(R.id.layout_header_2_top_title);
		tv_title.setText("全部目的地");
		TextView leftView = (TextView) v
				.findViewById(R.id.layout_header_2_left_view);
		Drawable left_back = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.open_left_side));
		// setCompoundDrawables draws using the drawable's own bounds, so the icon is sized here to
		// 28 by 18 dp.
		left_back.setBounds(0, 0, DataUtil.dp2Px(getActivity(), 28),
				DataUtil.dp2Px(getActivity(), 18));
		leftView.setCompoundDrawables(left_back, null, null, null);
		leftView.setText("");
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).getDragLayout().open(true);
			}
		});
		listHeader = new ArrayList<HeaderModal>();
		initViews();
		return v;
	}

	protected void initViews() {
		// Created on the UI thread, so the worker's DATA_READY message is handled there.
		handler = new MyHandler(this);
		// init may start the worker before the adapter below exists; this works because the result
		// message is handled only after this UI-thread call has returned and the adapter is set.
		init();
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The tip only appears for a finger drag; the timer below hides it again.
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					tipTextView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Finds the section of the top visible row, whether header or item.
				int section = adapter.getSectionForPosition(firstVisibleItem);
				// Skips the update while no headers exist yet, such as before data arrives.
				if (listHeader != null && listHeader.size() > section) {
					String text = listHeader.get(section).getHeader();
					// Maps the letter to a slide-bar index by its offset from 'A', so 'C' gives 2.
					slideBar.setItemSelected(text.charAt(0) - 'A');
					tipTextView.setText(String.valueOf(text.charAt(0)));
					// Cancelling and recreating restarts the countdown, so the tip hides about 1.6
					// seconds (800 ms timer plus 800 ms post) after the last scroll event.
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// TimerTask runs on the timer's own thread, so the view change is
							// posted to the UI thread through the handler.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									tipTextView.setVisibility(View.INVISIBLE);
								}
							}, 800);

						}
					}, 800);
				}
			}

		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {

			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int rawPosition, long id) {

				// -1 marks a section header row, which opens nothing.
				if(adapter.getPositionInSectionForPosition(rawPosition)==-1){
					return;
				}
				
				int section = adapter.getSectionForPosition(rawPosition);
				// raw position counts one header row per section up to and including this one
				int arrPosition = rawPosition - 1 - section;
				// With section 0 holding two countries, raw row 5 is section 1's second country
				// and maps to list index 5 - 1 - 1 = 3.
				CountryBean countryBean = list.get(arrPosition);
				ContinentBean continentBean = null;
				// Linear search for the continent whose id equals the country's parentId.
				for(int i=0;i<listContinent.size();i++){
					if(listContinent.get(i).getId()==countryBean.getParentId()){
						continentBean = listContinent.get(i);
						break;
					}
				}
				
				// When no continent matches, the click does nothing.
				if (continentBean != null) {
					Intent intent = new Intent(getActivity(),
							ProductListActivity.class);
					intent.putExtra("from", "listIndex");
					// Beans and the continent list travel as intent extras, so putExtra must
					// accept their types.
					intent.putExtra("continentBean", continentBean);
					intent.putExtra("listContinent", listContinent);
					intent.putExtra("countryBean", countryBean);
					startActivity(intent);
				}

			}

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {

			}
		});
		slideBar.setOnLetterSelectedChangedListener(new OnLetterSelectedChangedListener() {

			@Override
			public void onLetterSelected(LetterSlideBar slideBar, int last,
					int current) {
				String letter = slideBar.getLetters()[current];

				// Letters missing from allIndex are also disabled by the proxy below, so they
				// cannot scroll the list.
				if (allIndex.contains(letter)) {
					int section = allIndex.indexOf(letter);
					int count = 0;
					// Each earlier section takes its item count plus one header row; with sections
					// of 3 and 2 items, the third section's header is at raw row (3+1)+(2+1) = 7.
					for (int i = 0; i < section; i++) {
						count += adapter.getCountForSection(i) + 1;
					}
					listView.setSelection(count);

				}

			}

		});
		slideBar.setOnTouchAction(new OnTouchAction() {

			@Override
			public void onTouch(LetterSlideBar letterSlideBar, int current) {
				// The tip follows the letter under the finger while the bar is touched.
				tipTextView.setText(letterSlideBar.getLetters()[current]);
				tipTextView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDeTouch(LetterSlideBar letterSlideBar) {
				tipTextView.setVisibility(View.INVISIBLE);
			}
		});
		slideBar.setProxyForSlider(new ProxyForSlider() {

			@Override
			public boolean isEnabled(LetterSlideBar slideBar, char letter) {
				// A letter is selectable only if some country's pinyin starts with it.
				return (allIndex.indexOf(letter) != -1);
			}
		});
		adapter = new CountrySectionedAdapter();
		listView.setAdapter(adapter);
	}
	private void init() {
		// Reuses continents already in memory; otherwise it tries the object cached under the same
		// key saveObject uses below.
		if (listContinent == null || listContinent.size() == 0) {
			listContinent = (ArrayList<ContinentBean>) SytevoApplication
					.getInstance().readObject("SEARCH_ALLLOCATIONS");
		}

		if (listContinent != null && listContinent.size() != 0) {
			analyzeData();
		}else{
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.setMessage("正杂请求...");
			progressDialog.show();
			// analyzeData, called from onSuccess before onFinish, replaces the progressDialog
			// field, so onFinish needs this local copy to close the request's dialog.
			final CustomProgressDialog requestDialog = progressDialog;
			Map<String, Object> params = new HashMap<String, Object>();
			HttpRestClient.get(ApiConfig.SEARCH_ALLLOCATIONS, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// The toast includes the HTTP status code of the failure.
							APPUtils.showToast(context, "解析失败：" + statusCode,
									Toast.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								int code = response.getInt("code");
								// A response whose code is not the success value shows a toast and
								// leaves the list unchanged.
								if (code != ApiConfig.RESULTCODE_SUCESS) {
									APPUtils.showToast(context, "解析失败",
											Toast.LENGTH_SHORT);
								} else {
									// The continents arrive as the continentList member inside
									// data and are parsed by Gson into an ArrayList.
									String data = response.getJSONObject("data")
											.getString("continentList");

									Gson gson = new Gson();
									listContinent = gson
											.fromJson(
													data,
													new TypeToken<ArrayList<ContinentBean>>() {
													}.getType());
									// Only a non-empty result is cached and analysed; an empty one
									// leaves the list blank.
									if (listContinent != null
											&& listContinent.size() > 0) {
										// Caching lets the next init skip the request.
										SytevoApplication.getInstance()
												.saveObject(listContinent, "SEARCH_ALLLOCATIONS");
										analyzeData();
									}
								}
							} catch (Exception e) {
								// Catches missing JSON keys as well as Gson parsing errors.
								e.printStackTrace();
								APPUtils.showToast(context, "解析失败",
										Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Closes the request's own dialog; analyzeData's stays until DATA_READY.
							if (requestDialog.isShowing()) {
								requestDialog.dismiss();
							}
						}
					});
		}
	}
	
	/**
	 * Builds the pinyin for every country, sorts them, and groups them into sections in new lists
	 * on a worker thread. DATA_READY then brings them, the refresh and dialog dismissal back to the
	 * UI thread, where they replace the adapter's lists.
	 */
	private void analyzeData(){
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				// New lists are built instead of changing the fields, so the adapter keeps reading
				// the old ones until DATA_READY swaps them.
				List<CountryBean> newList = new ArrayList<CountryBean>();
				List<HeaderModal> newHeader = new ArrayList<HeaderModal>();
				String newIndex = "";

				for (int i = 0; i < listContinent.size(); i++) {
					CountryBean[] countrys = listContinent.get(i)
							.getCountryList();
					for (int j = 0; j < countrys.length; j++) {
						CountryBean cBean = countrys[j];
						try {
							// Uppercase, without tone marks and with an empty separator, so a
							// name's syllables join into one string whose first character is its
							// index letter.
							HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
							outputFormat
									.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
							outputFormat
									.setCaseType(HanyuPinyinCaseType.UPPERCASE);
							String pinyin = PinyinHelper.toHanyuPinyinString(
									cBean.getCountryNameCh(), outputFormat, "");
							cBean.setPinyin(pinyin);
						} catch (BadHanyuPinyinOutputFormatCombination e) {
							e.printStackTrace();
							// Fallback: the first letter of the first reading of the name's first
							// character, or "#" when that character has no reading.
							String[] readings = PinyinHelper
											.toHanyuPinyinStringArray(cBean.getCountryNameCh().charAt(0));
							if (readings != null && readings.length > 0) {
								cBean.setPinyin(readings[0].toUpperCase()
										.charAt(0) + "");
							} else {
								cBean.setPinyin("#");
							}
						}
						// Every country is added, whether or not its pinyin came from the
						// fallback.
						newList.add(cBean);
					}
				}

				// order by first pinyin letter, "#" entries go to the end
				Collections.sort(newList, new Comparator<CountryBean>() {
					@Override
					public int compare(CountryBean lhs, CountryBean rhs) {
						// Only first letters are compared, and Collections.sort is stable, so
						// countries with the same letter keep their continent-by-continent order.
						return lhs.getPinyin().charAt(0) == '#' ? 1
								: (lhs.getPinyin().charAt(0) - rhs.getPinyin()
										.charAt(0));
					}
				});

				// Groups consecutive equal letters; first letters A, A, B give headers A (first 0,
				// count 2) and B (first 2, count 1), and index "AB".
				for (int i = 0; i < newList.size(); i++) {
					CountryBean countryBean = newList.get(i);
					String pinyin = countryBean.getPinyin();
					String pyIndex = String.valueOf(pinyin.charAt(0));
					if (!newIndex.contains(pyIndex)) {
						newIndex += pyIndex;
					}
					// An empty newList creates no headers, so the adapter then has no sections.
					if (i == 0) {
						HeaderModal htm = new HeaderModal();
						htm.incrCount();
						htm.setHeader(pyIndex);
						htm.setFirstPosition(0);
						newHeader.add(htm);
					} else {
						HeaderModal htm = newHeader.get(newHeader.size() - 1);
						if (pyIndex.equals(htm.getHeader())) {
							htm.incrCount();
						} else {
							HeaderModal nextHeader = new HeaderModal();
							nextHeader.incrCount();
							nextHeader.setHeader(pyIndex);
							nextHeader.setFirstPosition(i);
							newHeader.add(nextHeader);
						}
					}
				}
				// The array order (countries, headers, index) must match the unpacking in
				// handleMessage.
				handler.obtainMessage(DATA_READY,
						new Object[] { newList, newHeader, newIndex }).sendToTarget();
			};
		}.start();
	}


	
	class CountrySectionedAdapter extends SectionedBaseAdapter {
		@Override
		public Object getItem(int section, int position) {
			// The section's first index in list plus the offset within the section.
			return list.get(listHeader.get(section).getFirstPosition() + position);
		}

		@Override
		public long getItemId(int section, int position) {
			return 0;
		}

		@Override
		public int getSectionCount() {
			return listHeader.size();
		}

		@Override
		public int getCountForSection(int section) {
			return listHeader.get(section).getCount();
		}

		@Override
		public View getItemView(int section, int position, View convertView,
				ViewGroup parent) {

			LinearLayout layout = null;
			// Reuses a recycled row when one is given and inflates a new one only otherwise.
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) inflator.inflate(
						R.layout.listview_country_list_index_item, null);
			} else {
				layout = (LinearLayout) convertView;
			}
			// Same index rule as getItem.
			int first = listHeader.get(section).getFirstPosition();
			int location = first + position;
			((TextView) layout.findViewById(R.id.text)).setText(list
					.get(location).getCountryNameCh());
			return layout;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {

			LinearLayout layout = null;
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) inflator.inflate(
						R.layout.listview_country_list_index_header, null);
			} else {
				layout = (LinearLayout) convertView;
			}
			((TextView) layout.findViewById(R.id.text)).setText(listHeader.get(
					section).getHeader());
			return layout;
		}

	}

	/**
	 * Describes one section: its letter, the index of its first country in list and how many
	 * countries follow.
	 */
	static class HeaderModal {
		private String header;
		private int firstPosition;
		/**
		 * Starts at 0; each country in the run adds one through incrCount.
		 */
		private int count = 0;

		public String getHeader() {
			return header;
		}

		public void setHeader(String header) {
			this.header = header;
		}

		public int getFirstPosition() {
			return firstPosition;
		}

		public void setFirstPosition(int firstPosition) {
			this.firstPosition = firstPosition;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void incrCount() {
			count++;
		}

		@Override
		public String toString() {
			return "HeaderModal [firstPosition=" + firstPosition + ", count="
					+ count + ", header=" + header + "]";
		}
	}

	/**
	 * Holds a Chinese name with a pinyin string; the one-argument constructor leaves pinyi null.
	 */
	public static class CountryDemoBean {
		private String chName;
		private String pinyi;

		public CountryDemoBean() {
			super();
		}

		public CountryDemoBean(String chName, String pinyi) {
			super();
			this.chName = chName;
			this.pinyi = pinyi;
		}

		public CountryDemoBean(String chName) {
			super();
			this.chName = chName;
		}

		public String getChName() {
			return chName;
		}

		public void setChName(String chName) {
			this.chName = chName;
		}

		public String getPinyi() {
			return pinyi;
		}

		public void setPinyi(String pinyi) {
			this.pinyi = pinyi;
		}

		@Override
		public String toString() {
			return "CountryDemoBean [chName=" + chName + ", pinyi=" + pinyi
					+ "]";
		}

	}
	
	/**
	 * Runs on the looper of the thread that created it, which is the UI thread here.
	 */
	class MyHandler extends Handler {
		WeakReference<CountryListIndexFragment> mFragment;

		public MyHandler(CountryListIndexFragment fragment) {
			mFragment = new WeakReference<CountryListIndexFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes whichever dialog progressDialog refers to now, for any message.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case DATA_READY:
				Object[] data = (Object[]) msg.obj;
				list = (List<CountryBean>) data[0];
				listHeader = (List<HeaderModal>) data[1];
				allIndex = (String) data[2];
				// All three fields are replaced before the refresh, so the adapter never combines
				// a new list with old headers.
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
