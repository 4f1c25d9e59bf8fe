package jp.co.obranix.framework;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

// Checks the device on each resume: a rooted device (su binary, test-keys build) or one with USB debugging on
// is reported to the engine and gets the kill dialog
final class CheatKiller implements Runnable {
	private static final String[] suPaths_ = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk" };

	public void run() {
		boolean isCheat = false;
		try {
			isCheat = isRooted() || isDebugMode();
		} catch (Throwable e) {
		}
		try {
			GameActivity.sendCheatDeviceReport(isCheat);
		} catch (Throwable e) {
		}
		if (isCheat) {
			EventQueue.postUIEvent(new UIEvent(UIEvent.TypeKillDialog));
		}
	}

	private static boolean isRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String p : suPaths_) {
			if (new File(p).exists()) {
				return true;
			}
		}
		return false;
	}

	private static boolean isDebugMode() {
		Activity activity = GameActivity.getActivity();
		return activity != null && Settings.Global.getInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
	}
}
