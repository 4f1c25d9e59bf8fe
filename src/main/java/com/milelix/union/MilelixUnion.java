/*
 * Drives an in-app web login overlay. Init attaches a transparent layout holding a web view, shows
 * a loading indicator and starts a chain: the mobile config request, then a background app-info
 * step, then an app-info request whose listener sets isFinish or isError. A Handler polls those
 * flags every checkTime milliseconds and loads the login page once app info is ready. Page
 * navigations go through AnalysisUrl, which acts on LOGIN and UPDATE messages. A login leads to a
 * server-list request or straight to an open-id request, ending in onUserLogin, while thisFinish
 * removes the overlay on failures and updates.
 */
package com.milelix.union;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.milelix.activity.StartActivity;
import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.httpconn.RequestHandle;
import com.milelix.listener.MilelixLoginListener;
import com.milelix.login.Passport;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;
import com.milelix.tools.ReSendCharacterData;
import com.milelix.tools.ServerListHandle;
import com.milelix.webview.MilelixWebChromeClient;
import com.milelix.webview.MilelixWebClient;
import com.milelix.webview.MilelixWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MilelixUnion {
	/**
	 * Set by Init and read by almost every other method here, so Init has to run before any of
	 * them.
	 */
	public static Activity _activity;
	public static Context _context;
	/**
	 * Base view id taken from the current unix time; the root layout gets resId and the browser
	 * resId + 1.
	 */
	static int resId;
	public static String Union_uId;
	public static MilelixLoginListener _loginlistener;
	public static String StartUrl;
	public static String Game_Sign;	    
	public static RelativeLayout rootlayout;  
	public static MilelixWebView ThisBrowser;
	private static String TAG = "MilelixUnion";
	public static String webviewType;	
	public static boolean Runup_Debug = true;
	/**
	 * Polling interval in milliseconds for the app-start check.
	 */
	private static int checkTime = 20;
	public static String sId;		
	public static boolean ServerlistisNull = false;		
	
	static {
		System.out.println( " Milelix native loading ");
        // Runs once when the class is first used; System.loadLibrary throws UnsatisfiedLinkError
        // if the library cannot be found.
        System.loadLibrary("RunupUserKey");				
	}
	
	public static void Init(Activity activity,MilelixLoginListener mListener,String uId) {
		// The order matters: the listener and shared statics are set first, then the overlay is
		// built, and only then are polling and the config request started, because their callbacks
		// use _activity and rootlayout.
		Funmilyframework.register_login_Listener(mListener);
		Union_uId  = uId;
		_activity  = activity;						
		_context = _activity;
		Funmilyframework._activity = _activity;
		Funmilyframework._context = _context;
		
		resId = Integer.valueOf(FParame.getThisUnixTime());
  
		rootlayout = new RelativeLayout(_activity);
		rootlayout.setBackgroundColor(Color.TRANSPARENT);
		rootlayout.setId(resId);
		// setBackgroundColor gives the layout a background drawable, so getBackground is non-null
		// here.
		rootlayout.getBackground().setAlpha(100);									
	    RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.
	    			LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);	    										
		
		ThisBrowser = new MilelixWebView(_activity);    
		ThisBrowser.setId(resId + 1);
		RelativeLayout.LayoutParams Browserparams = new RelativeLayout.
				LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);	
		Browserparams.addRule(RelativeLayout.BELOW, resId + 2);
        rootlayout.addView(ThisBrowser,Browserparams);
        ThisBrowser.setWebChromeClient(new MilelixWebChromeClient());
        _activity.addContentView(rootlayout, rootlayoutparams);    
        // Every navigation is passed to AnalysisUrl and any exception is swallowed; returning
        // false lets the web view still load the URL itself.
        ThisBrowser.setWebViewClient(new MilelixWebClient() {       					
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					AnalysisUrl(url);
				} catch (Exception ex) {
					
				}
				return false;
			}
		});			        
	        
	    FParame.showLoading(_activity,"...... Please wait ......  ");
	    // The first poll fires after checkTime (20 ms); checkAppStart keeps rescheduling itself
	    // until the flags decide the outcome.
	    handler.postDelayed(checkAppStart,checkTime);//擷取WEB起始值                
	    
	    // Starts the config → app info chain whose last listener sets the flags the poll waits
	    // for.
	    GetMobileConfig();
	}		
			
	private static void LoginMilelix(){
		      // The user type is stored before the login URL is built from the login base URL and
		      // Union_uId.
		      Passport.loginUserType = "5";
		      StartUrl = CreateURL.CreateUnicoLoginURL(FParame.getLoginURL(), Union_uId);
		      ThisBrowser.loadUrl(StartUrl);
	}	
	
    private static void AnalysisUrl(String url){    	
    	if(Funmilyframework.Runup_Debug){
    		Log.d(TAG,"AnalysisUrl :" + url);
    	}
    	// The error page blanks the web view and shows a dialog whose OK button removes the
    	// overlay and reports a login error.
    	if(url.indexOf("http://mobile.milelix.com/oops") >= 0){
    		ThisBrowser.loadData("", "text/html", "utf-8"); 
    		FParame.CloseLoading();
    		ErrorMessageDialog("發生錯誤了，請稍後再試！");
    		return;
    	}
    	String msgType = null;
    	try {
    		int start = url.indexOf(FParame.sdkCall);
    		// Only URLs that begin with FParame.sdkCall are handled. The message type is what is
    		// left after removing that prefix and the JSON string, so a remainder of "login"
    		// becomes "LOGIN" below.
    		if(start != 0){return;}
    		String s = url.replace(FParame.sdkCall, "");    		
    		msgType = s.replace(FParame.GetJsonString(url),"");
    	} catch (Exception e) {
    		
    	}    	
    	String jsstr = URLDecoder.decode(FParame.GetJsonString(url));    	
    	msgType = msgType.toUpperCase();
    	Log.d(TAG,"msgType : " + msgType);
    	// the login payload carries tokens, so only its length is logged
    	Log.d(TAG,"jsstr length :" + jsstr.length());
    	// LOGIN and UPDATE blank the page before acting; any other message type is ignored.
    	if (msgType.equals("LOGIN")) {    			
    			ThisBrowser.loadData("", "text/html", "utf-8");
    			try {
					login(jsstr);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}    		
    	}else if (msgType.equals("UPDATE")) {
    		ThisBrowser.loadData("", "text/html", "utf-8");    
    		UpdateVersion(jsstr);
    		// The overlay is removed right after the update dialog is shown, not when it is
    		// dismissed.
    		thisFinish();    		   	
		}    	
    }

	
	/**
	 * Handles the server-list reply, where an ErrorCode above 0 means failure. If Passport.sId is
	 * already set, the list is skipped and the open id is requested for that sid. Otherwise the
	 * list is parsed and handed to the framework, and SetServerId is the public method that later
	 * stores a chosen sid and requests the open id.
	 */
	static HttpListener ServerListRunupListener = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {							
			if(Funmilyframework.Runup_Debug){
				Log.d(TAG, Request);
			}
			
			if (ErrorCode > 0) {
				FParame.CloseLoading();
				MilelixUnion.MessageDialog(FParame.ErrorString);
				thisFinish();
			} else {
				if(RequestHandle.RequestServerListHandleDo(Request,MilelixUnion._activity)){
					FParame.CloseLoading();
					if(Passport.sId != null){
						FParame._LoginData.put("sid", Passport.sId);
						GetOpenIdDo();
					}else{
						final ServerListHandle FSList = new ServerListHandle(_activity);
						if (FSList.makeServerList(Request)) {
							// This empties the overlay but leaves rootlayout attached to the
							// activity.
							rootlayout.removeAllViews();
							FParame._FServerList = FSList.GetServerList();
							Funmilyframework.sendServerList();
						} else {
							FParame.CloseLoading();
							MilelixUnion.MessageDialog(FParame.ErrorString);
							thisFinish();
						}					
					}	
				}else{
					FParame.CloseLoading();
					MilelixUnion.MessageDialog(FParame.ErrorString);
					thisFinish();
				}
			}
		}
	};

	/**
	 * Handles the open-id reply. On success it restarts character data resending and reports the
	 * login. On failure it only shows a toast, so the overlay stays in place.
	 */
	static HttpListener OpenId = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {			
			if(Funmilyframework.Runup_Debug){
				Log.d(TAG, Request);
			}
			if (ErrorCode > 0) {				
				toast(FParame.ErrorString,_context);												
			} else {
				if(RequestHandle.RequestOpenIdHandleDo(Request)){							
					ReSendCharacterData.start(_activity);
					if(FParame.SingleServerMode){
						
					}else{
						
					}
					Funmilyframework.onUserLogin();
				}else{					
					toast(FParame.ErrorString,_context);										
				}			
			}	
		}
	};
		
	private static void login(String value) throws UnsupportedEncodingException, JSONException {		
		// LoginDataHandleDo decides success. In single-server mode the server list is skipped and
		// the open id is requested directly.
		if(RequestHandle.LoginDataHandleDo(value,_activity)){
			if(FParame.SingleServerMode){
				GetOpenIdDo();
			}else{				
				GetServerList();
			}
		}else{
			FParame.CloseLoading();
			MessageDialog(FParame.ErrorString);
			thisFinish();			
		}				
	}
	
	private static void thisFinish(){
		// The root is looked up by id, and the lookup returns null once it has been removed, so
		// repeated calls do nothing.
		final View hiddenView = _activity.findViewById(rootlayout.getId());
		if (hiddenView != null) {
			ViewGroup parent = (ViewGroup)hiddenView.getParent();
		    parent.removeView(hiddenView);
		}
	}	
	
	private static void GetServerList(){		
		Map<String, String> ReqHead = new HashMap<String, String>();
		ReqHead.put("mode","4");			
		// HttpConnect holds one listener and one URL, so the listener is registered and sUrl set
		// before each request fires, and the reply goes to whichever listener was registered last.
		HttpConnect.register_Listener(ServerListRunupListener);
		HttpConnect.sUrl = CreateURL.CreateServerListURL();		
		HttpConnect.Gethttp(TAG);		
	}
		
	/**
	 * Uses the sid already stored in FParame._LoginData.
	 */
	public static void GetOpenIdDo(){		
		HttpConnect.register_Listener(OpenId);
		HttpConnect.sUrl = CreateURL.CreateOpenIdURL();
		HttpConnect.Gethttp(TAG);
	}
		
	/**
	 * Unlike ErrorMessageDialog, dismissing this one leaves the overlay and flow untouched.
	 */
	public static void MessageDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("O K", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public static void ErrorMessageDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("O K", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				thisFinish();
				Funmilyframework.OnLoginError("發生錯誤了，請稍後再試!");
			}
		});
		builder.create().show();
	}	
	
	public static void SetServerId(int UseSId){
		// Ids below 1 are rejected with a toast. Otherwise the decimal string is stored (3 becomes
		// "3") and the open id is requested.
		if(UseSId < 1){
			FParame.ErrorString = "SId Error";
			toast(FParame.ErrorString,_context);
		}else{
			String sid;
			try {
				sid = Integer.toString(UseSId);				
			} catch (Exception e) {
				FParame.ErrorString = "SId Error";
				toast(FParame.ErrorString,_context);
				return;
			}
			if(sid.length() < 1){
				FParame.ErrorString = "SId Error";
				toast(FParame.ErrorString,_context);
			} else{
				FParame._LoginData.put("sid", sid);
				GetOpenIdDo();
			}			
		}
	}
	
	private static void checkAppStart() {     
	      // These are this class's own flags, set by AppinfoRunupListener, while the second branch
	      // reads the framework's separate isError.
	      if(isError != true && isFinish == true){	    	    	    	   
			  LoginMilelix();
		      handler.removeCallbacks(checkAppStart);
	      }else if(Funmilyframework.isError){
	    	  FParame.CloseLoading();
	    	  toast("Error",_context);
	    	  handler.removeCallbacks(checkAppStart);
	    	  thisFinish();
	      }else {	    		  
	    	// 繼續延時
	    	  handler.postDelayed(MilelixUnion.checkAppStart, checkTime);
	      }
     }
	
	/**
	 * Created without a Looper, so it posts to the looper of the thread that initialises this
	 * class.
	 */
	private static Handler handler = new Handler();
	/**
	 * Has the same name as the method it calls; the method reposts this Runnable field through the
	 * qualified name.
	 */
	private static Runnable checkAppStart = new Runnable() {
	      public void run() {
	        checkAppStart();
	      }
	};
	
	
	/**
	 * Runs on its handler's thread after GetWebConfig's background step and sends the app-info
	 * request, whose reply goes to AppinfoRunupListener.
	 */
	private static Handler getConfigHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			HttpConnect.register_Listener(AppinfoRunupListener);
			HttpConnect.sUrl = CreateURL.CreateAppinfoURL(_context);
			HttpConnect.Gethttp(TAG);
		}
	};
		
	// 先讀取 mobile config (同 mafiaStartActivity.GetMobileConfig), 再讀取 app info
	public static void GetMobileConfig(){
		HttpConnect.register_Listener(ConfigListener);
		// Appending the current unix time makes each request URL different.
		HttpConnect.sUrl = FParame.rootUrl + "?time=" + FParame.getThisUnixTime();
		HttpConnect.Gethttp(TAG);
	}

	static HttpListener ConfigListener = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {
			// ErrorCode is not checked here; success depends only on SetMobileConfig parsing the
			// reply.
			if(StartActivity.SetMobileConfig(Request)){
				GetWebConfig(_context,_activity);
			}else{
				FParame.ErrorString = "獲取 Mobile Config 錯誤！";
				// Reuses the app-info error path with code 1 to stop polling, close the loading
				// indicator, show the message and remove the overlay.
				AppinfoRunupListener.onRequest(Request, 1);
			}
		}
	};

	public static void GetWebConfig(final Context _cContext_arg, final Activity activity){
		_context = _cContext_arg;
        // GetAppInfo runs on a new thread, and the result is then posted to getConfigHandler to
        // continue on the handler's thread.
        new Thread() {
            public void run() {						                		                	
            	final Message msg = new Message();  
                    if(Funmilyframework.GetAppInfo(_cContext_arg,activity)){                      	
                    	msg.obj = true;
                    }else{
                    	msg.obj = false;
                    }                    
                    getConfigHandler.sendMessage(msg); // 开始连接
            }
        }.start();
	}
	
	public static void toast(String text,Context cont){
		Toast.makeText(cont, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void UpdateVersion(String value){
		HashMap<String, String> _value = FParame.GetJSONObject(value);
		String update_msg = _value.get("update_msg");
		final String update_url = _value.get("update_url");		
		// Falls back to a default text when the message is missing or is the literal string
		// "null".
		if(update_msg == null || update_msg.equals("null")){
			update_msg = "Please update application";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);		
	    builder.setMessage(update_msg);
	    builder.setCancelable(false);				
		builder.setPositiveButton(" O K ", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {				  
				   GoToGooglePlay(update_url);				   
				   dialog.dismiss();
				   thisFinish();
			   }
			});				
	    builder.create().show();
	}
		
	public static void GoToGooglePlay(String updateurl){		
		// If no activity can handle the intent, startActivity throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(updateurl));
	    _activity.startActivity(intent);
	}
	
	
	public static void GetOtpFormrequect(String request){			
		String Otp = null;
		String signmsg = null;
		String Url = null;
		// Quotes are stripped and the text is split on ">" so each piece holds roughly one tag,
		// then split on spaces into attribute tokens. For example, <input name='otp' value='12'>
		// gives Otp "12", and <form action='/p'> gives Url "/p".
		request = request.replace("'", "");
		String[] lines = request.split(">");
		for(int i = 0;i <= lines.length - 1;i++){												
				if(lines[i].indexOf("action") >= 0){
					String[] action = lines[i].split(" ");
					for(int x = 0;x <= action.length - 1;x++){
						if(action[x].indexOf("action") >= 0){
							Url = action[x].replace("action=", "");
							System.out.println("Url ="+Url);
						}
					}
				}												
				// Uses "> 0", so a match at the very start of a piece is not counted; a later
				// matching value token overwrites an earlier one.
				if(lines[i].indexOf("otp") > 0){
					String[] otpParts = lines[i].split(" ");
					for(int j = 0;j <= otpParts.length - 1;j++){
						if(otpParts[j].indexOf("value") >= 0){
							Otp = otpParts[j].replace("value=", "");
							System.out.println("otp=" +Otp);
						}
					}
				}
				if(lines[i].indexOf("signmsg") > 0){
					String[] signParts = lines[i].split(" ");
					for(int k = 0;k <= signParts.length - 1;k++){
						if(signParts[k].indexOf("value") >= 0){
							signmsg = signParts[k].replace("value=", "");
							System.out.println("signmsg=" + signmsg);
						}
					}
				}			
		}
		// The post is made only when all three values were found, and it runs on
		// PostLoginMilelix's worker thread.
		if(Otp != null && signmsg != null && Url != null){
			PostLoginMilelix plf = new PostLoginMilelix();
			plf.GoThread(Otp,signmsg,Url);
		}		
	}
	
	/**
	 * Writes the flags polled by checkAppStart. On failure it also cancels the pending poll
	 * directly and removes the overlay.
	 */
	static HttpListener AppinfoRunupListener = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {
			if(Funmilyframework.Runup_Debug){
				Log.d(TAG ,Request);
			}
			if(ErrorCode > 0){
				isError = true;
				handler.removeCallbacks(checkAppStart);
				FParame.CloseLoading();
				toast(FParame.ErrorString,_context);
				thisFinish();
			}else{
				if(RequestHandle.RequestAppInfoHandleDo(Request)){
					isFinish = true;
					isError = false;
				}else{
					isError = true;
					handler.removeCallbacks(checkAppStart);
					FParame.CloseLoading();
					toast(FParame.ErrorString,_context);
					thisFinish();
				}
			}
		}
	};
	
	/**
	 * Static and not reset by Init, so values from an earlier run carry over.
	 */
	public static boolean isError = false;
	public static boolean isFinish = false;	
}
