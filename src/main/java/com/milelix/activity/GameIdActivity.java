package com.milelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.milelix.login.Passport;
import com.milelix.tools.FParame;

/**
 * Google Game Id 登入
 *
 */
public class GameIdActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private static String TAG = "GameIdActivity";
	private static final int REQUEST_CODE_SIGN_IN = 9001;
	private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);

		FParame.showLoading(this, "Connect Google Play Games");

		mGoogleApiClient = new GoogleApiClient.Builder(this, this, this)
				.addApi(Games.API)
				.build();
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		String ggId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
		Log.d(TAG, "onConnected GGameId : " + ggId);
		FParame.CloseLoading();
		if (ggId != null) {
			Passport.CheckGGameId(ggId);
		} else {
			LoginActivity.ReturnMainURL();
		}
		finish();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed : " + result.getErrorCode());
		// not signed in to Google Play games yet: its sign-in screen first
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
				return;
			} catch (IntentSender.SendIntentException e) {
				Log.d(TAG, "startResolutionForResult : " + e);
			}
		}
		FParame.CloseLoading();
		LoginActivity.ReturnMainURL();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			FParame.CloseLoading();
			LoginActivity.ReturnMainURL();
			finish();
		}
	}

	@Override
	public void onDestroy() {
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}
}
