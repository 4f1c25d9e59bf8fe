/*
 * Reports game lifecycle events (game start, role creation, login, purchase) to a Google Analytics
 * tracker and a Facebook app-event logger, and sends AdWords conversion and remarketing reports.
 * SendGoogleStartGame has to run first. It stores the application's default tracker in the shared
 * static mTracker and creates the logger once, and the later Send methods skip their work while
 * either is still null. Every game event also requires Funmilyframework.Game_Sign to be non-null.
 * The event methods catch every exception, so tracking failures never reach the caller.
 * GoogleAppUpdate keeps the last reported versionCode in the "ADTracker" preferences, so each new
 * version is reported once.
 */
package com.milelix.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.milelix.main.Funmilyframework;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class ADTracker {
	private static SharedPreferences mPrefs;
	public static String AppsFlyerDevKey;
	public static String googleplayPrice;
	public static String product_mark;
	private static Tracker mTracker  ;
	private static AppEventsLogger logger;
	
	public static void GoogleAdWords(Activity activity,String _id,String _label,String _value){
		// The final true is the reporter's repeatable flag, so the same conversion can be reported
		// more than once.
		AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), _id, _label, _value, true);
	}
	public static void onUserSignIn(Activity activity) {
		try {
			if (FParame._appData.get("tracker") != null) {
				// Builds a separate tracker from the "tracker" app-data id on every call,
				// independent of the shared mTracker.
				Tracker mTracker = GoogleAnalytics.getInstance(activity).newTracker( FParame._appData.get("tracker") ); //UATracker

				if (FParame._LoginData.get("user_id") != null) {
					// Setting "&uid" makes this tracker's hits carry the user id, and the event
					// also uses that id as its action.
					mTracker.set("&uid", FParame._LoginData.get("user_id"));
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("UX")
					.setAction(FParame._LoginData.get("user_id"))//user id
					.build());
				}
			}
		} catch (Exception ex) {
		}
	}

	public static void SendGoogleStartGame(Activity _activity) {
		try {
			if (Funmilyframework.Game_Sign != null) {

				// The cast requires the Application subclass to be GooglemTracker; otherwise the
				// ClassCastException is swallowed and mTracker stays unset, so later events are
				// skipped.
				GooglemTracker application = (GooglemTracker) _activity.getApplication();
				mTracker = application.getDefaultTracker();
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("StartGame")
				.setAction("Success")
				.setLabel(Funmilyframework.Game_Sign)
				.build());
				// Setting the screen name before the AppView hit makes that hit count as a view of
				// a screen named after the game sign.
				mTracker.setScreenName( Funmilyframework.Game_Sign );
				mTracker.send(new HitBuilders.AppViewBuilder().build());
			}
		} catch (Exception ex) {
		}
		
		try {
			// Only the first call creates the logger and calls activateApp; later calls leave both
			// untouched.
			if (logger == null) {
				logger = AppEventsLogger.newLogger(_activity);
				AppEventsLogger.activateApp(_activity);
				logger.flush();
			}
		} catch (Exception ex) {
			System.out.println(	ex.toString());
		}
	}

	public static void SendGoogleCreateRole(Activity _activity) {
		try {
			if (Funmilyframework.Game_Sign != null) {
				if (mTracker != null) {
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("CreateRole")
					.setAction("Success")
					.setLabel(Funmilyframework.Game_Sign)
					.build());
				}

				if (logger != null) {
					logger.logEvent("CreateRole");
					logger.flush();
				}
			}
		} catch (Exception ex) {
		}

	}

	public static void SendGooglePURCHASED(String product, String price) {
		try {
			if (Funmilyframework.Game_Sign != null) {
				if (mTracker != null) {
						System.out.println( price );
						// Long.valueOf accepts only whole numbers, so a price like "4.99" throws
						// and skips the Analytics event. The Facebook block below has its own try,
						// and parseDouble still logs 4.99 there.
						long _price = Long.valueOf( price );	      				
						mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Pay")
						.setAction("Success")
						.setLabel( Funmilyframework.Game_Sign )
						.setValue( _price )
						.build());
					
				}
			}
		} catch (Exception ex) {	}
		

		try {
			if (logger != null) {
				double value = Double.parseDouble(price);
				Bundle parameters = new Bundle();
				// The product is passed under the "fb_mobile_purchase" key, and the parsed price
				// is sent as the event's numeric value.
				parameters.putString("fb_mobile_purchase", product);
				logger.logEvent("Pay", value, parameters);
				logger.flush();
				System.out.println(product + "  :  " + price);
			}
		} catch (Exception ex) {	}

	}

	public static void SendGoogleLoginGame(Activity _activity) {
		try {
			if (Funmilyframework.Game_Sign != null) {
				if (mTracker != null) {
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("LoginGame")
					.setAction("Success")
					.setLabel(Funmilyframework.Game_Sign)
					.build());

					// The sign-in hit and the Facebook event only happen inside the mTracker
					// check, so they need SendGoogleStartGame to have run.
					onUserSignIn(_activity);
					
					if (logger != null) {
						logger.logEvent("LoginGame");
						logger.flush();
					}
	
				}
			}

		} catch (Exception ex) {
		}

	}

	static public void GoogleReportWithConversionId(Activity activity,
			Map<String, Object> params, String ADWordsAccount) {
		AdWordsRemarketingReporter.reportWithConversionId(
				activity.getApplicationContext(),
				ADWordsAccount, params);
	}

	static public void GoogleAppUpdate(Activity activity, String id,
			String label, String ADWordsAccount) {
		final String LAST_RECORDED_VERSION_KEY = "last_recorded_app_version";
		mPrefs = activity.getSharedPreferences("ADTracker", Activity.MODE_PRIVATE);
		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
			int currentAppVersion = packageInfo.versionCode;
			// The default of -1 makes the first run report. For example, with 5 stored and a
			// current version of 6, it reports and stores 6, and a rerun at 6 reports nothing.
			int lastRecordedAppVersion = mPrefs.getInt(
					LAST_RECORDED_VERSION_KEY, -1);
			if (currentAppVersion > lastRecordedAppVersion) {
				// Report a conversion on version update.
				AdWordsConversionReporter.reportWithConversionId(
						activity.getApplicationContext(),
						id,
						label, "0",
						true);
				// Save new version in Preferences.
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putInt(LAST_RECORDED_VERSION_KEY, currentAppVersion);
				// commit writes synchronously, so the stored version is saved before the method
				// continues.
				editor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("MyApp", e.getMessage());
		}
		// Automated usage reporting is enabled even when the package lookup failed.
		AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(activity,
				ADWordsAccount);
	}

	/**
	 * Keeps only ASCII digits 0x30 to 0x39, so "NT$1,299.00" gives "129900"; a null or empty input
	 * gives "".
	 */
	private static String _processMoneyToString(String money) {
		StringBuilder sb = new StringBuilder();
		if (money == null || "".equals(money)) {
			return sb.toString();
		}

		for (int i = 0; i < money.length(); i++) {
			if (money.charAt(i) >= 0x30 && money.charAt(i) <= 0x39) {
				sb.append(money.charAt(i));
				continue;
			}
		}
		return sb.toString();
	}

}
