/*
 * Handles the result of the game request dialog. On success it reports the request id and
 * recipients to a server and to the optional listener; cancel and error only notify the listener.
 * Each of the three outcomes then calls FacebookCore's onComplete and clears its isruning flag.
 */
package com.milelix.facebook.callback;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.milelix.facebook.FacebookCore;
import com.milelix.facebook.MyGameRequestDialog;
import com.milelix.httpconn.CreateURL;
import com.milelix.listener.FacebookGameRequestListener;
import com.milelix.tools.SendHttpData;

public class MyFacebookGameInviteCallback implements FacebookCallback<MyGameRequestDialog.Result> {

	/**
	 * Set to null after its first notification, so one instance reaches its listener at most once.
	 */
	private FacebookGameRequestListener _mListener;

	public MyFacebookGameInviteCallback() {
	}

	public MyFacebookGameInviteCallback(FacebookGameRequestListener mListener) {
		this._mListener = mListener;
	}

	@Override
	public void onSuccess(MyGameRequestDialog.Result result) {
		Log.d("Game", result.getRequestId() + "||" + result.getToIds().toString());

		String fbrequestid = result.getRequestId();

		String frends_num = String.valueOf(result.getToIds().size());
		// The list's toString gives a form such as "[a, b]". Stripping the brackets and spaces
		// leaves "a,b" for the URL, with frends_num "2".
		String frends_fbid = result.getToIds().toString()
				.replace("]", "")
				.replace("[", "")
				.replace(" ", "");
		

		// Nothing is reported when the request id is empty or no recipients came back.
		if (fbrequestid != null && fbrequestid.length() > 0 && frends_fbid != null && frends_fbid.length() > 0) {
			String urlString = CreateURL.CreateFbInviteGameURL(fbrequestid, frends_num, frends_fbid);
			new SendHttpData().Start(urlString, "share_invite");
		}
		
		if (_mListener != null) {
			_mListener.onSuccess(fbrequestid, result.toIds);
			_mListener = null;
		}

		FacebookCore.getInstance().onComplete();
		FacebookCore.isruning = false;
	}

	@Override
	public void onCancel() {
		Log.d("Game", "Cancel");
		
		if (_mListener != null) {
			_mListener.onCancel();
			_mListener = null;
		}

		FacebookCore.getInstance().onComplete();
		FacebookCore.isruning = false;
	}

	@Override
	public void onError(FacebookException e) {
		Log.d("Game", "Error[" + e.getMessage() + "]");

		if (_mListener != null) {
			_mListener.onError(e.getMessage());
			_mListener = null;
		}

		FacebookCore.getInstance().onComplete();
		FacebookCore.isruning = false;
	}

}
