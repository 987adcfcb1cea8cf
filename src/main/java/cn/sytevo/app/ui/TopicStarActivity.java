/*
 * Shows one topic star that has already been saved. The star comes from the "topicStar" intent
 * extra and its image from the app files directory. The title gets a quote-mark image at each end
 * and the description is indented. If the star or its image is missing, the screen goes straight
 * to HomeActivity and finishes. The two buttons open the star's link in
 * WebBrowserStarTopicActivity or return to HomeActivity. onCreate binds the views before calling
 * init and initListeners, because both use those fields.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytevo.app.bean.TopicStar;
import cn.sytevo.app.common.StringUtil;

import com.sytevo.hk.R;

import java.io.File;

public class TopicStarActivity extends BaseActivity {

	private TextView titleTextView;
	private TextView descriptionTextView;
	private TextView goDetailTextView;
	private TextView goHomeTextView;
	private ImageView imageView;
	/**
	 * Read from the intent in init; the go-detail listener uses it later.
	 */
	private TopicStar topicStar;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_star);
		context = this;
		imageView = (ImageView) findViewById(R.id.act_tipic_star_img);
		titleTextView = (TextView) findViewById(R.id.act_tipic_star_title);
		descriptionTextView = (TextView) findViewById(R.id.act_tipic_star_desc);
		goDetailTextView = (TextView) findViewById(R.id.act_tipic_star_go_detail);
		goHomeTextView = (TextView) findViewById(R.id.act_tipic_star_go_home);

		init();
		initListeners();

	}

	private void init() {
		// Same key that TopicStarService uses for the star in its broadcast.
		topicStar = (TopicStar) getIntent().getSerializableExtra("topicStar");

		String imgUrl = topicStar == null ? null : topicStar.getImg_url();
		Bitmap bitmap = null;
		if (topicStar != null && !StringUtil.isEmpty(imgUrl)) {
			String imgName = getFileName(imgUrl);
			File fileDir = getFilesDir();
			String filePath = fileDir.getPath() + "/" + imgName;
			File file = new File(filePath);
			// A missing file leaves bitmap null; decodeFile also returns null for data it cannot
			// decode, so both cases take the redirect below.
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(filePath);
			}
		}
		if (topicStar == null || bitmap == null) {
			Intent intent = new Intent(context, HomeActivity.class);
			// CLEAR_TOP reuses an existing HomeActivity and closes the activities above it;
			// finish() then removes this screen too.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			finish();
		} else {
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			// The two spaces at each end give the quote spans a character to cover without hiding
			// the title. For "Sea", "  Sea  " has length 7, so span1 covers index 0 and span2
			// covers index 6.
			String titleString = "  " + topicStar.getTitle() + "  ";
			descriptionTextView.setText("    " + topicStar.getDescription());
			SpannableString spannableString = new SpannableString(titleString);
			DynamicDrawableSpan span1 = new DynamicDrawableSpan() {

				@Override
				public Drawable getDrawable() {
					Drawable drawable = getResources().getDrawable(
							R.drawable.icon_quotes1);
					// Inline drawables need bounds to be sized: 40x80 pixels for the opening quote
					// and 40x40 for the closing one.
					drawable.setBounds(0, 0, 40, 80);
					return drawable;
				}

			};

			DynamicDrawableSpan span2 = new DynamicDrawableSpan() {

				@Override
				public Drawable getDrawable() {
					Drawable drawable = getResources().getDrawable(
							R.drawable.icon_quotes2);
					drawable.setBounds(0, 0, 40, 40);
					return drawable;
				}

			};

			spannableString.setSpan(span1, 0, 1,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(span2, titleString.length() - 1,
					titleString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			titleTextView.setText(spannableString);
		}

	}

	private void initListeners() {

		goDetailTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String openurl = topicStar.getOpen_url();
				// When the star has no open URL, the tap does nothing and the screen stays.
				if (!StringUtil.isEmpty(openurl)) {
					Intent intent = new Intent(TopicStarActivity.this,
							WebBrowserStarTopicActivity.class);
					intent.putExtra("url", openurl);
					startActivity(intent);
					finish();
				}
			}
		});
		// Setting a listener makes this container clickable, so taps on it are consumed here and
		// do nothing.
		findViewById(R.id.ll).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
		

		goHomeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		});

	}

	private String getFileName(String img_url) {
		if (StringUtil.isEmpty(img_url)) {
			return "none";
		}
		int index = img_url.lastIndexOf("/");
		if (index == -1) {
			return "none";
		}
		return img_url.substring(index + 1, img_url.length());
	}

}
