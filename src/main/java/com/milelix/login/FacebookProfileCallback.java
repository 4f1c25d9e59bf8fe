/*
 * Finishes the Facebook login once the Graph request started by FacebookLoginCallback returns. It
 * builds the game login URL from the token stored earlier in Passport and the Facebook id. It
 * caches the id, name and link in FacebookCore's user info and reloads the web view with that URL.
 * A null object means the request failed, so the response error goes to the login callback's
 * onError, which reloads the plain login page.
 */
package com.milelix.login;

import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.milelix.facebook.FacebookCore;
import com.milelix.httpconn.CreateURL;
import com.milelix.tools.FParame;

import java.util.HashMap;

import org.json.JSONObject;

class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

	final FacebookLoginCallback loginCallback; 

	FacebookProfileCallback(FacebookLoginCallback loginCallback){
		this.loginCallback = loginCallback;
	}

	public void onCompleted(JSONObject object, GraphResponse response) {
		if (object == null) {
			loginCallback.onError(new FacebookException(String.valueOf(response.getError())));
			return;
		}
		String name = object.optString("name");
		String link = object.optString("link");
		String id = object.optString("id");

		HashMap<String, String> WebParame = new HashMap<String, String>();
		WebParame.put("fb_access_token", Passport.fBAccessTokenString);
		WebParame.put("fb_uid", object.optString("id"));

		String url = CreateURL.CreateFacebookLoginURL(WebParame,FParame.loginUrlString);
		// the URL carries the access token, so it is not logged
		Log.d(Passport.TAG + " facebook login Url : ", "created");

		FacebookCore.getInstance().userInfoVo.user_id = id;
		FacebookCore.getInstance().userInfoVo.name = name;
		FacebookCore.getInstance().userInfoVo.link = link;

		Passport.CallBack(url);
	} 

}
