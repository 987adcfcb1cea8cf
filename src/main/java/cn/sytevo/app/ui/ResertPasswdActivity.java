/*
 * Lets a user set a new password using a token and a name passed in by the launching screen. The
 * new password must be at least 4 characters and match its confirmation before processSubmit posts
 * its MD5 hash with the token. A success reply returns to the login screen, while a failure shows
 * the server message or a generic error. The progress dialog stays up until the request's onFinish
 * dismisses it.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.MD5;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.sytevo.hk.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResertPasswdActivity extends BaseActivity {
    /**
     * Both come from the launch intent in init. The token is sent with the reset, and the name
     * only fills the user field.
     */
    private String name, token;
    private EditText passwd1EditText, passwd2EditText, userEditText;
    private Button button;
    private Context context;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_passwd);
        userEditText = ((EditText) findViewById(R.id.act_reset_passwd_user));
        passwd1EditText = ((EditText) findViewById(R.id.act_reset_passwd_new));
        passwd2EditText = ((EditText) findViewById(R.id.act_reset_passwd_new2));
        button = ((Button) findViewById(R.id.act_reset_passwd_submit));
        context = this;
        init();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pw1 = passwd1EditText.getText().toString();
                String pw2 = passwd2EditText.getText().toString();
                // Checks run in order and stop at the first problem: a short password ("abc" has 3
                // characters) is reported before a mismatch. Both errors are shown on the first
                // password field.
                if (pw1.length() < 4) {
                    passwd1EditText.setError("最低4位英文或数字");
                } else if (!pw1.equals(pw2)) {
                    passwd1EditText.setError("两次输入的密码不同");
                } else {
                    processSubmit();
                }
            }
        });
    }

    /**
     * Posts the hashed new password together with the token from the launch intent. A new dialog
     * is created on each submit and is dismissed in onFinish.
     */
    protected void processSubmit() {
        progressDialog = CustomProgressDialog.createDialog(context);
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // The MD5 hash of the first field is sent; the check before this call made sure it equals
        // the second field.
        map.put("newPwd", MD5.GetMD5Code(passwd1EditText.getText().toString()));
        map.put("hwToken", token);
        HttpRestClient.post(ApiConfig.USER_CHANGEPWDT, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Success opens the login screen with CLEAR_TOP and ends this one. Any other
                    // code shows the server's data.msg text as it is.
                    if (response.getInt("code") == ApiConfig.RESULTCODE_SUCESS) {
                        APPUtils.showToast(context, "重置成功，请返回登陆", Toast.LENGTH_SHORT);
                        Intent intent = new Intent(ResertPasswdActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        String msg = response.getJSONObject("data").getString("msg");
                        APPUtils.showToast(context, msg, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    APPUtils.showToast(context, "操作失败，请稍后重试", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // As on the other screens, only a throwable whose message contains
                    // "UnknownHostException" gets the check-network hint; other failures show the
                    // generic message.
                    if (throwable != null && throwable.getMessage() != null && throwable.getMessage().contains("UnknownHostException")) {
                        APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
                }
                APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    private void init() {
        // Either extra may be absent. Nothing here checks them before the token is sent or the
        // name is put into the field.
        token = getIntent().getStringExtra("token");
        name = getIntent().getStringExtra("name");
        userEditText.setText(name);
    }
}
