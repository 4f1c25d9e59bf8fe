package com.milelix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.milelix.activity.LoginActivity;
import com.milelix.activity.StartActivity;
import com.milelix.standin.MilelixStandInGame;
import com.milelix.tools.FParame;

import jp.co.obranix.framework.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	Player.Heard heard = new Player.Heard();
	Activity host;

	@Before
	public void setUp() {
		Player.install();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	String saved(String key) {
		return FParame.ReadPreferences(host, key);
	}

	@Test
	public void splashLoadsConfigAndOpensTheLoginPage() {
		WebView page = Player.loginPage(host, heard);
		assertTrue(Player.loadedUrl(page), Player.loadedUrl(page).contains("method=firstLogin"));
		assertNotNull(com.milelix.main.Funmilyframework.Game_Sign);
	}

	@Test
	public void noNetworkShowsTheRetryButtonAndRetryStartsOver() {
		Player.network(false);
		com.milelix.main.Funmilyframework.Init(host, heard);
		StartActivity splash = Player.next("the splash", 5000);
		Player.idle(200);
		assertEquals("網絡連接異常", ShadowToast.getTextOfLatestToast());
		ImageButton retry = Player.find(splash.getWindow().getDecorView(), ImageButton.class);
		assertEquals(View.VISIBLE, retry.getVisibility());

		Player.network(true);
		Player.press(retry, 10, 10);
		assertEquals(View.GONE, retry.getVisibility());
		Activity login = Player.next("the login page after retry", 20000);
		assertEquals("LoginActivity", login.getClass().getSimpleName());
	}

	@Test
	public void retryAfterARefusedAppInfoOpensTheLoginPageOnOneTap() {
		com.milelix.main.Funmilyframework.Init(host, heard);
		StartActivity splash = Player.launchThenPlatformDown(Player.waitFor("the splash", 5000, Player::nextIntent));
		ImageButton retry = Player.find(splash.getWindow().getDecorView(), ImageButton.class);
		Player.waitFor("the retry button", 20000, () -> retry.getVisibility() == View.VISIBLE);
		assertEquals("Data Error", ShadowToast.getTextOfLatestToast());

		MilelixStandInGame.maintenance = false;
		Player.press(retry, 10, 10);
		Activity login = Player.next("the login page after one retry", 20000);
		assertEquals("LoginActivity", login.getClass().getSimpleName());
	}

	@Test
	public void guestLoginSavesTokensAndStartGameGivesTheOpenId() {
		WebView page = Player.loginPage(host, heard);
		Player.guestLogin(page);
		Player.waitFor("onUserLogin", 10000, () -> heard.openid);
		assertEquals("3", saved("mode"));
		assertEquals(FParame._LoginData.get("login_token"), saved("login_token"));
		assertTrue(heard.openid.startsWith("mlx"));
		assertEquals("10010001", heard.appId);
		assertNotNull(heard.sign);
		// the login payload's tokens stay out of the system log
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MilelixPassport"))
			assertFalse(item.msg, item.msg.contains(FParame._LoginData.get("login_token")));
	}

	@Test
	public void platformAccountLogsInThroughTheForm() {
		WebView page = Player.loginPage(host, heard);
		Player.tap(page, "LOGINBUTTON{%22logintype%22:%224%22}");
		Player.idle(500);
		assertTrue(Player.loadedUrl(page).contains("mode=4"));
		assertFalse(page.getSettings().getSavePassword());
		Player.submit(page, "LOGIN{", "account", "alice", "password", "secret");
		Player.idle(1000);
		assertEquals("4", saved("mode"));
		Player.tap(page, "START_GAME");
		Player.waitFor("onUserLogin", 10000, () -> heard.openid);
	}

	@Test
	public void answerWithAWrongSignatureEndsInTheErrorMessage() {
		WebView page = Player.loginPage(host, heard);
		Player.tap(page, "LOGINBUTTON{%22logintype%22:%223%22}");
		Player.idle(500);
		String html = Player.fetch(Player.loadedUrl(page));
		String login = null;
		for (String link : Player.links(html)) {
			if (link.contains("LOGIN{")) {
				login = link.replaceFirst("%22uid%22:%22(\\d+)%22", "%22uid%22:%22999$1%22");
			}
		}
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, login);
		Player.idle(200);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("App Key Error", shadowOf(dialog).getMessage().toString());
		assertNull(FParame._LoginData);
		assertNull(saved("login_token"));
	}

	@Test
	public void nextStartLogsInWithTheSavedToken() {
		Player.guestLogin(Player.loginPage(host, heard));
		Player.waitFor("onUserLogin", 10000, () -> heard.openid);
		String first = heard.openid;

		heard.openid = null;
		Player.install();
		WebView page = Player.loginPage(Robolectric.buildActivity(Activity.class).setup().get(), heard);
		assertTrue(Player.loadedUrl(page).contains("method=tokenLogin"));
		Player.tap(page, "LOGIN{");
		Player.idle(1000);
		Player.tap(page, "START_GAME");
		assertEquals(first, Player.waitFor("onUserLogin", 10000, () -> heard.openid));
	}

	@Test
	public void switchAccountLogsOut() {
		WebView page = Player.loginPage(host, heard);
		Player.tap(page, "LOGINBUTTON{%22logintype%22:%223%22}");
		Player.idle(500);
		Player.tap(page, "LOGIN{");
		Player.idle(1000);
		Player.tap(page, "SWITCH_ACCOUNT");
		Player.idle(500);
		assertNull(FParame._LoginData);
		assertFalse(saved("login_token") != null && !saved("login_token").equals("-1"));
		assertTrue(Player.loadedUrl(page).contains("method=firstLogin"));
	}

	@Test
	public void backOnThePlatformsOwnSiteReturnsToItsStartPage() {
		WebView page = Player.loginPage(host, heard);
		// a link to the platform's bare domain
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://milelix.com/news/");
		LoginActivity._activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(FParame.BasicUrl, Player.loadedUrl(page));
	}

	@Test
	public void updateShowsThePromptWithTheGivenUrl() {
		WebView page = Player.loginPage(host, heard);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, FParame.sdkCall
				+ "UPDATE{%22update_msg%22:%22New version%22,%22update_url%22:%22market://details?id=jp.co.obranix.framework%22}");
		Player.idle(200);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent market = Player.waitFor("the market", 2000, Player::nextIntent);
		assertEquals("market://details?id=jp.co.obranix.framework", market.getDataString());
	}
}
