/*
 * Process-wide singleton that reports the pixel size and density of the activity passed to the
 * first getInstance call.
 */
package com.milelix.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenSize {
	private Activity activity;
	private static ScreenSize instance;

	private ScreenSize(Activity activity) {
		this.activity = activity;
	}

	public int getScreenWidth() {
		return this.activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	public int getScreenHeight() {
		return this.activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	public int getDensityDpi() {
		DisplayMetrics dMetrics = activity.getResources().getDisplayMetrics();
		return dMetrics.densityDpi;
	}

	public float getXDpi() {
		DisplayMetrics dMetrics = activity.getResources().getDisplayMetrics();
		return dMetrics.xdpi;
	}

	public float getYDpi() {
		DisplayMetrics dMetrics = activity.getResources().getDisplayMetrics();
		return dMetrics.ydpi;
	}

	/**
	 * Only the first call's activity is kept; later arguments are ignored, and that activity stays
	 * referenced as long as the instance exists.
	 */
	public static ScreenSize getInstance(Activity activity) {
		if (instance == null) {
			synchronized (ScreenSize.class) {
				if (instance == null) {
					instance = new ScreenSize(activity);
				}
			}
		}
		return instance;
	}
}
