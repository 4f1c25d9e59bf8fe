/*
 * Handles the share dialog result. Success reports the post id to a server and to the listener;
 * cancel and error only notify the listener. Every path then calls FacebookCore's onComplete and
 * clears isruning.
 */
package com.milelix.facebook.callback;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.milelix.facebook.FacebookCore;
import com.milelix.httpconn.CreateURL;
import com.milelix.listener.FacebookShareListener;
import com.milelix.tools.SendHttpData;

public class MyFacebookShareCallback implements FacebookCallback<Sharer.Result> {

	/**
	 * Cleared after the first notification, so each instance notifies its listener at most once.
	 */
	private FacebookShareListener _mListener;
	
	public MyFacebookShareCallback(FacebookShareListener mListener) {
		this._mListener = mListener;
	}
	
	@Override
	public void onSuccess(Sharer.Result shareResult) {
		Log.d("Share", "PostId:" + shareResult.getPostId());
		
		String fbrequestid = shareResult.getPostId();
		// The post id is sent under the same "share_invite" tag that game invites use.
		String urlString = CreateURL.CreateFbShareURL(fbrequestid);
		new SendHttpData().Start(urlString, "share_invite");
		
		if (_mListener != null) {
			_mListener.onSuccess(fbrequestid);
			_mListener = null;
		}
		
		FacebookCore.getInstance().onComplete();
		FacebookCore.isruning = false;
	}

	@Override
	public void onCancel() {
		if (_mListener != null) {
			_mListener.onCancel();
			_mListener = null;
		}
		
		FacebookCore.getInstance().onComplete();
		FacebookCore.isruning = false;
	}

	@Override
	public void onError(FacebookException e) {
		Log.d("Share", "Error[" + e.getMessage() + "]");
		
		if (_mListener != null) {
			_mListener.onError(e.getMessage());
			_mListener = null;
		}
		
		FacebookCore.getInstance().onComplete();
		FacebookCore.isruning = false;
	}

}
