// Stand-in for the PartyTrack SDK's Track (it.partytrack.sdk), which cannot be had here: an ad tracking service
// that only logs what the app reports.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {
	private static final String TAG = "PartyTrack";
	private static int appId;

	public static void start(Context context, int id, String key) {
		appId = id;
		Log.d(TAG, "start app " + id);
	}

	public static void event(int eventId) {
		Log.d(TAG, "app " + appId + " event " + eventId);
	}

	public static void payment(String itemName, float price, String currency, int quantity) {
		Log.d(TAG, "app " + appId + " payment " + itemName + " " + price + " " + currency + " x" + quantity);
	}
}
