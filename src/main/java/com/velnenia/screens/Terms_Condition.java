/*
 * Shows a web page inside the app, using the URL passed in the launching intent's "case" extra.
 * The WebView runs with JavaScript and DOM storage on and file access off, and it opens followed
 * links in place. A progress bar shows while resources load and hides when the page finishes. The
 * back key steps back through the WebView's history before it leaves the screen.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenia.R;

public class Terms_Condition extends Activity {
	private ProgressDialog progDlg = null;
	private WebView engine;
	private TextView headerview;
	private Button backbtn;	
	private ProgressBar progressBar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_condition);
		
		init();
	}
		
	private void init(){
		// The clear_button view serves as this screen's back button.
		backbtn = (Button)findViewById(R.id.clear_button);
		headerview = (TextView)findViewById(R.id.info);
		progressBar = (ProgressBar)findViewById(R.id.Progress);
		
		
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		engine = (WebView)findViewById(R.id.web_faq);
		
		engine.setKeepScreenOn(true);
		
		engine.getSettings().setAllowFileAccess(false);
		engine.getSettings().setDomStorageEnabled(true);
		
		engine.getSettings().setJavaScriptEnabled(true);
		engine.getSettings().setLoadWithOverviewMode(true);
		
		engine.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		engine.getSettings().setUseWideViewPort(false);
		engine.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// The launching intent must carry extras; without them getExtras() returns null and this
		// line throws.
		String case_name = getIntent().getExtras().getString("case");
		
		engine.loadUrl(case_name);
		engine.setWebViewClient(new myWebClient());
		
	}
	private void setLink(int key) {
		
		switch(key)
		{
			default:
			return;
		}
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Uses the back key to navigate the page history while there is one, and consumes the
		// event so the activity stays open.
		if(keyCode == KeyEvent.KEYCODE_BACK && engine.canGoBack()) {
			engine.goBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	public class myWebClient extends WebViewClient {
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// Shown on each resource load while the page is still loading and hidden when the page finishes.
			if (view.getProgress() < 100) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every clicked link in this same WebView and returns true, so no external
			// browser is opened.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
		// Hides the bar that onLoadResource showed.
		progressBar.setVisibility(View.GONE);
		}
	}
	
	

}
