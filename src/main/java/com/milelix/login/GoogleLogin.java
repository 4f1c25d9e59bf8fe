/*
 * Runs a Google account login for the web view. picker saves the activity and opens the platform
 * account chooser. The host activity must forward its results to onActivityResult, which on
 * success stores the chosen account name and starts GetGoogleToken. That task fetches the account
 * id and an OAuth token off the main thread. LoginMilelix then hands both to
 * Passport.GoogleLoginMilelix on the UI thread. A recoverable auth error opens a recovery screen,
 * whose result comes back through onActivityResult and repeats the token fetch.
 */
package com.milelix.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class GoogleLogin {
    /**
     * OAuth2 scope passed to GoogleAuthUtil.getToken; the "oauth2:" prefix marks the rest as a
     * scope, here the basic profile.
     */
    public static final String SCOPE =
            "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    /**
     * onActivityResult tells the chooser result apart from recovery results by these request
     * codes, so they must not clash with other codes the host activity uses.
     */
    public static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
    private static final String TAG = "com.gamemily.google.google_auth";
    /**
     * Set only by picker and used by every later step to fetch tokens, post to the UI thread and
     * launch screens, so picker must run first.
     */
    private static Activity _Activity;
    private static String googleTokenString;
    private static String email;
    private static String AccountID;

    /**
     * GoogleAuthUtil calls block on the network and must not run on the main thread, so they run
     * in an AsyncTask. LoginMilelix is reached only when both calls return without an exception.
     */
    private static void GetGoogleToken() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                try {
                    AccountID = GoogleAuthUtil.getAccountId(_Activity, email);
                    googleTokenString = GoogleAuthUtil.getToken(_Activity, email, SCOPE);
                    LoginMilelix();
                } catch (UserRecoverableAuthException e) {
                    handleException(e);
                } catch (GoogleAuthException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return token;
            }
        };
        task.execute();
    }

    private static void LoginMilelix() {
        // Posted to the UI thread because it is called from the background task and ends in
        // Passport reloading the web view.
        _Activity.runOnUiThread(new Runnable() {
            public void run() {
                if (AccountID!=null && googleTokenString!= null){
                    HashMap<String, String> WebParame = new HashMap<String, String>();
                    // Passport.GoogleLoginMilelix overwrites this mode entry with
                    // Passport.loginUserType.
                    WebParame.put("mode", "2");
                    WebParame.put("cooper_account", AccountID);
                    WebParame.put("google_access_token", googleTokenString);
                    Passport.GoogleLoginMilelix(WebParame);
                }
            }
        });

    }

    public static void gmailaccountGet(Activity _activity) {
        HashMap<String, String> Loginformation = new HashMap<String, String>();
        AccountManager manager = AccountManager.get(_activity);
        Account[] accounts = manager.getAccountsByType("com.google");
        for (Account account : accounts) {
            Loginformation.put(account.name, account.name);
        }

        Loginformation.size();

    }

    /**
     * With alwaysPromptForAccount false, the chooser shows its dialog only when more than one
     * Google account exists. Its result arrives in the activity's onActivityResult under
     * REQUEST_CODE_PICK_ACCOUNT.
     */
    @SuppressLint("NewApi")
    public static void picker(Activity _activity) {

        _Activity = _activity;
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountManager.newChooseAccountIntent(null, null,
                accountTypes, false, null, null, null, null);

        _Activity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reset on every result, whatever the request code, so a cancelled pick leaves no account
        // name from an earlier call.
        email = "";
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the AccountPicker
            if (resultCode == Activity.RESULT_OK) {
                // The chooser returns the picked account's name in this extra, and it is used as
                // the account for the token calls.
                email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                GetGoogleToken();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The account picker dialog closed without selecting an account.
                Log.d(TAG, "user canceled");
            }

        } else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
                requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)
                && resultCode == Activity.RESULT_OK) {
            // Receiving a result that follows a GoogleAuthException
            handleAuthorizeResult(resultCode, data);
        }
    }

    /**
     * Recovery results reach here only with RESULT_OK. The account name is read again from the
     * returned intent and the token fetch runs again.
     */
    private static void handleAuthorizeResult(int resultCode, Intent data) {
        if (data == null) {
            System.out.println("Unknown error, click the button again");
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            GetGoogleToken();
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            System.out.println("User rejected authorization.");
            return;
        }
        System.out.println("Unknown error, click the button again");
    }

    /**
     * GooglePlayServicesAvailabilityException is a subclass of UserRecoverableAuthException, so it
     * must be tested first. Both branches launch screens whose results return to onActivityResult
     * under REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR.
     */
    private static void handleException(final Exception e) {
        // Because this call comes from the AsyncTask, we must ensure that the following
        // code instead executes on the UI thread.
        _Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Attempt to recover by prompting the user for a valid version.
                    int statusCode = ((GooglePlayServicesAvailabilityException) e)
                            .getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                            _Activity, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    _Activity.startActivityForResult(intent,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }

}
