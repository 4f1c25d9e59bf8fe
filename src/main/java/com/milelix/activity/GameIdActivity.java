package com.milelix.activity;

import android.app.Activity;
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
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed : " + result.getErrorCode());
		FParame.CloseLoading();
		LoginActivity.ReturnMainURL();
		finish();
	}

	@Override
	public void onDestroy() {
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}
}
