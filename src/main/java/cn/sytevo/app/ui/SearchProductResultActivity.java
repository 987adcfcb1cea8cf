/*
 * Shows paged search results for the keyword passed in the launching intent, with a filter bar for
 * theme and sort order. Every load goes through GetDataTask, which posts the keyword, theme id,
 * order code and page number, then parses the JSON reply into the tour list plus the theme and
 * location lists and redraws MallAdapter. Pulling from the top reloads page 1, and pulling from
 * the bottom asks for page + 1. The theme and order popups write themeid, themeIndex or orderType
 * and then call newRequest, which clears the list and starts a fresh page-1 load behind a progress
 * dialog. These fields, together with list, listTheme and page, are shared by the adapters, the
 * popup listeners and the task.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.ContinentBean;
import cn.sytevo.app.bean.ThemeForCountry;
import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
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
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen state is kept in plain fields. The UI-thread listeners, the adapters and GetDataTask all
 * read and write them, and doInBackground also reads themeid, keyName and orderType on the
 * AsyncTask worker thread.
 */
public class SearchProductResultActivity extends BaseActivity {

    private PullToRefreshListView listView;

    private TextView themeTextView;
    private TextView orderTextView;

    private MallAdapter adapter;

    private Context context;

    private CustomProgressDialog progressDialog;
    /**
     * Tours currently shown, read directly by MallAdapter and by the row click handler.
     * GetDataTask replaces its contents on page-1 loads and appends to it on later pages.
     */
    private List<TourBrief> list = new ArrayList<TourBrief>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set at the end of onCreate. It shows the default image while loading, for an empty URL and
     * on failure, and caches bitmaps in memory and on disk.
     */
    private DisplayImageOptions options;

    private PopupWindow popupWindow;
    private PopupWindow popCountryWindow;
    private PopupWindow popThemeWindow;
    private PopupWindow popOrderWindow;

    private ContinentBean continentBean;
    private ContinentBean.CountryBean countryBean;

    // 筛选栏
    private View bannerView;

    /**
     * Last page merged into list. It is reset to 1 by a page-1 reply and goes up by one only when
     * a later page is actually appended.
     */
    private int page = 1;

    /**
     * Theme groups for the theme popup, each holding an array of sub-themes. It is replaced from
     * the server reply whenever themeid is -1 or 0, so it stays empty until a successful reply
     * arrives.
     */
    private List<ThemeForCountry> listTheme = new ArrayList<ThemeForCountry>();

    /**
     * 搜索关键字
     */
    private String keyName = "";
    // 当前 国家 id
    private int currentCountryId1 = -1;
    private int currentCountryId2 = -1;
    private int currentContinentId = -1;
    // 主题的index
    private int themeIndex = -1;
    // 主题的id
    private int themeid = -1;
    // 排序方式
    private int orderType = ORDER_TYPE_NONE;

    /**
     * Order codes sent as the orderType parameter. Each one also equals its row position in
     * TextOrderAdapter, so tapping row 2 selects ORDER_TYPE_PRICE_DESC.
     */
    public static final int ORDER_TYPE_NONE = 0;
    public static final int ORDER_TYPE_PRICE_ASC = 1;
    public static final int ORDER_TYPE_PRICE_DESC = 2;
    public static final int ORDER_TYPE_TIME_ASC = 3;
    public static final int ORDER_TYPE_TIME_DESC = 4;

    /**
     * Used by the theme popup's cancel click to post the dismissal onto the main thread's queue.
     */
    private Handler handler = new Handler();

