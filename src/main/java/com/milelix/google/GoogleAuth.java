/*
 * Drives Google sign-in through Google Play services on LoginActivity. picker or AutoPicker starts
 * the flow, and onActivityResult routes the chooser and recovery results back here. Successful
 * paths run a GoogleAuth task whose fetchToken obtains an account id and token. The static
 * AccountID and googleTokenString carry these from the background task to GoPassport, which hands
 * them to Passport on the UI thread. picker and AutoPicker clear both first, so GoPassport sends
 * only values from the current attempt.
 */
package com.milelix.google;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.milelix.activity.LoginActivity;
import com.milelix.login.Passport;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.HashMap;

public class GoogleAuth extends AbstractGetNameTask {

	private static final String TAG = "com.gamemily.google.google_auth";
	
    /**
     * The oauth2: prefix tells GoogleAuthUtil.getToken to return an OAuth2 access token for the
     * listed scope.
     */
    public static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    public static final String CONTACTS_AUTHORITY = "com.android.contacts";

    public static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    /**
     * handleException starts both kinds of recovery with the play-services code, so in practice
     * both recovery results reach handleAuthorizeResult.
     */
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
    
    public static final String GoogleClientId = "";

	static String GOOGLE_EXTRA_USERNAME = "";
	/**
	 * Written by fetchToken on the task's thread and read by GoPassport.
	 */
	private static String AccountID;
	private static String loginAuth;
	private static String googleTokenString;
	static Intent _data;

	/**
	 * The email selects which device account fetchToken requests a token for.
	 */
	public GoogleAuth(String email) {
		super(email, SCOPE);
	}

    /**
     * Runs on the AsyncTask's background thread. It also records the account id and stores the
     * email on Passport. A UserRecoverableAuthException starts recovery and returns null. Any
     * other GoogleAuthException also returns null, so the profile request is skipped. An
     * IOException propagates to doInBackground, which calls LoginActivity.ReturnMainURL.
     */
    @Override
    protected String fetchToken() throws IOException {
        try {
        	googleTokenString = GoogleAuthUtil.getToken(LoginActivity._activity, mEmail, mScope);
        	
        	
        	// Clearing the first token from the cache makes the second getToken return a fresh
        	// token rather than the cached one.
        	if (googleTokenString != null) {
        		GoogleAuthUtil.clearToken(LoginActivity._activity, googleTokenString);
        	}
        	
        	
        	
        	
        	AccountID = GoogleAuthUtil.getAccountId(LoginActivity._activity, mEmail);
        	googleTokenString = GoogleAuthUtil.getToken(LoginActivity._activity, mEmail, mScope);
        	
        	
           
           System.out.println("AccountID : " + AccountID);
           
        
           Passport.GmailAccount = mEmail;
           return googleTokenString;
        } catch (UserRecoverableAuthException userRecoverableException) {
        	handleException(userRecoverableException);
        	
        	System.out.println("  userRecoverableException :  " + userRecoverableException);
        	
           
        } catch (GoogleAuthException fatalException) {
        	
           System.out.println("  Unrecoverable error :  " + fatalException.getMessage() + "   " + fatalException.toString() );
           
        }
        
        return null;
    }
    
    

