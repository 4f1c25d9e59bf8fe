package com.milelix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.milelix.activity.LoginActivity;
import com.milelix.facebook.FacebookCore;
import com.milelix.standin.GoogleUserInfo;
import com.milelix.standin.MilelixStandInSocial;
import com.milelix.tools.FParame;

import java.time.Duration;

import jp.co.obranix.framework.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookGoogleLoginTest {
	Player.Heard heard = new Player.Heard();
	Activity host;

	@Before
	public void setUp() {
		Player.install();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		LoginManager.setStandInUser(null, null, null);
		FacebookCore.getInstance().logout();
		LoginActivity.isCanLoginGoogleGame = false;
		MilelixStandInSocial.defaults();
		GoogleUserInfo.failWith = 0;
	}

	static void googleAccount(String name) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
	}

	// The platform's login page of that mode, once the WebView was asked to load it
	static String shown(WebView page, String mode) {
		return Player.waitFor("the login page of mode " + mode, 15000,
				() -> Player.loadedUrl(page).matches(".*[?&]mode=" + mode + "(&.*|$)") ? Player.loadedUrl(page) : null);
	}

	// Its LOGIN link, then the member page's START_GAME: the open id
	String login(WebView page) {
		Player.tap(page, "LOGIN{");
		Player.idle(1000);
		Player.tap(page, "START_GAME");
		return Player.waitFor("onUserLogin", 10000, () -> heard.openid);
	}

	// The app's next start, which logs in by itself in the saved mode
	WebView restart() {
		heard.openid = null;
		Player.install();
		return Player.loginPage(Robolectric.buildActivity(Activity.class).setup().get(), heard);
	}

	static void reloaded(WebView page, String before) {
		Player.waitFor("the login page again", 5000, () -> Player.loadedUrl(page) != before);
		assertTrue(Player.loadedUrl(page).contains("mode=4"));
	}

	@Test
	public void facebookLoginFromTheLoginPageThenAutoLogin() {
		LoginManager.setStandInUser("1000123", "Alice Example", "alice@example.com");
		WebView page = Player.loginPage(host, heard);
		Player.tap(page, "/login/facebook.php");
		assertTrue(shown(page, "1").contains("fb_uid=1000123"));
		assertEquals("Alice Example", FacebookCore.getInstance().userInfoVo.name);
		String first = login(page);
		assertEquals("1", FParame.ReadPreferences(host, "mode"));

		WebView next = restart();
		assertTrue(shown(next, "1").contains("fb_uid=1000123"));
		assertEquals(first, login(next));
	}

	@Test
	public void facebookCancelOrErrorGoesBackToTheLoginPage() {
		WebView page = Player.loginPage(host, heard);
		String before = Player.loadedUrl(page);
		// nobody signed in to Facebook: the login is cancelled
		Player.tap(page, "/login/facebook.php");
		reloaded(page, before);
		before = Player.loadedUrl(page);
		// Facebook's login screen fails (request code 64206: the Facebook login)
		CallbackManager.deliver(LoginActivity._activity, 64206, Activity.RESULT_OK, new Intent(), new FacebookException("net::ERR_INTERNET_DISCONNECTED"));
		reloaded(page, before);
		assertNull(FParame.accessToken);
		assertNull(FParame._LoginData);
		before = Player.loadedUrl(page);
		// signed in, but the network drops before the profile comes
		LoginManager.setStandInUser("1000123", "Alice Example", "alice@example.com");
		Player.tap(page, "/login/facebook.php");
		Player.network(false);
		reloaded(page, before);
	}

	@Test
	public void googleLoginThroughTheAccountPickerThenAutoLogin() throws Exception {
		googleAccount("alice@gmail.com");
		WebView page = Player.loginPage(host, heard);
		Player.tap(page, "/login/google.php");
		Intent picker = Player.waitFor("the account picker", 5000, Player::nextIntent);
		shadowOf(LoginActivity._activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
				.putExtra(AccountManager.KEY_ACCOUNT_NAME, "alice@gmail.com").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
		String accountId = GoogleAuthUtil.getAccountId(host, "alice@gmail.com");
		assertTrue(shown(page, "2").contains("account_id=" + accountId));
		String first = login(page);
		assertEquals("alice@gmail.com", FParame.ReadPreferences(host, "gmail"));

		WebView next = restart();
		assertTrue(shown(next, "2").contains("account_id=" + accountId));
		assertEquals(first, login(next));
	}

	@Test
	public void googleProfileOutageGoesBackToTheLoginPage() {
		googleAccount("alice@gmail.com");
		WebView page = Player.loginPage(host, heard);
		// an empty profile, then an error status without a body
		for (int status : new int[] { 200, 503 }) {
			GoogleUserInfo.failWith = status;
			String before = Player.loadedUrl(page);
			Player.tap(page, "/login/google.php");
			Intent picker = Player.waitFor("the account picker", 5000, Player::nextIntent);
			shadowOf(LoginActivity._activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
					.putExtra(AccountManager.KEY_ACCOUNT_NAME, "alice@gmail.com").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
			reloaded(page, before);
		}
		assertNull(FParame._LoginData);
	}

	@Test
	public void googleGameIdLoginFromItsButton() {
		googleAccount("bob@gmail.com");
		WebView page = Player.loginPage(host, heard);
		Player.tap(page, "LOGINBUTTON{%22logintype%22:%226%22}");
		Activity games = Player.next("Google Play games", 5000);
		assertTrue(shown(page, "6").contains("uuid=" + Passport.GGameId));
		assertTrue(games.isFinishing());
		login(page);
		assertEquals(Passport.GGameId, FParame.ReadPreferences(host, "ggameId"));
	}

	@Test
	public void googlePickerCancelledOrNoAccountForGamesGoesBack() {
		WebView page = Player.loginPage(host, heard);
		shadowOf(page).setCanGoBack(true);
		Player.tap(page, "/login/google.php");
		Intent picker = Player.waitFor("the account picker", 5000, Player::nextIntent);
		shadowOf(LoginActivity._activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		Player.idle(200);
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		String before = Player.loadedUrl(page);
		Player.tap(page, "LOGINBUTTON{%22logintype%22:%226%22}");
		Activity games = Player.next("Google Play games", 5000);
		shadowOf(games).receiveResult(signIn(), Activity.RESULT_CANCELED, null);
		reloaded(page, before);
		assertTrue(games.isFinishing());
		assertNull(FParame._LoginData);

		// signing in on Play Games' screen goes on with the game id login
		Player.tap(page, "LOGINBUTTON{%22logintype%22:%226%22}");
		games = Player.next("Google Play games", 5000);
		Intent signIn = signIn();
		googleAccount("carol@gmail.com");
		shadowOf(games).receiveResult(signIn, Activity.RESULT_OK, new Intent());
		assertTrue(shown(page, "6").contains("uuid=" + Passport.GGameId));
	}

	// Google Play games' sign-in screen, asked for by the game id login
	static Intent signIn() {
		Intent signIn = Player.waitFor("the Play Games sign-in", 5000, Player::nextIntent);
		assertEquals("com.google.android.gms.common.SIGN_IN", signIn.getAction());
		return signIn;
	}

	// App info offers the auto-login (isautologin 1) on a device with a Google account and Play Games
	Dialog countdown() {
		MilelixStandInSocial.appSettings.put("isautologin", "1");
		googleAccount("bob@gmail.com");
		PackageInfo games = new PackageInfo();
		games.packageName = "com.google.android.play.games";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(games);
		Player.loginPage(host, heard);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void autoLoginCountdownStartsTheGameIdLogin() {
		Dialog dialog = countdown();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TextView text = dialog.findViewById(FParame.getId(host, "timetext"));
		assertTrue(text.getText().toString(), text.getText().toString().contains("秒將以 Google Game Id 登入"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		Player.next("Google Play games", 5000);
		assertFalse(dialog.isShowing());
		WebView page = Player.webView(LoginActivity._activity.getWindow().getDecorView());
		shown(page, "6");
	}

	@Test
	public void otherAccountButtonStopsTheCountdown() {
		Dialog dialog = countdown();
		long now = SystemClock.uptimeMillis();
		dialog.findViewById(FParame.getId(host, "loginbutton")).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertFalse(dialog.isShowing());
		assertNull(Player.nextIntent());
	}
}
