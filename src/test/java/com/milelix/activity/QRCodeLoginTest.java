package com.milelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milelix.main.Funmilyframework;
import com.milelix.standin.MilelixStandIn;
import com.milelix.tools.FParame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import jp.co.obranix.framework.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeLoginTest {
	Activity host;

	@Before
	public void setUp() {
		Player.install();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	// A real QR code of `text`, as a camera or the gallery would give it
	static Bitmap qrPicture(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		int[] px = new int[m.getWidth() * m.getHeight()];
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				px[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
		return Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
	}

	// The gallery's answer to LoginService's pick: a content Uri of the PNG
	static void pick(LoginService service, Bitmap picture) {
		Intent asked = shadowOf(service).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(service).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
	}

	// The confirmation page in WebLogin's WebView answers through its JavaScript interface, as the page's script would
	static AlertDialog pageAnswers() throws Exception {
		WebView web = Player.webView(WebLogin.rootlayout);
		String url = Player.waitFor("the confirmation page", 10000, () -> Player.loadedUrl(web));
		System.out.println("page: " + url);
		String answer = Player.fetch(url);
		Object page = shadowOf(web).getJavascriptInterface("local_obj");
		Method show = page.getClass().getMethod("showSource", String.class);
		show.setAccessible(true);
		show.invoke(page, "<head><head></head><body>" + answer + "</body></head>");
		Player.idle(100);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// The game's QR scan (Funmilyframework.StartQRCodeScan) answered by the camera app with its photo
	LoginService scan(Bitmap photo) {
		Funmilyframework.StartQRCodeScan(host);
		LoginService service = Player.next("the QR code scan", 5000);
		Intent asked = shadowOf(service).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		shadowOf(service).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Player.idle(100);
		return service;
	}

	@Test
	public void qrCodeScannedOnTheLoginPageIsConfirmedAfterLogin() throws Exception {
		WebView page = Player.loginPage(host, new Player.Heard());
		Activity login = (Activity) page.getContext();
		ActivityController<?> shown = Player.controller;
		Player.tap(page, "QR_SCAN");
		Player.idle(200);
		Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(3, scan.getIntExtra("mode", 0));
		shown.pause();
		LoginService service = Player.launch(scan);
		String url = MilelixStandIn.qrCodeUrl();
		pick(service, qrPicture(url));
		// kept until the player has logged in
		assertEquals(url, FParame._sdkqrcodeLoginUrl);
		assertTrue(service.isFinishing());
		shadowOf(login).receiveResult(scan, Activity.RESULT_OK, null);
		shown.resume();
		assertEquals("請先登陸遊戲後繼續. ", ShadowToast.getTextOfLatestToast());

		Player.guestLogin(page);
		LoginService confirm = Player.next("the QR code confirmation", 20000);
		AlertDialog done = pageAnswers();
		assertEquals("登陸完成，請回到瀏覽器上繼續。", shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Player.idle(100);
		assertNull(FParame._sdkqrcodeLoginUrl);
		assertTrue(confirm.isFinishing());
		assertEquals(FParame.GetrechargeUrl(), Player.nextIntent().getDataString());
	}

	@Test
	public void noQrCodeOrABadKeyShowsItsErrorAndLogsNothingIn() throws Exception {
		Player.guestLogin(Player.loginPage(host, new Player.Heard()));
		Player.waitFor("the login", 10000, () -> FParame._LoginData);
		// a device with a camera app
		ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
		shadowOf(host.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter photo = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		photo.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(host.getPackageManager()).addIntentFilterForActivity(camera, photo);

		int[] white = new int[240 * 240];
		Arrays.fill(white, Color.WHITE);
		assertTrue(scan(Bitmap.createBitmap(white, 240, 240, Bitmap.Config.ARGB_8888)).isFinishing());
		assertEquals("無法識別 QR 碼！", ShadowToast.getTextOfLatestToast());
		String url = MilelixStandIn.qrCodeUrl();
		assertTrue(scan(qrPicture(url.replace("qrid=", "qrid=0"))).isFinishing());
		assertEquals(" 驗 證 錯 誤 ！", ShadowToast.getTextOfLatestToast());
		assertNull(FParame._sdkqrcodeLoginUrl);
		// nothing was confirmed: the code's first confirmation still goes through
		assertEquals("1", Player.fetch(url + "&game_sign=" + Funmilyframework.Game_Sign));

		LoginService again = scan(qrPicture(url));
		AlertDialog failed = pageAnswers();
		assertEquals("操作失敗。", shadowOf(failed).getMessage().toString());
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Player.idle(100);
		assertTrue(again.isFinishing());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Player.nextIntent().getAction());
	}

	@Test
	public void qrKeyAndUrlParameterRules() {
		HashMap<String, String> p = FParame.GetEncodeParame("http://h/a.php?qrid=ab&method=x&time=12&client_key=k1&bad&a=b=c&=v&empty=");
		assertEquals("{qrid=ab, time=12}", new TreeMap<String, String>(p).toString());
		assertEquals("k1", FParame.Web_Client_Key);
		assertTrue(FParame.GetEncodeParame("http://h/a.php").isEmpty());
		assertTrue(FParame.GetEncodeParame("?qrid=ab").isEmpty());

		String url = MilelixStandIn.qrCodeUrl();
		assertTrue(FParame.QRCodeCheckClientKey(url));
		// order and the method do not count; every other value does, and the key must be there
		Map<String, String> q = FParame.GetEncodeParame(url);
		String key = FParame.Web_Client_Key;
		assertTrue(FParame.QRCodeCheckClientKey("http://other/x?method=scan&client_key=" + key + "&time=" + q.get("time") + "&qrid=" + q.get("qrid")));
		assertFalse(FParame.QRCodeCheckClientKey(url.replace("time=", "time=1")));
		assertFalse(FParame.QRCodeCheckClientKey(url + "&sid=1"));
		assertFalse(FParame.QRCodeCheckClientKey(url.replace("client_key=", "key=")));
		assertFalse(FParame.QRCodeCheckClientKey(null));
	}
}
