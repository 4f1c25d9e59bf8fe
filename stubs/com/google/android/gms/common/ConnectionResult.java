// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which cannot be had here.
// SIGN_IN_REQUIRED has a resolution: Play services' sign-in screen (action com.google.android.gms.common.SIGN_IN),
// started for a result; signing in there adds the player's "com.google" account, so the next connect succeeds.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return errorCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution()) throw new IntentSender.SendIntentException("no resolution for " + errorCode);
		activity.startActivityForResult(new Intent("com.google.android.gms.common.SIGN_IN"), requestCode);
	}
}
