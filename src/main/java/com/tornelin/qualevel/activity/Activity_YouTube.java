/*
 * Shows a title and a web page taken from the launching intent's extras, in a web view set up to
 * run scripts and start media without a tap. The view is destroyed with the activity.
 */
package com.tornelin.qualevel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tornelin.qualevel.R;

/**
 * Plays a gallery movie: the "Url" extra is loaded in a web view under the "Lable" extra as title.
 */
public class Activity_YouTube extends Activity {

	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube);

		((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("Lable"));

		webView = (WebView)findViewById(R.id.layout_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(getIntent().getStringExtra("Url"));
	}

	@Override
	public void onDestroy()
	{
		webView.destroy();
		super.onDestroy();
	}
}
