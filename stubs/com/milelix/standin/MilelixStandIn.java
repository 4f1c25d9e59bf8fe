// Stand-in for the Milelix platform (mobile config, app info, login and member pages, game API), a sign-in service
// which cannot be had here: a plain HTTP server on loopback (127.0.0.1, or where stubs/hosts sends the app's hosts) that keeps its accounts in memory and signs its answers
// with the platform's RunupUserKey rule, from its own copy of the app's keys. The hosts of the app's URLs reach it
// through stubs/hosts (-Djdk.net.hosts.file).
package com.milelix.standin;

import com.milelix.login.RunupUserKey;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MilelixStandIn {
	static final String APP_ID = "10010001", APP_KEY = "obranixappkey0001", COOPER_ID = "13029255",
			COOPER_KEY = "38ae505302e33df9fd4502e08bcf6bafc262829688acbe0d94275c14a14c79f4b5f1500eea36f41585a2a5a5f6ad799e",
			GAME_CODE = "16503251", SDKCALL = "milelix://sdkcall/", COOKIE = "milelix_token";
	public static String serverMode = "1";
	public static final Map<String, String> servers = new LinkedHashMap<String, String>();
	static {
		servers.put("1", "Server 1");
		System.loadLibrary("RunupUserKey");
	}

	static class Account {
		String uid, mode, key, password, loginToken, recoverCode;
		final Set<String> sids = new java.util.LinkedHashSet<String>();
		final Map<String, String> roles = new HashMap<String, String>();
	}

	static final Map<String, Account> accounts = new HashMap<String, Account>(), byToken = new HashMap<String, Account>(),
			bySession = new HashMap<String, Account>();
	static final Set<String> qrUsed = new HashSet<String>();
	static final SecureRandom random = new SecureRandom();
	static HttpServer server;
	static String host;
	static int nextUid = 100001;

	// Where the app's hosts lead (stubs/hosts): a loopback address, 127.0.0.1 unless the hosts file names another one.
	static InetAddress address() throws IOException {
		try {
			InetAddress a = InetAddress.getByName("mobile.milelix.com");
			if (a.isLoopbackAddress())
				return a;
		} catch (IOException e) {
		}
		return InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
	}

	public static synchronized String start() {
		if (host != null)
			return host;
		int port = Integer.getInteger("milelix.standin.port", 80);
		host = "http://mobile.milelix.com" + (port == 80 ? "" : ":" + port);
		try {
			server = HttpServer.create(new InetSocketAddress(address(), port), 0);
			server.createContext("/", MilelixStandIn::handle);
			server.createContext("/union/", MilelixStandInUnion::handle);
			server.start();
			GoogleUserInfo.start();
			System.out.println("Milelix stand-in on " + address().getHostAddress() + ":" + port + ": http://verizoncdn.milelix.com/mobileconfig/config.ini, " + host);
		} catch (BindException e) {
			System.out.println("Milelix stand-in: port " + port + " already taken, taken to be a running stand-in");
		} catch (IOException e) {
			host = null;
			throw new IllegalStateException(e);
		}
		return host;
	}

	public static void main(String[] args) {
		start();
	}

	// The page a PC browser would show as a QR code; LoginService / WebLogin confirm it
	public static synchronized String qrCodeUrl() {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("qrid", hex(8));
		p.put("time", now());
		return start() + "/qrcode/login.php?qrid=" + p.get("qrid") + "&time=" + p.get("time") + "&client_key="
				+ new RunupUserKey().getQRURLKey(GAME_CODE, signString(p, false));
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
			if (path.matches("/upload/(index|reply)\\.php")) {
				MilelixStandInPages.upload(ex, path);
				return;
			}
			Map<String, String> p = params(raw, false);
			if ("POST".equals(ex.getRequestMethod()))
				p.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8), true));
			System.out.println("Milelix stand-in: " + ex.getRequestMethod() + " " + path + " " + p.get("method") + " " + p.get("api"));
			if (MilelixStandInGame.maintenance)
				MilelixStandInGame.refuse(ex);
			else if (path.equals("/mobileconfig/config.ini"))
				send(ex, 200, "application/json", config());
			else if (path.equals("/openapi/index.php"))
				send(ex, 200, "application/json", appInfo(p));
			else if (path.equals("/openapi/api.php"))
				send(ex, 200, "application/json", api(p));
			else if (path.matches("/login/(index|facebook|google)\\.php"))
				login(ex, p);
			else if (path.equals("/member/index.php"))
				send(ex, 200, "text/html", MilelixStandInPages.member(ex, p));
			else if (path.equals("/member/bind.php"))
				bind(ex, p);
			else if (path.equals("/qrcode/login.php"))
				send(ex, 200, "text/html", qrLogin(raw));
			else if (path.matches("/pay/.*|/points/pay"))
				send(ex, 200, "text/html", MilelixStandInPay.page(path, p));
			else if (path.equals("/service/index.php"))
				send(ex, 200, "text/html", MilelixStandInPages.service(ex));
			else if (path.matches("/(service|note|pay|facebook)/index.php|/(license|private).html"))
				send(ex, 200, "text/html", page(path, link("comeback_game", "Back to game")));
			else
				send(ex, 404, "text/plain", "Not found");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString());
		}
	}

	static String config() throws JSONException {
		String[][] urls = { { "AppinfoURL", "/openapi/index.php?method=appinfo" }, { "BasicUrl", "/member/index.php" },
				{ "loginUrlString", "/login/index.php" }, { "APIURL", "/openapi/api.php" }, { "serviecURL", "/service/index.php" },
				{ "NoteURL", "/note/index.php" }, { "RunsPayURL", "/pay/index.php" }, { "BindUrl", "/member/bind.php" },
				{ "UploadUrl", "/upload/index.php" }, { "ReUploadUrl", "/upload/reply.php" }, { "licenseUrl", "/license.html" },
				{ "privateUrl", "/private.html" }, { "FacebookFriendListURL", "/facebook/index.php" } };
		JSONObject o = new JSONObject();
		for (String[] u : urls)
			o.put(u[0], host + u[1]);
		String bare = host.substring("http://".length());
		o.put("FacebookLoginURLCat", bare + "/login/facebook.php");
		o.put("GoogleLoginURLCat", bare + "/login/google.php");
		o.put("sdkCall", SDKCALL);
		o.put("UploadPic", "milelix://uploadpic/");
		o.put("REUploadPic", "milelix://reuploadpic/");
		return o.toString();
	}

	static String appSign() {
		return key("app_id=" + APP_ID + "&cooper=" + COOPER_ID).substring(0, 16);
	}

	static String appInfo(Map<String, String> p) throws JSONException {
		JSONObject o = new JSONObject();
		if (!"appinfo".equals(p.get("method")) || !APP_ID.equals(p.get("app_id")) || !COOPER_ID.equals(p.get("cooper")))
			return o.put("error", "Unknown app").toString();
		JSONObject c = new JSONObject();
		c.put("login", host + "/login/index.php");
		c.put("recharge", host + "/pay/index.php");
		c.put("stime", now());
		c.put("server_mode", serverMode);
		for (Map.Entry<String, String> e : MilelixStandInSocial.appSettings.entrySet())
			c.put(e.getKey(), e.getValue());
		return o.put("mobile_config", c).put("app_sign", appSign()).toString();
	}

	// ---- pages
	static void login(HttpExchange ex, Map<String, String> p) throws Exception {
		if (!checked(p, "account", "password")) {
			send(ex, 403, "text/html", page("Error", "<p>Client key error</p>"));
			return;
		}
		Account a = null;
		String error = null, mode = p.getOrDefault("mode", MilelixStandInSocial.pageMode(ex));
		if ("tokenLogin".equals(p.get("method"))) {
			a = byToken.get(p.get("login_token"));
		} else if ("firstLogin".equals(p.get("method")) && "4".equals(mode)) {
			String name = p.get("account"), pass = p.get("password");
			if (name != null && name.length() > 0) {
				a = accounts.get("4:" + name);
				if (pass == null || pass.length() == 0 || (a != null && !a.password.equals(pass))) {
					a = null;
					error = "Wrong account or password";
				} else if (a == null) {
					a = account("4:" + name, "4");
					a.password = pass;
				}
			}
		} else if ("firstLogin".equals(p.get("method")) && mode != null) {
			String id = first(p, "fb_uid", "account_id", "cooper_account", "token", "uuid");
			if (id != null) {
				a = accounts.get(mode + ":" + id);
				if (a == null)
					a = account(mode + ":" + id, mode);
			}
		}
		if (a == null) {
			send(ex, 200, "text/html", loginSelect(p, error));
			return;
		}
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + a.loginToken + "; Domain=.milelix.com; Path=/");
		send(ex, 200, "text/html", page("Login", "<p>Account " + a.uid + "</p>" + link("LOGIN" + loginJson(a), "Continue") + MilelixStandInUnion.update(p)));
	}

	static String loginSelect(Map<String, String> p, String error) {
		StringBuilder b = new StringBuilder();
		if (error != null)
			b.append("<p class=\"error\">").append(error).append("</p>");
		b.append(link("LOGINBUTTON{%22logintype%22:%223%22}", "Play as guest"));
		b.append(link("LOGINBUTTON{%22logintype%22:%224%22}", "Milelix account"));
		b.append(link("LOGINBUTTON{%22logintype%22:%226%22}", "Google Play Games"));
		b.append("<a href=\"").append(host).append("/login/facebook.php\">Facebook</a>\n");
		b.append("<a href=\"").append(host).append("/login/google.php\">Google</a>\n");
		b.append(link("QR_SCAN", "QR code"));
		b.append("<form method=\"post\" action=\"").append(host).append("/login/index.php\">\n");
		for (Map.Entry<String, String> e : p.entrySet())
			if (!e.getKey().equals("account") && !e.getKey().equals("password"))
				b.append("<input type=\"hidden\" name=\"").append(attr(e.getKey())).append("\" value=\"").append(attr(e.getValue())).append("\">\n");
		b.append("<input type=\"text\" name=\"account\"><input type=\"password\" name=\"password\"><input type=\"submit\" value=\"Login\">\n</form>\n");
		return page("Milelix login", b.toString());
	}

	static String member(Map<String, String> p) {
		if ("1".equals(p.get("from_game")))
			return page("Member centre", link("comeback_game", "Back to game") + "<a href=\"" + host + "/member/bind.php\">Bind account</a>\n");
		return page("Member centre", link("START_GAME", "Start game") + link("SWITCH_ACCOUNT", "Switch account") + link("BIND", "Bind account"));
	}

	// Binds the guest account of the milelix_token cookie to a Milelix account (name / password)
	static void bind(HttpExchange ex, Map<String, String> p) throws Exception {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile(COOKIE + "=([0-9a-f]+)").matcher(cookie == null ? "" : cookie);
		Account a = m.find() ? byToken.get(m.group(1)) : null;
		String body;
		if (a == null || !"3".equals(a.mode)) {
			body = "<p>" + (a == null ? "Please log in first" : "This account is already bound") + "</p>";
		} else {
			String name = p.get("account"), pass = p.get("password"), error = null;
			if (name != null) {
				if (name.length() == 0 || pass == null || pass.length() == 0)
					error = "Account and password are needed";
				else if (accounts.containsKey("4:" + name))
					error = "Account name taken";
				else {
					accounts.remove(a.key);
					a.key = "4:" + name;
					a.mode = "4";
					a.password = pass;
					accounts.put(a.key, a);
					send(ex, 200, "text/html", page("Bound", "<p>Account " + a.uid + " bound to " + attr(name) + "</p>" + link("login" + loginJson(a), "Continue")));
					return;
				}
			}
			body = (error == null ? "" : "<p class=\"error\">" + error + "</p>") + "<form method=\"post\" action=\"" + host + "/member/bind.php\">\n"
					+ "<input type=\"text\" name=\"account\"><input type=\"password\" name=\"password\"><input type=\"submit\" value=\"Bind\">\n</form>\n";
		}
		send(ex, 200, "text/html", page("Bind account", body));
	}

	// WebLogin appends game_sign and a second time to the QR code page; answers 1 once for a checked code
	static String qrLogin(String raw) {
		int i = raw == null ? -1 : raw.indexOf("&game_sign=");
		if (i < 0)
			return "0";
		Map<String, String> p = params(raw.substring(0, i), false), tail = params(raw.substring(i + 1), false);
		String key = p.remove("client_key");
		boolean ok = key != null && key.equals(new RunupUserKey().getQRURLKey(GAME_CODE, signString(p, false)))
				&& appSign().equals(tail.get("game_sign")) && qrUsed.add(p.get("qrid"));
		return ok ? "1" : "0";
	}

	// ---- API (group / api)
	static String api(Map<String, String> p) throws JSONException {
		JSONObject o = new JSONObject();
		if (!checked(p))
			return o.put("error", "Client key error").toString();
		Account a = bySession.get(p.get("access_token"));
		if (a == null)
			return o.put("error", "Access token error").toString();
		String api = p.get("api") == null ? "" : p.get("api"), t = now();
		o.put("status", "1").put("uid", a.uid).put("time", t);
		MilelixStandInGame.heard.add(api);
		if (api.equals("server") && "game".equals(p.get("group"))) {
			MilelixStandInGame.serverList(o, a);
		} else if (api.equals("active") && "game".equals(p.get("group"))) {
			String sid = p.get("sid") != null ? p.get("sid") : p.get("server_index");
			if (!MilelixStandInGame.known(sid))
				return new JSONObject().put("error", "Server id error").toString();
			String openid = "mlx" + a.uid;
			o.put("game_account", openid).put("game_check_key", key("game_account=" + openid + "&sid=" + sid + "&time=" + t + "&app_key=" + APP_KEY))
					.put("sid", sid).put("first_active", a.sids.isEmpty() ? "1" : "0").put("app_id", APP_ID).put("cooper_id", COOPER_ID);
			a.sids.remove(sid);
			a.sids.add(sid);
		} else if (api.equals("recover") && "game".equals(p.get("group"))) {
			o.put("recover_code", a.recoverCode);
		} else if (api.equals("role") && "game".equals(p.get("group"))) {
			String sid = p.get("sid") != null ? p.get("sid") : p.get("server_index");
			if (p.get("user_id") == null || sid == null)
				return new JSONObject().put("error", "Role error").toString();
			a.roles.put(sid + ":" + p.get("user_id"), p.get("role_name"));
		} else if ("Recharge".equals(p.get("group"))) {
			return MilelixStandInPay.recharge(api, p, a, o);
		} else if (api.equals("share_invite") && "fbevent".equals(p.get("group")) && MilelixStandInSocial.fbEvent(a, p)) {
			o.put("request_id", p.get("request_id"));
		} else {
			return new JSONObject().put("error", "Unknown api").toString();
		}
		return signed(o);
	}

	// ---- accounts
	static Account account(String key, String mode) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.key = key;
		a.mode = mode;
		a.loginToken = hex(16);
		StringBuilder r = new StringBuilder();
		for (int i = 0; i < 7; i++)
			r.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
		a.recoverCode = r.toString();
		accounts.put(key, a);
		byToken.put(a.loginToken, a);
		return a;
	}

	// A new session for the account, as the flat signed JSON of a LOGIN sdkCall (quotes percent-encoded)
	static String loginJson(Account a) throws JSONException {
		String session = hex(16);
		bySession.put(session, a);
		JSONObject o = new JSONObject().put("access_token", session).put("time", now()).put("uid", a.uid).put("login_token", a.loginToken)
				.put("mode", a.mode);
		return signed(o).replace("\"", "%22");
	}

	// ---- the signing rule (RunupUserKey.SortString / CreateURL.CreateParame)
	static String signString(Map<String, String> m, boolean withSecret) {
		TreeMap<String, String> t = new TreeMap<String, String>(Collections.reverseOrder());
		for (Map.Entry<String, String> e : m.entrySet()) {
			String k = e.getKey(), v = e.getValue(), bare = v == null ? "" : v.replaceAll("\\s", "").trim();
			if (bare.length() == 0 || bare.equals("null") || bare.equals("Error") || k.equals("method"))
				continue;
			if (k.equals("server_list") || k.equals("notify") || k.equals("userver"))
				v = "Array";
			t.put(enc(k), enc(v));
		}
		if (withSecret)
			t.put("app_secret", COOPER_KEY);
		StringJoiner j = new StringJoiner("%26");
		for (Map.Entry<String, String> e : t.entrySet())
			j.add(e.getKey() + "%3D" + e.getValue());
		return j.toString().replace("~", "%7E");
	}

	static String key(String s) {
		RunupUserKey k = new RunupUserKey();
		if (COOPER_KEY.length() == 32)
			return k.getRunupKey(GAME_CODE, s);
		return k.getRunupURLKey(GAME_CODE, s, COOPER_KEY, RunupUserKey.hexStr2Bytes(COOPER_KEY), 146762218L);
	}

	static boolean checked(Map<String, String> p, String... notSigned) {
		Map<String, String> m = new HashMap<String, String>(p);
		for (String s : notSigned)
			m.remove(s);
		return APP_ID.equals(p.get("app_id")) && COOPER_ID.equals(p.get("cooper_id")) && p.get("app_secret") != null
				&& p.get("app_secret").equals(key(signString(m, true)));
	}

	static String signed(JSONObject o) throws JSONException {
		Map<String, String> m = new HashMap<String, String>();
		for (Iterator<String> i = o.keys(); i.hasNext();) {
			String k = i.next();
			m.put(k, o.get(k).toString());
		}
		return o.put("app_secret", key(signString(m, true))).toString();
	}

	// ---- plumbing
	// Query values are taken raw as the app signed them; only escapes of non-ASCII bytes (made by the HTTP client) are undone
	static Map<String, String> params(String s, boolean form) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(kv.substring(0, i), form ? URLDecoder.decode(kv.substring(i + 1), UTF_8) : utf8(kv.substring(i + 1)));
			}
		return m;
	}

	static String utf8(String s) {
		Matcher m = Pattern.compile("(%[89a-fA-F][0-9a-fA-F])+").matcher(s);
		StringBuffer b = new StringBuffer();
		while (m.find())
			m.appendReplacement(b, Matcher.quoteReplacement(URLDecoder.decode(m.group(), UTF_8)));
		return m.appendTail(b).toString();
	}

	static String enc(String s) {
		return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A");
	}

	static String first(Map<String, String> p, String... keys) {
		for (String k : keys)
			if (p.get(k) != null && p.get(k).length() > 0)
				return p.get(k);
		return null;
	}

	static String hex(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return RunupUserKey.bytes2HexStr(b);
	}

	// Platform time, not Robolectric's clock (which stands in for System.currentTimeMillis in sandboxed code)
	static String now() {
		return String.valueOf(Instant.now().getEpochSecond());
	}

	static String attr(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	static String link(String command, String text) {
		return "<a href=\"" + SDKCALL + command + "\">" + text + "</a>\n";
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n" + body + "</body></html>\n";
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
