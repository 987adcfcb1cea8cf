/*
 * Shows one order passed in through the launching intent, builds its rows into three LinearLayouts
 * and offers order actions chosen by the order status string. onCreate sets the layout, binds
 * views in loadViews, builds image options, fills everything in init and sets up the QR button in
 * initRight. The handler created last is only used to post work back to the main thread. The QR
 * code, cancel and refund paths each run their slow step on a new Thread, then return to the UI
 * thread to dismiss the shared progress dialog and show a dialog or toast. A successful cancel or
 * refund sets result 100 and finishes.
 */
package cn.sytevo.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.OrderBean;
import cn.sytevo.app.bean.OrderDetails;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.HttpUtil;
import cn.sytevo.app.common.QREncodingHandler;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.google.zxing.WriterException;
import com.sytevo.hk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Random;

import org.json.JSONObject;

/**
 * 订单详情
 *
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate after loadViews. It is the Context for toasts, dialogs and
     * inflation, including inside listeners and callbacks that run after a background thread.
     */
    private Context context;
    private Handler handler;
    private CustomProgressDialog progressDialog;
    /**
     * Required extra from the intent that drives every row, button state and network call. init
     * finishes the activity when it or orderBrief is missing.
     */
    private OrderDetails orderDetails;
    /**
     * Second required extra; here it only supplies the title image.
     */
    private OrderBean orderBrief;
    /**
     * Application singleton. It gives the login token for the cancel and refund requests and is
     * the toast Context when a refund reply can't be parsed.
     */
    private SytevoApplication app = SytevoApplication.getInstance();

    private ImageView titleImageView;
    private TextView titleTextView;
    private LinearLayout orderInfoLayout, contactsLayout, travellerLayout;
    private TextView totalAmtTextView;
    private TextView operatorTextView1, operatorTextView2;
    /**
     * Stays empty unless init finds a tour on the details, in which case it takes that tour's URL.
     */
    private String tourUrl = "";
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate before init, so the title image load in init has options. The same default
     * image covers loading, an empty URI and failure.
     */
    private DisplayImageOptions options;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before loadViews, and context and options must be set before init,
        // because init looks up views, may show a toast with context and loads the title image.
        setContentView(R.layout.activity_order_detail);

        loadViews();

        context = this;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_default)//正在加载的图片id
                .showImageForEmptyUri(R.drawable.image_default)//空的链接的图片Id
                .showImageOnFail(R.drawable.image_default)//加载失败的图片id
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        init();

        initRight();

        // Created on the main thread, so runnables posted to it from the QR thread run on the UI
        // thread. The click that posts to it can only arrive after onCreate returns. handleMessage
        // adds nothing to the default.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Turns the header's right view into a QR button: a spacer text with the icon as its left
     * compound drawable. A click builds the QR image off the main thread, then shows it with the
     * verify code in a dialog.
     */
    private void initRight() {
        TextView rightDrawableTextView = (TextView) findViewById(R.id.layout_header_2_right_view);
        rightDrawableTextView.setVisibility(View.VISIBLE);
        rightDrawableTextView.setText("  ");
        Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_qrcode_hw);
        // The icon is 20 dp wide, drawn on the left. Its top edge starts 3 px down, so it is 3 px
        // shorter than it is wide.
        rightDrawable.setBounds(0, 3, DataUtil.dp2Px(this, 20), DataUtil.dp2Px(this, 20));
        rightDrawableTextView.setCompoundDrawables(rightDrawable, null, null, null);

        rightDrawableTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // An empty verify URL stops here with a toast, so no thread or progress dialog is
                // started.
                if (StringUtil.isEmpty(orderDetails.getVerifyUrl())) {
                    APPUtils.showToast(OrderDetailActivity.this, "invalid", Toast.LENGTH_SHORT);
                } else {
                    progressDialog = CustomProgressDialog.createDialog(OrderDetailActivity.this);
                    progressDialog.show();

                    // generateImage encodes, decodes and draws bitmaps, so it runs on a plain
                    // thread. handler.post brings the result back to the main thread for the
                    // dialogs.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            final Bitmap bitmap = generateImage(orderDetails.getVerifyUrl());

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // The spinner is dismissed before either outcome, so a failed
                                    // encode still clears it.
                                    progressDialog.dismiss();
                                    // generateImage returns null only when QR encoding throws
                                    // WriterException.
                                    if (bitmap == null) {
                                        APPUtils.showToast(OrderDetailActivity.this, "处理二维码失败", Toast.LENGTH_SHORT);
                                    } else {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
                                        View view = LayoutInflater.from(context).inflate(R.layout.layout_qr, null);
                                        ImageView imageView = (ImageView) view.findViewById(R.id.layout_qr_img);
                                        TextView codeTextview = (TextView) view.findViewById(R.id.layout_qr_code);

                                        codeTextview.setText("校验码：" + orderDetails.getVerifyCode());

                                        imageView.setImageBitmap(bitmap);

                                        builder.setView(view);
                                        // The button's handler is empty; AlertDialog closes itself
                                        // on a button click.
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });

                                        builder.create().show();
                                    }
                                }
                            });


                        }
                    }.start();
                }

            }
        });
    }

    /**
     * Builds the QR bitmap for a verify string and stamps the app icon in its centre, returning
     * null if encoding fails. initRight calls it from a background thread.
     */
    public Bitmap generateImage(String qrCode) {
        // Only strings starting with "http" are changed. Six haiwanid parameters with random
        // values from 0 to 99999, then the current time in milliseconds, are appended, so each
        // call encodes a different string. Any other string is encoded unchanged.
        if (qrCode.startsWith("http")) {
            Random random = new Random();
            // The first added parameter is joined with & when the string already has a query, and
            // with ? when it does not. This keeps the result a well-formed query either way.
            if (qrCode.contains("?")) {
                qrCode += "&haiwanid=" + random.nextInt(100000);
                qrCode += "&haiwanid=" + random.nextInt(100000);
                qrCode += "&haiwanid=" + random.nextInt(100000);
                qrCode += "&haiwanid=" + random.nextInt(100000);
                qrCode += "&haiwanid=" + random.nextInt(100000);
                qrCode += "&haiwanid=" + random.nextInt(100000);
                qrCode += "&timestamp=" + System.currentTimeMillis();
            } else {
                qrCode += "?haiwanid=" + random.nextInt(100000);
                qrCode += "&haiwanid=" + random.nextInt(100000);
                qrCode += "&haiwanid=" + random.nextInt(100000);
                qrCode += "&haiwanid=" + random.nextInt(100000);
                qrCode += "&haiwanid=" + random.nextInt(100000);
                qrCode += "&haiwanid=" + random.nextInt(100000);
                qrCode += "&timestamp=" + System.currentTimeMillis();
            }
        }

        // The side is two thirds of the window's measured decor width. For example, 1080 px gives
        // a 720 px code; the cast truncates, so 1000 px gives 666.
        int root_w = getWindow().getDecorView().getMeasuredWidth();

        int qrSize = (int) (root_w * 2.0 / 3);

        Bitmap bitmap = null;
        try {
            bitmap = QREncodingHandler.createQRCode(qrCode, qrSize);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        // decodeResource scales the icon to the screen density, so logo_w, and therefore
        // logoScale, varies by device.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        int qr_w = bitmap.getWidth();
        int logo_w = logo.getWidth();

        // The logo is scaled to a seventh of the QR width. For example, with a 720 px code and a
        // 144 px icon, scaledLogoWidth is about 102.9 and logoScale is about 0.71.
        float scaledLogoWidth = qr_w / 7f;
        float logoScale = scaledLogoWidth / logo_w;

        Matrix matrix = new Matrix();
        matrix.postScale(logoScale, logoScale);
        // Filtered scaling through the matrix makes scaledLogo the icon size times logoScale,
        // rounded by the platform.
        Bitmap scaledLogo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);

        // The QR image is copied onto a fresh canvas of the same size and config, then the logo is
        // drawn over it, covering the centre modules.
        Bitmap qrWithLogo = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), bitmap.getConfig());

        Canvas canvas = new Canvas(qrWithLogo);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Integer halves centre the logo. For a 720 px code and a square 103 px logo, both offsets
        // are 360 - 51 = 309.
        canvas.drawBitmap(scaledLogo, bitmap.getWidth() / 2 - scaledLogo.getWidth() / 2, bitmap.getHeight() / 2
                - scaledLogo.getHeight() / 2, null);

        return qrWithLogo;
    }

    /**
     * Reads the two extras and fills the header, info rows, contacts, travellers and amount. It
     * sets the text, colour and visibility of both action buttons from the status string, then
     * attaches their click handlers. Views must already be bound by loadViews.
     */
    private void init() {
        Intent intent = getIntent();
        orderDetails = (OrderDetails) intent.getSerializableExtra("order");
        orderBrief = (OrderBean) intent.getSerializableExtra("orderBrief");
        // Missing data ends the activity. The return keeps the rest of init from dereferencing
        // null.
        if (orderDetails == null || orderBrief == null) {
            APPUtils.showToast(context, "出现异常", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        if (orderDetails.getTour() != null)
            tourUrl = orderDetails.getTour().getTourUrl();

        // Only the first image of the brief is shown, and only when the array is present and
        // non-empty.
        if (orderBrief.getImage_url() != null && orderBrief.getImage_url().length > 0)
            imageLoader.displayImage(orderBrief.getImage_url()[0].getUrl(), titleImageView, options);

        titleTextView.setText(orderDetails.getTour_name());

        findViewById(R.id.act_order_detail_nav_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details without their tour have no tour to open.
                if (orderDetails.getTour() == null)
                    return;
                Intent intent = new Intent(OrderDetailActivity.this, TourDetailActivity.class);
                intent.putExtra("id", "" + orderDetails.getTour().getTour_id());
                startActivity(intent);
            }
        });

        // Statuses 6 and 2 hide both buttons, and 5 shows only a red 取消支付 (cancel payment). Status
        // 0 shows 取消订单 (cancel order) plus a red 去支付 (pay). Statuses 1 and 3 show 退款 (refund) as
        // the second button. Any other status hides both.
        if ("6".equals(orderDetails.getOrderStatus()) || "2".equals(orderDetails.getOrderStatus())) {
            operatorTextView1.setVisibility(View.GONE);
            operatorTextView2.setVisibility(View.GONE);
        } else if ("5".equals(orderDetails.getOrderStatus())) {
            operatorTextView1.setText("取消支付");
            operatorTextView1.setBackgroundResource(R.drawable.bg_cornered_red);

            operatorTextView1.setVisibility(View.VISIBLE);
            operatorTextView2.setVisibility(View.GONE);
        } else if ("0".equals(orderDetails.getOrderStatus())) {
            operatorTextView1.setText("取消订单");
            operatorTextView1.setBackgroundResource(R.drawable.bg_cornered_disabled);
            operatorTextView2.setText("去支付");
            operatorTextView2.setBackgroundResource(R.drawable.bg_cornered_red);

            operatorTextView1.setVisibility(View.VISIBLE);
            operatorTextView2.setVisibility(View.VISIBLE);
        } else if ("1".equals(orderDetails.getOrderStatus()) || "3".equals(orderDetails.getOrderStatus())) {
            // INVISIBLE keeps the slot's space, unlike GONE in the status 3 branch, and lets the
            // switch below reveal the button.
            operatorTextView1.setVisibility(View.INVISIBLE);
            operatorTextView2.setText("退款");
            operatorTextView2.setBackgroundResource(R.drawable.bg_cornered_disabled);
            if ("1".equals(orderDetails.getOrderStatus())) {
                // Only checkPickup values 1 to 6 reveal the supplementary-info button, and only for
                // details with their tour. Any other value leaves it invisible.
                switch (orderDetails.getTour() == null ? 0 : orderDetails.getCheckPickup()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        operatorTextView1.setVisibility(View.VISIBLE);
                        operatorTextView1.setBackgroundResource(R.drawable.bg_cornered_red);
                        operatorTextView1.setText("补填信息");
                        break;
                }
            } else {
                operatorTextView1.setVisibility(View.GONE);
            }
        } else {
            operatorTextView1.setVisibility(View.GONE);
            operatorTextView2.setVisibility(View.GONE);
        }

        // The status description is the first row of the order block, in orange.
        addLineInfo(orderInfoLayout, StringUtil.getColorfulString(orderDetails.getOrderStatusDesc(), getResources().getColor(R.color.text_orange)));

        int orangeColor = getResources().getColor(R.color.text_orange);

        addBaseInfo(orderInfoLayout, "订单单号:", orderDetails.getSys_trade_no());
        addBaseInfo(orderInfoLayout, "出行时间:", orderDetails.getStart_time());

        addBaseInfo(orderInfoLayout, "下单时间:", orderDetails.getCreate_time());

        // Counts, type names and unit prices arrive as parallel strings split on "/". For example,
        // per_num "2/1" with types "A/B" gives the count text "A 2人 B 1人 ". The loop is driven by
        // nums, so a shorter type or price array throws, as does a null string. Either case falls
        // to the catch, which shows the raw strings instead. Both rows are added only after the
        // loop, so a half-built row never appears.
        try {
            String[] nums = orderDetails.getPer_num().split("/");
            String[] personTypes = orderDetails.getName_person_type().split("/");
            String[] perAmts = orderDetails.getPer_amt().split("/");

            SpannableStringBuilder countBuilder = new SpannableStringBuilder();
            SpannableStringBuilder priceBuilder = new SpannableStringBuilder();

            for (int i = 0; i < nums.length; i++) {
                countBuilder.append(personTypes[i]);
                countBuilder.append(StringUtil.getColorfulString(" " + nums[i], orangeColor));
                countBuilder.append("人 ");

                priceBuilder.append(personTypes[i]);
                priceBuilder.append(StringUtil.getColorfulString(" ￥" + DataUtil.subZeroAndDot(perAmts[i]), orangeColor));
                priceBuilder.append(" ");
            }


            addBaseInfo(orderInfoLayout, "数量:", countBuilder);
            addBaseInfo(orderInfoLayout, "单价:", priceBuilder);


        } catch (Exception e) {
            addBaseInfo(orderInfoLayout, "数量(" + orderDetails.getName_person_type() + "):", orderDetails.getPer_num());
            addBaseInfo(orderInfoLayout, "单价(" + orderDetails.getName_person_type() + "):", orderDetails.getPer_amt());
        }

        addBaseInfo(orderInfoLayout, "总金额:", StringUtil.getColorfulString("￥" + DataUtil.subZeroAndDot(orderDetails.getTotal_amt()), orangeColor));
        // The coupon row needs both a non-empty amount and a coupon object to supply its name.
        if (!StringUtil.isEmpty(orderDetails.getCoupon_amt()) && orderDetails.getCoupon() != null) {
            addBaseInfo(orderInfoLayout, "优惠信息:", orderDetails.getCoupon_amt() + "(" + orderDetails.getCoupon().getName() + ")");
        }

        addBaseInfo(contactsLayout, "姓名:", orderDetails.getContact_name());
        addBaseInfo(contactsLayout, "电话:", orderDetails.getContact_phone());
        addBaseInfo(contactsLayout, "Email:", orderDetails.getContact_email());

        OrderDetails.Tourist[] tourists = orderDetails.getTourists();

        // With no travellers, the whole section (the layout's parent) is hidden.
        if (tourists == null || tourists.length == 0) {
            ((View) travellerLayout.getParent()).setVisibility(View.GONE);
        } else {
            // Each traveller adds an orange type header and a name row as last name then first
            // name. A birthday row is added only when one is set.
            for (int i = 0; tourists != null && i < tourists.length; i++) {
                OrderDetails.Tourist tourist = tourists[i];
                addLineInfo(travellerLayout, StringUtil.getColorfulString("■" + tourist.getName_person_type(), orangeColor));
                addBaseInfo(travellerLayout, "姓名", tourist.getLastName() + " " + tourist.getFirstName());
                if (!StringUtil.isEmpty(tourist.getBirthday()))
                    addBaseInfo(travellerLayout, "出生日期:", tourist.getBirthday());
            }
        }

        // setText followed by append builds 应付金额 (amount payable), then a ¥ at 0.7 of the text
        // size, then the pay amount.
        totalAmtTextView.setText("应付金额: ");
        totalAmtTextView.append(StringUtil.getRelativeString("￥", 0.7f));
        totalAmtTextView.append(DataUtil.subZeroAndDot(orderDetails.getPay_amt()));

        // The first button cancels in status 0 or 5, and otherwise opens the supplementary info
        // screen. It can only be clicked where init made it visible: status 0, 5, or 1 with a
        // pickup value of 1 to 6.
        operatorTextView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(orderDetails.getOrderStatus())
                        || "5".equals(orderDetails.getOrderStatus())) {
                    // The word 订单 (order) is used for status 0 and 上次支付 (last payment) for status
                    // 5. The same word fills the message and both buttons.
                    String action = "订单";
                    if ("5".equals(orderDetails.getOrderStatus())) {
                        action = "上次支付";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("确定要取消" + action + "?");

                    builder.setPositiveButton("取消" + action, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button sends the request; the negative one just
                            // closes the dialog.
                            cancelOrderAction();
                        }
                    });
                    builder.setNegativeButton("不取消" + action, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();

                } else {

                    Intent intent = new Intent(OrderDetailActivity.this, FillAddtionalInfoActivity.class);
                    intent.putExtra("pickUp", orderDetails.getCheckPickup());
                    intent.putExtra("orderNo", "" + orderDetails.getSys_trade_no());
                    // The activity starts only for checkPickup 1 to 6, read from orderDetails as the
                    // visibility check in init does.
                    // Request code 1001 must match the case in onActivityResult.
                    switch (orderDetails.getCheckPickup()) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            startActivityForResult(intent, 1001);
                            break;
                    }

                }
            }
        });
        // Status 0 goes to payment. Any other status that shows this button (1 or 3) asks the user
        // to confirm a refund.
        operatorTextView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(orderDetails.getOrderStatus())) {
                    // Stores this activity's class on the application singleton before the payment
                    // screen opens.
                    SytevoApplication.getInstance().setBeforePayClazz(OrderDetailActivity.class);

                    Intent intent = new Intent(OrderDetailActivity.this, SelectPayModeActivity.class);
                    intent.putExtra("sysTradeNo", orderDetails.getSys_trade_no());
                    intent.putExtra("totalAmt", orderDetails.getTotal_amt());

                    // A null or non-numeric coupon amount makes parseDouble throw, and 0 is sent
                    // instead.
                    try {
                        intent.putExtra("couponAmt", Double.parseDouble(orderDetails.getCoupon_amt()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        intent.putExtra("couponAmt", 0d);
                    }

                    intent.putExtra("orderNo", orderDetails.getSys_trade_no());
                    intent.putExtra("payAmt", orderDetails.getPay_amt());
                    intent.putExtra("object", orderDetails.getTour_name());
                    intent.putExtra("desc", orderDetails.getTour_name());
                    // tourId is added only when the details carry a tour.
                    if (orderDetails.getTour() != null)
                        intent.putExtra("tourId", "" + orderDetails.getTour().getTour_id());
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("退款可能需要几天的时间来进行，确定要取消订单并退款吗?");

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reFundOrderAction();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }

            }
        });
    }

    /**
     * Must run after setContentView; every field it sets is used by init and the click handlers.
     */
    private void loadViews() {
        titleImageView = (ImageView) findViewById(R.id.act_order_detail_img);
        titleTextView = (TextView) findViewById(R.id.act_order_detail_tourname);
        orderInfoLayout = (LinearLayout) findViewById(R.id.order_detail_base_info_ll);
        contactsLayout = (LinearLayout) findViewById(R.id.order_detail_base_contacts_ll);
        travellerLayout = (LinearLayout) findViewById(R.id.order_detail_base_traveller_ll);
        totalAmtTextView = (TextView) findViewById(R.id.act_order_detail_total_amt);
        operatorTextView1 = (TextView) findViewById(R.id.act_order_detail_operator1);
        operatorTextView2 = (TextView) findViewById(R.id.act_order_detail_operator2);
    }

    /**
     * Sends the cancel request for status 0 or 5 and closes the activity on success.
     */
    private void cancelOrderAction() {

        progressDialog = CustomProgressDialog.createDialog(this);
        // The user can't dismiss the progress dialog, so the screen stays blocked until the reply
        // is handled.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Thread() {
            @Override
            public void run() {

                // Status 5 uses the cancel-paying endpoint and every other status the cancel-order
                // one. Both are format strings filled with the trade number, then the login token.
                String apiurl = ApiConfig.CANCELORDER_NEW;
                if ("5".equals(orderDetails.getOrderStatus())) {
                    apiurl = ApiConfig.ORDER_CANCELPAYING;
                }

                // An empty result from sendGet is treated by the UI step as a network failure.
                final String result = HttpUtil.sendGet(String.format(apiurl,
                        orderDetails.getSys_trade_no(), app.getLoginToken()), "utf-8");

                // Back on the UI thread, the dialog is dismissed first if it is still showing.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        if (StringUtil.isEmpty(result)) {
                            APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
                        } else {
                            try {
                                JSONObject js = new JSONObject(result);
                                int code = js.getInt("code");
                                // Success sets result 100 for the caller, records the cancel
                                // through UmengUtil and finishes. Any other code shows a failure
                                // toast and keeps the screen open.
                                if (code == ApiConfig.RESULTCODE_SUCESS) {
                                    APPUtils.showToast(context, "取消成功", Toast.LENGTH_SHORT);
                                    setResult(100);
                                    UmengUtil.saveCancelOrderAccess(getApplicationContext());
                                    finish();
                                } else {
                                    APPUtils.showToast(context, "取消失败", Toast.LENGTH_SHORT);
                                }
                            } catch (Exception e) {
                                // A reply that isn't JSON or lacks an int code is only logged, so
                                // no toast appears.
                                e.printStackTrace();
                            }
                        }

                    }
                });

            }
        }.start();
    }

    /**
     * Sends a refund request through the same endpoint and arguments that cancelOrderAction uses
     * for statuses other than 5. It differs only in its messages and failure handling.
     */
    private void reFundOrderAction() {

        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Thread() {
            @Override
            public void run() {
                final String result = HttpUtil.sendGet(String.format(ApiConfig.CANCELORDER_NEW,
                        orderDetails.getSys_trade_no(), app.getLoginToken()), "utf-8");

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        if (StringUtil.isEmpty(result)) {
                            APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
                        } else {
                            try {
                                JSONObject js = new JSONObject(result);
                                int code = js.getInt("code");
                                if (code == ApiConfig.RESULTCODE_SUCESS) {
                                    APPUtils.showToast(context, "退款申请已提交成功", Toast.LENGTH_SHORT);
                                    setResult(100);
                                    UmengUtil.saveCancelOrderAccess(getApplicationContext());
                                    finish();
                                } else {
                                    // The failure text is read from data.msg. If that is missing,
                                    // the JSON exception goes to the catch below.
                                    String msg = js.getJSONObject("data").getString("msg");
                                    APPUtils.showToast(context, "退款申请提交失败 " + msg, Toast.LENGTH_SHORT);
                                }
                            } catch (Exception e) {
                                // Unlike cancelOrderAction, parse failures here show a long toast
                                // with the exception message, using the application as Context.
                                APPUtils.showToast(app, "操作失败：" + e.getMessage(), Toast.LENGTH_LONG);
                                e.printStackTrace();
                            }
                        }

                    }
                });

            }
        }.start();
    }

    /**
     * Appends a key/value row to parent. orderInfoLayout is passed to inflate only as the root for
     * layout params, with attachToRoot false. The explicit full-width, wrap-height params then
     * replace them, so any parent works.
     */
    private void addBaseInfo(LinearLayout parent, CharSequence key, CharSequence value) {
        View view = getLayoutInflater().inflate(R.layout.layout_item_include, orderInfoLayout, false);
        TextView keyText = (TextView) view.findViewById(R.id.sub_text1);
        TextView valueText = (TextView) view.findViewById(R.id.sub_text2);
        keyText.setText(key);
        valueText.setText(value);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(view, params);
    }

    /**
     * Same pattern as addBaseInfo, but adds a single text row from text_item.
     */
    private void addLineInfo(LinearLayout parent, CharSequence text) {
        View view = getLayoutInflater().inflate(R.layout.text_item, orderInfoLayout, false);
        TextView keyText = (TextView) view.findViewById(R.id.sub_text1);
        keyText.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(view, params);
    }

    /**
     * Request 1001 is the supplementary info screen. A result of 100 hides the first button; any
     * other request or result leaves it as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1001:
                if (resultCode == 100) {
                    operatorTextView1.setVisibility(View.INVISIBLE);
                }
        }
    }

    @Override
    protected String getTitleName() {
        return "订单详情";
    }
}
