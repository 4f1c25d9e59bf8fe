package com.milelix.httpconn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.milelix.login.RunupUserKey;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import jp.co.obranix.framework.Player;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The signing and answer-checking rules every login step rests on.
@RunWith(RobolectricTestRunner.class)
public class RequestHandleTest {

	@Before
	public void setUp() throws Exception {
		Class.forName(Funmilyframework.class.getName()); // loads the RunupUserKey library, as the app does
		FParame._appData = new HashMap<String, String>();
		FParame._appData.put("app_id", "10010001");
		FParame._appData.put("cooper_id", FParame.defCooperId);
		FParame._appData.put("cooper_key", FParame.defCooperKey);
		FParame._LoginData = new HashMap<String, String>();
	}

	static String signed(String... pairs) throws Exception {
		HashMap<String, String> answer = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			answer.put(pairs[i], pairs[i + 1]);
		}
		answer.put("app_secret", RunupUserKey.getClientKey(answer, 1));
		return new JSONObject(answer).toString();
	}

	@Test
	public void signatureCoversEveryValueButEmptyOnesAndMethod() throws Exception {
		String answer = signed("uid", "100001", "time", "1796932276", "method", "firstLogin", "note", "Error", "name", "A b~");
		assertTrue(RunupUserKey.CheckClientKey(answer, 1));
		assertFalse(RunupUserKey.CheckClientKey(answer.replace("100001", "100002"), 1));
		// values that are not sent (empty, "null", "Error") and the method do not count
		JSONObject extra = new JSONObject(answer).put("method", "other").put("empty", "").put("gone", "null");
		assertTrue(RunupUserKey.CheckClientKey(extra.toString(), 1));
		// a request signature (keytype 1) is no QR code signature (keytype 2)
		assertFalse(RunupUserKey.CheckClientKey(answer, 2));
		// keytype 0: the answer's own app_secret is left out of what is signed
		HashMap<String, String> qr = new HashMap<String, String>();
		qr.put("uid", "100001");
		qr.put("app_secret", RunupUserKey.getClientKey(qr, 0));
		assertTrue(RunupUserKey.CheckClientKey(new JSONObject(qr).toString(), 0));
	}

	@Test
	public void answerWithTextAroundItsJsonGivesTheWholeObject() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			byte[] body = "Notice: cached\n{\"data\":{\"sid\":\"2\"},\"status\":\"1\"}\n".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String[] heard = new String[2];
		HttpConnect.register_Listener((request, error) -> {
			heard[0] = request;
			heard[1] = String.valueOf(error);
		});
		HttpConnect.sUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
		HttpConnect.Gethttp("test");
		Player.waitFor("the answer", 10000, () -> heard[1]);
		server.stop(0);
		assertEquals("0", heard[1]);
		assertEquals("{\"data\":{\"sid\":\"2\"},\"status\":\"1\"}", heard[0]);
	}

	@Test
	public void openIdAnswerMustBeSignedForThisAppAndCooper() throws Exception {
		String good = signed("game_account", "mlx100001", "game_check_key", "abc", "sid", "0", "first_active", "1",
				"app_id", "10010001", "cooper_id", FParame.defCooperId, "time", "1796932276");
		assertTrue(RequestHandle.RequestOpenIdHandleDo(good));
		assertEquals("mlx100001", FParame._LoginData.get("game_account"));
		assertEquals("1", FParame._LoginData.get("first_active"));

		assertFalse(RequestHandle.RequestOpenIdHandleDo("{\"error\":\"Bad token\"}"));
		assertEquals("Bad token", FParame.ErrorString);
		assertFalse(RequestHandle.RequestOpenIdHandleDo(good.replace("mlx100001", "mlx100002")));
		assertEquals("OpenId Clint Key Error", FParame.ErrorString);
		assertFalse(RequestHandle.RequestOpenIdHandleDo(signed("game_account", "a", "game_check_key", "b", "sid", "1",
				"app_id", "10010002", "cooper_id", FParame.defCooperId)));
		assertEquals("app id Error", FParame.ErrorString);
		assertFalse(RequestHandle.RequestOpenIdHandleDo(signed("game_account", "a", "game_check_key", "b", "sid", "1",
				"app_id", "10010001", "cooper_id", "1")));
		assertEquals("cooper id Error", FParame.ErrorString);
	}

	@Test
	public void loginAnswerNeedsFullTokens() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		String token = "0123456789abcdef0123456789abcdef";
		assertFalse(RequestHandle.LoginDataHandleDo(signed("access_token", "short", "uid", "1", "login_token", token, "mode", "3"), activity));
		assertEquals("Access Token Error", FParame.ErrorString);
		assertFalse(RequestHandle.LoginDataHandleDo(signed("access_token", token, "uid", "1", "login_token", "short", "mode", "3"), activity));
		assertEquals("User Id Error", FParame.ErrorString);
		assertTrue(RequestHandle.LoginDataHandleDo(signed("access_token", token, "uid", "7", "login_token", token, "mode", "4"), activity));
		assertEquals("7", FParame._LoginData.get("user_id"));
		assertEquals("4", FParame.ReadPreferences(activity, "mode"));
	}

	@Test
	public void appInfoNeedsItsUrlsAndPicksTheServerMode() throws Exception {
		JSONObject config = new JSONObject().put("login", "http://mobile.milelix.com/login/index.php").put("recharge", "r")
				.put("stime", "1796932276").put("server_mode", "0");
		assertTrue(RequestHandle.RequestAppInfoHandleDo(new JSONObject().put("mobile_config", config.toString()).put("app_sign", "s").toString()));
		assertFalse(FParame.SingleServerMode);
		config.put("server_mode", "1");
		assertTrue(RequestHandle.RequestAppInfoHandleDo(new JSONObject().put("mobile_config", config.toString()).toString()));
		assertTrue(FParame.SingleServerMode);

		FParame._appData.remove("login");
		config.remove("login");
		assertFalse(RequestHandle.RequestAppInfoHandleDo(new JSONObject().put("mobile_config", config.toString()).toString()));
		assertEquals("Login Url is Null", FParame.ErrorString);
		assertFalse(RequestHandle.RequestAppInfoHandleDo("{\"error\":\"Unknown app\"}"));
		assertEquals("mobile_config Error (RequestAppInfoHandleDo)", FParame.ErrorString);
	}
}
