// Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier), which cannot be
// had here: the advertising id is a name-based UUID of "adid:" + the package name; ad tracking is not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {
	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) {
		String id = UUID.nameUUIDFromBytes(("adid:" + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
		return new Info(id, false);
	}
}
