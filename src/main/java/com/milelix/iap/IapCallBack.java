/*
 * Receives the single result message when an in-app purchase session ends.
 */
package com.milelix.iap;

public interface IapCallBack {
	public void IapFinish(String message);	
}
