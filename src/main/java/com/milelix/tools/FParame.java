/*
 * Static helpers shared across the SDK: they hold global configuration strings and maps, check and
 * parse URLs that come from web content, build and cache device identifiers, read and write
 * preferences and files, and compute hashes and signature fingerprints. Most state lives in public
 * static fields, so values such as _appData, Web_Client_Key, Upload_User_Data and UpLoadMainURL
 * are written by one helper and read by another or by callers elsewhere. AppDataInit must run
 * before InputAppData, getAppData, ServerTimeCheck or the asset config readers touch _appData. In
 * the upload flow, isUploadURL decodes a link, matches it against the UploadPic or REUploadPic
 * prefix, picks the endpoint and stores the payload, and then UploadFile opens the upload screen.
 * Resource lookups use reflection on the package's R class, so they need no compile-time ids.
 */
package com.milelix.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.milelix.activity.UploadFile;
import com.milelix.activity.UploadLayout;
import com.milelix.login.Passport;
import com.milelix.login.RunupUserKey;
import com.milelix.main.Funmilyframework;
import com.milelix.webview.WebViewCallBack;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.apache.commons.codec.binary.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("TrulyRandom")
public class FParame {
	public static String rootUrl = "http://verizoncdn.milelix.com/mobileconfig/config.ini";
	/**
	 * Name of the private SharedPreferences file that both SavePreferences and ReadPreferences
	 * open, so a value saved by one is read back by the other only while this stays the same.
	 */
	public static String _ShareFile = "milelix_53mp52j5u4t2j0";
	public static String TAG="FParame";
	
	/**
	 * The leading dot makes a cookie set for this domain apply to its subdomains as well.
	 */
	public static String CookIeDomain =".milelix.com";	
	
	/**
	 * UploadFile compares its type argument with this value, and any other number, DialogMode
	 * included, takes the dialog path.
	 */
	public static int ActivityMode=1;//以activity方式開啟上傳
	public static int DialogMode=0;//以dialog方式開啟上傳
	
	/**
	 * Shared settings map that stays null until AppDataInit sets it; InputAppData, getAppData,
	 * ServerTimeCheck and the asset config readers all dereference it directly.
	 */
	public static HashMap<String, String> _appData; 
	public static HashMap<String, String> _ADidlabel; 	
	/**
	 * isRunning treats the SDK as running only once this map holds at least two entries.
	 */
	public static HashMap<String, String> _LoginData; 	
	public static boolean FirstLogin=false;
	public static String FirstLoginServerId =null;
	public static boolean SingleServerMode;
	public static String defCooperId="13029255";
	public static String defCooperKey="38ae505302e33df9fd4502e08bcf6bafc262829688acbe0d94275c14a14c79f4b5f1500eea36f41585a2a5a5f6ad799e";
	public static String defGoogleTracker="UA-72811720-2";
	
	public static String _SDKInitObj =null;
	/**
	 * The dialog and pdcount work as a pair: showLoading creates a dialog only while pdcount is 0
	 * and then sets it to 1, and CloseLoading dismisses it and sets it back, so these helpers show
	 * at most one dialog at a time.
	 */
	public static ProgressDialog pDialog = null;
	public static int pdcount=0;
	
	/**
	 * Uppercase hex digits, indexed by a nibble value from 0 to 15 in str2HexStr.
	 */
	private static final char[] mChars = "0123456789ABCDEF".toCharArray(); 
	public static TreeMap<Integer, String> _FServerList ;
	public static String BasicUrl;
	public static String ReUploadUrl ;
	public static String BindUrl ;
	public static String AppinfoURL;
	public static String FacebookFriendListURL;
	/**
	 * isUploadType copies UploadUrl or ReUploadUrl into this field, depending on whether the link
	 * began with UploadPic or REUploadPic.
	 */
	public static String UpLoadMainURL ;
	public static String UploadUrl;
	public static String UploadPic;
	public static String REUploadPic;	
	public static String APIURL;
	public static String serviecURL;
	public static String loginUrlString;
	public static String FacebookLoginURLCat;
	public static String GoogleLoginURLCat;
	/**
	 * UploadFile sets this on the UI thread before it opens either upload screen.
	 */
	public static String upLoadReturnURL;
	/**
	 * isCanBackURL accepts any URL that contains licenseUrl or privateUrl anywhere in it.
	 */
	public static String licenseUrl;
	public static String privateUrl;
	public static String sdkCall;
	public static String qRCodeUrl;
	public static String _sdkqrcodeLoginUrl;
	public static String Web_Client_Key = null;// 網址中client_key參數的值
	public static String Upload_User_Data;//暫存用userdate
	
	public static AccessToken accessToken = null;
	public static String NoteURL;
	public static String RunsPayURL;
	public static String ErrorString;
	public static String[] Lastlogin;
	
    /**
     * Requires a login map with more than one entry and a non-null game sign; the activity
     * argument plays no part in the result.
     */
    public static boolean isRunning(Activity activity){
    	    return (_LoginData != null && _LoginData.size() > 1 && Funmilyframework.Game_Sign != null);
    }

	/**
	 * Removes spaces first and then the symbols that SymbolFilter strips, so a name made only of
	 * spaces and symbols comes back as the empty string.
	 */
	public static String GetCharacterName(String CharacterName){
		String NewName = CharacterName.replace(" ", "");
		NewName = FParame.SymbolFilter(NewName);
		if(NewName.length() < 1){
			NewName = "";
		}
		return NewName;
	}
	
