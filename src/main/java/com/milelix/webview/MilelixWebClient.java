package com.milelix.webview;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MilelixWebClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		// Keep the platform's login cookies for GetCoookie and the next start
		CookieManager.getInstance().flush();
		super.onPageFinished(view, url);
	}
}
