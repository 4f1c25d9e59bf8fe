package com.milelix.util;

// Outcome of one billing step: a Play response code or one of IabHelper's own codes, with a message.
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		String desc = IabHelper.getResponseDesc(response);
		if (message == null || message.trim().length() == 0)
			mMessage = desc;
		else
			mMessage = message + " (response: " + desc + ")";
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
