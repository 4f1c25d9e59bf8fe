package jp.co.obranix.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.BillingStandInService;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.httpconn.RequestHandle;
import com.milelix.listener.MilelixLoginListener;
import com.milelix.login.Passport;
import com.milelix.main.Funmilyframework;
import com.milelix.standin.MilelixStandIn;
import com.milelix.standin.MilelixStandInGame;
import com.milelix.tools.FParame;
import com.milelix.union.MilelixUnion;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

// Acts as the player on the app under Robolectric: starts what Android would start, lets the main
// looper run, reads the page a WebView was asked to load from the platform stand-in and taps its links.
public class Player {
	// What reached the engine stand-in (its lines "engine: ..." on System.out), newest last.
	public static final List<String> engine = Collections.synchronizedList(new ArrayList<String>());

	static {
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new java.net.CookieManager());
		}
		System.setOut(new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				if (line != null && line.startsWith("engine: ")) {
					engine.add(line.substring("engine: ".length()));
				}
				super.println(line);
			}
		});
	}

	public static boolean engineHeard(String call) {
		synchronized (engine) {
			for (String line : engine) {
				if (line.startsWith(call)) {
					return true;
				}
			}
		}
		return false;
	}

	// The app as Android installs it (signed), with the Milelix platform stand-in on this machine.
	public static void install() {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.signatures = new Signature[] { new Signature("3082010a0282010100c0ffee") };
		// a device has its own id
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d0a1b2c3d4");
		MilelixStandIn.start();
		// Google Play's billing service, bound as Android routes the bind to the Play Store
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", BillingStandInService.class.getName()),
				Robolectric.setupService(BillingStandInService.class).onBind(bind));
		BillingStandInService.clearForTest();
		// a new process: nothing of an earlier run is left
		RootActivity.isRunning = false;
		FParame._LoginData = null;
		FParame._sdkqrcodeLoginUrl = null;
		FParame.Lastlogin = null;
		Passport.sId = null;
		MilelixUnion.isFinish = false;
		RequestHandle.WebVerifyReturn = null;
		Funmilyframework.isFinish = Funmilyframework.isError = false;
		MilelixStandInGame.maintenance = false;
		engine.clear();
	}

	// The game's login listener: keeps what the SDK told it.
	public static class Heard implements MilelixLoginListener {
		public String openid, sign, appId, error;
		public int sid = -1;
		public TreeMap<Integer, String> servers;
		public Boolean first;
		public int defaultSid;

		public void onUserLogin(String uid, int sid, String time, String sign, String appId) {
			openid = uid;
			this.sid = sid;
			this.sign = sign;
			this.appId = appId;
		}

		public void SendServerList(TreeMap<Integer, String> serverList, Boolean first, int defaultSid) {
			servers = serverList;
			this.first = first;
			this.defaultSid = defaultSid;
		}

		public void onError(String exception) {
			error = exception;
		}

		public void onLoadingComplete() {
		}
	}

	static NetworkInfo network;

	// The device loses its network (false) or gets it back (true).
	public static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	// A finger put down on the view.
	public static void press(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	// The SDK started from `host` as RootActivity does: splash, then the login page in LoginActivity's WebView.
	public static WebView loginPage(Activity host, MilelixLoginListener listener) {
		Funmilyframework.Init(host, listener);
		next("the splash", 5000);
		Activity login = next("the login page", 20000);
		return webView(login.getWindow().getDecorView());
	}

	// The app from the launcher, as a player starts it: splash, guest login, then the game screen with the engine running.
	public static GameActivity startGame() {
		launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), RootActivity.class.getName()));
		next("the splash", 5000);
		Activity login = next("the login page", 20000);
		guestLogin(webView(login.getWindow().getDecorView()));
		GameActivity game = next("the game screen", 20000);
		waitFor("the engine to resume", 10000, () -> engineHeard("onResumeNDK"));
		return game;
	}

	// A guest login on the login page, then the member page's START_GAME.
	public static void guestLogin(WebView page) {
		tap(page, "LOGINBUTTON{%22logintype%22:%223%22}");
		idle(500);
		tap(page, "LOGIN{");
		idle(1000);
		tap(page, "START_GAME");
		idle(500);
	}

	// Runs the main looper (and the threads posting to it) for about ms milliseconds of real time.
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	public static <T> T waitFor(String what, long ms, Supplier<T> found) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = found.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			sleep(20);
		}
	}

	// The next Activity the app asked Android to start, created and resumed as Android would.
	public static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// The controller of the Activity launched last, to pause, resume or destroy it as Android would.
	public static ActivityController<? extends Activity> controller;

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// a device opens an Activity of fixed orientation turned that way
			int orientation = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation;
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
			}
			System.out.println("screen: " + cls.getSimpleName());
			ActivityController<T> launched = Robolectric.buildActivity(cls, intent);
			controller = launched;
			return launched.setup().get();
		} catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// Starts the splash while the platform answers its mobile config and then goes down for maintenance: the app info
	// the splash asks for next is refused (503). The platform answers nothing until the splash is up.
	public static <T extends Activity> T launchThenPlatformDown(Intent intent) {
		synchronized (MilelixStandIn.class) {
			T splash = launch(intent);
			HttpListener config = HttpConnect._httplistener;
			HttpConnect._httplistener = (request, error) -> {
				config.onRequest(request, error);
				MilelixStandInGame.maintenance = true;
			};
			return splash;
		}
	}

	public static <T extends Activity> T next(String what, long ms) {
		return launch(waitFor(what, ms, Player::nextIntent));
	}

	public static WebView webView(View root) {
		return find(root, WebView.class);
	}

	// The first view of that type on the screen, depth first.
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String loadedUrl(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	public static String fetch(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError(url, e);
		}
	}

	public static List<String> links(String html) {
		List<String> links = new ArrayList<String>();
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		while (m.find()) {
			links.add(m.group(1).replace("&amp;", "&"));
		}
		return links;
	}

	// Fetches the page the WebView was asked to load and taps the first link that contains `part`.
	public static String tap(WebView view, String part) {
		String url = waitFor("a page in the WebView", 10000, () -> loadedUrl(view));
		System.out.println("page: " + url);
		return tapIn(view, fetch(url), part, false);
	}

	// Fills in the page's form with `fields` (name, value, ...), sends it, and taps the answer's link that contains `part`.
	public static String submit(WebView view, String part, String... fields) {
		String url = waitFor("a page in the WebView", 10000, () -> loadedUrl(view));
		String html = fetch(url);
		Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(html);
		if (!form.find()) {
			throw new AssertionError("no form on " + url);
		}
		StringBuilder body = new StringBuilder();
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(html);
		while (hidden.find()) {
			body.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2).replace("&amp;", "&").replace("&quot;", "\""), StandardCharsets.UTF_8)).append('&');
		}
		for (int i = 0; i < fields.length; i += 2) {
			body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8)).append('&');
		}
		System.out.println("submit: " + form.group(1));
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(form.group(1)).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			c.getInputStream().transferTo(out);
			return tapIn(view, out.toString("UTF-8"), part, false);
		} catch (java.io.IOException e) {
			throw new AssertionError(form.group(1), e);
		}
	}

	// `load`: when the client leaves the link to the WebView, the WebView loads it
	static String tapIn(WebView view, String html, String part, boolean load) {
		for (String link : links(html)) {
			if (link.contains(part)) {
				System.out.println("tap: " + link);
				if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link) && load) {
					view.loadUrl(link);
				}
				return link;
			}
		}
		throw new AssertionError("no link with " + part + " in " + html);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// Google Play's purchase screen, opened by the buy intent the app sent from `starter`; its result is handed back
	// to `starter` as Android does. Returns the finished screen (its result).
	public static Activity buyScreen(Activity starter) {
		ShadowActivity.IntentSenderRequest request = waitFor("the buy intent", 20000, () -> shadowOf(starter).getLastIntentSenderRequest());
		Intent buy = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		System.out.println("screen: " + buy.getComponent().getShortClassName());
		Activity screen = Robolectric.buildActivity(BillingStandInService.BuyActivity.class, buy).setup().get();
		shadowOf(starter).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	static int devices;

	// Another device (its own ANDROID_ID): a guest login there makes a new guest account.
	public static void newDevice() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				String.format("5e1f00d0%08x", ++devices));
	}

	// Taps a web link on the page: if the WebView's client leaves it to the WebView (false), the WebView loads it.
	public static String follow(WebView view, String part) {
		String url = waitFor("a page in the WebView", 10000, () -> loadedUrl(view));
		return tapIn(view, fetch(url), part, true);
	}

	// The WebView has loaded the page it was asked to: its clients hear the page's title and the finish, and the page
	// is the current entry of its history (which a clearHistory() on finishing leaves, as a WebView's does).
	public static String pageLoaded(WebView view) {
		String url = loadedUrl(view), html = fetch(url);
		Matcher title = Pattern.compile("<title>([^<]*)</title>").matcher(html);
		if (shadowOf(view).getWebChromeClient() != null && title.find()) {
			shadowOf(view).getWebChromeClient().onReceivedTitle(view, title.group(1));
		}
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		shadowOf(view).pushEntryToHistory(url);
		return html;
	}

	// The cookies the pages shown so far have set, kept in the WebView's CookieManager as a WebView keeps them.
	public static void webViewCookies() {
		for (java.net.HttpCookie c : ((java.net.CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
			android.webkit.CookieManager.getInstance().setCookie("http://" + c.getDomain().replaceFirst("^\\.", ""),
					c.getName() + "=" + c.getValue() + "; Domain=" + c.getDomain() + "; Path=" + c.getPath());
		}
	}
}
