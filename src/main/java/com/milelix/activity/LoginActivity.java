package com.milelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milelix.facebook.FacebookCore;
import com.milelix.google.GoogleAuth;
import com.milelix.httpconn.CreateURL;
import com.milelix.iap.IapCallBack;
import com.milelix.iap.IapClass;
import com.milelix.listener.FacebookGameRequestListener;
import com.milelix.login.Passport;
import com.milelix.main.MilelixService;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.CountDownTimerDialog;
import com.milelix.tools.FParame;
import com.milelix.tools.SqlLiteComm;
import com.milelix.webview.MilelixWebChromeClient;
import com.milelix.webview.MilelixWebClient;
import com.milelix.webview.MilelixWebView;
import com.milelix.webview.WebViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class LoginActivity extends Activity {
	private static String TAG = "LoginView";
	public static Context _Context;
	public static Activity _activity;
	private static RelativeLayout rootlayout;
	private static MilelixWebView thisBrowser;
	public static TextView txv;
	public static ProgressBar progressbar;
	public static boolean isCheckIap = false;
	public static boolean isCanLoginGoogleGame = false;
	public static String StartUrl;
	IapClass iapDoIt;
	String newurl = null;

	WebViewCallBack mCallBack = new WebViewCallBack() {
		@Override
		public void WebViewReload(String reURL) {
			thisBrowser.loadUrl(reURL);
			IapCheck();
		}

		@Override
		public void WebViewFinish(String msg) {
			CloseWebView();
		}
	};

	IapCallBack iCallBack = new IapCallBack() {
		@Override
		public void IapFinish(String msg) {
			FParame.CloseLoading();

			Passport.RecoverCodeDo(_activity);

			if (isMakeQRCodeLogin(_activity)) {
				Intent intent = new Intent(_activity,
						LoginService.class);
				_activity.startActivity(intent);
			}
		}
	};

	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		rootlayout = new RelativeLayout(this);
		rootlayout.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		addContentView(rootlayout, rootlayoutparams);

		thisBrowser = new MilelixWebView(this);
		thisBrowser.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams Browserparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rootlayout.addView(thisBrowser, Browserparams);

		_activity = this;
		_Context = this;

		Passport.registerCallBack(mCallBack);

		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");

		if (FParame._sdkqrcodeLoginUrl != null) {
			toast("請先登陸遊戲後繼續. ", this);
		}

		Browser();
	}

	public static void BrowserBack() {
		System.out.println("BrowserBack");
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thisBrowser.goBack();
			}
		});
	}

	public static void ReturnMainURL() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thisBrowser.loadUrl(CreateURL.CreateMilelixLoginURL(FParame
						.getLoginURL()));
			}
		});
	}

	private void Browser() {
		if (FParame._appData != null) {
			thisBrowser
					.setWebChromeClient(new MilelixWebChromeClient() {
						@Override
						public void onProgressChanged(WebView view,
								int newProgress) {
							if (!thisBrowser.isFinish) {

							}

							super.onProgressChanged(view, newProgress);
						}
					});

			thisBrowser
					.setWebViewClient(new MilelixWebClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							AnalysisUrl(url);
							return false;
						}

					});

			SetStartUpUrl();
		}
	}

	private void AnalysisUrl(String url) {
		{
			newurl = url;
		}

		if (Funmilyframework.Runup_Debug) {
			Log.d(TAG, "AnalysisUrl :" + url);
		}

		if (url.indexOf(FParame.sdkCall) == 0) {
			thisBrowser.loadData("", "text/html", "utf-8");
			Passport.start(_activity, url);
		} else {
			if (url.indexOf(FParame.UploadPic) == 0
					|| url.indexOf(FParame.REUploadPic) == 0) {
				thisBrowser.loadData("", "text/html", "utf-8");

				boolean isUpload = FParame.isUploadURL(url);
				if (isUpload) {
					FParame.UploadFile(this, StartUrl, FParame.ActivityMode,
							mCallBack);
					return;
				}
			}
			if (Passport.CheckFacebookLoginURL(url)) {
				thisBrowser.loadData("", "text/html", "utf-8");
			} else if (Passport.CheckGoogleLoginURL(url)) {
				thisBrowser.loadData("", "text/html", "utf-8");
			}
		}
	}

	private void SetStartUpUrl() {
		String autoURL = Passport.AutoLogin(_activity);
		if (autoURL == null) {
			if (isCanLoginGoogleGame) {
				CountDownTimerDialog.ShowCountDownTimerDog(_activity);
			}

			thisBrowser.loadUrl(CreateURL.CreateMilelixLoginURL(FParame
					.getLoginURL()));

			if (Funmilyframework.Runup_Debug) {
				Log.d(TAG,
						CreateURL
								.CreateMilelixLoginURL(FParame.getLoginURL()));
			}
		} else {
			thisBrowser.loadUrl(autoURL);

			if (Funmilyframework.Runup_Debug) {
				Log.d(TAG, autoURL);
			}
		}
	}

	public void IapCheck() {
		if (FParame._LoginData != null) {

			SqlLiteComm.init();
			if (isCheckIap) {
				MilelixService.StartIAP();
				isCheckIap = false;

				iapDoIt = new IapClass();
				iapDoIt.registerCallBack(iCallBack);
				iapDoIt.IapStart(_activity, 0);
			}
		}
	}

	public boolean isMakeQRCodeLogin(Activity activity) {
		if (FParame._sdkqrcodeLoginUrl != null) {
			if (FParame.QRCodeCheckClientKey(FParame._sdkqrcodeLoginUrl)) {
				return true;
			} else {
				toast(" 驗 證 錯 誤 ！", activity);
			}
		}

		return false;
	}

	public static void FacebookGameRequest(Activity act) {

		Funmilyframework.FacebookGameRequestUI(_activity,
				new FacebookGameRequestListener() {

					@Override
					public void onSuccess(String requestId,
							ArrayList<String> toIds) {
						BrowserBack();
					}

					@Override
					public void onCancel() {
						BrowserBack();
					}

					@Override
					public void onError(String err_msg) {
						BrowserBack();
						Toast.makeText(_activity.getBaseContext(), err_msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	public static void CloseWebView() {
		Log.d(TAG, "CloseWebView");

		thisBrowser.isFinish = true;
		FParame.CloseLoading();
		thisBrowser.loadUrl("about:blank");
		thisBrowser.clearHistory();
		_activity.finish();
	}

	public static void UpdateVersion(String v) {
		HashMap<String, String> _value = FParame.GetJSONObject(v);
		String update_msg = _value.get("update_msg");
		final String update_url = _value.get("update_url");

		if (update_msg == null || update_msg.equals("null")) {
			update_msg = "Please update application";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setMessage(update_msg);
		builder.setCancelable(false);
		builder.setPositiveButton(" O K ",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GoToGooglePlay(update_url);
						dialog.dismiss();
						CloseWebView();
					}
				});

		builder.create().show();
	}

	public static void GoToGooglePlay(String updateurl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData((Uri.parse(updateurl)));
		_activity.startActivity(intent);
	}

	public static void MessageDialog(String message, final String uRL) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("O K",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						thisBrowser.loadUrl(uRL);
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isMilelixDomain()) {
				if (FParame.isCanBackURL(newurl)) {
					thisBrowser.goBack();
				} else {
					thisBrowser.loadUrl(FParame.BasicUrl);
				}
			} else {

				if (thisBrowser.canGoBack()) {
					thisBrowser.goBack();
				} else {
					result = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private boolean isMilelixDomain() {
		return newurl != null &&
				FParame.GetMilelixDomain(newurl);
	}

	public void ShowBuilderView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage("Confirm Exit?").setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Funmilyframework.OnLoginError("use close");
							}
						});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public static void toast(String text, Activity act) {
		Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {

		System.out.println(" milelix onResume  ");

		if (FParame._appData == null || thisBrowser.isFinish) {
			finish();
		}

		if (FParame._sdkqrcodeLoginUrl != null) {
			toast("請先登陸遊戲後繼續. ", this);
		}
		System.out.println(" milelix onResume  ");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {

		System.out.println(" milelix onDestroy  ");

		thisBrowser.isFinish = false;
		rootlayout.removeView(thisBrowser);
		thisBrowser.setWebChromeClient(null);
		thisBrowser.setWebViewClient(null);
		thisBrowser.removeAllViews();
		thisBrowser.destroy();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 10098761) {
			BrowserBack();
		}

		if (Passport.loginUserType == "1"
				&& Passport.callbackManager != null
				&& !FacebookCore.isruning) {
			System.out.println(" Passport :" + requestCode);
			Passport.callbackManager.onActivityResult(requestCode, resultCode,
					data);
		}
		if (FacebookCore.isruning) {
			System.out.println(" FacebookCore :" + requestCode);
			FacebookCore.getInstance().onActivityResult(requestCode,
					resultCode, data);
		}

		if (iapDoIt != null) {
			boolean returnBolean = iapDoIt.IapActivityResult(requestCode,
					resultCode, data);
			if (!returnBolean) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

		if (requestCode == GoogleAuth.REQUEST_CODE_PICK_ACCOUNT
				|| requestCode == GoogleAuth.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
			System.out.println(" GoogleAuth :" + requestCode);
			GoogleAuth.onActivityResult(requestCode, resultCode, data);
		}

		System.out.println(" requestCode :" + requestCode);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged : ");
	}
}
