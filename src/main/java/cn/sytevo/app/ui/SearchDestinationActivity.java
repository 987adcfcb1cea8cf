/*
 * Shows a fixed grid of destination names above a search field, and hands the chosen destination
 * to a results screen. A grid tap or a non-empty typed search both go to switchToResultActivity,
 * which records the choice through UmengUtil, starts SearchResultActivity with the text under the
 * "dst" extra and closes this screen. The list field is the one source for the adapter and the
 * click handler, so a grid position and a list index always match. init needs the view fields, so
 * it runs only after the findViewById calls.
 */
package cn.sytevo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;

import com.sytevo.hk.R;

import java.util.ArrayList;
import java.util.List;

public class SearchDestinationActivity extends BaseActivity {
	/**
	 * Filled once in init. The adapter draws from it and the item click reads from it, so both see
	 * the same order.
	 */
	private List<String> list = new ArrayList<String>();

	private GridView gridView;

	private EditText searchEditText;
	private TextView searchBtn;
	private ImageButton clearSearch;

	private SearchGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_destination);
		searchEditText = (EditText) findViewById(R.id.et);
		searchBtn = (TextView) findViewById(R.id.search);
		gridView = (GridView) findViewById(R.id.act_search_dst_grid);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);

		init();
	}

	private void init() {
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dst = searchEditText.getText().toString();
				// Empty input shows a toast and puts focus back on the field instead of leaving
				// the screen.
				if (StringUtil.isEmpty(dst)) {
					APPUtils.showToast(SearchDestinationActivity.this,
							"请先输入要搜索的目的地吧~~~~", Toast.LENGTH_SHORT);
					searchEditText.requestFocus();
				} else {
					switchToResultActivity(dst);
				}
			}
		});
		// The order of these adds is the order of the grid cells, from top-left onward.
		list.add("香港");
		list.add("澳门");
		list.add("台北");
		list.add("新加坡");
		list.add("曼谷");
		list.add("吉隆坡");
		list.add("迪拜");
		list.add("东京");
		list.add("新德里");
		list.add("普吉岛");
		list.add("巴厘岛");
		list.add("长滩岛");
		list.add("巴黎");
		list.add("伦敦");
		list.add("慕尼黑");
		list.add("伊斯坦布尔");
		list.add("罗马");
		list.add("米兰");
		list.add("马德里");
		list.add("巴塞罗那");
		list.add("苏黎世");
		list.add("纽约");
		list.add("洛杉矶");
		list.add("旧金山");
		list.add("里约热内卢");
		list.add("悉尼");
		list.add("奥克兰");

		adapter = new SearchGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid has no header rows, so the clicked position indexes the list directly.
				switchToResultActivity(list.get(position));
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The clear button shows only while there is text. INVISIBLE rather than GONE
				// keeps its space, so the field does not shift as the user types.
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search key reuses the button's click path, so the same empty
				// check applies. Returning false leaves the event to the editor's default
				// handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					searchBtn.performClick();
				}
				return false;
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.getText().clear();
			}
		});
	}
	
	/**
	 * Calling finish after startActivity takes this screen off the back stack, so going back from
	 * the results skips it.
	 */
	protected void switchToResultActivity(String dst) {
		UmengUtil.saveSearchDestinationDetailAccess(getApplicationContext(), dst);
		Intent i = new Intent(this, SearchResultActivity.class);
		i.putExtra("dst", dst);
		startActivity(i);
		finish();
	}

	class SearchGridAdapter extends BaseAdapter {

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
			// Every item reports id 0. The click handler uses only the position, so the ids are
			// never read here.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call and convertView is ignored, so grid cells are
			// never recycled.
			TextView tv = new TextView(SearchDestinationActivity.this);
			tv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT));
			tv.setTextColor(getResources().getColor( R.color.text_blak_light));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(5, 5, 5, 5);
			// The size is passed in pixels, as converted from 7 dp by DataUtil.dp2Px, so the text
			// scales with screen density.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DataUtil.dp2Px(SearchDestinationActivity.this, 7));
			tv.setText(list.get(position));
			return tv;
		}

	}

}
