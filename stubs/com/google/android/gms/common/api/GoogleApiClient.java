// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), which cannot be had here:
// connecting signs in the first "com.google" account of Android's AccountManager, or fails with SIGN_IN_REQUIRED
// when there is none; the outcome reaches the callbacks through the main looper.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;
		private final List<Api> apis = new ArrayList<Api>();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder builder;
	private volatile String accountName;

	private GoogleApiClient(Builder builder) {
		this.builder = builder;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Account[] accounts = AccountManager.get(builder.context).getAccountsByType("com.google");
				if (accounts.length == 0) {
					builder.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
				} else {
					accountName = accounts[0].name;
					builder.callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		accountName = null;
	}

	public boolean hasConnectedApi(Api api) {
		return accountName != null && builder.apis.contains(api);
	}

	/** The signed-in account (stand-in plumbing for the APIs), null when not connected. */
	public String getAccountName() {
		return accountName;
	}
}
