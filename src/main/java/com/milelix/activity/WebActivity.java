/*
 * Hosts a MilelixWebView under a title bar that shows the page title, starting at the static
 * StartUrl, which must be set before launch. Links go through AnalysisUrl, which turns URLs with
 * special prefixes into native actions: upload, login, share, game request, QR scan or exit
 * prompt. Every URL still loads normally afterwards. Static _activity and thisBrowser let static
 * helpers such as BrowserBack reach this screen. MilelixWebView.isFinish coordinates closing:
 * CloseWebView sets it, onResume finishes while it is set, and onCreate and onDestroy clear it.
 */
package com.milelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milelix.facebook.FacebookCore;
import com.milelix.listener.FacebookGameRequestListener;
import com.milelix.listener.FacebookShareListener;
import com.milelix.login.Passport;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;
import com.milelix.webview.MilelixWebChromeClient;
import com.milelix.webview.MilelixWebClient;
import com.milelix.webview.MilelixWebView;
import com.milelix.webview.WebViewCallBack;

import java.util.ArrayList;

public class WebActivity extends Activity {

	private static String TAG = "LoginView";

	private RelativeLayout rootlayout;

	private static MilelixWebView thisBrowser;

	private TextView txv;

	boolean isCangoback;

	public static String StartUrl;

	public static Activity _activity;
	public static Context _Context;

	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MilelixWebView.isFinish = false;

		_activity = this;
		_Context = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both view ids come from the current Unix time: TID for the browser and TID + 1 for the
		// title, which the BELOW rule refers to.
		int TID = Integer.valueOf(FParame.getThisUnixTime());

		// 定義主 layout
		rootlayout = new RelativeLayout(this);
		rootlayout.setBackgroundColor(Color.WHITE);
		rootlayout.setId(100);

		RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// 創建myWebView
		thisBrowser = new MilelixWebView(this);
		thisBrowser.setId(TID);

		// 創建 text title
		txv = new TextView(this);
		txv.setId(TID + 1);
		txv.setText(" SAMPLECO ");
		txv.setTextColor(Color.BLACK);
		txv.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams Browserparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The browser is placed below the view with id TID + 1, the title. RelativeLayout applies
		// rules by id, so adding the title after the browser still works.
		Browserparams.addRule(RelativeLayout.BELOW, TID + 1);

		rootlayout.addView(thisBrowser, Browserparams);

		RelativeLayout.LayoutParams txtparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		rootlayout.addView(txv, txtparams);

		addContentView(rootlayout, rootlayoutparams);

