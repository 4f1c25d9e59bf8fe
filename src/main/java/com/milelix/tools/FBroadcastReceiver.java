/*
 * Passes each broadcast to Google Analytics' CampaignTrackingReceiver so campaign referral data is
 * recorded, then prints the intent's action and its utm_source extra.
 */
package com.milelix.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class FBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CampaignTrackingReceiver pReceiver = new CampaignTrackingReceiver();
		pReceiver.onReceive(context, intent);
		System.out.println( "FBroadcastReceiver : "  +intent.getAction());        
		System.out.println( "FBroadcastReceiver : "  +intent.getStringExtra("utm_source"));        
	}

}
