/*
 * Receives the response body, with code 0 on success or 1 on failure.
 */
package com.milelix.httpconn;

public interface HttpListener {
	public void onRequest(String request,int errcode);
	
}
