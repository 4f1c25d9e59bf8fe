// Stand-in for the Facebook SDK's GraphRequest (com.facebook), which cannot be had here: answers from the signed-in
// stand-in user (LoginManager.setStandInUser): "me" (the fields asked for), "me/friends", "me/invitable_friends"
// (paged by "limit" / "after"), posts to "me/..." (a new id); an error without a token of that user, and the client's own
// error (code -1) when the device has no network.
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final JSONObject graphObject;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.graphObject = graphObject;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, callback == null ? null : response -> callback.onCompleted(response.getJSONObject(), response));
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, null, callback);
	}

	public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
		return new GraphRequest(accessToken, graphPath, graphObject == null ? new JSONObject() : graphObject, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters == null ? new Bundle() : parameters;
	}

	public void executeAsync() {
		final GraphResponse response = executeAndWait();
		if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
	}

	public GraphResponse executeAndWait() {
		JSONObject user = LoginManager.getStandInUser();
		Context context = FacebookSdk.getApplicationContext();
		if (context != null && ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null)
			return error(-1, null, "net::ERR_INTERNET_DISCONNECTED");
		if (accessToken == null)
			return error(2500, "OAuthException", "An active access token must be used to query information about the current user.");
		if (user == null || !user.optString("id").equals(accessToken.getUserId()))
			return error(190, "OAuthException", "Error validating access token: the session is invalid.");
		try {
			if (graphObject != null && graphPath.startsWith("me/"))
				return new GraphResponse(new JSONObject().put("id", user.optString("id") + "_" + ((graphPath + graphObject).hashCode() & 0x7fffffffL)), null);
			if (graphObject == null && graphPath.equals("me"))
				return new GraphResponse(me(user), null);
			if (graphObject == null && (graphPath.equals("me/friends") || graphPath.equals("me/invitable_friends")))
				return new GraphResponse(friends(graphPath.equals("me/invitable_friends")), null);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return error(2500, "OAuthException", "Unknown path components: /" + graphPath);
	}

	private static GraphResponse error(int code, String type, String message) {
		return new GraphResponse(null, new FacebookRequestError(code, type, message));
	}

	private static String picture(String id) {
		return "https://graph.facebook.com/" + id + "/picture";
	}

	private JSONObject me(JSONObject user) throws JSONException {
		String id = user.optString("id");
		String name = user.optString("name");
		String fields = parameters.getString("fields", "id,name");
		JSONObject answer = new JSONObject();
		for (String field : fields.split(",")) {
			field = field.trim();
			if (field.equals("id") || field.equals("name") || (field.equals("email") && !user.isNull("email")))
				answer.put(field, user.opt(field));
			else if (field.equals("first_name"))
				answer.put(field, name.split(" ")[0]);
			else if (field.equals("last_name"))
				answer.put(field, name.substring(name.lastIndexOf(' ') + 1));
			else if (field.equals("link"))
				answer.put(field, "https://www.facebook.com/app_scoped_user_id/" + id + "/");
			else if (field.equals("locale"))
				answer.put(field, Locale.getDefault().toString());
			else if (field.equals("picture"))
				answer.put(field, new JSONObject().put("data", new JSONObject().put("is_silhouette", true).put("url", picture(id))));
		}
		return answer;
	}

	private JSONObject friends(boolean invitable) throws JSONException {
		JSONArray all = LoginManager.getStandInFriends();
		Object limitValue = parameters.get("limit");
		int limit = limitValue == null ? 25 : Integer.parseInt(limitValue.toString());
		int start = parameters.getString("after") == null ? 0 : Integer.parseInt(parameters.getString("after"));
		int end = Math.min(all.length(), start + limit);
		JSONArray data = new JSONArray();
		for (int i = start; i < end; i++) {
			JSONObject friend = all.getJSONObject(i);
			JSONObject item = new JSONObject().put("id", invitable ? "invite_" + friend.getString("id") : friend.getString("id")).put("name", friend.getString("name"));
			if (invitable) item.put("picture", new JSONObject().put("data", new JSONObject().put("is_silhouette", true).put("url", picture(friend.getString("id")))));
			data.put(item);
		}
		JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("before", String.valueOf(start)).put("after", String.valueOf(end)));
		String url = "https://graph.facebook.com/" + graphPath + "?limit=" + limit;
		if (start > 0) paging.put("previous", url + "&after=" + Math.max(0, start - limit));
		if (end < all.length()) paging.put("next", url + "&after=" + end);
		JSONObject answer = new JSONObject().put("data", data).put("paging", paging);
		if (!invitable) answer.put("summary", new JSONObject().put("total_count", all.length()));
		return answer;
	}
}
