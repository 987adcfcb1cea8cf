/*
 * Shows a WebView that loads the "url" extra of the starting Intent with JavaScript on. The title
 * comes from the "title" extra through getTitleName; subclasses keep the loading and change only
 * the title and the way back.
 */
package cn.sytevo.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytevo.hk.R;

/**
 * 内置浏览器：打开url页面，标题为title
 */
public class WebBrowserActivity extends BaseActivity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_browser);
		webView = (WebView) findViewById(R.id.act_web_browser_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient());
		// The caller must always put the "url" extra; nothing here checks for it.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected String getTitleName() {
		// Read on every call rather than cached; null when the Intent has no "title" extra.
		return getIntent().getStringExtra("title");
	}
}
