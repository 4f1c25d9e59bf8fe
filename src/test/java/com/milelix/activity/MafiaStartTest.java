package com.milelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.milelix.main.Funmilyframework;
import com.milelix.standin.MilelixStandInGame;
import com.milelix.tools.FParame;

import java.time.Duration;

import jp.co.obranix.framework.Player;
import jp.co.obranix.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MafiaStartTest {

	@Before
	public void setUp() {
		Player.install();
		// a fresh process: no config, no app info yet
		FParame.AppinfoURL = null;
		FParame.loginUrlString = null;
		Funmilyframework.isFinish = false;
		Funmilyframework.isError = false;
	}

	// The video splash, launched by the game
	static mafiaStartActivity splash() {
		return Player.launch(new Intent(RuntimeEnvironment.getApplication(), mafiaStartActivity.class));
	}

	static void loginPageOpens() {
		Activity login = Player.next("the login page", 20000);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(Player.loadedUrl(Player.webView(login.getWindow().getDecorView())).startsWith(FParame.loginUrlString + "?"));
	}

	@Test
	public void videoSplashFallsBackToTheLogoLoadsTheConfigAndOpensTheLoginPage() {
		mafiaStartActivity splash = splash();
		VideoView video = Player.find(splash.getWindow().getDecorView(), VideoView.class);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.opening));
		// the blank placeholder does not play: the player reports its error, as a device's would
		shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertNull(video.getParent());
		assertEquals(View.VISIBLE, splash.findViewById(1).getVisibility());
		loginPageOpens();
	}

	@Test
	public void retryAfterNoNetworkStartsOver() {
		Player.network(false);
		mafiaStartActivity splash = splash();
		Player.idle(200);
		assertEquals("網絡連接異常", ShadowToast.getTextOfLatestToast());
		ImageButton retry = Player.find(splash.getWindow().getDecorView(), ImageButton.class);
		assertEquals(View.VISIBLE, retry.getVisibility());

		Player.network(true);
		Player.press(retry, 10, 10);
		assertEquals(View.GONE, retry.getVisibility());
		loginPageOpens();
	}

	@Test
	public void retryAfterARefusedAppInfoGoesOnToTheLoginOnOneTap() {
		mafiaStartActivity splash = Player.launchThenPlatformDown(new Intent(RuntimeEnvironment.getApplication(), mafiaStartActivity.class));
		ImageButton retry = Player.find(splash.getWindow().getDecorView(), ImageButton.class);
		Player.waitFor("the retry button", 20000, () -> retry.getVisibility() == View.VISIBLE);
		assertEquals("Data Error", ShadowToast.getTextOfLatestToast());

		MilelixStandInGame.maintenance = false;
		Player.press(retry, 10, 10);
		// the splash checks again 300 ms after the tap, before the platform has answered
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		loginPageOpens();
	}
}
