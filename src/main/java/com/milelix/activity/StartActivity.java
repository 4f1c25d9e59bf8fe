/*
 * Shows a white splash screen with a logo and a spinner, then loads the app's server configuration
 * before moving on to the login screen. StartApp checks the network and sends a GET request whose
 * reply goes to ConfigListener. SetMobileConfig copies the reply's URLs into FParame. On success,
 * checkAppStart polls Funmilyframework.isError and isFinish every checkTime ms until one decides
 * the outcome: either fade out and open LoginActivity, or show ErrorHandle's toast and the retry
 * button. All views and the handler are static fields set in onCreate, so the static methods only
 * work after onCreate has run.
 */
package com.milelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;

import java.io.IOException;
import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class StartActivity extends Activity {

	/**
	 * Set in onCreate; the static methods use it to reach the UI thread and to start and finish
	 * the activity.
	 */
	public static Activity _activity;
	private static String TAG = "StartActivity";

	private static ImageView imv;
	private static RelativeLayout rootlayout;
	private static Context _Context;
	private static ProgressBar pr;
	private static ImageButton retryButton;
	/**
	 * checkTime is the poll interval in milliseconds passed to postDelayed (20 ms). HideTime is
	 * the fade-out length in milliseconds (2500 ms).
	 */
	private static int checkTime = 20, HideTime = 2500;
	/**
	 * Holds the pending checkAppStart runs; onDestroy and the two final branches of checkAppStart
	 * remove them from here.
	 */
	private static Handler handler = new Handler();
	public static boolean isVideo;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and window feature are set before super.onCreate and before any content is
		// added, because the window reads them when its decor is built.
		setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		_activity = this;
		_Context = this;
		Drawable retryImage = null, logoImage = null;
		// If an asset fails to open, that drawable stays null and its view shows no image; the
		// flow continues.
		try {
			retryImage = Drawable.createFromStream(getAssets().open("milelix/images/retry.png"), null);
			logoImage = Drawable.createFromStream(getAssets().open("milelix/images/milelix.png"), null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		rootlayout = new RelativeLayout(this);
		rootlayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addContentView(rootlayout, rootlayoutparams);

		RelativeLayout.LayoutParams Imgparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Imgparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imv = new ImageView(_activity);
		imv.setBackground(logoImage);
		imv.setId(1);

		// These are raw pixel sizes, not dp, and they replace the MATCH_PARENT values given to the
		// constructor.
		Imgparams.width = (int) (81 * 6.41); // ===519
		Imgparams.height = 304;
		rootlayout.addView(imv, Imgparams);

		pr = new ProgressBar(_activity);
		retryButton = new ImageButton(_activity);
		retryButton.setBackground(retryImage);

		RelativeLayout.LayoutParams prparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		prparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		prparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The spinner and the retry button share the same bottom-centre spot, 48 px above the
		// edge; the code shows only one of them at a time.
		prparams.bottomMargin = 48;
		prparams.width = 50;
		prparams.height = 50;

		RelativeLayout.LayoutParams retryButtonparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		retryButtonparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		retryButtonparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		retryButtonparams.bottomMargin = 48;
		retryButtonparams.width = 190;
		retryButtonparams.height = 70;

		rootlayout.addView(pr, prparams);
		rootlayout.addView(retryButton, retryButtonparams);
		retryButton.setVisibility(View.GONE);

		retryButton.setOnTouchListener(new OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Clears the previous outcome first; otherwise the poller would see the old
					// isError and stop at once.
					Funmilyframework.isError = Funmilyframework.isFinish = false;
					handler.postDelayed(checkAppStart, checkTime);
					retryButton.setVisibility(View.GONE);
					pr.setVisibility(View.VISIBLE);
					StartApp();
				}
				return false;
			}

		});

		StartApp();
	}

	/**
	 * Sends a tracking event, then starts LoginActivity on the UI thread with StartUrl set to the
	 * BasicUrl from the config. It finishes the splash so Back does not return to it.
	 */
	private static void ShowLoginView() {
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
		// With no network, no request is sent; the user gets the error toast and the retry button.
		if (FParame.checkNetwork(_Context) == true) {
			GetMobileConfig();
		} else {
			FParame.ErrorString = "網絡連接異常";
			ErrorHandle();
		}
	}

	public static void GetMobileConfig() {
		// The listener is registered before the request starts, so the reply reaches
		// ConfigListener. The time parameter makes each request URL different.
		HttpConnect.register_Listener(ConfigListener);
		HttpConnect.sUrl = FParame.rootUrl + "?time=" + FParame.getThisUnixTime();
		System.out.println(HttpConnect.sUrl);
		HttpConnect.Gethttp(TAG);
	}

	static HttpListener ConfigListener = new HttpListener() {

		@Override
		public void onRequest(String Request, int ErrorCode) {
			// The reply text is handled here; ErrorCode is not read. Polling starts only after
			// GetWebConfig is called, and then waits for the framework flags to change.
			if (Funmilyframework.Runup_Debug == true) {
				Log.d(TAG, Request);
			}

			if (SetMobileConfig(Request) == true) {
				Funmilyframework.GetWebConfig(_Context, _activity);
				handler.postDelayed(checkAppStart, checkTime);
			} else {
				FParame.ErrorString = "獲取 Mobile Config 錯誤！";
				ErrorHandle();
			}
		}
	};

	// Keeps the URLs of the mobile config answer; true when every URL the SDK needs is there
	public static boolean SetMobileConfig(String Request) {
		// If parsing throws, the fields not yet assigned keep their earlier values, and
		// CheckMobileConfig alone decides the result. A key missing from the reply gives null,
		// which makes the check fail.
		try {
			HashMap<String, String> RequestValue = FParame.GetJSONObject(Request);
			FParame.AppinfoURL = RequestValue.get("AppinfoURL");
			FParame.BasicUrl = RequestValue.get("BasicUrl");
			FParame.loginUrlString = RequestValue.get("loginUrlString");
			FParame.sdkCall = RequestValue.get("sdkCall");
			FParame.APIURL = RequestValue.get("APIURL");
			FParame.serviecURL = RequestValue.get("serviecURL");
			FParame.NoteURL = RequestValue.get("NoteURL");
			FParame.RunsPayURL = RequestValue.get("RunsPayURL");
			FParame.BindUrl = RequestValue.get("BindUrl");
			FParame.UploadPic = RequestValue.get("UploadPic");
			FParame.REUploadPic = RequestValue.get("REUploadPic");
			FParame.UploadUrl = RequestValue.get("UploadUrl");
			FParame.ReUploadUrl = RequestValue.get("ReUploadUrl");
			FParame.licenseUrl = RequestValue.get("licenseUrl");
			FParame.privateUrl = RequestValue.get("privateUrl");
			FParame.FacebookLoginURLCat = RequestValue.get("FacebookLoginURLCat");
			FParame.GoogleLoginURLCat = RequestValue.get("GoogleLoginURLCat");
			FParame.FacebookFriendListURL = RequestValue.get("FacebookFriendListURL");
		} catch (Exception e) {
		}

		return CheckMobileConfig();
	}

	/**
	 * Returns true only when all eighteen FParame URL fields are non-null; an empty string still
	 * passes.
	 */
	public static boolean CheckMobileConfig() {

		if (FParame.AppinfoURL == null || FParame.BasicUrl == null || FParame.loginUrlString == null || FParame.sdkCall == null || FParame.APIURL == null || FParame.serviecURL == null
				|| FParame.NoteURL == null || FParame.RunsPayURL == null || FParame.BindUrl == null || FParame.UploadPic == null || FParame.REUploadPic == null || FParame.UploadUrl == null
				|| FParame.ReUploadUrl == null || FParame.licenseUrl == null || FParame.privateUrl == null || FParame.FacebookLoginURLCat == null || FParame.GoogleLoginURLCat == null
				|| FParame.FacebookFriendListURL == null) {
			return false;
		} else {
			return true;
		}
	}

	private static Runnable checkAppStart = new Runnable() {
		public void run() {
			// An error takes priority: if both flags are true, the error branch runs. If neither
			// flag decides the outcome yet, the runnable posts itself again, so a slow framework
			// is polled about 50 times a second.
			if ((Funmilyframework.isError == false) && (Funmilyframework.isFinish == true)) {
				handler.removeCallbacks(checkAppStart);
				HideLoadingLayout();
			} else if (Funmilyframework.isError == true) {
				imv.setVisibility(View.VISIBLE);
				ErrorHandle();
				handler.removeCallbacks(checkAppStart);
			} else {
				handler.postDelayed(this, checkTime);
			}
		}
	};

	public static void HideLoadingLayout() {

		// The alpha animation does not keep its end state, so onAnimationEnd hides rootlayout;
		// without that, the splash would flash back at full opacity before LoginActivity opens.
		AnimationSet set = new AnimationSet(false);
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(HideTime);
		set.addAnimation(animation);
		set.setAnimationListener(new Animation.AnimationListener()

		{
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
		// Runs on the UI thread because callers include the network listener. It shows whatever
		// FParame.ErrorString the caller set just before.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				toast(FParame.ErrorString, _Context); // 顯示錯誤訊息
				retryButton.setVisibility(View.VISIBLE);
				pr.setVisibility(View.GONE);
			}
		});
	}

	public static void toast(String string, Context cont) {
		Toast.makeText(cont, string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		System.out.println(" StartActivity onPause  ");
		  imv.setVisibility(View.VISIBLE);
		super.onPause();
	}

	@Override
	protected final void onDestroy() {
		System.out.println(" StartActivity   onDestroy");
			// Drops pending polls so the static runnable stops touching this activity's views
			// after it is gone.
			handler.removeCallbacks(checkAppStart);
		super.onDestroy();
	} // onDestroy
}
