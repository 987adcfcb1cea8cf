/*
 * Shows the service terms in a WebView, sets the title bar text, and loads an HTML page bundled
 * with the app.
 */
package cn.sytevo.app.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytevo.hk.R;

//服务条款界面
public class SytevoServiceItemsActivity extends BaseActivity {

  private WebView webView;
  private TextView titleTextView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.actvity_about_sytevo);
    webView = (WebView) findViewById(R.id.webview);
    titleTextView = getTitleTextView();
    titleTextView.setText("乐途服务条款");
    webView.loadUrl("file:///android_asset/html/agreenment.html");
  }

}
