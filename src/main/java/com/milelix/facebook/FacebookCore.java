/*
 * Wraps the Facebook SDK behind one shared instance from getInstance, covering login and logout,
 * app invites, game requests, link sharing and Graph API calls. Each dialog method creates a new
 * callbackManager, and login creates a new loginCallbackManager. The host activity must pass its
 * activity results to onActivityResult here for those callbacks to run, and onComplete drops both
 * managers. Game requests, sharing and invitable friends first test checkLogined, which looks only
 * at the accessToken field. If it is empty, they call login and continue in its onSuccess. Graph
 * requests run asynchronously with the accessToken field.
 */
package com.milelix.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.GameRequestContent.ActionType;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.milelix.facebook.callback.GetInvitableFriendCallback;
import com.milelix.facebook.callback.MyFacebookGameInviteCallback;
import com.milelix.facebook.callback.MyFacebookGetUserInfoCallback;
import com.milelix.facebook.callback.MyFacebookInviteCallback;
import com.milelix.facebook.callback.MyFacebookLoginCallback;
import com.milelix.facebook.callback.MyFacebookShareCallback;
import com.milelix.facebook.vo.UserInfoVo;
import com.milelix.listener.FacebookGameRequestListener;
import com.milelix.listener.FacebookGetInvitableFriendListener;
import com.milelix.listener.FacebookShareListener;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookCore {

    /**
     * Set only by init, and only when the SDK was not yet initialized; it stays null if the SDK
     * had been initialized before the first init call.
     */
    public Context context;
    protected static FacebookCore _instance;
    /**
     * Replaced by every invite, inviteGame and share call, so only the latest dialog's callback
     * receives results; it is kept until onComplete.
     */
    public CallbackManager callbackManager;
    /**
     * Created by each login call and set to null after it has received one activity result.
     */
    public CallbackManager loginCallbackManager;
    /**
     * Set true when login, inviteGame or share starts.
     */
    public static boolean isruning;

    /**
     * 当前登录用户的Token，未登录时为空
     */

    public AccessToken accessToken;

    /**
     * 用于保存用户的基本信息
     */
    public UserInfoVo userInfoVo;

    /**
     * 上一页/下一页可邀好友列表的URL
     */
    public String preInvitableFriendsURL = "";
    public String nextInvitableFriendsURL = "";

    /**
     * 每次获取可邀好友列表的个数
     */
    public int pageSize = 5;

    /**
     * Protected; getInstance creates the shared instance, which starts with an empty UserInfoVo.
     */
    protected FacebookCore() {
        userInfoVo = new UserInfoVo();
    }

    /**
     * 初始化方法
     *
     * @param context
     */
    public void init(Context context) {
        // Runs only when the SDK is not initialized yet, so a second init call changes nothing,
        // including context.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
            FacebookSdk.setIsDebugEnabled(true);
            this.context = context;
        }
    }

    /**
     * 用于用户登录授权。
     *
     * @param activity
     * @param callback
     */
    public void login(Activity activity, final FacebookCallback<LoginResult> callback) {
        isruning = true;
        try {
            LoginManager loginManager = LoginManager.getInstance();
            // A new manager per login, registered on the shared LoginManager; a null callback
            // falls back to MyFacebookLoginCallback.
            loginCallbackManager = CallbackManager.Factory.create();
            if (callback == null) {
                loginManager.registerCallback(loginCallbackManager, new MyFacebookLoginCallback());
            } else {
                loginManager.registerCallback(loginCallbackManager, callback);
            }
            // Asks for public_profile and user_friends; the result reaches the callback only when
            // onActivityResult forwards it to loginCallbackManager.
            loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
        } catch (Exception e) {
            // Exceptions while starting the login go to callback.onError; with a null callback
            // they are dropped.
            if (callback != null) {
                callback.onError(new FacebookException(e.toString()));
            }
        }
    }

    public void logout() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
        // Clears the stored token and user data, so checkLogined returns false until a new token
        // is stored.
        accessToken = null;
        userInfoVo = new UserInfoVo();
    }

    /**
     * 用于应用邀请即 AppInviteDialog
     */
    public boolean invite(Activity activity, String applicationLinkURL, String previewImageURL,
                          final FacebookCallback<AppInviteDialog.Result> callback) {
        try {
            // Returns true only when the dialog can be shown and no exception was thrown while
            // starting it; any exception is swallowed and gives false.
            if (AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(applicationLinkURL).setPreviewImageUrl(previewImageURL)
                        .build();
                AppInviteDialog dialog = new AppInviteDialog(activity);

                // The new manager replaces any earlier one, and a null callback falls back to
                // MyFacebookInviteCallback.
                callbackManager = CallbackManager.Factory.create();
                if (callback == null) {
                    dialog.registerCallback(callbackManager, new MyFacebookInviteCallback());
                } else {
                    dialog.registerCallback(callbackManager, callback);
                }
                AppInviteDialog.show(activity, content);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 用于游戏邀请即GameRequestDialog
     */
    public boolean inviteGame(Activity activity, String messageStr, final FacebookCallback<MyGameRequestDialog.Result> callback,
                              String title, String data, String to, final FacebookGameRequestListener mListener) {
        // Delegates with no object id and no action type.
        return inviteGame(activity, messageStr, callback, title, data, to, null, null, mListener);
    }

    /**
     * 用于游戏邀请即GameRequestDialog
     */
    public boolean inviteGame(final Activity activity, String messageStr,
                              final FacebookCallback<MyGameRequestDialog.Result> callback, String title, String data, String to,
                              String objectId, ActionType actionType, final FacebookGameRequestListener mListener) {
        try {
            isruning = true;
            if (GameRequestDialog.canShow()) {
                GameRequestContent.Builder builder = new GameRequestContent.Builder();
                builder = builder.setMessage(messageStr);
                // Optional fields are left off the request when null or empty.
                if (!isEmpty(to)) {
                    builder = builder.setTo(to);
                }
                if (!isEmpty(title)) {
                    builder = builder.setTitle(title);
                }
                if (!isEmpty(data)) {
                    builder = builder.setData(data);
                }
                // SEND and ASKFOR need an object id. For example, ASKFOR with a null or empty id
                // throws here, so the catch below reports "object_id is empty!" to mListener and
                // returns false.
                if ((ActionType.SEND.equals(actionType) || ActionType.ASKFOR.equals(actionType))
                        && (objectId == null || objectId.length() < 1)) {
                    throw new FacebookException("object_id is empty!");
                }
                // An object id without an action type defaults to SEND. Because the check above
                // ran with a null type, an empty id also passes and is sent with SEND.
                if (objectId != null && actionType == null) {
                    actionType = ActionType.SEND;
                }
                if (objectId != null)
                    builder = builder.setObjectId(objectId);
                if (actionType != null) {
                    builder = builder.setActionType(actionType);
                }
                final GameRequestContent content = builder.build();
                // The branches differ only in the callback: with none given,
                // MyFacebookGameInviteCallback reports to mListener; otherwise the given callback
                // receives the results.
                if (callback == null) {
                    callbackManager = CallbackManager.Factory.create();
                    final MyGameRequestDialog dialog = new MyGameRequestDialog(activity);
                    dialog.registerMyCallback(callbackManager, new MyFacebookGameInviteCallback(mListener));
                    // Without a stored token the dialog is shown from the login success callback,
                    // so a canceled or failed login never shows it; true is returned either way.
                    if (!checkLogined()) {
                        login(activity, new MyFacebookLoginCallback() {

                            @Override
                            public void onSuccess(LoginResult loginResult) {

                                super.onSuccess(loginResult);
                                dialog.show(content);
                            }

                        });
                    } else {
                        dialog.show(content);
                    }
                } else {
                    callbackManager = CallbackManager.Factory.create();
                    final MyGameRequestDialog dialog = new MyGameRequestDialog(activity);
                    dialog.registerMyCallback(callbackManager, callback);
                    if (!checkLogined()) {
                        login(activity, new MyFacebookLoginCallback() {

                            @Override
                            public void onSuccess(LoginResult loginResult) {

                                super.onSuccess(loginResult);
                                dialog.show(content);
                            }

                        });
                    } else {
                        dialog.show(content);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            // Any exception, including the object id check, goes to mListener with its message,
            // and false is returned.
            if (mListener != null) {
                mListener.onError(e.getMessage());
            }
        }
        return false;
    }

    /**
     * 用于分享即 ShareLinkContent
     */
    public boolean share(String contentTitle, String contentDesp, String contentUrl,
                         String imageUrl, final Activity activity,
                         final FacebookCallback<Sharer.Result> callback, final FacebookShareListener mListener) {
        isruning = true;
        // Delegates with no people, place or ref; the delegate sets isruning again.
        return share(contentTitle, contentDesp, contentUrl, imageUrl, activity, callback, null, null, null, mListener);
    }

    /**
     * 用于分享即 ShareLinkContent
     *
     * @param activity
     * @param callback 回调函数
     */
    public boolean share(String contentTitle, String contentDesp, String contentUrl,
                         String imageUrl, final Activity activity,
                         final FacebookCallback<Sharer.Result> callback, List<String> peopleIds, String placeId,
                         String ref, final FacebookShareListener mListener) {
        isruning = true;
        try {
            // The manager and callback are set up before canShow is checked, so even a false
            // result replaces the previous callbackManager.
            callbackManager = CallbackManager.Factory.create();
            final ShareDialog dialog = new ShareDialog(activity);
            if (callback == null) {
                dialog.registerCallback(callbackManager, new MyFacebookShareCallback(mListener));
            } else {
                dialog.registerCallback(callbackManager, callback);
            }

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // A null imageUrl is allowed, but a null contentUrl makes Uri.parse throw; the
                // exception is swallowed and share returns false.
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                        .setContentTitle(contentTitle).setContentDescription(contentDesp)
                        .setContentUrl(Uri.parse(contentUrl)).setImageUrl(imageUrl == null ? null : Uri.parse(imageUrl));
                // Null peopleIds and empty placeId or ref are left off the content.
                if (peopleIds != null) {
                    builder = builder.setPeopleIds(peopleIds);
                }
                if (!isEmpty(placeId)) {
                    builder = builder.setPlaceId(placeId);
                }
                if (!isEmpty(ref)) {
                    builder = builder.setRef(ref);
                }
                final ShareLinkContent content = builder.build();
                // Without a stored token the dialog is shown only after login succeeds; true is
                // returned as soon as the login starts.
                if (!checkLogined()) {
                    login(activity, new MyFacebookLoginCallback() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {

                            super.onSuccess(loginResult);
                            dialog.show(content);
                        }

                    });
                } else {
                    dialog.show(content);
                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both managers receive the same result; callbackManager stays until onComplete.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (loginCallbackManager != null) {
            loginCallbackManager.onActivityResult(requestCode, resultCode, data);
            // The login manager is dropped after its first result, so later dialog results are not
            // also fed to an old login callback.
            loginCallbackManager = null;
        }
    }

    /**
     * Drops both managers; results arriving afterwards are ignored by onActivityResult.
     */
    public void onComplete() {
        callbackManager = null;
        loginCallbackManager = null;
    }

    /**
     * 获取用户信息
     *
     * @param accessToken
     * @param fields
     */
    public void getUserInfo(AccessToken accessToken, String fields) {
        // A null token falls back to the stored one, and empty fields fall back to the default
        // field list.
        if (accessToken == null) {
            accessToken = this.accessToken;
        }
        if (isEmpty(fields)) {
            fields = "id,name,link,gender,email,picture,locale";
        }
        MyFacebookGetUserInfoCallback callback = new MyFacebookGetUserInfoCallback();
        // Sent asynchronously; the response goes to MyFacebookGetUserInfoCallback.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, callback);
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static FacebookCore getInstance() {
        // Created on the first call and returned unchanged afterwards.
        if (_instance == null) {
            _instance = new FacebookCore();
        }
        return _instance;
    }

    /**
     * Requests one page of pageSize entries, five by default. Without a stored token it logs in
     * first and forwards cancel or error to mListener. The response goes to
     * GetInvitableFriendCallback.
     */
    public void getInvitableFriends(final Activity mActivity, final FacebookGetInvitableFriendListener mListener) {
        final Bundle bundle = new Bundle();
        bundle.putInt("limit", pageSize);
        final GraphRequest.Callback callback = new GetInvitableFriendCallback(mListener);
        if (!checkLogined()) {
            login(mActivity, new MyFacebookLoginCallback() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    super.onSuccess(loginResult);
                    // Goes through getInstance, so the request uses the shared instance's
                    // accessToken.
                    FacebookCore.getInstance().api("/me/invitable_friends", bundle, callback);
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException exception) {
                    super.onError(exception);
                    if (mListener != null) {
                        mListener.onError(exception.getMessage());
                    }
                }
            });
        } else {
            api("/me/invitable_friends", bundle, callback);
        }
    }

    /**
     * GET request to graphPath with bundle as query parameters, using the stored accessToken,
     * which may be null.
     */
    public void api(String graphPath, Bundle bundle, GraphRequest.Callback callback) {
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, graphPath, callback);
        request.setParameters(bundle);
        request.executeAsync();
    }

    /**
     * POST request sending graphObject to graphPath with the stored accessToken.
     */
    public void api(String graphPath, JSONObject graphObject, GraphRequest.Callback callback) {
        GraphRequest request = GraphRequest.newPostRequest(accessToken, graphPath, graphObject, callback);
        request.executeAsync();
    }

    /**
     * 用于判断用户当前是否已登录授权
     */
    public boolean checkLogined() {
        // Checks only the field set in this class, not the SDK's current token.
        return (accessToken != null);
    }

    public boolean isEmpty(String str) {
        // Only null and "" count as empty; a string of spaces does not.
        return (str == null || "".equals(str));
    }

    /**
     * Turns a query string into a bundle. For example, a?b=1&c=x%20y gives b="1" and c="x y".
     * Without a "?" the whole string is parsed as the query.
     */
    public Bundle parseURL(String url) {
        Bundle bundle = new Bundle();
        if (!isEmpty(url)) {
            int index = url.indexOf("?");
            if (index != -1) {
                url = url.substring(index + 1);
            }
            String[] a = url.split("&");
            String key;
            String val;
            for (String s : a) {
                index = s.indexOf("=");
                // Pieces with no "=" or starting with "=" are skipped. A value may contain further
                // "=" because the split is at the first one.
                if (index > 0) {
                    key = s.substring(0, index);
                    val = s.substring(index + 1);
                    // If decoding fails, the undecoded key and value are kept.
                    try {
                        key = URLDecoder.decode(key, "UTF-8");
                        val = URLDecoder.decode(val, "UTF-8");
                    } catch (Exception e) {
                    }
                    // A repeated key overwrites the earlier value.
                    bundle.putString(key, val);
                }

            }
        }
        return bundle;
    }
}
