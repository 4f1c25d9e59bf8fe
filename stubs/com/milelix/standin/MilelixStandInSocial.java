// Stand-in for the Milelix platform's Facebook and Google side (see MilelixStandIn): the app's back-end settings that
// app info hands out (Facebook share / invite content, Google game id auto-login), the Facebook and Google login pages
// (FacebookLoginURLCat, GoogleLoginURLCat: the login page of their mode) and the Facebook share / game request events.
package com.milelix.standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MilelixStandInSocial {
	// the app's settings in mobile_config; "isautologin" "1" offers the Google game id auto-login
	public static final Map<String, String> appSettings = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	// events reported (group fbevent, api share_invite): "uid type request_id [friends_num friends_ids]"
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	static {
		defaults();
	}

	public static void defaults() {
		appSettings.clear();
		appSettings.put("fb_share_title", "Obranix");
		appSettings.put("fb_share_url", "http://apps.milelix.com/" + MilelixStandIn.APP_ID);
		appSettings.put("fb_share_imageurl", "http://apps.milelix.com/" + MilelixStandIn.APP_ID + ".png");
		appSettings.put("fb_share_description", "Play Obranix with me");
		appSettings.put("fb_invite_title", "Obranix");
		appSettings.put("fb_invite_message", "Come and play Obranix with me");
	}

	// the mode a login page stands for when the request names none
	static String pageMode(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		return path.endsWith("/facebook.php") ? "1" : path.endsWith("/google.php") ? "2" : null;
	}

	// a share (type 1: request_id is the post) or a game request (type 2: to frends_num friends, ids frends_fbid)
	static boolean fbEvent(MilelixStandIn.Account a, Map<String, String> p) {
		String type = p.get("event_type"), id = p.get("request_id"), event = a.uid + " " + type + " " + id;
		if (id == null || !("1".equals(type) || "2".equals(type)))
			return false;
		if ("2".equals(type)) {
			String ids = p.get("frends_fbid") == null ? "" : p.get("frends_fbid");
			if (!String.valueOf(ids.split(",").length).equals(p.get("frends_num")) || ids.isEmpty())
				return false;
			event += " " + p.get("frends_num") + " " + ids;
		}
		events.add(event);
		return true;
	}
}
