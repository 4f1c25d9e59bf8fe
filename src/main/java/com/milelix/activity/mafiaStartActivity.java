/*
 * Splash activity that plays an opening video while the app checks the network and fetches the
 * mobile config and then the web config. A handler polls every 300 ms until Funmilyframework
 * reports an error or completion. On completion it fades the layout out and starts LoginActivity;
 * on error it shows a toast and a retry button. All state is static so the static callbacks can
 * reach it. isStartApp stays false while the video plays and turns true on completion, on a video
 * error or on pause, so the fade waits for both the video and the loading.
 */
package com.milelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;
import android.widget.VideoView;

import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;

import java.io.IOException;

@SuppressLint({ "ResourceAsColor", "NewApi" })
@SuppressWarnings({ "deprecation" })
public class mafiaStartActivity extends Activity {

	
	private static ImageButton retryButton;

	private static String TAG = "mafiaStartActivity";

	private static Context _Context;

	private static Activity _activity;

	// Cleared in onCreate; checkAppStart fades out only once this is true, even when loading has
	// already finished.
	private static boolean isStartApp = true;

	private static VideoView video;
	
	private static ImageView imv;
	
	
	public static boolean isVideo;

	// Fade length in milliseconds: 500, raised to 2000 when the video fails.
	private static int HideTime = 500;

	private static Handler handler = new Handler();

	private  static RelativeLayout rootlayout ;
	
	private static ProgressBar pr;
	
	// Success needs no error, loading finished and isStartApp; an error is handled whatever
	// isStartApp is. Example: loading done at 1 s with a 5 s video keeps re-posting every 300 ms
	// until onCompletion sets isStartApp.
	private static Runnable checkAppStart = new Runnable() {

		@Override
		public void run() {
			
			
			// 確認 網頁 讀取完成,或者出現錯誤的时候
			if (!Funmilyframework.isError && Funmilyframework.isFinish && isStartApp) {

				// 確認 網頁 讀取完成
				handler.removeCallbacks(checkAppStart);
				HideLoadingLayout();

			} else if (Funmilyframework.isError) {
				
				imv.setVisibility(View.VISIBLE);
				
				// The video is dropped and the logo shown before the retry button appears.
				rootlayout.removeView(video);
				
				ErrorHandle();
				handler.removeCallbacks(checkAppStart);

			}else{
				
				System.out.println(" ... ");
				
				handler.postDelayed(this, 300);
				
			}

		}

	};

	// 建立 開場影片 與 載入畫面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isStartApp = false;
		setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_activity = this;
		_Context  = this;
		Drawable logoImage = null;
		
		Drawable retryImage = null;
		
		try {

			// If an asset is missing, the drawable stays null and the views are drawn without that
			// image.
			retryImage = Drawable.createFromStream(getAssets().open("milelix/images/retry.png"), null);
			
			logoImage = Drawable.createFromStream(getAssets().open("milelix/images/milelix.png"), null);
			
			

		} catch (IOException e2) {

			// 這裡被觸發 代表組件有問題

			e2.printStackTrace();
		}

		
		// A white 50x50 box at the bottom centre with id 2012; the progress bar and retry button
		// sit ABOVE it by that id.
		RelativeLayout viewlayout = new RelativeLayout(this);

		viewlayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams viewparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewparams.width = 50;
		viewparams.height = 50;
		
		viewlayout.setId(2012);
		viewparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		viewparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		
		rootlayout = new RelativeLayout(this);
		rootlayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addContentView(rootlayout, rootlayoutparams);
		
		rootlayout.addView(viewlayout, viewparams);
		// 讀取影片檔
		video = new VideoView(this);

		// 指定檔案
		String uri = "android.resource://" + getPackageName() + "/" + FParame.Rr(this, "raw", "opening");
		video.setVideoURI(Uri.parse(uri));

		RelativeLayout.LayoutParams videoparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		videoparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		videoparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		videoparams.setMargins(1, 1, 1, 1);
		

		RelativeLayout.LayoutParams Imgparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Imgparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		
		imv  = new ImageView(_activity);
		// The logo stays hidden until the video is removed.
		imv.setBackground(logoImage);
				
		imv.setVisibility(View.GONE);
		imv.setId(1);
		
		
		
		Imgparams.width = 519;
		Imgparams.height = 304;
		
		
		rootlayout.addView(imv, Imgparams);
		
		
		pr = new ProgressBar(_activity);
		

		retryButton = new ImageButton(_activity);

		retryButton.setBackground(retryImage);
		
		
		RelativeLayout.LayoutParams prparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		prparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		prparams.addRule(RelativeLayout.ABOVE,2012);
		prparams.width = 50;
		prparams.height = 50;
		
