/*
 * Hosts a native game engine inside one Android activity and connects it to the platform. Native
 * entry points, SDK callbacks and worker threads post UIEvent objects to the shared EventQueue. A
 * Handler timer on the main thread drains that queue in execUIRequest, which attaches or detaches
 * overlay views, drives billing, GPS, gyro, vibration and Noah banners, and forwards touch and key
 * input to native functions. onCreate builds the views and calls onCreateNDK. onResume queues a
 * resume that completes only when the screen is unlocked and correctly oriented, onPause detaches
 * every view, and onFinished tears down once. Purchases are checked with a game server on a worker
 * thread before they are consumed.
 */
package jp.co.obranix.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milelix.listener.MilelixRechargeListener;
import com.milelix.main.Funmilyframework;
import com.milelix.main.MainButton;
import com.milelix.tools.ScreenSize;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.partytrack.sdk.Track;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.co.CAReward_Ack.CARAdIdManager;
import jp.co.CAReward_Media.CARMIntent;
import jp.co.cyberagent.adteck.SDK;
import jp.co.obraria.android.agreement.AgreementDialog;
import jp.co.obraria.android.minors.MinorsDialogListener;
import jp.co.obraria.android.minors.MinorsDialogManager;
import jp.co.obranix.framework.crypto.AES;
import com.milelix.util.IabBroadcastReceiver;
import com.milelix.util.IabHelper;
import com.milelix.util.IabResult;
import com.milelix.util.Inventory;
import com.milelix.util.Purchase;
import jp.noahapps.sdk.Noah;

import net.adways.appdriver.sdk.ADAService;

import org.json.JSONObject;

/**
 * Implements Runnable so the activity itself is the UI timer task posted to handler_, and the Noah
 * listener interfaces so SDK results arrive on the methods near the end of the class.
 */
