/*
 * Shows the web page whose URL arrives in the intent extra "case" inside a WebView with JavaScript
 * and DOM storage turned on. myWebClient keeps every followed link inside the same view and shows
 * the progress bar while content loads. The back key walks back through the page history before it
 * closes the screen.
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

public class Privacy_setting extends Activity {

	private WebView engine;
	private Button backbtn;
	private TextView headerview;
	private ProgressBar progressBar;
	
	private ProgressDialog progDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_setting);
		init();

	}
    
	
	private void init() {

		backbtn = (Button) findViewById(R.id.clear_button);
		headerview = (TextView) findViewById(R.id.info);
		progressBar = (ProgressBar)findViewById(R.id.Progress);
		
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
		engine.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Needs the extra "case"; getExtras returns null when the activity is started without
		// extras.
		engine.loadUrl(getIntent().getExtras().getString("case"));
		engine.setWebViewClient(new myWebClient());
	}
	
	private void setLink(int key)
	{
		switch(key)
		{
		default:
			break;
		}
	}


	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        // Back goes to the previous page while the WebView has history, and only then falls
        // through to the default handling that closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && engine.canGoBack()) 
        {
        	engine.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * The bar is shown on each resource load and hidden when a page finishes, so a resource that
	 * loads after the page has finished shows the bar again.
	 */
	public class myWebClient extends WebViewClient {
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			progressBar.setVisibility(View.VISIBLE);
		}
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Loading the URL here and returning true keeps navigation inside this WebView rather
			// than handing it to another app.
			view.loadUrl(url);
			return true;
		}
		
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	
}
