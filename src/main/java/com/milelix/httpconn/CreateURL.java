/*
 * Builds GET request URLs for the game backend. Each public builder fills a HashMap with login
 * values from FParame._LoginData and fixed group and api names, merges in device fields from
 * CreateBasicParame, then hands the map to CreateParame. CreateParame adds app and time fields,
 * asks RunupUserKey for a client key computed over the map, and joins the non-empty pairs into a
 * query string. Callers append that string to FParame.APIURL or to a URL they pass in. Both
 * FParame maps are read at call time, so they must be filled before any builder runs. Builders
 * that take a map write into the caller's own map.
 */
package com.milelix.httpconn;

import android.content.Context;
import android.util.Log;

import com.milelix.login.RunupUserKey;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class CreateURL {
	public static String TAG = "FCreateURL";

	public static String APIMETHOD = "method=tokenLogin";

	/**
	 * Builds the Recharge/Funtoken request for an order number, sent with the logged-in user's
	 * uid, mode, openid, sid and access_token.
	 */
	public static String CreateGetTokenURL(String InvoiceNum) {
		Log.d(TAG, "CreateGetTokenURL #1");

		HashMap<String, String> WebParame = new HashMap<String, String>();

		WebParame.put("uid", FParame._LoginData.get("user_id"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("openid", FParame._LoginData.get("game_account"));
		WebParame.put("sid", FParame._LoginData.get("sid"));
		WebParame.put("access_token", FParame._LoginData.get("access_token"));

		WebParame.put("group", "Recharge");
		WebParame.put("api", "Funtoken");
		WebParame.put("orderno", InvoiceNum);

		// putAll runs after the request-specific keys, so any of the six device keys would
		// overwrite a same-named key put above.
		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, FParame.APIURL + "?" + parame);

		WebParame.clone();

		return FParame.APIURL + "?" + parame;
	}

	/**
	 * Builds the Recharge/Orderno request that asks for an invoice number for productid, always
	 * with pay_code google.
	 */
	public static String CreateInvoiceNumURL(String productid,
			String cooperorderCode) {
		Log.d(TAG, "CreateInvoiceNumURL #1");

		HashMap<String, String> WebParame = new HashMap<String, String>();

		WebParame.put("product_id", productid);

		// The cooperative order code is added only when given; a null value would in any case be
		// dropped later by getArrayURL.
		if (cooperorderCode != null)
			WebParame.put("coopersalesnumber", cooperorderCode);

		WebParame.put("uid", FParame._LoginData.get("user_id"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("openid", FParame._LoginData.get("game_account"));
		WebParame.put("sid", FParame._LoginData.get("sid"));
		WebParame.put("pay_code", "google");
		WebParame.put("access_token", FParame._LoginData.get("access_token"));

		WebParame.put("group", "Recharge");
		WebParame.put("api", "Orderno");

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, FParame.APIURL + "?" + parame);

		WebParame.clone();

		return FParame.APIURL + "?" + parame;
	}

	/**
	 * Only app_id is joined onto a fixed address, and the signing step is skipped, so this URL
	 * carries no time, app_secret or device fields.
	 */
	public static String CreatADCodeURL() {

		return "http://mobile.example/openapi/index.php?method=publicapi&api=tracker&app_id="
				+ FParame._appData.get("app_id");
	}

	/**
	 * Recovery sends exactly the same Recharge/Checkgg request as a purchase.
	 */
	public static String CreateRecoveryURL(String productid,
			String Signature, String orderReceipt) {

		return CreatePurchaseURL(productid, Signature, orderReceipt);
	}

	/**
	 * Builds the Recharge/Checkgg request that sends a purchase's signature and receipt to the
	 * server.
	 */
	public static String CreatePurchaseURL(String productid,
			String Signature, String orderReceipt) {
		Log.d(TAG, "CreatePurchaseURL #1");

		HashMap<String, String> WebParame = new HashMap<String, String>();

		WebParame.put("productid", productid);

		WebParame.put("uid", FParame._LoginData.get("user_id"));
		WebParame.put("openid", FParame._LoginData.get("game_account"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("sid", FParame._LoginData.get("sid"));
		// Only the signature and receipt pass through FParame.UREncode; getArrayURL joins every
		// other value as it stands.
		WebParame.put("signature", FParame.UREncode(Signature));
		WebParame.put("usertoken", FParame.UREncode(orderReceipt));
		WebParame.put("access_token", FParame._LoginData.get("access_token"));

		WebParame.put("group", "Recharge");
		WebParame.put("api", "Checkgg");

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, FParame.APIURL + "?" + parame);

		WebParame.clone();

		return FParame.APIURL + "?" + parame;
	}

	public static String CreateServerListURL() {
		// Sends only access_token and mode with the game/server api, with no uid or sid.
		Log.d(TAG, " CreateServerListURL ");

		HashMap<String, String> WebParame = new HashMap<String, String>();

		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "game");
		WebParame.put("api", "server");

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, FParame.APIURL + "?" + parame);

		WebParame.clone();

		return FParame.APIURL + "?" + parame;
	}

	public static String CreateOpenIdURL() {
		Log.d(TAG, " CreateOpenIdURL ");

		String sId;

		// In single-server mode sid is forced to "0" instead of the one stored at login.
		if (FParame.SingleServerMode) {
			sId = "0";
		} else {
			sId = FParame._LoginData.get("sid");
		}

		HashMap<String, String> WebParame = new HashMap<String, String>();

		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "game");
		WebParame.put("api", "active");
		WebParame.put("sid", sId);

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, FParame.APIURL + "?" + parame);

		WebParame.clone();

		return FParame.APIURL + "?" + parame;
	}

	public static String CreateRecoverCodeURL() {
		Log.d(TAG, " CreateRecoverCodeURL  ");

		HashMap<String, String> WebParame = new HashMap<String, String>();

		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "game");
		WebParame.put("api", "recover");
		WebParame.put("uid", FParame._LoginData.get("user_id"));

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, FParame.APIURL + "?" + parame);

		WebParame.clone();

		return FParame.APIURL + "?" + parame;
	}

	/**
	 * Keys the caller already set travel with the request, but access_token, mode, group, api and
	 * sid overwrite any caller values of the same name.
	 */
	public static String CreateRoleURL(HashMap<String, String> WebParame) {
		Log.d(TAG, " CreateRoleURL ");

		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "game");
		WebParame.put("api", "role");
		WebParame.put("sid", FParame._LoginData.get("sid"));

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, FParame.APIURL + "?" + parame);

		WebParame.clone();

		return FParame.APIURL + "?" + parame;
	}

	/**
	 * Same game/role request as CreateRoleURL, except that sid is not taken from login data, so
	 * any sid comes from whatever the caller put into WebParame.
	 */
	public static String CreateRoleASServerIdURL(
			HashMap<String, String> WebParame) {
		Log.d(TAG, " CreateRoleURL ");

		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "game");
		WebParame.put("api", "role");

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, FParame.APIURL + "?" + parame);

		WebParame.clone();
		return FParame.APIURL + "?" + parame;
	}

	/**
	 * Sends the game/active request keyed by server_index rather than by sid as CreateOpenIdURL
	 * does.
	 */
	public static String CreateActsIdURL(String Server_Index) {
		Log.d(TAG, " CreateActsIdURL ");

		HashMap<String, String> WebParame = new HashMap<String, String>();

		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "game");
		WebParame.put("api", "active");
		WebParame.put("server_index", Server_Index);

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, FParame.APIURL + "?" + parame);

		WebParame.clone();

		return FParame.APIURL + "?" + parame;
	}

	/**
	 * The login builders target the url argument instead of FParame.APIURL and add no access_token
	 * themselves.
	 */
	public static String CreateLoginURL(HashMap<String, String> WebParame,
			String url) {
		Log.d(TAG, "Login Step #1");

		WebParame.put("method", "firstLogin");

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, url + "?" + parame);

		return url + "?" + parame;
	}

	public static String CreateGGLoginURL(HashMap<String, String> WebParame,
			String url, String GGId) {
		Log.d(TAG, "Login Step #1");

		WebParame.put("method", "firstLogin");

		WebParame.putAll(CreateBasicParame());

		// uuid is put after CreateBasicParame, so GGId replaces the device uuid; moving this line
		// above putAll would send the device uuid instead.
		WebParame.put("uuid", GGId);

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, url + "?" + parame);

		return url + "?" + parame;
	}

	/**
	 * Adds login_token and switches method to tokenLogin; any other keys come from the caller's
	 * map.
	 */
	public static String CreateTokenLoginURL(HashMap<String, String> WebParame,
			String url, String login_token) {
		Log.d(TAG, "CreateTokenLoginURL Step #1");

		WebParame.put("login_token", login_token);
		WebParame.put("method", "tokenLogin");

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, url + "?" + parame);
		
		return url + "?" + parame;
	}

	/**
	 * Starts from a fresh map, so only method, mode and the device and app fields are sent.
	 */
	public static String CreateMilelixLoginURL(String url) {
		Log.d(TAG, "CreateMilelixLoginURL Step #1");

		HashMap<String, String> WebParame = new HashMap<String, String>();

		WebParame.put("method", "firstLogin");
		WebParame.put("mode", "4");

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, url + "?" + parame);

		return url + "?" + parame;
	}

	public static String CreateUnicoLoginURL(String url, String Uid) {
		Log.d(TAG, "CreateUnicoLoginURL Step #1");

		HashMap<String, String> WebParame = new HashMap<String, String>();

		// The Uid argument is sent under the key token.
		WebParame.put("token", Uid);
		WebParame.put("method", "firstLogin");
		WebParame.put("mode", "5");

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, url + "?" + parame);

		return url + "?" + parame;
	}

	public static String CreateFacebookLoginURL(
			HashMap<String, String> WebParame, String url) {
		Log.d(TAG, "CreateFacebookLoginURL Step #1");

		WebParame.put("method", "firstLogin");
		// This overwrites any mode the caller's map already holds.
		WebParame.put("mode", "1");

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, url + "?" + parame);

		return url + "?" + parame;
	}

	/**
	 * Unlike CreateFacebookLoginURL this sets no mode, so mode comes only from the caller's map.
	 */
	public static String CreateGoogleLoginURL(HashMap<String, String> WebParame,
			String url) {
		Log.d(TAG, "CreateGoogleLoginURL Step #1");

		WebParame.put("method", "firstLogin");

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, url + "?" + parame);

		return url + "?" + parame;
	}

	/**
	 * Returns a new map on each call; the imei key carries ad_id and device_model carries
	 * device_mode. Null entries are kept here and filtered out later by getArrayURL.
	 */
	public static HashMap<String, String> CreateBasicParame() {
		HashMap<String, String> WebParame = new HashMap<String, String>();

		WebParame.put("build_version", FParame._appData.get("build_version"));
		WebParame.put("mac", FParame._appData.get("device_mac"));
		WebParame.put("imei", FParame._appData.get("ad_id"));
		WebParame.put("uuid", FParame._appData.get("device_uuid"));
		WebParame.put("app_version", FParame._appData.get("app_version"));
		WebParame.put("device_model", FParame._appData.get("device_mode"));

		return WebParame;
	}

	/**
	 * Mutates WebParame by adding the shared app fields and the current time from
	 * FParame.getUnixTime, then returns the joined query string without a leading "?".
	 */
	public static String CreateParame(HashMap<String, String> WebParame) {
		String time = FParame.getUnixTime();

		WebParame.put("facebookappid", FParame._appData.get("fbappid"));
		WebParame.put("package", FParame._appData.get("app_name"));
		WebParame.put("cooper_id", FParame._appData.get("cooper_id"));

		WebParame.put("time", time);
		
		
		// app_secret must hold the raw app key before getClientKey runs so that value is part of
		// the map it reads.
		WebParame.put("app_secret", FParame._appData.get("app_key"));

		WebParame.put("app_id", FParame._appData.get("app_id"));
		WebParame.put("os", "android");

		String client_secret = null;

		try {
			// If getClientKey throws, client_secret stays null, the put below stores null, and
			// getArrayURL then leaves app_secret out of the query entirely.
			client_secret = RunupUserKey.getClientKey(WebParame, 1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// the signed client key replaces the raw app key
		WebParame.put("app_secret", client_secret);

		// Pair order follows HashMap iteration, so the query has no fixed parameter order.
		ArrayList<String> listurl = getArrayURL(WebParame);
		String stringKey = listToString(listurl);

		WebParame.clone();

		return stringKey;
	}

	/**
	 * Maps the root check to "1" or "0".
	 */
	private static String xRoot() {
		if(isRoot())
			return "1";
		else
			return "0";
	}
	
	private static boolean isRoot(){
		// Root is reported when an executable su is found in either system directory.
		boolean result =  findBinary("su");
		
		return result;
	}
	
	private static boolean findBinary(String binaryName){
		boolean found = false;
		
		String binaryPath01 = "/system/bin/" + binaryName;
		String binaryPath02 = "/system/xbin/" + binaryName;
		
		// /system/xbin is checked only when the /system/bin path is missing or not executable.
		if(new File(binaryPath01).exists() && isExecutable(binaryPath01))
			found = true;
		else if(new File(binaryPath02).exists() && isExecutable(binaryPath02))
			found = true;
		
		return found;
	}
	
	/**
	 * Runs ls -l on the path and inspects only the first output line. An IOException or a line
	 * shorter than four characters yields false, and the process is destroyed on every path.
	 */
	private static boolean isExecutable(String filePath){
		Process p = null;

		try{
			p = Runtime.getRuntime().exec("ls -l " + filePath);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String str = in.readLine();
			if(str != null && str.length()>=4){
				// owner execute bit (or setuid) in the "ls -l" permission column
				char flag = str.charAt(3);
				if(flag == 's' || flag == 'x')
					return true;
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(p != null)
				p.destroy();
		}
		return false;
	}

	/**
	 * Builds one key=value string per entry worth sending.
	 */
	private static ArrayList<String> getArrayURL(
			HashMap<String, String> Loginformation) {
		ArrayList<String> listurl = new ArrayList<String>();
		Set set = Loginformation.entrySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry mapentryx = (Map.Entry) iterator.next();

			String _value = null;

			// The value goes through FParame.ReplaceBlank only for the checks below; the pair
			// itself is built from the original value.
			if (mapentryx.getValue() != null)
				_value = FParame
						.ReplaceBlank(mapentryx.getValue().toString());

			// empty, "null" and "Error" values are left out of the query
			if (mapentryx.getValue() == null || _value == null
					|| _value.equals("null") || _value.equals("")
					|| _value.toString().length() <= 0) {
			} else if (_value.equals("Error")) {
			} else
				listurl.add(mapentryx.getKey() + "=" + mapentryx.getValue());
		}
		return listurl;
	}

	/**
	 * Joins with & between items, e.g. ["a=1","b=2"] gives "a=1&b=2". An empty list gives "" and a
	 * null list gives null.
	 */
	private static String listToString(List<String> stringList) {
		if (stringList != null) {
			StringBuilder result = new StringBuilder();
			boolean flag = false;
			for (String string : stringList) {
				if (flag) {
					result.append("&");
				} else {
					flag = true;
				}
				result.append(string);
			}
			return result.toString();
		} else {
			return null;
		}
	}

	/**
	 * Appends cooper and app_id after FParame.AppinfoURL with & rather than ?, and skips the
	 * signing step.
	 */
	public static String CreateAppinfoURL(Context contx) {
		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, FParame.AppinfoURL + "&" + "cooper="
					+ FParame._appData.get("cooper_id") + "&" + "app_id="
					+ FParame._appData.get("app_id"));

		return FParame.AppinfoURL + "&" + "cooper="
				+ FParame._appData.get("cooper_id") + "&" + "app_id="
				+ FParame._appData.get("app_id");
	}

	/**
	 * event_type 1 marks a share. CreateFbInviteGameURL sends event_type 2 to the same
	 * share_invite api, adding the friend count and ids.
	 */
	public static String CreateFbShareURL(String request_id) {
		Log.d(TAG, " CreateFbInviteGameURL  ");

		HashMap<String, String> WebParame = new HashMap<String, String>();

		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "fbevent");
		WebParame.put("api", "share_invite");
		WebParame.put("uid", FParame._LoginData.get("user_id"));
		WebParame.put("request_id", request_id);
		WebParame.put("event_type", "1");

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, FParame.APIURL + "?" + parame);

		WebParame.clone();

		return FParame.APIURL + "?" + parame;
	}
	
	public static String CreateFbInviteGameURL(String request_id,
			String frends_num, String frends_fbid) {
		Log.d(TAG, " CreateFbInviteGameURL  ");

		HashMap<String, String> WebParame = new HashMap<String, String>();

		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "fbevent");
		WebParame.put("api", "share_invite");
		WebParame.put("uid", FParame._LoginData.get("user_id"));
		WebParame.put("request_id", request_id);
		WebParame.put("frends_num", frends_num);
		WebParame.put("frends_fbid", frends_fbid);
		WebParame.put("event_type", "2");

		WebParame.putAll(CreateBasicParame());

		String parame = CreateParame(WebParame);

		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, FParame.APIURL + "?" + parame);

		WebParame.clone();

		return FParame.APIURL + "?" + parame;
	}
}
