/*
 * Builds the contact screen. An underlined web link opens in the browser, and a label shows the
 * app version. Two dial rows, domestic and overseas, each record the tap through UmengUtil and
 * then open the dialer with the number filled in. Long-pressing the version label tries to open a
 * chat link.
 */
package cn.sytevo.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.common.UmengUtil;

import com.sytevo.hk.R;

public class ContactUsActivity extends BaseActivity {

	private TextView webTextView;
	private TextView versionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contact_us);

		webTextView = (TextView) findViewById(R.id.fra_contact_us_web);
		versionTextView = (TextView) findViewById(R.id.version);
		// Setting the underline flag on the paint makes the text look like a link without changing
		// the text itself.
		webTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		webTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.travelshop.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		versionTextView.setText(SytevoApplication.getInstance().getVersion());
		versionTextView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000000";
				// When no installed app handles the chat scheme, startActivity throws
				// ActivityNotFoundException; catching it makes the long press do nothing instead
				// of crashing.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		findViewById(R.id.fra_contact_us_domestic).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						UmengUtil
								.savePhoneNumberInChinaAccess(getApplicationContext());

						// ACTION_DIAL only opens the dialer with the number filled in, and the
						// user still places the call, so no call permission is needed.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:4000000000"));
						startActivity(intent);
					}
				});

		findViewById(R.id.fra_contact_us_overseas).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						UmengUtil
								.savePhoneNumberOutsideChinaAccess(getApplicationContext());

						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:+860000000000"));
						startActivity(intent);
					}
				});
	}

	@Override
	protected String getTitleName() {
		return "联系我们";
	}
}
