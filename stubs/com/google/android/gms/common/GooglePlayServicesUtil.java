// Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common), which cannot be had here:
// the error dialog just tells the player the status code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (" + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
