/*
 * In-app web page with close, reload, back and forward buttons. The URL, load type and data come
 * from static setters that must run before the activity starts, and they stay set for later
 * launches. Only the type "get" uses the data, appended as a query string; any other type loads
 * s_preLoadUrl as it is.
 */
package com.dorrolin.fantasy.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class LedowebviewActivity extends Activity {
	private static String s_preLoadUrl = "";
	private static String s_loadType = "load";
	private static String s_postData = "";
	private WebView mWebView;

	public static void setPreLoadUrl(String url) {
		s_preLoadUrl = url;
	}

	public static void setLoadType(String type) {
		s_loadType = type;
	}

	public static void setPostData(String data) {
		s_postData = data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ledo_webview);
		mWebView = (WebView) findViewById(R.id.ledowebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		findViewById(R.id.ledowebviewfinish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ledowebviewReload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		findViewById(R.id.ledowebviewBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					Toast.makeText(LedowebviewActivity.this, R.string.firstpage, Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.ledowebviewForward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				} else {
					Toast.makeText(LedowebviewActivity.this, R.string.lastpage, Toast.LENGTH_SHORT).show();
				}
			}
		});
		String url = s_preLoadUrl;
		// Joined with ? or &: "page" and "a=1" give "page?a=1", while "page?x=2" gives
		// "page?x=2&a=1". Null or empty data leaves the URL unchanged.
		if ("get".equals(s_loadType) && s_postData != null && s_postData.length() > 0) {
			url = url + (url.indexOf('?') >= 0 ? "&" : "?") + s_postData;
		}
		Log.d("LedowebviewActivity", s_loadType + " " + url);
		mWebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and leaves the activity only from the first page.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView's resources before the activity goes.
		mWebView.destroy();
		super.onDestroy();
	}
}
