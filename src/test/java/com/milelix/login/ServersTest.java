package com.milelix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.RequestHandle;
import com.milelix.main.Funmilyframework;
import com.milelix.standin.MilelixStandIn;
import com.milelix.tools.FParame;
import com.milelix.tools.ServerListHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import jp.co.obranix.framework.Player;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Multi-server mode (app info server_mode 0): the server list, the menu, the chosen server's open id.
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

	Player.Heard heard = new Player.Heard();
	Activity host;

	@Before
	public void setUp() {
		Player.install();
		Player.newDevice();
		MilelixStandIn.serverMode = "0";
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		MilelixStandIn.serverMode = "1";
		MilelixStandIn.servers.keySet().retainAll(Arrays.asList("1"));
		Passport.sId = null;
		FParame.Lastlogin = null;
	}

	@Test
	public void startGameGivesTheServerMenuAndTheChosenServerGivesTheOpenId() {
		MilelixStandIn.servers.put("2", "Server 2");
		MilelixStandIn.servers.put("3", "Server 3");
		Player.guestLogin(Player.loginPage(host, heard));
		TreeMap<Integer, String> menu = Player.waitFor("the server menu", 10000, () -> heard.servers);
		assertEquals("{sid:1,ser_name:Server 1,server_index:1,protect:0}", menu.get(0));
		assertEquals(3, menu.size());
		assertTrue(heard.first);
		assertEquals(3, heard.defaultSid);

		Funmilyframework.SetServerId(0);
		Player.idle(200);
		assertEquals("SId Error", ShadowToast.getTextOfLatestToast());
		Funmilyframework.SetServerId(9);
		assertEquals("Server id error", Player.waitFor("the refusal", 10000, () -> heard.error));
		Funmilyframework.SetServerId(2);
		Player.waitFor("onUserLogin", 10000, () -> heard.openid);
		assertEquals(2, heard.sid);
		assertTrue(heard.openid.startsWith("mlx"));
		// a server id is the game's own only in single-server mode
		Funmilyframework.SetActionServerId(host, "3");
		assertEquals("check your milelix_server_mode setting on AndroidManifest.xml .", FParame.ErrorString);
		assertEquals("2", FParame._LoginData.get("sid"));
	}

	@Test
	public void aOneServerListGoesStraightToTheOpenId() {
		Player.guestLogin(Player.loginPage(host, heard));
		Player.waitFor("onUserLogin", 10000, () -> heard.openid);
		assertEquals(1, heard.sid);
		assertNull(heard.servers);
	}

	static String signed(HashMap<String, String> answer) throws Exception {
		answer.put("app_secret", RunupUserKey.getClientKey(answer, 1));
		return new JSONObject(answer).toString();
	}

	static String serverList(String userver, String... sids) throws Exception {
		JSONObject list = new JSONObject();
		for (String sid : sids) {
			list.put(String.valueOf(list.length()), new JSONObject().put("sid", sid).put("ser_name", "S" + sid).put("server_index", sid)
					.put("protect", "0").put("rank", sid).put("first_login", "4"));
		}
		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("status", "1");
		answer.put("server_list", list.toString());
		if (userver != null) {
			answer.put("userver", userver);
		}
		return signed(answer);
	}

	void appData() {
		FParame._appData = new HashMap<String, String>();
		for (String[] kv : new String[][] { { "app_id", "10010001" }, { "cooper_id", FParame.defCooperId }, { "cooper_key", FParame.defCooperKey },
				{ "stime", "1796932276" }, { "client_time", "1796932276" } }) {
			FParame._appData.put(kv[0], kv[1]);
		}
		FParame._LoginData = new HashMap<String, String>();
	}

	@Test
	public void serverListAnswerRules() throws Exception {
		appData();
		String answer = serverList("[2,3,1]", "1", "2", "3", "4");
		assertTrue(RequestHandle.RequestServerListHandleDo(answer, host));
		assertFalse(FParame.FirstLogin);
		assertEquals(Arrays.asList("2", "3", "1"), Arrays.asList(FParame.Lastlogin));
		assertNull(Passport.sId);
		ServerListHandle stored = new ServerListHandle(host);
		assertTrue(stored.makeServerList(answer));
		assertEquals("4", FParame.FirstLoginServerId);
		// from Milelix.db: servers with no last-login rank first (by the platform's rank), then by last-login rank, counted from userver's second entry
		ArrayList<String> order = new ArrayList<String>();
		for (String server : stored.GetServerList().values()) {
			order.add(server.substring(0, server.indexOf(',')));
		}
		assertEquals(Arrays.asList("{sid:4", "{sid:2", "{sid:3", "{sid:1"), order);

		assertTrue(RequestHandle.RequestServerListHandleDo(serverList(null, "7"), host));
		assertTrue(FParame.FirstLogin);
		assertEquals("7", Passport.sId);

		assertFalse(RequestHandle.RequestServerListHandleDo("{\"error\":\"Access token error\"}", host));
		assertEquals("Access token error", FParame.ErrorString);
		assertFalse(RequestHandle.RequestServerListHandleDo(answer.replace("\"status\":\"1\"", "\"status\":\"2\""), host));
		assertEquals("Server List Clint Key Error", FParame.ErrorString);
	}

	@Test
	public void openIdAsksForTheChosenServerAndOnlyServerZeroTellsAFirstLogin() throws Exception {
		appData();
		FParame._LoginData.put("sid", "2");
		FParame.SingleServerMode = false;
		assertTrue(CreateURL.CreateOpenIdURL().matches(".*[?&]sid=2(&.*|$)"));
		FParame.SingleServerMode = true;
		assertTrue(CreateURL.CreateOpenIdURL().matches(".*[?&]sid=0(&.*|$)"));

		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("game_account", "mlx100001");
		answer.put("game_check_key", "k");
		answer.put("app_id", "10010001");
		answer.put("cooper_id", FParame.defCooperId);
		answer.put("first_active", "1");
		answer.put("sid", "2");
		assertTrue(RequestHandle.RequestOpenIdHandleDo(signed(answer)));
		assertFalse(Funmilyframework.isFirstLogin());
		assertEquals("2", FParame._LoginData.get("sid"));
		answer.put("sid", "0");
		answer.remove("app_secret");
		assertTrue(RequestHandle.RequestOpenIdHandleDo(signed(answer)));
		assertTrue(Funmilyframework.isFirstLogin());
		assertEquals("0", FParame._LoginData.get("sid"));
	}
}
