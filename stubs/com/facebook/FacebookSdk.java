// Stand-in for the Facebook SDK's FacebookSdk (com.facebook), which cannot be had here: initialize flags, the app id from the
// manifest and the application context (GraphRequest checks the network with it).
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class FacebookSdk {
	private static boolean initialized;
	private static boolean debugEnabled;
	private static String applicationId;
	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
		if (initialized) return;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object id = ai.metaData == null ? null : ai.metaData.get("com.facebook.sdk.ApplicationId");
			applicationId = id == null ? null : String.valueOf(id);
		} catch (PackageManager.NameNotFoundException e) {
		}
		initialized = true;
		Log.d("FacebookSdk", "initialized, app id " + applicationId);
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static void setIsDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static synchronized Context getApplicationContext() {
		return applicationContext;
	}

	public static String getApplicationId() {
		return applicationId;
	}
}
