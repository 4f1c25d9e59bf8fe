/*
 * Runs an HTTP GET on a background thread and reports the result through a registered
 * HttpListener. Callers set sUrl and register a listener, then call Gethttp. The worker stores the
 * body in the static request field and posts a message to MessageHandler. ClassReturn then
 * classifies the body as time-out, JSON or data error and calls onRequest with error code 0 or 1.
 * The request, error code, thread and listener are all static, so every call shares them.
 */
package com.milelix.httpconn;

import android.os.Handler;
import android.os.Message;

import com.milelix.tools.FParame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class HttpConnect {
	private final static String TAG = "HttpClient";
	public static String sUrl = null;
	
	public static HttpListener _httplistener;
	private static int ErrorCode = 0;
	private static Thread thread;
	private static String request = null;

	public static void register_Listener(HttpListener mListener) {
		_httplistener = mListener;
	}

	public static void onRequest() {
		_httplistener.onRequest(request, ErrorCode);
	}

	/**
	 * Handler() binds to the looper of the thread that first loads this class, so handleMessage
	 * and the listener run there rather than on the worker.
	 */
	static Handler MessageHandler = new Handler() {
		@Override
		public void handleMessage(Message mes) {
			// The worker is captured before ClassReturn because the listener may call Gethttp,
			// which replaces thread; reading it afterwards would interrupt the new worker.
			Thread answered = thread;
			ClassReturn(mes);
			answered.interrupt();
		}
	};

	private static void ClassReturn(Message mes) {

		if (request.equals("TimeOut")) {
			FParame.ErrorString = "Time Out";
			ErrorCode = 1;
			onRequest();
		} else if (request.length() != 0 && TestJsonString(request)) {
			request = TestIndexOfJsonString(request);
			ErrorCode = 0;
			onRequest();
		} else {
			FParame.ErrorString = "Data Error";
			ErrorCode = 1;
			onRequest();
		}
	}

	public static boolean TestJson(String _request) {
		boolean successJson  = false;
		try {	
			new JSONObject(_request);
			successJson = true;
		} catch (Exception excep) {
		}
		return successJson;
	}
	/**
	 * Accepts a body that is JSON as a whole, or whose text from the first { to the last } parses
	 * as JSON.
	 */
	public static boolean TestJsonString(String _request) {
		boolean successJson  = false;
		if (!TestJson(_request)) {		
			if(TestJson(TestIndexOfJsonString(_request)))
				successJson  = true;
			TestIndexOfJsonString(_request);
		}else
			successJson  = true;
		return successJson;
	}	
	public static String TestIndexOfJsonString(String _request) {

		// For "ok{"a":1}x" start is 2 and end is 8, giving {"a":1}. If either brace is missing,
		// the input comes back unchanged.
		int start = _request.indexOf("{");
		int end = _request.lastIndexOf("}");

		if(start >= 0 && end >= 0){
			_request = _request.substring(start, end+1);			
		}
		return _request;
	}
	
	public static void Gethttp(final String classname) {

		thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HttpConnect hc = new HttpConnect();
					request = hc.get_url_contents(sUrl, null);
					msg.obj = TAG;
				} catch (Exception e) {
					msg.obj = "Error";
					e.printStackTrace();
				}

				MessageHandler.sendMessage(msg);
			}
		};
		thread.start();

	}

	/**
	 * Both timeouts are 10000 ms. Any exception, and a response with no entity, return the
	 * sentinel TimeOut, which ClassReturn maps to error code 1.
	 */
	public String get_url_contents(String url, List<NameValuePair> params) {
		try {

			HttpClient client = new DefaultHttpClient();

			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
			HttpGet get = null;
			if (params == null || params.size() == 0) {
				get = new HttpGet(url);
			} else {
				get = new HttpGet(url + "?"
						+ URLEncodedUtils.format(params, "utf-8"));
			}
			HttpResponse response = client.execute(get);
			HttpEntity result = response.getEntity();

			String msg = null;

			if (result != null) {
				InputStream mInputStream = result.getContent();
				msg = getStringFromInputStream(mInputStream);
				mInputStream.close();
			} else {
				msg = "TimeOut";
			}
			return msg;

		} catch (Exception e) {
			System.out.println("out : " + e.toString());
			return "TimeOut";
		}
	}

	/**
	 * Reads in 1024-byte chunks and decodes with the platform default charset; on IOException the
	 * bytes read so far are still returned.
	 */
	public String getStringFromInputStream(InputStream in) {
		if (in == null)
			return null;
		String msg = null;
		int data = 0;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
		try {

			while ((data = in.read(buffer)) != -1) {
				mByteArrayOutputStream.write(buffer, 0, data);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		msg = new String(mByteArrayOutputStream.toByteArray());
		return msg;
	}

}