		RelativeLayout.LayoutParams retryButtonparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		retryButtonparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		retryButtonparams.addRule(RelativeLayout.ABOVE,2012);
		retryButtonparams.width = 190;
		retryButtonparams.height = 70;
		
		
		rootlayout.addView(pr, prparams);
		rootlayout.addView(retryButton, retryButtonparams);

		
		
		// Hidden until ErrorHandle shows it.
		retryButton.setVisibility(View.GONE);

		retryButton.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Resets both framework flags and restarts polling before reloading;
					// isStartApp is set so success fades out without waiting for a video.
					Funmilyframework.isError = Funmilyframework.isFinish = false;
					handler.postDelayed(checkAppStart, 300);
					retryButton.setVisibility(View.GONE);
					pr.setVisibility(View.VISIBLE);
					isStartApp = true;
					StartApp();
				}

				// Returning false leaves the touch for other handling.
				return false;
			}

		});

		rootlayout.addView(video, videoparams);
		video.requestFocus();
		
		
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// A failed video is replaced by the logo with a longer fade; returning true marks
				// the error handled, so onCompletion is not called.
				rootlayout.removeView(video);
				HideTime = 2000;
				isStartApp = true;
				imv.setVisibility(View.VISIBLE);
				
				
				return true;
			}
		});
		
		

		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isStartApp = true;
				video.stopPlayback();

			}
		});
		
		// Loading starts before polling and playback so both run alongside the video.
		StartApp();
		

		handler.postDelayed(checkAppStart, 300);
		video.start();

		super.onCreate(savedInstanceState);
	}

	/**
	 * 顯示登入藍圖
	 */
	private static void ShowLoginView() {

		// Reports the game start, then starts LoginActivity on StartUrl BasicUrl and finishes this
		// activity, so back does not return here.
		ADTracker.SendGoogleStartGame(_activity);

		_activity.runOnUiThread(new Runnable() {

			public void run() {

				
					LoginActivity.StartUrl = FParame.BasicUrl;
					Intent i = new Intent(_activity, LoginActivity.class);
					_activity.startActivity(i);
					_activity.finish();
				
			}
		});
	}

	public static void StartApp() {
	
		
		// With no network, the error path runs at once and no request is sent.
		if (FParame.checkNetwork(_Context)) {
			GetMobileConfig();
		} else {

			
			FParame.ErrorString = "網絡連接異常";
			ErrorHandle();
		}

	}

	// 先讀取 mobile config (同 StartActivity.GetMobileConfig), 再讀取 app info
	public static void GetMobileConfig() {
		// The listener is registered before the request; the time parameter makes each URL
		// distinct.
		HttpConnect.register_Listener(ConfigListener);
		HttpConnect.sUrl = FParame.rootUrl + "?time=" + FParame.getThisUnixTime();
		HttpConnect.Gethttp(TAG);
	}

	static HttpListener ConfigListener = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {
			// If the config parses, GetWebConfig continues the loading, and checkAppStart watches
			// its flags; otherwise the error path runs.
			if (StartActivity.SetMobileConfig(Request)) {
				Funmilyframework.GetWebConfig(_Context, _activity);
			} else {
				FParame.ErrorString = "獲取 Mobile Config 錯誤！";
				ErrorHandle();
			}
		}
	};

	/**
	 * 将载入画面渐变消失
	 **/
	public static void HideLoadingLayout() {

		// Fades from fully opaque to transparent over HideTime, then hides the layout and opens
		// the login view.
		AnimationSet set = new AnimationSet(false);
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(HideTime);
		set.addAnimation(animation);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rootlayout.setVisibility(View.GONE);
				ShowLoginView();
			}
		});
		rootlayout.startAnimation(set);
	}
	
	

	public static void ErrorHandle() {

		// Posted to the UI thread so it can be called from any thread: toasts ErrorString, shows
		// retry and hides the progress bar.
		_activity.runOnUiThread(new Runnable() {

			public void run() {

				toast(FParame.ErrorString, _Context);
				retryButton.setVisibility(View.VISIBLE);
				pr.setVisibility(View.GONE);
				
			}
		});
	}

	

	/**
	 * 用來顯示dialog 提示文字訊息
	 * 
	 * */
	public static void toast(String text, Context cont) {
		Toast.makeText(cont, text, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {
		
		System.out.println(" StartActivity onPause  ");
		// Leaving the screen drops the video and shows the logo, and isStartApp lets the fade
		// proceed once loading completes.
		imv.setVisibility(View.VISIBLE);
		rootlayout.removeView(video);
		isStartApp = true;
		super.onPause();
	}

	@Override
	protected final void onDestroy() {
		
		System.out.println(" StartActivity   onDestroy");
		// Stops polling so checkAppStart cannot run after the activity is destroyed.
		handler.removeCallbacks(checkAppStart);
		super.onDestroy();

	}

}
