/*
 * Turns a Graph API response into one JSON string for the listener. An error becomes its message,
 * code and type wrapped under an "error" key, as in
 * {"error":{"errorMessage":...,"errorCode":...,"errorType":...}}. Otherwise the response's JSON
 * object text is passed on as is.
 */
package com.milelix.facebook.callback;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.milelix.listener.FacebookGetInvitableFriendListener;

import org.json.JSONObject;

public class GetInvitableFriendCallback implements GraphRequest.Callback {
	
	private FacebookGetInvitableFriendListener _mListener = null;
	
	public GetInvitableFriendCallback(FacebookGetInvitableFriendListener mListener) {
		this._mListener = mListener;
	}

	@Override
	public void onCompleted(GraphResponse response) {
		
		String ret_msg = "";
		final FacebookRequestError error = response.getError();
		if (error != null) {
			JSONObject jError = new JSONObject();
			try {
				jError.put("errorMessage", error.getErrorMessage() );
				jError.put("errorCode", error.getErrorCode() );
				jError.put("errorType", error.getErrorType() );
			} catch (Exception e) {
			}
			
			ret_msg = "{\"error\":" + jError.toString() + "}";
		} else {
			JSONObject obj = response.getJSONObject();
			ret_msg = obj.toString();
		}
		
		// With no listener the built string is simply dropped.
		if (this._mListener != null) {
			this._mListener.onCompleted(ret_msg);
		}
	}
	
}