public class GameActivity extends Activity implements Runnable, Noah.OnConnectedListener, Noah.OnDeletedListener, Noah.On15minutesListener, Noah.OnBannerViewListener,
		Noah.OnReviewListener, Noah.OnRewardViewListener, Noah.OnBannerListener, Noah.OnCommittedListener, Noah.OnGUIDListener {

	static {
		// Loads the native library before any native method below can be bound; a failure is
		// swallowed, so an absent library only shows up as an UnsatisfiedLinkError at the first
		// native call.
		try {
			System.loadLibrary("game");
		} catch (Throwable e) {
		}
	}

	/*
	 * JNI Functions
	 */
	public native static void onCreateNDK(byte[] filesDir, byte[] osVer, byte[] model, AssetManager as);

	/**
	 * Native lifecycle order as driven here: onCreateNDK in onCreate, onStartNDK once the GL size
	 * is known, onResumeNDK and onSuspendNDK around each resume and pause, then onEndNDK followed
	 * later by onDestroyNDK during teardown.
	 */
	public native static void onDestroyNDK();

	public native static void onEndNDK();

	public native static void onStartNDK(int width, int height);

	public native static void onSuspendNDK();

	public native static void onResumeNDK(byte[] linkParameter);

	/**
	 * Called once per timer tick at the very end of execUIRequest, after queued events and audio
	 * have been processed.
	 */
	public native static void onUITimerNDK();

	/**
	 * Touch callbacks get the pointer id and coordinates truncated to int; they are only called
	 * from execUIRequest, never straight from onTouchEvent.
	 */
	public native static void onTouchDownNDK(int tid, int x, int y);

	public native static void onTouchMoveNDK(int tid, int x, int y);

	public native static void onTouchUpNDK(int tid, int x, int y);

	public native static void onKeyDownNDK(int keyCode);

	public native static void onKeyUpNDK(int keyCode);

	/**
	 * Strings cross to native code as String.getBytes results, so they use the platform default
	 * charset.
	 */
	public native static void onImeFinishedNDK(byte[] text);

	public native static void onImeCanceledNDK();

	public native static void onBrowserClosedNDK(byte[] result, byte[] inAppParam, byte[] cookie);

	static native void onOfferwallEndNDK();

	public native static void onAccountChoosenNDK(byte[] uid);

	public native static void onAccountCanceledNDK();

	public native static void onProfileFinishedNDK(byte[] name, int gender); // name
																				// :
																				// UTF-8

	public native static void onProfileIgnoredNDK(byte[] name, int gender); // name
																				// :
																				// UTF-8

	public native static void onProfileCanceledNDK();

	public native static void onDialogYesNDK();

	public native static void onDialogNoNDK();

	static native void onIABFinished(int resultCode, int money);

	static native void onFinishVideo();

	public native static void setEnableGyro(boolean enable);

	public native static void onUpdateGyro(float roll, float pitch, float yaw);

	/**
	 * Return parameter arrays read by position in the offerwall handlers: AppDriver needs at least
	 * one element, the media id, and CAReward at least six.
	 */
	static native String[] getAppDriverParamNDK();

	static native String[] getCARewardParamNDK();

	public native static String nameLengthFilterNDK(byte[] text);

	public native static String inputFilterNDK(byte[] text);

	public native static String inputableFilterNDK(byte[] text);

	/**
	 * Takes longitude first, then latitude, both narrowed from double to float.
	 */
	static native void updateGlobalPositoinNDK(float longitude, float latitude);

	static native void notifyLocationErrorNDK(int reason);

	/**
	 * Pushed with all four flags false on every pause, and with the live SDK flags after each
	 * successful Noah connection.
	 */
	static native void notifyNoahState(boolean connect, boolean banner, boolean bannerWall, boolean offer);

	static native void notifyNoahRewardNum(int numReward);

	static native void notifyNewNoahOffer(boolean hasNewOffer);

	static native void notifyNoahPassReviewNDK(int result);

	static native void notifyNoahPassBannerNDK(int result);

	/**
	 * Receives the push registration id, either from the blocking attempt in onCreate or from the
	 * background task.
	 */
	public native static void registerIdNDK(byte[] regId);

	public native static void sendCheatDeviceReport(boolean isCheatDevice);

	/*
	 * Constants
	 */
	private static final int maxInputNum_ = 20;

	/*
	 * InputText Display Mode
	 */
	private static final int InputTextDisplayModeAny = 0;
	/**
	 * Display mode from startInputText; only the password value changes behaviour, turning on the
	 * third argument of InputTextView.start.
	 */
	private static final int InputTextDisplayModePassword = 1;

	/*
	 * InputText Input Mode
	 */
	private static final int InputTextInputModeNumber = 0;
	private static final int InputTextInputModeAlphabet = 1;
	private static final int InputTextInputModeKana = 2;

	/*
	 * UI ThreadTimer
	 */
	private static final int IntervalAtSleep = 66;

	/*
	 * GPS
	 */
	private static final int GpsStIdle = 0;
	private static final int GpsStPrepare = 1;
	private static final int GpsStRunning = 2;
	private static final int GpsStFinished = 3;
	private static final int GpsStError = 4;

	/**
	 * Reason codes sent to notifyLocationErrorNDK: a general failure or a provider out of service,
	 * no enabled provider, and mock locations allowed in the system settings.
	 */
	private static final int GpsRcNone = 0;
	private static final int GpsRcError = 1;
	private static final int GpsRcNoPermission = 2;
	private static final int GpsRcDebugMode = 3;

	/**
	 * Review progress values sent to notifyNoahPassReviewNDK; every review result that onReview
	 * handles reports the finished value.
	 */
	private static final int NoahPassReviewIdle = 0;
	private static final int NoahPassReviewRunning = 1;
	private static final int NoahPassReviewFinished = 2;
	
	/**
	 * Banner outcomes sent to notifyNoahPassBannerNDK: finished after the SDK reports code 903
	 * while the game runs, error when no banner can be shown.
	 */
	private static final int NoahPassBannerFinished = 2;
	private static final int NoahPassBannerError = 3;

	/*
	 * IAP
	 */
	static final int IABResultCodePurchasing = 4;

	/**
	 * Result codes passed to onIABFinished through TypeIABFinished events. Purchasing is reported
	 * when a purchase hit an already-owned item and the pending items were consumed in its place.
	 */
	static final int IABResultCodeSuccess = 0;

	static final int IABResultCodeError = 1;

	static final int IABResultCodeCanceled = 2;

	static final int IABResultCodeNoPermission = 3;

	static final int IABResultCodeProductError = 5;

	/**
	 * Network error means httpPost returned null, from a failed connection or a non-200 status;
	 * server error means the server answered with a result other than 0 or 1.
	 */
	static final int IABResultCodeNetworkError = 6;

	static final int IABResultCodeServerError = 7;


	/*
	 * Members
	 */
	public static String MilelixGameAccount;
	public static String IplayuId;

	/**
	 * Current instance, set early in onCreate and cleared at the end of onFinished; the static
	 * entry points use it, and onFinished only tears down while it still points at this.
	 */
	private static GameActivity activity_;

	private GLView gl_;
	private BrowserView browser_;

	private RelativeLayout layout_;

	/**
	 * Noah reward popup container and its params, built in onCreate; the reward view sits in it
	 * for three seconds after onRewardView succeeds.
	 */
	private RelativeLayout.LayoutParams npRewardLayoutParam_;
	private RelativeLayout.LayoutParams npRewardViewParam_;
	private RelativeLayout npRewardLayout_;

	/**
	 * The banner view is nested in bannerChildLayout_, which is nested in bannerParentLayout_,
	 * which is added bottom-centred to layout_.
	 */
	private LinearLayout bannerChildLayout_;
	private RelativeLayout bannerParentLayout_;

	/**
	 * Full-screen image shown while the device is in the wrong orientation; the bitmap is loaded
	 * lazily from assets and recycled once play resumes.
	 */
	private ImageView orientationView_;
	private Bitmap orientationImage_;

	/**
	 * Orientation the manifest entry asks for, portrait or landscape; compared with the current
	 * configuration on each resume.
	 */
	private int enableOrientation_;
	/**
	 * Starts true and turns false for good if orientation.png cannot be loaded, so the asset is
	 * tried only once.
	 */
	private boolean isExistOrientationImage_;

	/**
	 * True between a completed resume and the next pause; selects the faster timer period in run.
	 */
	private boolean isRunning_;

	/**
	 * Ticks left before a resume may complete once orientation is right; it is refilled every tick
	 * while the device is locked or wrongly oriented.
	 */
	private int resumeWaitCnt_;

	/**
	 * Layout params reused each time the text box is attached; inputTextLoc_ holds the requested
	 * x, y, width and height, where a width or height of zero or less means fill the GL view on
	 * that axis.
	 */
	private final RelativeLayout.LayoutParams inputTextParam_ = new RelativeLayout.LayoutParams(0, 0);

	private boolean inputTextVisible_ = true;
	private int inputTextFontSize_ = 24;
	private final int[] inputTextLoc_ = new int[4];
	/**
	 * Same scheme as the text box, applied to the embedded browser.
	 */
	private final RelativeLayout.LayoutParams browserParam_ = new RelativeLayout.LayoutParams(0, 0);

	private final int[] browserLoc_ = new int[4];
	/**
	 * Offerwall and profile params get their real sizes on the first completed resume, from the GL
	 * view size.
	 */
	private final RelativeLayout.LayoutParams offerwallParam_ = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	private final RelativeLayout.LayoutParams chooseAccountParam_ = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	private final RelativeLayout.LayoutParams profileParam_ = new RelativeLayout.LayoutParams(0, 0);

	private final RelativeLayout.LayoutParams dialogParam_ = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	private final RelativeLayout.LayoutParams indicatorParam_ = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	/**
	 * Push messaging: senderId_ comes from the SENDER_ID field of a GCMIntentService class listed
	 * in the manifest, regId_ from registering with that sender.
	 */
	private GoogleCloudMessaging gcm_ = null;
	private String senderId_ = "";
	private String regId_ = "";
	/**
	 * Passed to onResumeNDK when a resume completes and cleared on each pause, so a value set
	 * before a resume reaches native code at most once.
	 */
	public static String linkParameter = "";

	/**
	 * Overlay flags: onPause detaches the views but keeps these, so the resume path re-attaches
	 * exactly the overlays that were open.
	 */
	private boolean hasOfferwall;
	/**
	 * wentToOfferwall_ and wentToVideo_ mark that another activity was launched; the next
	 * completed resume clears them and reports the end of the offerwall or video.
	 */
	private boolean wentToOfferwall_;
	private boolean nowBrowsing_;
	private boolean nowChoosingAccount_;
	private boolean nowProfileEditting_;
	private boolean wentToVideo_;
	private boolean hasDialog_;
	private boolean hasIndicator_;
	private boolean nowInputingText_;

	/**
	 * Floating button size, overwritten by density in initializeBtnSize; 200 remains for densities
	 * not listed there.
	 */
	private int normal_btn_width = 200;
	private int normal_btn_height = 200;

	/**
	 * Last position of each pointer id, two floats per id for up to maxInputNum_ pointers; move
	 * events are posted only when a pointer actually moved.
	 */
	private final float[] touch_ = new float[maxInputNum_ * 2];
	/**
	 * Created with the activity on the main thread; runs the UI timer and the consume requests
	 * posted from the purchase worker thread.
	 */
	private final Handler handler_ = new Handler();
	/**
	 * Timer period in ms while running, set by setUIInterval and never below 1; when not running,
	 * the 66 ms sleep period is used.
	 */
	private int intervalAtAlive_ = IntervalAtSleep;

	/**
	 * Events taken from EventQueue but not yet handled; a resume that cannot complete stays at the
	 * head and holds later events back until a later tick.
	 */
	private final Queue<UIEvent> uiQ_ = new LinkedList<UIEvent>();

	private boolean isInitedUI_;
	private boolean isInitedGL_;
	/**
	 * Wait after orientation becomes right, turned into ticks as 500 / 66 = 7, about 462 ms at the
	 * sleep period.
	 */
	private int resumeWaitInterval_ = 500;
	private UIDialog dialog_;
	private ProfileView profile_;
	private AccountDialog chooseAccount_;
	private OfferwallView offerwall_;
	private InputTextView inputText_;
	private Indicator indicator_;

	/*
	 * Gyro
	 */
	private SensorManager sensorManager_;
	/**
	 * Listener built in onCreateGyro; isRunningGyro_ records that native code asked for gyro data
	 * and survives pauses so onResumeGyro can register again.
	 */
	private SensorEventListener gyroSensorListener_;
	private boolean isRunningGyro_;

	/*
	 * GPS
	 */
	private LocationManager locationmanager_;
	private LocationListener locationListener_;
	/**
	 * True while native code wants location; onPause removes updates but keeps it, so the next
	 * resume requests GPS again, while any location error clears it.
	 */
	private boolean isHandlingLocation_;

	/*
	 * IAB
	 */
	private IabHelper iabHelper_;
	private IabBroadcastReceiver iabBroadcastReceiver_;
	/**
	 * Request code for the store purchase flow, a 16-bit hash of the package name from
	 * onCreateIAB.
	 */
	private int iabRequestId_;
	/**
	 * Amount handed to purchase and reported to onIABFinished with every TypeIABFinished event.
	 */
	public static int get_money_to_game;

	/**
	 * Pending-purchase check: unconsumed items go to the server exchange without notifying native
	 * code; with none, or if the query fails, billing simply returns to the enabled state.
	 */
	private final IabHelper.QueryInventoryFinishedListener gotInventoryListener_ = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isSuccess()) {
				List<Purchase> purchase = inventory.getAllPurchases();
				if (!purchase.isEmpty()) {
					exchangeMoney(purchase, pendingProductConsumeFinishedListener_, false);
				} else {
					EventQueue.postUIEvent(new UIEvent(UIEvent.TypeIABEnabled));
				}
			} else {
				EventQueue.postUIEvent(new UIEvent(UIEvent.TypeIABEnabled));
			}
		}
	};

	/**
	 * After pending items are consumed, billing returns to enabled whatever the individual consume
	 * results were.
	 */
	private final IabHelper.OnConsumeMultiFinishedListener pendingProductConsumeFinishedListener_ = new IabHelper.OnConsumeMultiFinishedListener() {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			EventQueue.postUIEvent(new UIEvent(UIEvent.TypeIABEnabled));
		}
	};

	/**
	 * Success sends the single purchase through exchangeMoney with native notification. An
	 * already-owned item starts an inventory query to settle older items; a cancel from the store
	 * or from the helper reports canceled, anything else error.
	 */
	private final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener_ = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isSuccess()) {
				List<Purchase> purchaseList = new LinkedList<Purchase>();
				purchaseList.add(purchase);
				exchangeMoney(purchaseList, purchasedConsumeFinishedListener_, true);
			} else {
				if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					try {
						iabHelper_.queryInventoryAsync(gotInventoryListenerAtPurchasing_);
					} catch (Throwable e) {
					}
				} else {
					UIEvent e = new UIEvent(UIEvent.TypeIABFinished);
					if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED || result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
						e.code = IABResultCodeCanceled;
					} else {
						e.code = IABResultCodeError;
					}
					EventQueue.postUIEvent(e);
				}
			}
		}
	};

	/**
	 * Reports success only if every consume result succeeded, so one failure turns the whole batch
	 * into an error; an empty result list counts as success.
	 */
	private final IabHelper.OnConsumeMultiFinishedListener purchasedConsumeFinishedListener_ = new IabHelper.OnConsumeMultiFinishedListener() {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			boolean result = true;
			for (int i = 0; i < results.size(); ++i) {
				IabResult cr = results.get(i);
				if (cr.isFailure()) {
					result = false;
				}
			}
			if (result) {
				UIEvent e = new UIEvent(UIEvent.TypeIABFinished);
				e.code = IABResultCodeSuccess;
				EventQueue.postUIEvent(e);
			} else {
				UIEvent e = new UIEvent(UIEvent.TypeIABFinished);
				e.code = IABResultCodeError;
				EventQueue.postUIEvent(e);
			}
		}
	};

	/**
	 * Same as gotInventoryListener_, but its consume listener reports the purchasing code so
	 * native code learns the purchase ended with older items settled.
	 */
	private final IabHelper.QueryInventoryFinishedListener gotInventoryListenerAtPurchasing_ = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isSuccess()) {
				List<Purchase> purchase = inventory.getAllPurchases();
				if (!purchase.isEmpty()) {
					exchangeMoney(purchase, pendingProductConsumeFinishedListenerAtPurchasing_, true);
				} else {
					EventQueue.postUIEvent(new UIEvent(UIEvent.TypeIABEnabled));
				}
			} else {
				EventQueue.postUIEvent(new UIEvent(UIEvent.TypeIABEnabled));
			}
		}
	};

	private final IabHelper.OnConsumeMultiFinishedListener pendingProductConsumeFinishedListenerAtPurchasing_ = new IabHelper.OnConsumeMultiFinishedListener() {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			UIEvent e = new UIEvent(UIEvent.TypeIABFinished);
			e.code = IABResultCodePurchasing;
			EventQueue.postUIEvent(e);
		}
	};

	/**
	 * None until TypeIABPrepare, Initializing during helper setup, then Enable or Disable. Enable
	 * turns Running while a purchase or pending check is in flight and goes back on TypeIABEnabled
	 * or TypeIABFinished.
	 */
	private int iabState_;
	private int IABStateNone = 0;
	private int IABStateInitializing = 1;
	private int IABStateEnable = 2;
	private int IABStateRunning = 3;
	private int IABStateDisable = 4;

	/*
	 * Obraria
	 */
	private AgreementDialog cyAgreementDialog_;
	private MinorsDialogManager cyMinorsDialogManager_;

	/**
	 * Result of the recharge started by purchase: action code 0 reports an error, 1 posts
	 * TypeIABFinished with no code set, and other codes post nothing.
	 */
	MilelixRechargeListener RunupRechListener = new MilelixRechargeListener() {
		@Override
		public void onRecharge(int ActionCode) {
			if (ActionCode == 0) {

				UIEvent e = new UIEvent(UIEvent.TypeIABFinished);
				e.code = IABResultCodeError;
				EventQueue.postUIEvent(e);
			} else if (ActionCode == 1) {

				UIEvent e = new UIEvent(UIEvent.TypeIABFinished);
				EventQueue.postUIEvent(e);
			}
		}
	};

	/**
	 * Null once onFinished has run.
	 */
	public static Activity getActivity() {
		return activity_;
	}

	/**
	 * Builds state in a fixed order: native state first, since it needs the files path and assets,
	 * then push registration, audio, billing, the root layout, the overlay views and the gyro. Any
	 * throw in that block finishes the activity; the location setup after it may fail on its own.
	 */
	protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		// Finishes the activity held in RootActivity.instance before this one sets itself up.
		RootActivity.instance.finish();

		try {
			// Class.forName throws when the agreement SDK is absent, leaving hasObraria false so
			// the dialog events answer with default results.
			if (Class.forName("jp.co.obraria.android.agreement.AgreementDialog") != null) {
				hasObraria = true;
			}
		} catch (Throwable e) {
		}
		try {
			activity_ = this;

			Utils.onStart(this);

			// Window features must be requested before setContentView, which comes further down.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			Funmilyframework.register_recharge_listener(RunupRechListener);

			// Landscape unless this activity's manifest entry asks for portrait; a failed lookup
			// keeps landscape.
			enableOrientation_ = Configuration.ORIENTATION_LANDSCAPE;
			try {

				PackageManager pm = this.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
				for (ActivityInfo ai : pi.activities) {
					if (ai.name.equals(this.getLocalClassName())) {
						if (ai.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
							enableOrientation_ = Configuration.ORIENTATION_PORTRAIT;
						} else {
							enableOrientation_ = Configuration.ORIENTATION_LANDSCAPE;
						}
						break;
					}
				}
			} catch (Throwable e) {
			}
			setRequestedOrientation(enableOrientation_ == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			// Native code gets the files directory with a trailing slash; a path ending in files
			// becomes files/.
			String appPath = getFilesDir().toString();
			if (!appPath.isEmpty()) {
				if (appPath.charAt(appPath.length() - 1) != '/') {
					appPath += '/';
				}
			}
			String osVer = Build.VERSION.RELEASE;
			String model = Build.MODEL;
			onCreateNDK(appPath.getBytes(), osVer.getBytes(), model.getBytes(), getAssets());

			// Looks for a service whose simple name is GCMIntentService and reads its public
			// static SENDER_ID by reflection; if either lookup throws, senderId_ stays empty.
			try {
				PackageManager pm = this.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_SERVICES);
				Class<?> GCMIntentServiceClass = null;
				for (ServiceInfo si : pi.services) {
					String sv = "";
					int p = si.name.lastIndexOf('.');
					if (p >= 0) {
						sv = si.name.substring(p + 1);
					}
					if (sv.equals("GCMIntentService")) {
						GCMIntentServiceClass = Class.forName(si.name);
						break;
					}
				}
				if (GCMIntentServiceClass == null) {
					throw new RuntimeException("Not Found `GCMIntentService` Class!!");
				}

				Field f = GCMIntentServiceClass.getField("SENDER_ID");
				if (f == null) {
					throw new RuntimeException("Not Found `SENDER_ID` variable!!");
				}
				senderId_ = (String) f.get(null);
			} catch (Throwable e) {
			}
			// Tries a blocking registration first; if it throws or gives an empty id,
			// registerInBackground tries again on a worker thread.
			try {
				gcm_ = GoogleCloudMessaging.getInstance(this);
				regId_ = gcm_.register(senderId_);
			} catch (Throwable e) {
			}
			if (!regId_.equals("")) {
				registerIdNDK(regId_.getBytes());
			} else {
				registerInBackground();
			}
			// A system string equal to sync, in any case, selects synchronous BGM or sound
			// effects; a lookup failure leaves both false.
			boolean isSyncBgm = false;
			boolean isSyncSe = false;
			try {
				isSyncBgm = Utils.getSystemString("SYS:BGM").toLowerCase().equals("sync");
				isSyncSe = Utils.getSystemString("SYS:SE").toLowerCase().equals("sync");
			} catch (Throwable e) {
			}
			AudioPlayer.onLoad(isSyncBgm, isSyncSe);
			// Starts the new instance with an empty EventQueue so nothing left in it is handled
			// against the new views.
			EventQueue.clear();
			onCreateIAB();

			layout_ = new RelativeLayout(this);
			setContentView(layout_);

			npRewardLayout_ = new RelativeLayout(this);
			npRewardLayout_.setGravity(Gravity.TOP | Gravity.LEFT);
			npRewardLayoutParam_ = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			npRewardViewParam_ = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			bannerParentLayout_ = new RelativeLayout(this);
			bannerChildLayout_ = new LinearLayout(this);

			orientationView_ = new ImageView(this);
			orientationImage_ = null;
			isExistOrientationImage_ = true;

			isRunning_ = false;

			gl_ = new GLView(this);
			gl_.onCreate();

			inputText_ = new InputTextView(this);
			inputText_.onCreate();
			browser_ = new BrowserView(this);
			browser_.onCreate();
			offerwall_ = new OfferwallView(this);
			offerwall_.onCreate(enableOrientation_);
			chooseAccount_ = new AccountDialog(this);
			chooseAccount_.onCreate();
			profile_ = new ProfileView(this);
			profile_.onCreate();
			dialog_ = new UIDialog(this);
			dialog_.onCreate();
			indicator_ = new Indicator(this);
			indicator_.onCreate();
			onCreateGyro();

			// The Noah debug flag comes from native code and the SDK is used only from Ice Cream
			// Sandwich on; the offer view orientation argument is 0 for portrait, 1 for landscape.
			noahGUID_ = "";
			Noah.setDebugMode(isNoahPassDebugMode());
			isSupportedNoahSDK_ = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
			Noah.setOfferWebViewOrientation(enableOrientation_ == Configuration.ORIENTATION_PORTRAIT ? 0 : 1);
			ShowMainButton();
		} catch (Throwable e) {
			this.finish();
			return;
		}
		// Outside the main try, so a failure here leaves locationmanager_ null and requestGPS then
		// does nothing.
		try {
			locationmanager_ = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationListener_ = new LocationListener() {
				// Each fix goes to native code, then updates are requested again through
				// requestGPS, which also rechecks the mock-location setting.
				public void onLocationChanged(Location location) {
					updateGlobalPositoinNDK((float) location.getLongitude(), (float) location.getLatitude());
					requestGPS();
				}

				public void onProviderDisabled(String provider) {
				}

				public void onProviderEnabled(String provider) {
				}

				// Only OUT_OF_SERVICE stops location handling; temporary outages and availability
				// changes are ignored.
				public void onStatusChanged(String provider, int status, Bundle extras) {
					switch (status) {
					case LocationProvider.OUT_OF_SERVICE:
						notifyLocationError(GpsRcError);
						break;
					case LocationProvider.TEMPORARILY_UNAVAILABLE:
						break;
					case LocationProvider.AVAILABLE:
						break;
					}
				}
			};
			isHandlingLocation_ = false;
		} catch (Throwable e) {
		}
	}

	/**
	 * Shows the movable main button at the density-based size, with a bottom padding of 100 and
	 * none on the other sides.
	 */
	private void ShowMainButton() {

		boolean is_can_move = true;
		initializeBtnSize();
		int padding_left = 0;
		int padding_top = 0;
		int padding_right = 0;
		int padding_bottom = 100;

		MainButton.MemberButton(activity_, is_can_move, normal_btn_height, normal_btn_width, padding_left, padding_top, padding_right, padding_bottom);

	}

	/*
	 * Button size decided by dpi.
	 */
	private void initializeBtnSize() {

		// Densities not listed keep the previous size, 200 by default; for example an XHIGH screen
		// gets a 90 by 90 button, and 680 is matched as a literal value.
		ScreenSize sc_size = ScreenSize.getInstance(activity_);
		int _density = sc_size.getDensityDpi();

		switch (_density) {
		case DisplayMetrics.DENSITY_LOW: {

			normal_btn_width = 34;
			normal_btn_height = 34;

			break;
		}
		case DisplayMetrics.DENSITY_MEDIUM: {

			normal_btn_width = 45;
			normal_btn_height = 45;

			break;
		}
		case DisplayMetrics.DENSITY_TV: {

			normal_btn_width = 60;
			normal_btn_height = 60;

			break;
		}
		case DisplayMetrics.DENSITY_HIGH: {

			normal_btn_width = 68;
			normal_btn_height = 68;
			break;
		}
		case DisplayMetrics.DENSITY_XHIGH: {

			normal_btn_width = 90;
			normal_btn_height = 90;
			break;
		}
		case DisplayMetrics.DENSITY_XXHIGH: {

			normal_btn_width = 135;
			normal_btn_height = 135;
			break;
		}
		case 680: {

			normal_btn_width = 200;
			normal_btn_height = 200;
			break;
		}

		}

	}

	/**
	 * Tears down first, then kills the process, so native and static state do not outlive this
	 * activity.
	 */
	protected final void onDestroy() {
		onFinished();
		super.onDestroy();
		try {
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Throwable e) {
		}
	}

	/**
	 * Shared by onDestroy and the terminate event. The activity_ check makes it run once, since
	 * activity_ is cleared at the end, and keeps an older instance from tearing down a newer one.
	 * Any exception silently skips the remaining steps.
	 */
	private final void onFinished() {
		try {
			if (activity_ == this) {
				// onDestroyGyro unregisters the listener directly; stopGyro only queues a request.
				stopGyro();
				onDestroyGyro();
				onEndNDK();

				AudioPlayer.onUnload();

				if (orientationView_ != null) {
					orientationView_.setImageBitmap(null);
					orientationView_ = null;
				}
				if (orientationImage_ != null) {
					orientationImage_.recycle();
					orientationImage_ = null;
				}
				if (gl_ != null) {
					gl_.onDestroy();
					gl_ = null;
				}
				if (inputText_ != null) {
					inputText_.onDestroy();
					inputText_ = null;
				}
				if (browser_ != null) {
					browser_.onDestroy();
					browser_ = null;
				}
				if (offerwall_ != null) {
					offerwall_.onDestroy();
					offerwall_ = null;
				}
				if (chooseAccount_ != null) {
					chooseAccount_.onDestroy();
					chooseAccount_ = null;
				}
				if (profile_ != null) {
					profile_.onDestroy();
					profile_ = null;
				}
				if (dialog_ != null) {
					dialog_.onDestroy();
					dialog_ = null;
				}
				if (indicator_ != null) {
					indicator_.onDestroy();
					indicator_ = null;
				}
				// The reward view leaves its container and the container leaves the root before
				// the references and params are dropped.
				if (npRewardView_ != null) {
					if (npRewardLayout_ != null) {
						if (npRewardView_.getParent() == npRewardLayout_) {
							npRewardLayout_.removeView(npRewardView_);
						}
					}
				}
				npRewardView_ = null;
				npRewardLayoutParam_ = null;
				if (npRewardLayout_ != null) {
					if (layout_ != null) {
						if (npRewardLayout_.getParent() == layout_) {
							layout_.removeView(npRewardLayout_);
						}
					}
				}
				npRewardLayout_ = null;
				npRewardViewParam_ = null;

				isShownBanner_ = false;

				if (bannerChildLayout_ != null) {
					bannerChildLayout_.removeAllViews();
				}
				if (bannerParentLayout_ != null) {
					bannerParentLayout_.removeAllViews();
				}
				if (layout_ != null) {
					layout_.removeAllViews();
				}
				bannerChildLayout_ = null;
				bannerParentLayout_ = null;
				layout_ = null;
				isShownReview_ = false;
				noahRetry_ = 0;
				onDestroyIAB();
				// Native teardown follows IAB disposal and precedes Utils.onEnd; onEndNDK already
				// ran at the top.
				onDestroyNDK();
				Utils.onEnd();

				activity_ = null;

				RootActivity.isRunning = false;

			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Only queues TypeResume; the real resume of views, GL and native state happens on a later
	 * tick once the device is unlocked and correctly oriented.
	 */
	protected final void onResume() {
		super.onResume();
		try {
			startUITimer();
			EventQueue.postUIEvent(new UIEvent(UIEvent.TypeResume));
		} catch (Throwable e) {
			this.finish();
		}
	}

	/**
	 * Suspends native state first, then suspends and detaches each overlay view while its flag
	 * stays set for the next resume. Any throw finishes the activity, but super.onPause still
	 * runs.
	 */
	protected final void onPause() {
		try {

			// Tells native code Noah is unavailable until the next successful connection.
			notifyNoahState(false, false, false, false);

			Noah.onPause();

			if (locationmanager_ != null) {
				locationmanager_.removeUpdates(locationListener_);
			}
			// Clearing isRunning_ and removing the timer keeps ticks from running while views are
			// detached.
			isRunning_ = false;

			stopUITimer();
			linkParameter = "";

			// The queue is drained before and after onSuspendNDK so events posted before or during
			// the native suspend are handled while the views are still attached; -1 is the audio
			// timeout passed along.
			execUIRequest(-1);
			onSuspendNDK();
			execUIRequest(-1);
			try {
				Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vib.cancel();
			} catch (Throwable e) {
			}
			// The orientation image is detached here and re-added by the resume path if the
			// orientation is still wrong.
			if (orientationView_.getParent() != null) {
				layout_.removeView(orientationView_);
			}
			gl_.onSuspend();
			if (gl_.getParent() != null) {
				layout_.removeView(gl_);
			}

			inputText_.onSuspend();
			if (inputText_.getParent() != null) {
				layout_.removeView(inputText_);
			}
			browser_.onSuspend();
			if (browser_.getParent() != null) {
				layout_.removeView(browser_);
			}
			offerwall_.onSuspend();
			if (offerwall_.getParent() != null) {
				layout_.removeView(offerwall_);
			}
			chooseAccount_.onSuspend();
			if (chooseAccount_.getParent() != null) {
				layout_.removeView(chooseAccount_);
			}
			profile_.onSuspend();
			if (profile_.getParent() != null) {
				layout_.removeView(profile_);
			}
			dialog_.onSuspend();
			if (dialog_.getParent() != null) {
				layout_.removeView(dialog_);
			}
			indicator_.onSuspend();
			if (indicator_.getParent() != null) {
				layout_.removeView(indicator_);
			}
			onSuspendGyro();
			// The reward view is dropped outright; unlike onFinished, the container and its params
			// are kept for reuse.
			if (npRewardView_ != null) {
				if (npRewardLayout_ != null) {
					if (npRewardView_.getParent() == npRewardLayout_) {
						npRewardLayout_.removeView(npRewardView_);
					}
				}
			}
			npRewardView_ = null;
			if (npRewardLayout_ != null) {
				if (layout_ != null) {
					if (npRewardLayout_.getParent() == layout_) {
						layout_.removeView(npRewardLayout_);
					}
				}
			}

			// The banner is closed but isShownBanner_ stays true, so onConnect rebuilds it after
			// the next resume.
			if (isShownBanner_) {
				Noah.closeBanner();
				bannerChildLayout_.removeAllViews();
				bannerParentLayout_.removeAllViews();
				if (bannerParentLayout_ != null) {
					if (layout_ == bannerParentLayout_.getParent()) {
						layout_.removeView(bannerParentLayout_);
					}
				}

			}

			AudioPlayer.onSuspend();
		} catch (Throwable e) {
			this.finish();
		}
		super.onPause();
	}

	protected final void onStop() {
		super.onStop();

	}

	/**
	 * Billing request codes are handled by the IAB helper; anything it does not claim goes to the
	 * default handling.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (onActivityResultIAB(requestCode, resultCode, data)) {

		} else {

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Turns touches into queued UIEvents rather than calling native code, so native handlers run
	 * only on the timer tick. Coordinates are clamped to zero or more, and the event still reaches
	 * the default handler.
	 */
	public final boolean onTouchEvent(MotionEvent ev) {
		try {
			final int rawAction = ev.getAction();
			final int action = ev.getAction() & MotionEvent.ACTION_MASK;
			if (MotionEvent.ACTION_POINTER_DOWN == action || MotionEvent.ACTION_DOWN == action) {
				// For pointer down and up the masked bits give the index of the pointer that
				// changed, which maps to its stable id; a plain ACTION_DOWN or ACTION_UP gives
				// index 0.
				int index = (rawAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int id = ev.getPointerId(index);
				float mx = ev.getX(index);
				float my = ev.getY(index);
				if (mx < 0.0f) {
					mx = 0.0f;
				}
				if (my < 0.0f) {
					my = 0.0f;
				}
				touch_[id * 2 + 0] = mx;
				touch_[id * 2 + 1] = my;
				UIEvent e = new UIEvent(UIEvent.TypeTouchDown);
				e.tid = id;
				e.tx = mx;
				e.ty = my;
				EventQueue.postUIEvent(e);
			} else if (MotionEvent.ACTION_POINTER_UP == action || MotionEvent.ACTION_UP == action) {
				int index = (rawAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int id = ev.getPointerId(index);
				float mx = ev.getX(index);
				float my = ev.getY(index);
				if (mx < 0.0f) {
					mx = 0.0f;
				}
				if (my < 0.0f) {
					my = 0.0f;
				}
				touch_[id * 2 + 0] = mx;
				touch_[id * 2 + 1] = my;
				UIEvent e = new UIEvent(UIEvent.TypeTouchUp);
				e.tid = id;
				e.tx = mx;
				e.ty = my;
				EventQueue.postUIEvent(e);
			} else if (MotionEvent.ACTION_MOVE == action) {
				// Move events carry every pointer, so each one is compared with its last position
				// and only changed pointers with ids below maxInputNum_ are posted.
				int cnt = ev.getPointerCount();
				for (int index = 0; index < cnt; ++index) {
					int id = ev.getPointerId(index);
					if (id < maxInputNum_) {
						float mx = ev.getX(index);
						float my = ev.getY(index);
						if (mx < 0.0f) {
							mx = 0.0f;
						}
						if (my < 0.0f) {
							my = 0.0f;
						}
						if (touch_[id * 2 + 0] != mx || touch_[id * 2 + 1] != my) {
							touch_[id * 2 + 0] = mx;
							touch_[id * 2 + 1] = my;
							UIEvent e = new UIEvent(UIEvent.TypeTouchMove);
							e.tid = id;
							e.tx = mx;
							e.ty = my;
							EventQueue.postUIEvent(e);
						}
					}
				}
			}
		} catch (Throwable e) {
			this.finish();
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Keys are queued only while an activity exists; once activity_ is null they are swallowed.
	 */
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (activity_ == null) {
			return true;
		}
		try {
			UIEvent e = new UIEvent(UIEvent.TypeKeyDown);
			e.key = keyCode;
			EventQueue.postUIEvent(e);
		} catch (Throwable e) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (activity_ == null) {
			return true;
		}
		try {
			UIEvent e = new UIEvent(UIEvent.TypeKeyUp);
			e.key = keyCode;
			EventQueue.postUIEvent(e);
		} catch (Throwable e) {
			this.finish();
		}
		// Returning false for back without calling super skips the default back handling, leaving
		// back to native code through the queued key-up.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Registers for push messages on a worker thread and passes the id to native code from that
	 * thread; any failure is ignored.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm_ == null) {
						gcm_ = GoogleCloudMessaging.getInstance(GameActivity.this);
					}
					regId_ = gcm_.register(senderId_);
					registerIdNDK(regId_.getBytes());
				} catch (Throwable e) {
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	/**
	 * Splits at every delimiter and keeps empty fields: a,,b with a comma gives a, an empty field
	 * and b, and an empty string gives one empty field.
	 */
	private static String[] strsplit(String s, char delim) {
		int start = 0;
		ArrayList<String> strings = new ArrayList<String>();
		while (true) {
			int pos = s.indexOf(delim, start);
			if (pos == -1)
				break;
			strings.add(s.substring(start, pos));
			start = pos + 1;
		}
		strings.add(s.substring(start));

		String[] ret = new String[strings.size()];

		for (int i = 0; i < strings.size(); ++i) {
			ret[i] = strings.get(i);
		}
		return ret;
	}

	/**
	 * Diagonal in inches from pixel size and physical dpi per axis; 1080 by 1920 pixels at 480 dpi
	 * gives 2.25 and 4 inches, about 4.59 diagonally.
	 */
	private float getInch() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 横の解像度[dot]
		int widthPx = metrics.widthPixels;
		// 縦の解像度[dot]
		int heightPx = metrics.heightPixels;
		// 横のdpi
		float xdpi = metrics.xdpi;
		// 縦のdpi
		float ydpi = metrics.ydpi;
		// 横のインチ数
		float widthIn = widthPx / xdpi;
		// 縦のインチ数
		float heightIn = heightPx / ydpi;
		// インチ数
		return (float) Math.sqrt(widthIn * widthIn + heightIn * heightIn);
	}

	/**
	 * Banner type for Noah.getBanner: diagonals above 6.5 inches get the higher id of each pair,
	 * landscape uses 102 or 103 and portrait 100 or 101, so a 4.59 inch portrait phone gets 100.
	 */
	private int getBannerTypeId() {
		float inch = getInch();
		if (enableOrientation_ == Configuration.ORIENTATION_LANDSCAPE) {
			return inch > 6.5 ? 103 : 102;
		} else {
			return inch > 6.5 ? 101 : 100;
		}
	}

	/**
	 * Switches to a light platform theme before an Obraria dialog is built; setGameTheme restores
	 * the fullscreen theme when the result event is handled.
	 */
	private void setObrariaTheme() {
		try {

			int theme = android.R.style.Theme_Light;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				theme = android.R.style.Theme_Holo_Light_DarkActionBar;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				theme = android.R.style.Theme_Holo_Light;
			}
			this.setTheme(theme);

		} catch (Throwable e) {
		}
	}

	private void setGameTheme() {
		try
			{
				
				this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			
			}	catch (Throwable e) {
			}
	}

	/**
	 * The first tick runs after the sleep period; run then schedules each following tick.
	 */
	private void startUITimer() {
		handler_.postDelayed(this, IntervalAtSleep);
	}

	/**
	 * Removes any pending tick, including one run has already scheduled.
	 */
	private void stopUITimer() {
		handler_.removeCallbacks(this);
	}

	/**
	 * Timer tick: handles queued events and audio, then schedules itself at intervalAtAlive_ while
	 * running or 66 ms otherwise. A throw finishes the activity and also ends the tick chain,
	 * because the reschedule is skipped.
	 */
	public void run() {
		try {
			execUIRequest(1000L);

			handler_.postDelayed(this, isRunning_ ? intervalAtAlive_ : IntervalAtSleep);
		} catch (Throwable e) {
			this.finish();
		}
	}

	@SuppressLint("NewApi")
	private void execUIRequest(long timeoutMs) {
		Queue<UIEvent> q = EventQueue.receiveUIEvent();
		uiQ_.addAll(q);
		q.clear();
		while (!uiQ_.isEmpty()) {
			UIEvent e = uiQ_.element();
			if (e.type == UIEvent.TypeResume) {
				boolean isEnableUI = false;
				boolean ok = false;
				// A resume proceeds only when the keyguard is down and the current orientation
				// matches enableOrientation_; otherwise the orientation image is shown.
				if (!isDeviceLocked()) {
					Configuration config = getResources().getConfiguration();
					if (enableOrientation_ != Configuration.ORIENTATION_UNDEFINED && enableOrientation_ != config.orientation) {
						// Loads orientation.png once; if that fails, isExistOrientationImage_
						// stays false and no image is shown from then on.
						if (isExistOrientationImage_ && orientationImage_ == null) {
							isExistOrientationImage_ = false;
							InputStream is = null;
							try {
								AssetManager as = getAssets();
								is = as.open("orientation.png");
								orientationImage_ = BitmapFactory.decodeStream(is);
								isExistOrientationImage_ = true;
							} catch (Throwable ex) {
							} finally {
								if (is != null) {
									try {
										is.close();
									} catch (Throwable ex) {
									}
								}
							}
							if (isExistOrientationImage_) {
								orientationView_.setImageBitmap(orientationImage_);
							}
						}
						if (isExistOrientationImage_) {
							if (orientationView_.getParent() == null) {
								layout_.addView(orientationView_, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
							}
						}
					} else {
						isEnableUI = true;
					}
				}

				// While not ready the counter is reset to 7; once ready it counts down, so resume
				// completes about seven ticks after the screen is unlocked and rotated, or on the
				// first tick if it was ready from the start with the counter at 0.
				if (!isEnableUI) {
					resumeWaitCnt_ = resumeWaitInterval_ / IntervalAtSleep;
				} else {
					if (resumeWaitCnt_ > 0) {
						--resumeWaitCnt_;
					} else {
						if (layout_ == orientationView_.getParent()) {
							orientationView_.setImageBitmap(null);
							layout_.removeView(orientationView_);
							if (orientationImage_ != null) {
								orientationImage_.recycle();
								orientationImage_ = null;
							}
						}
						// The GL view is attached first; if it does not report enabled, ok stays
						// false and the whole resume is tried again next tick.
						if (layout_ != gl_.getParent()) {
							layout_.addView(gl_);
						}
						if (gl_.isEnable()) {
							gl_.onResume();

							// First completed resume only: starts native code with the GL size and
							// gives overlays full-screen defaults; the profile view gets a centred
							// square, so 1280 by 720 gives 720 by 720 at left 280, top 0.
							if (!isInitedGL_) {
								isInitedGL_ = true;
								int glW = gl_.getGLWidth();
								int glH = gl_.getGLHeight();
								onStartNDK(glW, glH);
								inputTextLoc_[0] = 0;
								inputTextLoc_[1] = 0;
								inputTextLoc_[2] = glW;
								inputTextLoc_[3] = glH;
								browserLoc_[0] = 0;
								browserLoc_[1] = 0;
								browserLoc_[2] = glW;
								browserLoc_[3] = glH;
								offerwallParam_.leftMargin = 0;
								offerwallParam_.topMargin = 0;
								offerwallParam_.width = glW;
								offerwallParam_.height = glH;
								offerwall_.onUpdateLayout(offerwallParam_.leftMargin, offerwallParam_.topMargin, offerwallParam_.width, offerwallParam_.height);
								int size = glW < glH ? glW : glH;
								profileParam_.leftMargin = (glW - size) / 2;
								profileParam_.topMargin = (glH - size) / 2;
								profileParam_.width = size;
								profileParam_.height = size;
								profile_.onUpdateLayout(profileParam_.leftMargin, profileParam_.topMargin, profileParam_.width, profileParam_.height);
								indicator_.onUpdateLayout(0, 0, glW, glH);
							}
							AudioPlayer.onResume();

							// Re-attaches each overlay whose flag survived the pause, in the same
							// stacking order every time.
							if (nowInputingText_) {
								if (inputText_.getParent() == null) {
									layout_.addView(inputText_, inputTextParam_);
								}
								inputText_.onResume();
							}
							if (nowBrowsing_) {
								if (browser_.getParent() == null) {
									layout_.addView(browser_, browserParam_);
								}
								browser_.onResume();
							}
							if (hasOfferwall) {
								if (offerwall_.getParent() == null) {
									layout_.addView(offerwall_, offerwallParam_);
								}
								offerwall_.onResume();
							}
							if (nowChoosingAccount_) {
								if (chooseAccount_.getParent() == null) {
									layout_.addView(chooseAccount_, chooseAccountParam_);
								}
								chooseAccount_.onResume();
							}
							if (nowProfileEditting_) {
								if (profile_.getParent() == null) {
									layout_.addView(profile_, profileParam_);
								}
								profile_.onResume();
							}
							if (hasDialog_) {
								if (dialog_.getParent() == null) {
									layout_.addView(dialog_, dialogParam_);
								}
								dialog_.onResume();
							}
							if (hasIndicator_) {
								if (indicator_.getParent() == null) {
									layout_.addView(indicator_, indicatorParam_);
								}
								indicator_.onResume();
							}

							// A return from an external offerwall or video is reported now that
							// the game is visible again.
							if (wentToOfferwall_) {
								wentToOfferwall_ = false;
								EventQueue.postUIEvent(new UIEvent(UIEvent.TypeOfferwallEnd));
							}
							if (wentToVideo_) {
								wentToVideo_ = false;
								onFinishVideo();
							}
							if (isHandlingLocation_) {
								requestGPS();
							}
							onResumeGyro();
							// Each resume reconnects to Noah with the retry count reset; the
							// outcome arrives in onConnect.
							try {
								if(isSupportedNoahSDK_) {
									String appId = Utils.getSystemString("SDK:NP:appId");
									String key = Utils.getSystemString("SDK:NP:key");
									noahRetry_ = 0;
									Noah.connect(this, appId, key, 0);
								}
							} catch (Throwable ex) {
							}
							// A new CheatKiller thread starts on every completed resume.
							new Thread(new CheatKiller()).start();
							// linkParameter is passed as bytes here and cleared on the next pause.
							onResumeNDK(linkParameter.getBytes());
							layout_.clearFocus();
							isRunning_ = true;
							ok = true;
						}
					}
				}
				if (!ok) {
					break;
				}
			} else if (e.type == UIEvent.TypeSuspend) {
			} else if (e.type == UIEvent.TypeTouchDown) {
				onTouchDownNDK(e.tid, (int) e.tx, (int) e.ty);
			} else if (e.type == UIEvent.TypeTouchMove) {
				onTouchMoveNDK(e.tid, (int) e.tx, (int) e.ty);
			} else if (e.type == UIEvent.TypeTouchUp) {
				onTouchUpNDK(e.tid, (int) e.tx, (int) e.ty);
			} else if (e.type == UIEvent.TypeKeyUp) {
				onKeyUpNDK(e.key);
			} else if (e.type == UIEvent.TypeKeyDown) {
				onKeyDownNDK(e.key);
			} else if (e.type == UIEvent.TypeTerminate) {
				// Tears down and finishes; onDestroy then calls onFinished again, which returns
				// early because activity_ is already null.
				onFinished();
				finish();
			} else if (e.type == UIEvent.TypeInputTextSetVisibility) {
				inputTextVisible_ = e.visible;
				inputText_.setTextBoxVisible(inputTextVisible_);
			} else if (e.type == UIEvent.TypeInputTextSetFontSize) {
				inputTextFontSize_ = e.size;
				inputText_.setTextBoxFontSize(inputTextFontSize_);
			} else if (e.type == UIEvent.TypeInputTextSetLocation) {
				// The new location is always stored but applied now only if the text box is
				// attached, otherwise at the next launch; sizes of zero or less fill the GL view
				// on that axis.
				inputTextLoc_[0] = e.location[0];
				inputTextLoc_[1] = e.location[1];
				inputTextLoc_[2] = e.location[2];
				inputTextLoc_[3] = e.location[3];
				if (inputText_.getParent() != null) {
					inputTextParam_.leftMargin = inputTextLoc_[0];
					inputTextParam_.topMargin = inputTextLoc_[1];
					inputTextParam_.width = inputTextLoc_[2];
					inputTextParam_.height = inputTextLoc_[3];
					if (inputTextParam_.width <= 0) {
						inputTextParam_.leftMargin = 0;
						inputTextParam_.width = gl_.getWidth();
					}
					if (inputTextParam_.height <= 0) {
						inputTextParam_.topMargin = 0;
						inputTextParam_.height = gl_.getHeight();
					}
					inputText_.onUpdateLayout(inputTextParam_.leftMargin, inputTextParam_.topMargin, inputTextParam_.width, inputTextParam_.height);
					layout_.updateViewLayout(inputText_, inputTextParam_);
				}
			} else if (e.type == UIEvent.TypeInputTextLaunch) {
				// Ignored while a text box is already open; the stored location is resolved the
				// same way as in the set-location case.
				if (!nowInputingText_) {
					nowInputingText_ = true;
					inputTextParam_.leftMargin = inputTextLoc_[0];
					inputTextParam_.topMargin = inputTextLoc_[1];
					inputTextParam_.width = inputTextLoc_[2];
					inputTextParam_.height = inputTextLoc_[3];
					if (inputTextParam_.width <= 0) {
						inputTextParam_.leftMargin = 0;
						inputTextParam_.width = gl_.getWidth();
					}
					if (inputTextParam_.height <= 0) {
						inputTextParam_.topMargin = 0;
						inputTextParam_.height = gl_.getHeight();
					}
					inputText_.onUpdateLayout(inputTextParam_.leftMargin, inputTextParam_.topMargin, inputTextParam_.width, inputTextParam_.height);
					inputText_.start(e.text, e.hint, e.displayMode == InputTextDisplayModePassword);
					layout_.addView(inputText_, inputTextParam_);
					inputText_.onResume();
				}
			} else if (e.type == UIEvent.TypeInputTextFinished) {
				// Finished and canceled are ignored unless input is active, so only the first of
				// several results reaches native code.
				if (nowInputingText_) {
					nowInputingText_ = false;
					inputText_.onSuspend();
					if (inputText_.getParent() != null) {
						layout_.removeView(inputText_);
					}
					inputText_.end();
					onImeFinishedNDK(e.text.getBytes());
				}
			} else if (e.type == UIEvent.TypeInputTextCanceled) {
				if (nowInputingText_) {
					nowInputingText_ = false;
					inputText_.onSuspend();
					if (inputText_.getParent() != null) {
						layout_.removeView(inputText_);
					}
					inputText_.end();
					onImeCanceledNDK();
				}
			} else if (e.type == UIEvent.TypeBrowserSetLocation) {
				browserLoc_[0] = e.location[0];
				browserLoc_[1] = e.location[1];
				browserLoc_[2] = e.location[2];
				browserLoc_[3] = e.location[3];
				// Only the layout params change here; the browser gets no onUpdateLayout call for
				// a new location.
				if (browser_.getParent() != null) {
					browserParam_.leftMargin = browserLoc_[0];
					browserParam_.topMargin = browserLoc_[1];
					browserParam_.width = browserLoc_[2];
					browserParam_.height = browserLoc_[3];
					if (browserParam_.width <= 0) {
						browserParam_.leftMargin = 0;
						browserParam_.width = gl_.getWidth();
					}
					if (browserParam_.height <= 0) {
						browserParam_.topMargin = 0;
						browserParam_.height = gl_.getHeight();
					}
					layout_.updateViewLayout(browser_, browserParam_);
				}
			} else if (e.type == UIEvent.TypeBrowserOpen) {
				// Attaches and resumes the browser view, then posts a TypeLoad WEBEvent carrying
				// the URL and the recreate flag.
				if (!nowBrowsing_) {
					nowBrowsing_ = true;
					browserParam_.leftMargin = browserLoc_[0];
					browserParam_.topMargin = browserLoc_[1];
					browserParam_.width = browserLoc_[2];
					browserParam_.height = browserLoc_[3];
					if (browserParam_.width <= 0) {
						browserParam_.leftMargin = 0;
						browserParam_.width = gl_.getWidth();
					}
					if (browserParam_.height <= 0) {
						browserParam_.topMargin = 0;
						browserParam_.height = gl_.getHeight();
					}
					browser_.onUpdateLayout(browserParam_.leftMargin, browserParam_.topMargin, browserParam_.width, browserParam_.height);
					browser_.start();
					layout_.addView(browser_, browserParam_);
					browser_.onResume();
					WEBEvent webEvent = new WEBEvent(WEBEvent.TypeLoad);
					webEvent.url = e.url;
					webEvent.recreate = e.recreate;
					EventQueue.postWEBEvent(webEvent);
				}
			} else if (e.type == UIEvent.TypeBrowserClose) {
				// Reads cookies for the last loaded URL before the browser ends; a failure or no
				// cookie sends an empty string with the result and in-app parameter.
				if (nowBrowsing_) {
					nowBrowsing_ = false;
					String url = browser_.getLastUrl();
					String cookie = null;
					try {
						cookie = CookieManager.getInstance().getCookie(url);
					} catch (Throwable ex) {
						cookie = null;
					}

					if (cookie == null) {
						cookie = "";

					}

					browser_.onSuspend();
					if (browser_.getParent() != null) {
						layout_.removeView(browser_);
					}
					browser_.end();
					onBrowserClosedNDK(e.resultWeb.getBytes(), e.inAppParam.getBytes(), cookie.getBytes());
				}
			} else if (e.type == UIEvent.TypeOfferwallStart) {
				// Offer type 1 and 2 go through AppDriver and CAReward events that launch other
				// activities; any other type shows the built-in offerwall view.
				if (!hasOfferwall) {
					hasOfferwall = true;
					if (e.offerType == 1) {
						EventQueue.postUIEvent(new UIEvent(UIEvent.TypeAppDriverOfferwall));
					} else if (e.offerType == 2) {
						EventQueue.postUIEvent(new UIEvent(UIEvent.TypeCARewardOfferwall));
					} else {
						offerwall_.start();
						layout_.addView(offerwall_, offerwallParam_);
						offerwall_.onResume();
					}
				}
			} else if (e.type == UIEvent.TypeOfferwallEnd) {
				if (hasOfferwall) {
					hasOfferwall = false;
					offerwall_.onSuspend();
					if (offerwall_.getParent() != null) {
						layout_.removeView(offerwall_);
					}

					offerwall_.end();
					onOfferwallEndNDK();
				}
			} else if (e.type == UIEvent.TypeAppDriverOfferwall) {
				// wentToOfferwall_ is set first so the return is reported on resume; if reading
				// parameters or launching throws, the offerwall ends at once and the flag is
				// cleared.
				wentToOfferwall_ = true;
				boolean ok = false;
				try {
					int index = 0;
					String[] param = getAppDriverParamNDK();
					String uid = Utils.getUIDNDK();
					int mediaId = Integer.parseInt(param[index++]);

					launchAppDriverOfferwall(uid, mediaId);
					ok = true;
				} catch (Throwable ex) {
				}
				if (!ok) {
					EventQueue.postUIEvent(new UIEvent(UIEvent.TypeOfferwallEnd));
					wentToOfferwall_ = false;
				}
			} else if (e.type == UIEvent.TypeCARewardOfferwall) {
				// Parameters are read in a fixed order, media id, owner id, url, API key, app key
				// and loading message; a short array throws and ends the offerwall.
				wentToOfferwall_ = true;
				boolean ok = false;
				try {
					int index = 0;
					String[] param = getCARewardParamNDK();
					String mid = param[index++];
					String ownerId = param[index++];
					String uid = Utils.getUIDNDK();
					String url = param[index++];
					String apiKey = param[index++];
					String appKey = param[index++];
					String loadingMsg = param[index++];

					launchCARewardOfferwall(mid, ownerId, uid, url, apiKey, appKey, loadingMsg);
					ok = true;
				} catch (Throwable ex) {
				}
				if (!ok) {
					EventQueue.postUIEvent(new UIEvent(UIEvent.TypeOfferwallEnd));
					wentToOfferwall_ = false;
				}
			} else if (e.type == UIEvent.TypeAccountStartChoosing) {
				// The choice completes at once with MilelixGameAccount; the flag is set and
				// cleared within this one event, so the chosen and canceled cases below do nothing
				// after it.
				if (!nowChoosingAccount_) {
					nowChoosingAccount_ = true;
					chooseAccount_.start();
					chooseAccount_.end();
					onAccountChoosenNDK(MilelixGameAccount.getBytes());
					nowChoosingAccount_ = false;
				}
			} else if (e.type == UIEvent.TypeAccountChoosen) {
				if (nowChoosingAccount_) {
					nowChoosingAccount_ = false;
					chooseAccount_.onSuspend();
					if (chooseAccount_.getParent() != null) {
						layout_.removeView(chooseAccount_);
					}
					chooseAccount_.end();
					onAccountChoosenNDK(e.uid.getBytes());
				}
			} else if (e.type == UIEvent.TypeAccountCanceled) {
				if (nowChoosingAccount_) {
					nowChoosingAccount_ = false;
					chooseAccount_.onSuspend();
					if (chooseAccount_.getParent() != null) {
						layout_.removeView(chooseAccount_);
					}
					chooseAccount_.end();
					onAccountCanceledNDK();
				}
			} else if (e.type == UIEvent.TypeProfileStart) {
				if (!nowProfileEditting_) {
					nowProfileEditting_ = true;
					profile_.start(e.name, e.gender, e.profileMode);
					layout_.addView(profile_, profileParam_);
					profile_.onResume();
				}
			} else if (e.type == UIEvent.TypeProfileFinished) {
				if (nowProfileEditting_) {
					nowProfileEditting_ = false;
					profile_.onSuspend();
					if (profile_.getParent() != null) {
						layout_.removeView(profile_);
					}
					profile_.end();
					onProfileFinishedNDK(e.name.getBytes(), e.gender);
				}
			} else if (e.type == UIEvent.TypeProfileIgnored) {
				if (nowProfileEditting_) {
					nowProfileEditting_ = false;
					profile_.onSuspend();
					if (profile_.getParent() != null) {
						layout_.removeView(profile_);
					}
					profile_.end();
					onProfileIgnoredNDK(e.name.getBytes(), e.gender);
				}
			} else if (e.type == UIEvent.TypeProfileCanceled) {
				// Cancel is handled even when editing was not active, unlike finished and ignored.
				if (profile_.getParent() != null) {
					layout_.removeView(profile_);
				}
				profile_.end();
				profile_.onSuspend();
				nowProfileEditting_ = false;
				onProfileCanceledNDK();
			} else if (e.type == UIEvent.TypeDialogStart) {
				// Only one dialog at a time; a second start while one is open is ignored.
				if (!hasDialog_) {
					hasDialog_ = true;
					dialog_.start(e.title, e.msg, e.dlgMode);
					dialog_.onResume();
				}
			} else if (e.type == UIEvent.TypeDialogYes) {

				// Yes and No close the dialog and clear the flag without checking hasDialog_.
				dialog_.onSuspend();
				hasDialog_ = false;
				onDialogYesNDK();
			} else if (e.type == UIEvent.TypeDialogNo) {
				dialog_.onSuspend();
				hasDialog_ = false;
				onDialogNoNDK();
			} else if (e.type == UIEvent.TypeIndicatorStart) {
				if (!hasIndicator_) {
					hasIndicator_ = true;
					indicator_.start(e.msg, e.x, e.y);
					layout_.addView(indicator_, indicatorParam_);
					indicator_.onResume();
				}
			} else if (e.type == UIEvent.TypeIndicatorStop) {
				if (hasIndicator_) {
					hasIndicator_ = false;
					indicator_.onSuspend();
					if (indicator_.getParent() != null) {
						layout_.removeView(indicator_);
					}
					indicator_.end();
				}
			} else if (e.type == UIEvent.TypeIABPrepare) {
				// Setup runs only from None. On success it registers a receiver for store purchase
				// updates, then queues enabled before the pending check, so the check finds the
				// Enable state.
				if (iabState_ == IABStateNone) {
					iabState_ = IABStateInitializing;
					iabHelper_.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							if (result.isSuccess()) {
								iabBroadcastReceiver_ = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
									public void receivedBroadcast() {
										try {
											iabHelper_.queryInventoryAsync(gotInventoryListener_);
										} catch (Throwable e) {
										}
									}
								});
								IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
								registerReceiver(iabBroadcastReceiver_, broadcastFilter);
								EventQueue.postUIEvent(new UIEvent(UIEvent.TypeIABEnabled));
								EventQueue.postUIEvent(new UIEvent(UIEvent.TypeIABGetPendingProduct));
							} else {
								EventQueue.postUIEvent(new UIEvent(UIEvent.TypeIABDisabled));
							}
						}
					});
				}
			} else if (e.type == UIEvent.TypeIABEnabled) {
				if (iabState_ == IABStateInitializing || iabState_ == IABStateRunning) {
					iabState_ = IABStateEnable;
				}
			} else if (e.type == UIEvent.TypeIABDisabled) {
				if (iabState_ == IABStateInitializing) {
					iabState_ = IABStateDisable;
				}
			} else if (e.type == UIEvent.TypeIABGetPendingProduct) {
				// In Running, None or Initializing the request is posted again and retried next
				// tick; in Disable it is dropped.
				if (iabState_ == IABStateEnable) {
					iabState_ = IABStateRunning;
					try {
						iabHelper_.queryInventoryAsync(gotInventoryListener_);
					} catch (Throwable ex) {
					}
				} else if (iabState_ == IABStateRunning || iabState_ == IABStateNone || iabState_ == IABStateInitializing) {
					EventQueue.postUIEvent(e);
				}
			} else if (e.type == UIEvent.TypeIABPurchase) {
				// A purchase arriving while billing is busy or not set up is posted again each
				// tick until it is enabled; when disabled, native code gets an error at once.
				if (iabState_ == IABStateEnable) {
					iabState_ = IABStateRunning;
					lastMoney_ = -1;
					// Payload from a random non-negative long: each step maps value % 62 to 0-9,
					// a-z or A-Z and then divides by 36; for 100, 100 % 62 = 38 gives C, then 100
					// / 36 = 2 gives 2, so the payload is C2.
					StringBuffer sb = new StringBuffer();
					long value = genRandomValue();
					do {
						int n = (int) (value % 62);
						char c;
						if (n < 10) {
							c = (char) ('0' + n);
						} else if (n < 10 + 26) {
							c = (char) ('a' + (n - 10));
						} else {
							c = (char) ('A' + (n - 10 - 26));
						}
						sb.append(c);
						value /= 36L;
					} while (value > 0L);
					String payload = sb.toString();
					try {
						iabHelper_.launchPurchaseFlow(this, e.productId, iabRequestId_, purchaseFinishedListener_, payload);
					} catch (Throwable ex) {
					}
				} else if (iabState_ == IABStateRunning || iabState_ == IABStateNone || iabState_ == IABStateInitializing) {
					EventQueue.postUIEvent(e);
				} else if (iabState_ == IABStateDisable) {
					onIABFinished(IABResultCodeError, -1);
				}
			} else if (e.type == UIEvent.TypeIABFinished) {
				// Any finish returns billing to Enable and reports the code with the amount stored
				// by purchase.
				iabState_ = IABStateEnable;
				System.out.println(" アプリ内課金の状態を戻す   ");
				onIABFinished(e.code, get_money_to_game);
			} else if (e.type == UIEvent.TypeStartVib) {

				try {
					Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// Vibrates for 24 hours, in effect until TypeStopVib or a pause cancels it.
					vib.vibrate(24 * 60 * 60 * 1000);
				} catch (Throwable ex) {
				}

			} else if (e.type == UIEvent.TypeStopVib) {
				try {
					Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vib.cancel();
				} catch (Throwable ex) {
				}
			} else if (e.type == UIEvent.TypePlayVideo) {
				// Only one video launch until the next completed resume clears wentToVideo_.
				if (!wentToVideo_) {
					wentToVideo_ = true;
					launchVideoActivity(e.path, e.isStoppable, e.askStop, e.msg);
				}
			} else if (e.type == UIEvent.TypeStartGPS) {
				isHandlingLocation_ = true;
				requestGPS();
			} else if (e.type == UIEvent.TypeStopGPS) {
				isHandlingLocation_ = false;
				if (locationmanager_ != null) {
					locationmanager_.removeUpdates(locationListener_);
				}
			} else if (e.type == UIEvent.TypeNoahShowBanner) {
				// Needs a connection and the SDK's banner flag; an old banner is removed first, so
				// repeated requests never stack. Otherwise native code gets a banner error.
				if(Noah.isConnect() && Noah.getBannerFlag()) {
					bannerChildLayout_.removeAllViews();
					bannerParentLayout_.removeAllViews();
					if (bannerParentLayout_ != null) {
						if (layout_ == bannerParentLayout_.getParent()) {
							layout_.removeView(bannerParentLayout_);
						}
					}
					bannerType_ = getBannerTypeId();
					isShownBanner_ = true;
					Noah.setBannerEffect(401);
					View banner = Noah.getBanner(bannerType_);
					bannerChildLayout_.addView(banner);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					bannerParentLayout_.setLayoutParams(params);
					bannerParentLayout_.addView(bannerChildLayout_);
					layout_.addView(bannerParentLayout_);
				}
				else {
					notifyNoahPassBannerNDK(NoahPassBannerError);
				}
			} else if (e.type == UIEvent.TypeNoahHideBanner) {
				Noah.closeBanner();
				bannerChildLayout_.removeAllViews();
				bannerParentLayout_.removeAllViews();
				if(bannerParentLayout_ != null) {
					if(layout_ == bannerParentLayout_.getParent()) {
						layout_.removeView(bannerParentLayout_);
					}
				}
				isShownBanner_ = false;
			} else if (e.type == UIEvent.TypeNoahOffer) {
				// Offer and banner-wall screens are separate activities; their orientation
				// argument is 0 for portrait, 1 for landscape.
				if (Noah.getOfferFlag()) {
					boolean isPortrait = (enableOrientation_ == Configuration.ORIENTATION_PORTRAIT);
					Intent intent = Noah.getOfferIntent(Utils.getUIDNDK(), isPortrait ? 0 : 1);
					if(intent != null) {
						startActivity(intent);
					}
				}
			} else if (e.type == UIEvent.TypeNoahReview) {
				// isShownReview_ makes onConnect show the dialog again after a reconnect until
				// onReview reports an end.
				isShownReview_ = true;
				Noah.showReviewDialog();
			} else if (e.type == UIEvent.TypeNoahBannerWall) {
				if (Noah.getBannerWallFlag()) {
					boolean isPortrait = (enableOrientation_ == Configuration.ORIENTATION_PORTRAIT);
					Intent intent = Noah.getBannerWallIntent(isPortrait ? 0 : 1);
					if(intent != null) {
						startActivity(intent);
					}
				}
			} else if (e.type == UIEvent.TypeNoahSetGUID) {
				// Kept in noahGUID_ so it is applied again after each connect and commit.
				noahGUID_ = e.uid;
				Noah.setGUID(e.uid);
			} else if (e.type == UIEvent.TypeKillDialog) {
				// Shown at most once per activity; its only button finishes the activity and it
				// cannot be cancelled.
				if (!shownKillDialog_) {
					shownKillDialog_ = true;
					String strTitle = Utils.getSystemString("S:CheatDialog/title");
					String strMessage = Utils.getSystemString("S:CheatDialog/message");
					String strOk = Utils.getSystemString("S:ok");
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(strTitle);
					builder.setMessage(strMessage);
					builder.setNeutralButton(strOk, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							GameActivity.this.finish();
						}
					});
					builder.setCancelable(false);
					killDialog_ = builder.create();
					killDialog_.show();
				}
			} else if (e.type == UIEvent.TypeShowObrariaAgreementDialog) {
				// Without the SDK the result is 0, the agree value, at once. Already agreed also
				// posts 0 right away; otherwise the agree, decline and cancel listeners post 0, 1
				// and 2.
				if (hasObraria) {
					setObrariaTheme();
					cyAgreementDialog_ = new AgreementDialog(this, e.eulaVersion, e.url, false);
					if (cyAgreementDialog_.isAgreed()) {
						UIEvent evt = new UIEvent(UIEvent.TypeObrariaAgreementResult);
						evt.result = 0;
						EventQueue.postUIEvent(evt);
					} else {
						cyAgreementDialog_.setOnAgreeListener(new AgreementDialog.OnAgreeListener() {
							public void onAgree() {
								UIEvent e = new UIEvent(UIEvent.TypeObrariaAgreementResult);
								e.result = 0;
								EventQueue.postUIEvent(e);
							}
						});
						cyAgreementDialog_.setOnDeclineListener(new AgreementDialog.OnDeclineListener() {
							public void onDecline() {
								UIEvent e = new UIEvent(UIEvent.TypeObrariaAgreementResult);
								e.result = 1;
								EventQueue.postUIEvent(e);
							}
						});
						cyAgreementDialog_.setOnCancelListener(new AgreementDialog.OnCancelListener() {
							public void onCancel() {
								UIEvent e = new UIEvent(UIEvent.TypeObrariaAgreementResult);
								e.result = 2;
								EventQueue.postUIEvent(e);
							}
						});
						cyAgreementDialog_.show();
					}
				} else {
					UIEvent evt = new UIEvent(UIEvent.TypeObrariaAgreementResult);
					evt.result = 0;
					EventQueue.postUIEvent(evt);
				}
			} else if (e.type == UIEvent.TypeObrariaAgreementResult) {
				// The game theme is restored before native code sees the result.
				setGameTheme();
				notifyObrariaAgreementDialogResultNDK(e.result);
			} else if (e.type == UIEvent.TypeShowMinorsDialogManager) {
				// Same flow for the minors dialog; agreement also carries birth year and month,
				// and without the SDK a fixed 1980 and 1 are reported.
				if (hasObraria) {
					setObrariaTheme();
					cyMinorsDialogManager_ = new MinorsDialogManager(this, e.eulaVersion, getFragmentManager());
					cyMinorsDialogManager_.setCanceledOnTouchOutside(false);
					if (cyMinorsDialogManager_.isAgreement()) {
						UIEvent evt = new UIEvent(UIEvent.TypeMinorsDialogManagerResult);
						evt.result = 0;
						evt.year = cyMinorsDialogManager_.getBirthYear();
						evt.month = cyMinorsDialogManager_.getBirthMonth();
						EventQueue.postUIEvent(evt);
					} else {
						cyMinorsDialogManager_.setOnAgreeListener(new MinorsDialogListener.OnAgreeListener() {
							public void onAgree() {
								UIEvent e = new UIEvent(UIEvent.TypeMinorsDialogManagerResult);
								e.result = 0;
								e.year = cyMinorsDialogManager_.getBirthYear();
								e.month = cyMinorsDialogManager_.getBirthMonth();
								EventQueue.postUIEvent(e);
							}
						});
						cyMinorsDialogManager_.setOnDeclineListener(new MinorsDialogListener.OnDeclineListener() {
							public void onDecline() {
								UIEvent e = new UIEvent(UIEvent.TypeMinorsDialogManagerResult);
								e.result = 1;
								EventQueue.postUIEvent(e);
							}
						});
						cyMinorsDialogManager_.setOnCancelListener(new MinorsDialogListener.OnCancelListener() {
							public void onCancel() {
								UIEvent e = new UIEvent(UIEvent.TypeMinorsDialogManagerResult);
								e.result = 2;
								EventQueue.postUIEvent(e);
							}
						});
						cyMinorsDialogManager_.show();
					}
				} else {
					UIEvent evt = new UIEvent(UIEvent.TypeMinorsDialogManagerResult);
					evt.result = 0;
					evt.year = 1980;
					evt.month = 1;
					EventQueue.postUIEvent(evt);
				}
			} else if (e.type == UIEvent.TypeMinorsDialogManagerResult) {
				setGameTheme();
				notifyObrariaMinorsDialogManagerResultNDK(e.result, e.year, e.month);
			} else if (e.type == UIEvent.TypeStartGyro) {
				onStartGyro();
			} else if (e.type == UIEvent.TypeStopGyro) {
				onStopGyro();
			}

			uiQ_.poll();
		}

		// After events, a reward view past its three seconds is removed together with its
		// container.
		if (npRewardView_ != null && npRewardViewLimitTime_ < System.currentTimeMillis()) {
			if (npRewardLayout_ != null) {
				npRewardLayout_.removeView(npRewardView_);
			}
			npRewardView_ = null;
			if (npRewardLayout_ != null) {
				if (layout_ != null) {
					if (npRewardLayout_.getParent() == layout_) {
						layout_.removeView(npRewardLayout_);
					}
				}
			}
		}
		// Audio gets the caller's timeout, 1000 from the timer and -1 from onPause.
		AudioPlayer.update(timeoutMs);
		onUITimerNDK();
	}

	/**
	 * True while the keyguard restricts input, which holds a resume back.
	 */
	private boolean isDeviceLocked() {
		KeyguardManager keyMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		return keyMgr.inKeyguardRestrictedInputMode();
	}

	/**
	 * Refused when mock locations are allowed in settings; otherwise the network provider is
	 * preferred over GPS, with updates at 0 ms and 0 m. With neither enabled, or a failed request,
	 * handling stops with an error code.
	 */
	private void requestGPS() {
		if (locationmanager_ != null) {
			boolean isMockLocation = false;
			try {
				isMockLocation = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION) == 1;
			} catch (Throwable e) {
			}
			if (isMockLocation) {
				notifyLocationError(GpsRcDebugMode);
			} else {
				try {
					if (locationmanager_.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						locationmanager_.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener_);
					} else if (locationmanager_.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						locationmanager_.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener_);
					} else {
						notifyLocationError(GpsRcNoPermission);
					}
				} catch (Throwable e) {
					notifyLocationError(GpsRcError);
				}
			}
		}
	}

	/**
	 * Clears the handling flag so later resumes do not restart GPS, removes updates, then tells
	 * native code.
	 */
	private void notifyLocationError(int reason) {
		isHandlingLocation_ = false;
		if (locationmanager_ != null) {
			locationmanager_.removeUpdates(locationListener_);
		}
		notifyLocationErrorNDK(reason);
	}

	/**
	 * Builds the rotation-vector listener and tells native code whether the sensor exists;
	 * registration waits for TypeStartGyro.
	 */
	private void onCreateGyro() {
		try {
			gyroSensorListener_ = new SensorEventListener() {
				private float[] rotationVector = new float[3];
				private float[] rotationMatrix = new float[9];
				private float[] attitude = new float[3];

				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}

				public void onSensorChanged(SensorEvent event) {
					if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
						rotationVector[0] = event.values[0];
						rotationVector[1] = event.values[1];
						rotationVector[2] = event.values[2];
					}
					// Converts the latest rotation vector to azimuth, pitch and roll, then passes
					// pitch, azimuth and roll as the roll, pitch and yaw arguments of
					// onUpdateGyro.
					SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
					SensorManager.getOrientation(rotationMatrix, attitude);
					onUpdateGyro(attitude[1], attitude[0], attitude[2]);
				}
			};
			sensorManager_ = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			isRunningGyro_ = false;
			boolean canUseGyro = false;
			try {
				Sensor mSensor = sensorManager_.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
				if (mSensor != null) {
					canUseGyro = true;
				}
			} catch (Throwable ex) {
			}
			GameActivity.setEnableGyro(canUseGyro);
		} catch (Throwable ex) {
		}
	}

	private void onDestroyGyro() {
		onSuspendGyro();
		gyroSensorListener_ = null;
	}

	/**
	 * Registers again after a pause only if native code had started the gyro.
	 */
	private void onResumeGyro() {
		if (sensorManager_ != null && isRunningGyro_) {
			sensorManager_.registerListener(gyroSensorListener_, sensorManager_.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
		}
	}

	private void onSuspendGyro() {
		if (sensorManager_ != null && isRunningGyro_) {
			sensorManager_.unregisterListener(gyroSensorListener_);
		}
	}

	private void onStartGyro() {
		if (sensorManager_ != null && !isRunningGyro_) {
			isRunningGyro_ = true;
			sensorManager_.registerListener(gyroSensorListener_, sensorManager_.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
		}
	}

	private void onStopGyro() {
		if (sensorManager_ != null && isRunningGyro_) {
			isRunningGyro_ = false;
			sensorManager_.unregisterListener(gyroSensorListener_);
		}
	}

	/**
	 * Static requests are queued so the sensor work happens on the timer tick.
	 */
	static void startGyro() {
		try {
			UIEvent e = new UIEvent(UIEvent.TypeStartGyro);
			EventQueue.postUIEvent(e);
		} catch (Throwable e) {
		}
	}

	static void stopGyro() {
		try {
			UIEvent e = new UIEvent(UIEvent.TypeStopGyro);
			EventQueue.postUIEvent(e);
		} catch (Throwable e) {
		}
	}

	/**
	 * Blocking POST: writes the body, reads the response in 100 KiB chunks and returns it only for
	 * HTTP 200, otherwise or on any exception null. responseCode[0] receives the status only when
	 * the read succeeds.
	 */
	private static byte[] httpPost(String address, String contentType, byte[] send, int[] responseCode, int connectTimeoutMs, int readTimeoutMs) {
		byte[] data = null;
		HttpURLConnection c = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			byte[] tmp = new byte[100 * 1024];
			URL url = new URL(address);
			c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", contentType);
			c.setRequestProperty("Content-Length", "" + send.length);
			c.setConnectTimeout(connectTimeoutMs);
			c.setReadTimeout(readTimeoutMs);
			c.setDoOutput(true);
			c.setDoInput(true);
			c.setUseCaches(false);
			OutputStream sendStream = c.getOutputStream();
			sendStream.write(send, 0, send.length);
			sendStream.close();
			c.connect();
			in = c.getInputStream();
			out = new ByteArrayOutputStream();
			while (true) {
				int size = in.read(tmp);
				if (size <= 0) {
					break;
				}
				out.write(tmp, 0, size);
			}
			data = out.toByteArray();
			out.close();
			in.close();
			int response = c.getResponseCode();
			if (response != HttpURLConnection.HTTP_OK) {
				data = null;
			}
			if (responseCode != null && responseCode.length > 0) {
				responseCode[0] = response;
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				try {
					c.disconnect();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		return data;
	}

	/**
	 * Masking the sign bit keeps the value non-negative, so value % 62 stays within 0 to 61.
	 */
	private static long genRandomValue() {
		long value = new SecureRandom().nextLong() & Long.MAX_VALUE;
		return value;
	}


	/**
	 * Checks purchases with the game server on a new thread. Each purchase is AES-encrypted as
	 * uid, URL-encoded purchase JSON and signature and posted to the API server; result 0 or 1 is
	 * accepted and gives money, and 0 also records a payment. Only when all pass are the items
	 * consumed through handler_ on the main thread; otherwise the error goes to native code or
	 * billing is re-enabled, per notifyNdk.
	 */
	private void exchangeMoney(final List<Purchase> purchase, final IabHelper.OnConsumeMultiFinishedListener listener, final boolean notifyNdk) {
		class Exchanger implements Runnable {

			private List<Purchase> purchase_;
			private IabHelper.OnConsumeMultiFinishedListener listener_;
			private boolean notifyNdk_;

			Exchanger(List<Purchase> purchase, IabHelper.OnConsumeMultiFinishedListener listener, boolean notifyNdk) {

				purchase_ = purchase;
				listener_ = listener;
				notifyNdk_ = notifyNdk;
			}

			public void run() {
				// Starts as error, so an exception such as unreadable JSON or a lookup failure
				// ends the exchange as an error.
				int result = IABResultCodeError;
				int money = -1;
				Utils.traceInAppBilling("<Before Exchange>");
				try {
					boolean hasError = false;
					for (Purchase pr : purchase_) {

						String key = Utils.getSystemString("IAP:key");
						String uid = Utils.getUIDNDK();
						String dir = Utils.getSystemString("U:apiSrv");

						AES aes = new AES(key.getBytes(), AES.KeyBitSize.KEY_256_BIT);

						StringBuffer sb = new StringBuffer();
						sb.append("uid=" + uid);
						sb.append("&purch=" + URLEncoder.encode(pr.getOriginalJson()));
						sb.append("&sig=" + pr.getSignature());
						byte[] raw = sb.toString().getBytes();
						Utils.traceInAppBilling("<Exchange>" + sb.toString());

						byte[] enc = aes.encrypt(raw);

						int responseCode[] = new int[1];
						int connectTimeout = Integer.parseInt(Utils.getSystemString("LIB:SYS:connectTimeOut"));
						int readTimeout = Integer.parseInt(Utils.getSystemString("LIB:SYS:readTimeOut"));
						byte[] resp = httpPost(dir + Utils.getSystemUrlNDK(6), "application/octet-stream", enc, responseCode, connectTimeout, readTimeout);

						if (resp == null) {

							result = IABResultCodeNetworkError;
							hasError = true;
						} else {
							String s;
							s = new String(resp);

							JSONObject json = new JSONObject(s);
							int ret = json.getInt("result");

							int worth = json.getInt("worth");
							// money keeps the value from the last accepted purchase in the list.
							if (ret == 0 || ret == 1) {
								money = json.getInt("money");
								if (ret == 0) {

									Track.payment(pr.getSku(), worth, "JPY", 1);

								}

							} else {
								result = IABResultCodeServerError;
								hasError = true;
							}
						}

					}
					if (!hasError) {
						result = IABResultCodeSuccess;
					}

				} catch (Throwable e) {
				}
				Utils.traceInAppBilling("<After Exchange> result = " + result);
				if (result == IABResultCodeSuccess) {

					// lastMoney_ is written from this worker thread; the consume itself is posted
					// to the main-thread handler.
					GameActivity thiz = GameActivity.this;
					lastMoney_ = money;
					class ConsumeRequest implements Runnable {

						private List<Purchase> purchase_;
						private IabHelper.OnConsumeMultiFinishedListener listener_;

						ConsumeRequest(List<Purchase> purchase, IabHelper.OnConsumeMultiFinishedListener listener) {
							purchase_ = purchase;
							listener_ = listener;
						}

						public void run() {
							try {
								iabHelper_.consumeAsync(purchase_, listener_);
							} catch (Throwable e) {
							}
						}
					}
					thiz.handler_.post(new ConsumeRequest(purchase_, listener_));
				} else {
					if (notifyNdk_) {
						UIEvent e = new UIEvent(UIEvent.TypeIABFinished);
						e.code = result;
						EventQueue.postUIEvent(e);
					} else {
						EventQueue.postUIEvent(new UIEvent(UIEvent.TypeIABEnabled));
					}

				}
			}
		}
		(new Thread(new Exchanger(purchase, listener, notifyNdk))).start();

	}

	/**
	 * Hash over the package name bytes, code = code * 31 + byte, then the low 16 bits; a name ab
	 * gives 97 * 31 + 98 = 3105.
	 */
	private void onCreateIAB() {
		byte[] pkg = getPackageName().getBytes();
		iabRequestId_ = 0;
		for (int i = 0; i < pkg.length; ++i) {

			iabRequestId_ = iabRequestId_ * 31 + (pkg[i] & 0xFF);
		}
		iabRequestId_ &= 0xFFFF;
		iabState_ = IABStateNone;
		iabHelper_ = new IabHelper(this);
	}

	/**
	 * Unregisters the store receiver and disposes the helper, ignoring failures, then drops both
	 * references.
	 */
	private void onDestroyIAB() {
		try {
			if (iabBroadcastReceiver_ != null) {
				unregisterReceiver(iabBroadcastReceiver_);
			}
		} catch (Throwable e) {
		}

		iabBroadcastReceiver_ = null;
		try {
			if (iabHelper_ != null) {

				iabHelper_.disposeWhenFinished();
			}
		} catch (Throwable e) {
		}

		iabHelper_ = null;

	}

	/**
	 * Queues billing setup for the timer tick.
	 */
	static void preparePurchase() {
		EventQueue.postUIEvent(new UIEvent(UIEvent.TypeIABPrepare));
	}

	/**
	 * Stores the amount later reported with TypeIABFinished and starts the recharge through
	 * Funmilyframework, whose listener posts the finish event.
	 */
	static void purchase(String productId, int money) {
		get_money_to_game = money;
		Funmilyframework.Recharge(productId, activity_);

	}

	/**
	 * Queues a check for unconsumed purchases; it is posted again until billing is enabled.
	 */
	static void flushPurchaseProcess() {
		UIEvent e = new UIEvent(UIEvent.TypeIABGetPendingProduct);
		EventQueue.postUIEvent(e);
	}

	/**
	 * Request code 10098723 reports a cancel to native code, and the helper still sees every
	 * result and says whether it handled it.
	 */
	private boolean onActivityResultIAB(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10098723:
			{
				UIEvent e = new UIEvent(UIEvent.TypeIABFinished);
				e.code = IABResultCodeCanceled;
				EventQueue.postUIEvent(e);
			}
			break;
		}
		return iabHelper_.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clamps to at least 1 ms; ignored when no activity exists.
	 */
	static void setUIInterval(int interval) {
		if (interval < 1) {
			interval = 1;
		}
		try {
			if (activity_ != null) {
				activity_.intervalAtAlive_ = interval;
			}
		} catch (Throwable e) {
		}
	}

	static void setInputTextVisibility(boolean on) {
		UIEvent e = new UIEvent(UIEvent.TypeInputTextSetVisibility);
		e.visible = on;
		EventQueue.postUIEvent(e);
	}

	static void setInputTextFontSize(int size) {
		UIEvent e = new UIEvent(UIEvent.TypeInputTextSetFontSize);
		e.size = size;
		EventQueue.postUIEvent(e);
	}

	/**
	 * Width or height of zero or less means fill the GL view on that axis.
	 */
	static void setInputTextLocation(int x, int y, int w, int h) {
		UIEvent e = new UIEvent(UIEvent.TypeInputTextSetLocation);
		e.location = new int[4];
		e.location[0] = x;
		e.location[1] = y;
		e.location[2] = w;
		e.location[3] = h;
		EventQueue.postUIEvent(e);
	}

	static void startInputText(String text, String hint, int displayMode, int inputMode, int limitChars) {
		UIEvent e = new UIEvent(UIEvent.TypeInputTextLaunch);
		e.text = text;
		e.hint = hint;
		e.displayMode = displayMode;
		EventQueue.postUIEvent(e);
	}

	static void cancelInputText() {
		EventQueue.postUIEvent(new UIEvent(UIEvent.TypeInputTextCanceled));
	}

	static void setBrowserLocation(int x, int y, int w, int h) {
		UIEvent e = new UIEvent(UIEvent.TypeBrowserSetLocation);
		e.location = new int[4];
		e.location[0] = x;
		e.location[1] = y;
		e.location[2] = w;
		e.location[3] = h;
		EventQueue.postUIEvent(e);
	}

	static void openBrowser(String url, boolean recreate) {
		UIEvent e = new UIEvent(UIEvent.TypeBrowserOpen);
		e.url = url;
		e.recreate = recreate;
		EventQueue.postUIEvent(e);
	}

	/**
	 * Closes with empty result and in-app parameter strings.
	 */
	static void closeBrowser() {
		UIEvent evt = new UIEvent(UIEvent.TypeBrowserClose);
		evt.resultWeb = "";
		evt.inAppParam = "";
		EventQueue.postUIEvent(evt);
	}

	/**
	 * Answered at once with MilelixGameAccount when the event is handled.
	 */
	static void chooseAccount() {
		UIEvent e = new UIEvent(UIEvent.TypeAccountStartChoosing);
		EventQueue.postUIEvent(e);
	}

	static void startProfileEdit(String name, int gender, int mode) {
		UIEvent e = new UIEvent(UIEvent.TypeProfileStart);
		e.name = name;
		e.gender = gender;
		e.profileMode = mode;
		EventQueue.postUIEvent(e);
	}

	static void startDialog(String title, String msg, int mode) {
		UIEvent e = new UIEvent(UIEvent.TypeDialogStart);
		e.title = title;
		e.msg = msg;
		e.dlgMode = mode;
		EventQueue.postUIEvent(e);
	}

	static void startIndicator(String msg, int x, int y) {
		UIEvent e = new UIEvent(UIEvent.TypeIndicatorStart);
		e.msg = msg;
		e.x = x;
		e.y = y;
		EventQueue.postUIEvent(e);
	}

	static void stopIndicator() {
		UIEvent e = new UIEvent(UIEvent.TypeIndicatorStop);
		EventQueue.postUIEvent(e);
	}

	/**
	 * Type 1 selects AppDriver, 2 CAReward, anything else the built-in view.
	 */
	static void startOfferwall(int type) {
		UIEvent e = new UIEvent(UIEvent.TypeOfferwallStart);
		e.offerType = type;
		EventQueue.postUIEvent(e);
	}

	static void initPartyTrack(int appId, String appKey) {
		try {
			Track.start(activity_, appId, appKey);
		} catch (Throwable e) {
		}
	}

	static void sendPartyTrackEvent(int evtId) {
		try {
			Track.event(evtId);
		} catch (Throwable e) {
		}
	}

	static void initAppDriver(boolean isTestMode, String launchOrder, int siteId, String siteKey) {
		try {
			ADAService.setup(activity_, siteId, siteKey);
		} catch (Throwable e) {
		}
	}

	private static void launchAppDriverOfferwall(String uid, int mediaId) {
		try {
			ADAService.openOfferWall(activity_, mediaId, uid);
		} catch (Throwable e) {
		}
	}

	/**
	 * Static copies of the CAReward parameters, read later by the SDK-ready callback.
	 */
	private static CARAdIdManager _carAdIdManager = null;

	private static String caMId_;
	private static String caMOwnerId_;

	private static String uid_;

	private static String caUrl_;

	private static String caApiKey_;

	private static String caAppKey_;

	private static String caLoadingMsg_;

	/**
	 * Stores the parameters, then starts the ad-id manager; when the SDK is ready it opens
	 * CARMIntent with them, adding the advertising id and limit-tracking flag as extras 0 and 1
	 * only when the manager status is 0.
	 */
	private static void launchCARewardOfferwall(final String mid, final String ownerId, String uid, final String url, final String apiKey, final String appKey, final String loadingMsg) {
		try {
			caMId_ = mid;
			caMOwnerId_ = ownerId;
			uid_ = uid;
			caUrl_ = url;
			caApiKey_ = apiKey;
			caAppKey_ = appKey;
			caLoadingMsg_ = loadingMsg;
			_carAdIdManager = CARAdIdManager.getInstance(activity_.getApplicationContext(), new SDK.Listener() {
				@Override
				public void onSDKReady() {
					Intent intent = new Intent(GameActivity.activity_, CARMIntent.class);
					intent.putExtra("m_id", caMId_);
					intent.putExtra("m_owner_id", caMOwnerId_);
					intent.putExtra("user_id", uid_);
					intent.putExtra("url", caUrl_);
					intent.putExtra("api_key", caApiKey_);
					intent.putExtra("app_key", caAppKey_);
					intent.putExtra("loading_msg", caLoadingMsg_);
					if (_carAdIdManager.getStatus() == 0) {
						intent.putExtra("0", _carAdIdManager.getAdId());
						intent.putExtra("1", _carAdIdManager.getLimitAdTrackingEnabled());
					}
					intent.putExtra("from_id", "FROM_ID");
					activity_.startActivity(intent);
				}
			});
			_carAdIdManager.start();
		} catch (Throwable ex) {
		}
	}

	static void startVib() {
		EventQueue.postUIEvent(new UIEvent(UIEvent.TypeStartVib));
	}

	static void stopVib() {
		EventQueue.postUIEvent(new UIEvent(UIEvent.TypeStopVib));
	}

	/**
	 * A launch failure is ignored, leaving wentToVideo_ set until the next completed resume clears
	 * it.
	 */
	private void launchVideoActivity(String path, boolean isStoppable, boolean askStop, String askMessage) {
		try {
			Intent intent = new Intent(this, VideoActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("isStoppable", isStoppable);
			intent.putExtra("askStop", askStop);
			intent.putExtra("askMessage", askMessage);
			activity_.startActivity(intent);
		} catch (Throwable e) {
		}
	}

	static void playVideo(String path, boolean isStoppable, boolean askStop, String askMessage) {
		UIEvent e = new UIEvent(UIEvent.TypePlayVideo);
		e.path = path;
		e.isStoppable = isStoppable;
		e.askStop = askStop;
		e.msg = askMessage;
		EventQueue.postUIEvent(e);
	}

	static void startGPS() {
		UIEvent e = new UIEvent(UIEvent.TypeStartGPS);
		EventQueue.postUIEvent(e);
	}

	static void stopGPS() {
		UIEvent e = new UIEvent(UIEvent.TypeStopGPS);
		EventQueue.postUIEvent(e);
	}

	static void showNoahBanner() {
		UIEvent e = new UIEvent(UIEvent.TypeNoahShowBanner);
		EventQueue.postUIEvent(e);
	}

	static void hideNoahBanner() {
		UIEvent e = new UIEvent(UIEvent.TypeNoahHideBanner);
		EventQueue.postUIEvent(e);
	}

	static void showNoahOffer() {
		UIEvent e = new UIEvent(UIEvent.TypeNoahOffer);
		EventQueue.postUIEvent(e);
	}

	static void showNoahReview() {
		UIEvent e = new UIEvent(UIEvent.TypeNoahReview);
		EventQueue.postUIEvent(e);
	}

	static void showNoahBannerWall() {
		UIEvent e = new UIEvent(UIEvent.TypeNoahBannerWall);
		EventQueue.postUIEvent(e);
	}

	static void setNoahGUID(String uid) {
		UIEvent e = new UIEvent(UIEvent.TypeNoahSetGUID);
		e.uid = uid;
		EventQueue.postUIEvent(e);
	}

	/*
	 * Kamcord (disabled)
	 */

	static void kamcordStartRecording() {
	}

	/**
	 * Every recording method here is an empty stub and every query returns false.
	 */
	static void kamcordStopRecording() {
	}

	static void kamcordPauseRecording() {
	}

	static void kamcordResumeRecording() {
	}

	static boolean kamcordIsRecording() {
		return false;
	}

	static boolean kamcordIsPaused() {
		return false;
	}

	static void kamcordShowView() {
	}

	static void kamcordShowWatchView() {
	}

	static void kamcordSetDefaultVideoTitle(String title) {
	}

	static void kamcordSetDefaultYoutubeDescription(String description) {
	}

	static void kamcordSetDefaultYoutubeKeywords(String keywords) {
	}

	static void kamcordSetDefaultFacebookDescription(String description) {
	}

	static void kamcordSetDefaultNicoNicoDescription(String description) {
	}

	static void kamcordSetDefaultTweet(String tweet) {
	}

	static void kamcordSetDefaultTwitterDescription(String description) {
	}

	static boolean kamcordIsEnabled() {
		return false;
	}

	static boolean kamcordIsWhitelisted() {
		return false;
	}

	/*
	 * NoahSDK
	 */

	static native boolean isNoahPassDebugMode();

	/**
	 * Receives the Noah ID after each successful connect, empty when the SDK returns null.
	 */
	static native void setNoahPassId(byte[] id);

	/**
	 * Success commits the configured offer, rebuilds a banner that was showing, re-shows a pending
	 * review dialog, applies the GUID again, then sends native code the ID, reward count,
	 * new-offer flag and availability flags. Failure reconnects up to three times; the count
	 * resets on success and on each resume.
	 */
	@Override
	public void onConnect(int result) {
		switch(result) {
			case Noah.SUCCESS:
				noahRetry_ = 0;

				try {
					String offerId = Utils.getSystemString("SDK:NP:offerId");
					Noah.commit(offerId);
				} catch (Throwable e) {
				}

				if(isShownBanner_) {
					bannerChildLayout_.removeAllViews();
					bannerParentLayout_.removeAllViews();
					if (bannerParentLayout_ != null) {
						if (layout_ == bannerParentLayout_.getParent()) {
							layout_.removeView(bannerParentLayout_);
						}
					}
					if(Noah.getBannerFlag()) {
						Noah.setBannerEffect(401);
						View banner = Noah.getBanner(bannerType_);
						bannerChildLayout_.addView(banner);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						bannerParentLayout_.setLayoutParams(params);
						bannerParentLayout_.addView(bannerChildLayout_);
						layout_.addView(bannerParentLayout_);
					}
					else {
						notifyNoahPassBannerNDK(NoahPassBannerError);
					}
				}
				if(isShownReview_) {
					Noah.showReviewDialog();
				}
				if(!noahGUID_.equals("")) {
					Noah.setGUID(noahGUID_);
				}

				String id = Noah.getNoahID();
				if ( id == null ){
					id = "";
				}
				GameActivity.setNoahPassId(id.getBytes());
				// A positive reward count requests a reward view with effect 400; the view arrives
				// in onRewardView.
				int rewardNum = Noah.getRewardNum();
				if ( rewardNum > 0 ) {
					Noah.setRewardEffect(400);
					Noah.getRewardView();
				}
				notifyNoahRewardNum((rewardNum));
				notifyNewNoahOffer(Noah.hasNewOffer());
				notifyNoahState(true, Noah.getBannerFlag(), Noah.getBannerWallFlag(), Noah.getOfferFlag());
				break;
			case Noah.FAILURE:
				if(noahRetry_ < 3) {
					noahRetry_++;
					String appId = Utils.getSystemString("SDK:NP:appId");
					String key = Utils.getSystemString("SDK:NP:key");
					Noah.connect(this, appId, key, 0);
				}

				break;
		}
	}
	
	@Override
	public void onDelete(int result) {
	}
	
	@Override
	public void on15minutes() {

	}
	
	@Override
	public void onBannerView(int result, View view) {

	}

	/**
	 * Codes 800, 902, 903 and FAILURE all end the review dialog and report finished; other codes
	 * leave it pending.
	 */
	@Override
	public void onReview(int result) {
		switch(result) {
			case 800:
				notifyNoahPassReviewNDK(NoahPassReviewFinished);
				isShownReview_ = false;
				break;
			case Noah.FAILURE:
				notifyNoahPassReviewNDK(NoahPassReviewFinished);
				isShownReview_ = false;
				break;
			case 902:
				notifyNoahPassReviewNDK(NoahPassReviewFinished);
				isShownReview_ = false;
				break;
			case 903:
				notifyNoahPassReviewNDK(NoahPassReviewFinished);
				isShownReview_ = false;
				break;
		}
	}
	

	/**
	 * Replaces any current reward view with the new one and shows it for 3000 ms; execUIRequest
	 * removes it once that time has passed.
	 */
	@Override
	public void onRewardView(int result, View view) {
		switch(result) {
			case Noah.SUCCESS:
				if(npRewardView_ != null) {
					if (npRewardView_.getParent() == npRewardLayout_) {
						npRewardLayout_.removeView(npRewardView_);
					}
				}
				npRewardView_ = view;
				npRewardViewLimitTime_ = System.currentTimeMillis() + 3000;
				npRewardLayout_.addView(npRewardView_,npRewardViewParam_);
				if(npRewardLayout_.getParent() == null) {
					layout_.addView(npRewardLayout_, npRewardLayoutParam_);
				}
				break;
		}
	}
	

	/**
	 * SUCCESS resets retries, 800 and FAILURE report a banner error, and 903 closes the banner,
	 * clearing its layouts and reporting it finished only while RootActivity.isRunning is true.
	 */
	@Override
	public void onBanner(int result) {
		switch(result){
			
			case Noah.SUCCESS:
				noahRetry_ = 0;
	
				break;
				
				
			case 800:
							
				notifyNoahPassBannerNDK(NoahPassBannerError);

				break;
				
			case Noah.FAILURE:
				notifyNoahPassBannerNDK(NoahPassBannerError);

				break;
				
			case 903:
				
				Noah.closeBanner();
				
				if(RootActivity.isRunning){
				
					if(bannerChildLayout_ != null) bannerChildLayout_.removeAllViews();
					if(bannerParentLayout_ != null) {
					
						bannerParentLayout_.removeAllViews();
							
							if(bannerParentLayout_!=null&&layout_!=null)
							if (layout_ == bannerParentLayout_.getParent()) {
							
									layout_.removeView(bannerParentLayout_);
								
								}
					}
					isShownBanner_=false;
					
					notifyNoahPassBannerNDK(NoahPassBannerFinished);
			
				
				}
				
				break;
		
		}
		
	}
	
	/**
	 * Commit success applies the GUID again; failure retries the offer commit up to three times,
	 * sharing noahRetry_ with connect.
	 */
	@Override
	public void onCommit(int result, String actionId) {
		switch(result){
			
		case Noah.SUCCESS:
			
			noahRetry_ = 0;
			
			if(!noahGUID_.equals("")) {
				Noah.setGUID(noahGUID_);
			}
			
			break;
			
		case Noah.FAILURE:
			
			if(noahRetry_ < 3) {
				noahRetry_++;
				String offerId = Utils.getSystemString("SDK:NP:offerId");
				Noah.commit(offerId);
			}
			
			break;
			
		}
	}
	
	@Override
	public void onGUID(int result) {
	}

	/*
	 * Member
	 */

	private View npRewardView_;
	/**
	 * Wall-clock time in ms after which the reward view is removed.
	 */
	private long npRewardViewLimitTime_;

	/**
	 * Keeps the cheat dialog to one build per activity.
	 */
	private boolean shownKillDialog_;

	/**
	 * True from Ice Cream Sandwich on; gates Noah.connect on each resume.
	 */
	private boolean isSupportedNoahSDK_ = true;
	private String noahGUID_ = "";
	
	private AlertDialog killDialog_;

	/**
	 * isShownBanner_ and isShownReview_ remember requests so onConnect can restore them after
	 * reconnecting.
	 */
	private boolean isShownBanner_;
	private boolean isShownReview_;
	/**
	 * Retry count for connect or commit, capped at three.
	 */
	private int noahRetry_;
	/**
	 * Banner type from getBannerTypeId when a banner was last shown, reused when onConnect
	 * rebuilds it.
	 */
	private int bannerType_;

	/*
	 * ObrariaSDK
	 */

	private static boolean hasObraria = false;

	/**
	 * Result 0 is agree, 1 decline and 2 cancel, as posted by the dialog handlers.
	 */
	public static native void notifyObrariaAgreementDialogResultNDK(int result);

	public static native void notifyObrariaMinorsDialogManagerResultNDK(int result, int year, int month);

	/**
	 * Clears the stored minors and agreement state, only when the SDK is present.
	 */
	static void resetObrariaAgreement() {
		try {
			if (hasObraria) {
				MinorsDialogManager.reset(activity_);
				AgreementDialog.reset(activity_);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Queued so the dialog is built on the timer tick under the light theme.
	 */
	static void showObrariaAgreementDialog(int eulaVersion, String eulaUrl) {
		try {
			UIEvent e = new UIEvent(UIEvent.TypeShowObrariaAgreementDialog);
			e.eulaVersion = eulaVersion;
			e.url = eulaUrl;
			EventQueue.postUIEvent(e);
		} catch (Throwable e) {
		}
	}

	static void showMinorsDialogManager(int eulaVersion) {
		try {
			UIEvent e = new UIEvent(UIEvent.TypeShowMinorsDialogManager);
			e.eulaVersion = eulaVersion;
			EventQueue.postUIEvent(e);
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Set to -1 when a purchase starts and to the server's money value after a successful
	 * exchange.
	 */
	private int lastMoney_ = -1;
	
}