	 public static boolean verifyURL(String goUrl){
		 if(goUrl != null){
			 URI cgoUrl;
			try {
				cgoUrl = new URI(goUrl);
			} catch (Exception e) {
				return false;
			}			
			if ("http".equalsIgnoreCase(cgoUrl.getScheme()) || "https".equalsIgnoreCase(cgoUrl.getScheme())) {
				  String hostString=cgoUrl.getHost();  
				  if(hostString != null){
					  hostString = hostString.toLowerCase();
					  // Each suffix starts with a dot, so only subdomains match: a host that ends
					  // in the same letters without the dot, or a host equal to the bare domain,
					  // is rejected.
					  String allowDomains = ".milelix.com;.6spay.com;.gamekini.im;.7899.com";
					  if(allowDomains.length() > 0){
						String[] domains = allowDomains.split(";");    
						for(int i=0;i < domains.length; i++){
							String dmTmp = domains[i];
							if(dmTmp != null && dmTmp.length() > 0){
								if(hostString.endsWith(dmTmp)){
									return true ;
								}
							}
						}
				    }
			    }
			 }   	
		  }   
		return false;			   
	  }
	 
	  /**
	   * Splits the link with GetEncodeParame, which places any client_key value in Web_Client_Key,
	   * then compares that key with the one RunupUserKey derives from the other parameters. It
	   * returns false when the link has no client_key, when the keys differ, or when the
	   * derivation throws.
	   */
	  public static boolean QRCodeCheckClientKey(String value){
		  // Cleared first so that a key left over from an earlier link can never satisfy this
		  // check.
		  FParame.Web_Client_Key = null;
		  HashMap<String, String> WebParame = GetEncodeParame(value) ;
		  if(FParame.Web_Client_Key != null){
			  try {
				    String RunupKey = RunupUserKey.getClientKey(WebParame,2);
					if(RunupKey.equals(FParame.Web_Client_Key)){
						return true;
					}
					if(RunupKey==FParame.Web_Client_Key){
						return true;
					}
				
				} catch (UnsupportedEncodingException | JSONException e) {
				  System.out.println(e.toString());
				  e.printStackTrace();
			}
		}		  
		return false;
	  }
	  	
	  /**
	   * Parses the query after the first "?" into a map, skipping "method" and moving "client_key"
	   * into the static Web_Client_Key instead of the map. For example,
	   * "pay?method=a&client_key=K&uid=5" returns {uid=5} and sets the key to "K". A string with
	   * no "?", or with "?" as its first character, gives an empty map. Values are not
	   * URL-decoded.
	   */
	  public static HashMap<String, String> GetEncodeParame(String value){
		  HashMap<String, String> WebParame = new HashMap<String, String>();
		  if(value != null && value.indexOf("?") > 0){
			  int index = value.indexOf("?");
			  String _value = value.substring(0, index+1);
			  String[] avalue =value.replace(_value, "").split("&");
			  for (String string : avalue) {
				  if(string != null && string.length() > 0 && string.indexOf("=") > 0){
					 String[] dvalue = string.split("=");
					 // A value that contains "=" splits into more than two parts, and a pair with
					 // an empty value such as "k=" splits into one, so both kinds are dropped.
					 if(dvalue.length == 2){
						 if(!dvalue[0].equals("method")){
							 if(dvalue[0].equals("client_key")){
								 FParame.Web_Client_Key =dvalue[1]; 
							 }else{								 
								 WebParame.put(dvalue[0], dvalue[1]);
							 }
						 }
					 }
				  }							  
			 }
		   }
		  return WebParame;
	  }
	
	  //開啟儲值頁面連結
	  public static void OpenQRCodeBrowser(Activity activity){	
		  // The target comes from GetrechargeUrl, so Funmilyframework.Game_Sign should be set
		  // first; string concatenation would insert the text "null" in its place.
		  final String content_url =FParame.GetrechargeUrl();
		  Intent intent = new Intent();
		  Uri content_Uri = Uri.parse(content_url);
		  intent.setData(content_Uri);  
		  activity.startActivity(intent);
	  }
	
	  /**
	   * Puts the game sign in the path and adds a fixed recharge action as the query.
	   */
	  public static String GetrechargeUrl(){
		 return "http://apps.milelix.com/"+ Funmilyframework.Game_Sign+"?action=recharge" ;
	  }
	 
	 /**
	  * Returns true only when three things hold: the manifest meta-data holds a games app id
	  * longer than five digits, the Play Games package is installed, and the device has at least
	  * one account.
	  */
	 public static boolean isGoogleAccount(Context _Context){	
		 String GoogleGamaAppId=null; 
			 try {
				// Bundle.getInt returns 0 for a missing key, which becomes "0" and then fails the
				// length test below.
				GoogleGamaAppId = Integer.toString(_Context.getPackageManager().getApplicationInfo(
						 _Context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("com.google.android.gms.games.APP_ID"));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}		 
		    if(GoogleGamaAppId!=null && GoogleGamaAppId.length()> 5){
		    	if(isGoogleGameInstall(_Context,"com.google.android.play.games")){
				   // Any account of any type counts, because the list is not filtered by account
				   // type.
				   AccountManager accountManager = AccountManager.get(_Context);
				   Account account[] = accountManager.getAccounts();
				   if(account.length > 0){
					 return true;
				   }		    		
		    	}
		    }	
		return false;	
	} 	
	public static boolean isGoogleGameInstall(Context context,String packageName) {

		// Gathers the names of all installed packages and then checks for an exact, case-sensitive
		// match with the given name.
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }        
		return pName.contains(packageName);		
	 }
	
