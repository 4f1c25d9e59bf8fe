package com.milelix.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Google Play in-app billing (API version 3, "inapp" items) through the Play Store's billing service.
// Queries and consumes run on a worker thread; listeners are called on the main thread.
// No public key is given to this helper, so purchase signatures are handed on unchecked (the servers check them).
public class IabHelper {
	public static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String VENDING_PACKAGE = "com.android.vending";
	static final int API_VERSION = 3;

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private boolean mBound;
	private boolean mSetupDone;
	private boolean mDisposed;
	private boolean mDisposeAfterAsync;
	private String mAsyncOperation;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx) {
		mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mDisposed) throw new IllegalStateException("IabHelper was disposed of.");
		if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
		Log.d(TAG, "Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d(TAG, "Billing service disconnected.");
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				if (mService == null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
				} else {
					try {
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						if (response == BILLING_RESPONSE_RESULT_OK) {
							mSetupDone = true;
							result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
						} else {
							result = new IabResult(response, "Error checking for billing v3 support.");
						}
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
					}
				}
				Log.d(TAG, "Setup finished: " + result);
				if (listener != null) listener.onIabSetupFinished(result);
			}
		};
		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage(VENDING_PACKAGE);
		try {
			mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			mBound = false;
		}
		if (!mBound && listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() throws IabAsyncInProgressException {
		synchronized (this) {
			if (mAsyncOperation != null)
				throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
		}
		Log.d(TAG, "Disposing.");
		mSetupDone = false;
		if (mBound && mServiceConn != null && mContext != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "unbindService: " + e);
			}
		}
		mBound = false;
		mDisposed = true;
		mContext = null;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public synchronized void disposeWhenFinished() {
		if (mAsyncOperation != null) {
			mDisposeAfterAsync = true;
			return;
		}
		try {
			dispose();
		} catch (IabAsyncInProgressException e) {
			mDisposeAfterAsync = true;
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			Log.d(TAG, "Constructing buy intent for " + sku);
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Unable to buy item");
			} else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		Log.d(TAG, "Purchase flow failed: " + result);
		mPurchaseListener = null;
		flagEndAsync();
		if (listener != null) listener.onIabPurchaseFinished(result, null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		flagEndAsync();
		Purchase purchase = null;
		IabResult result;
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			int response = getResponseCodeFromIntent(data);
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
				if (purchaseData == null || dataSignature == null) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
				} else {
					try {
						purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
					} catch (JSONException e) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
					}
				}
			} else if (resultCode == Activity.RESULT_OK) {
				result = new IabResult(response, "Problem purchasing item.");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			} else {
				result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			}
		}
		Log.d(TAG, "Purchase finished: " + result + (purchase != null ? " " + purchase : ""));
		if (!mDisposed && listener != null) listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				final IabResult result = queryPurchases(inv);
				mHandler.post(new Runnable() {
					public void run() {
						flagEndAsync();
						if (!mDisposed && listener != null) listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		consumeAsyncInternal(Collections.singletonList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
		consumeAsyncInternal(purchases, null, listener);
	}

	private void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
			final OnConsumeMultiFinishedListener multiListener) throws IabAsyncInProgressException {
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				mHandler.post(new Runnable() {
					public void run() {
						flagEndAsync();
						if (mDisposed) return;
						if (singleListener != null) singleListener.onConsumeFinished(purchases.get(0), results.get(0));
						if (multiListener != null) multiListener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	private IabResult consume(Purchase purchase) {
		String token = purchase.getToken();
		String sku = purchase.getSku();
		if (token == null || token.length() == 0)
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku);
		try {
			Log.d(TAG, "Consuming sku: " + sku + ", token: " + token);
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response == BILLING_RESPONSE_RESULT_OK)
				return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + sku);
			return new IabResult(response, "Error consuming sku " + sku);
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
	}

	private IabResult queryPurchases(Inventory inv) {
		String continueToken = null;
		try {
			do {
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCodeFromBundle(owned);
				if (response != BILLING_RESPONSE_RESULT_OK)
					return new IabResult(response, "Error refreshing inventory (querying owned items).");
				ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				if (!owned.containsKey(RESPONSE_INAPP_ITEM_LIST) || purchaseDataList == null || signatureList == null)
					return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i));
					Log.d(TAG, "Owned purchase: " + purchase.getSku());
					inv.addPurchase(purchase);
				}
				continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
			} while (continueToken != null && continueToken.length() > 0);
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	private static final String[] PLAY_RESPONSES = { "OK", "User Canceled", "Service Unavailable", "Billing Unavailable",
			"Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned" };

	public static String getResponseDesc(int code) {
		String desc;
		if (code >= 0 && code < PLAY_RESPONSES.length) desc = PLAY_RESPONSES[code];
		else if (code == IABHELPER_REMOTE_EXCEPTION) desc = "Remote exception";
		else if (code == IABHELPER_BAD_RESPONSE) desc = "Bad response received";
		else if (code == IABHELPER_SEND_INTENT_FAILED) desc = "Send intent failed";
		else if (code == IABHELPER_USER_CANCELLED) desc = "User cancelled";
		else if (code == IABHELPER_UNKNOWN_PURCHASE_RESPONSE) desc = "Unknown purchase response";
		else if (code == IABHELPER_MISSING_TOKEN) desc = "Missing token";
		else desc = "Unknown";
		return code + ":" + desc;
	}

	static int getResponseCodeFromBundle(Bundle b) {
		return responseCode(b == null ? null : b.get(RESPONSE_CODE));
	}

	static int getResponseCodeFromIntent(Intent i) {
		return responseCode(i.getExtras() == null ? null : i.getExtras().get(RESPONSE_CODE));
	}

	private static int responseCode(Object o) {
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		if (o instanceof Integer) return ((Integer) o).intValue();
		if (o instanceof Long) return (int) ((Long) o).longValue();
		Log.e(TAG, "Unexpected type for response code: " + o.getClass().getName());
		return IABHELPER_BAD_RESPONSE;
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncOperation != null)
			throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
	}

	private void flagEndAsync() {
		boolean disposeNow;
		synchronized (this) {
			mAsyncOperation = null;
			disposeNow = mDisposeAfterAsync;
			mDisposeAfterAsync = false;
		}
		if (disposeNow) {
			try {
				dispose();
			} catch (IabAsyncInProgressException e) {
			}
		}
	}
}
