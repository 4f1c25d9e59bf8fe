package com.milelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.milelix.listener.MilelixLoginListener;
import com.milelix.main.Funmilyframework;
import com.milelix.standin.MilelixStandInSocial;
import com.milelix.tools.FParame;
import com.milelix.webview.MilelixWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import jp.co.obranix.framework.GameActivity;
import jp.co.obranix.framework.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	// A game's Activity hands its results to the SDK, as the SDK asks
	public static class Host extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Funmilyframework.SdkActivityResult(requestCode, resultCode, data);
		}
	}

	// Android's media store: the file of a picked image
	public static class Media extends ContentProvider {
		static final Map<String, String> files = new HashMap<String, String>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if (files.containsKey(uri.getLastPathSegment()))
				c.addRow(new Object[] { files.get(uri.getLastPathSegment()) });
			return c;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static final MilelixLoginListener listener = new MilelixLoginListener() {
		public void onUserLogin(String openid, int sid, String runup_time, String runup_sign, String app_id) {
		}

		public void SendServerList(TreeMap<Integer, String> serverList, Boolean first_login, int first_login_sid) {
		}

		public void onError(String exception) {
		}

		public void onLoadingComplete() {
		}
	};

	@Before
	public void setUp() {
		Player.install();
		// a new process: no WebActivity closed before (a closed one leaves the flag until it is destroyed)
		MilelixWebView.isFinish = false;
		Robolectric.setupContentProvider(Media.class, "media");
	}

	// A photo the player took (a real PNG file), as the picker's answer: the media store's content Uri
	static Intent picture(int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + width + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Media.files.put(String.valueOf(width), file.getPath());
		return new Intent().setData(Uri.parse("content://media/external/images/media/" + width));
	}

	// The game session; Android has destroyed the login screen the SDK finished
	static GameActivity game() {
		GameActivity game = Player.startGame();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(LoginActivity._activity);
		return game;
	}

	static ShadowActivity.IntentForResult pick(Activity activity) {
		ShadowActivity.IntentForResult pick = Player.waitFor("the image picker", 5000, () -> shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		return pick;
	}

	static AlertDialog asked(String message) {
		AlertDialog dialog = Player.waitFor(message, 5000, ShadowAlertDialog::getLatestAlertDialog);
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The game picks its server (sid 1)
	static void activeServer(Activity game) {
		Funmilyframework.SetActionServerId(game, "1");
		Player.waitFor("the server to be active", 10000, () -> "1".equals(FParame._LoginData.get("sid")));
	}

	static WebActivity memberCentre(GameActivity game) {
		activeServer(game);
		Funmilyframework.OpenMemberWeb(game);
		return Player.next("the member centre", 5000);
	}

	static String title(Activity web) {
		return Player.find(web.getWindow().getDecorView(), TextView.class).getText().toString();
	}

	static String photos() {
		return Player.fetch(FParame.serviecURL).replaceAll("(?s).*(photos received \\d+).*", "$1");
	}

	@Test
	public void memberCentreOpensOnceAServerIsActiveAndBackWalksItsHistory() {
		GameActivity game = game();
		Funmilyframework.OpenMemberWeb(game);
		assertEquals("server id is 0 , Forget to run SetActionServerId?", ShadowToast.getTextOfLatestToast());
		assertNull(Player.nextIntent());

		WebActivity web = memberCentre(game);
		WebView page = Player.webView(web.getWindow().getDecorView());
		assertEquals(FParame.BasicUrl + "?from_game=1&package=jp.co.obranix.framework", Player.loadedUrl(page));
		Player.pageLoaded(page);
		assertEquals(" Member centre", title(web));
		Player.tap(page, "comeback_game");
		press(asked("Confirm Exit?"), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(web.isFinishing());
		Player.follow(page, "/member/bind.php");
		Player.pageLoaded(page);
		assertEquals(" Bind account", title(web));
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Funmilyframework.GetMemberURL(), page.getUrl());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(asked("Confirm Exit?"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(web.isFinishing());
	}

	@Test
	public void memberCentreCommandsReachFacebookAndTheQrCodeScan() {
		WebActivity web = memberCentre(game());
		WebView page = Player.webView(web.getWindow().getDecorView());
		Player.tap(page, "QR_SCAN");
		ShadowActivity.IntentForResult scan = Player.waitFor("the QR code scan", 5000, () -> shadowOf(web).getNextStartedActivityForResult());
		assertEquals(LoginService.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(3, scan.intent.getIntExtra("mode", 0));
		assertEquals(10098761, scan.requestCode);

		Player.tap(page, "FACEBOOK_GAMEREQUEST");
		Intent request = Player.waitFor("the game request", 5000, Player::nextIntent);
		assertEquals(FbActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(3, request.getIntExtra("action", 0));

		LoginManager.setStandInUser("10001", "Alice", "alice@example.com");
		try {
			Player.tap(page, "FACEBOOK_SHARE");
			String shared = FParame._LoginData.get("user_id") + " 1 10001_";
			Player.waitFor("the share", 10000, () -> MilelixStandInSocial.events.stream().anyMatch(e -> e.startsWith(shared)));
		} finally {
			LoginManager.setStandInUser(null, null, null);
		}
	}

	@Test
	public void memberButtonSnapsHalfHidesOpensTheMemberCentreAndStaysOnScreenAfterRotation() {
		GameActivity game = game();
		activeServer(game);
		ImageButton bar = Player.find(game.getWindow().getDecorView(), ImageButton.class);
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) bar.getLayoutParams();
		int size = bar.getWidth(), width = game.getWindow().getDecorView().getWidth();
		later(4);
		assertEquals(-size / 10 * 5, at.leftMargin);

		long down = SystemClock.uptimeMillis();
		touch(bar, down, down, MotionEvent.ACTION_DOWN, 10, 10);
		touch(bar, down, down + 200, MotionEvent.ACTION_MOVE, width - 100, 100);
		touch(bar, down, down + 400, MotionEvent.ACTION_UP, width - 100, 100);
		assertEquals(width - size, at.leftMargin);
		assertEquals(90, at.topMargin);
		later(4);
		assertEquals(width - size + size / 10 * 5, at.leftMargin);

		RuntimeEnvironment.setQualifiers("+port");
		Funmilyframework.onMButtonActConfigurationChanged(game.getResources().getConfiguration());
		later(4);
		int portrait = game.getWindowManager().getDefaultDisplay().getWidth();
		assertTrue(portrait < width);
		assertEquals(portrait - size + size / 10 * 5, at.leftMargin);

		down = SystemClock.uptimeMillis();
		touch(bar, down, down, MotionEvent.ACTION_DOWN, portrait - 10, 100);
		touch(bar, down, down + 50, MotionEvent.ACTION_UP, portrait - 10, 100);
		Intent member = Player.waitFor("the member centre", 5000, Player::nextIntent);
		assertEquals(WebActivity.class.getName(), member.getComponent().getClassName());
		assertEquals(Funmilyframework.GetMemberURL(), WebActivity.StartUrl);
	}

	@Test
	public void mainButtonPutsAFixedMemberButtonOnTheHostsScreen() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Player.guestLogin(Player.loginPage(host, listener));
		activeServer(host);
		Funmilyframework.MainButton(host, false, 60, 60, 0, 0, 0, 0);
		Player.idle(100);
		ImageButton bar = Player.find(host.getWindow().getDecorView(), ImageButton.class);
		assertEquals(60, bar.getWidth());
		long now = SystemClock.uptimeMillis();
		touch(bar, now, now, MotionEvent.ACTION_DOWN, 20, 20);
		Intent member = Player.waitFor("the member centre", 5000, Player::nextIntent);
		assertEquals(WebActivity.class.getName(), member.getComponent().getClassName());
		// the end of the same tap opens nothing more
		touch(bar, now, now + 80, MotionEvent.ACTION_UP, 20, 20);
		assertNull(Player.nextIntent());
	}

	static void touch(ImageButton bar, long down, long at, int action, float x, float y) {
		bar.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void photoFromTheCustomerServicePageIsScaledConfirmedAndUploadedThenTheStartPageReloads() throws Exception {
		WebActivity web = memberCentre(game());
		WebView page = Player.webView(web.getWindow().getDecorView());
		Player.follow(page, "/service/index.php");
		Player.tap(page, "uploadpic/{");
		assertEquals(FParame.UploadUrl, FParame.UpLoadMainURL);
		UploadFile upload = Player.next("the upload", 5000);
		shadowOf(upload).receiveResult(pick(upload).intent, Activity.RESULT_OK, picture(1200, 800));
		press(asked("Confirm Upload this image?"), AlertDialog.BUTTON_POSITIVE);
		Player.waitFor("the upload to end", 10000, upload::isFinishing);
		assertEquals("Upload Success", ShadowToast.getTextOfLatestToast());
		assertEquals(Funmilyframework.GetMemberURL(), Player.loadedUrl(page));
		assertTrue(Player.fetch(FParame.serviecURL).matches("(?s).*Ticket \\d+: photo 900x600.*"));
	}

	@Test
	public void dialogFormUploadsThroughSdkActivityResult() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Player.guestLogin(Player.loginPage(host, listener));
		WebLayout layout = new WebLayout();
		layout.StartUrl = Funmilyframework.GetMemberURL();
		layout.ShowDog(host);
		WebView page = Player.webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		Player.follow(page, "/service/index.php");
		Player.tap(page, "reuploadpic/{");
		assertEquals(FParame.ReUploadUrl, FParame.UpLoadMainURL);
		shadowOf(host).receiveResult(pick(host).intent, Activity.RESULT_OK, picture(600, 900));
		press(asked("Confirm Upload this image?"), AlertDialog.BUTTON_POSITIVE);
		Player.waitFor("the upload message", 10000, () -> "Upload Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(layout.StartUrl, Player.loadedUrl(page));
		assertTrue(Player.fetch(FParame.serviecURL).matches("(?s).*Reply 1: photo 600x900.*"));
		// a photo that cannot be saved is not offered for upload
		unwritablePhoto(host);
		Player.follow(page, "/service/index.php");
		Player.tap(page, "reuploadpic/{");
		shadowOf(host).receiveResult(pick(host).intent, Activity.RESULT_OK, picture(600, 900));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	// The photo's file on the storage cannot be opened for writing (a folder stands at its path)
	static void unwritablePhoto(Activity activity) {
		File photo = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/image.jpg");
		photo.delete();
		assertTrue(photo.mkdirs());
	}

	@Test
	public void cancelOrAMissingImageEndsWithoutAnUpload() throws Exception {
		WebView page = Player.loginPage(Robolectric.buildActivity(Host.class).setup().get(), listener);
		Player.tap(page, "LOGINBUTTON{%22logintype%22:%223%22}");
		Player.idle(500);
		Player.tap(page, "LOGIN{");
		Player.idle(1000);
		String before = photos();
		// the picker cancelled
		Player.tap(page, "uploadpic/{");
		UploadFile upload = Player.next("the upload", 5000);
		shadowOf(upload).receiveResult(pick(upload).intent, Activity.RESULT_CANCELED, null);
		assertTrue(upload.isFinishing());
		// an image the media store no longer has
		Player.tap(page, "uploadpic/{");
		upload = Player.next("the upload", 5000);
		shadowOf(upload).receiveResult(pick(upload).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		assertTrue(upload.isFinishing());
		// the photo not confirmed
		Player.tap(page, "uploadpic/{");
		upload = Player.next("the upload", 5000);
		shadowOf(upload).receiveResult(pick(upload).intent, Activity.RESULT_OK, picture(640, 480));
		press(asked("Confirm Upload this image?"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(upload.isFinishing());
		// the photo cannot be saved
		unwritablePhoto(upload);
		Player.tap(page, "uploadpic/{");
		upload = Player.next("the upload", 5000);
		shadowOf(upload).receiveResult(pick(upload).intent, Activity.RESULT_OK, picture(640, 480));
		assertTrue(upload.isFinishing());
		Player.idle(300);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(before, photos());
	}

	@Test
	public void uploadWithoutItsDataEndsAtOnce() {
		FParame.Upload_User_Data = "{\"sessionid\":\"s\",\"basic_id\":\"1\",\"sign\":\"x\"}";
		FParame.UpLoadMainURL = "http://mobile.milelix.com/upload/index.php";
		FParame.upLoadReturnURL = null;
		UploadFile upload = Robolectric.buildActivity(UploadFile.class).setup().get();
		assertTrue(upload.isFinishing());
		assertNull(shadowOf(upload).getNextStartedActivityForResult());
	}

	@Test
	public void customerServiceAndNotePagesOpen() {
		GameActivity game = game();
		Funmilyframework.OpenCSActivity(game);
		WebActivity web = Player.next("customer service", 5000);
		assertEquals(FParame.serviecURL, Player.loadedUrl(Player.webView(web.getWindow().getDecorView())));

		Funmilyframework.ShowNoteDialog(game);
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(FParame.NoteURL, Player.loadedUrl(Player.webView(note.getWindow().getDecorView())));
		press(note, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(note.isShowing());
	}

	@Test
	public void appInfoAndCookieAnswerFromTheLogin() {
		assertNull(Funmilyframework.AppInfo());
		game();
		Player.webViewCookies();
		String info = Funmilyframework.AppInfo();
		assertTrue(info, info.contains("game account = " + FParame._LoginData.get("game_account")));
		assertTrue(info, info.contains("user_id = " + FParame._LoginData.get("user_id")));
		assertTrue(info, info.contains("app_id =10010001"));
		String cookie = Funmilyframework.GetCoookie(Player.controller.get());
		assertNotNull(cookie);
		assertTrue(cookie, cookie.contains("milelix_token=" + FParame._LoginData.get("login_token")));
	}

	@Test
	public void urlRules() {
		FParame.UploadPic = "milelix://uploadpic/";
		FParame.REUploadPic = "milelix://reuploadpic/";
		FParame.UploadUrl = "http://mobile.milelix.com/upload/index.php";
		FParame.ReUploadUrl = "http://mobile.milelix.com/upload/reply.php";
		FParame.licenseUrl = "http://mobile.milelix.com/license.html";
		FParame.privateUrl = "http://mobile.milelix.com/private.html";

		assertTrue(FParame.isUploadURL("milelix://uploadpic/{%22sessionid%22:%22a%22,%22basic_id%22:%227%22}"));
		assertEquals("{\"sessionid\":\"a\",\"basic_id\":\"7\"}", FParame.Upload_User_Data);
		assertEquals(FParame.UploadUrl, FParame.UpLoadMainURL);
		assertTrue(FParame.isUploadURL("milelix://reuploadpic/{%22reply_id%22:%221%22}"));
		assertEquals("{\"reply_id\":\"1\"}", FParame.Upload_User_Data);
		assertEquals(FParame.ReUploadUrl, FParame.UpLoadMainURL);
		assertFalse(FParame.isUploadURL("milelix://sdkcall/comeback_game"));
		assertFalse(FParame.isUploadURL("http://x.milelix.com/?u=milelix://uploadpic/{}"));

		assertTrue(FParame.isCanBackURL("http://mobile.milelix.com/license.html"));
		assertTrue(FParame.isCanBackURL("http://mobile.milelix.com/private.html#top"));
		assertFalse(FParame.isCanBackURL("http://mobile.milelix.com/member/index.php"));
		assertFalse(FParame.isCanBackURL(null));

		assertTrue(FParame.verifyURL("http://mobile.milelix.com/member/index.php"));
		assertTrue(FParame.verifyURL("HTTPS://Pay.6SPAY.com/x"));
		assertTrue(FParame.verifyURL("https://a.gamekini.im"));
		assertFalse(FParame.verifyURL("http://evilmilelix.com/"));
		assertFalse(FParame.verifyURL("http://milelix.com.evil.org/"));
		assertFalse(FParame.verifyURL("milelix://sdkcall/LOGIN"));
		assertFalse(FParame.verifyURL("http://bad host/"));
		assertFalse(FParame.verifyURL(null));
	}
}
