/*
 * Static entry point a game calls to start the SDK, log in, report characters and server choice,
 * take payments, open web pages and use Facebook features. Init checks the activity and listener
 * and stores them in static fields. On the UI thread it then reads the app id from manifest
 * meta-data and launches StartActivity. GetWebConfig runs GetAppInfo on a worker thread, which
 * fills FParame._appData, then posts to getConfigHandler; that handler sends the app-info request,
 * and RunupListener turns the reply into the isError and isFinish flags. Most calls read the
 * shared static maps in FParame, above all the "sid" entry of _LoginData, so character creation,
 * recharge and the member page expect login and a nonzero server id first.
 */
package com.milelix.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.milelix.activity.AppPurchase;
import com.milelix.activity.FbActivity;
import com.milelix.activity.IapLayout;
import com.milelix.activity.LoginService;
import com.milelix.activity.StartActivity;
import com.milelix.activity.UploadLayout;
import com.milelix.activity.WebActivity;
import com.milelix.facebook.FBLikeButton;
import com.milelix.facebook.FacebookCore;
import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.httpconn.RequestHandle;
import com.milelix.iap.MilelixIAP;
import com.milelix.iap.IapClass;
import com.milelix.listener.FacebookGameRequestListener;
import com.milelix.listener.FacebookGetInvitableFriendListener;
import com.milelix.listener.FacebookLikeListener;
import com.milelix.listener.FacebookShareListener;
import com.milelix.listener.MilelixLoginListener;
import com.milelix.listener.MilelixRechargeListener;
import com.milelix.listener.MilelixSystemListener;
import com.milelix.login.Passport;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;
import com.milelix.tools.SendHttpData;

import java.util.HashMap;

/**
 * Funmilyframework Open API
 *
 */

public class Funmilyframework {
    /**
     * 取得此框架目前的版本
     *
     *
     */
    public static String sDKVersionString = "38.1";

    public static String Game_Sign = null;
    private static Context _cContext;
    /**
     * Set to the activity by Init and to its context argument by GetWebConfig; getConfigHandler
     * passes it to CreateURL.CreateAppinfoURL, and GetWebConfig assigns it before it posts to that
     * handler.
     */
    public static Context _context;
    /**
     * The activity given to Init. InitFacebookDeepLink, Init's UI runnable and the cooper and
     * tracker lookups in GetAppInfo all read it, so Init must have run before them.
     */
    public static Activity _activity;
    /**
     * Starts as true, and GetAppInfo overwrites it with the boolean milelix_debug meta-data. It
     * gates the detailed logging in GetAppInfo and in RunupListener.
     */
    public static boolean Runup_Debug = true;
	private static String TAG = "Funmilyframework";

	/**
	 * Outcome flags of the app-info request. RunupListener clears both at the start of each reply
	 * and then sets exactly one, so both stay false until a reply arrives.
	 */
	public static boolean isError = false;
	public static boolean isFinish = false;
    /**
     * Callbacks supplied by the game. The login listener is set by Init or
     * register_login_Listener, the other two only by their register methods. onUserLogin and
     * sendServerList call the login listener directly, so it must be registered before they run.
     */
    public static MilelixLoginListener _loginlistener;
    public static MilelixRechargeListener _rechargelistener;
    public static MilelixSystemListener _systemlistener;

    /**
     * Load the native library
     */
    static {
    	// Runs once when the class is first loaded, before any method here can run.
    	// System.loadLibrary throws UnsatisfiedLinkError if the named library is not packaged with
    	// the app, and the class then fails to initialize.
    	System.out.println(" Milelix native loading ");
        System.loadLibrary("RunupUserKey");
    }

    /**
     * Register Login Listener
     *
     *
     *
     * @param mListener Login  Listener
     */
    public static void register_login_Listener(MilelixLoginListener mListener) {
        // Only one login listener is kept; a later registration replaces the earlier one.
        _loginlistener = mListener;
    }

    /**
     * Register Recharge Listener
     *
     *
     *
     * @param mListener Recharge  Listener
     */

    public static void register_recharge_listener(MilelixRechargeListener mListener) {
        _rechargelistener = mListener;
    }

    /**
     * Register System Listener
     *
     *
     *
     * @param mListener System  Listener
     */

    public static void register_system_Listener(MilelixSystemListener mListener) {
        _systemlistener = mListener;
    }

    /**
     * 建立帳號角色適用使用appsflyer
     *
     *
     * @param activity Class Activity
     */
    public static void CreateCharacterForAD(Activity activity) {
        // Passes straight to ADTracker. Unlike CreateCharacter, it checks no uid or server id
        // first.
        ADTracker.SendGoogleCreateRole(activity);
    }

    /**
     * 遊戲內建立角色流程
     *
     * <p>
     * 遊戲內流程完成後
     * Milelix 後台會新增資料
     * </p>
     *
     * @param activity Class Activity
     * @param name String Game Character Name
     * @param uid Integer Game user id
     */
    public static void CreateCharacter(Activity activity, String name, int uid) {
        // The numeric uid becomes its decimal string, e.g. 123 gives "123", and takes the
        // single-server path below. There the name is only printed and is not part of the request.
        CreateCharacter(activity, name, Integer.toString(uid));
    }

