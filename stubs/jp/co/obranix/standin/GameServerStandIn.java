// Stand-in for the game's own server (the engine's U:apiSrv, -Dobranix.server), which cannot be had here: a plain
// HTTP server (JDK HttpServer) on a loopback address. It serves GameActivity's purchase exchange (the engine's url 6,
// /api/iap.cgi): it decrypts the body (uid, purch, sig) with its copy of the engine's IAP:key (AES-256 CBC, IV in
// front), credits each Google Play purchase once to the player's game money (worth: the number the product id ends
// with) and answers result (0 credited, 1 credited before, 2 refused), worth and money. Purchase traces (url 5) are taken.
package jp.co.obranix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServerStandIn {
	static final byte[] KEY = "obranix-iap-aes256-key-000000001".getBytes(UTF_8);
	static final Map<String, Integer> money = new HashMap<String, Integer>();
	static final Set<String> credited = new HashSet<String>();
	static String url;

	// Starts the server on host:port (once); its address is what -Dobranix.server names
	public static synchronized String start(String host, int port) {
		if (url != null)
			return url;
		url = "http://" + host + ":" + port;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
			server.createContext("/", GameServerStandIn::handle);
			server.start();
			System.out.println("Game server stand-in on " + url);
		} catch (BindException e) {
			System.out.println("Game server stand-in: " + url + " already taken, taken to be a running stand-in");
		} catch (IOException e) {
			url = null;
			throw new IllegalStateException(e);
		}
		return url;
	}

	public static synchronized int money(String uid) {
		return money.containsKey(uid) ? money.get(uid) : 0;
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), answer;
		byte[] body = ex.getRequestBody().readAllBytes();
		int code = 200;
		System.out.println("Game server stand-in: " + ex.getRequestMethod() + " " + path);
		if (path.equals("/api/iap.cgi")) {
			try {
				Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(KEY, 32), "AES"), new IvParameterSpec(body, 0, 16));
				answer = exchange(new String(c.doFinal(body, 16, body.length - 16), UTF_8));
			} catch (Exception e) {
				code = 400;
				answer = "Bad request";
			}
		} else if (path.equals("/api/iapTrace.cgi")) {
			answer = "OK";
		} else {
			code = 404;
			answer = "Not found";
		}
		byte[] b = answer.getBytes(UTF_8);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	// uid=..&purch=<URL-encoded purchase JSON>&sig=<signature>
	static String exchange(String body) throws JSONException {
		Map<String, String> f = new HashMap<String, String>();
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				f.put(kv.substring(0, i), kv.substring(i + 1));
		}
		String uid = f.get("uid");
		JSONObject purchase = new JSONObject(URLDecoder.decode(f.get("purch") == null ? "{}" : f.get("purch"), UTF_8));
		String token = purchase.optString("purchaseToken");
		Matcher m = Pattern.compile("(\\d+)$").matcher(purchase.optString("productId"));
		int worth = m.find() ? Integer.parseInt(m.group(1)) : 0, result;
		if (uid == null || uid.length() == 0 || f.get("sig") == null || f.get("sig").length() == 0 || token.length() == 0 || worth == 0)
			result = 2;
		else if (!credited.add(token))
			result = 1;
		else {
			money.put(uid, money(uid) + worth);
			result = 0;
		}
		System.out.println("Game server stand-in: purchase " + token + " of " + uid + " -> result " + result + ", money " + money(uid));
		return new JSONObject().put("result", result).put("worth", worth).put("money", money(uid)).toString();
	}
}
