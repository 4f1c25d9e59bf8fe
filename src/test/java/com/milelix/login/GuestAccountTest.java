package com.milelix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.milelix.main.Funmilyframework;
import com.milelix.standin.MilelixStandInGame;
import com.milelix.tools.FParame;

import java.io.InputStream;

import jp.co.obranix.framework.GameActivity;
import jp.co.obranix.framework.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// A guest account: its account card in the gallery, and binding it to a Milelix account.
@RunWith(RobolectricTestRunner.class)
public class GuestAccountTest {

	Activity host;

	@Before
	public void setUp() {
		Player.install();
		Player.newDevice();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static int recovers() {
		int n = 0;
		for (String api : MilelixStandInGame.heard.toArray(new String[0])) {
			n += api.equals("recover") ? 1 : 0;
		}
		return n;
	}

	static AlertDialog notice() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && "將以免註冊帳號進入遊戲".equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
	}

	// some text drawn in black in the 40 pixels above the baseline y
	static boolean textAt(Bitmap card, int y) {
		for (int x = 0; x < card.getWidth(); x++) {
			for (int dy = 0; dy < 40; dy++) {
				if (Color.red(card.getPixel(x, y - dy)) < 80) {
					return true;
				}
			}
		}
		return false;
	}

	// the account cards the gallery holds
	static Cursor gallery() {
		return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.TITLE + "=?", new String[] { "Milelix" }, null);
	}

	WebView guestOnTheMemberPage() {
		WebView page = Player.loginPage(host, new Player.Heard());
		Player.tap(page, "LOGINBUTTON{%22logintype%22:%223%22}");
		Player.idle(500);
		Player.tap(page, "LOGIN{");
		Player.idle(1000);
		return page;
	}

	@Test
	public void guestLoginSavesTheAccountCardOnce() throws Exception {
		int fetched = recovers();
		guestOnTheMemberPage();
		AlertDialog notice = Player.waitFor("the account card notice", 10000, GuestAccountTest::notice);
		assertEquals(fetched + 1, recovers());
		assertEquals(7, FParame._LoginData.get("recover_code").length());
		Bitmap card;
		try (Cursor gallery = gallery()) {
			assertEquals(1, gallery.getCount());
			gallery.moveToFirst();
			try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
					.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getLong(0)))) {
				card = BitmapFactory.decodeStream(in);
			}
		}
		assertEquals(1280, card.getHeight());
		assertTrue(textAt(card, 675) && textAt(card, 920) && textAt(card, 1280 - 220));
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// the next start logs in with the saved token; the code is kept, so neither fetched nor drawn again
		Player.install();
		WebView again = Player.loginPage(Robolectric.buildActivity(Activity.class).setup().get(), new Player.Heard());
		Player.tap(again, "LOGIN{");
		Player.idle(1500);
		assertEquals(fetched + 1, recovers());
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
		try (Cursor gallery = gallery()) {
			assertEquals(1, gallery.getCount());
		}
	}

	@Test
	public void bindOnTheLoginPageEndsOnTheMemberPage() {
		WebView page = guestOnTheMemberPage();
		String uid = FParame._LoginData.get("user_id");
		Player.tap(page, "BIND");
		Player.idle(500);
		assertTrue(Player.loadedUrl(page).matches(".*method=tokenLogin.*") && Player.loadedUrl(page).matches(".*[?&]mode=3(&.*|$)"));
		Player.tap(page, "LOGIN{");
		Player.idle(500);
		assertEquals(FParame.BindUrl, Player.loadedUrl(page));
		Player.submit(page, "login{", "account", "bound" + uid, "password", "secret");
		Player.idle(500);
		assertEquals(FParame.BasicUrl, Player.loadedUrl(page));
		assertEquals("4", FParame.ReadPreferences(host, "mode"));
		assertEquals(uid, FParame._LoginData.get("user_id"));
	}

	@Test
	public void bindFromTheGamesMemberPageEndsOnTheMemberPage() {
		GameActivity game = Player.startGame();
		String uid = FParame._LoginData.get("user_id");
		Funmilyframework.SetActionServerId(game, "1");
		Player.waitFor("server id 1", 10000, () -> "1".equals(FParame._LoginData.get("sid")));
		ImageButton member = Player.find(game.getWindow().getDecorView(), ImageButton.class);
		long now = SystemClock.uptimeMillis();
		member.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		member.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		WebView page = Player.webView(Player.next("the member centre", 5000).getWindow().getDecorView());
		Player.follow(page, "/member/bind.php");
		Player.submit(page, "login{", "account", "bound" + uid, "password", "secret");
		Player.idle(500);
		assertEquals(Funmilyframework.GetMemberURL(), Player.loadedUrl(page));
		assertEquals("4", FParame.ReadPreferences(game, "mode"));
		assertEquals("4", FParame._LoginData.get("mode"));
	}
}
