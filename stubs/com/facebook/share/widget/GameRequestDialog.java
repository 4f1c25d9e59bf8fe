// Stand-in for the Facebook SDK's GameRequestDialog (com.facebook.share.widget), which cannot be had here: the signed-in
// stand-in user (LoginManager.setStandInUser) sends the request to the content's "to" ids or, when it names none, to
// all the user's friends (LoginManager.getStandInFriends); the request id is a number derived from user and content.
// With nobody signed in the dialog is cancelled. The result comes back as the Activity's result (CallbackManager.deliver).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
	private static final int REQUEST_CODE = 64210;
	private final Activity activity;

	public static final class Result {
		private final String requestId;
		private final List<String> recipients;

		public Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, callback);
	}

	public void show(GameRequestContent content) {
		JSONObject user = LoginManager.getStandInUser();
		Intent data = new Intent();
		Result result = null;
		if (user != null) {
			List<String> to = new ArrayList<String>();
			if (content.getTo() != null) {
				for (String id : content.getTo().split(",")) {
					if (id.trim().length() > 0) to.add(id.trim());
				}
			} else {
				JSONArray friends = LoginManager.getStandInFriends();
				for (int i = 0; i < friends.length(); i++) to.add(friends.optJSONObject(i).optString("id"));
			}
			result = new Result(String.valueOf((user.optString("id") + content).hashCode() & 0x7fffffffL), to);
			data.putExtra("request", result.getRequestId());
			data.putExtra("to", TextUtils.join(",", to));
		}
		Log.d("GameRequestDialog", content + (result != null ? " sent as " + result.getRequestId() + " to " + result.getRequestRecipients() : " cancelled: nobody signed in"));
		CallbackManager.deliver(activity, REQUEST_CODE, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data, result);
	}
}
