package com.milelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.milelix.facebook.FacebookCore;
import com.milelix.listener.FacebookGameRequestListener;

import java.util.ArrayList;

/**
 * Facebook 遊戲邀請(UI)
 * 透明的Activity, Facebook 的結果回到這裡的 onActivityResult
 */
public class FbActivity extends Activity {

	private static String TAG = "FbActivity";
	public static final int ACTION_GAMEREQUEST = 3;

	public static FacebookGameRequestListener fbgamerequestlistener;

	boolean IsReturn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		int action = intent.getIntExtra("action", 0);
		System.out.println(TAG + " action : " + action);

		if (action == ACTION_GAMEREQUEST) {
			GameRequest(intent.getStringExtra("title"), intent.getStringExtra("message"), intent.getStringExtra("webUrl"));
		} else {
			finish();
		}
	}

	private void GameRequest(String title, String message, String webUrl) {
		FacebookCore.getInstance().init(getApplicationContext());
		if (!FacebookCore.getInstance().inviteGame(this, message, null, title, webUrl, null, gameRequestListener)) {
			FacebookCore.isruning = false;
			gameRequestListener.onError("Facebook game request failed");
		}
	}

	private FacebookGameRequestListener gameRequestListener = new FacebookGameRequestListener() {

		@Override
		public void onSuccess(String result, ArrayList<String> recipientsList) {
			System.out.println(TAG + " onSuccess : " + result);
			if (IsReturn) return;
			IsReturn = true;
			if (fbgamerequestlistener != null) fbgamerequestlistener.onSuccess(result, recipientsList);
			fbgamerequestlistener = null;
			finish();
		}

		@Override
		public void onCancel() {
			System.out.println(TAG + " onCancel");
			if (IsReturn) return;
			IsReturn = true;
			if (fbgamerequestlistener != null) fbgamerequestlistener.onCancel();
			fbgamerequestlistener = null;
			finish();
		}

		@Override
		public void onError(String exception) {
			System.out.println(TAG + " onError : " + exception);
			if (IsReturn) return;
			IsReturn = true;
			if (fbgamerequestlistener != null) fbgamerequestlistener.onError(exception);
			fbgamerequestlistener = null;
			finish();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(TAG + " requestCode : " + requestCode + " resultCode : " + resultCode);

		if (FacebookCore.isruning) {
			FacebookCore.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		// login cancelled or failed: no request was sent
		if (!FacebookCore.isruning) {
			gameRequestListener.onCancel();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		System.out.println(TAG + " onDestroy");
		gameRequestListener.onCancel();
		super.onDestroy();
	}
}
