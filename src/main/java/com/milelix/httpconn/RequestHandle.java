/*
 * Turns the server's JSON replies for verification, Facebook, character, purchase, server-list,
 * OpenId, app-config, recover-code, ad and login/bind requests into a true or false result. Each
 * handler parses the raw reply with FParame.GetJSONObject and usually checks an error field and
 * RunupUserKey.CheckClientKey on the reply text. It then copies the accepted fields into shared
 * static state on FParame, IapClass, Passport, Funmilyframework and LoginActivity. On failure it
 * returns false, and most paths leave a message in FParame.ErrorString. RequestAppInfoHandleDo
 * fills FParame._appData, whose app_id and cooper_id RequestOpenIdHandleDo compares against, and
 * LoginDataHandleDo replaces FParame._LoginData, which other handlers add to.
 */
package com.milelix.httpconn;

import android.app.Activity;
import android.util.Log;

import com.milelix.activity.LoginActivity;
import com.milelix.iap.IapClass;
import com.milelix.login.Passport;
import com.milelix.login.RunupUserKey;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class RequestHandle {
	/**
	 * WebVerifyReturn keeps the status string from the last RequestWebVerifyHandleDo call, and TAG
	 * is the log tag for every Log.d here.
	 */
	public static String WebVerifyReturn,TAG="RequestHandle";

	//開發者資料認證
	public static boolean RequestWebVerifyHandleDo(String _Request) {
		// Parsing runs before the try, so an exception thrown while parsing reaches the caller
		// instead of the catch below.
		HashMap<String, String> Verifydata = FParame.GetJSONObject(_Request);
		try {
			//判斷返回資料是否正確
			if (!RunupUserKey.CheckClientKey(_Request, 1))
			{
				FParame.ErrorString="Verify Clint Key Error";
				return false;
			}
			
			//判斷是否有Error 
			if (!Error_DescriptionCheck(Verifydata))
				return false;

			//判斷是否連線資訊取得成功
			WebVerifyReturn = Verifydata.get("status");
			// If the reply has no status, get returns null, length() throws a
			// NullPointerException, and the catch returns false without setting ErrorString.
			if (WebVerifyReturn.length() > 0) {
				// Either "1" or "10101" counts as success, while any other non-empty status
				// returns false and leaves ErrorString unchanged.
				if(WebVerifyReturn.equals("1")||WebVerifyReturn.equals("10101")) {
					Verifydata.clear();
					return true;
				}
				else
					return false;
			} else {
				FParame.ErrorString=  "WebVerifyHandleDo Error";
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Checks the error field, then the client key, then status. Only status "1" returns true, and
	 * every other outcome falls through to the final false. Failures are only logged and never set
	 * ErrorString.
	 */
	public static boolean RequestFbHandleDo(String _Request) {
		try{
			HashMap<String, String> request = FParame.GetJSONObject(_Request);
			
			if(request.get("error")!= null){
				Log.d(TAG,request.get("error"));
				return false;
			}
			if (!RunupUserKey.CheckClientKey(_Request, 1))
			{
				Log.d(TAG,"client key error");
				return false;
			}
			if(request.get("status") == null){
				Log.d(TAG,"status = null");
				return false;}
			else if(request.get("status").equals("1")){
				Log.d(TAG,"status = 1");
				return true;
			}
		}catch(Exception e){
			Log.d(TAG,"data error");
		}

		return false;
	}
	/**
	 * Uses the same order of checks as RequestFbHandleDo, and like it returns true only for status
	 * "1".
	 */
	public static boolean RequestCreateCharacterHandleDo(String _Request){
		
		try{
			HashMap<String, String> request = FParame.GetJSONObject(_Request);
			if(request.get("error")!= null){
				Log.d(TAG,request.get("error"));
				return false;
			}		
			if (!RunupUserKey.CheckClientKey(_Request, 1))
			{
				Log.d(TAG,"client key error");
				return false;
			}
			if(request.get("status") == null){
				Log.d(TAG,"status = null");
				return false;
			}
			else if(request.get("status").equals("1")){
				Log.d(TAG,"status = 1");
				return true;
			}
		}catch(Exception e){
			Log.d(TAG,"data error");
		}		
		return false;
	}
	//購買商品認證
	public static boolean RequestInvoiceNumHandleDo(String _Request) {
		// Each stage runs only while OKtry is still true, so the first failing stage's ErrorString
		// is the one left for the caller.
		boolean OKtry=true;
		try {
			HashMap<String, String> WebParame;

			WebParame = FParame.GetJSONObject(_Request);
			if(OKtry){
				if (!Error_DescriptionCheck(WebParame))
					OKtry= false;			
			}
			if(OKtry){
				if (!RunupUserKey.CheckClientKey(_Request, 1))
				{
					OKtry=false;
					FParame.ErrorString= "Invoice Num Clint Key Error";
				}
			}

			if(OKtry){
				//判斷Invoice Num
				IapClass.FunmilyorderNo = WebParame.get("orderno");
				IapClass._Price         = WebParame.get("pay_amount") ;

				//Invoice Num長度需介於16到25之間
				if(IapClass.FunmilyorderNo.length() >=16 && IapClass.FunmilyorderNo.length()<=25){
					OKtry= true;
				}else{
					OKtry= false;
					FParame.ErrorString=  "Invoice Num Length Error";
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "----Invoice Num System Error-----"+ e.toString());
			FParame.ErrorString= "Invoice Num System Error";
			OKtry= false;
		}
		return OKtry;
	}
//	 判斷JSONObject是否有 error 訊息
	private static boolean Error_DescriptionCheck(HashMap<String, String> returnMap) {
		
		// An error field that is present but empty counts as no error. Any non-empty value is
		// copied into ErrorString.
		if (returnMap.get("error")!=null&&returnMap.get("error").length()>0) {
			FParame.ErrorString=returnMap.get(("error"));
			return false;
		}
		return  true;
	}
    //取得 Server List
	public static boolean RequestServerListHandleDo(String _Request,
			Activity activity) {
		HashMap<String, String> ServerMap = new HashMap<String, String>();
		HashMap<String, String> serverEntry;
		HashMap<String, String> serverList;
		try {		
			ServerMap = FParame.GetJSONObject(_Request);
			if (!Error_DescriptionCheck(ServerMap))
				return false;
			// 判斷遠端資料是否正確
			if (!RunupUserKey.CheckClientKey(URLDecoder.decode(_Request), 1))
			{
				Log.d(TAG, "-----Server List Clint Key Error-----");
				FParame.ErrorString="Server List Clint Key Error";
				return false;
			}
		} catch (Exception e) {
			Log.d(TAG, "-----Server List data error-----"+ e.toString());
			FParame.ErrorString="Server List System Error";
			return false;
		}
		
		//判斷是否為新人
		if (ServerMap.get("userver") != null) {
			FParame.FirstLogin= false;		
			try {
				String Str = ServerMap.get("userver").replace("[", "");
				Str = Str.replace("]", "");
				FParame.Lastlogin = Str.split(",");
			} catch (Exception e) {
			}
		} else
			FParame.FirstLogin = true;
		//只有單一Server時，取得其sid
		serverList = FParame.GetJSONObject(ServerMap.get("server_list"));
		// Passport.sId is set only when exactly one server is listed, taking the sid of the first
		// entry that has one. With several servers, sId is left untouched.
		if(serverList.size()==1){
			for (Iterator<?> iterator = serverList.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry mapentryx = (Map.Entry) iterator.next();
				serverEntry = FParame.GetJSONObject(mapentryx.getValue().toString());
				if(serverEntry.get("sid")!=null){
					Passport.sId = serverEntry.get("sid");
					break;
				}
			}
		}
		return true;
	} 



	//遊戲帳號認證
	public static boolean RequestOpenIdHandleDo(String _Request) {
		// Each check below stops at the first failure and puts its message in ErrorString. Nothing
		// is written to _LoginData unless all checks pass.
		HashMap<String, String> openidmap = new HashMap<String, String>();
		
		try {
			openidmap = FParame.GetJSONObject(_Request);
			if (openidmap.get("error") != null){
				FParame.ErrorString=openidmap.get("error");
				return false;
			}

			if (!RunupUserKey.CheckClientKey(_Request, 1))
			{
				FParame.ErrorString="OpenId Clint Key Error";
				return false;
			}
			if(openidmap.get("game_account")==null||openidmap.get("game_account").length()<0){
				FParame.ErrorString="OpenId Error";
				return false;
			}
			if(openidmap.get("game_check_key")==null||openidmap.get("game_check_key").length()<0){
				FParame.ErrorString="OpenId Error";
				return false;
			}
			
			// app_id and cooper_id must equal the values that RequestAppInfoHandleDo stored in
			// FParame._appData, so that handler has to have succeeded first.
			if(openidmap.get("app_id")==null||!openidmap.get("app_id").equals(FParame._appData.get("app_id"))){
				FParame.ErrorString="app id Error";
				return false;
			}
			
			if(openidmap.get("cooper_id") == null||!openidmap.get("cooper_id").equals(FParame._appData.get("cooper_id"))){
				FParame.ErrorString="cooper id Error";
				return false;
			}
			
				

		} catch (Exception e) {
			FParame.ErrorString = e.toString();
			return false;
		}

		// first_active is copied only when the reply's sid is exactly "0".
		if(openidmap.get("sid")!=null&&openidmap.get("sid").equals("0")){
			if(openidmap.get("first_active")!=null)
			FParame._LoginData.put("first_active", openidmap.get("first_active"));

		}
		// These entries are added to the map FParame._LoginData already holds, and the reply's
		// time is stored as game_account_time.
		FParame._LoginData.put("game_account",openidmap.get("game_account"));
		FParame._LoginData.put("game_check_key",openidmap.get("game_check_key"));
		FParame._LoginData.put("game_account_time",openidmap.get("time"));
		FParame._LoginData.put("sid",openidmap.get("sid"));
		System.out.println(FParame._LoginData.get("sid"));
		return true;
	}

	public static boolean RequestAppInfoHandleDo(String _Request) {
		boolean OKtry=true;
		try {
			HashMap<String, String> List;
			String mobile_config;

			// mobile_config is a nested JSON string that is parsed a second time to get the app
			// settings.
			List = FParame.GetJSONObject(_Request);
			if (List.containsKey("mobile_config")) {
				mobile_config = List.get("mobile_config");	
				// Game_Sign is set before any setting is validated, so it stays set even if the
				// checks below fail.
				Funmilyframework.Game_Sign =List.get("app_sign"); 
				HashMap<String, String> appData = FParame.GetJSONObject(mobile_config);


				appData.put("client_time", FParame.getThisUnixTime());
				// putAll merges into the existing _appData, so earlier keys survive unless the new
				// config overwrites them. client_time is added to mark when the config was
				// received.
				FParame._appData.putAll(appData);
				//判斷是否創立 Login Url
				if (FParame._appData.get("login") == null) {
					FParame.ErrorString= "Login Url is Null";
					OKtry=false;
				}else if (FParame._appData.get("recharge") == null) {
					FParame.ErrorString="recharge Url is Null";
					OKtry=false;
				}else if (FParame._appData.get("stime") == null) {
					FParame.ErrorString="Server Time Time is Null";
					OKtry=false;
				}else if(FParame._appData.get("server_mode") == null){
					FParame.ErrorString= "Server Mode Error！";
					OKtry=false;
				}else{
					System.out.println("Server Mode : "+FParame._appData.get("server_mode"));

					// A server_mode other than "0" or "1" leaves SingleServerMode unchanged but
					// still returns true.
					if (FParame._appData.get("server_mode").equals("0"))     
						FParame.SingleServerMode=false;
					else if (FParame._appData.get("server_mode").equals("1"))     
						FParame.SingleServerMode=true;

					// Only isautologin "1" updates isCanLoginGoogleGame from
					// FParame.isGoogleAccount, and any other value leaves it as it was.
					if (FParame._appData.get("isautologin") != null) {
						if(FParame._appData.get("isautologin").equals("1")){
								LoginActivity.isCanLoginGoogleGame = FParame.isGoogleAccount(Funmilyframework._context);
						}
					}
					
				}

			} else{
				FParame.ErrorString="mobile_config Error (RequestAppInfoHandleDo)";
				OKtry=false;
			}
			return OKtry;
		} catch (Exception e) {
			Log.d(TAG, "-----Save AppInfo Error-----"+ e.toString());
			FParame.ErrorString="AppInfo System Error";
			return false;
		}
	}    
	/**
	 * with key recover_code;
	 * @param _Request
	 * @return
	 */	
	public static boolean RequestRecoverCodeHandleDo(String _Request) {
		try{
			// The client key is checked before the reply is parsed, and a key failure returns
			// false without an ErrorString.
			if(RunupUserKey.CheckClientKey(_Request, 1)){
				HashMap<String, String> _value = FParame.GetJSONObject(_Request);
				if (_value.get("recover_code") != null) {
					// The code must be exactly 7 characters. "AB12CD3" is stored, while 6 or 8
					// characters return false without a message.
					if(_value.get("recover_code").length()==7){
						FParame._LoginData.put("recover_code", _value.get("recover_code"));
						return true;
					}else
						return false;
				}
				return false;
			}else
				return false;
		}catch(Exception e){
			FParame.ErrorString = " Recover Code Handle Error";
		         System.out.println(FParame.ErrorString);
			return false;
		}
	}
	public static boolean RequestADInfoHandleDo(String _Request) {
		try{
				HashMap<String, String> info = FParame.GetJSONObject(_Request);
				System.out.println(info);
				// The reply's data field replaces FParame._ADidlabel without any error or key
				// check. The method returns true unless parsing throws.
				FParame._ADidlabel = FParame.GetJSONObject(info.get("data"));
	
			return true;
		}catch(Exception e){
			FParame.ErrorString = "ADInfo System Error";
			return false;
		}
	}
	/**
	 * Unlike the other handlers, this one has no outer try. Exceptions from parsing or the key
	 * check reach the caller through the declared throws.
	 */
	public static boolean LoginDataHandleDo(String _Request, Activity activity) throws UnsupportedEncodingException, JSONException {	
		if(Funmilyframework.Runup_Debug)Log.d(TAG, "LoginDataHandleDo");
		HashMap<String, String> _value = FParame.GetJSONObject(_Request);
		
		if (_value.get("error") != null){
			FParame.ErrorString=_value.get("error");
			return false;
		}else{
			
			if(RunupUserKey.CheckClientKey(_Request, 1)){

				String access_token=_value.get("access_token");
				String time=_value.get("time");
				String user_id=_value.get("uid");
				String login_token=_value.get("login_token");
				String recover=_value.get("recover_code");
				
				// access_token needs at least 32 characters, uid at least 1, and login_token at
				// least 32. A 31-character access token, for example, fails with "Access Token
				// Error".
				if (access_token!=null && access_token.length()>=32) {
					if (user_id!=null && user_id.length()>=1) {
						if (login_token!=null && login_token.length()>=32){
							
							// A fresh map replaces _LoginData, so entries added earlier, such as
							// game_account from RequestOpenIdHandleDo, are dropped.
							FParame._LoginData=new HashMap<String, String>();
							FParame._LoginData.put("access_token",access_token);
							FParame._LoginData.put("time",time);
							FParame._LoginData.put("user_id",user_id);
							FParame._LoginData.put("mode",_value.get("mode"));
							FParame._LoginData.put("login_token",login_token);
							FParame._LoginData.put("recover_code",recover);	
							try{	
								// Saves the tokens and mode through FParame.SavePreferences. Any
								// exception inside this block, including a missing mode making
								// equals throw below, becomes a "SavePreferences Error:" message.
								FParame.SavePreferences(activity, "access_token", access_token);
								FParame.SavePreferences(activity, "login_token", login_token);
								FParame.SavePreferences(activity, "mode", _value.get("mode"));
								
								// Here mode "2" also saves Passport.GmailAccount, and mode "6"
								// saves Passport.GGameId.
								if(_value.get("mode").equals("2"))
								FParame.SavePreferences(activity, "gmail", Passport.GmailAccount);
								
							if(_value.get("mode").equals("6"))
								FParame.SavePreferences(activity, "ggameId", Passport.GGameId);
								
								return true;
							}catch(Exception e){
								FParame.ErrorString= "SavePreferences Error:"+e.getMessage();
								return false;
							}

						}else{
							FParame.ErrorString="User Id Error";
							return false;
						}
					}else{
						FParame.ErrorString= "User Id Error";
						return false;
					}
				}else{
					FParame.ErrorString= "Access Token Error"; 
					return false;
				}

			}else{
				FParame.ErrorString= "App Key Error";
				return false;
			}
		}

		
	} 
    
	/**
	 * Applies the same token and uid length rules as LoginDataHandleDo. It updates the existing
	 * _LoginData instead of replacing it, and stores neither time nor recover_code.
	 */
	public static boolean BindDataHandleDo(String _Request, Activity activity) throws UnsupportedEncodingException, JSONException {	
		if(Funmilyframework.Runup_Debug)Log.d(TAG, "BindDataHandleDo");
		HashMap<String, String> _value = FParame.GetJSONObject(_Request);
		
		if (_value.get("error") != null){
			FParame.ErrorString=_value.get("error");
			return false;
		}else{
			
			if(RunupUserKey.CheckClientKey(_Request, 1)){

				String access_token=_value.get("access_token");
				String user_id=_value.get("uid");
				String login_token=_value.get("login_token");
				
				if (access_token!=null && access_token.length()>=32) {
					if (user_id!=null && user_id.length()>=1) {
						if (login_token!=null && login_token.length()>=32){
							
							FParame._LoginData.put("access_token",access_token);
							FParame._LoginData.put("user_id",user_id);
							FParame._LoginData.put("mode",_value.get("mode"));
							FParame._LoginData.put("login_token",login_token);
							
							try{	
								FParame.SavePreferences(activity, "access_token", access_token);
								FParame.SavePreferences(activity, "login_token", login_token);
								FParame.SavePreferences(activity, "mode", _value.get("mode"));
								// In this handler mode "1" saves Passport.GmailAccount, and mode
								// "6" saves Passport.GGameId.
								if(_value.get("mode").equals("1"))
									FParame.SavePreferences(activity, "gmail", Passport.GmailAccount);
								
							    if(_value.get("mode").equals("6"))
								    FParame.SavePreferences(activity, "ggameId", Passport.GGameId);
								
								return true;
							}catch(Exception e){
								FParame.ErrorString= "SavePreferences Error:"+e.getMessage();
								return false;
							}

						}else{
							FParame.ErrorString="User Id Error";
							return false;
						}
					}else{
						FParame.ErrorString= "User Id Error";
						return false;
					}
				}else{
					FParame.ErrorString= "Access Token Error"; 
					return false;
				}

			}else{
				FParame.ErrorString= "App Key Error";
				return false;
			}
		}

		
	}
	
}