		thisBrowser.setWebChromeClient(new MilelixWebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				txv.setText(" " + title);
				super.onReceivedTitle(view, title);
			}

		});

		thisBrowser.setWebViewClient(new MilelixWebClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Log.d("URL", url);
					AnalysisUrl(url);
				} catch (Exception e) {
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Clearing history on the start page makes canGoBack false there, so Back brings
				// up the exit dialog.
				if (url.equals(StartUrl)) {
					thisBrowser.clearHistory();
				}
				super.onPageFinished(view, url);
			}
		});

		thisBrowser.loadUrl(StartUrl);

	}

	private void AnalysisUrl(String url) {

		// For either upload prefix the page is blanked first. A URL that FParame.isUploadURL
		// accepts is handed to FParame.UploadFile with mCallBack; any other URL falls through to
		// the sdkCall check.
		if (url.indexOf(FParame.UploadPic) == 0 || url.indexOf(FParame.REUploadPic) == 0) {
			thisBrowser.loadData("", "text/html", "utf-8");
			if (FParame.isUploadURL(url)) {
				FParame.UploadFile(this, StartUrl, FParame.ActivityMode, mCallBack);
				return;
			}
		}

		String msgType = null;

		// msgType is the URL with the sdkCall prefix and the text from FParame.GetJsonString both
		// removed. It stays null when the prefix is absent or parsing throws, and the method then
		// returns.
		if (url.indexOf(FParame.sdkCall) == 0) {
			try {
				int start = url.indexOf(FParame.sdkCall);

				if (start < 0) {
					return;
				}

				String s = url.replace(FParame.sdkCall, "");
				msgType = s.replace(FParame.GetJsonString(url), "");

			} catch (Exception e) {

			}
		}

		if (msgType == null) {
			return;
		}

		if (msgType.equals("comeback_game")) {

			thisBrowser.loadUrl(StartUrl);

			ShowBuilderView();

		} else if (msgType.equals("login")) {

			// Passport gets mCallBack so it can reload this browser or close the screen. Form data
			// and history are cleared so Back can't return to earlier pages.
			Passport._Forward = 50;
			thisBrowser.loadData("", "text/html", "utf-8");
			Passport.registerCallBack(mCallBack);
			Passport.start(_activity, url);
			thisBrowser.clearFormData();
			thisBrowser.clearHistory();

		} else if (msgType.equals("FACEBOOK_SHARE")) {
			
			Funmilyframework.FacebookShare(_activity, fbshareReturn);

		} else if (msgType.equals("FACEBOOK_GAMEREQUEST")) {
			_activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					FacebookGameRequest(_activity);
				}
			});

		} else if (msgType.equals("QR_SCAN")) {
			// Reloads the start page, then opens LoginService in mode 3. Request code 10098761
			// makes onActivityResult reload StartUrl again.
			final Activity act = _activity;
			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					thisBrowser.loadUrl(StartUrl);

					Intent i = new Intent(act, LoginService.class);

					i.putExtra("mode", 3);

					act.startActivityForResult(i, 10098761);

				}
			});

		}

	}

	/**
	 * Handed to Passport and FParame.UploadFile. WebViewReload loads the given URL; WebViewFinish
	 * reports the login to the framework, then closes this screen.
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

	/**
	 * Success, cancel and error all step the browser back; an error also shows its message.
	 */
	public void FacebookGameRequest(Activity act) {

		Funmilyframework.FacebookGameRequestUI(_activity, new FacebookGameRequestListener() {

			@Override
			public void onSuccess(String requestId, ArrayList<String> toIds) {

				BrowserBack();
			}

			@Override
			public void onCancel() {

				BrowserBack();

			}

			@Override
			public void onError(String err_msg) {

				BrowserBack();

				Toast.makeText(_activity.getBaseContext(), err_msg, Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * Depends on _activity and thisBrowser set in onCreate. goBack is posted to _activity's UI
	 * thread.
	 */
	public static void BrowserBack() {

		System.out.println("BrowserBack");

		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				thisBrowser.goBack();

			}
		});

	}

	public static void toast(String text, Activity act) {
		Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Back moves through web history while possible and consumes the key. Otherwise it shows the
	 * exit dialog and returns false, leaving the key unconsumed.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (thisBrowser.canGoBack()) {

				System.out.println("ACTIVITY  onKeyDown");

				thisBrowser.goBack();
				return true;
			} else {
				ShowBuilderView();
				return false;
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	/**
	 * Every share outcome just steps the browser back.
	 */
	public FacebookShareListener fbshareReturn = new FacebookShareListener() {
		
		@Override
		public void onSuccess(String postId) {
		
			System.out.println("  onSuccess  ");
			BrowserBack();
		}
		
		@Override
		public void onCancel() {
			
			System.out.println("  onCancel  ");
			BrowserBack();
		}
		
		@Override
		public void onError(String error_message) {
			
			System.out.println("  onError  ");
			BrowserBack();
		}
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
				
		if ( requestCode == 10098761 ){
			
			thisBrowser.loadUrl(StartUrl);
			
		}

		// Results are forwarded to FacebookCore only while its isruning flag is set; super is
		// called in every case.
		if (FacebookCore.isruning) {
			FacebookCore.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * Yes closes the screen through CloseWebView; Cancel only dismisses the dialog.
	 */
	public void ShowBuilderView() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("Confirm Exit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				CloseWebView();

			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	public void CloseWebView() {

		Log.d(TAG, "CloseWebView");

		// onResume on any WebActivity finishes while this flag is set, until onCreate or onDestroy
		// clears it.
		MilelixWebView.isFinish = true;

		FParame.CloseLoading();

		thisBrowser.clearHistory();

		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (MilelixWebView.isFinish) {
			finish();
		}

		System.out.println(" onResume   ");

		super.onResume();
	}

	@Override
	public void onDestroy() {

		// Clearing the flag stops the next WebActivity from finishing as soon as it resumes.
		MilelixWebView.isFinish = false;
		System.out.println(" onDestroy   ");
		super.onDestroy();
	}

	/**
	 * After the default handling this only logs; the layout is not rebuilt here.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged : ");

	}

}
