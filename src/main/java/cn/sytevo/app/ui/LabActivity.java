/*
 * Shows the activity_lab layout as its content view; onCreate does nothing beyond that.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevo.hk.R;

public class LabActivity extends BaseActivity {

	private Context context;
	private static final int requestCode = 888;

	private ImageView imageView;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lab);
	}

}
