/*
 * Shows the user's account screen and sends taps on its entries to the matching account pages.
 * onCreateView inflates the layout, stores its views in fields and sets up the header's menu icon.
 * onActivityCreated then attaches the click listeners through initViews, which needs those fields
 * and app to be set already. onResume reads the login state from SytevoApplication each time the
 * screen comes back, fills the name and contact lines, and switches which button row is visible.
 * Most listeners check app.isLogin at tap time and open LoginActivity with a toast instead of the
 * target page when the user is not signed in.
 */
package cn.sytevo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.StringUtil;

import com.sytevo.hk.R;

/**
 * 我的海玩
 */
public class PersionalSpaceFragment extends BaseFragment {

    private ImageView goInfoImageView;
    private TextView couponTextView;
    private TextView unpaidTextView;
    private TextView paidTextView;
    private TextView paidListTextView;
    private TextView contactsTextView;
    /**
     * btnLL and btninfoLL are switched as a pair in onResume: a signed-in user with user info sees
     * btninfoLL with btnLL gone, and a signed-out user sees the reverse.
     */
    private View btnLL;
    private View btninfoLL;
    private TextView contactUsTextView;
    private View loginView;
    private View registerView;
    private TextView emailTextView;
    private TextView nameTextView;
    private ImageView imgBgImageView;
    /**
     * Set in onAttach from the host activity; initViews' listeners use it as the context for
     * toasts and Intents.
     */
    private Context context;
    private RelativeLayout headerLayout;
    /**
     * Listeners call isLogin on this object at every tap, so the login state is never cached when
     * the listeners are attached.
     */
    private SytevoApplication app;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        this.setFragMentName("PersionalSpaceFragment");//设置当前Fragment的名称
        // app must be set here, because initViews runs later in onActivityCreated and its
        // listeners use app.
        app=SytevoApplication.getInstance();
        View  view=inflater.inflate(R.layout.fragment_persional_space, container,false);
        headerLayout=(RelativeLayout)view.findViewById(R.id.frag_persional_space_header);
        nameTextView=(TextView)view.findViewById(R.id.frag_persional_space_name);
        emailTextView=(TextView)view.findViewById(R.id.frag_persional_space_email);
        btninfoLL=view.findViewById(R.id.frag_persional_space_btns_info_ll);
        unpaidTextView=(TextView)view.findViewById(R.id.frag_persional_space_unpayed);
        paidTextView=(TextView)view.findViewById(R.id.frag_persional_space_payed);
        paidListTextView=(TextView)view.findViewById(R.id.frag_persional_space_payed_all);
        contactsTextView=(TextView)view.findViewById(R.id.frag_persional_space_contacts);
        couponTextView=(TextView)view.findViewById(R.id.frag_persional_space_coupon);
        btnLL=view.findViewById(R.id.frag_persional_space_btns_ll);
        loginView=view.findViewById(R.id.frag_persional_space_btn_login);
        registerView=view.findViewById(R.id.frag_persional_space_btn_register);
        contactUsTextView=(TextView)view.findViewById(R.id.frag_persional_space_contact_us);
	imgBgImageView=(ImageView)view.findViewById(R.id.frag_persional_space_img_bg);
        goInfoImageView=(ImageView)view.findViewById(R.id.frag_persional_space_right_arrow);
        /*头部标题*/
        TextView topTextView=(TextView)view.findViewById(R.id.layout_header_2_top_title);
        topTextView.setText("我的海玩");
        /*头部左边菜单控件*/
        TextView lefTextView=(TextView)view.findViewById(R.id.layout_header_2_left_view);
        // Wrapping the decoded bitmap with the fragment's resources makes the drawable use their
        // density.
        Drawable leftDrawable = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.open_left_side));
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized here
        // using DataUtil.dp2Px of 28 and 18.
        leftDrawable.setBounds(0, 0, DataUtil.dp2Px(getActivity(),28), DataUtil.dp2Px(getActivity(),18)); //设置边界
        lefTextView.setCompoundDrawables(leftDrawable, null , null, null); //设置图片在文字左边
        // Empty text leaves only the menu icon visible in the header's left view.
        lefTextView.setText("");
        lefTextView.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the fragment to be hosted by HomeActivity; any other host
                // throws ClassCastException on this tap.
                HomeActivity activity=((HomeActivity)getActivity());
                activity.getDragLayout().open(true);//打开左边的菜单页面
            }
        });
        return view;
    }

    /**
     * Runs each time the fragment comes back, so the header shows the current login state, for
     * example after returning from LoginActivity or UserInfoActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        SytevoApplication app=SytevoApplication.getInstance();
        //判断是否登录成功过
        nameTextView.setText("");
	emailTextView.setText("");
        // When logged in but getUserInfo returns null, the branch below is skipped: both text
        // lines stay blank and the two button rows keep the visibility they had before.
        if(SytevoApplication.getInstance().isLogin()){
            UserBean userBean=app.getUserInfo();
            if(null!=userBean)
            {
                // The name falls back from user_name to nick_name; for example, an empty user_name
                // with nick_name "Tom" shows Tom, and if both are empty the line stays blank.
                if(!StringUtil.isEmpty(userBean.getUser_name()))
                {
                    nameTextView.setText(userBean.getUser_name());
                }else if(!StringUtil.isEmpty(userBean.getNick_name())){
                    nameTextView.setText(userBean.getNick_name());
                }else{
                    nameTextView.setText("");
                }
                // Phone takes priority over email for the contact line, and the matching icon is
                // drawn at its natural bitmap size to the left of the text.
                if(!StringUtil.isEmpty(userBean.getPhone()))
                {
                    // The leading space separates the number from the icon drawn before it.
                    emailTextView.setText(" "+userBean.getPhone());
                    Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.icon_phone);
                    Drawable drawable=new BitmapDrawable(bitmap);
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    emailTextView.setCompoundDrawables(drawable, null, null, null);
                }else if(!StringUtil.isEmpty(userBean.getEmail())){
                    Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.icon_email);
                    Drawable drawable=new BitmapDrawable(bitmap);
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    emailTextView.setCompoundDrawables(drawable, null, null, null);
                    emailTextView.setText(" "+userBean.getEmail());
                }else{
                    // Removes any phone or email icon left from an earlier resume when neither
                    // value is present.
                    emailTextView.setCompoundDrawables(null, null, null,null);
                    emailTextView.setText("");
                }
                btninfoLL.setVisibility(View.VISIBLE);
                btnLL.setVisibility(View.GONE);
            }

        }else{
            nameTextView.setText("");
            btninfoLL.setVisibility(View.GONE);
            btnLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here, after onCreateView has filled the view fields and app; running it earlier
        // would set listeners on null fields.
        initViews();
        BitmapFactory.decodeResource(getResources(), R.drawable.account_background);

    }

    /**
     * The account entries (info, unpaid, paid, order list, contacts, coupons) all follow one
     * pattern: build an empty Intent, point it at LoginActivity with a toast if app.isLogin is
     * false, otherwise at the page, then start it. Login, register and contact-us open directly
     * whatever the login state.
     */
    private void initViews() {


        goInfoImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                if(!app.isLogin()){
                    APPUtils.showToast(context, "你还没有登录,请先登录..", Toast.LENGTH_SHORT);
                    intent.setClass(context, LoginActivity.class);
                }else{
                    intent.setClass(context, UserInfoActivity.class);
                }
                // The Intent is started in both branches, so a signed-out tap always ends on the
                // login screen rather than doing nothing.
                startActivity(intent);

            }
        });

        unpaidTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                if(!app.isLogin()){
                    APPUtils.showToast(context, "你还没有登录,请先登录..", Toast.LENGTH_SHORT);
                    intent.setClass(context, LoginActivity.class);
                }else{
                    intent.setClass(context, UnPaidActivity.class);
                }
                startActivity(intent);
            }
        });

        paidListTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                if(!app.isLogin()){
                    APPUtils.showToast(context, "你还没有登录,请先登录..", Toast.LENGTH_SHORT);
                    intent.setClass(context, LoginActivity.class);
                }else{

                    intent.setClass(context, OrderListActivity.class);
                }

                startActivity(intent);

            }
        });

        paidTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                if(!app.isLogin()){
                    APPUtils.showToast(context, "你还没有登录,请先登录..", Toast.LENGTH_SHORT);
                    intent.setClass(context, LoginActivity.class);
                }else{
                    intent.setClass(context, PaidActivity.class);
                }
                startActivity(intent);
            }
        });

        contactsTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                if(!app.isLogin()){
                    APPUtils.showToast(context, "你还没有登录,请先登录..", Toast.LENGTH_SHORT);
                    intent.setClass(context, LoginActivity.class);

                }else{
                    intent.setClass(context, PassengerListActivity.class);
                }
                startActivity(intent);
            }
        });

        // Login and register open without any login check, unlike the account entries above.
        loginView.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),LoginActivity.class);
                startActivity(intent);
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),RegisterPhoneActivity.class);
                startActivity(intent);
            }
        });

        contactUsTextView.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),ContactUsActivity.class);
                startActivity(intent);
            }
        });

        // Coupons follow the same signed-in check as the other account entries.
        couponTextView.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                if(!app.isLogin()){
                    APPUtils.showToast(context, "你还没有登录,请先登录..", Toast.LENGTH_SHORT);
                    intent.setClass(context, LoginActivity.class);
                }else{

                    intent.setClass(context, CouponListActivity.class);
                }

                startActivity(intent);
            }
        });
    }

}
