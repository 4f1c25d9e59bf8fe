/*
 * Sends one queued game event to the API server and removes it from the local store once the
 * server confirms it. SendAPIData reads the record's fields and uses its status as an attempt
 * count. It builds parameters that depend on the api name, and CreateAPIURL adds the token and
 * common parameters to form the request URL. APItmpId and APIName are overwritten on each call, so
 * an instance serves one record at a time.
 */
package com.milelix.main;

import android.util.Log;

import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.RequestHandle;
import com.milelix.tools.FParame;
import com.milelix.tools.SqlLiteComm;

import java.util.HashMap;

class APIConnHttp {

	public static String TAG = "APIConnHttp";

	String APItmpId;
	String APIName;
	
	
	//Send API to Server
	public void SendAPIData(HashMap<String, String> value){	
			
		String status = "";
		String gameaccount = "";
		String mode = "";
		String gameuid = "";
		String sid = "";
		String gamename = "";
		String request_id = "";
		String event_type = "";
		String frends_num = "";
		String frends_fbid = "";
		// A null record makes these reads throw, and the caught exception ends the call without
		// touching the store.
		try{
			status = value.get("status");
			APItmpId = value.get("tmpid");
			gameaccount = value.get("gameaccount");
			mode = value.get("mode");
			gameuid = value.get("gameuid");
			APIName = value.get("api");
			sid = value.get("sid");
			gamename = value.get("gamename");
			request_id = value.get("request_id"); //share_invite
			event_type = value.get("event_type"); //invitable_fbfriends
			frends_num = value.get("frends_num"); //invitable_fbfriends
			frends_fbid = value.get("frends_fbid"); //invitable_fbfriends
			
		}
		catch(Exception e)
		{
			return ;
		}	
		
		// status counts send attempts; it is parsed outside the try, so a missing or non-numeric
		// value throws NumberFormatException.
		int _status = Integer.parseInt(status);	
		// With retryCountSetting at 120, a record stored with status 119 is sent with 120, and on
		// a later pass it is deleted unsent.
		if (_status >= MilelixService.retryCountSetting){
			// 刪除資料
			SqlLiteComm.apideletedata(APItmpId);
		}else{

			++_status;
			HashMap<String, String> WebParame = new HashMap<String, String>();
			// Only role, active and share_invite get api-specific fields; share_invite adds friend
			// details only when event_type is "2".
			if (APIName.equals("role")){
				WebParame.put("user_id", gameuid);
				WebParame.put("role_name", gamename);
				WebParame.put("sid", sid);				
			}else if (APIName.equals("active")){
				WebParame.put("server_index", sid);
			}else if (APIName.equals("share_invite")){
				WebParame.put("tmpid", APItmpId);
				WebParame.put("request_id", request_id);
				WebParame.put("event_type", event_type);
				if(event_type.equals("2"))
				{
					WebParame.put("frends_num", frends_num);
					WebParame.put("frends_fbid", frends_fbid);
				}
			}	
			WebParame.put("api", APIName);
			WebParame.put("openid", gameaccount);
			WebParame.put("mode", mode);
			
			try {
				Thread.sleep(5);
			} catch (InterruptedException e1) {

				e1.printStackTrace();
			}
			
			String newvalue = String.valueOf(_status);
			SendDataHttpConn hc = new SendDataHttpConn();
			// The record id and the incremented count go along with the URL to SendDataHttpConn.
			String request = hc.get_url_contents(CreateAPIURL(WebParame), null,APItmpId,newvalue);
					
			Log.d(TAG, request);			
		  
			// The record is deleted only when the handler for its api type accepts the response;
			// otherwise it stays stored for the next pass.
			if (APIName.equals("role")){
				if(RequestHandle.RequestCreateCharacterHandleDo(request)){
                    // 刪除資料
					SqlLiteComm.apideletedata(APItmpId);							  
            	}												  
			}	else if (APIName.equals("active")){
				if(RequestHandle.RequestOpenIdHandleDo(request)){
                    // 刪除資料
					SqlLiteComm.apideletedata(APItmpId);							  
            	}												  

			}	else if (APIName.equals("share_invite")){	

					if(RequestHandle.RequestFbHandleDo(request)){
	                    // 刪除資料
						SqlLiteComm.apideletedata(APItmpId);							  
	            	}

				
			}
		}	
	}
	
	// Create API Parame
	public String CreateAPIURL(HashMap<String, String> WebParame){	
		Log.d(TAG, "MilelixService CreateAPIURL #1");
		// Adds to the caller's map; the common parameters are put in last, so any key they share
		// with earlier entries takes the common value.
		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("group", "game");		
		WebParame.putAll(CreateURL.CreateBasicParame());
		String _Value = CreateURL.CreateParame(WebParame);
		if (Funmilyframework.Runup_Debug){
			Log.d(TAG, FParame.APIURL);
		}
		WebParame.clone();

		return FParame.APIURL + "?" +_Value;		
	}
	
}
