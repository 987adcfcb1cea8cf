/*
 * Fragment form of the contact screen. It inflates the same layout but wires only the two dial
 * rows. Each row logs the tap through UmengUtil and then opens the dialer with the number filled
 * in.
 */
package cn.sytevo.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sytevo.app.common.UmengUtil;

import com.sytevo.hk.R;

public class ContactUsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setFragMentName("ContactUsFragment");

		// Inflating with a null parent means the root's layout params are not resolved against the
		// container; the returned view is attached by the fragment machinery.
		View view = inflater.inflate(R.layout.fragment_contact_us, null);
		view.findViewById(R.id.fra_contact_us_domestic).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						UmengUtil
								.savePhoneNumberInChinaAccess(getActivity()
										.getApplicationContext());

						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:4000000000"));
						startActivity(intent);
					}
				});

		view.findViewById(R.id.fra_contact_us_overseas).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						UmengUtil
								.savePhoneNumberOutsideChinaAccess(getActivity()
										.getApplicationContext());

						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:+860000000000"));
						startActivity(intent);
					}
				});
		return view;
	}
}
