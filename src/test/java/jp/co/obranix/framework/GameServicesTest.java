package jp.co.obranix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

// What the engine asks GameActivity and Utils for, called as the engine calls them on a running game screen.
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	GameActivity game;
	ActivityController<? extends Activity> screen;

	@Before
	public void setUp() {
		Player.install();
	}

	void start() {
		game = Player.startGame();
		screen = Player.controller;
	}

	static void heard(String call) {
		Player.waitFor(call, 10000, () -> Player.engineHeard(call));
	}

	static long count(String call) {
		synchronized (Player.engine) {
			return Player.engine.stream().filter(l -> l.startsWith(call)).count();
		}
	}

	<T extends View> T shown(Class<T> type) {
		return Player.waitFor(type.getSimpleName(), 5000, () -> Player.find(game.getWindow().getDecorView(), type));
	}

	boolean gone(Class<? extends View> type) {
		Player.idle(200);
		return Player.find(game.getWindow().getDecorView(), type) == null;
	}

	EditText box() {
		return Player.find(shown(InputTextView.class), EditText.class);
	}

	static Button button(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.stream().filter(v -> v instanceof Button && text.equals(((Button) v).getText().toString())).findFirst().orElse(null);
	}

	static AlertDialog dialogOf(Runnable call) {
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		call.run();
		return Player.waitFor("a dialog", 5000, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != last && d.isShowing() ? d : null;
		});
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
	}

	@Test
	public void textInputFinishesWithTheTypedTextAndCancels() {
		start();
		GameActivity.setInputTextLocation(10, 20, 300, 40);
		GameActivity.setInputTextFontSize(30);
		GameActivity.setInputTextVisibility(false);
		GameActivity.startInputText("abc", "name", 1, 1, 8);
		EditText box = box();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shown(InputTextView.class).getLayoutParams();
		assertEquals("10 20 300 40", lp.leftMargin + " " + lp.topMargin + " " + lp.width + " " + lp.height);
		assertEquals(30f, box.getTextSize(), 0f);
		assertEquals(Color.argb(0, 255, 255, 255), ((ColorDrawable) box.getBackground()).getColor());
		assertTrue(box.getTransformationMethod() instanceof PasswordTransformationMethod);
		box.append("d");
		heard("inputFilterNDK(abcd)");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		heard("onImeFinishedNDK(abcd)");
		assertTrue(gone(InputTextView.class));

		GameActivity.startInputText("xyz", "", 0, 1, 8);
		assertNull(box().getTransformationMethod());
		box().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		heard("onImeCanceledNDK()");
		assertTrue(gone(InputTextView.class));
	}

	@Test
	public void enterFinishesDeleteOnAnEmptyBoxAndTheEngineCancel() {
		start();
		GameActivity.startInputText("ok", "", 0, 1, 8);
		box().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		heard("onImeFinishedNDK(ok)");

		GameActivity.startInputText("a", "", 0, 1, 8);
		EditText box = box();
		box.setText("");
		// the delete that emptied the box does not cancel; one more on the empty box does
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		Player.idle(200);
		assertFalse(Player.engineHeard("onImeCanceledNDK()"));
		Player.sleep(600);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		heard("onImeCanceledNDK()");

		GameActivity.startInputText("b", "", 0, 1, 8);
		box();
		Player.engine.clear();
		GameActivity.cancelInputText();
		heard("onImeCanceledNDK()");
		assertTrue(gone(InputTextView.class));
	}

	WebView page(String url) {
		return Player.waitFor("the page", 5000, () -> {
			WebView w = Player.webView(shown(BrowserView.class));
			return url.equals(Player.loadedUrl(w)) ? w : null;
		});
	}

	@Test
	public void browserShowsThePageAndClosingGivesItsCookie() {
		start();
		String url = Utils.getSystemString("U:webSrv") + Utils.getSystemUrlNDK(Utils.SysUrlRulePage);
		GameActivity.setBrowserLocation(0, 40, 400, 200);
		GameActivity.openBrowser(url, false);
		WebView web = page(url);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shown(BrowserView.class).getLayoutParams();
		assertEquals("40 400 200", lp.topMargin + " " + lp.width + " " + lp.height);
		// the page loads and keeps its session cookie, as a WebView would
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		CookieManager.getInstance().setCookie(url, "sid=42");
		GameActivity.closeBrowser();
		heard("onBrowserClosedNDK(, , sid=42)");
		assertTrue(gone(BrowserView.class));
	}

	@Test
	public void browserLinksCloseStayOrLeaveAndRecreateGivesANewView() {
		start();
		String url = Utils.getSystemString("U:webSrv") + "/web/shop.html";
		GameActivity.openBrowser(url, false);
		WebView web = page(url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(web, url + "?page=2"));
		assertTrue(Player.engineHeard("isAccessibleSite(127.0.0.1)"));
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=jp.example"));
		assertEquals("market://details?id=jp.example", Player.nextIntent().getDataString());
		client.shouldOverrideUrlLoading(web, "obranix://close/bought?item=7&n=2");
		heard("onBrowserClosedNDK(bought, item=7&n=2, ");

		GameActivity.openBrowser(url, true);
		assertTrue(page(url) != web);
	}

	@Test
	public void dialogAnswersYesOrNoAndTheIndicatorComesAndGoes() {
		start();
		AlertDialog d = dialogOf(() -> GameActivity.startDialog("Shop", "Buy it?", 1));
		assertEquals("Buy it?", shadowOf(d).getMessage().toString());
		press(d, DialogInterface.BUTTON_POSITIVE);
		heard("onDialogYesNDK()");
		press(dialogOf(() -> GameActivity.startDialog("Shop", "Buy it?", 1)), DialogInterface.BUTTON_NEGATIVE);
		heard("onDialogNoNDK()");

		GameActivity.startIndicator("Loading", 100, 80);
		assertEquals("Loading", Player.find(shown(Indicator.class), TextView.class).getText().toString());
		GameActivity.stopIndicator();
		assertTrue(gone(Indicator.class));
	}

	@Test
	public void okDialogHasOneButtonAndComesBackWhenTheGameReturns() {
		start();
		AlertDialog d = dialogOf(() -> GameActivity.startDialog("Notice", "Maintenance at 5", 0));
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		screen.pause();
		assertFalse(d.isShowing());
		AlertDialog again = dialogOf(screen::resume);
		assertEquals("Maintenance at 5", shadowOf(again).getMessage().toString());
		press(again, DialogInterface.BUTTON_POSITIVE);
		heard("onDialogYesNDK()");
	}

	@Test
	public void profileFinishesIsSkippedOrCanceled() {
		start();
		GameActivity.startProfileEdit("Taro", 1, 0);
		ProfileView profile = shown(ProfileView.class);
		EditText name = Player.find(profile, EditText.class);
		assertEquals("Taro", name.getText().toString());
		assertTrue(((RadioButton) button(profile, "Female")).isChecked());
		name.setText("Hanako");
		heard("nameLengthFilterNDK(Hanako)");
		assertTrue(Player.engineHeard("inputableFilterNDK(Hanako)"));
		button(profile, "Male").performClick();
		button(profile, "OK").performClick();
		heard("onProfileFinishedNDK(Hanako, 0)");
		assertTrue(gone(ProfileView.class));

		GameActivity.startProfileEdit("Taro", 1, 0);
		profile = shown(ProfileView.class);
		Player.find(profile, EditText.class).setText("Jiro");
		button(profile, "Skip").performClick();
		heard("onProfileIgnoredNDK(Taro, 1)");

		GameActivity.startProfileEdit("Taro", 0, 1);
		button(shown(ProfileView.class), "Cancel").performClick();
		heard("onProfileCanceledNDK()");
		assertTrue(gone(ProfileView.class));
	}

	@Test
	public void chooseAccountGivesTheMilelixGameAccountEachTime() {
		start();
		String account = "onAccountChoosenNDK(" + GameActivity.MilelixGameAccount + ")";
		GameActivity.chooseAccount();
		heard(account);
		GameActivity.chooseAccount();
		Player.waitFor("the second choice", 5000, () -> count(account) == 2L);
		Player.controller.pause();
		Player.controller.resume();
		heard("onResumeNDK(");
		assertTrue(gone(AccountDialog.class));
	}

	@Test
	public void ownOfferwallEndsWhenTheUserClosesIt() {
		start();
		GameActivity.startOfferwall(0);
		OfferwallView wall = shown(OfferwallView.class);
		assertTrue(button(wall, "AppDriver") != null && button(wall, "CAReward") != null);
		button(wall, "Close").performClick();
		heard("onOfferwallEndNDK()");
		assertTrue(gone(OfferwallView.class));
	}

	// An ad SDK's offer wall is a screen of its own; the engine hears the end when the player comes back
	Intent leaveAndComeBack(ActivityController<? extends Activity> screen, Class<?> wall) {
		Intent intent = Player.waitFor("the offer wall", 5000, Player::nextIntent);
		assertEquals(wall.getName(), intent.getComponent().getClassName());
		screen.pause();
		Activity shownWall = Player.launch(intent);
		shownWall.onBackPressed();
		screen.resume();
		heard("onOfferwallEndNDK()");
		return intent;
	}

	@Test
	public void appDriverAndCARewardOfferwallsEndWhenThePlayerComesBack() {
		start();
		GameActivity.initAppDriver(false, "", 77, "ada-key");
		GameActivity.startOfferwall(1);
		Intent ada = leaveAndComeBack(screen, net.adways.appdriver.sdk.ADAOfferWallActivity.class);
		String uid = Utils.getUIDNDK();
		assertEquals("77 1000 " + uid, ada.getIntExtra("site_id", 0) + " " + ada.getIntExtra("media_id", 0) + " " + ada.getStringExtra("user_id"));

		Player.engine.clear();
		GameActivity.startOfferwall(2);
		Intent car = leaveAndComeBack(screen, jp.co.CAReward_Media.CARMIntent.class);
		assertEquals("2000 3000 careward-api-key " + uid, car.getStringExtra("m_id") + " " + car.getStringExtra("m_owner_id") + " "
				+ car.getStringExtra("api_key") + " " + car.getStringExtra("user_id"));

		// the own wall's AppDriver button goes the same way and ends the own wall on return
		Player.engine.clear();
		GameActivity.startOfferwall(0);
		button(shown(OfferwallView.class), "AppDriver").performClick();
		leaveAndComeBack(screen, net.adways.appdriver.sdk.ADAOfferWallActivity.class);
		assertTrue(gone(OfferwallView.class));
		assertEquals(1L, count("onOfferwallEndNDK()"));

		GameActivity.initPartyTrack(5, "pt-key");
		GameActivity.sendPartyTrackEvent(12);
		assertEquals("app 5 event 12", ShadowLog.getLogsForTag("PartyTrack").get(1).msg);
	}

	@Test
	public void uiEventsPostedWhileHandledWaitForTheNextRound() {
		EventQueue.clear();
		UIEvent a = new UIEvent(UIEvent.TypeDialogYes);
		UIEvent b = new UIEvent(UIEvent.TypeDialogNo);
		EventQueue.postUIEvent(a);
		Queue<UIEvent> q = EventQueue.receiveUIEvent();
		EventQueue.postUIEvent(b);
		assertEquals("[" + a + "]", q.toString());
		q.clear();
		assertEquals(b, EventQueue.receiveUIEvent().peek());
		WEBEvent w1 = new WEBEvent(WEBEvent.TypeLoad);
		EventQueue.postWEBEvent(w1);
		EventQueue.postWEBEvent(new WEBEvent(WEBEvent.TypeLoad));
		assertEquals(w1, EventQueue.receiveWEBEvent());
		EventQueue.clear();
		assertNull(EventQueue.receiveWEBEvent());
	}

	// Android pauses the game while another screen is shown and resumes it on return
	void comeBack() {
		screen.pause();
		screen.resume();
		heard("onResumeNDK(");
	}

	@Test
	public void vibrationRunsUntilStopped() {
		start();
		Vibrator vib = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		GameActivity.startVib();
		Player.waitFor("vibration", 5000, () -> shadowOf(vib).isVibrating());
		assertEquals(24 * 60 * 60 * 1000, shadowOf(vib).getMilliseconds());
		GameActivity.stopVib();
		Player.waitFor("the stop", 5000, () -> !shadowOf(vib).isVibrating());
	}

	static VideoView view(Activity video) {
		return Player.find(video.getWindow().getDecorView(), VideoView.class);
	}

	static void touch(Activity video) {
		long now = SystemClock.uptimeMillis();
		video.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void videoAsksBeforeStoppingAndTheEngineHearsTheEnd() {
		start();
		GameActivity.playVideo("opening.mp4", true, true, "Skip the movie?");
		screen.pause();
		VideoActivity video = Player.next("the video", 5000);
		assertTrue(shadowOf(view(video)).getVideoURIString().startsWith("android.resource://jp.co.obranix.framework/"));
		AlertDialog ask = dialogOf(() -> touch(video));
		assertEquals("Skip the movie?", shadowOf(ask).getMessage().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		Player.waitFor("the video to stop", 5000, video::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
		comeBack();
		heard("onFinishVideo()");
	}

	@Test
	public void videoThatCannotBeStoppedPlaysToTheEnd() {
		start();
		GameActivity.playVideo("opening.mp4", false, true, "");
		VideoActivity video = Player.next("the video", 5000);
		touch(video);
		assertFalse(video.isFinishing());
		shadowOf(view(video)).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		comeBack();
		heard("onFinishVideo()");
		// a missing video ends at once
		GameActivity.playVideo("nothing.mp4", true, false, "");
		assertTrue(Player.next("the missing video", 5000).isFinishing());
	}

	@Test
	public void gpsGivesPositionsUntilStoppedOrWhyItCannot() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		start();
		LocationManager lm = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		GameActivity.startGPS();
		Player.waitFor("the request", 5000, () -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(139.75);
		here.setLatitude(35.5);
		shadowOf(lm).simulateLocation(here);
		heard("updateGlobalPositoinNDK(139.75, 35.5)");
		GameActivity.stopGPS();
		Player.waitFor("the stop", 5000, () -> shadowOf(lm).getLocationUpdateListeners().isEmpty());

		// no provider on, or mock locations allowed
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GameActivity.startGPS();
		heard("notifyLocationErrorNDK(2)");
		Settings.Secure.putInt(game.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
		GameActivity.startGPS();
		heard("notifyLocationErrorNDK(3)");
	}

	@Test
	public void gyroGivesAttitudesWhenTheDeviceHasTheSensor() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sm).addSensor(rotation);
		start();
		assertTrue(Player.engineHeard("setEnableGyro(true)"));
		GameActivity.startGyro();
		Player.waitFor("the listener", 5000, () -> !shadowOf(sm).getListeners().isEmpty());
		// turned 90 degrees about the vertical axis
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
				.setValues(new float[] { 0f, 0f, 0.70710677f }).setTimestamp(1L).build());
		heard("onUpdateGyro(-0, -1.5708, -0)");
		GameActivity.stopGyro();
		Player.waitFor("the stop", 5000, () -> shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void audioFocusFollowsTheGame() {
		start();
		AudioManager am = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		ShadowAudioManager.AudioFocusRequest held = shadowOf(am).getLastAudioFocusRequest();
		assertEquals(AudioManager.STREAM_MUSIC + " " + AudioManager.AUDIOFOCUS_GAIN, held.streamType + " " + held.durationHint);
		assertEquals(AudioManager.STREAM_MUSIC, game.getVolumeControlStream());
		screen.pause();
		assertEquals(held.listener, shadowOf(am).getLastAbandonedAudioFocusListener());
		screen.resume();
		Player.waitFor("focus again", 5000, () -> shadowOf(am).getLastAudioFocusRequest() != held);
	}

	@Test
	public void noahConnectsOnResumeAndAnswersItsRequests() {
		start();
		heard("notifyNoahState(true, false, false, false)");
		assertTrue(Player.engineHeard("setNoahPassId("));
		assertTrue(Player.engineHeard("notifyNoahRewardNum(0)"));
		GameActivity.showNoahBanner();
		heard("notifyNoahPassBannerNDK(3)");
		GameActivity.showNoahReview();
		heard("notifyNoahPassReviewNDK(2)");
		GameActivity.hideNoahBanner();
		GameActivity.showNoahOffer();
		GameActivity.showNoahBannerWall();
		GameActivity.setNoahGUID("guid-7");
		Player.idle(300);
		// no offers: nothing to open
		assertNull(Player.nextIntent());
		Player.engine.clear();
		screen.pause();
		assertTrue(Player.engineHeard("notifyNoahState(false, false, false, false)"));
		screen.resume();
		heard("notifyNoahState(true, false, false, false)");
	}

	@Test
	public void agreementIsAskedOnceUntilReset() {
		start();
		AlertDialog d = dialogOf(() -> GameActivity.showObrariaAgreementDialog(3, Utils.getSystemString("U:webSrv") + "/web/rule.html"));
		press(d, DialogInterface.BUTTON_POSITIVE);
		heard("notifyObrariaAgreementDialogResultNDK(0)");
		Player.engine.clear();
		GameActivity.showObrariaAgreementDialog(3, "");
		heard("notifyObrariaAgreementDialogResultNDK(0)");
		assertEquals(d, ShadowAlertDialog.getLatestAlertDialog());
		GameActivity.resetObrariaAgreement();
		press(dialogOf(() -> GameActivity.showObrariaAgreementDialog(3, "")), DialogInterface.BUTTON_NEGATIVE);
		heard("notifyObrariaAgreementDialogResultNDK(1)");
		dialogOf(() -> GameActivity.showObrariaAgreementDialog(3, "")).cancel();
		heard("notifyObrariaAgreementDialogResultNDK(2)");
	}

	AlertDialog minors(int version) {
		GameActivity.showMinorsDialogManager(version);
		return Player.waitFor("the birth date", 5000, () -> {
			DialogFragment f = (DialogFragment) game.getFragmentManager().findFragmentByTag("obraria_minors_dialog");
			return f != null && f.getDialog() != null && f.getDialog().isShowing() ? (AlertDialog) f.getDialog() : null;
		});
	}

	@Test
	public void minorsDialogGivesTheBirthMonthOnceUntilReset() {
		start();
		AlertDialog d = minors(1);
		Player.find(d.getWindow().getDecorView(), NumberPicker.class).setValue(2010);
		press(d, DialogInterface.BUTTON_POSITIVE);
		heard("notifyObrariaMinorsDialogManagerResultNDK(0, 2010, 1)");
		Player.engine.clear();
		GameActivity.showMinorsDialogManager(1);
		heard("notifyObrariaMinorsDialogManagerResultNDK(0, 2010, 1)");
		GameActivity.resetObrariaAgreement();
		press(minors(1), DialogInterface.BUTTON_NEGATIVE);
		heard("notifyObrariaMinorsDialogManagerResultNDK(1, 0, 0)");
		minors(1).cancel();
		heard("notifyObrariaMinorsDialogManagerResultNDK(2, 0, 0)");
	}

	@Test
	public void rootedOrDebugDeviceIsReportedAndTheKillDialogEndsTheGame() {
		start();
		assertTrue(Player.engineHeard("sendCheatDeviceReport(false)"));
		ShadowBuild.setTags("release-keys,test-keys");
		AlertDialog kill = dialogOf(this::comeBack);
		assertTrue(Player.engineHeard("sendCheatDeviceReport(true)"));
		assertEquals("Warning", shadowOf(kill).getTitle().toString());
		ShadowBuild.setTags("release-keys");
		Settings.Global.putInt(game.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
		Player.engine.clear();
		comeBack();
		Player.waitFor("the report", 5000, () -> Player.engineHeard("sendCheatDeviceReport(true)"));
		press(kill, DialogInterface.BUTTON_NEUTRAL);
		Player.waitFor("the game to end", 5000, game::isFinishing);
	}

	@Test
	public void pushRegistrationIdReachesTheEngine() {
		start();
		heard("registerIdNDK(APA91b");
		assertTrue(Player.engineHeard("setEnableGyro(false)"));
	}

	@Test
	public void utilsServeTheEngine() {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
		start();
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		mem.availMem = 700L << 20;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
		assertEquals(200L * ShadowStatFs.BLOCK_SIZE, Utils.getFreeStorage());
		assertEquals(700L << 20, Utils.getFreeMemory());
		int n = Utils.getAssetSize("orientation.png");
		byte[] png = new byte[n];
		assertEquals(n, Utils.loadAssets("orientation.png", png));
		assertEquals(-1, Utils.getAssetSize("none.png"));
		int[] size = new int[2];
		assertEquals(64 * 64, Utils.loadPngJpeg(size, png, n).length);
		assertEquals("64x64", size[0] + "x" + size[1]);
		// a transparent picture decoded after an opaque one stays transparent
		ByteArrayOutputStream red = new ByteArrayOutputStream(), clear = new ByteArrayOutputStream();
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		picture.compress(Bitmap.CompressFormat.PNG, 100, red);
		picture.eraseColor(Color.TRANSPARENT);
		picture.compress(Bitmap.CompressFormat.PNG, 100, clear);
		Utils.loadPngJpeg(size, red.toByteArray(), red.size());
		assertEquals(Color.TRANSPARENT, Utils.loadPngJpeg(size, clear.toByteArray(), clear.size())[0]);
		// the raw video placeholder is empty
		assertEquals("0 0 -1", Utils.getResourceSize("opening.mp4") + " " + Utils.loadResource("opening.mp4", new byte[8]) + " " + Utils.getResourceSize("none"));
		Utils.setClipboardText("code-123");
		assertEquals("code-123", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(36, Utils.genUUID().length);
		assertEquals(GameActivity.MilelixGameAccount, new String(Utils.GetMilelixUId()));

		String market = Utils.getSystemString("U:webSrv") + "/web/market.cgi?o=";
		Utils.gotoMarket("jp.ex");
		assertEquals(market + "app&id=jp.ex&os=15&p=a", Player.nextIntent().getDataString());
		Utils.gotoReviewPage("jp.ex");
		assertEquals(market + "review&id=jp.ex&os=15&p=a", Player.nextIntent().getDataString());
		assertFalse(Utils.isInstalled("jp.ex"));
		Utils.launch("jp.ex", "ex://open");
		assertTrue(Player.nextIntent().getDataString().startsWith(market + "app"));
		shadowOf(game.getPackageManager()).addPackage("jp.ex");
		assertTrue(Utils.isInstalled("jp.ex"));
		Utils.launch("jp.ex", "ex://open");
		assertEquals("ex://open", Player.nextIntent().getDataString());
		Utils.launchMailer("help@ex.jp", "Help", "Body");
		assertEquals("Help", Player.nextIntent().getStringExtra(Intent.EXTRA_SUBJECT));
		Utils.launchPositioningSetting();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Player.nextIntent().getAction());
		Utils.launchDebugModeSetting();
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, Player.nextIntent().getAction());
	}

	@Test
	public void billingTraceReachesTheGameServerScrambled() throws Exception {
		BlockingQueue<byte[]> got = new ArrayBlockingQueue<byte[]>(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/iapTrace.cgi", x -> {
			got.add(x.getRequestBody().readAllBytes());
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		server.start();
		try {
			System.setProperty("obranix.server", "http://127.0.0.1:" + server.getAddress().getPort());
			start();
			Utils.traceInAppBilling("<Before Exchange>");
			byte[] body = got.poll(10, TimeUnit.SECONDS);
			byte[] key = "TRACE_XOR_KEY_PLACEHOLDER".getBytes();
			for (int i = 0; i < body.length; i++) {
				body[i] ^= key[i % key.length];
			}
			assertEquals("<Before Exchange> @ uid=" + Utils.getUIDNDK(), new String(body));
		} finally {
			System.clearProperty("obranix.server");
			server.stop(0);
		}
	}
}
