// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents), which cannot be had here: an analytics
// service; it keeps the events logged until flush() and writes them to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";
	private final String packageName;
	private final List<String> events = new ArrayList<String>();

	private AppEventsLogger(Context context) {
		packageName = context.getPackageName();
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger(context);
	}

	public static void activateApp(Context context) {
		Log.d(TAG, "activateApp " + context.getPackageName());
	}

	public synchronized void logEvent(String eventName) {
		events.add(eventName);
	}

	public synchronized void logEvent(String eventName, double valueToSum, Bundle parameters) {
		events.add(eventName + " " + valueToSum + " " + parameters);
	}

	public synchronized void flush() {
		for (String event : events) Log.d(TAG, packageName + " event: " + event);
		events.clear();
	}
}
