package jp.co.obranix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Before
	public void setUp() {
		Player.install();
	}

	static void touch(GameActivity game, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void gameStartsAfterLoginOnTheEngine() {
		GameActivity game = Player.startGame();
		Player.idle(300);
		assertTrue(Player.engineHeard("onCreateNDK("));
		assertTrue(Player.engineHeard("onStartNDK("));
		assertTrue(Player.engineHeard("onUITimerNDK()"));
		assertTrue(GameActivity.MilelixGameAccount.startsWith("mlx"));
		assertFalse(game.isFinishing());
		// the floating member button is on the game screen
		ImageButton bar = Player.find(game.getWindow().getDecorView(), ImageButton.class);
		assertNotNull(bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void touchesAndKeysReachTheEngine() {
		GameActivity game = Player.startGame();
		touch(game, MotionEvent.ACTION_DOWN, 200, 150);
		touch(game, MotionEvent.ACTION_MOVE, 220, 160);
		touch(game, MotionEvent.ACTION_UP, 220, 160);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Player.waitFor("the key up", 3000, () -> Player.engineHeard("onKeyUpNDK(82)"));
		assertTrue(Player.engineHeard("onTouchDownNDK(0, 200, 150)"));
		assertTrue(Player.engineHeard("onTouchMoveNDK(0, 220, 160)"));
		assertTrue(Player.engineHeard("onTouchUpNDK(0, 220, 160)"));
		assertTrue(Player.engineHeard("onKeyDownNDK(82)"));
	}

	@Test
	public void pauseSuspendsAndResumeResumesTheEngine() {
		Player.startGame();
		Player.controller.pause();
		assertTrue(Player.engineHeard("onSuspendNDK()"));
		Player.engine.clear();
		Player.controller.resume();
		Player.waitFor("the engine to resume again", 5000, () -> Player.engineHeard("onResumeNDK("));
	}

	@Test
	public void terminateEndsTheGame() {
		GameActivity game = Player.startGame();
		Utils.terminate();
		Player.waitFor("the game to end", 3000, game::isFinishing);
		assertTrue(Player.engineHeard("onEndNDK()"));
	}

	@Test
	public void viewLinkWhileRunningBecomesTheLinkParameter() {
		Player.startGame();
		Player.controller.pause();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obranix://open/event/123"))
				.setClassName(RuntimeEnvironment.getApplication(), RootActivity.class.getName());
		RootActivity again = Robolectric.buildActivity(RootActivity.class, link).setup().get();
		assertTrue(again.isFinishing());
		Player.engine.clear();
		Player.controller.resume();
		Player.waitFor("the link parameter", 5000, () -> Player.engineHeard("onResumeNDK(event/123)"));
	}

	@Test
	public void backKeyOnRootActivityEndsTheApp() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		root.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(root.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
