/*
 * Portrait screen showing the web page from the "URL" extra in a WebView with JavaScript enabled.
 * The title comes from the "title" extra. The WebView client keeps every clicked link inside the
 * view and counts clicks on one fixed link prefix in li_sign. While that count is above zero, the
 * back key reloads the starting page instead of leaving.
 */
package com.talledor.duanzi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talledor.duanzi.R;

public class WebIntroduceActivity extends ParentActivity {
	private WebView webView;
	private ProgressBar progress = null;
	Activity activity = this;
	private String url;
	/**
	 * Counts followed links that match the prefix in shouldOverrideUrlLoading; reset to 0 by the
	 * back key.
	 */
	int li_sign = 0;

	// 按系统返回键的时候
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After two matching links li_sign is 2, so one back press reloads url and resets it, and
		// the next back press leaves.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && li_sign > 0) {
			webView.loadUrl(url);
			li_sign = 0;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_introduce);
		initView();
	}
 
	private void initView() {
		progress = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.aboutus_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		Button button_left = (Button) findViewById(R.id.button_left);
		button_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button button_right = (Button) findViewById(R.id.button_right);
		button_right.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title);
		Intent intent = getIntent();
		url = intent.getStringExtra("URL");
		// Only an exactly empty title falls back to the default text.
		title.setText("".equals(intent.getStringExtra("title")) ? "通知详情"
				: intent.getStringExtra("title"));
		System.out.println(url);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden once a load reaches 100 and is never shown again.
				if (newProgress == 100) {
					progress.setVisibility(View.GONE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// Returning true after loadUrl keeps every navigation inside this WebView rather than
			// an outside browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("http://www.portal.example:8038/index.php?m=che&c=other&a=show&catid=")) {
					li_sign++;
				}
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

}
