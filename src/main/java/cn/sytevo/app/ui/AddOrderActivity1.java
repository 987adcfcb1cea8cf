/*
 * Lets the user pick a travel date and a count for each price type of one product option, then
 * passes an order summary on to AddTouristActivity. onCreate binds the views, reads the intent
 * extras, and computes the bookable dates on a background thread, showing the first one.
 * PriceAdapter builds one row per SkuListItem with a count selector. Every selection change reruns
 * calTotalPrice, which reads the counts and prices back out of the row views. The date row opens a
 * calendar dialog over the bookable dates, and the next button checks the date and counts before
 * it builds an OrderToSendBean and starts the next screen.
 */
package cn.sytevo.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.OrderToSendBean;
import cn.sytevo.app.bean.SkuListItem;
import cn.sytevo.app.bean.TourDetail;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.widget.ListViewForScrollView;
import cn.sytevo.app.widget.ScrollSelectionView;

import com.sytevo.hk.R;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class AddOrderActivity1 extends BaseActivity {
    private TextView timeTextView;
    private ListViewForScrollView listView;
    private RelativeLayout orderTimeLayout;
    private ScrollView scrollView;
    // Shared by three steps, so all of them use the yyyy-MM-dd form: parsing the bookable dates,
    // checking the chosen date in nextAction, and writing the picked date back to the date text.
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    // Kept so that a second tap on the date row dismisses the open dialog before a new one is
    // built, and so that the date listeners can close it.
    private AlertDialog theDialog;
    private PriceAdapter adapter;
    private TextView totalTextView;
    private String totalFormat = "总金额:%s";
    // Row data for the price list. PriceAdapter and nextAction index it by the same position as
    // the list's child views.
    private ArrayList<SkuListItem> listItems = new ArrayList<SkuListItem>();

    private TextView nexTextView;
    private TourDetail.Sku sku = null;
    // Created on the main thread as a field, so runnables posted from the date thread and the
    // delayed tasks run on the UI thread.
    private Handler handler = new MyHandler();

    private SytevoApplication app = SytevoApplication.getInstance();

    // Bookable dates as yyyy-MM-dd strings, read earliest first by showDatePicker. Replaced either
    // by the background thread or, when still empty, by the date row's click.
    ArrayList<String> allDate = new ArrayList<String>();

    private String name = "";
    private String desc = "";
    private String[] ageRanks = null;
    private TextView nameTextView, subNameTextView;

    private TourDetail tourDetail;

    private int daysbeforebook = 0;// 几天可以预订

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_add_order1);
        // Views must be bound first, because processIntent writes the name texts and initData
        // attaches the adapter to listView.
        loadViews();
        processIntent();
        initData();
    }

    // 处理跳转过来的Intent
    private void processIntent() {
        Intent intent = getIntent();
        listItems = intent.getParcelableArrayListExtra("list");
        // A missing extra falls back to an empty list, so the adapter shows no rows instead of
        // failing on size().
        if (listItems == null) {
            listItems = new ArrayList<SkuListItem>();
        }

        sku = (TourDetail.Sku) intent.getSerializableExtra("sku");

        name = intent.getStringExtra("name");
        desc = intent.getStringExtra("desc");
        // Passed to DataUtil.getAvailableDate together with the sku's time ranges. Defaults to 0
        // when the extra is absent.
        daysbeforebook = intent.getIntExtra("daysbeforebook", 0);
        tourDetail = (TourDetail) intent.getSerializableExtra("tourDetail");
        nameTextView.setText(name);
        subNameTextView.setText(desc);
        ageRanks = intent.getStringArrayExtra("ageRanks");

        // The date computation runs off the UI thread, and the result is posted back through
        // handler. Only the first date is shown, as the default choice. Without a sku or either
        // time range nothing is computed, so the date text keeps its layout value, which
        // nextAction rejects if it does not parse.
        new Thread() {
            public void run() {
                if (sku == null || sku.getAvailable_time() == null
                        || sku.getDisable_time() == null)
                    return;
                allDate.clear();
                try {
                    allDate = DataUtil.getAvailableDate(sku.getAvailable_time(),
                            sku.getDisable_time(), daysbeforebook);
                } catch (Exception e) {
                    // On failure allDate keeps its cleared, empty list. The default date then
                    // stays unset, and the date row's click computes the dates again.
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (allDate != null && allDate.size() > 0) {
                            String dateString = allDate.get(0);
                            timeTextView.setText(dateString + "");
                        }
                    }
                });
            };
        }.start();

    }

    private void initData() {
        adapter = new PriceAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the total one second after each resume. calTotalPrice reads the row views,
        // which must be laid out by then; otherwise it shows ERROR.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                calTotalPrice();
            }
        }, 1000);
    }

    private void loadViews() {
        timeTextView = (TextView) findViewById(R.id.act_add_order_time_time);
        nameTextView = (TextView) findViewById(R.id.act_add_order_title);
        subNameTextView = (TextView) findViewById(R.id.act_add_order_subtitle);
        listView = (ListViewForScrollView) findViewById(R.id.act_add_order_listview);
        orderTimeLayout = (RelativeLayout) findViewById(R.id.act_add_order_time_rl);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        orderTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same guard as the background thread: without the sku's time ranges no dates can
                // be offered.
                if (sku == null || sku.getAvailable_time() == null
                        || sku.getDisable_time() == null) {
                    Toast.makeText(AddOrderActivity1.this, "数据错误", Toast.LENGTH_SHORT).show();
                } else {
                    // Recomputes synchronously on the UI thread when the background result is
                    // empty or not yet in. An empty result still reaches showDatePicker, which
                    // then reports the product as sold out.
                    if (allDate == null || allDate.size() == 0) {
                        allDate = DataUtil.getAvailableDate(sku
                                .getAvailable_time(), sku.getDisable_time(),
                                daysbeforebook);
                    }
                    showDatePicker(allDate);
                }
            }
        });
        totalTextView = (TextView) findViewById(R.id.act_add_order_time_totalprice);

        nexTextView = (TextView) findViewById(R.id.act_add_order_time_next);
        nexTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                nextAction();
                // Further taps are ignored for one second after each press, so one tap cannot
                // start the next screen twice.
                nexTextView.setClickable(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nexTextView.setClickable(true);
                    }
                }, 1000);
            }
        });
    }

    // Checks the date, collects the chosen counts and starts AddTouristActivity with the order
    // bean. Rows with a count of 0 are left out, and the rest are joined with '/' in row order.
    // Example: type 1 at 100 with count 2 and type 2 at 50 with count 1 give person types "1/2",
    // counts "2/1", prices "100/50" and a total of 250, sent as "250.00".
    protected void nextAction() {
        String startTime = timeTextView.getText().toString();
        try {
            // The parse only checks the format. Text that does not parse as yyyy-MM-dd means no
            // date was picked, so the date row is clicked to open the calendar.
            dateFormat.parse(startTime);
        } catch (Exception e) {
            APPUtils.showToast(this, "请选择旅行时间", Toast.LENGTH_SHORT);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    orderTimeLayout.performClick();
                }
            });
            return;
        }

        OrderToSendBean bean = new OrderToSendBean();
        bean.setTour_id(sku.getTourId());
        bean.setSku_id(sku.getSkuId());
        bean.setStart_time(startTime);

        int count = listView.getAdapter().getCount();
        float totalPrice = 0;
        String order_person_type = "";
        String total_num = "";
        String per_amt = "";
        boolean isFirst = true;

        for (int i = 0; i < count; i++) {
            try {
                // Row i is read from the list view's i-th child view. Any missing view or
                // unparsable number aborts the whole order with a toast.
                LinearLayout ll = (LinearLayout) listView.getChildAt(i);
                ScrollSelectionView selectionView = (ScrollSelectionView) ll
                        .findViewById(R.id.listview_add_order_price_selection);
                String numString = selectionView.getSelectedItem();
                TextView priceTextView = (TextView) ll
                        .findViewById(R.id.listview_add_order_price_price);
                String priceString = (String) priceTextView.getTag();
                int num = Integer.parseInt(numString);
                float price = Float.parseFloat(priceString);
                if (num > 0) {
                    totalPrice += num * price;
                    // A separator goes before every entry except the first, so the three strings
                    // stay aligned by position.
                    if (!isFirst) {
                        order_person_type += "/";
                        total_num += "/";
                        per_amt += "/";
                    }
                    isFirst = false;
                    order_person_type += listItems.get(i).getType();
                    total_num += "" + num;
                    per_amt += listItems.get(i).getPrice();
                }

            } catch (Exception e) {
                APPUtils.showToast(this, "处理失败:" + e.getMessage(), Toast.LENGTH_SHORT);
                return;
            }
        }

        // All three strings stay empty when every count is 0.
        if (StringUtil.isEmpty(order_person_type)
                || StringUtil.isEmpty(total_num) || StringUtil.isEmpty(per_amt)) {
            APPUtils.showToast(this, "没有选择项目,无法下单", Toast.LENGTH_SHORT);
            return;
        }

        bean.setOrder_person_type(order_person_type);
        bean.setTotal_num(total_num);
        bean.setPer_amt(per_amt);
        // Reached when counts are chosen but their prices sum to 0.
        if (totalPrice == 0) {
            APPUtils.showToast(this, "你还未选择要购买的产品", Toast.LENGTH_SHORT);
            return;
        }
        // Two decimals, e.g. a total of 250 becomes "250.00".
        bean.setTotal_amt(String.format("%.2f", totalPrice));
        bean.setHwToken(app.getLoginToken());
        Intent intent = new Intent(this, AddTouristActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("name", name);
        intent.putExtra("desc", desc);
        intent.putExtra("tourDetail", tourDetail);
        intent.putExtra("ageRanks", ageRanks);

        UmengUtil.saveFillOrderFinishAccess(this.getApplicationContext(),
                bean.getTour_id() + "");

        startActivity(intent);
    }

    // Shows a multi-select calendar in which every bookable date starts selected, so tapping a
    // bookable date unselects it. onDateUnselected turns that tap into the choice: it selects the
    // date again, writes it to the date text and closes the dialog. Tapping any other date in the
    // range selects it, and onDateSelected then resets the calendar to the bookable set and warns.
    // Strings that fail to parse are left out of the selected set.
    protected void showDatePicker(ArrayList<String> allDate) {
        if (theDialog != null && theDialog.isShowing()) {
            theDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_Holo_Light));
        final CalendarPickerView calendarPickerView = (CalendarPickerView) getLayoutInflater()
                .inflate(R.layout.date_dialog, null, false);
        final ArrayList<Date> dates = new ArrayList<Date>();
        for (int i = 0; i < allDate.size(); i++) {
            try {
                dates.add(dateFormat.parse(allDate.get(i)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        builder.setView(calendarPickerView);
        builder.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int arg1) {
                        dialogInterface.dismiss();
                    }
                });

        theDialog = builder.create();
        // An empty list shows a sold-out toast, and the dialog that was built is never shown.
        if (allDate.size() == 0) {
            APPUtils.showToast(this, "已售罄", Toast.LENGTH_SHORT);
        } else {
            try {
                final Date smallDate = dateFormat.parse(allDate.get(0));
                // One day is added past the last bookable date so that date falls inside the
                // calendar's range, whose end is exclusive.
                final Date endDate = new Date(dateFormat.parse(
                        allDate.get(allDate.size() - 1)).getTime() + 24 * 60
                        * 60 * 1000);
                calendarPickerView.init(smallDate, endDate)
                        .inMode(CalendarPickerView.SelectionMode.MULTIPLE).withSelectedDates(dates);
                calendarPickerView
                        .setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
                            @Override
                            public void onInvalidDateSelected(Date date) {
                                APPUtils.showToast(AddOrderActivity1.this,
                                        "该日期不可选", Toast.LENGTH_SHORT);
                            }
                        });
                calendarPickerView
                        .setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
                            @Override
                            public void onDateUnselected(Date date) {
                                calendarPickerView.selectDate(date);
                                // Only a bookable date is taken as the choice. For any other date
                                // the dialog stays open and a warning is shown.
                                if (!dates.contains(date)) {
                                    APPUtils.showToast(AddOrderActivity1.this,
                                            "该日期不可选", Toast.LENGTH_SHORT);
                                } else {
                                    timeTextView.setText(dateFormat
                                            .format(date));
                                    theDialog.dismiss();
                                }
                            }

                            @Override
                            public void onDateSelected(Date date) {
                                // Initialising again with the same range and selection undoes the
                                // new selection.
                                calendarPickerView.init(smallDate, endDate)
                                        .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                                        .withSelectedDates(dates);
                                APPUtils.showToast(AddOrderActivity1.this,
                                        "该日期不可选.", Toast.LENGTH_SHORT);
                            }
                        });
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // this useful to override default dialog proprieties (width of
            // dialog, title dividers, etc.)
            theDialog
                    .setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            calendarPickerView.fixDialogDimens();
                        }
                    });
            theDialog.show();
        }
    }

    // Sums count times price over every row, reading both from the row views, and shows the
    // result. Returns the raw float with '￥' in front, e.g. 2 × 100 plus 1 × 50 gives "￥250.0".
    // Any row whose views or numbers cannot be read sets the total text to ERROR and returns
    // "ERROR". Rows with a count of 0 are included but add nothing.
    public String calTotalPrice() {
        int count = adapter.getCount();
        float totalPrice = 0;
        for (int i = 0; i < count; i++) {
            try {
                LinearLayout ll = (LinearLayout) listView.getChildAt(i);
                ScrollSelectionView selectionView = (ScrollSelectionView) ll
                        .findViewById(R.id.listview_add_order_price_selection);
                String numString = selectionView.getSelectedItem();
                TextView priceTextView = (TextView) ll
                        .findViewById(R.id.listview_add_order_price_price);
                String priceString = (String) priceTextView.getTag();
                int num = Integer.parseInt(numString);
                float price = Float.parseFloat(priceString);
                totalPrice += num * price;
            } catch (Exception e) {
                e.printStackTrace();
                totalTextView.setText("ERROR");
                return "ERROR";
            }
        }
        String totalHtml = "总金额: <font color='#FF0097'>￥"
                + DataUtil.subZeroAndDot(totalPrice + "") + "</font>";
        totalTextView.setText(Html.fromHtml(totalHtml));
        return "￥" + totalPrice;
    }

    // Cached child views of one price row, stored as the row's tag so that recycled rows skip
    // findViewById.
    static class ViewHolder {
        TextView typeTextView;
        TextView priceTextView;
        ScrollSelectionView scrollSelectionView;
    }

    // Rows are backed directly by listItems. Each bind rebuilds the count options and attaches the
    // selection listener again.
    class PriceAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater
                .from(AddOrderActivity1.this);

        public PriceAdapter() {
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return listItems.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_add_order_price,
                        null);
                viewHolder.typeTextView = (TextView) convertView
                        .findViewById(R.id.listview_add_order_price_type);
                viewHolder.priceTextView = (TextView) convertView
                        .findViewById(R.id.listview_add_order_price_price);
                viewHolder.scrollSelectionView = (ScrollSelectionView) convertView
                        .findViewById(R.id.listview_add_order_price_selection);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final SkuListItem item = listItems.get(position);
            viewHolder.typeTextView.setText(item.getName());
            viewHolder.priceTextView.setText(Html
                    .fromHtml("<font color='#F85793'>" + "￥"
                            + DataUtil.subZeroAndDot(item.getPrice() + "")
                            + "</font> /人"));
            // The tag carries the price for calTotalPrice and nextAction, which cast it to String
            // and parse it.
            viewHolder.priceTextView.setTag(item.getPrice());

            final ArrayList<String> countOptions = new ArrayList<String>();
            // Type 1 offers counts from its minimum to its maximum, e.g. 1 to 3 gives 1, 2, 3.
            // Other types always allow 0: a fixed count of 2 gives 0 and 2, and a range with
            // maximum 3 gives 0 to 3 whatever the minimum is.
            if (item.getType() == 1) {
                for (int i = item.getMinimumCount(); i <= item.getMaximumCount(); i++) {
                    countOptions.add(i + "");
                }
            } else {
                // 人数增加, 因为可以选0
                if (item.getMinimumCount() == item.getMaximumCount()) {
                    countOptions.add(0 + "");
                    countOptions.add(item.getMaximumCount() + "");
                } else {
                    for (int i = 0; i <= item.getMaximumCount(); i++) {
                        countOptions.add(i + "");
                    }
                }
            }
            // An empty range, such as a type 1 minimum above its maximum, falls back to a single 0
            // so the selector has an item.
            if (countOptions.size() == 0) {
                countOptions.add("0");
            }
            viewHolder.scrollSelectionView
                    .setData(countOptions.toArray(new String[0]));
            viewHolder.scrollSelectionView
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> gallery,
                                View arg1, int arg2, long arg3) {
                            System.out.println(countOptions.get(arg2) + "--" + arg2);
                            // Every selection change refreshes the total shown below the list.
                            calTotalPrice();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
            return convertView;
        }
    }

    // Adds nothing to Handler's message handling; the activity only uses it to post runnables.
    static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        };
    }

    @Override
    protected String getTitleName() {
        return "产品购买";
    }
}