	 /**
	  * Returns the index of the first front-facing camera. When there is none it returns 0, the
	  * same value as the first camera's index, so a caller can't tell those two cases apart.
	  */
	 public static int findFrontFacingCamera() {
	        int cameraId = 0;
	        // Search for the front facing camera
	        int numberOfCameras = Camera.getNumberOfCameras();
	        for (int i = 0; i < numberOfCameras; i++) {
	            Camera.CameraInfo info = new Camera.CameraInfo();
	            Camera.getCameraInfo(i, info);
	            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	                cameraId = i;
	                break;
	             }
	         }
	         return cameraId;
	     }
	 
	/**
	 * Reads a JSON asset and copies milelix_cooper_id and milelix_cooper_key into _appData as
	 * cooper_id and cooper_key. It returns true only when both keys are present; otherwise
	 * _appData is left unchanged and the result is false.
	 */
	public static boolean GetCooperConfigString(Activity activity){
		boolean ConfigState =false;
		String configLine =getFromAssets(activity, "milelix/config/cooper.ini"); 
		if(configLine != null){
			HashMap<String, String> config =GetJSONObject(configLine);
			System.out.println("GetCooperConfigString  : "+config.get("milelix_cooper_id"));
			System.out.println("GetCooperConfigString  : "+config.get("milelix_cooper_key"));
			String cooper_id =config.get("milelix_cooper_id");
			String cooper_Key =config.get("milelix_cooper_key");
			if(cooper_id != null && cooper_Key !=null){
				 FParame.InputAppData("cooper_id", cooper_id);
				 FParame.InputAppData("cooper_key", cooper_Key);
				 ConfigState =true;
				 config.clear();
				}			
	      }	
		return ConfigState;
	}
	
	/**
	 * Same pattern as GetCooperConfigString, for the single key milelix_tracker, which is stored
	 * in _appData as tracker.
	 */
	public static boolean GetTrackerConfigString(Activity activity){
		boolean ConfigState =false;
		String configLine =getFromAssets(activity, "milelix/config/tracker.ini"); 
		if(configLine != null){
			HashMap<String, String> config =GetJSONObject(configLine);
			System.out.println("GetTrackerConfigString  : "+config.get("milelix_tracker"));
			String tracker =config.get("milelix_tracker");
			if(tracker != null){
				 FParame.InputAppData("tracker", tracker);
				 ConfigState =true;
				 config.clear();
				}			
	      }	
		return ConfigState;
	}
	
	/**
	 * Returns the whole asset as one string, or null on any failure, such as a missing asset. An
	 * empty asset gives "".
	 */
	public static String getFromAssets(Activity activity,String path)  { 	         
	           String Result=""; 
             try {   
               InputStreamReader inputReader = new InputStreamReader( activity.getResources().getAssets().open(path));   
               BufferedReader bufReader = new BufferedReader(inputReader);   
               String line="";   
                         
               // readLine drops line breaks and nothing puts them back, so lines are joined
               // directly; JSON parsing does not need them.
               while((line = bufReader.readLine()) != null)   
            	Result +=line;    
               bufReader.close();
                 return Result;   
              } catch (Exception e) {   
              e.printStackTrace();   
            }   
           return null;   
	}	
	
	public static String StringGmailFormat(String value){
		String IdString =value;
		try {
			String regEx="[`~!#$%^&*()+=|{}':;',\\[\\]<>/?~！#￥%……& ;*（）——+|{}【】‘；：”“’。，、？|-]";        
	        IdString=value.replaceAll(regEx, "");
			
		} catch (Exception e) {
			return IdString;
		}		
		return IdString;
	}

	/**
	 * Unlike StringGmailFormat, the class here also removes "@" and "." but not "-". Spaces and
	 * backslashes are removed afterwards, so "ab.c d@e" becomes "abcde".
	 */
	public static String SymbolFilter(String name) {
		String Idname= name;
		try {
			String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
	        Pattern p = Pattern.compile(regEx);     
	        Matcher m = p.matcher(name);
		    Idname= m.replaceAll("").trim();
		    Idname = Idname.replaceAll("\\\\", "");
		    Idname =Idname.replaceAll(" ", "");
			
		} catch (Exception e) {
			return Idname;
		}		
		return Idname;
	} 	 
	
	/**
	 * Joins year, month (1 to 12) and day with no zero padding, so month 3 day 7 appends "37" and
	 * the result can be 6 to 8 digits long.
	 */
	public static String GetDateString(){
		   String DateString ="";
		   Calendar cal = Calendar.getInstance();
		   DateString += Integer.toString(cal.get(Calendar.YEAR));
		   DateString += Integer.toString(cal.get(Calendar.MONTH) + 1);
		   DateString += Integer.toString(cal.get(Calendar.DATE));  		 
		return DateString;
	}
	
	/**
	 * Captures the window's decor view through its drawing cache and crops away the status bar,
	 * returning a bitmap as wide as the display.
	 */
	public Bitmap CutScreen(Activity activity){
		// 獲取螢幕   
        View mView = activity.getWindow().getDecorView();   
        mView.setDrawingCacheEnabled(true);   
        mView.buildDrawingCache();   
        Bitmap mFullBitmap = mView.getDrawingCache();      
        // 得到狀態列高度   
        Rect mRect = new Rect();   
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(mRect);   
        // The top of the visible display frame equals the height taken by the status bar, and the
        // crop starts at that row.
        int mStatusBarHeight = mRect.top;      
        // 得到螢幕解析度的寬，高   
        int mPhoneWidth = activity.getWindowManager().getDefaultDisplay().getWidth();       
        // The crop must be made before destroyDrawingCache, because the cached full bitmap is its
        // source. Its height is the display height minus the status bar height.
        Bitmap mBitmap = Bitmap.createBitmap(mFullBitmap, 0, mStatusBarHeight, mPhoneWidth,   
                                             activity.getWindowManager().getDefaultDisplay().getHeight() -mStatusBarHeight);       
        // 釋放記憶體   
        mView.destroyDrawingCache();      
        return mBitmap;

	 } 
	/**
	 * Draws the drawable at its intrinsic width and height onto a new ARGB_8888 bitmap by first
	 * setting its bounds to that size.
	 */
	Bitmap drawableToBitmap(Drawable drawable) {
	    Bitmap.Config config =
	        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888:Bitmap.Config.ARGB_8888;
	    Bitmap bitmap = Bitmap
	        .createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	    drawable.draw(canvas);
	    return bitmap;
	}	
	
	/**
	 * Any exception, including a null licenseUrl or privateUrl passed to indexOf, leaves the
	 * result false.
	 */
	public static boolean isCanBackURL(String url){
		boolean canBack=false;
		try {
			 int license =url.indexOf(licenseUrl);
			 int _private =url.indexOf(privateUrl);
			
			  if(license >= 0 || _private >=0){
				  canBack=true;
			  }
	 	} catch (Exception e) {

		}
		 return canBack;
	}
	
	/**
	 * Decodes the URL with the platform default charset, then tests it with isUploadType. On a
	 * match it stores the rest of the link in Upload_User_Data for the upload flow and returns
	 * true.
	 */
	public static boolean isUploadURL(String url){
		String s =FParame.isUploadType(URLDecoder.decode(url));
		  if(s != null){
		    FParame.Upload_User_Data =s;
		    return true;
		   }
		return false;
     } 
	
	 private static String isUploadType(String value){
		try {
			int start = value.indexOf(FParame.UploadPic);
			  if(start == 0){
			    	FParame.UpLoadMainURL =FParame.UploadUrl;
			    	String PutDataString = value.replace(FParame.UploadPic, "");			    	
			    	return PutDataString;
			    }else{
			    	start =value.indexOf(FParame.REUploadPic);
			    	if(start == 0){
				      FParame.UpLoadMainURL =FParame.ReUploadUrl;
			    	  String PutDataString = value.replace(FParame.REUploadPic, "");
			    	  return PutDataString;
				     }
			    }
		} catch (Exception e) {
		} 		
      return null;
	}	
	 
	/**
	 * Opens the upload screen as an activity when type equals ActivityMode and as an UploadLayout
	 * dialog otherwise, after registering the callback on the matching class.
	 */
	public static void UploadFile(final Activity activity,final String retureurl,final int type,final WebViewCallBack mCallBack){
		 Activity act =activity;
		 // Both branches run on the UI thread, where a dialog must be shown. The return URL and
		 // the callback are set before either screen opens.
		 act.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  FParame.upLoadReturnURL=retureurl;
				  if(type == FParame.ActivityMode){
				    UploadFile.registerCallBack(mCallBack);
				    Intent intent = new Intent(act, UploadFile.class); 
			        act.startActivity(intent);					
				  }else{
			        UploadLayout.registerCallBack(mCallBack);
					UploadLayout uFile =new UploadLayout();
					uFile.ShowDog(act);
				  }
			  }
		  });
	 }
	 
	 public static DisplayMetrics GetDisplayMetrics(Activity activity){
		 DisplayMetrics metrics = new DisplayMetrics();						
		 activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 return metrics;
	}
    
	public static String getLoginURL(){
		return FParame.loginUrlString;
	}
	
	public static String GetGmailName(String value){
		int d = value.indexOf("@");
		if(d > 0){
			String mailname = value.substring(0, d);
			return mailname;
		}		
		return null;
	}
	
	/**
	 * Stores the address under the key "gmail", replacing any earlier value.
	 */
	public static void SaveGoogleAccount(Activity activity,String gmail){
		FParame.ReadPreferences(activity, "gmail");
		FParame.SavePreferences(activity, "gmail", gmail);
	}
	
	/**
	 * commit writes synchronously, so a ReadPreferences call made afterwards sees the new value.
	 */
	public static void SavePreferences(Context context,String key,String value) {
	     SharedPreferences pref;
		 pref = context.getSharedPreferences(_ShareFile, Context.MODE_PRIVATE);	
		 pref.edit().putString(key, value).commit();		 
		 }
	
	/**
	 * Returns null when the key has never been saved.
	 */
	public static String ReadPreferences(Context context,String key){
		String value =null;
		SharedPreferences pref = context.getSharedPreferences(_ShareFile, Context.MODE_PRIVATE);
		value= pref.getString(key,null);
		return value;
	}
	
	/**
	 * Returns null when the key is absent. Otherwise it removes every occurrence of the key, so
	 * with key "cmd:" the string "cmd:open" gives "open".
	 */
	public static String GetWebCommand(String userdata,String key){
		String value =userdata;
		String command;
			int index = value.indexOf(key);
			if(index < 0){
				return null;
			}
			command = value.replace(key, "");
			System.out.println(command);
			value = command;
		return command;
	}
	
	/**
	 * Treats a string as valid only if it parses as a JSON object; arrays and any parse error give
	 * false.
	 */
	private static boolean TestJson(String _request){
		boolean done = true;
		try{
		    new JSONObject(_request);
		}catch (Exception ex) {
			  done =false;
         }
		return done;
	}

	/**
	 * Tries the string as it is, then only the part from the first "{" to the last "}". So
	 * "cb({\"a\":1})" passes on the second attempt.
	 */
	public static boolean TestJsonString(String _request){
		boolean done = true;
        done =FParame.TestJson(_request);	   
		 if(!done){
			 done =FParame.TestJson(GetJsonString(_request));
		 }
        return done;
    }
	
	/**
	 * Returns the input unchanged when it lacks either brace; otherwise it returns the slice from
	 * the first "{" to the last "}", both included.
	 */
	public static String GetJsonString(String _request){
		int start = _request.indexOf("{");
		int end = _request.lastIndexOf("}");
		if(start < 0 || end < 0){
		 return _request;	
		}else{
		  return _request.substring(start, end+1);
		     }
	}
	
	/**
	 * Keeps the first ten digits of the 13-digit millisecond time, which is the whole seconds, so
	 * 1234567890123 becomes "1234567890". The catch returns the full millisecond string when the
	 * value is shorter than ten digits.
	 */
	public static String getThisUnixTime(){
		String NewTime ="0";
		Calendar calendar = Calendar.getInstance();
	    long unixTime = calendar.getTimeInMillis();
        try {
		    NewTime =(String) String.valueOf(unixTime).subSequence(0, 10);
		} catch (Exception e) {
		  	NewTime = String.valueOf(unixTime);
		}
       return NewTime;
	}
	
	/**
	 * Returns the local time in seconds, shifted by the stored server offset.
	 */
	public static String getUnixTime(){
		return ServerTimeCheck(getThisUnixTime());
	}
	
	/**
	 * Adds the difference between the stored server and client times. For example, with stime
	 * 1000, client_time 990 and input 2000, the result is "2010"; when the two are equal, the
	 * input is returned unchanged. Both keys must already be in _appData as numeric strings, or
	 * Integer.valueOf throws.
	 */
	public static String ServerTimeCheck(String newtime){
		int settime = Integer.valueOf(newtime);
		int serverTime = Integer.valueOf(FParame._appData.get("stime"));
		int clientTime = Integer.valueOf(FParame._appData.get("client_time"));
		// 依伺服器與本機時間差修正時間
		if(serverTime > clientTime){ 
		   newtime= String.valueOf((serverTime - clientTime)+settime);
		}else{
		      if(clientTime > serverTime){
		    	 int tt= clientTime -serverTime;
		    	 newtime= String.valueOf(settime - tt);
		         }
		    }
		return newtime;
	}
	
	/**
	 * URLEncoder turns spaces into "+" and a literal "+" into "%2B", so the replace changes only
	 * the encoded spaces: "a b+c" becomes "a%2bb%2Bc". If UTF-8 is reported unsupported, the input
	 * is returned as it was.
	 */
	public static String UREncode(String code){
    	   String CONTENT_CHARSET="UTF-8";  
    	    try {
				code =URLEncoder.encode(code,CONTENT_CHARSET).replace("+", "%2b");
			} catch (UnsupportedEncodingException e) {
			   e.printStackTrace();
			}
    	return code;
    }
		
	@SuppressWarnings("unchecked")
	public static  HashMap<String, String> GetJSONObject(String Str){
		try {
			JSONObject jsonObject = new JSONObject(Str);
			@SuppressWarnings("rawtypes")
			Iterator keyIter = jsonObject.keys();
			String key;
			Object value;
			HashMap<String, String> valueMap = new HashMap<String, String>();
			while (keyIter.hasNext()) {
				key = (String) keyIter.next();
				value = jsonObject.get(key);
				valueMap.put(key.toString(), value.toString());
			}
			return valueMap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
    /**
     * Removes all whitespace, not just the ends. Null input returns "".
     */
    public static String ReplaceBlank(String str){
        String result ="";
    	try {  
    	        if (str!=null) {  
    	        	Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
       	        	Matcher m = p.matcher(str);  
       	        	result = m.replaceAll("");  
            	 }  
       	         result =result.trim();	
           } catch (Exception e) {  
        	    result =str.trim();
            } 
    	return result;
    }
	
    /**
     * Silently ignores a null key or value, so it never stores null. _appData must already exist.
     */
    public static void InputAppData(String key,String value){
    	    if((key !=null) && (value != null)){
    	    	FParame._appData.put(key, value);
    	    }    	
    }
   
    /**
     * Returns the literal "Error" for a missing key, so callers can't tell that case from a stored
     * value of "Error".
     */
    public static String getAppData(String key){
    	 if(FParame._appData.get(key) != null){
    	    return FParame._appData.get(key);
         }
    	return "Error";
    }
    
    /**
     * The map passed in is stored as the shared reference, so later changes made through either
     * reference are seen by both.
     */
    public static void AppDataInit(HashMap<String, String> appData){
    	FParame._appData=new HashMap<String, String>();
    	FParame._appData =appData;
    }
    
    /**
     * Returns the UUID cached in a file if there is one. Otherwise it derives a UUID from
     * ANDROID_ID, or from the telephony device id, or makes a random one, and saves it so later
     * calls return the same value.
     */
    private static String DeviceUUID(Context context){
    	  String fileuuid = ReadUUID(context);
    	  if(fileuuid == null){
    	       final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
               UUID uuid;
               try {
            	    // For this one fixed ANDROID_ID value, the telephony device id is used
            	    // instead, and a random UUID if that is null.
            	    if (!"9774d56d682e549c".equals(androidId)) {
                        // nameUUIDFromBytes builds a name-based (MD5) UUID, so the same id always
                        // yields the same UUID.
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                      }else{
                            final String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                             uuid = deviceId!=null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                           }
                } catch (UnsupportedEncodingException e) {
                       throw new RuntimeException(e);
                }
                   SaveUUID(context,uuid.toString());
                   System.out.println(" new UUID :"+uuid.toString() );   
    	   fileuuid = uuid.toString();
    	   }
    	return  fileuuid;
	}
	
     /**
      * Returns the advertising id, or null on any failure. The library throws when called on the
      * main thread, and that failure also ends up as null here.
      */
     public static String AdvertisingId(Context context){
    	  String id =null;
          try {
        	   id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
          } catch (Exception e) {
        	    System.out.println("get ad id error:"+e.getMessage());
           }
    	  return id;
     }
    
   /**
    * Any failure, a missing file included, returns null, which makes DeviceUUID create and save a
    * new id.
    */
   private static String ReadUUID(Context context){
	   String filename ="UUID";
	   String cuuid = null;
	   File saveFile = new File(GetDir(context),filename);	   
	   try{   	 	   
            FileInputStream fis = new FileInputStream(saveFile);
            // The buffer is sized from available(), which on a local file stream gives the
            // remaining file length.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            cuuid = EncodingUtils.getString(buffer, "UTF-8");
		    // Removes all whitespace, so a trailing newline added to the file does not change the
		    // id.
		    cuuid = (cuuid .replaceAll("\\s*|\t|\r|\n", ""));
		}catch (Exception e) {
        }
	   return cuuid;
  }

   /**
    * Writes the value with the platform default charset. A failed createNewFile is only logged,
    * and the write is still attempted.
    */
   private static void SaveUUID(Context context,String value){
	   String filename ="UUID";
	   File saveFile = new File(GetDir(context),filename);
	   try {
		    saveFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			System.out.println(e1.toString());
		}
        try {
             FileOutputStream fos = new FileOutputStream(saveFile);
             byte[] by = value.getBytes();
             fos.write(by);
             fos.close();
        } catch (IOException e1) {
			e1.printStackTrace();
			System.out.println(e1.toString());
         }
	}

    /**
     * Uses a folder named after the package on external storage when it is mounted, creating it if
     * needed; otherwise it uses the app's internal files directory.
     */
    public static String GetDir(Context context){
	    String pathString;
	    File sdcardDir;
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  			
			sdcardDir = Environment.getExternalStorageDirectory();
			pathString = sdcardDir +"/"+ context.getPackageName();				
			File file = new File(pathString);
			// mkdir creates only this last level, which is enough because the storage root already
			// exists.
			if(!file.exists()) file.mkdir();
			}else{
                  File sdDir = context.getFilesDir();
		          pathString = sdDir .toString() ;
                 }
		return pathString;
	 }
    
     /**
      * Returns the uppercase ANDROID_ID joined by "-" to the uppercase Build.ID. The context must
      * be a ContextWrapper, as activities and applications are, or the cast throws.
      */
     @SuppressLint("DefaultLocale") 
	 public static String  getAndroidID(Context context){
    	 String aid = Settings.Secure.getString(((ContextWrapper) context)
    			   .getBaseContext().getContentResolver(),
    			   Settings.Secure.ANDROID_ID);    	  
		  aid = aid.toUpperCase();
		  try {
		  String bid=Build.ID.toUpperCase();
		  aid +="-"+bid;
		 } catch (Exception e) {
		}
		  return aid;		  
    }
	    
	/**
	 * Capitalizes the manufacturer and puts it before the model unless the model already starts
	 * with it. For example, maker "acme" with model "M1" gives "Acme M1", and model "acme M1"
	 * gives "acme M1" capitalized to "Acme M1".
	 */
	public static  String getDeviceMode()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		}
		return capitalize(manufacturer) + " " + model;
	}
	
	/**
	 * Uppercases only the first character; null or empty input gives "".
	 */
	private static  String capitalize(String s) {
		if ((s == null) || (s.length() == 0))
			return "";
		char first = s.charAt(0);
		if(Character.isUpperCase(first)){
	      	return s;			 
        } else {
        	return Character.toUpperCase(first)+s.substring(1);
        	}
	}
	
	public static String getBuildVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String getDeviceUuid(Context context){		
		return DeviceUUID(context);
	}
	
	/**
	 * Reports whether the active network is available; with no active network the result is false.
	 */
	public static boolean checkNetwork(Context context) {
		boolean flag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    if (networkInfo != null) {
	    	return networkInfo.isAvailable();
	    } else {
	    	return flag;
	    }
    }
	    
	/**
	 * Returns the Wi-Fi MAC address in uppercase with dashes in place of colons, for example
	 * "0A-1B-…". Any failure, a null address included, gives null.
	 */
	@SuppressLint("DefaultLocale")
    public static String getMacAddress(Context context){
    	 String mac=null;
	     try {
    		   WifiManager wifi=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	           WifiInfo info=wifi.getConnectionInfo();
	           mac=info.getMacAddress().replace(":", "-");    		    
	           mac=mac.toUpperCase();
	     } catch (Exception e) {
	     }
	     return mac;
     }
	 	    
	 static TelephonyManager manager;
	  
	 /**
	  * Any exception from the lookup gives null.
	  */
	 public static String getImei() {
		 String imei=null;
		 try {
		        imei = manager.getDeviceId();
		} catch (Exception e) {
		}
		 return imei;
	}  
	 
	/**
	 * Exceptions such as a finishing activity are swallowed. In that case pdcount stays 0, so a
	 * later call can try again.
	 */
	public static void showLoading(Activity activity, String message){
		try {
	    if(pdcount == 0){
	       pDialog = ProgressDialog.show(activity, "", message, true);
	       pdcount =1;
			}
		} catch (Exception e) {
		}
		
	   
	}
	
	/**
	 * Dismisses the dialog and resets the counter so the next showLoading can create a new one.
	 * Any exception is swallowed.
	 */
	public static void CloseLoading(){
	  try {
		if(pDialog != null || pdcount == 1){
			pDialog.dismiss();
			pdcount=0;
		   }
	  } catch (Exception e) {
	   }
	 
	}
	
	/**
	 * Shorthand for getIdByName.
	 */
	public static int Rr(Context context,String className,String name){
		return getIdByName(context, className, name);
	}
	
	/**
	 * Returns null when the array can't be found.
	 */
	public static String[] getStringArray(Context context,String name){
		String[] result =null;
		try {
			result=context.getResources().getStringArray(Rr(context,"array",name));
				
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * When the lookup fails, the id is 0 and the resource call throws; that exception is not
	 * caught here.
	 */
	public static Drawable getDrawable(Context context,String name){
		Drawable result =context.getResources().getDrawable(Rr(context,"drawable",name));
		return result;
	}
	
	public static int getColor(Context context,String name){
		int result =context.getResources().getColor(Rr(context,"color",name));
		return result;
	}
	
	public static int getId(Context context,String name){
		int result =Rr(context,"id",name);
		return result;
	}
	
	/**
	 * Falls back to the name itself when the string resource is missing, so a caller always gets
	 * some text.
	 */
	public static String getString(Context context,String name){
		String string ;
		try {
			string =context.getString(FParame.Rr(context,"string",name));			
		} catch (Exception e) {
			string =name;
		}
		return string;
	}
	
	/**
	 * Same as getString, but for the nested resource class named appvalue.
	 */
	public static String getValue(Context context,String name){
		String string ;
		try {
			string =context.getString(FParame.Rr(context,"appvalue",name));			
		} catch (Exception e) {
			string =name;
		}
		return string;
	}
	
	/**
	 * Finds the nested class R$className inside the package's R class by reflection and reads the
	 * static int field with the given name. It returns 0 when the class or the field is missing.
	 */
	public static int getIdByName(Context context,String className,String name){
		String packageName =context.getPackageName();
		Class<?> r = null;
		int id = 0;
		try {
			r = Class.forName(packageName + ".R");
			Class<?>[] classes = r.getClasses();
			Class<?> desireClass = null;
			for (int i = 0; i < classes.length; i++) {
				// Nested class names look like "pkg.R$string", so index 1 after splitting on "$"
				// is the resource type.
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
		}
			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
	} catch (ClassNotFoundException e) {
		e.printStackTrace();
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	} catch (SecurityException e) {
		e.printStackTrace();
	} catch (IllegalAccessException e) {
		e.printStackTrace();
	} catch (NoSuchFieldException e) {
		e.printStackTrace();
	}
	return id;
   }
	
	/**
	 * Puts the default display's width and height, in pixels, under the keys "width" and "height".
	 */
	public static HashMap<String, Integer> getScreen(Activity activity){
		HashMap<String, Integer> result =new HashMap<String, Integer>();
		Integer screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth(); 
		Integer screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight(); 
		result.put("width", screenWidth);
		result.put("height", screenHeight);;
		return result;
	}	
	
	/**
	 * Makes a GET request with a 5-second connect timeout and returns the body only for HTTP 200;
	 * other status codes that get this far return null.
	 */
	public static byte[] getImage(String path) throws Exception{
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
	   if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			byte[] data = readStream(inStream);
			return data;
		}
		return null;
	}
	
	/**
	 * 從輸入流讀取全部資料
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies in chunks of 1024 bytes until read returns -1, then closes both streams, so the
		// caller's stream is closed when this returns.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
	while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	
	public static String getAppInfo(String infoString){
		return _appData.get("app_id")+_appData.get("app_id");		
	}
	
	public static String getAppNane(String infoString){
		return _appData.get("cooper_key");		
	}
	
	/**
	 * Expects a 32-character string, such as the output of getMD5Str, and returns its first 16
	 * characters in uppercase; any other length gives "Error".
	 */
	public static String SetHKtime(String unixtime){
	   if(unixtime.length() == 32){
	       return unixtime.substring(0, 16).toUpperCase();		   
	   }else{
		   return "Error";
	       }
	 }
	
	/**
	 * Same length rule as SetHKtime, but returns the last 16 characters.
	 */
	public static String SetTWtime(String unixtime){
		   if(unixtime.length() == 32){
		       return unixtime.substring(16, 32).toUpperCase();		   
		   }else{
			   return "Error";
		       }
		 }
		
	/**
	 * Base64 of the SHA-256 of the UTF-8 input. A 32-byte digest encodes to 44 characters ending
	 * in one "=".
	 */
	public static String getRoundForFacebook(String input) throws NoSuchAlgorithmException{ 
	        Base64 base64 = new Base64(); 
	        String sig = new String(base64.encode(sha256(input)));        
	       return sig.trim();
	} 
	
	/**
	 * Returns null if hashing fails.
	 */
	public static byte[] sha256(String input) { 
	        byte[] bs = null;
	        try { 
	            MessageDigest digest = MessageDigest.getInstance("SHA-256"); 
	            bs = digest.digest(input.getBytes("UTF-8")); 
	        } catch (Exception e) { 
	            e.printStackTrace(); 
	        } 
	       return bs; 
	} 
	
   /**
    * Lowercase hex, 64 characters. Unlike sha256, the input bytes use the platform default
    * charset, so for non-ASCII text the two methods hash different bytes.
    */
   public static String sha256String(String input) throws NoSuchAlgorithmException{  
	   MessageDigest md = MessageDigest.getInstance("SHA-256");  
	   md.update(input.getBytes());   
	   byte digest[] = md.digest();
	   StringBuffer sb = new StringBuffer(); 
	    for (byte b : digest) {    
		       sb.append(String.format("%02x", b & 0xff)); 
	     }
     return sb.toString();
 }
	 
    /**
     * Uppercase 32-character MD5 hex of the UTF-8 input. A missing MD5 algorithm ends the process
     * through System.exit.
     */
    public static String getMD5StrX(String str) {  
        MessageDigest messageDigest = null;  
        try {  
            messageDigest = MessageDigest.getInstance("MD5");  
            messageDigest.reset();  
            messageDigest.update(str.getBytes("UTF-8"));  
        } catch (NoSuchAlgorithmException e) {  
            System.out.println("NoSuchAlgorithmException caught!");  
            System.exit(-1);  
        }catch (UnsupportedEncodingException e) {  
        	e.printStackTrace();  
        }
        byte[] byteArray = messageDigest.digest();  
        StringBuffer md5StrBuff = new StringBuffer();  	  
        for (int i = 0; i < byteArray.length; i++) {            
            // Bytes below 16 need a leading zero, so 0x0a becomes "0a" and every byte takes
            // exactly two characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
            	md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));  
            } else{
            	md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));              
            }
        }  
        return md5StrBuff.toString().toUpperCase();
      
    }
	 
    /**
     * Same as getMD5StrX, but the hex stays lowercase.
     */
    public static  String getMD5Str(String str) {  
        MessageDigest messageDigest = null;  
        try {  
            messageDigest = MessageDigest.getInstance("MD5");  
            messageDigest.reset();  
            messageDigest.update(str.getBytes("UTF-8"));  
        } catch (NoSuchAlgorithmException e) {  
            System.out.println("NoSuchAlgorithmException caught!");  
            System.exit(-1);  
        }catch (UnsupportedEncodingException e) {  
        	e.printStackTrace();  
        }
        byte[] byteArray = messageDigest.digest();  
        StringBuffer md5StrBuff = new StringBuffer();  	  
        for (int i = 0; i < byteArray.length; i++) {            
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
            	md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));  
            } else{
            	md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));              
            }
        }  
        return md5StrBuff.toString();
    }
	
    /**
     * Computes the Base64 SHA-1 digest of each of the app's signing certificates. In debug mode
     * each hash is logged; it is not returned.
     */
    public static  void GetAndroidHashKey(Context context) { 
		 // Print out the key hash
		 String KeyResult="";		 
		 String pkName = context.getPackageName();
	        try {
	        	PackageInfo info = context.getPackageManager().getPackageInfo(
	                 pkName,
	                 PackageManager.GET_SIGNATURES);
	        	for (Signature signature : info.signatures) {
	                // In the standard Java provider, "SHA" names SHA-1, so each digest is 20 bytes
	                // and encodes to 28 Base64 characters.
	                MessageDigest md = MessageDigest.getInstance("SHA");
	                md.update(signature.toByteArray());	                
	                KeyResult = new String(Base64.encodeBase64String(md.digest()));
	                if (Funmilyframework.Runup_Debug) {	             
	                	Log.e(TAG, KeyResult);
	                }
	            }	        	
         } catch (PackageManager.NameNotFoundException e) {			
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {			
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {			
            Log.e("exception", e.toString());
         }
	}
    
    /**
     * Writes each byte of the platform-charset encoding as two uppercase hex digits, separated by
     * single spaces, so "Hi" becomes "48 69".
     */
    public static String str2HexStr(String str){     
        StringBuilder sb = new StringBuilder();     
        byte[] bs = str.getBytes();     
        for (int i = 0; i < bs.length; i++){     
            sb.append(mChars[(bs[i] & 0xFF) >> 4 ]);     
            sb.append(mChars[bs[i] & 0x0F]);     
            sb.append(' ');
            }       
        return sb.toString().trim();      
    }
    
    /**
     * Throws NumberFormatException for null or non-numeric text.
     */
    public static int GetStringToInt(String value){
    	 int IntValue =Integer.valueOf(value);
    	 return IntValue;
    }
    
    public static String GetIntToString(int value){
   	    String NewValue =Integer.toString(value);
   	    return NewValue;
    }
    
    public static  boolean GetMilelixDomain(String url){
    	String scheme="";
    	String afterScheme;
    	String hostAndPort;
    	int d = url.indexOf("/");
    	if(d > 0){    		
    		scheme = url.substring(0,d+2);
    		afterScheme  = url.replace(scheme, "");
    		int x = afterScheme.indexOf("/");
    		if(x > 0){
    		   hostAndPort = afterScheme.substring(0,x);	
    		}else{
    		   hostAndPort = afterScheme;	
    		 }    		
    		if(hostAndPort!=null){
    		    if(("." + hostAndPort.split(":")[0]).endsWith(".milelix.com")){
    		    	return true;
    		    }
    		}    		
    	}    	
    	return false;
    }
    
    /**
     * Scans installed packages for this app's own package and logs the colon-separated SHA1
     * fingerprint of its first signature.
     */
    public static  void getSha1Sign(Context context){
         PackageManager pm = context.getPackageManager();
         List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
         Iterator<PackageInfo> iter = apps.iterator();
         while (iter.hasNext()){
            PackageInfo packageinfo = iter.next();
            String packageName = packageinfo.packageName;
            if(packageName.equals(context.getPackageName())){
               Signature signature = packageinfo.signatures[0];
               try {
			      String sign= doFingerprint(signature.toByteArray(),"SHA1");
			      Log.e("Sign FParame2", sign);
			   } catch (Exception e) {
					e.printStackTrace();
			   }
             }
        }
    }
  
    /**
     * Formats each digest byte as two uppercase hex digits joined by ":", so bytes 0x0A and 0xFF
     * give "0A:FF". A 20-byte SHA1 digest gives 59 characters.
     */
    public static  String doFingerprint(byte[] certificateBytes, String algorithm) throws Exception {
         MessageDigest md = MessageDigest.getInstance(algorithm);
         md.update(certificateBytes);
         byte[] digest = md.digest();
         String toRet ="";
	     int i=0;
         for(byte a: digest) {
         if (i!=0) toRet += ":";
            int b = a & 0xff;
            String hex = Integer.toHexString(b);
         if (hex.length() == 1) toRet += "0";
            toRet += hex;
            i++;
         }
     return toRet.toUpperCase();
     }     
	
}
