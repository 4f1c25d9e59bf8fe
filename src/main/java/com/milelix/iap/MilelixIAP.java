/*
 * Runs a web-based payment: it fetches an order number, exchanges it for a payment page URL, and
 * shows that page in a full-screen dialog until the page or the user closes it. GetOrderCode needs
 * product_mark set. The chain then runs through InvoiceListener, RequestInvoiceNumHandleDo,
 * GetToken and TokenListener, and each step reports failure through MessageDialog with
 * FParame.ErrorString. ShowDog builds the dialog and loads StartUrl; the back key and URL checks
 * set isClose, which makes the next finished page call CloseWebView.
 */
package com.milelix.iap;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.login.RunupUserKey;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;
import com.milelix.webview.MilelixWebChromeClient;
import com.milelix.webview.MilelixWebClient;
import com.milelix.webview.MilelixWebView;
import com.milelix.webview.WebViewCallBack;

import java.util.HashMap;

public class MilelixIAP {
	public static final String TAG = "MilelixIAP";
	/**
	 * Static order state: product_mark and cooperOrderCode are set by the caller, FunmilyorderNo
	 * and _Price come from the order-number response, and StartUrl ends as the payment page URL.
	 */
	public static String product_mark = null;
	public static String cooperOrderCode = null;
	private Activity activity;
	private Context context;
	public static String FunmilyorderNo;
	public static String _Price;
	public static String StartUrl;
	Dialog puppyDialog;
	private MilelixWebView thisBrowser;
	/**
	 * Closes the loading indicator first, and only examines a response whose ErrorCode is 0 or
	 * below.
	 */
	HttpListener InvoiceListener = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {
			Log.d(TAG, Request);
			FParame.CloseLoading();
			if (ErrorCode <= 0) {
				if (RequestInvoiceNumHandleDo(Request)) {
					GetToken();
				} else
					MessageDialog(FParame.ErrorString);
			}
		}
	};
	/**
	 * Checks the error field and the client key, then takes funs_pay_url as StartUrl. Any
	 * exception while parsing ends with "Get Token System Error" and no web view.
	 */
	HttpListener TokenListener = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {
			Log.d(TAG, Request);
			FParame.CloseLoading();
			try{
			HashMap<String, String> WebParame = FParame.GetJSONObject(Request);
			if (!Error_DescriptionCheck(WebParame)) {
				MessageDialog(FParame.ErrorString);
				return;
			}
			if (!RunupUserKey.CheckClientKey(Request, 1)) {
				FParame.ErrorString="Token Clint Key Error";
				MessageDialog(FParame.ErrorString);		
				return;
			}
			StartUrl = WebParame.get("funs_pay_url");
			}catch(Exception e){
				FParame.ErrorString="Get Token System Error";	
				MessageDialog(FParame.ErrorString);		
				return ;
			}
			ShowWebView();

		}
	};

	/**
	 * Entry point; without product_mark no request is made.
	 */
	public void GetOrderCode(Activity _activity) {
		activity = _activity;
		if (product_mark != null) {
			FParame.showLoading(_activity, "    Please wait ......  ");
			GetInvoiceNum();
		} else {
			MessageDialog("Product ID is Null");
		}
	}

	/**
	 * HttpConnect reads the listener and URL from static fields, so both are set before Gethttp.
	 */
	public void GetInvoiceNum() {
		HttpConnect.register_Listener(InvoiceListener);
		HttpConnect.sUrl = CreateURL.CreateInvoiceNumURL(product_mark,
				cooperOrderCode);
		HttpConnect.Gethttp("1");
	}

	/**
	 * Posted to the UI thread so it can be called from any thread; the dialog only informs the
	 * user.
	 */
	public void MessageDialog(String message) {
		final String Message = message;
		Activity act = activity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(Message);
				builder.setCancelable(false);
				builder.setPositiveButton("O K",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}

	public void GetToken() {
		FParame.showLoading(activity, "    Please wait ......  ");
		HttpConnect.register_Listener(TokenListener);
		HttpConnect.sUrl = CreateURL.CreateGetTokenURL(FunmilyorderNo);
		HttpConnect.Gethttp("1");
	}

	public void ShowWebView() {
		Activity act = activity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShowDog(act);
			}
		});
	}

	/**
	 * Accepts the response only if its error field is empty, its client key passes and orderno is
	 * 16 to 25 characters long. For example, a 20-character number passes and a 15-character one
	 * fails. A missing orderno throws on length() and is reported as a system error.
	 */
	public boolean RequestInvoiceNumHandleDo(String _Request) {
		try {
			HashMap<String, String> WebParame = FParame.GetJSONObject(_Request);
			if (!Error_DescriptionCheck(WebParame))
				return false;
			if (!RunupUserKey.CheckClientKey(_Request, 1)) {
				FParame.ErrorString="Invoice Num Clint Key Error";					
				return false;
			}

			FunmilyorderNo = WebParame.get("orderno");
			_Price = WebParame.get("pay_amount");
			if (FunmilyorderNo.length() < 16 || FunmilyorderNo.length() > 25) {
				FParame.ErrorString="Invoice Num Length Error";					
				return false;
			}
			// StartUrl holds the order number only until TokenListener replaces it with the
			// payment URL.
			StartUrl = WebParame.get("orderno");
			return true;
		} catch (Exception e) {
			Log.d(TAG, "----Invoice Num System Error-----" + e.toString());
			FParame.ErrorString="Invoice Num System Error";					
			return false;
		}
	}

	/**
	 * Returns false and stores the message in FParame.ErrorString only when "error" is present and
	 * non-empty; an absent key or an empty string passes.
	 */
	private static boolean Error_DescriptionCheck(
			HashMap<String, String> returnMap) {
		boolean rturnCheck = true;
		if (returnMap.get("error") != null) {
			if (returnMap.get("error").length() > 0) {
				FParame.ErrorString = returnMap.get("error");
				return false;
			}
		}
		return rturnCheck;
	}

	/**
	 * Shown on the dialog's back key; Yes tears down the web view and Cancel keeps it open.
	 */
	public void ShowBuilderView() {
		@SuppressWarnings("deprecation")
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage("Confirm Exit?").setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								CloseWebView();
							}
						});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The layout "memberweb" and the view ids are looked up by name through FParame.
	 * MilelixWebView.isFinish stays false while the dialog is open, and CloseWebView sets it true.
	 */
	public void ShowDog(Activity _activity) {
		activity = _activity;
		context = activity;
		MilelixWebView.isFinish = false;
		puppyDialog = new Dialog(context,
				android.R.style.Theme_NoTitleBar_Fullscreen);
		puppyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		puppyDialog.setContentView(activity.getLayoutInflater().inflate(
				FParame.Rr(context, "layout", "memberweb"), null));
		puppyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						& (event.getAction() == KeyEvent.ACTION_UP)) {
					ShowBuilderView();
					return true;
				} else
					return false;
			}
		});
		EditText edit = (EditText) puppyDialog.findViewById(FParame.getId(
				context, "edit"));
		edit.setFocusable(true);
		edit.requestFocus();
		thisBrowser = (MilelixWebView) puppyDialog.findViewById(FParame.getId(
				context, "memberwebView"));
		thisBrowser.setWebChromeClient(new MilelixWebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		thisBrowser.setWebViewClient(new MilelixWebClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("URL", url);
				AnalysisUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Clearing history when StartUrl finishes makes it the bottom of the back stack,
				// so pressing back there takes the close path.
				if (isClose) {
					CloseWebView();
				} else if (url.equals(StartUrl)) {
					thisBrowser.clearHistory();
				}
			}
		});
		thisBrowser.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While history exists, back returns to StartUrl; otherwise it sets isClose and
				// loads a blank page, and that page's finish closes the dialog.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						& (event.getAction() == KeyEvent.ACTION_UP)) {
					if (thisBrowser.canGoBack()) {
						thisBrowser.loadUrl(StartUrl);
					} else {
						isClose = true;
						thisBrowser.loadData("", "text/html", "utf-8");
					}
				} else
					return false;

				return true;
			}
		});
		puppyDialog.show();
		thisBrowser.loadUrl(StartUrl);
	}

	/**
	 * Set by AnalysisUrl or by the back key; the next onPageFinished then calls CloseWebView.
	 */
	boolean isClose = false;

	private void AnalysisUrl(String url) {
		// A URL containing FParame.sdkCall ends the payment: a blank page is loaded so that
		// onPageFinished closes the dialog.
		if (url.indexOf(FParame.sdkCall) != -1) {
			isClose = true;
			System.out.println(" AnalysisUrl on CallSDK ");
			thisBrowser.loadData("", "text/html", "utf-8");
		}
	}

	/** 結束Iframe視窗 **/
	public void CloseWebView() {
		MilelixWebView.isFinish = true;
		thisBrowser.clearHistory();
		thisBrowser.setWebChromeClient(null);
		thisBrowser.setWebViewClient(null);
		thisBrowser.destroy();
		if (thisBrowser != null)
			thisBrowser = null;
		if (puppyDialog != null) {
			puppyDialog.dismiss();
			puppyDialog = null;
		}
		// pdHandler is bound to the calling thread's Looper; it dismisses puppyDialog later if the
		// field is still set.
		pdHandler handler = new pdHandler();
		handler.sendEmptyMessage(0);

	}

	class pdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (puppyDialog != null) {
				puppyDialog.dismiss();
			}
		}
	}

	/**
	 * WebViewReload loads the given URL; WebViewFinish reports a user login through
	 * Funmilyframework.onUserLogin and then tears down the web view.
	 */
	WebViewCallBack mCallBack = new WebViewCallBack() {

		@Override
		public void WebViewReload(String URL) {
			thisBrowser.loadUrl(URL);

		}

		@Override
		public void WebViewFinish(String message) {
			Funmilyframework.onUserLogin();
			CloseWebView();
		}

	};
}
