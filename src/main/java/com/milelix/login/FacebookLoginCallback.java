/*
 * Receives the Facebook SDK login result. On success it stores the access token in FParame and
 * FacebookCore, and as a string in Passport. It then starts an asynchronous Graph request for the
 * user's id, name and link, and FacebookProfileCallback turns that answer into the game login URL.
 * Cancel and error both reload the web view with the plain login URL, which returns the user to
 * the login page.
 */
package com.milelix.login;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.milelix.facebook.FacebookCore;
import com.milelix.httpconn.CreateURL;
import com.milelix.tools.FParame;

class  FacebookLoginCallback implements FacebookCallback<LoginResult> {

	public void onSuccess(LoginResult loginResult) {
		FParame.accessToken = loginResult.getAccessToken();

		Passport.fBAccessTokenString = loginResult.getAccessToken().getToken();
		Log.d("FB", "access token got.");

		FacebookCore.getInstance().accessToken = FParame.accessToken;

		GraphRequest request = GraphRequest.newMeRequest(FParame.accessToken, 	new FacebookProfileCallback(this));
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link");
		request.setParameters(parameters);
		request.executeAsync();
	}

	public void onCancel() {
		Log.d(Passport.TAG + " onCancel : ", " onCancel");
		Passport.CallBack(CreateURL.CreateMilelixLoginURL(FParame.getLoginURL()));
	}

	public void onError(FacebookException exception) {
		Log.d(Passport.TAG + " onError : ", exception.toString());
		Passport.CallBack(CreateURL.CreateMilelixLoginURL(FParame.getLoginURL()));
	}
}
