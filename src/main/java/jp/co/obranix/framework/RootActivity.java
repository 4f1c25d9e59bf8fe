/*
 * A launcher activity that starts SDK initialisation with a login listener. On login, it records
 * the account id for GameActivity, opens GameActivity and finishes itself. The static isRunning
 * flag makes any later launch only forward a link parameter and close. Links from VIEW intents are
 * reduced to the path after the host and stored in GameActivity.linkParameter. The back key ends
 * the whole process.
 */
package jp.co.obranix.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.milelix.listener.MilelixLoginListener;
import com.milelix.main.Funmilyframework;

import java.util.TreeMap;

public class RootActivity extends Activity {
	/**
	 * Set on the first onCreate and reset only when startup fails.
	 */
	static boolean isRunning;
	private static String TAG = "RootActivity";
	public static RootActivity instance = null;

	MilelixLoginListener listener = new MilelixLoginListener() {

		@Override
		public void onUserLogin(String openid, int sid, String runup_time,
				String runup_sign, String app_id) {
			Log.d(TAG, openid);

			// The account is stored before starting GameActivity so it is in place when that
			// activity starts.
			GameActivity.MilelixGameAccount = openid;
			Intent i = new Intent(RootActivity.this, GameActivity.class);
			RootActivity.this.startActivity(i);
			RootActivity.this.finish();
		}

		@Override
		public void onLoadingComplete() {
		}

		@Override
		public void onError(String error) {

		}
		
		@Override
		public void SendServerList(
				TreeMap<Integer, String> SelectServer,
				Boolean FirstLogin,
				int FirstLogin_ServerId
				) {
			
		}
	};

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (isRunning) {
				// Already running: only forward the link parameter
				onNewIntent(getIntent());
				finish();
				return;
			}
			isRunning = true;
			instance = this;
			StartMilelixSDK();
		} catch (Throwable ex) {
			// Any throwable clears the flag so that a later launch can try again.
			isRunning = false;
			finish();
		}
		System.out.println("  StartMilelixSDK #1  ");
	}

	public void StartMilelixSDK() {
		try {
			// Exceptions from Init are handled here; Errors reach the catch in onCreate.
			Funmilyframework.Init(RootActivity.this, listener);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("obranix_RootActivity", e.toString());
			isRunning = false;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println(" onKeyDown  ");
			System.gc();
			finish();
			// Killing the process also discards static state such as isRunning.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		System.out.println(" onResume  ");
		super.onResume();
	}

	@Override
	protected void onPause() {
		System.out.println(" onPause  ");
		super.onPause();
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Take the path after the host of a VIEW link as the link parameter
		String val = "";
		String action = intent.getAction();
		if (action != null) {
			String data = intent.getDataString();
			if (data != null && Intent.ACTION_VIEW.equals(action)) {
				int i = data.indexOf("://");
				if (i >= 0) {
					i = data.indexOf("/", i + "://".length());
					if (i >= 0) {
						val = data.substring(i + 1);
					}
				}
			}
		}
		GameActivity.linkParameter = val;
	}

}
