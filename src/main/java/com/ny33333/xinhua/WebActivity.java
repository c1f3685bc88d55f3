/*
 * Shows a titled page in an embedded web view. onCreate reads the extras into title and url, then
 * init applies them; subclasses override init to replace both before calling up to it.
 */
package com.ny33333.xinhua;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ny33333.xinhua.common.Common;

/**
 * 网页: extra "url" 为完整地址, 或 "str" 为服务器下的路径; "title" 为标题
 */
public class WebActivity extends MyActivity {

	protected String title;
	protected String url;
	protected ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		// "url" wins when both are given; a "str" such as "Course/show/id/5" is appended to the
		// host root.
		if (url == null && intent.getStringExtra("str") != null) {
			url = Common.getHostName() + intent.getStringExtra("str");
		}
		init();
	}

	protected void init() {
		setHeader(title);
		WebView mWebView = (WebView) findViewById(R.id.mWebView);
		// Without a WebViewClient, tapped links would open in an outside browser instead of this
		// view.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
	}
}
