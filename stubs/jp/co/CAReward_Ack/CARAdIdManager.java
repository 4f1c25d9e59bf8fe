// Stand-in for the CAReward SDK's CARAdIdManager (jp.co.CAReward_Ack), which cannot be had here: start() reads the
// advertising id (AdvertisingIdClient) and tells the listener, through the main looper, that it is ready.
// Status 0: the id was read; 1: not (yet).
package jp.co.CAReward_Ack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.co.cyberagent.adteck.SDK;

public class CARAdIdManager {
	private final Context context;
	private final SDK.Listener listener;
	private int status = 1;
	private String adId;
	private boolean limitAdTracking;

	private CARAdIdManager(Context context, SDK.Listener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static CARAdIdManager getInstance(Context context, SDK.Listener listener) {
		return new CARAdIdManager(context, listener);
	}

	public void start() {
		new Handler(Looper.getMainLooper()).post(() -> {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			adId = info.getId();
			limitAdTracking = info.isLimitAdTrackingEnabled();
			status = 0;
			listener.onSDKReady();
		});
	}

	public int getStatus() {
		return status;
	}

	public String getAdId() {
		return adId;
	}

	public boolean getLimitAdTrackingEnabled() {
		return limitAdTracking;
	}
}
