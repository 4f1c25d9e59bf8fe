/*
 * Sends an HTTP GET to a stored URL on a new background thread and retries on failure. Start
 * records the URL and API type and resets the counter. The worker reads and logs the body; for a
 * 200 response with type "active" it passes the body to RequestHandle.RequestOpenIdHandleDo. Any
 * other status or any exception calls CountAct, which waits and starts a fresh thread.
 */
package com.milelix.tools;

import com.milelix.httpconn.RequestHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class SendHttpData {

	int _count;
	Thread thread;
	String sUrl;
	String APITYPE;
	public void Start(String URL,String api){
		sUrl =  URL;
		_count = 0;
		APITYPE = api;
		SendDataToWeb();
	}
	public void SendDataToWeb(){
        // The thread reads sUrl when it runs, so calling Start again before then changes the
        // target of a pending send.
        thread = new Thread(new Runnable(){
            public void run() {
            	
            	get_url_contents(sUrl,null);
            }
        });
        thread.start();

	}
		
	/**
	 * _count goes up on each failure and a retry follows while it is 10 or less: failures 1 to 10
	 * each retry and the 11th stops. That makes 11 attempts in total.
	 */
	public void CountAct(){
		_count ++;
		String newvalue = String.valueOf(_count); 
		System.out.println("CountAct() ---- : " +newvalue + " ------ " );
		if (_count<=10) {
			try{ 	
				// Sleeps 20 seconds on the worker thread that failed, then starts a new thread;
				// the old one exits after this returns.
				Thread.sleep(20000); 		
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			SendDataToWeb();						
		}
	}
	public void get_url_contents(String url, List<NameValuePair> nvps) {

        try {
                HttpClient client = new DefaultHttpClient();
    			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
    			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
    			
                HttpGet http_get;
                if (nvps != null && nvps.size() != 0)
                        http_get = new HttpGet(url + "?"
                                        + URLEncodedUtils.format(nvps, "utf-8"));
                else
                        http_get = new HttpGet(url);

                HttpResponse response = client.execute(http_get);

                HttpEntity httpEntity = response.getEntity();
                int code = response.getStatusLine().getStatusCode();
 
                // The body is read before the status is checked; a response with no entity throws
                // here, lands in the catch below and is retried like any other failure.
                InputStream mInputStream = httpEntity.getContent();
                String out=getStringFromInputStream(mInputStream);
                mInputStream.close();
                System.out.println("API HttpResponse  : "+out);
                if (code == HttpStatus.SC_OK){
                	// APITYPE must be non-null when the status is 200, or the catch block counts
                	// this as a failure.
                	if(APITYPE.equals("active")){
                    	if(RequestHandle.RequestOpenIdHandleDo(out)){
                    		System.out.println(" RequestOpenIdHandleDo OK ");
                     	}else {
                    		System.out.println(" RequestOpenIdHandleDo Error ");
                    	}
                	}
                    
                }else {
                    	CountAct();
                }

       
        } catch (Exception e) {
                System.out.println("Exception out : "+e.toString());
                CountAct();

        }

   }
	
	/**
	 * Same chunked read as in GetDataHttpConn: returns null for null input, keeps partial data
	 * after an IOException, and decodes with the default charset.
	 */
	public String getStringFromInputStream(InputStream in) {



		  if (in == null)

		    return null;



		  ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();

		  byte[] data = new byte[1024];

		  int length = 0;

		  try {

		    while ((length = in.read(data)) != -1)

		      mByteArrayOutputStream.write(data, 0, length);

		  } catch (IOException e) {

		    e.printStackTrace();

		  }

		  return new String(mByteArrayOutputStream.toByteArray());

		}
	
	

}
