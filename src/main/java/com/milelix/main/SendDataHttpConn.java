/*
 * Sends an HTTP GET, optionally with URL-encoded query parameters, and returns the response body
 * as a string. It returns "TimeOut" when any exception occurs or the response has no entity. On
 * status 200 it first records the call through SqlLiteComm.apiupdate with tmpid and statuscode.
 * getStringFromInputStream then drains the body stream into a string.
 */
package com.milelix.main;

import com.milelix.tools.SqlLiteComm;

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

class SendDataHttpConn {

    /**
     * Each call builds a new client with 10-second connect and read timeouts; params such as a=1
     * and b=2 give url?a=1&b=2.
     */
    public String get_url_contents(String url, java.util.List<NameValuePair> params, String tmpid, String statuscode) {

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);//連線逾時
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);//取得資料逾時
            String getURL = url;

            //有參數時附加查詢字串
            if (params != null && params.size() != 0)
                getURL += "?" + URLEncodedUtils.format(params, "utf-8");

            HttpGet httpGet = new HttpGet(getURL);

            //發出HTTP request
            HttpResponse response = httpclient.execute(httpGet);

            HttpEntity entitys = response.getEntity();
            int responseStatusCode = response.getStatusLine().getStatusCode();
            if (responseStatusCode == HttpStatus.SC_OK) {
                // The record is written before the body is read, so it stays written even if
                // reading fails afterwards.
                SqlLiteComm.apiupdate("api", tmpid, statuscode);
            }
            String entityStr = "TimeOut";
            if (entitys != null) {
                InputStream in = entitys.getContent();
                entityStr = getStringFromInputStream(in);
                in.close();
            }

            return entityStr;

        } catch (Exception e) {
            System.out.println("out : " + e.toString());
            return "TimeOut";
        }

    }

    /* *
     * 將 InputStream 物件 轉換為 String 物件
     * */
    public String getStringFromInputStream(InputStream is) {
        int len;
        byte[] buf = new byte[1024];
        String str = null;

        if (is == null)
            return str;

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        str = new String(os.toByteArray());
        return str;
    }
}
