/*
 * Retries sending a create-character report to the server in the background. start records the
 * activity and a preference key built from the user id and server id, then schedules the first run
 * 20 seconds later. Each run reads the stored value under that key and sends it through
 * HttpConnect unless it is missing or "null". Success overwrites the preference with "null" and
 * stops; failure schedules another run in 20 seconds. isresending blocks a second request while
 * one is outstanding.
 */
package com.milelix.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.httpconn.RequestHandle;

import java.util.HashMap;

public class ReSendCharacterData {
	private final static String TAG = "SendCharacterData";
	static Context _context;
	static String preName;
	static  Activity _activity;
	static String _Game_ID;
	static int runingCount;
	static int checkTime = 1000*20;
	/**
	 * new Handler() binds to the current thread's Looper, so this class must first be touched on a
	 * thread that has one.
	 */
	private static Handler handler = new Handler();
	private static Runnable ReSendStart = new Runnable() {

		@Override
		public void run() {
			// runingCount is reset by start and counts runs, not successful sends; after 10 runs
			// no more are scheduled.
			if (runingCount<10){
				runingCount++;
				ReSendActivityServerDo();
			}else {
				handler.removeCallbacks(ReSendStart);
			}

		}

	};
	static boolean isresending = false;
	
	public static void start(Activity activity){
		runingCount = 0;
		_activity = activity;
		_context = activity;
		// For example, user 42 on server 7 gives "CreateCharacter_42serverId_7".
		preName = "CreateCharacter_"+FParame._LoginData.get("user_id")+"serverId_"+FParame._LoginData.get("sid"); 
	
		handler.postDelayed(ReSendStart, checkTime); 
	}
	

	static	HttpListener RoleListener = new HttpListener(){

		@Override
		public void onRequest(String Request, int ErrorCode) {
			Log.d(TAG, Request);
			if(RequestHandle.RequestCreateCharacterHandleDo(Request)){	
				FParame.SavePreferences(_context, preName, "null" );
				isresending=false;
				handler.removeCallbacks(ReSendStart);
				Log.d(TAG,"Set Role Success "); 
			}else {
				isresending=false;
				handler.postDelayed(ReSendStart, checkTime); 
				Log.d(TAG,"RESEND RoleListener XXXX ERROR "); 
			}
			
			
		}

	};
	
	public static void ReSendActivityServerDo(){
		if (!isresending){
			isresending= true;
			try{
				_Game_ID = FParame.ReadPreferences(_activity, preName );
			}catch (Exception e){
				_Game_ID = null;
			}

			if (_Game_ID != null && !_Game_ID.equals("null")) {		
				HashMap<String, String> WebParame = new HashMap<String, String>();	
				// A stored "-1" sends the request without user_id; any other value is sent as
				// user_id.
				if (!_Game_ID.equals("-1")) WebParame.put("user_id", _Game_ID);
				HttpConnect.register_Listener(RoleListener);
				HttpConnect.sUrl = (CreateURL.CreateRoleURL(WebParame));
				HttpConnect.Gethttp(TAG);
			} else {
				isresending = false;
			}
			
		}
	}
	
}
