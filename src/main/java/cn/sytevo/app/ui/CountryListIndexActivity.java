/*
 * Shows every country from a cached or freshly fetched continent list, grouped under pinyin
 * initial letters, with a letter bar for jumping between groups. Data flows from init, which reads
 * the cache or sends an HTTP request, to analyzeData. analyzeData builds a sorted flat list, the
 * per-letter section headers and a string of letters on a worker thread. MyHandler then replaces
 * list, listHeader and allIndex on the UI thread and refreshes the adapter. The adapter, scroll
 * listener, letter bar and click handler all read those three shared values, and tapping a country
 * opens ProductListActivity with its continent.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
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
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.widget.CustomProgressDialog;
import cn.sytevo.app.widget.LetterSlideBar;
import cn.sytevo.app.widget.LetterSlideBar.OnLetterSelectedChangedListener;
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
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.Header;
import org.json.JSONObject;

public class CountryListIndexActivity extends BaseActivity {

	private PinnedHeaderListView listView;
	private LetterSlideBar slideBar;
	private TextView tipTextView;
	/**
	 * Message code that analyzeData's worker thread uses to hand its results to MyHandler.
	 */
	private static final int DATA_READY = 1000;
	private MyHandler handler;
	/**
	 * Countries sorted by pinyin initial; section n covers list indexes firstPosition to
	 * firstPosition+count-1 of listHeader entry n.
	 */
	List<CountryBean> list = new ArrayList<CountryBean>();
	private List<HeaderModal> listHeader = new ArrayList<HeaderModal>();
	/**
	 * One character per section letter, in the order each letter was first met, for example "ADF";
	 * the letter bar uses a letter's offset here as its section number and enables only letters
	 * found here.
	 */
	private String allIndex = "";
	private CountrySectionedAdapter adapter;
	private CustomProgressDialog progressDialog;
	/**
	 * Replaced rather than reused after each cancel, because a cancelled Timer accepts no new
	 * tasks.
	 */
	private Timer timer = new Timer();
	/**
	 * Each continent holds its countries; item clicks look up a country's continent here by parent
	 * id.
	 */
	private ArrayList<ContinentBean> listContinent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_list_index);
		listView = (PinnedHeaderListView) findViewById(R.id.act_coutry_list_index_listview);
		slideBar = (LetterSlideBar) findViewById(R.id.act_coutry_list_index_letter_slideBar);
		tipTextView = (TextView) findViewById(R.id.act_coutry_list_index_letter_tip);
		handler = new MyHandler(this);
		init();
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					tipTextView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The section of the top visible row decides which letter the bar highlights and
				// the tip shows.
				int section = adapter.getSectionForPosition(firstVisibleItem);
				if (listHeader != null && listHeader.size() > section) {
					String header = listHeader.get(section).getHeader();
					// Subtracting 65, the code of 'A', turns the letter into its slot on the bar,
					// so 'C' selects slot 2.
					slideBar.setItemSelected(header.charAt(0) - 65);
					tipTextView.setText(String.valueOf(header.charAt(0)));
					// Each scroll event cancels the pending hide and schedules a new one, so the
					// tip hides 800 ms after the last event; runOnUiThread is needed because a
					// TimerTask runs on the timer's own thread.
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tipTextView.setVisibility(View.INVISIBLE);
								}
							});
						}
					}, 800);
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int rawPosition, long id) {
				// The adapter reports -1 for a section header row, which has no country behind it.
				if (adapter.getPositionInSectionForPosition(rawPosition) == -1) {// sectionheader
					return;
				}
				int section = adapter.getSectionForPosition(rawPosition);
				// Each section puts one header row before its items, so a row in section s has s+1
				// headers above it. Example: sections of 3 and 2 items give raw rows header 0,
				// items 1-3, header 4, item 5; raw 5 becomes 5-1-1 = 3, the first country of
				// section 1.
				int pos = rawPosition - 1 - section;
				CountryBean countryBean = list.get(pos);
				ContinentBean continentBean = null;
				// Linear search by parent id; if no continent matches, the click does nothing.
				for (int i = 0; i < listContinent.size(); i++) {
					if (listContinent.get(i).getId() == countryBean
							.getParentId()) {
						continentBean = listContinent.get(i);
						break;
					}
				}
				if (continentBean != null) {
					Intent intent = new Intent(CountryListIndexActivity.this,
							ProductListActivity.class);
					intent.putExtra("from", "listIndex");
					intent.putExtra("continentBean", continentBean);
					intent.putExtra("listContinent", listContinent);
					intent.putExtra("countryBean", countryBean);
					startActivity(intent);
				}
			}

		});
		slideBar.setOnLetterSelectedChangedListener(new OnLetterSelectedChangedListener() {

			@Override

			public void onLetterSelected(LetterSlideBar slideBar, int last,
					int current) {
				String letter = slideBar.getLetters()[current];
				if (allIndex.contains(letter)) {
					// The letter's offset in allIndex is taken as its section number; the position
					// skips each earlier section's header row plus its items. Example: the letter
					// at offset 2 after sections of 3 and 2 items gives (3+1)+(2+1) = 7.
					int section = allIndex.indexOf(letter);
					int position = 0;
					for (int i = 0; i < section; i++) {
						position += adapter.getCountForSection(i) + 1;
					}
					listView.setSelection(position);
				}
			}

		});
		slideBar.setOnTouchAction(new LetterSlideBar.OnTouchAction() {

			@Override
			public void onTouch(LetterSlideBar slideBar, int current) {
				tipTextView.setText(slideBar.getLetters()[current]);
				tipTextView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDeTouch(LetterSlideBar slideBar) {
				tipTextView.setVisibility(View.INVISIBLE);
			}

		});
		slideBar.setProxyForSlider(new LetterSlideBar.ProxyForSlider() {

			@Override
			public boolean isEnabled(LetterSlideBar slideBar, char letter) {
				// Letters with no section are reported as disabled.
				return allIndex.indexOf(letter) != -1;
			}

		});
		// The listeners above reach the adapter only when events arrive, after this assignment.
		adapter = new CountrySectionedAdapter();
		listView.setAdapter(adapter);
	}

	private void init() {
		// A non-empty cached list under this key skips the network request entirely.
		listContinent = (ArrayList<ContinentBean>) SytevoApplication
				.getInstance().readObject("SEARCH_ALLLOCATIONS");
		if (listContinent == null || listContinent.size() == 0) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.setMessage("正杂请求...");
			progressDialog.show();
			// Captured separately because analyzeData overwrites the progressDialog field with its
			// own dialog.
			final CustomProgressDialog requestDialog = progressDialog;
			HttpRestClient.get(ApiConfig.SEARCH_ALLLOCATIONS,
					new HashMap(), new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							APPUtils.showToast(CountryListIndexActivity.this,
									"解析失败：" + statusCode, Toast.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								int code = response.getInt("code");
								// A non-success code shows a toast and stops; the dialog is still
								// closed in onFinish.
								if (code != ApiConfig.RESULTCODE_SUCESS) {
									APPUtils.showToast(
											CountryListIndexActivity.this,
											"解析失败", Toast.LENGTH_SHORT);
									return;
								}
								String data = response.getJSONObject("data")
										.getString("continentList");
								Gson gson = new Gson();
								listContinent = gson.fromJson(
										data,
										new TypeToken<ArrayList<ContinentBean>>() {
										}.getType());
								// Only a non-empty result is cached and analyzed; otherwise the
								// list stays empty.
								if (listContinent != null
										&& listContinent.size() > 0) {
									SytevoApplication.getInstance().saveObject(
											listContinent,
											"SEARCH_ALLLOCATIONS");
									analyzeData();
								}
							} catch (Exception e) {
								e.printStackTrace();
								APPUtils.showToast(
										CountryListIndexActivity.this, "解析失败",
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
		} else {
			analyzeData();
		}
	}

	/**
	 * Flattens all countries, gives each a pinyin key, sorts them by its first letter and builds
	 * the section headers into its own lists on a background thread. It then posts them with
	 * DATA_READY, so the adapter's lists are swapped and refreshed together on the UI thread.
	 */
	private void analyzeData() {
		// Replaces the progressDialog field; MyHandler dismisses this dialog when DATA_READY
		// arrives.
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				// Results go into local collections, so the UI thread keeps reading the old ones
				// until the handler swaps them.
				List<CountryBean> newList = new ArrayList<CountryBean>();
				List<HeaderModal> newHeader = new ArrayList<HeaderModal>();
				String newIndex = "";
				int i = 0;
				for (i = 0; i < listContinent.size(); i++) {
					CountryBean[] cs = listContinent.get(i).getCountryList();
					for (int j = 0; j < cs.length; j++) {
						CountryBean cBean = cs[j];
						try {
							// Uppercase, toneless syllables joined with an empty separator, so the
							// first character is the group letter.
							HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
							outputFormat
									.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
							outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
							String pinyin = PinyinHelper.toHanyuPinyinString(
									cBean.getCountryNameCh(), outputFormat, "");
							cBean.setPinyin(pinyin);
						} catch (BadHanyuPinyinOutputFormatCombination e) {
							e.printStackTrace();
							// Fallback keeps only the first letter of the first reading of the
							// first character, or '#' when there is no reading.
							String[] readings = PinyinHelper
									.toHanyuPinyinStringArray(cBean
											.getCountryNameCh().charAt(0));
							if (readings != null && readings.length > 0) {
								cBean.setPinyin(""
										+ readings[0].toUpperCase()
												.charAt(0));
							} else {
								cBean.setPinyin("#");
							}
						}
						newList.add(cBean);
					}
				}
				// Only the first character is compared, and Collections.sort is stable, so
				// countries within one letter keep their order from the flattening loop.
				Collections.sort(newList,
						new Comparator<CountryBean>() {
							@Override
							public int compare(CountryBean lhs, CountryBean rhs) {
								if (lhs.getPinyin().charAt(0) == '#') {
									return 1;
								}
								return lhs.getPinyin().charAt(0)
										- rhs.getPinyin().charAt(0);
							}
						});
				// Walks the sorted list once and opens a section whenever the letter changes.
				// Example: initials D, F, F give headers D (first 0, count 1) and F (first 1,
				// count 2), and newIndex "DF".
				for (i = 0; i < newList.size(); i++) {
					CountryBean countryBean = newList.get(i);
					String pinyin = countryBean.getPinyin();
					String pyIndex = String.valueOf(pinyin.charAt(0));
					if (!newIndex.contains(pyIndex)) {
						newIndex += pyIndex;
					}
					if (i == 0) {// first item opens the first section
						HeaderModal headerModal = new HeaderModal();
						headerModal.incrCount();
						headerModal.setHeader(pyIndex);
						headerModal.setFirstPosition(0);
						newHeader.add(headerModal);
					} else {
						// The new item is compared only with the last open section; a different
						// letter opens a new section starting at index i.
						HeaderModal headerModal = newHeader.get(newHeader
								.size() - 1);
						if (pyIndex.equals(headerModal.getHeader())) {
							headerModal.incrCount();
						} else {
							headerModal = new HeaderModal();
							headerModal.incrCount();
							headerModal.setHeader(pyIndex);
							headerModal.setFirstPosition(i);
							newHeader.add(headerModal);
						}
					}
				}
				// The three results travel as one array; MyHandler unpacks them in this same
				// order.
				handler.obtainMessage(DATA_READY,
						new Object[] { newList, newHeader, newIndex }).sendToTarget();
			}
		}.start();
	}

	@Override
	protected String getTitleName() {
		return "全部目的地";
	}

	class CountrySectionedAdapter extends SectionedBaseAdapter {
		@Override
		public Object getItem(int section, int position) {
			// Converts a position within a section into an index in the flat list.
			return list.get(listHeader.get(section).getFirstPosition() + position);
		}

		@Override
		public long getItemId(int section, int position) {
			// Every item reports id 0.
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
			// Inflates only when no recycled view is offered.
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) inflator.inflate(
						R.layout.listview_country_list_index_item, null);
			} else {
				layout = (LinearLayout) convertView;
			}
			// Same section-to-flat-index mapping as getItem.
			position = listHeader.get(section).getFirstPosition() + position;
			((TextView) layout.findViewById(R.id.text)).setText(list.get(
					position).getCountryNameCh());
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
	 * Describes one section: its letter, the list index of its first country, and how many
	 * countries follow.
	 */
	static class HeaderModal {
		private int firstPosition;
		private int count = 0;
		private String header;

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
	 * Simple holder of a Chinese name and its pinyi string.
	 */
	public static class CountryDemoBean {
		private String chName;
		private String pinyi;

		public CountryDemoBean() {
		}

		public CountryDemoBean(String chName, String pinyi) {
			this.chName = chName;
			this.pinyi = pinyi;
		}

		public CountryDemoBean(String chName) {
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
	 * Created in onCreate, so messages are handled on the main thread, where the adapter's lists
	 * may be replaced.
	 */
	class MyHandler extends Handler {
		WeakReference<CountryListIndexActivity> mActivity;

		public MyHandler(CountryListIndexActivity activity) {
			mActivity = new WeakReference<CountryListIndexActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any incoming message closes the analysis dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case DATA_READY:
				Object[] data = (Object[]) msg.obj;
				// The casts follow the order of the array built in analyzeData.
				list = (List<CountryBean>) data[0];
				listHeader = (List<HeaderModal>) data[1];
				allIndex = (String) data[2];
				// All three values are replaced before the refresh, so the views never mix old and
				// new data.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}
