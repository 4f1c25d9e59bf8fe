/*
 * Application subclass that stores itself in a static field during onCreate, so other code can
 * reach the app context through getInstance, and that lazily creates one shared Google Analytics
 * tracker.
 */
package com.milelix.tools;

import android.annotation.SuppressLint;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

@SuppressLint("NewApi")
public class GooglemTracker extends Application{
	
	private  Tracker mTracker;	
	private static GooglemTracker instance;
	
	/**
	 * Synchronized so that two first calls at the same time still create only one tracker.
	 */
	public synchronized Tracker getDefaultTracker(){	
		if( mTracker == null ){
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this); 
			mTracker = analytics.newTracker("UA-XXXXXXXX-X");
		}

		return mTracker;
	}
	
	/**
	 * Returns null until the framework has run onCreate.
	 */
	public static GooglemTracker getInstance(){
		return instance;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {

			super.onCreate();
			instance = this;	
		}

}
