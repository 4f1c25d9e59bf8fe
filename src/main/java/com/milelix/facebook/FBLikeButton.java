/*
 * A translucent activity that reads the manifest meta-data value facebook_like_url, logs the user
 * in with public_profile, and on login success shows a dialog holding a web view and a Facebook
 * LikeView for that value. Login results come back through onActivityResult into the static
 * callbackManager. Its login callback either opens the dialog or finishes the activity. When the
 * activity is destroyed it reports onSuccess or onCancel to the static mListener, depending on
 * IsStat, which onActivityResult sets.
 */
package com.milelix.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.LikeView;
import com.milelix.listener.FacebookLikeListener;
import com.milelix.tools.FParame;
import com.milelix.webview.MilelixWebChromeClient;
import com.milelix.webview.MilelixWebClient;
import com.milelix.webview.MilelixWebView;

import java.util.Arrays;

/**
 * 按讚
 *
 */
public class FBLikeButton extends Activity {

	
	LikeView likeView;
	private RelativeLayout rootlayout;
	private MilelixWebView thisBrowser;
	public static Context _Context;	
	Activity activity;
	Dialog puppyDialog;

	String facebook_like_url;
	private static String TAG = "FBLikeButton";
	
	/**
	 * Created in initCallbackManager and set to null in onDestroy; onActivityResult forwards every
	 * result to it.
	 */
	static CallbackManager callbackManager;
	/**
	 * Set from outside this class; onDestroy reports the outcome to it, and a null value skips the
	 * report.
	 */
	public static FacebookLikeListener mListener;
	
	/**
	 * True only when the result for request code 64209 came back with RESULT_OK; onDestroy turns
	 * true into onSuccess and false into onCancel.
	 */
	boolean IsStat=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before super.onCreate and before any content is
		// added, otherwise requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		super.onCreate(savedInstanceState);
		Integer rootViewId = Integer.valueOf(FParame.getThisUnixTime());
		
		activity = FBLikeButton.this;
		_Context=FBLikeButton.this;
		rootlayout = new RelativeLayout(this);
		rootlayout.setBackgroundResource(android.R.color.transparent);
		rootlayout.setId(rootViewId.intValue());
		RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The background is already transparent; its alpha is also set to 0 so the root layout
		// draws nothing over the translucent theme.
		rootlayout.getBackground().setAlpha(0);
		addContentView(rootlayout, rootlayoutparams);
		
		PackageManager manager;
		ApplicationInfo info = null;
		// Only NameNotFoundException is caught. If the meta-data key is absent, getString returns
		// null and the not-ready message dialog is shown below.
		try {
			manager = getPackageManager();  
			info = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta=info.metaData;
			facebook_like_url=meta.getString("facebook_like_url");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(facebook_like_url==null){
			MessageDialog("功能尚未就緒！");
		}else{
		
		      // The SDK is initialized before the callback manager is created and before the login
		      // starts, since both use it.
		      FacebookSdk.sdkInitialize(this.getApplicationContext());
		      initCallbackManager();
		      // Either value of mode starts the same login with public_profile; its result returns
		      // through onActivityResult into callbackManager.
		      if(FParame._LoginData.get("mode").equals("1")){
					LoginManager.getInstance()
					.logInWithReadPermissions(this,
	                        Arrays.asList("public_profile"));
		      }else{
			      LoginManager.getInstance()
			      .logInWithReadPermissions(this,
	                      Arrays.asList("public_profile"));		    	  
		      }


		}
	}
	
	
	/**
	 * Registers on the shared LoginManager. Success opens the like dialog through showDog. Cancel
	 * and error finish the activity, and onDestroy then reports to mListener.
	 */
	private void initCallbackManager(){
		callbackManager = CallbackManager.Factory.create();
	  
	    LoginManager.getInstance().registerCallback(callbackManager,
	        new FacebookCallback<LoginResult>() {
	            @Override
	            public void onSuccess(LoginResult loginResult) {
	            	System.out.println(TAG+" onSuccess");
	            	showDog();

	            }

	            @Override
	            public void onCancel() {
	            	System.out.println(TAG+" onCancel");
	            	activity.finish();
	            }


	            @Override
	            public void onError(FacebookException exception) {
	            	System.out.println(TAG+" onError");
	            	activity.finish();
	            }
	        });
	}
	
