// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), which cannot be had here: a sign-in service.
// The Facebook account signed in on the device is set by a run or a test with
//     LoginManager.setStandInUser(id, name, email)      (id null: nobody; nobody by default)
// Login then reports success (a LoginResult with a new AccessToken of that user, made current) or, with nobody
// signed in, a cancel, through the Activity's result (see CallbackManager.deliver). GraphRequest and the share
// dialogs answer from the same user; getStandInFriends() are the user's friends, derived from the user.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
	private static final int REQUEST_CODE = 64206;
	private static final int FRIENDS = 8;
	private static LoginManager instance;
	private static String userId, userName, userEmail;

	public static synchronized void setStandInUser(String id, String name, String email) {
		userId = id;
		userName = name;
		userEmail = email;
	}

	/** The signed-in user {id, name, email}, or null. */
	public static synchronized JSONObject getStandInUser() {
		if (userId == null) return null;
		try {
			return new JSONObject().put("id", userId).put("name", userName).put("email", userEmail);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** The signed-in user's friends [{id, name}], derived from the user; null when nobody is signed in. */
	public static synchronized JSONArray getStandInFriends() {
		if (userId == null) return null;
		String first = userName == null ? userId : userName.split(" ")[0];
		JSONArray friends = new JSONArray();
		try {
			for (int i = 1; i <= FRIENDS; i++) {
				friends.put(new JSONObject().put("id", userId + "0" + i).put("name", first + "'s friend " + i));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return friends;
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) instance = new LoginManager();
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new FacebookCallback<LoginResult>() {
			public void onSuccess(LoginResult result) {
				AccessToken.setCurrentAccessToken(result.getAccessToken());
				callback.onSuccess(result);
			}

			public void onCancel() {
				callback.onCancel();
			}

			public void onError(FacebookException error) {
				callback.onError(error);
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		JSONObject user = getStandInUser();
		Intent data = new Intent();
		LoginResult result = null;
		if (user != null) {
			String id = user.optString("id");
			String appId = FacebookSdk.getApplicationId();
			AccessToken token = new AccessToken("standin." + appId + "." + id + "." + System.currentTimeMillis(), appId, id, permissions);
			result = new LoginResult(token);
			data.putExtra("user_id", id);
			data.putExtra("permissions", permissions.toString());
		}
		Log.d("LoginManager", user != null ? "login of " + user.optString("id") + " " + permissions : "login cancelled: nobody signed in");
		CallbackManager.deliver(activity, REQUEST_CODE, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data, result);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
