package jp.co.obranix.framework;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

// The game's GCM service: SENDER_ID is the sender (Google API project number) GameActivity registers the
// device with for push messages; a message delivered to the service is logged
public class GCMIntentService extends IntentService {
	public static final String SENDER_ID = "318245776069";

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("GCMIntentService", "message " + (intent == null ? null : intent.getExtras()));
	}
}
