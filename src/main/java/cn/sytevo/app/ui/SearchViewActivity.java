/*
 * Keeps a short search history and opens SearchProductResultActivity with a keyword. The keyword
 * is either typed and submitted through the keyboard's search action, or tapped from the history.
 * The history is stored through SytevoApplication under one file name, reloaded into the shared
 * list on every resume, and written back after each change. HistoryAdapter draws that list as
 * plain text rows and shows or hides the history section as it counts them.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.StringUtil;

import com.sytevo.hk.R;

import java.util.ArrayList;

/**
 * 搜索界面
 * Search entry screen with a saved history of at most six recent keywords.
 */
public class SearchViewActivity extends BaseActivity {
	private Context context;
	private TextView cancelTextView;
	private TextView clearTextView;
	private EditText editText;
	private HistoryAdapter adapter;
	/**
	 * History, newest first. It is replaced by the stored copy in onResume, so any edits made
	 * while the screen is paused must already be saved.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private ListView listView;
	/**
	 * Storage key shared by the read in onResume and every write in this class.
	 */
	private final static String BACKUP_FILE_NAME = "searchHistory";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_search_view);
		cancelTextView = (TextView) findViewById(R.id.act_search_view_cancel);
		listView = (ListView) findViewById(R.id.act_search_view_list);
		editText = (EditText) findViewById(R.id.act_search_view_edittext);
		clearTextView = (TextView) findViewById(R.id.act_search_view_clear);
		context = this;

		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
		initListener();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onResume() {
		super.onResume();
		// When nothing is stored yet, readObject's null result is replaced by an empty list so the
		// adapter can still count.
		list = (ArrayList<String>) SytevoApplication.getInstance().readObject(
				BACKUP_FILE_NAME);
		if (list == null) {
			list = new ArrayList<String>();
		}
		adapter.notifyDataSetChanged();
	}

	private void initListener() {
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.down_out);
			}
		});

		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// Only the search action is handled. Returning true consumes it only when a search
				// is launched, so other actions and empty input pass through.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyString = v.getText().toString().trim();
					if (StringUtil.isEmpty(keyString)) {
						APPUtils.showToast(context, "请填写关键词", Toast.LENGTH_SHORT);
					} else {
						// The existing copy is removed before the size check, so searching an old
						// keyword moves it to the front without dropping another entry. For
						// example, [a,b,c,d,e,f] plus c gives [c,a,b,d,e,f], while plus g drops f
						// and gives [g,a,b,c,d,e].
						if (list.contains(keyString)) {
							list.remove(keyString);
						}
						if (list.size() >= 6) {
							list.remove(list.size() - 1);
						}
						list.add(0, keyString);
						// Saves before leaving, so the new keyword is still there when onResume
						// reloads the history.
						SytevoApplication.getInstance().saveObject(list,
								BACKUP_FILE_NAME);
						adapter.notifyDataSetChanged();
						toSearchResult(keyString);
						flag = true;
					}
				}
				return flag;
			}
		});
		clearTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				list.clear();
				// Writes the empty list over the stored one, so the cleared history stays cleared
				// after the next resume.
				SytevoApplication.getInstance().saveObject(list,BACKUP_FILE_NAME);
				adapter.notifyDataSetChanged();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String key = list.get(position);
				toSearchResult(key);
			}
		});
	}

	protected void toSearchResult(String key) {
		Intent intent = new Intent(this, SearchProductResultActivity.class);
		intent.putExtra("key", key);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.down_out);
	}

	/**
	 * Reads the activity's list field at call time, so it keeps working after onResume swaps in a
	 * new list object.
	 */
	class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Shows the history section only while there are entries. This runs each time the list
			// view counts rows, such as after notifyDataSetChanged.
			if (list.size() > 0) {
				findViewById(R.id.act_search_view_hist_ll).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(R.id.act_search_view_hist_ll).setVisibility(
						View.GONE);
			}
			return list.size();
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
			// Builds a new row on every call instead of reusing convertView, which is enough for a
			// list of only a few entries.
			TextView textView = getListTextViewItem();
			textView.setText(list.get(position));
			return textView;
		}
	}

	private TextView getListTextViewItem() {
		TextView textView = new TextView(context);
		textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// Ten dp converted to pixels for this screen, used for the left, top and bottom padding;
		// the right padding is given as 10 raw pixels.
		int h = DataUtil.dp2Px(this, 10);
		textView.setPadding(h, h,  10, h);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.parseColor("#73829A"));
		return textView;
	}
}
