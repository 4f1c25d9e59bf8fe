// Stand-in for Google Analytics (com.google.android.gms.analytics), which cannot be had here: one instance per
// application context; its trackers keep the hits sent.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static final Map<Context, GoogleAnalytics> instances = new HashMap<Context, GoogleAnalytics>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		Context app = context.getApplicationContext();
		GoogleAnalytics ga = instances.get(app);
		if (ga == null) {
			ga = new GoogleAnalytics();
			instances.put(app, ga);
		}
		return ga;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
