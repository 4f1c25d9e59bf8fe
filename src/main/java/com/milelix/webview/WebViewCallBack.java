package com.milelix.webview;

public interface WebViewCallBack {
	public abstract void WebViewReload(String Showerror);
	public abstract void WebViewFinish(String reloadurl);
}
