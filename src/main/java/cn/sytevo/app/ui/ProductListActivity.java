/*
 * Shows a paged list of tours that the user can filter by theme and sort, loading each page from a
 * search endpoint. onCreate reads intent extras to learn how the screen was opened, then initView
 * wires up the pull-to-refresh list and sends the first request through newRequest. Each filter or
 * sort change also goes through newRequest, which clears the list and runs GetDataTask for page 1;
 * pulling from the end runs the task for the next page. The task reads the shared themeid and
 * orderType fields and either replaces or appends to list, depending on the list view's current
 * mode. Popup windows draw their rows from listTheme, themeIndex and orderType.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.ContinentBean;
import cn.sytevo.app.bean.ContinentBean.CountryBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity {
    /**
     * These constants are also the row positions in TextOrderAdapter and the value sent as the
     * orderType request parameter, so their order and values must stay in step with both.
     */
    public static final int ORDER_TYPE_NONE = 0;// 默认排法
    public static final int ORDER_TYPE_PRICE_ASC = 1;// 价格从低到高
    public static final int ORDER_TYPE_PRICE_DESC = 2;// 价格从高到低
    public static final int ORDER_TYPE_TIME_ASC = 3;// 游玩时间少在前
    public static final int ORDER_TYPE_TIME_DESC = 4;// 游玩时间多在前

    private PullToRefreshListView listView;
    private MallAdapter adapter;
    private List<TourBrief> list = new ArrayList<TourBrief>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private Context context;
    /**
     * Holds the last page that loaded successfully, not the page being requested. A pull from the
     * end asks for page + 1, and onPostExecute increments this only after that page arrives.
     */
    private int page = 1;// 当前页码
    private PopupWindow popupWindow;
    private CustomProgressDialog progressDialog;
    private TextView themeTextView;
    private TextView orderTextView;

    private ContinentBean.CountryBean countryBean;
    private ContinentBean continentBean;

    private List<ThemeForCountry> listTheme = new ArrayList<ThemeForCountry>();

    private int currentCountryId2 = -1;
    /**
     * Only TextContinentAdapter reads this, to put the check mark on the matching continent row;
     * -1 matches no row.
     */
    private int currentContinentId = -1;
    /**
     * Index into listTheme of the theme group whose sub-entries fill the right-hand popup column;
     * -1 means no group is open and that column shows no rows.
     */
    private int themeIndex = -1;
    /**
     * The theme id sent as themeId. It can hold a group id or a sub-entry id, and -1 means no
     * theme, which GetDataTask sends as "0".
     */
    private int themeid = -1;

    private PopupWindow popThemeWindow;
    private PopupWindow popOrderWindow;
    private PopupWindow popCountryWindow;
    private boolean firstOpen = false;
    /**
     * Read by GetDataTask in the background, so onPreExecute must normalise it first: any value
     * outside the five constants is reset to ORDER_TYPE_NONE before the request is built.
     */
    private int orderType = ORDER_TYPE_NONE;
    private Handler handler = new Handler();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_product_list);
        themeTextView = (TextView) findViewById(R.id.act_product_list_theme);
        orderTextView = (TextView) findViewById(R.id.act_product_list_order);
        listView = (PullToRefreshListView) findViewById(R.id.act_product_list_list);
        context = this;
        // 获取从上个页面传递过来的大洲国家信息
        Intent intent = getIntent();
        // The "from" extra picks which other extras are read; an unknown or missing value leaves
        // the continent fields at their defaults and sets no title.
        String from = intent.getStringExtra("from");
        themeTextView.setText("主题");
        // From home, the chosen continent gives both the continent id and the screen title, and
        // firstOpen is set only on this path.
        if ("home".equals(from)) {
            continentBean = (ContinentBean) intent.getSerializableExtra("continentBean");
            listContinent = (ArrayList<ContinentBean>) intent.getSerializableExtra("listContinent");
            currentContinentId = continentBean.getId();
            getTitleTextView().setText("" + continentBean.getContinentNameCh());
            firstOpen = true;
        } else if ("listIndex".equals(from)) {
            continentBean = (ContinentBean) intent.getSerializableExtra("continentBean");
            listContinent = (ArrayList<ContinentBean>) intent.getSerializableExtra("listContinent");
            currentContinentId = continentBean.getId();
            CountryBean countryBean = (CountryBean) intent.getSerializableExtra("countryBean");
            getTitleTextView().setText("" + countryBean.getCountryNameCh());
        } else if ("homeTheme".equals(from)) {
            listContinent = (ArrayList<ContinentBean>) SytevoApplication.getInstance().readObject(
                    "SEARCH_ALLLOCATIONS");
            currentContinentId = -1;
            themeid = intent.getIntExtra("themeId", -1);
            themeTextView.setText("" + intent.getStringExtra("themeName"));
            getTitleTextView().setText("" + intent.getStringExtra("themeName"));
        }

        // initView must run after the extras are read, because it may send the first request, and
        // that request reads themeid.
        initView();

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default)
                .showImageForEmptyUri(R.drawable.image_default).showImageOnFail(R.drawable.image_default)
                .resetViewBeforeLoading(false).delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer())
                .build();

        // The property is written only when it is still empty, so it records the first visit and
        // later visits leave it as it is.
        if (StringUtil.isEmpty(SytevoApplication.getInstance().getProperty("product_list_mask"))) {
            SytevoApplication.getInstance().saveProperty("product_list_mask", "1");
        }

    }

    private void initView() {
        // BOTH lets the user pull from the top to reload page 1 and from the bottom to load the
        // next page.
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label is rewritten on every pull with the current date and time
                // in abbreviated form.
                String label = "最近刷新 "
                        + DateUtils.formatDateTime(context.getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // The current mode tells the two pull directions apart; onPostExecute checks the
                // same mode to decide between replacing and appending.
                if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
                    new GetDataTask().execute(1);
                } else {
                    // Requests one page past the last loaded page, for example page 3 when page is
                    // 2; page itself changes only after the response arrives.
                    new GetDataTask().execute(page+1);
                }
            }
        });

        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        adapter = new MallAdapter();
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        
        // The inner ListView gets the animating wrapper around MallAdapter, so rows slide in from
        // the bottom, while data changes are still reported through MallAdapter itself.
        ListView actualListView = listView.getRefreshableView();
        swingBottomInAnimationAdapter.setAbsListView(actualListView);
        actualListView.setAdapter(swingBottomInAnimationAdapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh list count its header row, so one is
                // subtracted to index into list; position 1 opens list.get(0).
                TourBrief tourBrief = list.get(position - 1);
                Intent intent = new Intent();
                SytevoApplication.getInstance().setBeforePayClazz(ProductListActivity.class);
                intent.setClass(context, TourDetailActivity.class);
                intent.putExtra("bean", tourBrief);
                ProductListActivity.this.startActivity(intent);
            }
        });
        // The list starts out empty, so the first page is always requested once the view is set
        // up.
        if (list.size() == 0) {
            newRequest();
        }

        themeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getThemes();
            }
        });
        orderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderPopWindow();
            }
        });

    }

    /**
     * Starts a fresh search from page 1 and is shared by the first load and every theme or sort
     * change. Switching the mode and back leaves the view's current mode at pulling from the
     * start, which makes onPostExecute treat the response as a replacement, not an append.
     */
    private void newRequest() {
        listView.setMode(Mode.PULL_FROM_START);
        listView.setMode(Mode.BOTH);
        // Old rows are cleared and the adapter is told before the request, so stale results are
        // not shown while the new page loads.
        if (list != null && list.size() > 0) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        new GetDataTask().execute(1);

        // Any earlier dialog is dismissed first, so the field refers to the only one showing;
        // onPostExecute dismisses this new one when the task ends.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = CustomProgressDialog.createDialog(context);
        progressDialog.setMessage("正在加载...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
    }

    /**
     * 获取所有主题
     */
    private void getThemes() {
        // This dialog is stored in the same field that newRequest and onPostExecute use, and the
        // handler's onFinish dismisses it.
        progressDialog = CustomProgressDialog.createDialog(context);
        progressDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        // The themes are looked up with the fixed destination id from ApiConfig, not with the
        // current continent or country.
        map.put("destinationId", ApiConfig.COUNTRYID);
        HttpRestClient.get(ApiConfig.SEARCH_THEMEBYID, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The "data" member holds the JSON array of theme groups; a missing member or
                    // a parse error lands in the catch and shows a failure toast.
                    String bodyString = response.getString("data");
                    Gson gson = new Gson();
                    listTheme = gson.fromJson(bodyString, new TypeToken<List<ThemeForCountry>>() {
                    }.getType());
                    // The popup opens only when at least one group came back; null from Gson is
                    // replaced with an empty list, so later size checks and adapters never see
                    // null.
                    if (listTheme != null && listTheme.size() > 0) {
                        showThemePopWindow();
                    } else {
                        listTheme = new ArrayList<ThemeForCountry>();
                    }
                } catch (Exception e) {
                    APPUtils.showToast(context, "获取主题失败", Toast.LENGTH_SHORT);
                }
            }

            // onFinish runs after the success or failure callback, so the loading dialog closes in
            // both cases.
            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 显示所有主题弹窗
     */
    public void showThemePopWindow() {
        // A popup that is already showing is closed before a new one is built, so at most one
        // theme popup is on screen.
        if (popThemeWindow != null && popThemeWindow.isShowing()) {
            popThemeWindow.dismiss();
        }
        popThemeWindow = null;
        if (listTheme == null || listTheme.size() == 0) {
        } else {
            // The open group is worked out again from themeid each time, so the right-hand column
            // opens on the group that holds the active choice.
            themeIndex = -1;

            // Example: if themeid is 7 and group 2 lists a sub-entry with id 7, themeIndex becomes
            // 2 and group 2 is marked selected, so the left row at position 3 is highlighted and
            // the right column lists group 2's entries.
            if (themeid != -1) {
                for (int i = 0; i < listTheme.size(); i++) {
                    ThemeCity[] themeCities = listTheme.get(i).getList();
                    for (int j = 0; j < themeCities.length; j++) {
                        // A match on the group's own id means the whole group was chosen earlier,
                        // through the right column's first row.
                        if (themeid == listTheme.get(i).getId()) {
                            themeIndex = i;
                            listTheme.get(i).setSelected(true);
                        } else if (themeCities[j].getId() == themeid) {
                            listTheme.get(i).setSelected(true);
                            themeIndex = i;
                            break;
                        }
                    }
                }
            }

            // The layout holds two side-by-side lists: theme groups on the left and the open
            // group's entries on the right.
            View view = LayoutInflater.from(context).inflate(R.layout.pop_select_theme, null);

            final ListView listViewPop1 = (ListView) view.findViewById(R.id.pop_select_theme_list1);
            final ListView listViewPop2 = (ListView) view.findViewById(R.id.pop_select_theme_list2);

            final TextThemeAdapter1 textAdapter1 = new TextThemeAdapter1();
            final TextThemeAdapter2 textAdapter2 = new TextThemeAdapter2();
            listViewPop1.setAdapter(textAdapter1);
            listViewPop2.setAdapter(textAdapter2);
            textAdapter1.notifyDataSetChanged();
            textAdapter2.notifyDataSetChanged();

            // Each column is set to half the display height; on a 1920 px tall display each gets
            // 960 px.
            LayoutParams layoutParams = listViewPop1.getLayoutParams();
            int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
            layoutParams.height = height / 2;
            listViewPop1.setLayoutParams(layoutParams);

            layoutParams = listViewPop2.getLayoutParams();
            layoutParams.height = height / 2;
            listViewPop2.setLayoutParams(layoutParams);

            listViewPop1.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows from position 1 are groups at position - 1. Only one group is marked
                    // selected at a time, and choosing one just fills the right column without
                    // sending a request.
                    if (position > 0) {
                        for (int i = 0; i < listTheme.size(); i++) {
                            listTheme.get(i).setSelected(false);
                        }
                        listTheme.get(position - 1).setSelected(true);
                        themeIndex = position - 1;
                        textAdapter1.notifyDataSetChanged();
                        textAdapter2.notifyDataSetChanged();
                    } else {
                        themeIndex = -1;
                        textAdapter1.notifyDataSetChanged();
                        textAdapter2.notifyDataSetChanged();
                        themeTextView.setText("主题");
                        page = 1;
                        themeid = -1;
                        newRequest();
                        popThemeWindow.dismiss();

                    }
                }
            });

            listViewPop2.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 in the right column picks the whole open group: the button shows
                    // the group name with the same suffix that TextThemeAdapter2 compares against
                    // to place its check mark.
                    if (position == 0) {
                        themeTextView.setText(listTheme.get(themeIndex).getName() + "全部");
                        themeid = listTheme.get(themeIndex).getId();
                        textAdapter1.notifyDataSetChanged();
                        textAdapter2.notifyDataSetChanged();
                        popThemeWindow.dismiss();
                    } else {
                        ThemeCity tc = listTheme.get(themeIndex).getList()[position - 1];
                        tc.setSelected(true);
                        themeTextView.setText(tc.getName());
                        themeid = tc.getId();
                        textAdapter1.notifyDataSetChanged();
                        textAdapter2.notifyDataSetChanged();
                        popThemeWindow.dismiss();
                    }
                    // Either choice in the right column reloads the list from page 1 with the new
                    // themeid.
                    newRequest();
                }
            });
            view.findViewById(R.id.root).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dismissal is posted to the main handler, so it runs after the current
                    // click has finished being dispatched.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            popThemeWindow.dismiss();
                        }
                    });
                }
            });
            // The popup fills the screen and is focusable; the transparent root catches taps
            // outside the two lists and closes it.
            popThemeWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popThemeWindow.setOutsideTouchable(true);
            // A background drawable, even a fully transparent one, is what lets a PopupWindow
            // react to outside touches and the Back key.
            ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
            popThemeWindow.setAnimationStyle(R.style.pop_animation);
            popThemeWindow.setBackgroundDrawable(dw);
            popThemeWindow.update();
            popThemeWindow.showAsDropDown(findViewById(R.id.act_country_tour_ll_infilter));
            // The theme button stays in its selected state while the popup is open, and the
            // dismiss listener clears it.
            themeTextView.setSelected(true);
            popThemeWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    themeTextView.setSelected(false);
                }
            });
        }
    }

    /**
     * Builds the sort popup each time it opens; TextOrderAdapter reads orderType to mark the
     * current choice.
     */
    private void showOrderPopWindow() {
        if (popOrderWindow != null && popOrderWindow.isShowing()) {
            popOrderWindow.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.pop_select_city, null);
        final ListView listViewPop = (ListView) view.findViewById(R.id.pop_select_city_list);

        final TextOrderAdapter adapter = new TextOrderAdapter();
        listViewPop.setAdapter(adapter);

        // The list takes half the display width and half its height and sits against the right
        // edge; on a 1080 × 1920 display that is 540 × 960 px.
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();

        popOrderWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listViewPop.getLayoutParams();
        int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.height = height / 2;
        layoutParams.width = width / 2;
        layoutParams.gravity = Gravity.RIGHT;
        listViewPop.setLayoutParams(layoutParams);
        popOrderWindow.setOutsideTouchable(true);
        listViewPop.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
                // Row positions 0 to 4 are the ORDER_TYPE constants in order, so the tapped
                // position is stored as the sort type and the list reloads from page 1.
                orderType = location;
                popOrderWindow.dismiss();
                newRequest();
            }
        });
        // Tapping the transparent area around the list closes the popup without changing the sort.
        view.findViewById(R.id.root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popOrderWindow.dismiss();
            }
        });
        // The sort button stays selected while the popup is open, and the dismiss listener set
        // below clears it.
        orderTextView.setSelected(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        popOrderWindow.setBackgroundDrawable(dw);
        popOrderWindow.setAnimationStyle(R.style.pop_animation);
        popOrderWindow.update();
        popOrderWindow.showAsDropDown(findViewById(R.id.act_country_tour_ll_infilter));
        popOrderWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                orderTextView.setSelected(false);
            }
        });
    }

    // 右边的列表
    class TextOrderAdapter extends BaseAdapter {
        /**
         * There is one row for each of the five ORDER_TYPE constants.
         */
        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new row view, and convertView is not reused.
            TextView textView = getListRightViewItem();
            Drawable drawable = getResources().getDrawable(R.drawable.img_ok);
            // Compound drawables are drawn only within their bounds, so the check mark is given a
            // fixed 45 × 45 px box.
            drawable.setBounds(0, 0, 45, 45);
            switch (position) {
                case ORDER_TYPE_NONE:
                    textView.setText("默认排序");
                    break;
                case ORDER_TYPE_PRICE_ASC:
                    textView.setText("价格从低到高");
                    break;
                case ORDER_TYPE_PRICE_DESC:
                    textView.setText("价格从高到低");
                    break;
                case ORDER_TYPE_TIME_ASC:
                    textView.setText("游玩时间较短");
                    break;
                case ORDER_TYPE_TIME_DESC:
                    textView.setText("游玩时间较长");
                    break;
            }
            // Only the row whose position equals orderType shows the check mark; every other row
            // gets a transparent drawable in its place.
            if (orderType == position) {
                textView.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable trans = new ColorDrawable(Color.TRANSPARENT);
                textView.setCompoundDrawables(null, null, trans, null);
            }
            return textView;
        }
    }

    /**
     * Feeds the right-hand theme column from the group at themeIndex. Row 0 stands for the whole
     * group and row n for its entry n - 1.
     */
    class TextThemeAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            // There are no rows while no group is open; otherwise there is one row per entry plus
            // the group-wide row. For example, 3 entries give 4 rows.
            return themeIndex == -1 ? 0 : listTheme.get(themeIndex).getList().length + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = getListRightViewItem();
            Drawable drawable = getResources().getDrawable(R.drawable.img_ok);
            drawable.setBounds(0, 0, 45, 45);

            // This call is safe only while themeIndex is not -1, and getCount returns 0 in that
            // case, so the list never asks for a row then.
            ThemeForCountry themeForCountry = listTheme.get(themeIndex);

            if (position == 0) {
                textView.setText(themeForCountry.getName() + "全部");
                // The group-wide row is marked by comparing the theme button's text with the label
                // built here, because its id is the group's own.
                if (themeTextView.getText().toString().equals(themeForCountry.getName() + "全部")) {
                    textView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    Drawable trans = new ColorDrawable(Color.TRANSPARENT);
                    textView.setCompoundDrawables(null, null, trans, null);
                }
            } else {
                // An entry row is marked when its id equals themeid.
                ThemeCity tc = themeForCountry.getList()[position - 1];
                textView.setText(tc.getName());
                if (tc.getId() == themeid) {
                    textView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    Drawable trans = new ColorDrawable(Color.TRANSPARENT);
                    textView.setCompoundDrawables(null, null, trans, null);
                }
            }
            return textView;
        }
    }

    /**
     * Feeds the left-hand theme column: row 0 is all themes, and row n is theme group n - 1.
     */
    class TextThemeAdapter1 extends BaseAdapter {
        @Override
        public int getCount() {
            // The all-themes row is counted on top of the groups, so an empty listTheme still
            // gives one row.
            return listTheme.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return listTheme.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView = getListLeftViewItem();

            textView.setBackgroundColor(Color.parseColor("#F8F8F8"));
            // The all-themes row takes the darker highlight only while no group is open.
            if (position == 0) {
                textView.setText("全部主题");
                if (themeIndex == -1) {
                    textView.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }
            } else {
                ThemeForCountry themeForCountry = listTheme.get(position - 1);
                textView.setText(themeForCountry.getName());
                // A group row is highlighted from its own selected flag, which the left list's
                // click handler and showThemePopWindow set.
                if (themeForCountry.isSelected()) {
                    textView.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }
            }
            return textView;
        }
    }

    /**
     * 大洲弹框
     */
    private ArrayList<ContinentBean> listContinent = new ArrayList<ContinentBean>();

    /**
     * Lists the continents read in onCreate behind an all-continents row 0; continent n sits at
     * row n + 1.
     */
    class TextContinentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listContinent.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView = getListLeftViewItem();
            textView.setBackgroundColor(Color.parseColor("#F8F8F8"));

            if (position == 0) {
                textView.setText("全部洲");
            } else {
                textView.setText(listContinent.get(position - 1).getContinentNameCh());
                // The check mark goes on the row whose id equals currentContinentId; its size
                // comes from 24 dp, so it scales with screen density.
                if (listContinent.get(position - 1).getId() == currentContinentId) {
                    Drawable drawable = getResources().getDrawable(R.drawable.img_ok);
                    drawable.setBounds(0, 0, DataUtil.dp2Px(context, 24), DataUtil.dp2Px(context, 24));
                    textView.setCompoundDrawables(null, null, drawable, null);
                }
            }
            return textView;
        }
    }

    /**
     * Does nothing unless the popupWindow field holds a window that is currently showing.
     */
    public void closePopWindows() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Keeps one list row's child views so that a recycled row can be filled without calling
     * findViewById again.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView titleTextView;
        TextView priceTextView;
        TextView marketPriceTextView;
        TextView discounTextView;
        ImageView soldOutView;
    }

    /**
     * Draws one row per entry in list, the activity's tour results, which GetDataTask replaces or
     * extends before calling notifyDataSetChanged here.
     */
    class MallAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MallAdapter() {
            inflater = LayoutInflater.from(context);
        }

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
            ViewHolder viewHolder;
            // A row is inflated and its holder built only when there is no view to recycle; a
            // recycled row gets its holder back from the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_mall, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.listview_mall_img);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.listview_mall_title);
                viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.listview_mall_price);
                viewHolder.marketPriceTextView = (TextView) convertView.findViewById(R.id.listview_mall_market_price);
                // The strike-through flag stays on the view's paint, so it is set once when the
                // row is inflated and kept when the row is recycled.
                viewHolder.marketPriceTextView.getPaint().setFlags(
                        viewHolder.marketPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.discounTextView = (TextView) convertView.findViewById(R.id.listview_mall_discount);
                viewHolder.soldOutView = (ImageView) convertView.findViewById(R.id.img_sold_out);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            TourBrief tourBrief = list.get(position);
            // The tour's first image URL is shown. A tour without one gets the default image, so a
            // recycled row does not keep the picture of the tour it showed before.
            if (tourBrief.getTour_image_url() != null && tourBrief.getTour_image_url().length > 0) {
                imageLoader.displayImage(tourBrief.getTour_image_url()[0].getUrl(), viewHolder.imageView, options);
            } else {
                imageLoader.displayImage(null, viewHolder.imageView, options);
            }

            // Status 2 gives the sold-out styling; the other branch sets every style back, so a
            // recycled row never keeps the grey look of a sold-out tour.
            if (tourBrief.getStatus() == 2) {
                viewHolder.soldOutView.setVisibility(View.VISIBLE);
                viewHolder.priceTextView.setTextColor(getResources().getColor(R.color.gray_color_text));
                viewHolder.discounTextView.setBackgroundResource(R.drawable.bg_corner_dark_grey);
                viewHolder.priceTextView.setBackgroundResource(R.drawable.jiaqian_soldout);
            } else {
                viewHolder.soldOutView.setVisibility(View.GONE);
                viewHolder.priceTextView.setTextColor(getResources().getColor(R.color.red_color_text));
                viewHolder.discounTextView.setBackgroundResource(R.drawable.bg_corner_rose_red);
                viewHolder.priceTextView.setBackgroundResource(R.drawable.jiaqian);
            }

            viewHolder.titleTextView.setText(tourBrief.getName());

            // The price text is built from the converted amount with an empty-string prefix, which
            // turns the result into text before it is set.
            viewHolder.priceTextView.setText("" + DataUtil.subZeroAndDot(tourBrief.getSoldprice_yuan()));
            viewHolder.marketPriceTextView.setText("市场价￥"
                    + DataUtil.subZeroAndDot(tourBrief.getMarketprice_yuan()));

            viewHolder.discounTextView.setText(DataUtil.subZeroAndDot(tourBrief.getDiscount()) + "折");

            return convertView;
        }
    }

    /**
     * Fetches one page of tour results off the main thread; the Integer argument is the page
     * number to request.
     */
    private class GetDataTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {

            // The request always sends continent and country as 0 and a fixed city id; only the
            // theme, page and sort come from this activity's state.
            String urlString = ApiConfig.SEARCH_TOURBYCONDITIONS;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("continentId", "" + 0);
            map.put("countryId", "" + 0);
            map.put("cityId", "140");

            // A themeid of -1 is sent as "0", the value the inline comment gives for all themes.
            if (themeid == -1) {
                map.put("themeId", "0");
            } else {
                map.put("themeId", "" + themeid);// 主题（0-> 全部主题）
            }
            // The page size is fixed at 10, so page n covers results (n - 1) × 10 + 1 to n × 10.
            map.put("pageNo", "" + params[0]);// 页码
            map.put("pageSize", "10");// 每页条数
            map.put("orderType", "" + orderType);// 排序方式
            APPUtils.showToast(context, map.toString(), Toast.LENGTH_LONG);
            // The raw response body is passed to onPostExecute, which treats an empty result as a
            // network failure.
            return HttpUtil.sendPost(urlString, map, "utf-8");
        }

        @Override
        protected void onPostExecute(String result) {
            // Ends the pull animation and closes the loading dialog first, so neither stays up on
            // any of the exit paths below.
            listView.onRefreshComplete();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (StringUtil.isEmpty(result)) {
                APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code other than success shows the server's data.msg and returns early,
                    // leaving list and the adapter as they were.
                    if (jsonObject.getInt("code") != ApiConfig.RESULTCODE_SUCESS) {
                        String msgsString = jsonObject.getJSONObject("data").getString("msg");
                        APPUtils.showToast(context, "" + msgsString, Toast.LENGTH_SHORT);
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Before a page is applied, the server's totalPage is compared with the page
                    // after the current one.
                    int totalPage = data.getInt("totalPage");
                    // A reload always goes ahead. Loading more needs another page to exist: with
                    // page 2 and totalPage 3 it continues, but with page 3 and totalPage 3 it
                    // shows the no-more-data toast and returns.
                    if (totalPage >= page+1 || listView.getCurrentMode() == Mode.PULL_FROM_START) {

                        String tourBriefList = data.getString("tourBriefList");

                        Gson gson = new Gson();
                        List<TourBrief> listtemp = gson.fromJson(tourBriefList, new TypeToken<List<TourBrief>>() {
                        }.getType());

                        // 如果是刷新
                        if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
                            // A reload puts page back to 1 and replaces every row with the new
                            // results.
                            page = 1;
                            list.clear();
                            list.addAll(listtemp);
                        } else {
                            // Appending happens only when rows are already shown; page then moves
                            // to the page just loaded, for example from 2 to 3.
                            if (list.size() > 0) {
                                page++;
                                list.addAll(listtemp);
                            }
                        }
                    } else {
                        APPUtils.showToast(context, "没有更多数据了", Toast.LENGTH_SHORT);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    APPUtils.showToast(context, "请求失败:" + e.getMessage(), Toast.LENGTH_SHORT);
                }
                // Also reached after a parse exception, so the list is redrawn with whatever list
                // holds at that point.
                adapter.notifyDataSetChanged();
                super.onPostExecute(result);
            }
        }

        /**
         * Runs on the main thread before doInBackground, so the sort label and any reset of
         * orderType are in place before the request reads it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            switch (orderType) {
                case ORDER_TYPE_NONE:
                    orderTextView.setText("排序");
                    break;
                case ORDER_TYPE_PRICE_ASC:
                    orderTextView.setText("价格从低到高");
                    break;
                case ORDER_TYPE_PRICE_DESC:
                    orderTextView.setText("价格从高到低");
                    break;
                case ORDER_TYPE_TIME_ASC:
                    orderTextView.setText("游玩时间较短");
                    break;
                case ORDER_TYPE_TIME_DESC:
                    orderTextView.setText("游玩时间较长");
                    break;
                // An orderType outside the five constants falls back to the default sort, so the
                // request never carries an unknown value.
                default:
                    orderType = ORDER_TYPE_NONE;
                    orderTextView.setText("排序");

            }

        }
    }

    /**
     * Supplies the title name to the base activity; onCreate later replaces the title text for the
     * "from" values it handles.
     */
    @Override
    protected String getTitleName() {
        return "分  类";
    }

    /**
     * A new row view is built on every call, with no convertView reuse. Text size is in sp.
     * The horizontal padding is raw pixels, while the vertical padding comes from a 10 dp
     * conversion.
     */
    private TextView getListLeftViewItem() {

        TextView textView = new TextView(context);

        textView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int h = DataUtil.dp2Px(this, 10);
        textView.setPadding(30, h, 10, h);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.parseColor("#73829A"));

        return textView;
    }

    /**
     * Built the same way as getListLeftViewItem but always on the darker background; it is used
     * for the right theme column and the sort rows.
     */
    private TextView getListRightViewItem() {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int h = DataUtil.dp2Px(this, 10);
        textView.setPadding(30, h, 10, h);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundColor(Color.parseColor("#EAEAEA"));
        textView.setTextColor(Color.parseColor("#73829A"));
        return textView;
    }

    /**
     * Puts the theme and sort back to their defaults with the same labels that onPreExecute and
     * the all-themes row use; it does not send a request.
     */
    private void initThemeOrderValues() {
        themeid = -1;
        themeIndex = -1;
        themeTextView.setText("主题");
        orderType = ORDER_TYPE_NONE;
        orderTextView.setText("排序");
    }

    /**
     * Lays a full-size image over the sub_root layout; tapping it hides it.
     */
    public void showMask() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.sub_root);

        // A view that already carries the "mask" tag is removed before the new overlay is added.
        View view = relativeLayout.findViewWithTag("mask");
        if (view != null) {
            relativeLayout.removeView(view);
        }

        // The overlay stretches its image to fill the whole layout, because FIT_XY ignores the
        // image's aspect ratio.
        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        imageView.setImageResource(R.drawable.list_mask);
        imageView.setScaleType(ScaleType.FIT_XY);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        // A tap only sets the overlay to GONE, so it stays in the layout but no longer takes space
        // or touches.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        relativeLayout.addView(imageView, layoutParams);
    }

}
