/*
 * Shows a full-screen dialog whose web view loads StartUrl and watches each navigation for special
 * URL prefixes. Upload URLs start a file upload, and sdk-call URLs name an action: "comeback_game"
 * closes the view and "login" hands off to Passport. Closing always goes through a blank-page
 * load: the back key or an action sets isClose and loads empty data, and onPageFinished then calls
 * CloseWebView. StartUrl must be set before ShowDog. MilelixWebView.isFinish is cleared on open
 * and set on close.
 */
package com.milelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;

import com.milelix.login.Passport;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;
import com.milelix.webview.MilelixWebChromeClient;
import com.milelix.webview.MilelixWebClient;
import com.milelix.webview.MilelixWebView;
import com.milelix.webview.WebViewCallBack;

public class WebLayout {

	// 游戏官网跟地址
	public String StartUrl;
	
	private MilelixWebView thisBrowser;
	private Context context;
	private Activity activity;

	Dialog puppyDialog;
	
	/**
	 * Set by the back key or by "comeback_game"; onPageFinished reads it so the close happens once
	 * the blank page has loaded.
	 */
	boolean isClose = false;
	
	public void ShowDog(Activity _activity) {

		activity = _activity;
		context = _activity;
		
		MilelixWebView.isFinish = false;

		puppyDialog = new Dialog(context,android.R.style.Theme_NoTitleBar_Fullscreen);
		puppyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		puppyDialog.setContentView(activity.getLayoutInflater().inflate(FParame.Rr(context,"layout","memberweb"), null));

		// The dialog and the web view get the same back-key logic, so back works wherever key
		// focus is.
		puppyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the key release acts; the key press returns false and is left to default
				// handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (thisBrowser.canGoBack()) {
						// Back goes to StartUrl, not the previous page; onPageFinished then clears
						// history there, so a second back closes.
						thisBrowser.loadUrl(StartUrl);
					} else {
						isClose = true;
						// Loading empty data fires onPageFinished, which sees isClose and calls
						// CloseWebView.
						thisBrowser.loadData("", "text/html", "utf-8");
					}
					return true;
				}
				return false;
			}
		});

		EditText edit = (EditText) puppyDialog.findViewById(FParame.getId(context,"edit"));
		edit.setFocusable(true);
		edit.requestFocus();

		thisBrowser = (MilelixWebView) puppyDialog.findViewById(FParame.getId(context,"memberwebView"));

		thisBrowser.setWebChromeClient(new MilelixWebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});

		thisBrowser.setWebViewClient(new MilelixWebClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("URL", url);
				AnalysisUrl(url);
				// False lets the web view load the URL itself after AnalysisUrl has inspected it.
				return false;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isClose) {
					CloseWebView();
				} else {
					if (url.equals(StartUrl)) {
						// At StartUrl the history is wiped, so canGoBack is false on the home
						// page.
						thisBrowser.clearHistory();
					}
				}
			}

		});
		thisBrowser.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (thisBrowser.canGoBack()) {
						thisBrowser.loadUrl(StartUrl);
					} else {
						isClose = true;

						thisBrowser.loadData("", "text/html", "utf-8");

					}
					return true;
				}
				return false;
			}
		});

		puppyDialog.show();

		thisBrowser.loadUrl(StartUrl);

	}

	/**
	 * Passed to the upload and to Passport; WebViewFinish tells the framework of the login and
	 * then closes.
	 */
	WebViewCallBack mCallBack = new WebViewCallBack() {
		public void WebViewReload(String URL) {

			thisBrowser.loadUrl(URL);

		}

		@Override
		public void WebViewFinish(String message) {
			Funmilyframework.onUserLogin();
			CloseWebView();
		}

	};

	/**
	 * indexOf(...) == 0 tests for a prefix; for a URL of sdkCall + "login" + the JSON part, action
	 * becomes "login".
	 */
	private void AnalysisUrl(String url) {
		String action = null;

		if (url.indexOf(FParame.UploadPic) == 0 || url.indexOf(FParame.REUploadPic) == 0) {

			// The page is blanked before the upload test; a non-upload URL with this prefix falls
			// through to the sdkCall check.
			thisBrowser.loadData("", "text/html", "utf-8");
			if (FParame.isUploadURL(url)) {

				FParame.UploadFile(activity, StartUrl, FParame.DialogMode,mCallBack);

				return;

			}

		}

		if (url.indexOf(FParame.sdkCall) == 0) {
			try {

				int StartIndex = url.indexOf(FParame.sdkCall);
				if (StartIndex < 0) {
					return;
				}
				// Strips the prefix and the JSON part, leaving the action name; any exception
				// leaves action null, so nothing happens.
				action = url.replace(FParame.sdkCall, "");

				action = action.replace(FParame.GetJsonString(url), "");
			} catch (Exception e) {
			}
		}

		if (action != null) {
			if (action.equals("comeback_game")) {
				isClose = true;
				thisBrowser.loadData("", "text/html", "utf-8");

			} else if (action.equals("login")) {
				
				 Passport._Forward = 50;
				 thisBrowser.loadData("", "text/html", "utf-8");
				 // Registered before start, so Passport's finish reaches WebViewFinish.
				 Passport.registerCallBack(mCallBack);
				 Passport.start(activity, url);
				thisBrowser.clearFormData();
				thisBrowser.clearHistory();

			}
		}

	}

	/**
	 * Dismisses puppyDialog when a message arrives, if it is still set.
	 */
	class pdHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (puppyDialog != null) {

				puppyDialog.dismiss();
			}

		}

	}

	/**
	 * Sets the finish flag, detaches both clients and destroys the view, then dismisses the dialog
	 * and posts a message to pdHandler.
	 */
	public void CloseWebView() {

		MilelixWebView.isFinish = true;

		thisBrowser.clearHistory();
		thisBrowser.setWebChromeClient(null);
		thisBrowser.setWebViewClient(null);
		thisBrowser.destroy();
		if (thisBrowser != null) {
			thisBrowser = null;

		}
		if (puppyDialog != null) {
			puppyDialog.dismiss();

			puppyDialog = null;

		}

		pdHandler mHandler = new pdHandler();

		mHandler.sendEmptyMessage(0);

	}
}