    @Override
	protected void onPostExecute(String[] result) {
    	
    	if (result != null) {
    		
    		@SuppressWarnings("unused")
			int Length = result[1].length(); 
    	}
    	
		
		super.onPostExecute(result);
	}

    
    /**
     * Called after the profile request returns HTTP 200. It does nothing unless fetchToken has set
     * both the id and the token. The work is posted to LoginActivity's UI thread because the
     * caller is on the background thread.
     */
    public static void GoPassport() {
    	
    	if (AccountID != null && googleTokenString != null) {
    		
    		LoginActivity._activity.runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				HashMap<String, String> WebParame = new HashMap<String, String>();
    				 
    				Passport.GoogleId = AccountID;
    				// Passport receives the token under google_id_token and the id under
    				// account_id, with GoogleId set just before.
    				WebParame.put("google_id_token", googleTokenString);
    	            WebParame.put("account_id", AccountID);
    				
    	            Passport.GoogleLoginMilelix(WebParame);
    			}
    		});
    	}
    } 
    
    /**
     * Opens the system account chooser, limited to Google accounts. The choice returns through
     * onActivityResult with REQUEST_CODE_PICK_ACCOUNT.
     */
    @SuppressLint("NewApi")
	public static void picker() {
    	AccountID = null;
    	googleTokenString = null;
        
        String[] accountTypes = new String[]{"com.google"};
        
        Intent intent = AccountManager.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
        
        LoginActivity._activity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }
    
    
    /**
     * Skips the chooser when the email is already known and starts the token task directly.
     */
    public static void AutoPicker(String email) {
    	AccountID = null;
    	googleTokenString = null;
    	
    	AbstractGetNameTask task = new GoogleAuth(email);
		task.execute();
    }
    

    
    /**
     * A picked account with RESULT_OK starts the token task for that account name, and a cancelled
     * pick goes back. Both recovery codes go to handleAuthorizeResult. Any other request code goes
     * there only with RESULT_OK; for example, 1003 with RESULT_OK is handled, while 1003 with
     * RESULT_CANCELED is ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	_data = data;
    	
    	if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
    		if (resultCode == Activity.RESULT_OK) {
    			 Log.d(TAG, " ---- RESULT_OK ----  ");
    			 
    			 loginAuth = data.getExtras().getString("login_auth");
    			 String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
    			
    			 AbstractGetNameTask task = new GoogleAuth(email);
    			task.execute();
    		} else if (resultCode == Activity.RESULT_CANCELED) {
    			LoginActivity.BrowserBack();
    			Log.d(TAG, "user canceled");
    		}

    	} else if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR || requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
    		handleAuthorizeResult(resultCode, data);

    	} else if (resultCode == Activity.RESULT_OK) {
    		handleAuthorizeResult(resultCode, data);
    		 Log.d(TAG, "  LoginActivity._activity .RESULT_OK ");
    	}
    }
    
    

    /**
     * A null intent, a cancel, and any result other than OK all send the browser back. Only
     * RESULT_OK with an intent restarts the token task, using the account name that intent
     * carries.
     */
    private static void handleAuthorizeResult(int resultCode, Intent data) {
        if (data == null) {
            System.out.println("Unknown error, click the button again");
            
            LoginActivity.BrowserBack();
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            System.out.println("授權完成");
            
            String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            AbstractGetNameTask task = new GoogleAuth(email);
            task.execute();
            
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            System.out.println("User rejected authorization.");
            
            LoginActivity.BrowserBack();
            return;
        }
        System.out.println("Unknown error, click the button again");
        
        LoginActivity.BrowserBack();
        return;
    }
    
    
    /**
     * The availability check must come first, because GooglePlayServicesAvailabilityException is
     * itself a UserRecoverableAuthException. Exceptions of any other type do nothing here.
     */
    public void handleException(final Exception e) {
        // Because this call comes from the AsyncTask, we must ensure that the following
        // code instead executes on the UI thread.
    	LoginActivity._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                	
                	System.out.println("  GooglePlayServicesAvailabilityException  ");
                	
                    // The Google Play services APK is old, disabled, or not present.
                    // Attempt to recover by prompting the user for a valid version.
                    int statusCode = ((GooglePlayServicesAvailabilityException)e)
                            .getConnectionStatusCode();
                    // The dialog is made non-cancelable, and its result returns through
                    // onActivityResult as a recovery result.
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                    													  		  LoginActivity._activity,
                    													  		  REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.setCancelable(false);
                    dialog.show();
                    
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                	Intent intent = ((UserRecoverableAuthException)e).getIntent();
                	LoginActivity._activity.startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }

}
