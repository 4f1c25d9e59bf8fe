/*
 * Handles the login outcome. Success stores the access token on FacebookCore and requests the
 * user's info. Cancel and error end the operation through onComplete, clear isruning, and go back
 * in WebActivity if it is open, otherwise in LoginActivity.
 */
package com.milelix.facebook.callback;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.milelix.activity.LoginActivity;
import com.milelix.activity.WebActivity;
import com.milelix.facebook.FacebookCore;

public class MyFacebookLoginCallback implements FacebookCallback<LoginResult> {
	
	@Override
	public void onSuccess(LoginResult loginResult) {
		Log.d("Login", "Login Success");
		
		FacebookCore.getInstance().accessToken = loginResult.getAccessToken();
		getUserInfo();
	}
	
	/**
	 * Being protected, this can be overridden to change what runs after a successful login.
	 */
	protected void getUserInfo() {
		FacebookCore.getInstance().getUserInfo(null, null);
	}

	@Override
	public void onCancel() {
		Log.d("Login", "Cancel");
		
		FacebookCore.getInstance().onComplete();
		FacebookCore.isruning = false;
		
		if (WebActivity._activity != null) {
			WebActivity.BrowserBack();
		} else {
			LoginActivity.BrowserBack();
		}
	}

	@Override
	public void onError(FacebookException e) {
		Log.d("Login", "Error[" + e.getMessage() + "]");
	
		FacebookCore.getInstance().onComplete();
		FacebookCore.isruning = false;
		
		if (WebActivity._activity != null) {
			WebActivity.BrowserBack();
		} else {
			LoginActivity.BrowserBack();
		}
	}
}