	public boolean isLoggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null;
	}
	
	/**
	 * Builds and shows the like dialog; it relies on activity, _Context and facebook_like_url
	 * having been set by onCreate.
	 */
	public void showDog(){
		
		int width;
		int height;
		
		width = activity.getWindowManager().getDefaultDisplay().getWidth();
		height = activity.getWindowManager().getDefaultDisplay().getHeight();

		//Dialog setting
		puppyDialog = new Dialog(_Context, android.R.style.Theme_Dialog);
		puppyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		puppyDialog.setContentView(activity.getLayoutInflater().inflate(FParame.Rr(_Context, "layout", "likebutton"), null));
		puppyDialog.setCanceledOnTouchOutside(false);
		// The dialog is 40 px narrower than the display and a third of its height, e.g. a
		// 1080x1920 display gives 1040x640.
		puppyDialog.getWindow().setLayout(width-40,height/3);
		puppyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		       @Override
		       public boolean onKey(DialogInterface dialog, int keyCode,
		             KeyEvent event) {
		          // Back is handled on key release only; it finishes the activity, so onDestroy
		          // reports onCancel unless IsStat is already true.
		          if ((keyCode ==  KeyEvent.KEYCODE_BACK)
		                && (event.getAction() ==  KeyEvent.ACTION_UP)) {
		             activity.finish();
		             return true;
		          }
		          return false;
		       }
		    });
        
		thisBrowser = (MilelixWebView) puppyDialog.findViewById(FParame.getId(_Context, "likewebView"));

		MilelixWebView.isFinish=false;
		thisBrowser.setWebChromeClient(new MilelixWebChromeClient() {//webchromeclient class
		    public void onProgressChanged(WebView view, int progress) {
		    	super.onProgressChanged(view, progress);
		    }

		});
		
		thisBrowser.setWebViewClient(new MilelixWebClient() {//webviewclient class
			   
		    // Returning false lets the web view load every link itself; the URL is only logged.
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        Log.d("URL",url);
		    	return false;
		    }
		 
		    public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
				
			}

		});

		// The page URL is rootUrl with config.ini replaced by the app id plus .html, e.g. app id
		// abc gives .../abc.html. A tiem parameter with the current time is then appended, so each
		// load uses a different URL.
		String load_url=FParame.rootUrl.replace("config.ini", FParame._appData.get("app_id")+".html");
		load_url=load_url+"?tiem="+FParame.getUnixTime();
		System.out.println(load_url);
		thisBrowser.loadUrl(load_url);		
		
		
		//Facebook like button
		likeView = (LikeView)puppyDialog.findViewById(FParame.getId(_Context,"likeView"));
		likeView.setHorizontalAlignment(LikeView.HorizontalAlignment.LEFT);
		likeView.setLikeViewStyle(LikeView.Style.STANDARD);
		likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);//BOTTOM, INLINE, TOP, UNKNOWN
		// The like target is the manifest value read in onCreate, treated as a page.
		likeView.setObjectIdAndType(facebook_like_url, LikeView.ObjectType.PAGE);
		likeView.setPadding(2, 3, 0, 5);

		puppyDialog.show();
			
	}
	
	/**
	 * Reports the outcome once, then dismisses the dialog and clears the static context and
	 * callback manager so they no longer refer to this destroyed activity.
	 */
	@Override
    protected final void onDestroy() {
		System.out.println(TAG+" onDestroy");
		if(IsStat){
			onSuccess();
		}else{
			onCancel();
		}
		
        if(puppyDialog != null) {
            puppyDialog.dismiss();
            puppyDialog = null;
        }
        _Context = null;
        callbackManager = null;
        super.onDestroy();
	}
	
    /**
     * Static so they can be called without an instance; a null mListener skips the call, and
     * success passes an empty string.
     */
    public static void onSuccess(){
		if(mListener !=null) mListener.onSuccess("");
	}
	public static void onCancel(){
		if(mListener !=null) mListener.onCancel();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The extras are only printed; a null intent or null extras skip the loop.
		Bundle b=data != null ? data.getExtras() : null;
		if (b != null) {
			  for (String key : b.keySet()) {
			    Object value = b.get(key);
			    System.out.println("data : "+ String.format("%s %s (%s)", key,  
			        value.toString(), value.getClass().getName()));
			}
		}
		
		System.out.println("requestCode : "+ requestCode);
		System.out.println("resultCode : "+ resultCode);		
		
        // Forwarded first, so the SDK login callback (showDog, or finish on cancel or error) runs
        // before the request code is checked below.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        
        System.out.println("onActivityResult");

        // For request code 64209 the outcome is stored in IsStat and the activity finishes, so
        // onDestroy reports it. Other codes leave IsStat unchanged.
        if (requestCode == 64209) {
        	IsStat=resultCode == RESULT_OK;
        	finish();
        } 
        
        super.onActivityResult(requestCode, resultCode, data);
    }	
	/**
	 * Shows a non-cancelable alert whose button finishes the activity; with IsStat still false,
	 * onDestroy then reports onCancel.
	 */
	public void MessageDialog(String str){ 
		   
	     AlertDialog.Builder alerBuilder=new AlertDialog.Builder(this);
	     alerBuilder.setMessage(str);
	     alerBuilder.setCancelable(false);
	     alerBuilder.setPositiveButton("O K",new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.finish();
		}
	     });
	     alerBuilder.create().show();
	     }
	
}
