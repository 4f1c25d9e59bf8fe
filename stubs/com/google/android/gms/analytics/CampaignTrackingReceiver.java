// Stand-in for Google Analytics' CampaignTrackingReceiver (com.google.android.gms.analytics), which cannot be had
// here: keeps the install referrer it receives.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	public static volatile String referrer;

	@Override
	public void onReceive(Context context, Intent intent) {
		referrer = intent.getStringExtra("referrer");
	}
}
