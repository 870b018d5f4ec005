/*
 * Builds the top bar from the "title" extra, wires the back button to finish(), then turns on
 * JavaScript and loads the "url" extra into the layout's WebView.
 */
package com.quariren.mckn;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvimex.cbgr.R;

/**
 * Shows the page at extra "url" under the title of extra "title" (optional).
 */
public class BaseWebview extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_webview);
		String title = getIntent().getStringExtra("title");
		// A missing title becomes an empty top bar rather than a null text.
		setTopText(title == null ? "" : title);
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links followed in the page load inside this WebView instead of
		// being handed to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
