/*
 * Login callbacks on the game side: user identity with the runup fields, a server list keyed by
 * integer with first-login details, errors, and loading completion.
 */
package com.milelix.listener;

import java.util.TreeMap;

/**
 * basic login listener
 *
 */
public interface MilelixLoginListener {

    void onUserLogin(String openid, int sid, String runup_time, String runup_sign, String app_id);

    void SendServerList(TreeMap<Integer, String> serverList, Boolean first_login, int first_login_sid);

    void onError(String exception);

    void onLoadingComplete();

}
