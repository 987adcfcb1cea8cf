/*
 * Drives a three-step phone sign-up on one screen: the user enters a phone number to have a code
 * sent, then enters that code to have it checked, then sets a password to register. One EditText
 * and one submit button are reused for all three steps. The step field tells the text watcher, the
 * click handler and back handling which stage is active, and goAction1/2/3 switch it and reset the
 * input. Each request shows a progress dialog that its onFinish dismisses. Only a successful reply
 * moves to the next step, so the phone number and the checked code are set before doRegister sends
 * them.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.ApiConfig;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.HttpRestClient;
import cn.sytevo.app.common.MD5;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UmengUtil;
import cn.sytevo.app.widget.CustomProgressDialog;

import com.sytevo.hk.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterPhoneV1Activity extends BaseActivity {

    private TextView proTextView1, proTextView2, proTextView3;
    private Button submitButton;
    private EditText editText;

    /**
     * Current stage: 1 is phone entry, 2 is code entry, 3 is password entry. It is changed only by
     * goAction1/2/3.
     */
    private int step = 1;

    /**
     * The number that passed isMobileNO at step 1, kept for the code check and for registration.
     * Back from step 2 restores it into the field and then empties it.
     */
    private String inputPhoneNum = "";
    private String inputCapture = "";
    private String inputPasswd = "";
    /**
     * The code the server accepted in validCode. It is sent with the registration, so it must be
     * set before step 3 is reached.
     */
    private String verificode = "";
    private CustomProgressDialog progressDialog;
    private Context context;

    /**
     * currentTime is taken when the get-code button is tapped. It is copied into lastTime only
     * after the server confirms the send, and goAction1 resets lastTime to 0.
     */
    private long lastTime = 0;
    private long currentTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);
        context = this;

        loadViews();
        init();
    }

    /**
     * Returns the screen to phone entry. Because step is set before the field is cleared, the
     * watcher sees the empty text under step 1 rules and disables the button; the explicit check
     * below does the same.
     */
    private void goAction1() {
        lastTime = 0;
        step = 1;

        proTextView1.setSelected(true);
        proTextView2.setSelected(false);
        proTextView3.setSelected(false);

        editText.setHint("请输入你的手机号码");
        editText.getText().clear();
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        submitButton.setText("获取验证码");

        if (editText.getText().toString().length() == 0) {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Switches to code entry after a code was sent. It clears the field so that the phone number
     * is not taken as the code, and this leaves the button disabled until six characters are
     * typed.
     */
    private void goAction2() {
        step = 2;

        proTextView2.setSelected(true);
        proTextView1.setSelected(false);
        proTextView3.setSelected(false);

        editText.setHint("请输入收到的验证码");
        editText.getText().clear();
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        submitButton.setText("下一步");
        if (editText.getText().toString().length() == 0) {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Switches to password entry after the code is accepted. The password input type masks what is
     * typed, and the field is cleared so the code does not carry over.
     */
    private void goAction3() {
        step = 3;

        proTextView3.setSelected(true);

        proTextView2.setSelected(false);
        proTextView1.setSelected(false);

        editText.setHint("请输入密码  6-20位字符");
        editText.getText().clear();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        submitButton.setText("提交注册");
        if (editText.getText().toString().length() == 0) {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Wires the watcher before goAction1 runs, so that every clear or setText done by the step
     * methods also updates the button state.
     */
    private void init() {
        proTextView1.setSelected(true);
        proTextView2.setSelected(false);
        proTextView3.setSelected(false);
        submitButton.setEnabled(false);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();

                // Enables the button on length alone; the step 1 format check happens at click
                // time. For example, "1380013800" has 10 characters and keeps the button off, and
                // an 11th digit turns it on.
                if (step == 1) {
                    if (string.length() == 11) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else if (step == 2) {
                    if (string.length() >= 6) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    if (string.length() > 0) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        goAction1();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string = editText.getText().toString();


                // Each tap sends only the request for the current stage. The step advances later,
                // inside the success callbacks, so a failed request leaves the user on the same
                // stage to retry.
                if (step == 1) {
                    // Rejects an 11-character entry that fails the mobile-number check before any
                    // request is made, and shows the error on the field.
                    if (StringUtil.isMobileNO(string)) {
                        inputPhoneNum = string;
                    } else {
                        editText.setError("手机号码不正确");
                        return;
                    }

                    currentTime = System.currentTimeMillis();

                    requestCapture();
                } else if (step == 2) {//验证验证码
                    // Kept so that back from step 3 can put the typed code into the field again.
                    inputCapture = string;
                    validCode();
                } else if (step == 3) {
                    inputPasswd = string;
                    doRegister();
                }
            }
        });

        // Underlines the terms link and opens the service terms screen when it is tapped.
        TextView intemsTextView = (TextView) findViewById(R.id.act_register_items_view);
        intemsTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        intemsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterPhoneV1Activity.this, SytevoServiceItemsActivity.class));
            }
        });
    }

    /**
     * Final step: posts the account data to the registration endpoint. Any earlier dialog is
     * dismissed first so that only one is showing.
     */
    protected void doRegister() {
        closeProcessDialog();
        progressDialog = CustomProgressDialog.createDialog(context);
        progressDialog.setMessage("正在提交注册");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("account", inputPhoneNum);
        map.put("accountType", "2");
        // The password goes out as its MD5 hash, never as the typed text.
        map.put("pass", MD5.GetMD5Code(inputPasswd));
        map.put("sourceType", "2");
        // Carries the code that validCode stored on success, linking this registration to the
        // phone check.
        map.put("verificode", verificode);

        HttpRestClient.post(ApiConfig.USER_REGISTER_PHONE, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A non-success code is reported with the server's data.msg text. If the body
                    // lacks those keys, the catch below shows a generic failure instead, and both
                    // paths log the failure through UmengUtil.
                    if (response.getInt("code") != ApiConfig.RESULTCODE_SUCESS) {
                        String msg = response.getJSONObject("data").getString("msg");
                        APPUtils.showToast(context, "注册失败:" + msg, Toast.LENGTH_LONG);
                        UmengUtil.saveRegisterFailedAccess(getApplicationContext(), "phone", msg);
                    } else {
                        APPUtils.showToast(context, "注册成功，请返回登录", Toast.LENGTH_SHORT);
                        UmengUtil.saveRegisterSuccessAccess(getApplicationContext(), "phone");
                        // On success the flow returns to login with the phone number as the
                        // "account" extra. CLEAR_TOP removes screens stacked above the login
                        // screen, and finish ends this screen.
                        Intent intent = new Intent(RegisterPhoneV1Activity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("account", inputPhoneNum);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    APPUtils.showToast(context, "注册失败", Toast.LENGTH_LONG);
                    UmengUtil.saveRegisterFailedAccess(getApplicationContext(), "phone", e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    // A network failure is recognised only by "UnknownHostException" appearing in
                    // the throwable's message, and it gets its own hint. Every other failure shows
                    // the generic request-failed toast.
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

            // Runs after both success and failure, so the dialog is always dismissed.
            @Override
            public void onFinish() {
                super.onFinish();
                closeProcessDialog();
            }
        });
    }

    /**
     * Second step: asks the server to check the code for the stored phone number. Only a success
     * reply moves the screen to password entry.
     */
    protected void validCode() {
        closeProcessDialog();
        progressDialog = CustomProgressDialog.createDialog(context);
        progressDialog.setMessage("正在验证");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("phoneNum", inputPhoneNum);
        // The code is read straight from the field at send time rather than from inputCapture.
        map.put("phoneCode", editText.getText().toString());

        HttpRestClient.get(ApiConfig.VALIDACODE, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    if (response.getInt("code") != ApiConfig.RESULTCODE_SUCESS) {
                        String msg = response.getJSONObject("data").getString("msg");
                        APPUtils.showToast(context, "验证验证码失败:" + msg, Toast.LENGTH_LONG);
                    } else {
                        // Stored before goAction3 clears the field; reading it after the switch
                        // would return an empty string.
                        verificode = editText.getText().toString();
                        APPUtils.showToast(context, "验证验证码成功，请设置密码", Toast.LENGTH_LONG);
                        goAction3();
                    }
                } catch (Exception e) {
                    APPUtils.showToast(context, "验证验证码失败", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (throwable != null && throwable.getMessage() != null && throwable.getMessage().contains("UnknownHostException")) {
                    APPUtils.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
                } else {
                    APPUtils.showToast(context, "请求失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeProcessDialog();
            }
        });
    }

    /**
     * First step: asks the server to send a code to the typed number. Success switches to code
     * entry, and a failure leaves the number in the field.
     */
    protected void requestCapture() {
        closeProcessDialog();
        progressDialog = CustomProgressDialog.createDialog(context);
        progressDialog.setMessage("正在处理");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        // Reads the number from the field. At step 1 this is the same text that was just saved as
        // inputPhoneNum.
        map.put("phoneNum", editText.getText().toString());
        HttpRestClient.get(ApiConfig.VERIFICODE, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    if (response.getInt("code") != ApiConfig.RESULTCODE_SUCESS) {
                        String msg = response.getJSONObject("data").getString("msg");
                        APPUtils.showToast(context, "获取验证码失败:" + msg, Toast.LENGTH_LONG);
                    } else {
                        lastTime = currentTime;
                        APPUtils.showToast(context, "发送验证码成功", Toast.LENGTH_LONG);

                        goAction2();

                    }
                } catch (Exception e) {
                    APPUtils.showToast(context, "获取验证码失败", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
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
                closeProcessDialog();
            }
        });
    }

    /**
     * Must run before init, because init and the goAction methods use these views.
     */
    private void loadViews() {
        editText = (EditText) findViewById(R.id.act_register_ph_input);
        proTextView1 = (TextView) findViewById(R.id.act_register_ph_pro1);
        proTextView2 = (TextView) findViewById(R.id.act_register_ph_pro2);
        proTextView3 = (TextView) findViewById(R.id.act_register_ph_pro3);
        submitButton = (Button) findViewById(R.id.act_register_ph_submit);
    }

    /**
     * Back moves one stage back instead of leaving the screen, and only step 1 closes it. For
     * example, from step 3 the screen returns to code entry with the earlier code put back, and
     * setText lets the watcher turn the button on again if the code has six or more characters.
     */
    @Override
    public void onBackPressed() {
        if (step == 3) {
            goAction2();
            if (!StringUtil.isEmpty(inputCapture)) editText.setText(inputCapture);
            inputCapture = "";
        } else if (step == 2) {
            goAction1();
            if (!StringUtil.isEmpty(inputPhoneNum)) editText.setText(inputPhoneNum);
            inputPhoneNum = "";
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Safe to call when no dialog was ever created; a dialog that is already dismissed is
     * dismissed again.
     */
    private void closeProcessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected String getTitleName() {
        return "手机注册";
    }
}
