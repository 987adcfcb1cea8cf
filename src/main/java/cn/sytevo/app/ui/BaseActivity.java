/*
 * Base activity that sets up the shared title bar every time content is set. Subclasses override
 * getTitleName to supply the title and onLeftViewClick to change the left button, which finishes
 * the activity by default. Layouts without the header views are skipped without error, because
 * findViewById returns null for them.
 */
package cn.sytevo.app.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sytevo.hk.R;

/**
 * 所有界面的基类。布局中包含公共标题栏（layout_header_2）时，标题取自 getTitleName()，
 * 左侧按钮调用 onLeftViewClick()。
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 每次 setContentView 之后由系统调用
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		TextView titleTextView = getTitleTextView();
		// A null title leaves whatever text the layout already has.
		if (titleTextView != null && getTitleName() != null) {
			titleTextView.setText(getTitleName());
		}
		// The listener is attached again after every setContentView, because the new layout holds
		// new view instances.
		View leftView = findViewById(R.id.layout_header_2_left_view);
		if (leftView != null) {
			leftView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLeftViewClick();
				}
			});
		}
	}

	/**
	 * 标题栏的标题；返回 null 时保留布局中的文字
	 */
	protected String getTitleName() {
		return null;
	}

	/**
	 * 标题栏的标题控件；布局中没有标题栏时为 null
	 */
	protected TextView getTitleTextView() {
		return (TextView) findViewById(R.id.layout_header_2_top_title);
	}

	/**
	 * 标题栏左侧按钮：默认返回
	 */
	protected void onLeftViewClick() {
		finish();
	}
}
