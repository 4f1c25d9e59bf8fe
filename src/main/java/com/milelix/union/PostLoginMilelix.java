/*
 * Sends the otp and signmsg values parsed by MilelixUnion.GetOtpFormrequect as a multipart POST to
 * the form's action URL, off the main thread. GoThread starts a worker that runs PostLogin, which
 * prints the status and body. The worker then messages MessageHandler, which interrupts the
 * thread. GetCookie separately reports whether both an authcode and an skey cookie are present.
 */
package com.milelix.union;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class PostLoginMilelix {
	/**
	 * Both timeouts are 100000 ms (100 s): one for connecting and one for waiting on data.
	 */
	private static final int REQUEST_TIMEOUT = 100000;// 设置请求超时
	private static final int SO_TIMEOUT = 100000; // 设置等待数据超时时间

	private Thread thread;

	// Thread UI動作
	Handler MessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper of the thread that created this object, after the worker's run
			// has already finished.
			thread.interrupt();
		}
	};

	/** 開啟Thread */
	public void GoThread(final String otp, final String Signmsg, final String Url) {
		// Each call replaces the stored thread, so the handler interrupts only the most recent
		// one.
		thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					PostLogin(otp, Signmsg, Url);
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "Exception Error : " + e;
				}
				MessageHandler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/** 取得連線 */
	public HttpClient getHttpClient() {

		// 设置连接超时和 Socket 超时
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}

	/** 發送連線Post資料 */
	public void PostLogin(String otp,String Signmsg,String Url) {
		MultipartEntity mpEntity = new MultipartEntity();
		try {
			// Sent as plain text parts; if encoding fails, the missing parts are skipped and the
			// request is still sent.
			mpEntity.addPart("otp", new StringBody(otp));
			mpEntity.addPart("signmsg", new StringBody(Signmsg));			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpClient httpclient = getHttpClient();
		httpclient.getParams().setParameter("http.protocol.version",
				HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(Url);
		httppost.setEntity(mpEntity);
		System.out.println("executing request " + httppost.getRequestLine());
		HttpResponse response;
		HttpEntity resEntity;
		try {
			// IOException, including timeouts, is printed and not rethrown, so GoThread's catch
			// sees only runtime exceptions.
			response = httpclient.execute(httppost);
			resEntity = response.getEntity();
			System.out.println(response.getStatusLine());
			String content = EntityUtils.toString(resEntity,"utf-8");
			System.out.println(content);
		} catch (IOException e) {
			String content = "time out : " + e.toString();
			System.out.println(content);
		}
	}
	
	public boolean GetCookie(List<Cookie> cookies){
		String authcode = null;
		String skey = null;
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			// endsWith lets a name such as "x_authcode" match, and a later matching cookie
			// overwrites an earlier one; an empty list returns false.
			if (cookie.getName().endsWith("authcode")) {
				authcode = cookie.getValue();				
			}
			if (cookie.getName().endsWith("skey")) {
				skey = cookie.getValue();				
			}
		}
		System.out.println(skey + " " + authcode);
		if(authcode != null && skey != null){
			return true;
		}else{
			return false;
		}
	}
}
