// Stand-in for the Facebook SDK's AppInviteDialog (com.facebook.share.widget), which cannot be had here: the signed-in
// stand-in user (LoginManager.setStandInUser) sends the invite; with nobody signed in the dialog is cancelled.
// The result comes back as the Activity's result (CallbackManager.deliver).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	private static final int REQUEST_CODE = 64213;

	public static final class Result {
		private final Bundle data;

		public Result(Bundle data) {
			this.data = data;
		}

		public Bundle getData() {
			return data;
		}
	}

	public AppInviteDialog(Activity activity) {
	}

	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, callback);
	}

	public static void show(Activity activity, AppInviteContent content) {
		boolean signedIn = LoginManager.getStandInUser() != null;
		Bundle bundle = new Bundle();
		bundle.putBoolean("didComplete", signedIn);
		bundle.putString("completionGesture", signedIn ? "post" : "cancel");
		Log.d("AppInviteDialog", content + " " + bundle.getString("completionGesture"));
		CallbackManager.deliver(activity, REQUEST_CODE, signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtras(bundle),
				signedIn ? new Result(bundle) : null);
	}
}
