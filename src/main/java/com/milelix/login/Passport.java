/*
 * Bridges the login web view and the native login SDKs. start splits each SDK call URL into a
 * message type and a JSON payload. It routes these to login handling, server list or open id
 * requests, logout, Facebook share or game request, bind, QR scan, update or login-button
 * selection. Native Facebook and Google logins end by building a login URL, which CallBack hands
 * to the registered WebViewCallBack to reload. PassPortFinish closes the web view once a server
 * list is ready or, in single-server mode, once the open id arrives. All state is in static
 * fields, so registerCallBack, and then start or AutoLogin, must run first.
 */
package com.milelix.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.milelix.activity.GameIdActivity;
import com.milelix.activity.LoginActivity;
import com.milelix.activity.LoginService;
import com.milelix.facebook.FacebookCore;
import com.milelix.google.GoogleAuth;
import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.httpconn.RequestHandle;
import com.milelix.listener.FacebookShareListener;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;
import com.milelix.tools.MilelixCatScreenShot;
import com.milelix.tools.ServerListHandle;
import com.milelix.webview.WebViewCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

@SuppressLint("DefaultLocale")
public class Passport {
    /**
     * Log tag, also passed to HttpConnect.Gethttp with each request.
     */
    static String TAG = "MilelixPassport";
    /**
     * Login mode codes, sent as the "mode" URL parameter and compared against the saved "mode"
     * preference and the payload's "logintype" value.
     */
    public static final String FACEBOOK_MODE = "1";
    public static final String GOOGLE_MODE = "2";
    public static final String COOPER_MODE = "5";
    public static final String FAST_MODE = "3";
    public static final String PLATFORM_MODE = "4";
    public static final String GOOGLE_GAME_MODE = "6";

    /**
     * Routes the next login payload. A value of 10, set by BindErrorForward, sends a successful
     * login on to FParame.BindUrl. A value of 50 makes login treat the payload as bind data. login
     * resets it to 0 after either use.
     */
    public static int _Forward = 0;
    /**
     * Mode of the login in progress. GoogleLoginMilelix sends it as "mode", so it must be set
     * before a Google token arrives.
     */
    public static String loginUserType;
    public static String GoogleId;
    /**
     * When set, a successful server list response skips the list and requests the open id for this
     * server id directly.
     */
    public static String sId;
    /**
     * Google game id, read from preferences by AutoLogin and compared by CheckGGameId.
     */
    public static String GGameId;
    public static String GmailAccount;

    /**
     * Receives every reload and finish request; it is null until registerCallBack runs.
     */
    static WebViewCallBack mWebViewCallBack;
    /**
     * Set by start and AutoLogin; every other method uses it for preferences, intents and
     * UI-thread posting.
     */
    private static Activity _Activity;

    /**
     * Recreated by each LoginFacebook call. The host activity must forward its activity results
     * here for FacebookLoginCallback to be called.
     */
    public static CallbackManager callbackManager; // facebook call back

    //--facebook--
    static String fBAccessTokenString;

