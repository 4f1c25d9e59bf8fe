package com.milelix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.milelix.main.Funmilyframework;

import java.util.List;
import java.util.Map;

import jp.co.obranix.framework.GameActivity;
import jp.co.obranix.framework.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ADTrackerTest {

	@Before
	public void setUp() {
		Player.install();
	}

	// What the analytics (tag GAv4) or app-events (AppEventsLogger) stand-in logged, matching the pattern
	static String logged(String tag, String pattern) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.matches(".*" + pattern + ".*"))
				return item.msg;
		throw new AssertionError("nothing like " + pattern + " in " + ShadowLog.getLogsForTag(tag));
	}

	@Test
	public void gameEventsReachAnalyticsAndAppEvents() {
		GameActivity game = Player.startGame();
		String sign = "&el=" + Funmilyframework.Game_Sign, uid = FParame._LoginData.get("user_id");
		assertTrue(logged("GAv4", "&ec=StartGame[,}]").contains(sign));
		assertTrue(logged("GAv4", "&ec=LoginGame[,}]").contains(sign));
		String user = logged("GAv4", "&ec=UX[,}]");
		assertTrue(user, user.contains("&uid=" + uid) && user.contains("&ea=" + uid));
		Funmilyframework.CreateCharacterForAD(game);
		assertTrue(logged("GAv4", "&ec=CreateRole[,}]").contains(sign));
		// a purchase, as IapClass reports it
		ADTracker.SendGooglePURCHASED("gem_100", "300");
		String pay = logged("GAv4", "&ec=Pay[,}]");
		assertTrue(pay, pay.contains(sign) && pay.contains("&ev=300"));
		logged("AppEventsLogger", "event: LoginGame$");
		logged("AppEventsLogger", "event: CreateRole$");
		logged("AppEventsLogger", "event: Pay 300.0 .*fb_mobile_purchase=gem_100.*");
	}

	@Test
	public void adWordsConversionsAndTheInstallReferrer() {
		GameActivity game = Player.startGame();
		AdWordsConversionReporter.reports.clear();
		AdWordsAutomatedUsageReporter.enabled.clear();
		ADTracker.GoogleAdWords(game, "987654321", "signup", "1.00");
		// the update of this version is reported once
		ADTracker.GoogleAppUpdate(game, "987654321", "update", "987654321");
		ADTracker.GoogleAppUpdate(game, "987654321", "update", "987654321");
		assertEquals(List.of("987654321 label=signup value=1.00 repeatable=true", "987654321 label=update value=0 repeatable=true"),
				AdWordsConversionReporter.reports);
		assertEquals(List.of("987654321", "987654321"), AdWordsAutomatedUsageReporter.enabled);
		ADTracker.GoogleReportWithConversionId(game, Map.of("screen", "shop"), "987654321");
		assertTrue(AdWordsRemarketingReporter.reports.contains("987654321 {screen=shop}"));

		// Google Play hands the install referrer to the app
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(game.getPackageName())
				.putExtra("referrer", "utm_source=milelix&utm_medium=banner"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=milelix&utm_medium=banner", CampaignTrackingReceiver.referrer);
	}
}
