package jp.co.obranix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.milelix.activity.WebActivity;
import com.milelix.main.Funmilyframework;
import com.milelix.standin.MilelixStandInGame;
import com.milelix.tools.FParame;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The engine's character commands (Utils.charaCreatw) in a single-server game.
@RunWith(RobolectricTestRunner.class)
public class CharacterTest {

	@Before
	public void setUp() {
		Player.install();
		Player.newDevice();
	}

	@Test
	public void engineCommandsSetTheServerAndReportCharacters() {
		Player.startGame();
		assertTrue(Funmilyframework.isFirstLogin());
		String uid = FParame._LoginData.get("user_id");

		// a character before the server id: the report waits while sid is 0
		Utils.charaCreatw("Hero", 77);
		Player.idle(300);
		Utils.charaCreatw(Utils.serverIdCommand, 3);
		Player.waitFor("server id 3", 10000, () -> "3".equals(FParame._LoginData.get("sid")));
		assertFalse(MilelixStandInGame.hasRole(uid, "3", "77"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Player.waitFor("the character on server 3", 10000, () -> MilelixStandInGame.hasRole(uid, "3", "77"));
		assertTrue(Funmilyframework.isFirstLogin());

		// the multi-server form names its server; while the platform is down the report is sent again
		MilelixStandInGame.maintenance = true;
		int refused = MilelixStandInGame.refused;
		Funmilyframework.CreateCharacter("Hero", 78, 4);
		Player.waitFor("a refused report", 10000, () -> MilelixStandInGame.refused > refused);
		MilelixStandInGame.maintenance = false;
		Player.waitFor("the character on server 4", 40000, () -> MilelixStandInGame.hasRole(uid, "4", "78"));

		Utils.charaCreatw(Utils.playWebCommand, 0);
		Intent web = Player.waitFor("the points page", 5000, Player::nextIntent);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://mobile.milelix.com/points/pay?package=jp.co.obranix.framework", WebActivity.StartUrl);
	}
}
