// Stand-in for the Milelix platform's game servers, part of the platform stand-in (MilelixStandIn), a sign-in service
// which cannot be had here: the server list of a multi-server game, the server ids it knows, the characters it keeps,
// and maintenance (the platform down).
package com.milelix.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MilelixStandInGame {
	// While set, the platform is down for maintenance: every request gets 503 (refused counts them).
	public static volatile boolean maintenance;
	public static volatile int refused;
	// The api of each game API request answered, oldest first.
	public static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	static void refuse(HttpExchange ex) throws IOException {
		refused++;
		MilelixStandIn.send(ex, 503, "text/plain", "Down for maintenance");
	}

	// server_list, each server naming the one new players start on (the newest), and userver: the player's servers, latest first
	static void serverList(JSONObject o, MilelixStandIn.Account a) throws JSONException {
		Map<String, String> servers = MilelixStandIn.servers;
		String newest = null;
		for (String sid : servers.keySet())
			newest = sid;
		JSONObject list = new JSONObject();
		int rank = servers.size();
		for (Map.Entry<String, String> s : servers.entrySet())
			list.put(String.valueOf(list.length()), new JSONObject().put("sid", s.getKey()).put("ser_name", s.getValue()).put("server_index", s.getKey())
					.put("protect", "0").put("rank", String.valueOf(rank--)).put("first_login", newest));
		List<String> used = new ArrayList<String>(a.sids);
		Collections.reverse(used);
		JSONArray userver = new JSONArray();
		for (String sid : used)
			if (servers.containsKey(sid))
				userver.put(Integer.parseInt(sid));
		o.put("server_list", list);
		if (userver.length() > 0)
			o.put("userver", userver);
	}

	// A multi-server game (server_mode 0) plays on the listed servers; a single-server game names its own (0: none yet).
	static boolean known(String sid) {
		return sid != null && sid.matches("\\d+") && (!"0".equals(MilelixStandIn.serverMode) || MilelixStandIn.servers.containsKey(sid));
	}

	// Whether the platform keeps, for its user uid, the character of game user id gameUid on that server.
	public static boolean hasRole(String uid, String server, String gameUid) {
		synchronized (MilelixStandIn.class) {
			for (MilelixStandIn.Account a : MilelixStandIn.accounts.values())
				if (a.uid.equals(uid))
					return a.roles.containsKey(server + ":" + gameUid);
			return false;
		}
	}
}
