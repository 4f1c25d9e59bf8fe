/*
 * Shows a message, fetched from a per-app config page, once for each user id. Start stores the
 * activity, and CheckFirstLogin then looks up the user id in the "13579zed" preferences. If it is
 * absent, a loading view is shown and the page is fetched on a background thread. A non-empty
 * response other than "TimeOut" records the user id and shows the text in a dialog on the UI
 * thread. Otherwise only the loading view is closed, so the next login tries again.
 */
package com.milelix.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class FirstLoginMessage {
	public final static int NETWORKTYPE_INVALID = 0;
	public final static int NETWORKTYPE_WAP = 1;
	public final static int NETWORKTYPE_2G = 2;
	public final static int NETWORKTYPE_3G = 3;
	public final static int NETWORKTYPE_WIFI = 4;

	static Activity activity;
	public static String _ShareFile ="13579zed";
	static Thread thread;
	static int mNetWorkType = NETWORKTYPE_INVALID;

	public static void Start( Activity _activity ){ 		
		activity = _activity;
		CheckFirstLogin();
	}


	public static void SavePreferences(Context context,String _key, String _data) {
		final SharedPreferences prefs = context.getSharedPreferences(_ShareFile, Context.MODE_PRIVATE);
		prefs.edit().putString(_key, _data).commit();		
	}

	public static String ReadPreferences(Context context,String _key) {
		final SharedPreferences prefs = context.getSharedPreferences(_ShareFile, Context.MODE_PRIVATE);
		return prefs.getString(_key, null);
	}
	
	public static void CheckFirstLogin(){		
		// The stored value is the user id itself, so any non-null entry means the message was
		// already shown.
		String ckey = ReadPreferences(activity, FParame._LoginData.get("user_id") );	 
		if (ckey==null){ 
			FParame.showLoading(activity, "Loading..."); 
			
			// Run Web 
			 
			thread=new Thread(new Runnable() {
				@Override
				public void run() {   
					GetMobileConfigDoIt();
            	}
            });
			thread.start();
		}
	}
	
	/**
	 * WIFI maps to 4 and MOBILE to 3. Any other connected type keeps whatever value the static
	 * held before.
	 */
	public static int getNetWorkType(Context context) {
		final ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		if ((networkInfo != null) && (networkInfo.isConnected())) {
			final String type = networkInfo.getTypeName();

			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				mNetWorkType = NETWORKTYPE_3G;
			}
		} else {
			mNetWorkType = NETWORKTYPE_INVALID;
		}
		return mNetWorkType;
	}
	

	static void GetMobileConfigDoIt(){ 
		final String mUrlStr = "http://cdn.mobilecfg.example/mobileconfig/"+FParame._appData.get("app_id")+".html"; 
    	System.out.println( " GetMobileConfigDoIt : " +mUrlStr );
		
		GetDataHttpConn httpdata=new GetDataHttpConn();

        final String request = httpdata.get_url_contents(mUrlStr, null);
        Log.d("FirstLoginMessage", request);
        if (request != null && !request.equals("TimeOut")
        		&& request.length() >= 1) {
        	// The user is marked as seen before the dialog appears, so the message is not fetched
        	// again even if the dialog is never read.
        	SavePreferences(activity,FParame._LoginData.get("user_id"),FParame._LoginData.get("user_id"));
        	activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {                	 	
                	FParame.CloseLoading();
        	        MessageDialog(request);	
                }
            });             
        } else {
        	activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	FParame.CloseLoading();
                }
            });
        }
	}
	
	static void MessageDialog(String message) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		// Not cancelable, so only the button closes the message.
		builder.setCancelable(false);
		builder.setPositiveButton("我知道了！", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}	 


}
