/*
 * Shows a full-screen five-page swipe guide with a caption on each page, and cross-fades a
 * background FadeImageView as the user drags between pages. onCreate binds the views and then
 * calls init, which inflates every page, wires each page's button, and hands the pager to the
 * adapter and the indicator. The pager's tag is state shared with the scroll listener: it latches
 * the drag direction until the offset returns to zero or a page is selected. The last page's
 * button plays a star particle burst and then leaves, opening HomeActivity first when no "from"
 * extra was passed.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytevo.app.common.DeviceUtil;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.widget.CirclePageIndicator;
import cn.sytevo.app.widget.FadeImageView;

import com.sytevo.hk.R;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

  private ViewPager viewPager;
  /**
   * Holds the five inflated pages in page order; the adapter serves these same instances instead
   * of inflating a view for each position.
   */
  private ArrayList<View> viewList = new ArrayList<View>();
  private GuideAdapter adapter;
  private Context context;
  private CirclePageIndicator indicator;
  private FadeImageView imageView;
  /**
   * Background images indexed by page position; the scroll listener reads imgs[position + 1] and
   * imgs[getCurrentItem() - 1], so its length must match the number of pages built in init, five
   * here.
   */
  private int[] imgs = {
        R.drawable.appintro1,
        R.drawable.appintro2,
        R.drawable.appintro3,
        R.drawable.appintro4,
        R.drawable.appintro5,
      };
  /**
   * True unless the launching intent carried a non-empty "from" extra; it decides whether leaving
   * the guide opens HomeActivity or only finishes.
   */
  private boolean fromSplash = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The no-title feature must be requested before setContentView, because Android throws if
    // content has already been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_guide);
    context = this;
    viewPager = (ViewPager) findViewById(R.id.vp);
    indicator = (CirclePageIndicator) findViewById(R.id.indicator);
    // Sets the alpha of the root view's background drawable to 0, so that background is drawn
    // fully transparent.
    findViewById(R.id.root_view).getBackground().setAlpha(0);
    imageView = (FadeImageView) findViewById(R.id.img);
    // init uses viewPager, indicator and imageView, so it must run after they are looked up.
    init();
  }

  private void init() {
    //获取参数
    String from = getIntent().getStringExtra("from");
    // A missing or empty extra is treated the same as coming from the splash path.
    if (StringUtil.isEmpty(from)) {
      fromSplash = true;
    } else {
      fromSplash = false;
    }

    //初始化ViewPager
    for (int i = 0; i < 5; i++) {
      // Each page inflates the same layout with no parent; the adapter attaches it later in
      // instantiateItem.
      View view = LayoutInflater.from(this).inflate(R.layout.vp_view_guide, null);
      final TextView textView = (TextView) view.findViewById(R.id.vp_view_guide_text);
      final Button button = (Button) view.findViewById(R.id.vp_view_guide_btn);
      // The caption's params are edited in place: pages 0, 1 and 3 pin it 40dp above the bottom,
      // pages 2 and 4 pin it 40dp below the top, and all five get 20dp side margins.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
      String s;
      SpannableString spannableString;
      switch (i) {
        case 0:
          layoutParams.setMargins(DeviceUtil.dp2Px(this, 20), 0, DeviceUtil.dp2Px(this, 20), DeviceUtil.dp2Px(this, 40));
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          textView.setLayoutParams(layoutParams);
          s = "09:00pm 我在巴黎\n马卡龙的曼妙芬芳在舌尖起舞";
          spannableString = new SpannableString(s);
          // The fixed indexes assume the caption starts with a time such as "09:00pm": index 2 is
          // the colon and indexes 5 to 7 cover "pm". Both are drawn at 0.8 size, as is everything
          // from the newline to the end.
          spannableString.setSpan(new RelativeSizeSpan(0.8f), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), s.indexOf("\n"), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          textView.setText(spannableString);
          button.setVisibility(View.GONE);
          break;
        case 1:
          layoutParams.setMargins(DeviceUtil.dp2Px(this, 20), 0, DeviceUtil.dp2Px(this, 20), DeviceUtil.dp2Px(this, 40));
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          textView.setLayoutParams(layoutParams);
          s = "02:00pm 我在科伦坡\n沉醉在锡兰红茶里的浮生半日闲";
          spannableString = new SpannableString(s);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), s.indexOf("\n"), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          textView.setText(spannableString);
          button.setVisibility(View.GONE);
          break;
        case 2:
          layoutParams.setMargins(DeviceUtil.dp2Px(this, 20), DeviceUtil.dp2Px(this, 40), DeviceUtil.dp2Px(this, 20), DeviceUtil.dp2Px(this, 40));
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          textView.setLayoutParams(layoutParams);
          s = "03:00pm 我在马尔代夫\n和海豚畅游在天水一色的壮阔海洋";
          spannableString = new SpannableString(s);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), s.indexOf("\n"), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          textView.setText(spannableString);
          button.setVisibility(View.GONE);
          break;
        case 3:
          layoutParams.setMargins(DeviceUtil.dp2Px(this, 20), 0, DeviceUtil.dp2Px(this, 20), DeviceUtil.dp2Px(this, 40));
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          textView.setLayoutParams(layoutParams);
          s = "06:00pm 我在纽约\n不是在购物就是在购物的路上";
          spannableString = new SpannableString(s);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), s.indexOf("\n"), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          textView.setText(spannableString);
          button.setVisibility(View.GONE);
          break;
        case 4:
          layoutParams.setMargins(DeviceUtil.dp2Px(this, 20), DeviceUtil.dp2Px(this, 40), DeviceUtil.dp2Px(this, 20), DeviceUtil.dp2Px(this, 40));
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          textView.setLayoutParams(layoutParams);
          s = "11:00pm 我在芭提雅\n华灯起歌声响，精彩才刚刚开始";
          spannableString = new SpannableString(s);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(new RelativeSizeSpan(0.8f), s.indexOf("\n"), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          textView.setText(spannableString);
          // Only the last page shows its button, so only the last page can leave the guide.
          button.setVisibility(View.VISIBLE);
          break;

      }
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Only the first tap counts, so the screen is left once.
          view.setOnClickListener(null);
          //星星效果
          new ParticleSystem(GuideActivity.this, 120, R.drawable.star_pink, 800).setRotationSpeed(144).setSpeedRange(0.2f, 0.5f)
          .oneShot(view, 40);
          // The Handler is created on the UI thread inside onClick, so the delayed run happens
          // there. The 900 ms wait is longer than the 800 ms particle lifetime, so the burst ends
          // before the activity leaves.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              Intent intent = new Intent();
              // On the splash path the guide replaces itself with HomeActivity; otherwise
              // finishing returns to the screen that opened it.
              if (fromSplash) {
                intent.setClass(GuideActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
              } else {
                finish();
              }
            }
          }, 900);
        }
      });
      viewList.add(view);
    }
    adapter = new GuideAdapter();
    viewPager.setAdapter(adapter);
    // Starts the direction latch empty, meaning no drag direction has been chosen yet.
    viewPager.setTag("");
    //初始化指示器
    indicator.setViewPager(viewPager);
    //监听滑动事件
    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of zero means the pager rests exactly on a page, so the latch is cleared for
        // the next drag.
        if (positionOffset == 0) {
          viewPager.setTag("");
          return;
        }
        // A position below the current item means the drag goes back. Both branches pass the image
        // of page position + 1 first and page position second, with positionOffset as the offset
        // toward position + 1.
        if (position != viewPager.getCurrentItem()) {
          String s = (String) viewPager.getTag();
          // On the first frame of a backward drag the latch is empty, so it is set and the two
          // images are loaded once; if the latch already holds "<-", the frame is ignored until
          // the latch clears.
          if (!s.equals("->")) {
            if (s.equals("")) {
              viewPager.setTag("->");
            } else {
              return;
            }
            if ((position - 1) < 0) {
              System.out.println("low");
            }
            // Example: resting on page 2 and dragging back reports position 1, so the images of
            // pages 2 and 1 are loaded, and an offset of 0.7 sets the fraction to 0.7.
            imageView.setImageId(imgs[viewPager.getCurrentItem()], imgs[viewPager.getCurrentItem() - 1]);
          }
          // Later frames in the same direction only move the fade fraction and do not reload
          // images.
          imageView.setFraction(positionOffset);
          viewPager.setTag("->");
          return;
        } else {
          String s = (String) viewPager.getTag();
          if (!s.equals("<-")) {
            if (s.equals("")) {
              viewPager.setTag("<-");
            } else {
              return;
            }
            if ((position + 1) > 4) {
              System.out.println();
            }
            // Example: on page 1, dragging forward reports position 1, which loads imgs[2] and
            // then imgs[1]; an offset of 0.25 sets the fraction to 0.25.
            imageView.setImageId(imgs[position + 1], imgs[position]);
          }
          imageView.setFraction(positionOffset);
          viewPager.setTag("<-");
          return;
        }
      }

      @Override
      public void onPageSelected(int i) {
        // A newly selected page clears the latch, so the next drag may pick either direction.
        viewPager.setTag("");
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
  }

  /**
   * Serves the pre-built pages from viewList, with each position mapped to one fixed view
   * instance.
   */
  class GuideAdapter extends PagerAdapter {

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Only detaches the view; it stays in viewList and is added again when the page comes back
      // into range.
      container.removeView(viewList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page view itself as its key, so an identity comparison is
      // enough.
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      container.addView(viewList.get(position), 0);
      return viewList.get(position);
    }

    @Override
    public int getCount() {
      // The page count comes from viewList, five after init.
      return viewList.size();
    }
  }

}
