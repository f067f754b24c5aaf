/*
 * Shows a help page in a WebView inside the activity. The case extra picks the page, links open in
 * the same view, the back key walks the page history before leaving, and a progress bar shows
 * while resources load.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenia.R;

public class FAQ_class extends Activity {
	private WebView engine;
	private ImageView backbtn;
	private TextView headerview;
	private ProgressBar progressBar;
	private ProgressDialog progDlg = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_screen);
		init();
	}

	private void init() {
		backbtn = (ImageView) findViewById(R.id.top_logoimage);
		headerview = (TextView) findViewById(R.id.info);
		progressBar = (ProgressBar) findViewById(R.id.Progress);

		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		engine = (WebView) findViewById(R.id.web_faq);
		engine.setKeepScreenOn(true);
		engine.getSettings().setAllowFileAccess(true);
		engine.getSettings().setDomStorageEnabled(true);
		engine.getSettings().setJavaScriptEnabled(true);
		engine.getSettings().setLoadWithOverviewMode(true);
		engine.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		engine.getSettings().setUseWideViewPort(false);
		engine.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The extras bundle must exist; when the case key is missing, getInt returns 0, so the FAQ
		// page still loads.
		setLink(getIntent().getExtras().getInt("case"));
		
		engine.setWebViewClient(new myWebClient());
	}

	private void setLink(int key) {
		// Only 0 has a page; any other value leaves the view blank.
		switch (key) {
		case 0:
			engine.loadUrl("https://www.vendor.example/API-JSON/faq.html");
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the previous page while there is web history, and closes the activity
		// only once it runs out.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && engine.canGoBack()) {
			engine.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class myWebClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// Progress shows on each resource load while the page is still loading and is hidden when the page finishes.
			if (view.getProgress() < 100) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Returning true after loadUrl keeps every link inside this WebView instead of handing it
		 * to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}
}
