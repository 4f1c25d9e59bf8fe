/*
 * Logs the outcome of an app invite dialog. Only on success it also shows a short "Invite Success"
 * toast, using the context held by FacebookCore.
 */
package com.milelix.facebook.callback;

import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.AppInviteDialog;
import com.milelix.facebook.FacebookCore;

public class MyFacebookInviteCallback implements FacebookCallback<AppInviteDialog.Result> {

	@Override
	public void onSuccess(AppInviteDialog.Result result) {
		Log.d("Invite", result.getData().toString());

		Toast.makeText(FacebookCore.getInstance().context, "Invite Success", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onCancel() {
		Log.d("Invite", "Cancel");
	}

	@Override
	public void onError(FacebookException e) {
		Log.d("Invite", "Error[" + e.getMessage() + "]");
	}

}
