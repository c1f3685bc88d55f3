/*
 * Shows the about page: after the header is set, a WebView in the web layout loads the
 * Public/about path under the host name from Common.
 */
package com.ny33333.xinhua;

import android.os.Bundle;
import android.webkit.WebView;

import com.ny33333.xinhua.common.Common;

public class AboutActivity extends MyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_web);
		setHeader("关于我们");
		WebView mWebView = (WebView) findViewById(R.id.mWebView);
		mWebView.loadUrl(Common.getHostName() + "Public/about");
	}
}
