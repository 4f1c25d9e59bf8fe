/*
 * Copies the user's id, name, gender, email, locale and picture URL into a new UserInfoVo stored
 * on the FacebookCore singleton. A null object leaves the stored value unchanged.
 */
package com.milelix.facebook.callback;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.milelix.facebook.FacebookCore;
import com.milelix.facebook.vo.UserInfoVo;

import org.json.JSONObject;

public class MyFacebookGetUserInfoCallback implements GraphRequest.GraphJSONObjectCallback {

	@Override
	public void onCompleted(JSONObject object, GraphResponse response) {

		if (object != null) {
			UserInfoVo vo = new UserInfoVo();
			vo.user_id = object.optString("id");
			vo.name = object.optString("name");
			vo.gender = object.optString("gender");
			vo.email = object.optString("email");
			vo.locale = object.optString("locale");

			// A missing picture or data object throws here, and photo keeps its empty default.
			try {
				vo.photo = object.optJSONObject("picture").optJSONObject("data").optString("url") ;
			} catch (Exception e) {
			}

			FacebookCore.getInstance().userInfoVo = vo;
		}

	}
}
