/*
 * Loads the page given in the "url" extra into a WebView that runs the page's scripts. The action
 * bar's Up button closes the screen.
 */
package com.briletro.citro.Account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briletro.citro.R;

/**
 * Shows the page named by the "url" extra (feedback form, help, terms) in a web view.
 */
public class StaticWebViewerActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_static_web_viewer);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView webView = (WebView) findViewById(R.id.staticWebView);
		// Links and the feedback form's submit stay inside this viewer.
		webView.setWebViewClient(new WebViewClient());
		// Scripts on the loaded page are allowed to run. Without this, pages that build or submit
		// forms in JavaScript stop working.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Up finishes the activity, which returns to whichever screen opened the viewer.
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
