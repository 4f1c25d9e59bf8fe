// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget), which cannot be had here: the signed-in
// stand-in user (LoginManager.setStandInUser) posts the link (post id "<user id>_<number derived from the content>");
// with nobody signed in the dialog is cancelled. The result comes back as the Activity's result (CallbackManager.deliver).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONObject;

public class ShareDialog {
	private static final int REQUEST_CODE = 64207;
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<?> contentType) {
		return contentType == ShareLinkContent.class;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, callback);
	}

	public void show(ShareLinkContent content) {
		JSONObject user = LoginManager.getStandInUser();
		Intent data = new Intent();
		Sharer.Result result = null;
		if (user != null) {
			String postId = user.optString("id") + "_" + (content.toString().hashCode() & 0x7fffffffL);
			result = new Sharer.Result(postId);
			data.putExtra("postId", postId);
		}
		Log.d("ShareDialog", content + (result != null ? " posted as " + result.getPostId() : " cancelled: nobody signed in"));
		CallbackManager.deliver(activity, REQUEST_CODE, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data, result);
	}
}
