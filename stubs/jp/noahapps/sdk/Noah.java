// Stand-in for the Noah ad SDK (jp.noahapps.sdk), which cannot be had here: it offers nothing. connect() succeeds
// locally; banner, reward and review requests are answered NO_CONTENT; offer and banner wall intents are null.
// Answers go to the listener interfaces the connecting Activity implements, through the main looper.
package jp.noahapps.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Noah {
	public static final int NO_CONTENT = 800;
	public static final int SUCCESS = 900;
	public static final int FAILURE = 901;

	public interface OnConnectedListener {
		void onConnect(int result);
	}

	public interface OnDeletedListener {
		void onDelete(int result);
	}

	public interface On15minutesListener {
		void on15minutes();
	}

	public interface OnBannerViewListener {
		void onBannerView(int result, View view);
	}

	public interface OnReviewListener {
		void onReview(int result);
	}

	public interface OnRewardViewListener {
		void onRewardView(int result, View view);
	}

	public interface OnBannerListener {
		void onBanner(int result);
	}

	public interface OnCommittedListener {
		void onCommit(int result, String actionId);
	}

	public interface OnGUIDListener {
		void onGUID(int result);
	}

	private static final String TAG = "Noah";
	private static Activity activity;
	private static String noahId;
	private static boolean connected;

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "debug mode " + debug);
	}

	public static void setOfferWebViewOrientation(int orientation) {
	}

	public static void connect(Activity a, String appId, String key, int mode) {
		activity = a;
		noahId = UUID.nameUUIDFromBytes((appId + ":" + a.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
		connected = true;
		final Object l = a;
		post(() -> {
			if (l instanceof OnConnectedListener) ((OnConnectedListener) l).onConnect(SUCCESS);
		});
	}

	public static boolean isConnect() {
		return connected;
	}

	public static void onPause() {
		connected = false;
	}

	public static String getNoahID() {
		return connected ? noahId : null;
	}

	public static void commit(final String offerId) {
		final Object l = activity;
		final int result = connected ? SUCCESS : FAILURE;
		post(() -> {
			if (l instanceof OnCommittedListener) ((OnCommittedListener) l).onCommit(result, offerId);
		});
	}

	public static void setGUID(String guid) {
		final Object l = activity;
		final int result = connected ? SUCCESS : FAILURE;
		post(() -> {
			if (l instanceof OnGUIDListener) ((OnGUIDListener) l).onGUID(result);
		});
	}

	public static boolean getBannerFlag() {
		return false;
	}

	public static boolean getBannerWallFlag() {
		return false;
	}

	public static boolean getOfferFlag() {
		return false;
	}

	public static boolean hasNewOffer() {
		return false;
	}

	public static int getRewardNum() {
		return 0;
	}

	public static void setBannerEffect(int effect) {
	}

	public static void setRewardEffect(int effect) {
	}

	public static View getBanner(int type) {
		final Object l = activity;
		post(() -> {
			if (l instanceof OnBannerListener) ((OnBannerListener) l).onBanner(NO_CONTENT);
		});
		return new View(activity);
	}

	public static void closeBanner() {
	}

	public static void getRewardView() {
		final Object l = activity;
		post(() -> {
			if (l instanceof OnRewardViewListener) ((OnRewardViewListener) l).onRewardView(NO_CONTENT, null);
		});
	}

	public static void showReviewDialog() {
		final Object l = activity;
		post(() -> {
			if (l instanceof OnReviewListener) ((OnReviewListener) l).onReview(NO_CONTENT);
		});
	}

	public static Intent getOfferIntent(String uid, int orientation) {
		return null;
	}

	public static Intent getBannerWallIntent(int orientation) {
		return null;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