    /**
     * 遊戲內建立角色流程
     * <p>
     * 遊戲內流程完成後
     * Milelix 後台會新增資料
     * </p>
     *
     * @param activity Class Activity
     * @param name String Game Character Name
     * @param uid String Game user id
     */
    public static void CreateCharacter(Activity activity, String name, String uid) {
        System.out.println("charaCreatw id : " + uid);
        System.out.println("charaCreatw name : " + name);
        // A null or empty uid ends the call silently: nothing is sent and no error string is set.
        if (uid == null || uid.length() < 1) {
            return;
        }
        HashMap<String, String> CharacterWebParame = new HashMap<String, String>();
        CharacterWebParame.put("user_id", uid);

        // check activityID
        if (!CreateCharacterCheckServerId(CharacterWebParame))
            return;

        // The role URL is built from a map that holds only user_id, and SendHttpData sends it
        // tagged "role".
        String urlString = CreateURL.CreateRoleURL(CharacterWebParame);
        new SendHttpData().Start(urlString, "role");

    }

    /**
     * 遊戲內建立角色流程(多伺服器使用)
     * <p>
     * 遊戲內流程完成後
     * Milelix 後台會新增資料
     * </p>
     *
     * @param name String Game Character Name
     * @param uid Integer Game user id
     * @param Server_Id Integer Game server id
     */


    public static void CreateCharacter(String name, int uid, int Server_Id) {
        // Multi-server variant: both ints become decimal strings, e.g. uid 42 and server 3 give
        // "42" and "3".
        String _user_Id = Integer.toString(uid);
        String _server_Id = Integer.toString(Server_Id);
        CreateCharacter(name, _user_Id, _server_Id);
    }

    /**
     * 遊戲內建立角色流程(多伺服器使用)
     * <p>
     * 遊戲內流程完成後
     * Milelix 後台會新增資料
     * </p>
     *
     * @param name String Game Character Name
     * @param uid String Game user id
     * @param Server_Id String Game server id
     */

    public static void CreateCharacter(String name, String uid, String Server_Id) {
        System.out.println("charaCreatw id : " + uid);
        System.out.println("charaCreatw name : " + name);
        System.out.println("charaCreatw name : " + Server_Id);
        // A null or empty uid or server id aborts silently. No sid check is made here, because the
        // server index travels in the request itself as server_index.
        if (uid == null || Server_Id == null || uid.length() < 1 || Server_Id.length() < 1) {
            return;
        }
        HashMap<String, String> CharacterWebParame = new HashMap<String, String>();
        CharacterWebParame.put("user_id", uid);
        CharacterWebParame.put("server_index", Server_Id);
        // server_index is sent explicitly, so this path does not depend on SetActionServerId
        // having set the sid.
        String urlString = CreateURL.CreateRoleASServerIdURL(CharacterWebParame);
        new SendHttpData().Start(urlString, "role");
    }

    /**
     * 是否第一次登入
     * 
     * @return 第一次登入時回傳 true
     */
    public static boolean isFirstLogin() {
    	// True only when first_active in login data is exactly the string "1". A missing key or
    	// any other value, such as "0" or "01", gives false.
    	if(FParame._LoginData.get("first_active") != null && FParame._LoginData.get("first_active").equals("1") ) {
    		return true;
    	}
    	return false;
    }
    /**
     * 遊戲內建立角色流程(等待 sid 設定後送出)
     * 
     */

    static HashMap<String, String> _CreateCharacterWebParame;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * loads this class, and the retry runnable runs on that thread.
     */
    private static Handler CreateCharacterhandler = new Handler();
    /**
     * Polls every 10 seconds for the sid to leave "0". When it does, or once 50 retries have
     * passed, it sends the parked role request. Worst case: the first run at 100 ms plus 50 waits
     * of 10 s, about 500 seconds, after which the request is sent even if sid is still "0".
     */
    private static Runnable CreateCharacterRun = new Runnable() {
    	// Retry counter kept in the single static runnable instance, so it is shared by every run
    	// of it and is not reset after a send.
    	int i = 0;
        @Override
        public void run() {
        	// sid is compared with equals, so it must be non-null here. The sid test comes first,
        	// so a sid that arrives early is sent at once rather than waiting for the count.
        	if( !(FParame._LoginData.get("sid").equals("0")) || ( i == 50 ) ) {
        		String urlString = CreateURL.CreateRoleURL(_CreateCharacterWebParame);
                new SendHttpData().Start(urlString, "role");
        		return;
        	}
        	i++;
        	// Re-posts itself rather than looping, so the handler's thread stays free between
        	// checks.
        	CreateCharacterhandler.postDelayed(this, 10000);
        	System.out.println("CreateCharacterRun #1 : " + i + "  sid : " + FParame._LoginData.get("sid") );
        	
        }
    };

    /**
     *  檢查遊戲角色創建資料是否正確
     *
     * @param CharacterWebParame  CharacaterData
     */

    public static boolean CreateCharacterCheckServerId (HashMap<String, String> CharacterWebParame) {

        // A null sid, an empty one, or the literal text "null" or "NULL" counts as no server
        // known; the request is dropped with no retry.
        if (FParame._LoginData.get("sid") == null || "null".equals(FParame._LoginData.get("sid"))
                || "NULL".equals(FParame._LoginData.get("sid")) || FParame._LoginData.get("sid").length() <= 0) {
            FParame.ErrorString = "server_Id Error (now sid = null ).";
            Log.d(TAG, FParame.ErrorString);
            return false;
        }
        // sid "0" means login is done but no server is selected yet. The parameters are parked and
        // polling starts after 100 ms, yet false is still returned so the caller does not send
        // now.
        if (FParame._LoginData.get("sid").equals("0")) {
            FParame.ErrorString = "Error Run CreateCharacter after SetActionServerId (now sid = 0 ) .";
            Log.d(TAG, FParame.ErrorString);
            if (_CreateCharacterWebParame == null) {
            	_CreateCharacterWebParame = CharacterWebParame;
            	System.out.println("_tmpgameId : SetActionServerIdCount");
            	CreateCharacterhandler.postDelayed(CreateCharacterRun, 100);
             }
            return false;
        }
        return true;
    }
    
