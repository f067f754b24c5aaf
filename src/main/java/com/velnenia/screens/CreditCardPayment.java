/*
 * Shows, in a WebView, the payment page whose address CreditCard passes in the "case" extra, with
 * JavaScript and DOM storage on and file access off. Only http or https addresses are loaded;
 * anything else closes the screen at once. myWebClient keeps every navigation inside this view,
 * drops links with other schemes and toggles the progress bar. The hardware back key steps back
 * through page history before it leaves.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenia.R;

public class CreditCardPayment extends Activity {

	private WebView engine;
	private ProgressDialog progDlg = null;
	private TextView headerview;
	private Button backbtn;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcard_payment);
		init();
	}

	private void init() {
		backbtn = (Button) findViewById(R.id.clear_button);
		headerview = (TextView) findViewById(R.id.info);
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// onBackPressed is not overridden, so this header button closes the screen
				// directly, unlike the hardware key, which first walks back through page history.
				CreditCardPayment.this.onBackPressed();
			}
		});
		engine = (WebView) findViewById(R.id.web_faq);
		engine.setKeepScreenOn(true);
		engine.getSettings().setAllowFileAccess(false);
		engine.getSettings().setDomStorageEnabled(true);
		engine.getSettings().setJavaScriptEnabled(true);
		engine.getSettings().setLoadWithOverviewMode(true);
		engine.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		engine.getSettings().setUseWideViewPort(false);
		engine.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// payment page URL passed in by CreditCard
		String url = getIntent().getExtras().getString("case");
		// isNetworkUrl accepts only http and https addresses, so any other scheme finishes the
		// activity without loading.
		if (URLUtil.isNetworkUrl(url)) {
			engine.loadUrl(url);
		} else {
			finish();
		}
		engine.setWebViewClient(new myWebClient());

	}

	private void setLink(int key) {
		switch (key) {
		default:
			break;
		}
	}

	public class myWebClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// Shown for each resource while the page is still loading and hidden when the page finishes.
			if (view.getProgress() < 100) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (URLUtil.isNetworkUrl(url)) {
				view.loadUrl(url);
			}
			// Returning true stops the WebView from handling the navigation itself: http or https
			// links were reloaded into this view above, and other schemes, such as tel or mailto,
			// are silently ignored.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while there is page history; otherwise the default handling
		// finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && engine.canGoBack()) {
			engine.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
