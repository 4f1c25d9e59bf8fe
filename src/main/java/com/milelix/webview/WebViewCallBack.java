/*
 * Two callbacks through which the host is asked to reload a URL or finish with a message.
 */
package com.milelix.webview;

public interface WebViewCallBack {
	public abstract void WebViewReload(String url);
	public abstract void WebViewFinish(String message);
}
