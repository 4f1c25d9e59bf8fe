// Stand-in for the AppDriver SDK's ADAService (net.adways.appdriver.sdk), which cannot be had here: the offer wall
// it opens is an empty ADAOfferWallActivity (no offers).
package net.adways.appdriver.sdk;

import android.app.Activity;
import android.content.Intent;

public class ADAService {
	private static int siteId;

	public static void setup(Activity activity, int id, String key) {
		siteId = id;
	}

	public static void openOfferWall(Activity activity, int mediaId, String uid) {
		Intent intent = new Intent(activity, ADAOfferWallActivity.class);
		intent.putExtra("site_id", siteId);
		intent.putExtra("media_id", mediaId);
		intent.putExtra("user_id", uid);
		activity.startActivity(intent);
	}
}
