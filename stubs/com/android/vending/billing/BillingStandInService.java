// Stand-in for Google Play's billing service (the Play Store's InAppBillingService, bound with action
// com.android.vending.billing.InAppBillingService.BIND in package com.android.vending), which cannot be had here.
// It answers UNPAID: billing is supported, nothing is owned, and the buy intent opens BuyActivity, which returns
// RESULT_CANCELED with RESPONSE_CODE 1 (user canceled). It never reports a payment. Only a test's own call to
// addPurchaseForTest(json, signature) puts an owned purchase in; consumePurchase removes it again.
// Runs and tests hand it to Robolectric the way Android would route the bind, e.g.:
//   Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
//   shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
//       new ComponentName("com.android.vending", BillingStandInService.class.getName()),
//       Robolectric.setupService(BillingStandInService.class).onBind(bind));
// (then idle the main looper: onServiceConnected is posted to it). BuyActivity is started from the PendingIntent;
// a test sees it with shadowOf(activity).getLastIntentSenderRequest() and returns its result to the activity.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStandInService extends Service {
	static final String TAG = "BillingStandIn";
	static final int RESPONSE_OK = 0, RESPONSE_USER_CANCELED = 1, RESPONSE_BILLING_UNAVAILABLE = 3,
			RESPONSE_DEVELOPER_ERROR = 5, RESPONSE_ITEM_ALREADY_OWNED = 7, RESPONSE_ITEM_NOT_OWNED = 8;

	// purchaseToken -> { purchase JSON, signature, productId }
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public static void addPurchaseForTest(String purchaseJson, String signature) {
		try {
			JSONObject o = new JSONObject(purchaseJson);
			synchronized (owned) {
				owned.put(o.getString("purchaseToken"), new String[] { purchaseJson, signature, o.optString("productId") });
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("purchase JSON without purchaseToken: " + purchaseJson, e);
		}
	}

	public static void clearForTest() {
		synchronized (owned) {
			owned.clear();
		}
	}

	private static boolean ownsSku(String sku) {
		synchronized (owned) {
			for (String[] p : owned.values()) {
				if (p[2].equals(sku)) return true;
			}
		}
		return false;
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle b = new Bundle();
			if (!"inapp".equals(type)) {
				b.putInt("RESPONSE_CODE", RESPONSE_DEVELOPER_ERROR);
			} else if (ownsSku(sku)) {
				b.putInt("RESPONSE_CODE", RESPONSE_ITEM_ALREADY_OWNED);
			} else {
				Intent buy = new Intent(BillingStandInService.this, BuyActivity.class).putExtra("sku", sku);
				b.putInt("RESPONSE_CODE", RESPONSE_OK);
				b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingStandInService.this, 0, buy,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			}
			Log.d(TAG, "getBuyIntent " + sku + " -> " + b.getInt("RESPONSE_CODE"));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), sigs = new ArrayList<String>();
			if ("inapp".equals(type)) {
				synchronized (owned) {
					for (String[] p : owned.values()) {
						skus.add(p[2]);
						data.add(p[0]);
						sigs.add(p[1]);
					}
				}
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", RESPONSE_OK);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (owned) {
				return owned.remove(purchaseToken) != null ? RESPONSE_OK : RESPONSE_ITEM_NOT_OWNED;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	// The purchase screen: no payment can be made here, so it always comes back as a user cancel.
	public static class BuyActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Log.d(TAG, "purchase of " + getIntent().getStringExtra("sku") + " not made (stand-in)");
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED));
			finish();
		}
	}
}
