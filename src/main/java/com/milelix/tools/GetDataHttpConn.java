/*
 * Fetches a URL with an HTTP GET, optionally adding form-encoded query parameters, and returns the
 * response body as a string. get_url_contents builds and runs the request on the calling thread
 * with 10-second connect and read timeouts. It then passes the response stream to
 * getStringFromInputStream, which reads the whole body into memory.
 */
package com.milelix.tools;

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

class GetDataHttpConn {

  /**
   * Returns the literal "TimeOut" for a status of 400 or above, a response with no entity, or any
   * exception, so callers cannot tell these cases apart from a body that reads "TimeOut".
   */
  public String get_url_contents(String url, List<NameValuePair> nvps) {

        try {
                HttpClient client = new DefaultHttpClient();
    			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
    			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
    			
                HttpGet http_get;
                // Parameters are appended only when the list is non-empty; for example, [a=1, b="x
                // y"] gives url + "?a=1&b=x+y".
                if (nvps != null && nvps.size() != 0)
                        http_get = new HttpGet(url + "?"
                                        + URLEncodedUtils.format(nvps, "utf-8"));
                else
                        http_get = new HttpGet(url);

                HttpResponse response = client.execute(http_get);

                HttpEntity httpEntity = response.getEntity();
                String out = "TimeOut";
                
               if ( response.getStatusLine().getStatusCode()>=400){
            	   out = "TimeOut";
        			  
        		  }else if (httpEntity != null ) {
                               
                    	 	InputStream mInputStream = httpEntity.getContent();
                            out=getStringFromInputStream(mInputStream);
                            mInputStream.close();
                } else {
                         out = "TimeOut";
                }
                return out;
        } catch (Exception e) {
                System.out.println("out : "+e.toString());
                return "TimeOut";

        }

   }

/**
 * Reads in 1024-byte chunks until read returns -1; if an IOException occurs partway, it is printed
 * and the bytes read so far are still returned. Returns null for null input.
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

  // Decodes with the platform default charset, not a charset taken from the response.
  return new String(mByteArrayOutputStream.toByteArray());

}


}
