package com.milelix.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MilelixWebChromeClient extends WebChromeClient {

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		MilelixWebView.onProgressChanged(view, newProgress);
		super.onProgressChanged(view, newProgress);
	}
}
