package com.milelix.facebook;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * GameRequestDialog whose result carries the recipients as an ArrayList (toIds)
 */
public class MyGameRequestDialog {

	private GameRequestDialog dialog;

	public MyGameRequestDialog(Activity activity) {
		dialog = new GameRequestDialog(activity);
	}

	public void registerMyCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				callback.onSuccess(new Result(result.getRequestId(), result.getRequestRecipients()));
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				callback.onError(error);
			}
		});
	}

	public void show(GameRequestContent content) {
		dialog.show(content);
	}

	public static final class Result {
		String requestId;
		public ArrayList<String> toIds;

		private Result(String requestId, List<String> toIds) {
			this.requestId = requestId;
			this.toIds = new ArrayList<String>();
			if (toIds != null) {
				this.toIds.addAll(toIds);
			}
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getToIds() {
			return toIds;
		}
	}
}
