package com.milelix.listener;

import java.util.TreeMap;

/**
 * basic login listener
 *
 */
public interface MilelixLoginListener {

    void onUserLogin(String uid, int userType, String accessToken, String user_name, String sid);

    void SendServerList(TreeMap<Integer, String> serverList, Boolean single, int default_sid);

    void onError(String exception);

    void onLoadingComplete();

}
