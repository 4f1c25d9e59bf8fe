// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), which cannot be had here: each hit
// sent, merged with the tracker's own fields (&tid, &uid, &cd, ...), is kept in sentHits.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public synchronized void set(String key, String value) {
		fields.put(key, value);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		sentHits.add(hit);
		Log.d("GAv4", "hit " + hit);
	}
}
