/*
 * Builds and checks request signatures. A parameter map is filtered, URL-encoded, sorted by key in
 * descending order and joined into one query-like string, which native methods turn into a key.
 * getClientKey produces a key for outgoing data, while CheckClientKey recomputes the key for a
 * server JSON reply and compares it with that reply's own app_secret entry. keytype 1 routes
 * through geturlkey and signs the stored cooper_key as app_secret; any other keytype routes
 * through getqrcodekey. The hex helpers convert between hex text and bytes for the native call.
 */
package com.milelix.login;

import com.milelix.tools.FParame;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class RunupUserKey{

	public static final int ENCRYPT = 0x0;
	public static final int DECRYPT = 0x1;
	private static String TAG = "KeySet";
	private static String SERVER_CLIENT_KEY;	
	private static String _value = null;

	/**
	 * Implemented in native code; the methods here pass the sorted parameter string as clientKey
	 * and use the returned string as the key.
	 */
	public native String getRunupKey(String gameCode,String clientKey);
	public native String getRunupURLKey(String gameCode,String clientKey,String cooperKey,byte[] time,long codetotime);
	public native String getQRURLKey(String gameCode,String clientKey);
				
	public static String getqrcodekey(String gamecode,String getClientKey){		
		RunupUserKey rKey = new RunupUserKey();		
		return rKey.getQRURLKey("16503251", getClientKey);
	}	
	public static String geturlkey(String gamecode,String getClientKey){		
		RunupUserKey rKey = new RunupUserKey();		
		String _GetKey = "";
		
		// A 32-character cooper key uses the plain key derivation
		if(FParame._appData.get("cooper_key").length() == 32){
			_GetKey = rKey.getRunupKey("16503251", getClientKey);
		}else{
	 		long codetotime = 146762218;

			// Any other cooper_key length is treated as hex text and decoded two digits per byte;
			// it goes to the native call both as text and as bytes.
			byte[] Keydata = hexStr2Bytes(FParame._appData.get("cooper_key"));
			
			_GetKey =rKey.getRunupURLKey("16503251", getClientKey, FParame._appData.get("cooper_key"),Keydata,codetotime);
		}
		return _GetKey;
	}		
    /**
     * Entries are re-collected into a fresh map of encoded pairs and then sorted, so the input
     * HashMap's iteration order does not affect the signed string.
     */
    private static String SortString(HashMap<String, String> returnMap,int keytype) throws JSONException, UnsupportedEncodingException{
            
    	HashMap<String, String> SetClientKey = new HashMap<String, String>();
        Set<Map.Entry<String, String>> set = returnMap.entrySet(); 
        Iterator<?> iterator = set.iterator();
        
        while(iterator.hasNext())
        {
        	Map.Entry mapentryx = (Map.Entry)iterator.next();
        	// _value is a static field shared by every call, so it is reset for each entry before
        	// the value test below reads it.
        	_value=null;
        	if(mapentryx.getValue() != null){
        		_value = FParame.ReplaceBlank(mapentryx.getValue().toString());
        	}
        	
        	// Skip empty, "null" and "Error" values
        	if(mapentryx.getValue()!=null && (!(_value == null || _value.equals("null") || _value.equals("") || _value.toString().length()==0 || _value.equals("Error")))){
        		// The list-valued keys server_list, notify and userver are signed with the literal
        		// value Array instead of their content, and method is left out of the signature.
        		if(mapentryx.getKey().toString().equals("server_list"))
        		{
        			SetClientKey.put(URLEn("server_list"), URLEn("Array"));
        		}else
        		if(mapentryx.getKey().toString().equals("notify"))
        		{
        			SetClientKey.put(URLEn("notify"), URLEn("Array"));	
        		}else
        		if(mapentryx.getKey().toString().equals("userver"))
        		{
        			SetClientKey.put(URLEn("userver"), URLEn("Array"));	
        		}else
        		if(!mapentryx.getKey().toString().equals("method")){
        			String getKey = RunupUserKey.URLEn(mapentryx.getKey().toString());
        			String getValue = RunupUserKey.URLEn(mapentryx.getValue().toString());

        			SetClientKey.put(getKey, getValue);	
        		}
        	}
        }
        
        // Only keytype 1 signs the stored cooper_key under app_secret, and that value is inserted
        // without URL encoding.
        if(keytype==1){
        	SetClientKey.put("app_secret", FParame._appData.get("cooper_key"));	
        }
        

       
    	String SPLIT_CHAR = RunupUserKey.URLEn("&");
    	String EQUAL_CHAR = RunupUserKey.URLEn("=");
        
        Object[] keys = SetClientKey.keySet().toArray();
        // Keys are compared as encoded strings in descending order; for example entries a=1 and
        // b=2 become b%3D2%26a%3D1%26 before the trailing separator is cut.
        Arrays.sort(keys,Collections.reverseOrder()); 
        StringBuilder buffer2 = new StringBuilder();
 
        for (int i = 0; i < keys.length; i++) {
            buffer2.append(keys[i]).append(EQUAL_CHAR).append(SetClientKey.get(keys[i]));
            buffer2.append(SPLIT_CHAR);
        }

        // With no usable entries and keytype other than 1 this string is empty, and the substring
        // below throws StringIndexOutOfBoundsException.
        String plaintext = buffer2.toString();
        // Drop the trailing encoded separator ("%26")
        String Str = plaintext.substring(0, plaintext.length() - 3);
      	// URL-encoded entries already carry %7E for a tilde, so this only changes tildes in the
      	// unencoded app_secret value.
      	Str = Str.replace("~", "%7E");
        
        String myclientkey ="";
        // The same sorted string feeds a different native key routine: keytype 1 uses geturlkey,
        // which depends on cooper_key, and anything else uses the QR key routine.
        if(keytype==1){
       	 myclientkey = RunupUserKey.geturlkey("165032", Str);
        }else{
       	 myclientkey = RunupUserKey.getqrcodekey("165032", Str);
        }
        
        return myclientkey;
        
    }
    //Create ClientKey
    public static String getClientKey(HashMap<String, String> returnMap,int keytype) throws UnsupportedEncodingException, JSONException{
    	String myclientkey = SortString(returnMap,keytype);    	
        return myclientkey;
    } 
    
    //Check MyClientKey = ServerClientKey
    public static boolean CheckClientKey(String Str,int keytype) throws UnsupportedEncodingException, JSONException{
    	
    	boolean CheckResult = false;  
    	// SERVER_CLIENT_KEY is static and is cleared first, so a reply that cannot be parsed
    	// leaves it empty instead of holding an earlier reply's key.
    	SERVER_CLIENT_KEY = "";
        HashMap<String, String> returnMap = FParame.GetJSONObject(Str);    
        // When parsing yields null the result stays false.
        if(returnMap != null){
        	// the server's own signature is not part of the signed text
        	SERVER_CLIENT_KEY = returnMap.remove("app_secret");
        	String myclientkey = SortString(returnMap,keytype);
            CheckResult = (myclientkey.equals(SERVER_CLIENT_KEY) || myclientkey == SERVER_CLIENT_KEY);
        }
    	return CheckResult;    	
    }  
    
    /**
     * URLEncoder produces form encoding, where spaces become + and * is left alone; the
     * replacements turn these into %20 and %2A, so "a b*" becomes a%20b%2A. Returns null only if
     * UTF-8 is unavailable.
     */
    protected static String URLEn(String str) {
    	
        String CONTENT_CHARSET = "UTF-8";
    	
        try {
            return URLEncoder.encode(str, CONTENT_CHARSET).replace("+", "%20")
                    .replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
	}
	/**
	 * Reads two hex digits per byte, high digit first: "1aff" gives {0x1a, (byte)0xff}. An odd
	 * trailing digit is ignored, an empty string returns null, and a non-hex character throws
	 * NumberFormatException.
	 */
	public static byte[] hexStr2Bytes(String hexStr)
	{
		if (hexStr.length() < 1)
			return null;
		byte[] result = new byte[hexStr.length()/2];
		for (int i = 0;i< hexStr.length()/2; i++) {
			int high = Integer.parseInt(hexStr.substring(i*2, i*2+1), 16);
			int low = Integer.parseInt(hexStr.substring(i*2+1, i*2+2), 16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}
	/**
	 * Writes lowercase hex with each byte zero-padded to two digits, so {0x0a, (byte)0xff} gives
	 * "0aff"; null or empty input returns null rather than an empty string.
	 */
	public static String bytes2HexStr(byte[] data)
	{
		if(data == null || data.length==0)
			return null;
		
		String hex = "";
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<data.length; i++)
		{
			if((data[i] & 0xFF) < 16)
				buf.append("0");
			buf.append(Long.toHexString(data[i] & 0xFF));
		}
		
		hex = buf.toString();						
		return hex;
	}					
}