    /**
     *  遊戲伺服器選定
     *
     * @param activity   Class Activity
     * @param server_Id  Game Server Id
     */
    
    static int SetActionServerIdCount = 0;
    public static void SetActionServerId(Activity activity, String server_Id) {

        SetActionServerIdCount++;
        // Works only when FParame.SingleServerMode is on; otherwise an error string is logged and
        // nothing is sent.
        if (!FParame.SingleServerMode) {
            FParame.ErrorString = "check your milelix_server_mode setting on AndroidManifest.xml .";
            Log.d(TAG, FParame.ErrorString);
            return;
        }
        if (server_Id == null || server_Id.length() <= 0) {
            FParame.ErrorString = "server_Id Error (is is null).";
            Log.d(TAG, FParame.ErrorString);
            return;
        }
        System.out.println("-------------------SetActionServerId---------------------- ");
        // Sends the chosen server id tagged "active". This method does not write the sid into
        // login data itself.
        String urlString = CreateURL.CreateActsIdURL(server_Id);
        new SendHttpData().Start(urlString, "active");

    }

    /**
     *  儲值功能(網頁付費)
     *
     * @param _PurchaseID  product mark
     * @param activity   Class Activity
     */
    public static void RunspayRecharge(final String _PurchaseID, final Activity activity) {
        // A missing or empty product id shows a toast and stops. The page opened afterwards is the
        // fixed RunsPayURL, and this method does not add the product id to it.
        if (_PurchaseID == null || "null" == _PurchaseID || "NULL" == _PurchaseID || _PurchaseID.length() <= 0) {
            FParame.ErrorString = "PurchaseID Error .";
            StartActivity.toast(FParame.ErrorString, activity);
            return;
        }

        final Activity act = activity;
        // The activity is started on the UI thread. The URL reaches WebActivity through the static
        // StartUrl, so it is assigned just before the intent is started.
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                WebActivity.StartUrl = FParame.RunsPayURL;
                Intent intent = new Intent(act, WebActivity.class);
                act.startActivity(intent);
            }
        });

    }

    /**
     * 打開客服頁面
     *
     *
     *
     * @param activity   Class Activity
     */
    public static void OpenCSActivity(final Activity activity) {
        // A null activity only logs and returns, since runOnUiThread needs an instance.
        if (activity == null) {
            Log.d(TAG, "activity is null");
            return;
        }
        final Activity act = activity;
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows the customer-service URL from FParame in the shared WebActivity.
                WebActivity.StartUrl = FParame.serviecURL;
                Intent intent = new Intent(act, WebActivity.class);
                act.startActivity(intent);
            }
        });
    }

    /**
     * 打開會員中心WEB
     *
     *
     *
     * @param activity   Class Activity
     */
    public static void OpenMemberWeb(final Activity activity) {
        if (activity == null) {
            Log.d(TAG, "activity is null");
            return;
        }
        // Requires a selected server: sid "0" shows a toast and returns. sid must be non-null
        // here, because equals is called on it.
        if (FParame._LoginData.get("sid").equals("0")) {
            FParame.ErrorString = "server id is 0 , Forget to run SetActionServerId?";
            Log.d(TAG, FParame.ErrorString);
            StartActivity.toast(FParame.ErrorString, activity);
            return;
        }
        final Activity act = activity;
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The URL is computed when the runnable runs, so it reflects _appData at that
                // moment.
                WebActivity.StartUrl = GetMemberURL();
                Intent intent = new Intent(act, WebActivity.class);
                act.startActivity(intent);
            }
        });
    }

    /**
     * 取得會員中心URL
     *
     *
     *
     * @return url  the Url of MemberCenter
     */
    public static String GetMemberURL() {
        // Appends the package name as a query value; e.g. a base X and package com.example.game
        // give X?from_game=1&package=com.example.game.
        String url = FParame.BasicUrl + "?from_game=1&package=" + FParame._appData.get("app_name");
        return url;
    }

    /**
     *  儲值功能
     *
     * @param _PurchaseID  product mark
     * @param activity   Class Activity
     */

    public static void Recharge(final String _PurchaseID, final Activity activity) {
        // Same product-id rule as RunspayRecharge, but this path also logs the error.
        if (_PurchaseID == null || "null" == _PurchaseID || "NULL" == _PurchaseID || _PurchaseID.length() <= 0) {
            FParame.ErrorString = "PurchaseID Error .";
            Log.d(TAG, FParame.ErrorString);
            StartActivity.toast(FParame.ErrorString, activity);
            return;
        }
        // sid "0" means no server has been set yet, so the purchase is refused with a toast.
        if (FParame._LoginData.get("sid").equals("0")) {
            FParame.ErrorString = "server id is 0 , Forget to run SetActionServerId?";
            Log.d(TAG, FParame.ErrorString);
            StartActivity.toast(FParame.ErrorString, activity);
            return;
        }
        Log.d(TAG, " Recharge _PurchaseID : " + _PurchaseID);
        final Activity act = activity;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The product id reaches the purchase screen through the static
                // IapClass.product_mark, so it is set before either screen starts.
                IapClass.product_mark = _PurchaseID;
                // One fixed app id gets the IapLayout dialog, and every other id gets the
                // AppPurchase activity. app_id is read from _appData, so GetAppInfo must have
                // filled that map first.
                if (FParame._appData.get("app_id").equals("10010229")) {
                    IapLayout iapLayout = new IapLayout();
                    iapLayout.ShowDog(act);
                } else {
                    Intent intent = new Intent(act, AppPurchase.class);
                    act.startActivity(intent);
                }
            }
        });
    }

    /**
     *  儲值功能
     *
     * @param cooperOrderCode  cp order id
     * @param _PurchaseID  product mark
     * @param activity   Class Activity
     *
     */

    public static void Recharge(final String cooperOrderCode, final String _PurchaseID, final Activity activity) {
        // Same checks and routing as the two-argument Recharge, plus the game's own order code.
        // cooperOrderCode is not validated and is stored even if null.
        if (_PurchaseID == null || "null" == _PurchaseID || "NULL" == _PurchaseID || _PurchaseID.length() <= 0) {
            FParame.ErrorString = "PurchaseID Error .";
            Log.d(TAG, FParame.ErrorString);
            StartActivity.toast(FParame.ErrorString, activity);
            return;
        }
        if (FParame._LoginData.get("sid").equals("0")) {
            FParame.ErrorString = "server id is 0 , Forget to run SetActionServerId?";
            Log.d(TAG, FParame.ErrorString);
            StartActivity.toast(FParame.ErrorString, activity);
            return;
        }
        Log.d(TAG, " Recharge cooperOrderCode : " + cooperOrderCode);
        Log.d(TAG, " Recharge _PurchaseID : " + _PurchaseID);
        final Activity act = activity;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IapClass.product_mark = _PurchaseID;
                // The order code is passed to the purchase flow through the static
                // IapClass.cooperorderCode, alongside the product id.
                IapClass.cooperorderCode = cooperOrderCode;

                if (FParame._appData.get("app_id").equals("10010229")) {
                    IapLayout iapLayout = new IapLayout();
                    iapLayout.ShowDog(act);
                } else {
                    Intent intent = new Intent(act, AppPurchase.class);
                    act.startActivity(intent);
                }
            }
        });
    }

    /**
     *  儲值功能(SDK內付費頁面)
     *
     * @param cooperOrderCode  cp order id
     * @param _PurchaseID  product mark
     * @param activity   Class Activity
     *
     */
    public static void SDKRecharge(final String cooperOrderCode, final String _PurchaseID, final Activity activity) {
        // Same validation as Recharge, but the purchase goes through MilelixIAP instead of
        // IapLayout or AppPurchase.
        if (_PurchaseID == null || "null" == _PurchaseID || "NULL" == _PurchaseID || _PurchaseID.length() <= 0) {
            FParame.ErrorString = "PurchaseID Error .";
            Log.d(TAG, FParame.ErrorString);
            StartActivity.toast(FParame.ErrorString, activity);
            return;
        }
        if (FParame._LoginData.get("sid").equals("0")) {
            FParame.ErrorString = "server id is 0 , Forget to run SetActionServerId?";
            Log.d(TAG, FParame.ErrorString);
            StartActivity.toast(FParame.ErrorString, activity);
            return;
        }
        Log.d(TAG, " Recharge cooperOrderCode : " + cooperOrderCode);
        Log.d(TAG, " Recharge _PurchaseID : " + _PurchaseID);
        final Activity act = activity;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // MilelixIAP receives the product id and order code in static fields before
                // GetOrderCode starts, so a new call overwrites the previous pair.
                MilelixIAP.product_mark = _PurchaseID;
                MilelixIAP.cooperOrderCode = cooperOrderCode;

                MilelixIAP fIap = new MilelixIAP();
                fIap.GetOrderCode(act);

            }
        });
    }

    /**
     *  SDK_Result 回傳
     *
     */
    public static boolean SdkActivityResult(int requestCode, int resultCode, Intent data) {
        // Sends an activity result to whichever SDK flow is running, checked in this order:
        // upload, then Facebook, else the purchase layout. Only the purchase branch can return
        // true; the other two always return false.
        boolean validPurchase = false;
        if (UploadLayout.isruning) {

            UploadLayout uFile = new UploadLayout();
            uFile.onActivityResult(requestCode, resultCode, data);
        } else if (FacebookCore.isruning) {
            FacebookCore.getInstance().onActivityResult(requestCode, resultCode, data);

        } else {
            validPurchase = IapLayout.onActivityResult(requestCode, resultCode, data);
        }

        return validPurchase;
    }

    /**
     * 遊戲登入處理,提供遊戲攜帶伺服器資料
     *
     * @param UseSId  game server id
     */
    @SuppressWarnings("unused")
	public static void SetServerId(int UseSId) {

        // Ids below 1 are rejected through StartActivity.ErrorHandle; e.g. 0 or -3 fail, while 7
        // becomes "7".
        if (UseSId < 1) {
            FParame.ErrorString = "SId Error";
            StartActivity.ErrorHandle();
            return;
        }

        String sid;
        try {
            sid = Integer.toString(UseSId);
        } catch (Exception e) {
            FParame.ErrorString = "SId Error";
            StartActivity.ErrorHandle();
            return;
        }
        if (sid.length() < 1) {
            FParame.ErrorString = "SId Error";
            StartActivity.ErrorHandle();
        } else {
            // The sid is written into login data before Passport.GetOpenIdDo runs, so it is
            // already set when that call starts.
            FParame._LoginData.put("sid", sid);
            Passport.GetOpenIdDo();
        }
    }

    /**
     * 系統內部所使用(遊戲較無關係)為發生玩家登入成功後的流程
     *
     */

    public static void onUserLogin() {

        // Integer.valueOf parses sid, so sid must be present and numeric; e.g. "12" gives 12. The
        // other values are passed as stored strings.
        _loginlistener.onUserLogin(FParame._LoginData.get("game_account"), Integer.valueOf(FParame._LoginData.get("sid")), FParame._LoginData.get("game_account_time"), FParame._LoginData.get("game_check_key"), FParame._appData.get("app_id"));

    }

    /**
     * 系統內部所使用(遊戲較無關係)為發生玩家登入成功後的流程
     *
     */

    public static boolean sendServerList() {
    	
    	
    	// The first-login server id is passed as an int: "5" gives 5, while null or empty gives 0.
    	// A non-numeric value makes Integer.valueOf throw NumberFormatException. The method always
    	// returns true.
    	_loginlistener.SendServerList(FParame._FServerList, FParame.FirstLogin, (FParame.FirstLoginServerId != null && FParame.FirstLoginServerId.length() >= 1) ? Integer.valueOf(FParame.FirstLoginServerId) : 0);

    	return true;
    }

    /**
     * 系統內部所使用(遊戲較無關係)
     *
     */

    public static void OnLoginError(String message) {

        // With no login listener registered, the message is dropped.
        if (_loginlistener != null) {
            _loginlistener.onError(message);
        }
    }

    /**
     * 系統內部所使用(遊戲較無關係)為發生玩家儲值後的流程
     *
     */

    public static void onRecharge(final int action) {

        // action is passed on unchanged, and only when a recharge listener is registered.
        if (_rechargelistener != null) {
            _rechargelistener.onRecharge(action);
        }

    }

    /**
     * 系統內部所使用(遊戲較無關係)為發生登出後的流程
     *
     */

    public static void onLogOut(Context context) {
        // The logout event reaches the game only if a system listener has been registered.
        if (_systemlistener != null)
            _systemlistener.onLogOut();
    }

    /**
     * 取得所有基礎資訊
     *
     *
     *
     * @return String  Application available information
     */
    public static String AppInfo() {
        // Returns null while login data does not exist yet; otherwise it returns a multi-line
        // summary in which any missing key prints as "null". It also reads _appData, so GetAppInfo
        // must have run.
        String app_info = null;
        if (FParame._LoginData != null) {
            app_info =
                "game account = " + FParame._LoginData.get("game_account") + "\n cooper_id = "
                    + FParame._appData.get("cooper_id") + "\n fbappid = "
                    + FParame._appData.get("fbappid") + "\n app_id ="
                    + FParame._appData.get("app_id") + "\n user_id = "
                    + FParame._LoginData.get("user_id") + "";
        }
        return app_info;
    }

    /**
     * @param activity  Class Activity
     * @return String  the cookie of the SDK cookie domain
     */
    public static String GetCoookie(Activity activity) {
        // CookieSyncManager.createInstance must come before getInstance, and sync flushes pending
        // cookies before the read. getCookie returns null when the domain has no cookies.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager.getInstance().sync();
        String cookieString = cookieManager.getCookie(FParame.CookIeDomain);
        return cookieString;
    }
    
 // init Facebook sdk and fetch deferred app link data.
    public static void InitFacebookDeepLink() {
    	// Needs _activity, which Init assigns just before calling this. The SDK is initialized
    	// with the application context, and the deferred app link data is fetched asynchronously;
    	// the handler body does nothing with it.
    	System.out.println("InitFacebookDeepLink");
    	FacebookSdk.sdkInitialize(_activity.getApplicationContext());
    	AppLinkData.fetchDeferredAppLinkData(_activity,
    	new AppLinkData.CompletionHandler() {
    	@Override
    	public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
    	}
    	});
    	}
    
    
    /**
     * 啟動SDK
     *
     * @param activity    Class Activity
     * @param mListener  Login Listener
     *
     */
    public static void Init(final Activity activity, final MilelixLoginListener mListener) {

    	
    	
        Log.d(TAG, "---MILELIX SDK VERSION : " + sDKVersionString + "---");

        // A null activity or listener stops here, before any static field is written.
        if (activity == null || mListener == null) {
            FParame.ErrorString = "Activity Or Listener is null";
            StartActivity.ErrorHandle();
            return;
        }
        // The listener and _activity are stored before InitFacebookDeepLink, because that method
        // reads _activity.
        register_login_Listener(mListener);
        _activity = activity;
        InitFacebookDeepLink();
        _context = activity;
        // The key hash and signing digest are computed from _context, which was assigned on the
        // line before.
        FParame.GetAndroidHashKey(_context);
        FParame.getSha1Sign(_context);
        final Activity act = activity;
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String app_id = null;
                try {
                    // Reads the integer meta-data milelix_app_id; e.g. 12345 becomes "12345".
                    // getInt returns 0 for a missing key, which then fails the check below.
                    app_id = Integer.toString(_activity.getPackageManager().getApplicationInfo(_activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("milelix_app_id"));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // app_id stays null if the package lookup failed. Either null or "0" stops startup
                // before StartActivity is launched.
                if (app_id == null || app_id.equals("0")) {
                    FParame.ErrorString = "Milelix App Id Error";
                    StartActivity.ErrorHandle();
                    return;
                }

                Intent intent = new Intent(act, StartActivity.class);
                act.startActivity(intent);
            }
        });
    }

    /**
     * Show the note page in a dialog
     *
     * @param activity  Class Activity
     *
     */
    public static void ShowNoteDialog(Activity activity) {
        // setCancelable(false) blocks back-press and outside-touch dismissal, so only the Close
        // button closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setCancelable(false);

        WebView wv = new WebView(activity);
        wv.loadUrl(FParame.NoteURL);
        // Loading the URL in the same view and returning true keeps followed links inside this
        // WebView instead of handing them to another app.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }
        });

        alert.setView(wv);
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * INIT function and get application important data
     *
     * @param _cContext  Class Context
     *  @param activity    Class Activity
     *
     */

    public static boolean GetAppInfo(Context _cContext, Activity activity) {

        // _appData is replaced by a fresh map on each call, so any values already held in it are
        // dropped.
        FParame._appData = new HashMap<String, String>();
        ApplicationInfo info = null;
        try {
            // Package name and version code are stored here. A failure is swallowed and leaves
            // only those two keys absent.
            PackageInfo pkg = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0);
            long versionCode = pkg.versionCode;
            FParame._appData.put("app_name", activity.getPackageName());
            FParame._appData.put("app_version", String.valueOf(versionCode));
        } catch (Exception e) {
        }
        try {
            // The meta-data bundle read here supplies the app id, app key, Facebook app id, debug
            // flag and game name below.
            info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Integer.toString(info.metaData.getInt("com.google.android.gms.games.APP_ID"));
        // getInt returns 0 for a missing key, so an absent milelix_app_id is stored as "0".
        String app_id = Integer.toString(info.metaData.getInt("milelix_app_id"));
        String app_key = info.metaData.getString("milelix_app_key");
        String fbappid = info.metaData.getString("com.facebook.sdk.ApplicationId");
        // getBoolean defaults to false, so debug logging is off unless the manifest sets this key
        // to true.
        Runup_Debug = info.metaData.getBoolean("milelix_debug");

        FParame._appData.put("app_key", app_key);
        String gamename = info.metaData.getString("milelix_app_name");
        FParame._appData.put("game_name", gamename);
        FParame._appData.put("app_id", app_id);
        FParame._appData.put("fbappid", fbappid);

        // Device identifiers are gathered through FParame helpers and stored under fixed keys that
        // other code reads from _appData.
        FParame._appData.put("device_uuid", FParame.getDeviceUuid(_cContext));

        String ADID = FParame.AdvertisingId(_cContext);
        // The advertising id is stored only when non-null, so ad_id may be absent from the map.
        if (ADID != null) {
            FParame._appData.put("ad_id", ADID);
        }
        FParame._appData.put("device_imei", FParame.getImei());
        FParame._appData.put("build_version", FParame.getBuildVersion());
        FParame._appData.put("device_mode", FParame.ReplaceBlank(FParame.getDeviceMode()));
        FParame._appData.put("device_mac", FParame.getMacAddress(_cContext));

        // add default cooper info .
        if (!FParame.GetCooperConfigString(_activity)) {
            FParame._appData.put("cooper_id", FParame.defCooperId);
            FParame._appData.put("cooper_key", FParame.defCooperKey);
        }
        // Same fallback for the tracker value when its config lookup returns false.
        if (!FParame.GetTrackerConfigString(_activity)) {
        	 FParame._appData.put("tracker", FParame.defGoogleTracker);
        }

        if (Runup_Debug) {
            Log.d(TAG, "game_name(@STRING) = " + FParame._appData.get("game_name") + "");
            Log.d(TAG, "Cooper ID = " + FParame._appData.get("cooper_id") + "");
            // Only whether a key is present is logged, never the key itself.
            Log.d(TAG, "Cooper key set = " + (FParame._appData.get("cooper_key") != null) + "");
            Log.d(TAG, "APP ID = " + FParame._appData.get("app_id") + "");
            Log.d(TAG, "APP KEY set = " + (FParame._appData.get("app_key") != null) + "");
            Log.d(TAG, "device_uuid  = " + FParame._appData.get("device_uuid") + "");
            Log.d(TAG, "device_imei  = " + FParame._appData.get("device_imei") + "");
            Log.d(TAG, "build_version = " + FParame._appData.get("build_version") + "");
            Log.d(TAG, "device_mode = " + FParame._appData.get("device_mode") + "");
            Log.d(TAG, "device_mac = " + FParame._appData.get("device_mac") + "");
            Log.d(TAG, "ad_id = " + FParame._appData.get("ad_id") + "");
            Log.d(TAG, "app_version = " + FParame._appData.get("app_version") + "");
            Log.d(TAG, "appsflyerkey = " + ADTracker.AppsFlyerDevKey + "");
        }
        // String flag set last, marking that _appData has been filled.
        FParame._SDKInitObj = "true"; /*
         * Mark initialization as finished.
         */
        return true;
    }
    
    
    /**
     * Stores the context for getConfigHandler first, then builds app info on a worker thread
     * because it queries package data and device identifiers. GetAppInfo returns true on every
     * path that completes, and the handler starts the request without reading msg.obj.
     */
    public static void GetWebConfig(final Context _cContext_arg,final Activity activity) {
        _context = _cContext_arg;
        
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                if (GetAppInfo( _cContext_arg, activity)) {
                    msg.obj = true;
                } else {
                    msg.obj = false;
                }
              // Posting to getConfigHandler moves the HTTP setup onto the thread whose Looper that
              // handler was bound to when this class loaded.
              Funmilyframework.getConfigHandler.sendMessage(msg);

            }
        }.start(); 
    	
    	

    }
    public static  void FacebookShare(Activity activity){
    	
    	// Shares using the settings stored in _appData, with no result callback.
    	FacebookShare(activity,null);
    }

    /**
     * Facebook Share funtion for one button
     *
     *
     */
    public static void  FacebookShare(Activity activity, FacebookShareListener mListener){



        // All four share fields must be in _appData, and GetAppInfo puts none of them. If any is
        // missing, a toast is shown and nothing is shared.
        if(FParame._appData.get("fb_share_title") == null
                || FParame._appData.get("fb_share_url") == null
                || FParame._appData.get("fb_share_imageurl") == null
                || FParame._appData.get("fb_share_description") == null){

            Toast.makeText(activity, "請檢查後台設置！！！", Toast.LENGTH_LONG).show();
            return;
        }


            String title = FParame._appData.get("fb_share_title");
            String share_url = FParame._appData.get("fb_share_url");
            String share_image = FParame._appData.get("fb_share_imageurl");
            String share_description = FParame._appData.get("fb_share_description");

            System.out.println("------------------------------ : "+ title);
            System.out.println("------------------------------ : "+ share_url);
            System.out.println("------------------------------ : "+ share_image);
            System.out.println("------------------------------ : "+ share_description);

            // Delegates to the six-argument version, which switches to the UI thread.
            FacebookShare(activity, title, share_url, share_image, share_description,mListener);



    }

    /**
     * Facebook Share funtion
     *
     * @param activity  Class Activity
     * @param title  Share title
     * @param share_url  Share url
     * @param share_image  Share image url
     * @param share_description  Share description
     *
     * @param mListener Facebook calllback Listener
     *
     */
    public static void FacebookShare(final Activity activity,final String title,final String share_url,final String share_image,final String share_description, final FacebookShareListener mListener) {
        // These checks only print and do not stop the call; a null listener is passed on to
        // FacebookCore as it is.
        if (activity == null) {
            System.out.println("Actvivty is null ");
        }
        if (mListener == null) {
            System.out.println("mListener is null ");
        }
        final Context context = activity;
        final Activity act = activity;
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                
                // FacebookCore is initialized before each share, on the UI thread; the argument
                // after the activity is always null from this class.
                FacebookCore.getInstance().init(context);
                FacebookCore.getInstance().share(title, share_description, share_url, share_image, act, null, mListener);
            
            }
        });


    }

    /**
     * Facebook Share funtion
     *
     * @param activity  Class Activity
     * @param title  Share title
     * @param share_url  Share url
     * @param share_image  Share image url
     * @param share_description  Share description
     *
     * @param mListener Facebook calllback Listener
     *
     */
    public static void Facebook_Share(final Activity activity, String title, String share_url, String share_image, String share_description, final FacebookShareListener mListener) {
        // Same as FacebookShare, but it calls FacebookCore on the caller's thread and initializes
        // it with the application context rather than the activity.
        if (activity == null) {
            System.out.println("Actvivty is null ");
        }
        if (mListener == null) {
            System.out.println("mListener is null ");
        }
        
        // The context is taken from activity, so activity must be non-null despite the print-only
        // check above.
        FacebookCore.getInstance().init(activity.getApplicationContext());
        FacebookCore.getInstance().share(title, share_description, share_url, share_image, activity, null, mListener);
        
    }

    /**
     * Show Facebook Like funtion
     *
     * @param activity  Class Activity
     * @param mListener Facebook calllback Listener
     *
     */

    public static void ShowLikeView(final Activity activity, FacebookLikeListener mListener) {
        // Without a listener nothing is shown. The listener reaches FBLikeButton through a static
        // field, so a later call replaces it.
        if (mListener == null)
            return;
        FBLikeButton.mListener = mListener;

        final Activity act = activity;
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The like button is started as an activity on the UI thread.
                Intent intent = new Intent(act, FBLikeButton.class);
                act.startActivity(intent);
            }
        });
    }

    /**
     * <li>對自已好友邀請</li> Facebook GameRequest request funtion (network request)
     *
     * @param activity  Class Activity
     *
     */
    public static void FacebookGameRequest(Activity activity) {

        // A null listener means no callback for the request result.
        FacebookGameRequest(activity, null);
    }

    /**
     * <li>對自已好友邀請</li> Facebook GameRequest request funtion (network request)
     *
     * @param activity  Class Activity
     *
     * @param mListener Facebook calllback Listener
     *
     *
     */
    public static void FacebookGameRequest(Activity activity, FacebookGameRequestListener mListener) {

        // Passes null as the recipient and keeps the listener.
        FacebookGameRequest(activity, null, mListener);

    }

    /**
     * <li>對特別的人邀請</li>Facebook GameRequest request funtion (network request)
     *
     * @param activity  Class Activity
     * @param to  friend user id
     *
     * @param mListener Facebook calllback Listener
     *
     *
     */
    public static void FacebookGameRequest(Activity activity, String to, FacebookGameRequestListener mListener) {

        // Title and message come from _appData; either is null if its key is absent.
        String title = FParame._appData.get("fb_invite_title");
        String message = FParame._appData.get("fb_invite_message");

        FacebookGameRequest(activity, title, message, to, mListener);
    }

    /**
     * <li>對自已好友邀請</li> Facebook GameRequest request funtion (network request)
     *
     * @param activity  Class Activity
     * @param title  the GameRequest title
     * @param message  the GameRequest message
     *
     * @param mListener Facebook calllback Listener
     *
     *
     */
    public static void FacebookGameRequest(Activity activity, String title, String message, FacebookGameRequestListener mListener) {
        FacebookGameRequest(activity, title, message, null, mListener);

    }

    /**
     * <li>對特別的人邀請</li> Facebook Game Request request funtion (network request)
     *
     * @param activity  Class Activity
     * @param title  the GameRequest title
     * @param message  the GameRequest message
     * @param to  friend user id
     * @param mListener Facebook calllback Listener
     *
     *
     */
    public static void FacebookGameRequest(Activity activity, String title, String message, String to, FacebookGameRequestListener mListener) {
        // FacebookCore is initialized before every request. The arguments are reordered for
        // inviteGame: message before title, null in two slots, then the recipient and listener.
        FacebookCore.getInstance().init(activity.getApplicationContext());
        FacebookCore.getInstance().inviteGame(activity, message, null, title, null, to, mListener);
    }

    /**
     * <li>對自已好友邀請</li> Facebook GameRequest request funtion(UI)
     *
     * @param activity  Class Activity
     *
     *
     *
     */
    public static void FacebookGameRequestUI(Activity activity) {

        // Passes no listener, so the result of the request UI is not reported.
        FacebookGameRequestUI(activity, null);
    }

    /**
     * <li>對自已好友邀請</li> Facebook GameRequest request funtion(UI)
     *
     * @param activity  Class Activity
     * @param mListener Facebook calllback Listener
     *
     *
     */
    public static void FacebookGameRequestUI(Activity activity, FacebookGameRequestListener mListener) {

        // Passes null for webUrl and keeps the listener.
        FacebookGameRequestUI(activity, null, mListener);

    }

    /**
     * Facebook GameRequest request funtion(UI)
     *
     * @param activity  Class Activity
     * @param webUrl  web url passed to the request page
     * @param mListener Facebook calllback Listener
     *
     *
     */
    public static void FacebookGameRequestUI(Activity activity, String webUrl, FacebookGameRequestListener mListener) {

        // Default title and message from _appData, as in the non-UI request; either may be null.
        String title = FParame._appData.get("fb_invite_title");
        String message = FParame._appData.get("fb_invite_message");

        FacebookGameRequestUI(activity, title, message, webUrl, mListener);
    }

    /**
     * Facebook GameRequest request funtion(UI)
     *
     * @param activity  Class Activity
     * @param title  the GameRequest title
     * @param message  the GameRequest message
     * @param webUrl  web url passed to the request page
     * @param mListener Facebook calllback Listener
     *
     *
     */
    public static void FacebookGameRequestUI(Activity activity, String title, String message, String webUrl, FacebookGameRequestListener mListener) {

        // The listener reaches FbActivity through a static field, while the texts go as intent
        // extras; a newer call replaces the stored listener.
        FbActivity.fbgamerequestlistener = mListener;
        
        Intent intent = new Intent(activity, FbActivity.class);
        // The action extra selects the game-request flow. Null title, message or webUrl values are
        // put as null extras.
        intent.putExtra("action", FbActivity.ACTION_GAMEREQUEST);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("webUrl", webUrl);
        activity.startActivity(intent);
    }

    /**
     * <li>取得可異邀請的user</li> Facebook getInvitableFriends request funtion
     *
     * @param activity  Class Activity
     * @param mListener Facebook calllback Listener
     *
     *
     */
    public static void FacebookInvitableFriends(Activity activity, FacebookGetInvitableFriendListener mListener) {

        // FacebookCore is initialized with the application context each time, before the friend
        // query.
        FacebookCore.getInstance().init(activity.getApplicationContext());
        FacebookCore.getInstance().getInvitableFriends(activity, mListener);
    }

    /**
     * 打開會員中心按鈕
     *
     * @param activity  Class Activity
     * @param isCanMove check button is move
     * @param Iconheight : icon's height
     * @param Iconwidth : icon's width
     * @param getPaddingLeft : icon's padding left
     * @param getPaddingTop : icon's padding top
     * @param getPaddingRight : icon padding right
     * @param getPaddingBottom icon padding bottom
     *
     *
     */
    public static void MainButton(Activity activity, boolean isCanMove, int Iconheight, int Iconwidth, int getPaddingLeft, int getPaddingTop, int getPaddingRight, int getPaddingBottom) {
        // The parameters are copied into final locals so the anonymous runnable can capture them;
        // the button itself is built on the UI thread.
        final Activity act = activity;
        final int _Iconheight = Iconheight;
        final int _Iconwidth = Iconwidth;
        final int _getPaddingLeft = getPaddingLeft;
        final int _getPaddingTop = getPaddingTop;
        final int _getPaddingRight = getPaddingRight;
        final int _getPaddingBottom = getPaddingBottom;
        final boolean _isCanMove = isCanMove;

        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                MainButton.MemberButton(act, _isCanMove, _Iconheight, _Iconwidth, _getPaddingLeft, _getPaddingTop, _getPaddingRight, _getPaddingBottom);
            }
        });
    }

    /**
     * 打開會員中心按鈕 activity change
     *
     * @param newConfig : screen changed
     *
     *
     *
     */
    public static void onMButtonActConfigurationChanged(Configuration newConfig) {
        // Passes the new configuration straight to MainButton. The host activity has to forward
        // its own configuration changes here.
        MainButton.onConfigurationChanged(newConfig);
    }

    /**
     * Starts LoginService as an activity with no extras.
     */
    public static void StartQRCodeScan(Activity activity) {
        Intent i = new Intent(activity, LoginService.class);
        activity.startActivity(i);
    }


	/**
	 * Created at class load with the no-argument constructor, so it uses that thread's Looper. It
	 * ignores the message contents, then registers RunupListener, sets the static HttpConnect.sUrl
	 * and starts the request with this class's tag.
	 */
	private static Handler getConfigHandler = new Handler() {
        // 覆寫handleMessage() 方法
        @Override
        public void handleMessage(Message msg) {
        	// The listener is registered before the request starts, so the reply always has a
        	// receiver.
        	HttpConnect.register_Listener(RunupListener);
            HttpConnect.sUrl = CreateURL.CreateAppinfoURL(_context);
            HttpConnect.Gethttp(Funmilyframework.TAG);
            
        }

    };
    
    /**
     * Receives the app-info reply and records its outcome only in the static isError and isFinish
     * flags.
     */
    static HttpListener RunupListener = new HttpListener() {

		@Override
		public void onRequest(String Request, int ErrorCode) {
			// Both flags are reset first, so a reply never leaves values from an earlier request.
			isError = false;
			isFinish = false;
			if(Runup_Debug) {
				Log.d(TAG, Request);
        	}
			
			// Any positive ErrorCode counts as a failed request and skips parsing; zero or a
			// negative code goes on to parse the body.
			if (ErrorCode > 0) {
				isError = true;
				return;
			}
			// RequestHandle parses the app-info reply. A false result from it also marks an error,
			// so exactly one flag ends up true.
			if (RequestHandle.RequestAppInfoHandleDo(Request)) {
				isFinish = true;
			} else {
				isError = true;
			}	
		}

    };

}
