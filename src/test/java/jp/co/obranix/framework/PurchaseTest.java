package jp.co.obranix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.android.vending.billing.BillingStandInService;
import com.android.vending.billing.IInAppBillingService;
import com.milelix.activity.AppPurchase;
import com.milelix.activity.WebActivity;
import com.milelix.httpconn.RequestHandle;
import com.milelix.iap.IapClass;
import com.milelix.iap.MilelixIAP;
import com.milelix.main.Funmilyframework;
import com.milelix.main.MilelixService;
import com.milelix.tools.FParame;
import com.milelix.tools.SqlLiteComm;

import java.net.InetAddress;

import jp.co.obranix.standin.GameServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The payment jobs from a logged-in game session: Google Play recharge, the engine's purchase, web pay.
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	static final String PRODUCT = "coin120";

	@Before
	public void setUp() {
		Player.install();
	}

	@After
	public void tearDown() {
		System.clearProperty("obranix.server");
	}

	// A purchase Google Play holds for the player, put in by this test (the billing stand-in makes none)
	static String receipt(String product, String token) {
		return "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"jp.co.obranix.framework\",\"productId\":\"" + product
				+ "\",\"purchaseTime\":1796932276000,\"purchaseState\":0,\"developerPayload\":\"MX17969322761000010001\",\"purchaseToken\":\"" + token + "\"}";
	}

	static String paid(String product) {
		String token = "tok" + System.nanoTime();
		BillingStandInService.addPurchaseForTest(receipt(product, token), "c2lnbmVk" + token);
		return token;
	}

	static boolean playHoldsPurchases() {
		try {
			Bundle b = IInAppBillingService.Stub.asInterface(Robolectric.setupService(BillingStandInService.class).onBind(null))
					.getPurchases(3, "jp.co.obranix.framework", "inapp", null);
			return !b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	// The game picks server 1, as the engine does through charaCreatw
	static GameActivity gameOnServer1() {
		GameActivity game = Player.startGame();
		Utils.charaCreatw(Utils.serverIdCommand, 1);
		Player.waitFor("server 1", 10000, () -> "1".equals(FParame._LoginData.get("sid")));
		return game;
	}

	static void confirm(String message) {
		AlertDialog dialog = Player.waitFor(message, 10000, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString()) ? d : null;
		});
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void rechargeChecksThenAnUnpaidPurchaseReportsZeroToTheGame() {
		GameActivity game = Player.startGame();
		Funmilyframework.Recharge("", game);
		assertEquals("PurchaseID Error .", ShadowToast.getTextOfLatestToast());
		Funmilyframework.Recharge("c-1", PRODUCT, game);
		assertEquals("server id is 0 , Forget to run SetActionServerId?", ShadowToast.getTextOfLatestToast());

		Utils.charaCreatw(Utils.serverIdCommand, 1);
		Player.waitFor("server 1", 10000, () -> "1".equals(FParame._LoginData.get("sid")));
		Funmilyframework.Recharge("c-1", PRODUCT, game);
		AppPurchase buying = Player.next("the purchase", 5000);
		Player.buyScreen(buying);
		Player.waitFor("the failure", 20000, () -> Player.engineHeard("onIABFinished(1, "));
		assertTrue(IapClass.FunmilyorderNo.startsWith("MX"));
		assertEquals("120", IapClass._Price);
		confirm("儲值取消 ");
		Player.waitFor("the purchase screen to close", 5000, buying::isFinishing);
	}

	@Test
	public void enginePurchaseOfAPaidProductIsConsumedCheckedAndReportedAsOne() {
		gameOnServer1();
		paid(PRODUCT);
		GameActivity.purchase(PRODUCT, 120);
		AppPurchase buying = Player.next("the purchase", 5000);
		Player.waitFor("the success", 20000, () -> Player.engineHeard("onIABFinished(0, 120)"));
		assertFalse(playHoldsPurchases());
		assertTrue(SqlLiteComm.GetIapData().isEmpty());
		confirm("產品已恢服 ");
		Player.waitFor("the purchase screen to close", 5000, buying::isFinishing);
	}

	@Test
	public void loginRestoresPendingPurchasesAndTheResendLoopSendsWhatTheTableHolds() {
		paid(PRODUCT);
		Player.startGame();
		// checked (status 1, or 10101 when the resend loop got there first), then taken off the table
		Player.waitFor("the restored purchase checked", 20000, () -> RequestHandle.WebVerifyReturn != null && SqlLiteComm.GetIapData().isEmpty());
		assertFalse(playHoldsPurchases());

		// receipts an earlier send could not deliver: one the platform takes, one it refuses (not the product bought)
		SqlLiteComm.Iapinsertdata("c2lnbmVk", receipt(PRODUCT, "tok" + System.nanoTime()), PRODUCT, "1796932001");
		SqlLiteComm.Iapinsertdata("c2lnbmVk", receipt(PRODUCT, "tok" + System.nanoTime()), "coin999", "1796932002");
		RequestHandle.WebVerifyReturn = null;
		MilelixService.StartIAP();
		Player.waitFor("the resend", 20000, () -> "1".equals(RequestHandle.WebVerifyReturn) && SqlLiteComm.GetIapData().size() == 1);
		assertTrue(SqlLiteComm.GetIapData().get(0).contains("productmark:coin999"));
	}

	@Test
	public void enginePendingPurchasesAreExchangedWithTheGameServerThenConsumed() throws Exception {
		// the game server stand-in on the loopback address stubs/hosts gives the stand-ins
		System.setProperty("obranix.server", GameServerStandIn.start(InetAddress.getByName("mobile.milelix.com").getHostAddress(), 8090));
		Player.startGame();
		String uid = Utils.getUIDNDK();
		int before = GameServerStandIn.money(uid);
		paid("coin500");
		GameActivity.preparePurchase();
		Player.waitFor("the exchange", 20000, () -> GameServerStandIn.money(uid) == before + 500 && !playHoldsPurchases());
		paid(PRODUCT);
		GameActivity.flushPurchaseProcess();
		Player.waitFor("the second exchange", 20000, () -> GameServerStandIn.money(uid) == before + 620 && !playHoldsPurchases());
		assertTrue(Player.engineHeard("getSystemUrlNDK(6)"));
	}

	static Dialog payDialog() {
		return Player.waitFor("the pay page", 20000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			WebView page = d != null && d.isShowing() ? Player.webView(d.getWindow().getDecorView()) : null;
			return page != null && Player.loadedUrl(page) != null ? d : null;
		});
	}

	@Test
	public void sdkRechargeShowsThePayPageInItsDialogUntilTheLinkOrTheExitConfirmation() {
		GameActivity game = gameOnServer1();
		Funmilyframework.SDKRecharge("c-2", PRODUCT, game);
		Dialog dialog = payDialog();
		WebView page = Player.webView(dialog.getWindow().getDecorView());
		assertTrue(Player.loadedUrl(page).contains("/pay/funs.php?token="));
		assertTrue(Player.fetch(Player.loadedUrl(page)).contains("Order " + MilelixIAP.FunmilyorderNo + ": coin120, 120"));
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		Player.tap(page, "comeback_game");
		Player.waitFor("the dialog to close", 5000, () -> !dialog.isShowing());

		Funmilyframework.SDKRecharge("c-3", PRODUCT, game);
		Dialog again = payDialog();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		confirm("Confirm Exit?");
		Player.waitFor("the dialog to close", 5000, () -> !again.isShowing());
	}

	@Test
	public void memberButtonOpensTheMemberCentreOnTheFirstTapAfterAPayDialog() {
		GameActivity game = gameOnServer1();
		Funmilyframework.SDKRecharge("c-4", PRODUCT, game);
		Dialog dialog = payDialog();
		WebView page = Player.webView(dialog.getWindow().getDecorView());
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		Player.tap(page, "comeback_game");
		Player.waitFor("the dialog to close", 5000, () -> !dialog.isShowing());
		ImageButton bar = Player.find(game.getWindow().getDecorView(), ImageButton.class);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		WebActivity member = Player.next("the member centre", 5000);
		assertEquals(Funmilyframework.GetMemberURL(), Player.loadedUrl(Player.webView(member.getWindow().getDecorView())));
		assertFalse(member.isFinishing());
	}

	@Test
	public void webPayPagesOpenFromTheGame() {
		GameActivity game = gameOnServer1();
		Funmilyframework.RunspayRecharge(PRODUCT, game);
		WebActivity pay = Player.next("the pay page", 5000);
		WebView page = Player.webView(pay.getWindow().getDecorView());
		assertEquals(FParame.RunsPayURL, Player.loadedUrl(page));
		Player.tap(page, "comeback_game");
		confirm("Confirm Exit?");
		Player.waitFor("the pay page to close", 5000, pay::isFinishing);

		Utils.OpenPlayWeb();
		WebActivity points = Player.next("the points page", 5000);
		String url = Player.loadedUrl(Player.webView(points.getWindow().getDecorView()));
		assertEquals("https://mobile.milelix.com/points/pay?package=jp.co.obranix.framework", url);
		// the platform stand-in speaks plain HTTP only
		assertTrue(Player.fetch(url.replace("https:", "http:")).contains("Points for jp.co.obranix.framework"));

		Utils.MilelixPurchase(PRODUCT);
		assertEquals(AppPurchase.class.getName(), Player.waitFor("the purchase", 5000, Player::nextIntent).getComponent().getClassName());
	}

	@Test
	public void sdkActivityResultHandsThePurchaseResultToTheIapLayoutDialog() {
		GameActivity game = gameOnServer1();
		// app 10010229 buys in the IapLayout dialog; the platform stand-in knows app 10010001 only, so requests go as that
		FParame._appData.put("app_id", "10010229");
		Funmilyframework.Recharge(PRODUCT, game);
		FParame._appData.put("app_id", "10010001");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		Activity screen = Player.buyScreen(game);
		int requestCode = shadowOf(game).getLastIntentSenderRequest().requestCode;
		assertTrue(Funmilyframework.SdkActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()));
		Player.waitFor("the failure", 10000, () -> Player.engineHeard("onIABFinished(1, "));
		assertEquals("儲值取消 ", ShadowToast.getTextOfLatestToast());
		Player.waitFor("the dialog to close", 5000, () -> !dialog.isShowing());
	}
}
