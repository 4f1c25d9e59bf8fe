/*
 * Shows a full-screen, back-proof dialog holding a web view built in code and loads a login URL
 * that carries the game sign and a timestamp. After every page load, injected JavaScript passes
 * the page markup to the showSource bridge method. The first call strips head and body tags: "1"
 * counts as success and anything else, or nothing, as failure. It then shows a modal alert.
 * Pressing OK clears the stored QR login URL, opens the QR code browser on success only, dismisses
 * the dialog and calls LoginService.thisClose. XMessageDialog runs the same closing steps without
 * any alert.
 */
package com.milelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;
import com.milelix.webview.MilelixWebChromeClient;
import com.milelix.webview.MilelixWebClient;
import com.milelix.webview.MilelixWebView;

public class WebLogin {

	
	// 用標來記錄 此活動現在 是否 是確認模式
	boolean isruning = false;
	
	/**
	 * Set by showSource for any result other than "1"; read and reset to false when the closing
	 * steps run.
	 */
	boolean isFailed = false;
	
	// 暫存 啟動活動的 內容物件
	private Activity _activity;
	private Context context;

	// 遊戲官網 起始地址
	public String StartUrl;
	
	private MilelixWebView ThisBrowser;
	
	// 圖層 對話框
	Dialog puppyDialog;

	/**
	 * Static, and replaced on every ShowWebLoginDog call.
	 */
	public static RelativeLayout rootlayout;


	/**
	 * show the web
	 * 
	 * @param activity
	 */

	@SuppressLint("SetJavaScriptEnabled")
	public void ShowWebLoginDog(Activity activity, String value) {
		

		
		_activity = activity;
		context = activity;
		MilelixWebView.isFinish = false;
		
	
		
		puppyDialog = new Dialog(context,android.R.style.Theme_NoTitleBar_Fullscreen);
		puppyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		
		rootlayout = new RelativeLayout(_activity);
		LayoutParams rootlayoutparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		puppyDialog.addContentView(rootlayout, rootlayoutparams);

		
		puppyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Back is consumed with no action, so only the OK button of MessageDialog
				// dismisses this dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

					
					return true;
				}

				return false;
			}
		});

		ThisBrowser = new MilelixWebView(_activity);
		ThisBrowser.getSettings().setJavaScriptEnabled(true);
		// The name "local_obj" must match the JavaScript injected in onPageFinished.
		ThisBrowser.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		
		LayoutParams Browserparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);		
		rootlayout.addView(ThisBrowser,Browserparams);
		
		
		ThisBrowser.setWebChromeClient(new MilelixWebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// While isFinish is false, the loading indicator shows below 100 percent progress
				// and closes at 100.
				if (!MilelixWebView.isFinish) {
					if (progress == 100) {
						FParame.CloseLoading();
					} else {					
						FParame.showLoading(_activity,"    Please wait ......  ");																			
					}
				}
				super.onProgressChanged(view, progress);

			}
		});

		ThisBrowser.setWebViewClient(new MilelixWebClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return false;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Wraps the html innerHTML in head tags, which showSource strips again before
				// comparing.
				view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}

		});
		ThisBrowser.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}
				return false;
			}

		});

		puppyDialog.show();

		ThisBrowser.loadUrl(GetLoginUrl(value));

	}

	/**
	 * Appends with "&", so mainurl is expected to carry a query already: "a?x=1" becomes
	 * "a?x=1&game_sign=<sign>&time=<unix time>".
	 */
	protected String GetLoginUrl(String mainurl) {

		System.out.println(mainurl+"&game_sign="+Funmilyframework.Game_Sign);
		
	
		return mainurl+"&game_sign="+Funmilyframework.Game_Sign+"&time="+FParame.getUnixTime();
		
	}

	

	final class InJavaScriptLocalObj {
		
		@JavascriptInterface
		public void showSource(String html) {   
			
			System.out.println("====>html="+html);
			
			// isruning is never reset here, so only the first page result per instance is
			// reported.
			if(isruning==false){
				String message;
				isruning =true;
				
				// Example: "<head><head></head><body>1</body></head>" becomes "1", which counts as
				// success.
				String valueString = html.replace("<head>", "").replace("</head>", "").replace("</body>", "").replace("<body>", "");
				
				if(valueString.length()>0){
				
					if(valueString.equals("1")){
						message="登陸完成，請回到瀏覽器上繼續。";
					}else{
						isFailed =true;
						message="操作失敗。";
					}
					
				}else{
					isFailed =true;
					message="操作失敗。";
				}
				 				
				
				MessageDialog(message); 
			}
			

		}
	}

	public  void MessageDialog(final String message) {

			// Not cancelable, so the user must press OK to run the closing steps.
			_activity.runOnUiThread(new Runnable() {

				public void run() {

					AlertDialog.Builder dialog = new AlertDialog.Builder(_activity);
					dialog.setMessage(message);
					dialog.setCancelable(false);
					dialog.setPositiveButton("O K", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							FParame._sdkqrcodeLoginUrl = null;
							
							if(isFailed==false){
								FParame.OpenQRCodeBrowser(_activity);
							}
							
							// Reset so that a later result starts from success.
							isFailed = false;
							
							dialog.dismiss();
							puppyDialog.dismiss();
							
							LoginService.thisClose();
								
							
						}
					});

					dialog.create().show();
				}
			});
		
	}

	/**
	 * Runs the OK-button steps directly, with no alert and without dismissing puppyDialog.
	 */
	public void XMessageDialog(final String message) {

		
				
				FParame._sdkqrcodeLoginUrl = null;
				
				if(isFailed==false){
					FParame.OpenQRCodeBrowser(_activity);
				}
				
				isFailed = false;
				
				
				LoginService.thisClose();
				
		
		
	}

	public static void toast(String text,Activity thisa) {
		Toast.makeText(thisa, text, Toast.LENGTH_SHORT).show();
	}

}