    /**
     * Filled from the reply's locationList only once, the first time a successful reply arrives
     * while it is empty.
     */
    private ArrayList<ContinentBean> listContinent = new ArrayList<ContinentBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search_result);

        themeTextView = (TextView) findViewById(R.id.act_product_list_theme);
        orderTextView = (TextView) findViewById(R.id.act_product_list_order);
        listView = (PullToRefreshListView) findViewById(R.id.act_product_list_list);
        bannerView = findViewById(R.id.act_country_tour_ll_infilter);
        context = this;

        Intent intent = getIntent();
        intent.getStringExtra("from");
        // keyName is sent as the name parameter of every request, so it must be read before
        // initView starts the first load.
        keyName = intent.getStringExtra("key");
        getTitleTextView().setText("搜索 '" + keyName + "'");

        themeTextView.setText("全部主题");

        // initView registers the listeners and, because list is still empty here, starts the first
        // page-1 request.
        initView();

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default).showImageForEmptyUri(R.drawable.image_default)
                .showImageOnFail(R.drawable.image_default).resetViewBeforeLoading(false).delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).build();
    }

    private void initView() {

        // BOTH lets the user pull from the top to reload and from the bottom to fetch the next
        // page.
        listView.setMode(Mode.BOTH);
        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = "最近刷新 " + DateUtils.formatDateTime(context.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // The label records when this pull happened, formatted with abbreviated date and
                // time.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.

                if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
                    new GetDataTask().execute(1);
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

        adapter = new MallAdapter();
        // The swing-in adapter wraps MallAdapter so that rows animate in from the bottom. Notify
        // calls are made on MallAdapter itself.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        ListView actualListView = listView.getRefreshableView();
        swingBottomInAnimationAdapter.setAbsListView(actualListView);
        actualListView.setAdapter(swingBottomInAnimationAdapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The click position is one more than the index in list, so position 1 opens list
                // entry 0.
                TourBrief tourBrief = list.get(position - 1);

                Intent intent = new Intent();
                // Registers this class with the application through setBeforePayClazz, then opens
                // the detail screen with the tapped tour as the bean extra.
                SytevoApplication.getInstance().setBeforePayClazz(SearchProductResultActivity.class);
                intent.setClass(context, TourDetailActivity.class);
                intent.putExtra("bean", tourBrief);
                startActivity(intent);
            }
        });

        // Only an empty list triggers the initial load.
        if (list.size() == 0) {
            newRequest();
        }

        themeTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup opens only once listTheme holds themes from a successful reply; before
                // that, the tap does nothing.
                getThemes();
            }
        });

        orderTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showOrderPopWindow();
            }
        });

    }

    /*
     * 刷新请求列表
     */
    private void newRequest() {
        // Setting PULL_FROM_START and then BOTH leaves the current mode at the top edge. That
        // makes onPostExecute take the page-1 branch and replace list instead of appending to it.
        listView.setMode(Mode.PULL_FROM_START);
        listView.setMode(Mode.BOTH);
        // Clearing first makes the old rows disappear while the new request runs.
        if (list != null && list.size() > 0) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        new GetDataTask().execute(1);
        // Any earlier dialog is dismissed before a new one replaces it. onPostExecute dismisses
        // whichever dialog is current when the reply arrives.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = CustomProgressDialog.createDialog(context);
        progressDialog.setMessage("正在加载...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();

    }

    private void getThemes() {
        // Themes come only from a successful reply, so the popup stays closed until one has
        // arrived.
        if (listTheme != null && listTheme.size() > 0) {
            showThemePopWindow();
        }

    }

    /** 展示主题的PopWindow */
    public void showThemePopWindow() {

        // The popup is rebuilt on every call. Its left column lists the theme groups after an "all
        // themes" row at position 0. Its right column lists the sub-themes of the group at
        // themeIndex after an "all of group" row at position 0.
        if (popThemeWindow != null && popThemeWindow.isShowing()) {
            popThemeWindow.dismiss();
        }
        popThemeWindow = null;

        // Nothing is shown when there are no themes; the old popup reference was already cleared
        // above.
        if (listTheme == null || listTheme.size() == 0) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.pop_select_theme, null);
        ListView listViewPop1 = (ListView) view.findViewById(R.id.pop_select_theme_list1);
        ListView listViewPop2 = (ListView) view.findViewById(R.id.pop_select_theme_list2);
        TextThemeAdapter1 textAdapter1 = new TextThemeAdapter1();
        TextThemeAdapter2 textAdapter2 = new TextThemeAdapter2();
        listViewPop1.setAdapter(textAdapter1);
        listViewPop2.setAdapter(textAdapter2);

        // 一半的高度
        ViewGroup.LayoutParams layoutParams = listViewPop1.getLayoutParams();
        // Both columns take half the display height, for example 960 px on a 1920 px display.
        int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.height = height / 2;
        listViewPop1.setLayoutParams(layoutParams);
        layoutParams = listViewPop2.getLayoutParams();
        layoutParams.height = height / 2;
        listViewPop2.setLayoutParams(layoutParams);

        // 点击一级项目
        listViewPop1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row above 0 stands for listTheme index position - 1. Choosing a group only
                // marks it as selected and redraws both columns, so the right column shows that
                // group's sub-themes without a new request.
                if (position > 0) {
                    // 一级类别
                    for (int i = 0; i < listTheme.size(); i++) {
                        listTheme.get(i).setSelected(false);
                    }
                    // Exactly one group keeps the selected flag. TextThemeAdapter1 reads this flag
                    // back when it recomputes themeIndex.
                    listTheme.get(position - 1).setSelected(true);
                    themeIndex = position - 1;

                    textAdapter1.notifyDataSetChanged();
                    textAdapter2.notifyDataSetChanged();

                } else {
                    // Row 0 clears the theme filter completely and reloads page 1 straight away.
                    themeIndex = -1;
                    themeTextView.setText("全部主题");
                    // 重新请求
                    page = 1;
                    themeid = -1;
                    newRequest();
                    popThemeWindow.dismiss();
                }
            }
        });

        listViewPop2.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 of the right column picks the whole group by its own id. Any other row
                // picks sub-theme position - 1 of the group at themeIndex. In both cases the popup
                // closes and newRequest reloads with the new themeid.
                if (position == 0) {
                    themeTextView.setText(listTheme.get(themeIndex).getName() + "全部");
                    themeid = listTheme.get(themeIndex).getId();
                    popThemeWindow.dismiss();
                } else {
                    ThemeForCountry.ThemeCity tc = listTheme.get(themeIndex).getList()[position - 1];
                    tc.setSelected(true);
                    // The filter button text takes the chosen name. TextThemeAdapter2 later
                    // compares against this text to decide whether the "all of group" row is
                    // checked.
                    themeTextView.setText(tc.getName());
                    themeid = tc.getId();
                    popThemeWindow.dismiss();
                    textAdapter1.notifyDataSetChanged();
                    textAdapter2.notifyDataSetChanged();
                }
                newRequest();

            };
        });

        // 点取消的时候
        view.findViewById(R.id.root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty area around the lists closes the popup through the handler.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        popThemeWindow.dismiss();
                    }
                });
            }
        });

        // The focusable popup fills the area below the filter bar on a transparent background, so
        // taps outside the lists land on the root view and close it.
        popThemeWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popThemeWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        popThemeWindow.setAnimationStyle(R.style.pop_animation);
        popThemeWindow.setBackgroundDrawable(dw);
        popThemeWindow.update();
        popThemeWindow.showAsDropDown(findViewById(R.id.act_country_tour_ll_infilter));
        // The theme button stays highlighted while the popup is open, and the dismiss listener
        // below turns the highlight off.
        themeTextView.setSelected(true);

        popThemeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                themeTextView.setSelected(false);
            }
        });
    }

    /** 显示排序弹框 */
    private void showOrderPopWindow() {
        // The order popup is also rebuilt on every call. Its list is right-aligned at half the
        // display width and half the height, for example 540 by 960 px on a 1080 by 1920 display.
        if (popOrderWindow != null && popOrderWindow.isShowing()) {
            popOrderWindow.dismiss();
        }

        View view = LayoutInflater.from(this).inflate(R.layout.pop_select_city, null);
        ListView listViewPop = (ListView) view.findViewById(R.id.pop_select_city_list);
        TextOrderAdapter adapter = new TextOrderAdapter();
        listViewPop.setAdapter(adapter);

        // 宽度为窗口的一半
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        popOrderWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The cast requires the list's parent in pop_select_city to be a LinearLayout, because the
        // gravity and sizes are set through LinearLayout parameters.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listViewPop.getLayoutParams();
        layoutParams.width = width / 2;
        layoutParams.gravity = Gravity.RIGHT;
        int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.height = height / 2;
        listViewPop.setLayoutParams(layoutParams);

        popOrderWindow.setOutsideTouchable(true);

        listViewPop.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int location, long arg3) {
                // The row position is stored directly as orderType. This relies on rows 0 to 4
                // matching the ORDER_TYPE constants, and onPreExecute then updates the button
                // label before the request goes out.
                orderType = location;
                popOrderWindow.dismiss();
                newRequest();
            }
        });

        // A tap on the empty area outside the list closes the popup without changing the order.
        view.findViewById(R.id.root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popOrderWindow.dismiss();
            }
        });

        // The order button stays highlighted until the dismiss listener below clears it.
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

    public void closePopWindows() {
        // Only the popupWindow field is checked here. The theme and order popups are closed by
        // their own listeners.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /*
     * 返回应该显示具体某个Activity的标题名称
     */
    @Override
    protected String getTitleName() {
        // Title name handed to BaseActivity; onCreate sets the title view's text to the search
        // keyword separately.
        return "分  类";
    }

    /*
     * 获取左侧列表项Item
     */
    private TextView getListLeftViewItem() {
        // A new view is built on every call, without reusing a recycled row. It has 30 px
        // horizontal inset, 10 dp vertical padding and 16 sp text.
        TextView textView = new TextView(context);
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        int h = DataUtil.dp2Px(this, 10);
        textView.setPadding(30, h, 10, h);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.parseColor("#73829A"));
        return textView;
    }

    /*
     * 获取右侧列表项Item
     */
    private TextView getListRightViewItem() {
        // Same row as the left column, but with a light grey background to set the right column
        // apart.
        TextView textView = new TextView(context);
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        int h = DataUtil.dp2Px(this, 10);
        textView.setPadding(30, h, 10, h);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        textView.setBackgroundColor(Color.parseColor("#EAEAEA"));
        textView.setTextColor(Color.parseColor("#73829A"));

        return textView;
    }

    /**
     * Puts the theme and order filters back to none and the buttons back to their plain labels. It
     * does not start a request.
     */
    private void initThemeOrderValues() {
        themeid = -1;
        themeIndex = -1;
        themeTextView.setText("主题");
        orderType = ORDER_TYPE_NONE;
        orderTextView.setText("排序");
    }

    /**
     * Row views cached by MallAdapter in each row's tag, so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        // 图片
        ImageView imageView;
        // 售价
        TextView priceTextView;
        TextView titleTextView;
        // 打折图片文字
        TextView discounTextView;
        // 市场价
        TextView marketPriceTextView;
        // 已售罄
        ImageView soldOutView;
    }

    // 排序适配器
    class TextOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row for each order code, 0 through 4.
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
            // The row label follows the position read as an ORDER_TYPE code. The row equal to
            // orderType gets a 45 px check mark on the right, and every other row gets a
            // transparent drawable in the same slot.
            TextView textView = getListRightViewItem();
            Drawable drawable = getResources().getDrawable(R.drawable.img_ok);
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
            if (orderType == position) {
                textView.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable trans = new ColorDrawable(Color.TRANSPARENT);
                textView.setCompoundDrawables(null, null, trans, null);
            }
            return textView;
        }
    }

    // 主题适配器(右侧)
    class TextThemeAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows nothing until a group is chosen. After that it has one "all" row plus each
            // sub-theme, so a group with 3 sub-themes gives 4 rows.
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

            // Reads the group at themeIndex, which is only valid while getCount has reported rows,
            // that is, while themeIndex is not -1.
            ThemeForCountry themeForCountry = listTheme.get(themeIndex);
            if (position == 0) {
                textView.setText(themeForCountry.getName() + "全部");
                // The "all" row is marked by comparing the filter button text with the group
                // label. Choosing that row stores the group's id rather than a sub-theme id, so
                // comparing ids would not identify it.
                if (themeTextView.getText().toString().equals(themeForCountry.getName() + "全部")) {
                    textView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    Drawable trans = new ColorDrawable(Color.TRANSPARENT);
                    textView.setCompoundDrawables(null, null, trans, null);
                }
            } else {
                ThemeForCountry.ThemeCity tc = themeForCountry.getList()[position - 1];
                textView.setText(tc.getName());
                // A sub-theme row is checked when its id equals the current themeid.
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

    // 主题适配器(左侧)
    class TextThemeAdapter1 extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row at position 0 for "all themes".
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

            if (position == 0) {
                textView.setText("全部主题");
                // Drawing row 0 also recomputes themeIndex from the selected flags: the first
                // selected group wins. If no group is selected, themeIndex goes back to -1 and row
                // 0 is highlighted. Redrawing the left column can therefore change what the right
                // column shows.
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
                // Rows after 0 shift back by one into listTheme, and the selected group gets the
                // darker background.
                ThemeForCountry themeForCountry = listTheme.get(position - 1);
                textView.setText(themeForCountry.getName());
                if (themeForCountry.isSelected()) {
                    textView.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }
            }
            return textView;
        }
    }

    // 主适配器
    class MallAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(context);

        public MallAdapter() {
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
            // Views are inflated and looked up only for new rows. Recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_mall, null);

                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.listview_mall_img);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.listview_mall_title);

                viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.listview_mall_price);
                viewHolder.marketPriceTextView = (TextView) convertView.findViewById(R.id.listview_mall_market_price);
                // The strike-through flag is set once, when the row view is created, and it stays
                // on across recycling.
                viewHolder.marketPriceTextView.getPaint().setFlags(
                        viewHolder.marketPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.discounTextView = (TextView) convertView.findViewById(R.id.listview_mall_discount);
                viewHolder.soldOutView = (ImageView) convertView.findViewById(R.id.img_sold_out);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            TourBrief tourBrief = list.get(position);

            // Uses the tour's first image URL. Without one, null is passed so the loader shows the
            // default image from options.
            if (tourBrief.getTour_image_url() != null && tourBrief.getTour_image_url().length > 0) {
                imageLoader.displayImage(tourBrief.getTour_image_url()[0].getUrl(), viewHolder.imageView, options);
            } else {
                imageLoader.displayImage(null, viewHolder.imageView, options);
            }

            // Status 2 shows the sold-out badge with grey price styling. Any other status restores
            // the normal red styling, which recycled rows need after showing a sold-out tour.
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
            // Prices and discount pass through DataUtil.subZeroAndDot before display, and the
            // discount gets a 折 suffix.
            viewHolder.priceTextView.setText("" + DataUtil.subZeroAndDot(tourBrief.getSoldprice_yuan()));
            viewHolder.marketPriceTextView.setText("市场价￥" + DataUtil.subZeroAndDot(tourBrief.getMarketprice_yuan()));
            viewHolder.discounTextView.setText(DataUtil.subZeroAndDot(tourBrief.getDiscount()) + "折");
            return convertView;
        }
    }

    /**
     * Handles one page request. doInBackground posts the form and returns the raw body, and
     * onPostExecute parses it on the UI thread. The single parameter is the page number to fetch.
     */
    private class GetDataTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {

            String urlString = ApiConfig.SEARCH_TOURBYCONDITIONS_CUSTOM;
            HashMap<String, String> map = new HashMap<String, String>();
            // The destination always comes from ApiConfig.COUNTRYID, not from the country id
            // fields above.
            map.put("destinationId", ApiConfig.COUNTRYID);
            // 没有主题时为0
            if (themeid == -1) {
                // "No theme" (-1) is sent to the server as 0.
                map.put("themeId", "0");
            } else {
                map.put("themeId", "" + themeid);
            }
            map.put("name", keyName);
            map.put("pageNo", "" + params[0]);
            // Pages hold 10 tours; the server's totalPage is based on this size.
            map.put("pageSize", "" + 10);
            map.put("orderType", "" + orderType);

            APPUtils.showToast(context, map.toString(), Toast.LENGTH_LONG);

            // The raw body is returned unchanged. An empty result is reported as a network problem
            // in onPostExecute.
            return HttpUtil.sendPost(urlString, map, "utf-8");
        }

        @Override
        protected void onPostExecute(String result) {
            // The refresh indicator and the progress dialog are stopped before the reply is
            // checked, so they end on every outcome.
            listView.onRefreshComplete();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (StringUtil.isEmpty(result)) {
                APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");

                    // The filter bar is shown by default and hidden again only when the server
                    // returns an error code.
                    bannerView.setVisibility(View.VISIBLE);
                    if (code != ApiConfig.RESULTCODE_SUCESS) {
                        // On an error code the message is read from data.msg, and the early return
                        // skips notifying the adapter.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String msgsString = data.getString("msg");
                        APPUtils.showToast(context, "" + msgsString, Toast.LENGTH_SHORT);
                        bannerView.setVisibility(View.GONE);
                        return;
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");

                        int totalPage = data.getInt("totalPage");
                        // Only bottom pulls are checked against totalPage. For example, with page
                        // 3 of 3 loaded, 3 < 4 is true, so the toast appears and list and page
                        // stay as they were.
                        if (totalPage < page + 1 && listView.getCurrentMode() != Mode.PULL_FROM_START) {
                            APPUtils.showToast(context, "没有更多数据了", Toast.LENGTH_SHORT);
                            return;
                        }

                        String tourBriefList = data.getString("tourBriefList");
                        String locationList = data.getString("locationList");

                        String themeList = data.getString("themeList");
                        Gson gson = new Gson();

                        List<TourBrief> listtemp = gson.fromJson(tourBriefList, new TypeToken<List<TourBrief>>() {
                        }.getType());

                        // The current mode still records which edge started this request. The top
                        // replaces list and resets page to 1, and the bottom appends and advances
                        // page by one.
                        if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
                            page = 1;
                            list.clear();
                            list.addAll(listtemp);
                        } else {
                            // A bottom-pull reply is added only when list already has rows;
                            // otherwise it is dropped and page stays the same.
                            if (list.size() > 0) {
                                page++;
                                list.addAll(listtemp);
                            }
                        }

                        if (listContinent == null || listContinent.size() <= 0) {// 如果大洲列表为空
                            listContinent = gson.fromJson(locationList, new TypeToken<List<ContinentBean>>() {
                            }.getType());
                        }

                        // Themes are refreshed only while no particular theme is chosen. While a
                        // theme filter is active, the existing listTheme and its selected flags
                        // are kept.
                        if (themeid == -1 || themeid == 0) {
                            listTheme = gson.fromJson(themeList, new TypeToken<List<ThemeForCountry>>() {
                            }.getType());
                        }

                        // Without a theme filter, the button falls back to its plain label.
                        if (themeid == -1) {
                            themeTextView.setText("主题");
                        }

                    }

                } catch (Exception e) {
                    // Any JSON parsing error or missing key ends up here. The adapter is still
                    // notified below, using whatever list holds at that point.
                    e.printStackTrace();
                    APPUtils.showToast(context, "请求失败:" + e.getMessage(), Toast.LENGTH_SHORT);
                }
                // Runs after a successful merge and after a caught exception, but not after either
                // early return above.
                adapter.notifyDataSetChanged();
                super.onPostExecute(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before every request and labels the order button from
            // orderType. An unknown value is reset to ORDER_TYPE_NONE, so the request that follows
            // sends 0.
            switch (orderType) {
            case SearchProductResultActivity.ORDER_TYPE_NONE:
                orderTextView.setText("默认排序");
                break;
            case SearchProductResultActivity.ORDER_TYPE_PRICE_ASC:
                orderTextView.setText("价格从低到高");
                break;
            case SearchProductResultActivity.ORDER_TYPE_PRICE_DESC:
                orderTextView.setText("价格从高到低");
                break;
            case SearchProductResultActivity.ORDER_TYPE_TIME_ASC:
                orderTextView.setText("游玩时间较短");
                break;
            case SearchProductResultActivity.ORDER_TYPE_TIME_DESC:
                orderTextView.setText("游玩时间较长");
                break;
            default:
                orderType = SearchProductResultActivity.ORDER_TYPE_NONE;
                orderTextView.setText("排序");
                break;
            }
        }
    }

}
