/*
 * Edits one text value of the user, a nickname, a real name or a phone number, chosen by the
 * "type" extra (101, 102 or 103) and starting from the "content" extra. Confirming returns the
 * text under "data" with the type as the result code and finishes; a phone number must first pass
 * StringUtil.isMobileNO.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.StringUtil;

import com.sytevo.hk.R;

public class ModifyUserinfoActivity extends BaseActivity {

	private EditText editText;
	private TextView okTextView;
	private Context context;
	private TextView titleTextView;
	/**
	 * Also used as the result code, so the caller can tell which field came back.
	 */
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_user_info);
		context = this;
		loadViews();
		titleTextView = getTitleTextView();
		Intent intent = getIntent();
		// Any type other than 101, 102 or 103, including a missing extra (-1), shows an error and
		// finishes. finish() does not stop onCreate, so the rest of it still runs.
		type = intent.getIntExtra("type", -1);
		if(type == 101){
			editText.setHint("请输入昵称");
			titleTextView.setText("修改信息-昵称");
		}else if(type == 102){
			editText.setHint("请输入姓名");
			titleTextView.setText("修改信息-姓名");
		}else if(type == 103){
			editText.setHint("请输入手机号");
			titleTextView.setText("修改信息-手机号");
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}else{
			APPUtils.showToast(context, "error", Toast.LENGTH_SHORT);
			finish();
		}
		editText.setText(intent.getStringExtra("content"));
		okTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String text = editText.getText().toString();
				// Only the phone type is checked; a nickname or name is returned as typed, even
				// when empty.
				if(type == 103 && !StringUtil.isMobileNO(text)){
					APPUtils.showToast(ModifyUserinfoActivity.this, "手机号码格式不正确,请检查...", Toast.LENGTH_SHORT);
				}else{
					Intent intent = new Intent();
					intent.putExtra("data", text);
					setResult(type, intent);
					finish();
				}
			}
		});
	}
	private void loadViews() {
		editText = (EditText) findViewById(R.id.act_modify_user_info_et);
		// The header's right view serves as the confirm button.
		okTextView = (TextView) findViewById(R.id.layout_header_2_right_view);
		okTextView.setText("确定");
		okTextView.setVisibility(View.VISIBLE);
	}
}
