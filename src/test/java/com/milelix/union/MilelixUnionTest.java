package com.milelix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.milelix.standin.MilelixStandIn;
import com.milelix.standin.MilelixStandInUnion;
import com.milelix.tools.FParame;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.obranix.framework.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MilelixUnionTest {

	Player.Heard heard = new Player.Heard();
	Activity host;

	@Before
	public void setUp() {
		Player.install();
		// a partner game's process: no SDK splash before, so no mobile config yet
		FParame.AppinfoURL = null;
		FParame.loginUrlString = null;
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		MilelixStandIn.serverMode = "1";
		MilelixStandIn.servers.remove("2");
		MilelixStandInUnion.latestVersion = 1;
	}

	// The game's partner login: the partner login page over its screen
	WebView partnerPage(String uid) {
		MilelixUnion.Init(host, heard, uid);
		assertNotNull(host.findViewById(MilelixUnion.rootlayout.getId()));
		WebView page = MilelixUnion.ThisBrowser;
		String url = Player.waitFor("the partner login page", 20000, () -> Player.loadedUrl(page));
		assertTrue(url, url.contains("mode=5") && url.contains("token=" + uid));
		return page;
	}

	@Test
	public void partnerLoginOnOneServerGivesTheOpenIdAndResendsTheCharacter() {
		Player.tap(partnerPage("p-1001"), "LOGIN{");
		assertTrue(Player.waitFor("onUserLogin", 10000, () -> heard.openid).startsWith("mlx"));
		assertEquals(0, heard.sid);
		assertEquals("5", FParame._LoginData.get("mode"));
		// a character report the game could not send is sent again 20 s later
		String unsent = "CreateCharacter_" + FParame._LoginData.get("user_id") + "serverId_" + FParame._LoginData.get("sid");
		FParame.SavePreferences(host, unsent, "77");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		Player.waitFor("the character report", 10000, () -> "null".equals(FParame.ReadPreferences(host, unsent)));
	}

	@Test
	public void severalServersAreOfferedAndTheChosenOneLogsIn() {
		MilelixStandIn.serverMode = "0";
		MilelixStandIn.servers.put("2", "Server 2");
		Player.tap(partnerPage("p-2001"), "LOGIN{");
		assertEquals(2, Player.waitFor("the server list", 10000, () -> heard.servers).size());
		assertNull(heard.openid);
		MilelixUnion.SetServerId(2);
		Player.waitFor("onUserLogin", 10000, () -> heard.openid);
		assertEquals(2, heard.sid);
	}

	@Test
	public void aSingleServerIsTakenWithoutAList() {
		MilelixStandIn.serverMode = "0";
		Player.tap(partnerPage("p-2002"), "LOGIN{");
		Player.waitFor("onUserLogin", 10000, () -> heard.openid);
		assertEquals(1, heard.sid);
		assertNull(heard.servers);
	}

	@Test
	public void updateLinkOpensTheMarketAndTheOtpFormIsPosted() {
		MilelixStandInUnion.latestVersion = 2;
		Player.tap(partnerPage("p-3001"), "UPDATE{");
		Player.idle(200);
		assertNull(host.findViewById(MilelixUnion.rootlayout.getId()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 2 is out", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Player.idle(100);
		assertEquals("market://details?id=" + host.getPackageName(), Player.nextIntent().getDataString());

		String form = Player.fetch(MilelixStandIn.start() + "/union/otp.php?token=p-3001");
		MilelixUnion.GetOtpFormrequect(form);
		Matcher otp = Pattern.compile("name='otp' value='(\\d+)'").matcher(form);
		assertTrue(otp.find());
		Player.waitFor("the OTP post", 10000, () -> MilelixStandInUnion.otpPosted.contains(otp.group(1)));
	}
}