    /**
     * URLs without FParame.sdkCall are not SDK calls and are ignored. Otherwise the message type
     * is what remains after removing that marker and the JSON part that FParame.GetJsonString
     * extracts.
     */
    public static void start(Activity activity, String url) {
        _Activity = activity;
        String msgType = null;
        try {
            int start = url.indexOf(FParame.sdkCall);
            if (start < 0) {
                return;
            } else {
                msgType = url.replace(FParame.sdkCall, "");
                msgType = msgType.replace(FParame.GetJsonString(url), "");
            }
        } catch (Exception e) {
        }

        // The JSON payload is URL-decoded before any handler sees it.
        String jsstr = URLDecoder.decode(FParame.GetJsonString(url));
        // Upper-casing makes the type matching below ignore the case the page used.
        msgType = msgType.toUpperCase();

        Log.d(TAG, "--msgType-- : " + msgType);
        // the login payload carries tokens, so only its length is logged
        Log.d(TAG, "--jsstr length--:" + jsstr.length());

        if (msgType.equals("LOGIN")) {
            try {
                login(jsstr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgType.equals("START_GAME")) {
            //---AP TRACKER
            ADTracker.SendGoogleLoginGame(_Activity);
            // Single-server games need no list, so the open id is requested straight away;
            // otherwise the server list is fetched first.
            if (FParame.SingleServerMode) {
                GetOpenIdDo();
            } else {
                GetServerListDo();
            }
        }
//        ----------SWITCH_ACCOUNT-----------
        else if (msgType.equals("SWITCH_ACCOUNT")) {
            // Switching account is a full logout that ends on the plain login page.
            LogOut(_Activity);
        } else if (msgType.equals("FACEBOOK_SHARE")) {
            // Every share outcome calls LoginActivity.BrowserBack through fbshareReturn.
            Funmilyframework.FacebookShare(_Activity, fbshareReturn);
        } else if (msgType.equals("FACEBOOK_GAMEREQUEST")) {
            // runOnUiThread runs the game request at once when already on the UI thread, and
            // queues it otherwise.
            _Activity.runOnUiThread(new Runnable() {
                public void run() {
                    LoginActivity.FacebookGameRequest(_Activity);
                }
            });
        } else if (msgType.equals("BIND")) {
            BindErrorForward();

        }
        else if (msgType.trim().equals("QR_SCAN")) {
            _Activity.runOnUiThread(new Runnable() {
                public void run() {
                    // LoginService opens with mode 3. Its result returns to the host activity's
                    // onActivityResult under request code 10098761, which that activity must
                    // recognise.
                    Intent i = new Intent(_Activity,
                            LoginService.class);
                    i.putExtra("mode", 3);
                    _Activity.startActivityForResult(i,
                            10098761);
                }
            });

        }
//        --------UPDATE---------
        else if (FParame.TestJsonString(jsstr)) {
            if (msgType.equals("UPDATE")) {
                LoginActivity.UpdateVersion(jsstr);
            } else if (msgType.equals("ERROR")) {

            } else if (msgType.equals("LOGINBUTTON")) {
                LoginSelect(jsstr);
            }
        }
    }

    //--------easy login for
    public static Boolean CheckFacebookLoginURL(String url) {
        // The scheme is stripped so the marker search ignores http versus https. A true result
        // means the native Facebook login has taken over; false leaves the URL to the caller.
        String tmpurl = url.replace("http://", "").replace("https://", "");
        int start = tmpurl.indexOf(FParame.FacebookLoginURLCat);
        if (start < 0) {
            return false;
        }
        loginUserType = FACEBOOK_MODE;
        LoginFacebook();

        return true;
    }

    public static Boolean CheckGoogleLoginURL(String url) {
        String tmpurl = url.replace("http://", "").replace("https://", "");
        // Same check for the Google marker; a match sets GOOGLE_MODE and starts the Google account
        // picker.
        int start = tmpurl.indexOf(FParame.GoogleLoginURLCat);
        if (start < 0) {
            return false;
        }
        loginUserType = GOOGLE_MODE;
        startGoogleActivity();

        return true;
    }

    public static void startGoogleActivity() {
        // Delegates to GoogleAuth, not to GoogleLogin.picker.
        GoogleAuth.picker();
    }

    /**
     * Share listener used by FACEBOOK_SHARE. Each outcome returns the browser through
     * LoginActivity.BrowserBack and leaves login state unchanged.
     */
    public static FacebookShareListener fbshareReturn = new FacebookShareListener() {

        @Override
        public void onSuccess(String postId) {
            System.out.println("  onSuccess  ");
            LoginActivity.BrowserBack();
        }

        @Override
        public void onCancel() {
            System.out.println("  onCancel  ");
            LoginActivity.BrowserBack();
        }

        @Override
        public void onError(String error_message) {
            System.out.println("  onError  ");
            LoginActivity.BrowserBack();
        }
    };

    /**
     * Reads "logintype" from the payload and stores it as the current login type. Platform and
     * fast modes reload the web view with a login URL carrying that mode, and Google game mode
     * opens GameIdActivity. Any other value, including the Facebook and Google codes, only updates
     * loginUserType.
     */
    @SuppressWarnings("unused")
    private static void LoginSelect(String value) {
        String login_type = FParame.GetJSONObject(value).get("logintype");
        if (login_type != null) {
            loginUserType = login_type;
            if (loginUserType.equals(PLATFORM_MODE)) {
                HashMap<String, String> WebParame = new HashMap<String, String>();
                WebParame.put("mode", PLATFORM_MODE);
                String url = CreateURL.CreateLoginURL(WebParame,
                        FParame.getLoginURL());
                CallBack(url);
            } else if (loginUserType.equals(FAST_MODE)) {
                HashMap<String, String> WebParame = new HashMap<String, String>();
                WebParame.put("mode", FAST_MODE);
                String url = CreateURL.CreateLoginURL(WebParame,
                        FParame.getLoginURL());
                CallBack(url);
                // The URL is already a built string, so clearing the map afterwards does not
                // change it.
                WebParame.clear();
            } else if (loginUserType.equals(GOOGLE_GAME_MODE)) {
                Intent i = new Intent(_Activity, GameIdActivity.class);
                _Activity.startActivity(i);
            }
        }

    }

    // ----------Back DO
    public static void BindErrorForward() {
        // Clears the web view cookies to drop the current web session, then logs in again in fast
        // mode with the saved login token. Setting _Forward to 10 makes login send the user to
        // FParame.BindUrl once that login succeeds.
        CookieSyncManager.createInstance(_Activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        _Forward = 10;
        String login_token = FParame.ReadPreferences(_Activity, "login_token");
        HashMap<String, String> WebParame = new HashMap<String, String>();
        WebParame.put("mode", FAST_MODE);
        String url = CreateURL.CreateTokenLoginURL(WebParame,
                FParame.getLoginURL(), login_token);
        CallBack(url);
    }

    /**
     * Returns a token login URL only for platform and fast modes. Facebook, Google and Google game
     * modes start native flows that reload the web view later, so they return null. A missing
     * login token, or "-1" (the value LogOut saves), also returns null.
     */
    public static String AutoLogin(Activity activity) {
        _Activity = activity;
        String login_token = FParame.ReadPreferences(_Activity, "login_token");

        if (login_token == null || login_token.equals("-1")) {
            return null;
        }
        String mode = FParame.ReadPreferences(_Activity, "mode");
        if (mode.equals(PLATFORM_MODE)) {
            HashMap<String, String> WebParame = new HashMap<String, String>();
            WebParame.put("mode", PLATFORM_MODE);
            String url = CreateURL.CreateTokenLoginURL(WebParame,
                    FParame.getLoginURL(), login_token);
            return url;
        } else if (mode.equals(FAST_MODE)) {
            HashMap<String, String> WebParame = new HashMap<String, String>();
            WebParame.put("mode", FAST_MODE);
            String url = CreateURL.CreateTokenLoginURL(WebParame,
                    FParame.getLoginURL(), login_token);
            return url;
        } else if (mode.equals(FACEBOOK_MODE)) {
            LoginActivity.isCanLoginGoogleGame = false;
            loginUserType = FACEBOOK_MODE;
            LoginFacebook();

        } else if (mode.equals(GOOGLE_MODE)) {
            LoginActivity.isCanLoginGoogleGame = false;
            return GoogleAutoLogin(login_token);
        } else if (mode.equals(GOOGLE_GAME_MODE)) {
            System.out.println("GOOGLE_GAME_MODE");
            LoginActivity.isCanLoginGoogleGame = false;
            // GameIdActivity opens only when a Google game id was saved earlier.
            GGameId = FParame.ReadPreferences(_Activity, "ggameId");
            System.out.println("GGameId = " + GGameId);
            if (GGameId != null) {
                Intent i = new Intent(_Activity, GameIdActivity.class);
                _Activity.startActivity(i);
            }
        }
        return null;
    }

    /**
     * Remembers ggId in GGameId, builds a Google game mode login URL for it and reloads the web
     * view.
     */
    public static void GoogleGameIdLogin(String ggId) {
        GGameId = ggId;
        HashMap<String, String> WebParame = new HashMap<String, String>();
        WebParame.put("mode", GOOGLE_GAME_MODE);
        String url = CreateURL.CreateGGLoginURL(WebParame,
                FParame.getLoginURL(), ggId);
        CallBack(url);
        WebParame.clear();
    }

    /**
     * All three branches log in with ggId, because the first one passes the stored id only when it
     * equals ggId.
     */
    public static void CheckGGameId(String ggId) {
        if (GGameId != null) {
            if (GGameId.equals(ggId)) {
                GoogleGameIdLogin(GGameId);
            } else {
                GoogleGameIdLogin(ggId);
            }
        } else {
            GoogleGameIdLogin(ggId);

        }
    }

    /**
     * Looks for the saved Gmail address among the device's Google accounts, and for each match
     * sets GOOGLE_MODE and starts GoogleAuth.AutoPicker. It always returns null, because that
     * login finishes asynchronously through the Google flow.
     */
    public static String GoogleAutoLogin(String login_token) {
        String email = FParame.ReadPreferences(_Activity, "gmail");
        System.out.println("ReadPreferences : " + email);

        if (email == null) {
            return null;
        }
        AccountManager manager = AccountManager.get(_Activity);
        Account[] accounts = manager.getAccountsByType("com.google");

        for (int i = 0; i <= accounts.length - 1; i++) {
            System.out.println("accounts : " + accounts[i].name);
            if (accounts[i].name != null && accounts[i].name.equals(email)) {
                loginUserType = GOOGLE_MODE;
                GoogleAuth.AutoPicker(email);
            }
        }
        return null;
    }

    // --------Screen Capture---------
    public static void RecoverCodeDo(Activity activity) {
        // Screen capture runs only for fast mode logins, and _LoginData must already hold a "mode"
        // entry.
        if (FParame._LoginData.get("mode").equals(FAST_MODE)) {
            Log.d(TAG, "----RecoverCodeDo----");
            MilelixCatScreenShot fcs = new MilelixCatScreenShot();
            fcs.start(activity);
        }
    }

    // ---------login
    private static void login(String value) throws UnsupportedEncodingException,
            JSONException {
        // With _Forward at 50 the payload is bind data, and success loads the member page.
        // Otherwise it is login data: success goes to BindUrl when _Forward is 10, or to BasicUrl
        // with isCheckIap set. A failure shows the error dialog, which points at BasicUrl.
        if (_Forward == 50) {
            _Forward = 0;
            if (RequestHandle.BindDataHandleDo(value, _Activity)) {
                CallBack(Funmilyframework.GetMemberURL());
            }
        } else {
            if (RequestHandle.LoginDataHandleDo(value, _Activity)) {
                if (_Forward == 10) {
                    _Forward = 0;
                    CallBack(FParame.BindUrl);
                } else {
                    LoginActivity.isCheckIap = true;
                    CallBack(FParame.BasicUrl);
                }
            } else {
                LoginActivity.MessageDialog(FParame.ErrorString, FParame.BasicUrl);
            }
        }
    }

    /**
     * Handles the open id response. A positive ErrorCode shows the error dialog. A parsed response
     * first closes the web view in single-server mode, where no server list was shown, then
     * reports the login to the game. A response that fails to parse is reported as a login error.
     */
    static HttpListener OpenId = new HttpListener() {
        @Override
        public void onRequest(String Request, int ErrorCode) {
            if (Funmilyframework.Runup_Debug) {
                Log.d(TAG, Request);
            }
            if (ErrorCode > 0) {
                LoginActivity.MessageDialog(FParame.ErrorString, FParame.BasicUrl);
            } else {
                if (RequestHandle.RequestOpenIdHandleDo(Request)) {
                    if (FParame.SingleServerMode) {
                        PassPortFinish(null);
                    }
                    Funmilyframework.onUserLogin();
                } else {
                    Funmilyframework.OnLoginError(FParame.ErrorString);
                }
            }

        }
    };

    public static void GetOpenIdDo() {
        // Registering the listener and setting sUrl must come before Gethttp, which fires the
        // request for that URL.
        HttpConnect.register_Listener(OpenId);
        HttpConnect.sUrl = CreateURL.CreateOpenIdURL();
        HttpConnect.Gethttp(TAG);
    }

    public static boolean ServerlistisNull = false;

    /**
     * Handles the server list response. On success the loading view closes. If sId is preset, the
     * list is skipped and the open id is fetched for that server. Otherwise the list is built, the
     * web view closed, the list stored in FParame and sent to the game. Errors, and lists that
     * fail to parse, show the error dialog.
     */
    static HttpListener serverListener = new HttpListener() {

        @Override
        public void onRequest(String Request, int ErrorCode) {

            if (Funmilyframework.Runup_Debug) {
                Log.d(TAG, Request);
            }
            if (ErrorCode > 0) {
                LoginActivity.MessageDialog(FParame.ErrorString, FParame.BasicUrl);
            } else {
                if (RequestHandle.RequestServerListHandleDo(Request, _Activity)) {
                    FParame.CloseLoading();

                    System.out.println("----------------------" + sId);
                    if (sId != null) {
                        FParame._LoginData.put("sid", sId);
                        GetOpenIdDo();
                    } else {
                        ServerListHandle FSList = new ServerListHandle(_Activity);

                        if (FSList.makeServerList(Request)) {
                            Passport.PassPortFinish(null);
                            FParame._FServerList = FSList.GetServerList();
                            Funmilyframework.sendServerList();
                        } else {
                            LoginActivity.MessageDialog(FParame.ErrorString,
                                    FParame.BasicUrl);
                        }
                    }

                } else {
                    LoginActivity.MessageDialog(FParame.ErrorString, FParame.BasicUrl);
                }

            }
        }
    };


    public static void GetServerListDo() {
        // serverListener closes this loading view once the response parses.
        FParame.showLoading(_Activity, "      Wait         ");
        HttpConnect.register_Listener(serverListener);
        HttpConnect.sUrl = CreateURL.CreateServerListURL();
        HttpConnect.Gethttp(TAG);
    }

    // --------Logout-------------
    public static void LogOut(Context context) {
        // Facebook logout errors are ignored, so the logout always reaches the reload at the end.
        try {
            // disconnect
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
        }

        // clear the token
        FacebookCore.getInstance().logout();
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            FParame._LoginData = null;
            // AutoLogin reads "-1" in login_token as no saved login, so the next start shows the
            // login page.
            FParame.SavePreferences(context, "access_token", "-1");
            FParame.SavePreferences(context, "login_token", "-1");
            FParame.SavePreferences(context, "usertype", "-1");
        } catch (Exception e) {
        }
        // Logout always ends on the plain login page.
        CallBack(CreateURL
                .CreateMilelixLoginURL(FParame.getLoginURL()));

    }

    // --------CALLBACK--------------
    public static void registerCallBack(WebViewCallBack mListener) {
        // Must run before any path reaches CallBack or PassPortFinish, which call the callback
        // directly.
        mWebViewCallBack = mListener;
    }

    /**
     * Every login outcome that stays in the web view ends here, reloading it with the given URL.
     */
    public static void CallBack(String URL) {
        // the URL can carry login tokens, so it is not logged
        Log.d(TAG, "WebViewReload");
        mWebViewCallBack.WebViewReload(URL);
    }

    /**
     * Asks the web view owner to finish, passing message, which is null from both callers shown.
     */
    private static void PassPortFinish(String message) {
        mWebViewCallBack.WebViewFinish(message);
    }

    // --------LOGIN------
    public static void GoogleLoginMilelix(HashMap<String, String> WebParame) {
        // The caller's "mode" entry is replaced by loginUserType. For example, CheckGoogleLoginURL
        // sets GOOGLE_MODE, so the URL carries mode 2.
        WebParame.put("mode", loginUserType);
        String url = CreateURL.CreateGoogleLoginURL(WebParame,
                FParame.loginUrlString);
        CallBack(url);
    }

    // ---------------Facebook
    public static void LoginFacebook() {
        // Logging out first and clearing the stored tokens forces a fresh login instead of reusing
        // the last session. A new CallbackManager is created each time. Registering
        // FacebookLoginCallback after starting the login still catches the result, because it
        // arrives later through the forwarded activity result.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {

        }
        FParame.accessToken = null;
        FacebookCore.getInstance().logout();
        callbackManager = CallbackManager.Factory.create();

        // Set permissions
        LoginManager.getInstance().logInWithReadPermissions(
                _Activity,
                Arrays.asList("public_profile", "user_friends"));

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookLoginCallback());
    }

}
