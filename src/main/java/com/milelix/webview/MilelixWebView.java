/*
 * A WebView subclass that draws its own thin horizontal progress bar as a child view, moves it
 * with the scroll position, and sets up cookies and web settings when it is constructed. The
 * constructor stores the hosting Activity and the bar in static fields, so the most recently
 * constructed instance owns them. The static onProgressChanged then drives that shared bar from
 * outside. Cookies are enabled and synced before the cookie for FParame.CookIeDomain is read for
 * the debug log.
 */
package com.milelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
public class MilelixWebView extends WebView {
	private Context _context;
	public static boolean isFinish = false;
	public static boolean isCanTouch = true;
	public static ProgressBar progressbar;
	private static Activity act;
	public static TextView txv;
	public static TextView txvTextView;

	public MilelixWebView(Context context) {
		this(context, null);
	}

	public MilelixWebView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public MilelixWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		// The context must be an Activity or this cast throws ClassCastException; each new
		// instance overwrites the static act.
		act = (Activity) context;

		// The bar is added as a child of the WebView itself, 20 px tall at (0,0), using
		// AbsoluteLayout params so that onScrollChanged can move it by x and y.
		progressbar = new ProgressBar(_context, null,
				android.R.attr.progressBarStyleHorizontal);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 20, 0, 0);
		progressbar.setLayoutParams(lp);
		this.addView(progressbar);
		// createInstance must run before CookieSyncManager.getInstance below, which throws
		// IllegalStateException otherwise.
		CookieSyncManager.createInstance(_context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		CookieSyncManager.getInstance().sync();
		String CookieStr = cookieManager.getCookie(FParame.CookIeDomain);
		if (Funmilyframework.Runup_Debug) {
			if (CookieStr != null) {
				// Only report that a cookie exists; its value may hold session data
				Log.d("MilelixWebView", "cookie present, length " + CookieStr.length());
			}
		}
        WebSettings websettings = getSettings();
        getSettings().setDomStorageEnabled(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setAllowFileAccess(true);
        websettings.setSavePassword(false);
        websettings.setSaveFormData(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setAllowFileAccess(true);
        websettings.setBuiltInZoomControls(true);
        // Only above API 18 (KitKat and later) does the view prefer cached pages, even stale ones,
        // over the network.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
        	getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }         
	}



	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl,
			final int oldt) {
		// Keep the progress bar pinned to the visible top edge
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar
				.getLayoutParams();
		// Example: scrolling to (0, 300) sets the bar to y = 300, the top of the visible area.
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	// Acts on the bar of the last constructed instance. While isFinish is true the bar keeps its
	// current state; 100 hides it; any other value, say 40, shows it filled to 40 of the default
	// maximum of 100.
	public static void onProgressChanged(WebView view, int newProgress) {
		if (!isFinish) {
			if (newProgress == 100)
				(progressbar).setVisibility(android.view.View.GONE);
			else {
				progressbar.setVisibility(android.view.View.VISIBLE);
				progressbar.setProgress(newProgress);
			}
		}
	}	
}
