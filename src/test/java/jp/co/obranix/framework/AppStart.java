package jp.co.obranix.framework;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: `mvn -q test -Dtest=AppStart`. Launches RootActivity as Android's launcher would, with the
// Milelix platform stand-in on this machine, and plays a guest login through to the game screen.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Player.install();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("jp.co.obranix.framework", RootActivity.class.getName());
		Robolectric.buildActivity(RootActivity.class, launcher).setup();
		System.out.println("screen: RootActivity");
		Player.next("the splash", 5000);
		Activity login = Player.next("the login page", 20000);
		WebView page = Player.webView(login.getWindow().getDecorView());
		Player.tap(page, "LOGINBUTTON{%22logintype%22:%223%22}");
		Player.idle(1000);
		Player.tap(page, "LOGIN{");
		Player.idle(2000);
		Player.tap(page, "START_GAME");
		Activity game = Player.next("the game screen", 20000);
		Player.idle(1000);
		System.out.println("game running: " + !game.isFinishing());
	}
}
