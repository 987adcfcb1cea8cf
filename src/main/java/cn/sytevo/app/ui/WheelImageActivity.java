/*
 * Reads a TourDetail from the "detail" extra, copies its image addresses into urls, and pages
 * through them full screen with a ViewPager. The title bar shows "position/total". urls is filled
 * once in onCreate before the adapter is set, and both the adapter and the title read it.
 */
package cn.sytevo.app.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sytevo.app.bean.TourBrief;
import cn.sytevo.app.bean.TourDetail;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytevo.hk.R;

import java.util.ArrayList;

/**
 * 全屏查看线路的图片，左右滑动切换
 */
public class WheelImageActivity extends BaseActivity {

	private ArrayList<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wheel_image);
		TourDetail detail = (TourDetail) getIntent().getSerializableExtra("detail");
		TourBrief.ImageUrl[] imageUrls = detail.getImage_url();
		// Only neighbouring duplicates are dropped, because each address is compared just with the
		// one kept last: [a, a, b, a] gives [a, b, a].
		String oldUrl = "";
		for (int i = 0; i < imageUrls.length; i++) {
			String url = imageUrls[i].getUrl();
			if (!oldUrl.equals(url)) {//去掉重复的备用图片
				oldUrl = url;
				urls.add(url);
			}
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.act_wheel_image_vp);
		viewPager.setAdapter(new ImageAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The listener covers later page changes; this call sets the title for the page shown
		// first, for example "1/3" for three images.
		showIndex(0);
	}

	private void showIndex(int position) {
		// position is 0-based, so it is shown plus one.
		getTitleTextView().setText((position + 1) + "/" + urls.size());
	}

	/**
	 * Makes one ImageView per page the pager asks for and removes it when the pager drops that
	 * page. The view itself is the page's key object, which is why isViewFromObject compares by
	 * identity.
	 */
	class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(WheelImageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The shared ImageLoader fills the view when the picture arrives, so the view is added
			// empty.
			ImageLoader.getInstance().displayImage(urls.get(position), imageView);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
