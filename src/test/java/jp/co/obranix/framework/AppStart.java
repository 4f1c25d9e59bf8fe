package jp.co.obranix.framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start: `mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`. Launches RootActivity as
// Android's launcher would, with the Milelix platform stand-in on this machine, and plays a guest login
// through to the game screen, printing each screen, page, tap and what reaches the engine.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Player.install();
		GameActivity game = Player.startGame();
		Player.idle(1000);
		System.out.println("game running: " + !game.isFinishing());
	}
}
