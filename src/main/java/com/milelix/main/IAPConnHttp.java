/*
 * Sends one stored purchase receipt to the server's verification API and deletes the stored record
 * when verification succeeds. SendPurchase maps the record's fields to request parameters, and
 * CreatePurchaseURL adds the access token, the Recharge group, the Checkgg api name and the common
 * parameters to form the URL.
 */
package com.milelix.main;

import android.util.Log;

import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.RequestHandle;
import com.milelix.tools.FParame;
import com.milelix.tools.SqlLiteComm;

import java.util.HashMap;

class IAPConnHttp {

	public static String TAG = "IAPConnHttp";

	String IAPtmpId ;
	
	
	//Send purchasedata to Server
	public boolean SendPurchase(HashMap<String, String> value){

		String product_mark = "";
		String googleSign = "";
		String googleReceipt= "";
		String sid = "";
		String uid = "";
		String gameaccount = "";
		String mode = "";
		// A null record makes these reads throw; the call then returns false without sending.
		try{
			IAPtmpId = value.get("tmpid");
			product_mark = value.get("productmark");
			googleSign = value.get("sign");
			googleReceipt = value.get("receipt");
			sid = value.get("sid");
			uid = value.get("uid");
			gameaccount = value.get("gameaccount");
			mode = value.get("mode");
		}
		catch(Exception e)
		{
			return false;
		}

		HashMap<String, String> WebParame = new HashMap<String, String>();		
		WebParame.put("productid", product_mark);
		WebParame.put("uid", uid);
		WebParame.put("openid", gameaccount);
		WebParame.put("mode", mode);
		WebParame.put("sid", sid);
		WebParame.put("signature", googleSign);
		WebParame.put("usertoken", googleReceipt);
		
		try {
			Thread.sleep(5);
		} catch (InterruptedException e1) {

			e1.printStackTrace();
		}
	  	  
		HttpConnect hc = new HttpConnect();		  
		String request = hc.get_url_contents(CreatePurchaseURL(WebParame), null);
		
		Log.d(TAG, request);

		// There is no attempt count here, so a purchase that fails verification stays stored for a
		// later pass.
		if(RequestHandle.RequestWebVerifyHandleDo(request)){
            // 刪除資料
            SqlLiteComm.Iapdeletedata(IAPtmpId);       
			return true;
		}
		else{
			return false;	
		}
  	  		
	}
	
	public String CreatePurchaseURL(HashMap<String, String> WebParame){
		Log.d(TAG, "MilelixService CreatePurchaseURL #1");
		// Adds to the caller's map; common parameters go in last and override same-named entries.
		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("group", "Recharge");	
		WebParame.put("api", "Checkgg");		
		WebParame.putAll(CreateURL.CreateBasicParame());
		String _Value = CreateURL.CreateParame(WebParame);
		if (Funmilyframework.Runup_Debug){
			Log.d(TAG, FParame.APIURL);
		}
		WebParame.clone();

		return FParame.APIURL + "?" +_Value;		
	}
}
