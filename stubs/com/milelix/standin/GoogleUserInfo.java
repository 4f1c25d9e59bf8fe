// Stand-in for Google's user-info endpoint (https://www.googleapis.com/oauth2/v2/userinfo), which cannot be had here:
// an HTTPS server (JDK HttpsServer) on port 443 where stubs/hosts sends www.googleapis.com, started with the platform
// stand-in. Its key and certificate are the JVM's default SSL context (-Djavax.net.ssl.keyStore, made at build time).
// The profile is computed from the access token, which the Play services stand-in (GoogleAuthUtil) makes as
// "ya29." + the account name (Base64 URL-safe) + "." + a digest; the id follows GoogleAuthUtil.getAccountId's rule.
// Any other token answers 401. A test may set failWith to a status the endpoint then answers with no body (an outage).
package com.milelix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GoogleUserInfo {
	public static volatile int failWith;

	static void start() throws IOException {
		InetAddress address = InetAddress.getByName("www.googleapis.com");
		try {
			HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			server.createContext("/oauth2/v2/userinfo", GoogleUserInfo::handle);
			server.start();
			System.out.println("Google user-info stand-in on " + address.getHostAddress() + ":443");
		} catch (BindException e) {
			System.out.println("Google user-info stand-in: port 443 already taken, taken to be a running stand-in");
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		String token = MilelixStandIn.params(ex.getRequestURI().getRawQuery(), true).get("access_token");
		String[] part = token == null ? new String[0] : token.split("\\.");
		String email = null;
		try {
			if (part.length == 3 && part[0].equals("ya29"))
				email = new String(Base64.getUrlDecoder().decode(part[1]), UTF_8);
		} catch (IllegalArgumentException e) {
		}
		System.out.println("Google user-info stand-in: " + (email != null && email.contains("@") ? email : "invalid token"));
		if (failWith != 0) {
			ex.sendResponseHeaders(failWith, -1);
			ex.close();
			return;
		}
		try {
			if (email == null || !email.contains("@")) {
				MilelixStandIn.send(ex, 401, "application/json", new JSONObject().put("error", new JSONObject().put("code", 401)
						.put("message", "Request had invalid authentication credentials.").put("status", "UNAUTHENTICATED")).toString());
				return;
			}
			String name = email.substring(0, email.indexOf('@'));
			byte[] d = MessageDigest.getInstance("SHA-256").digest(("account:" + email).getBytes(UTF_8));
			MilelixStandIn.send(ex, 200, "application/json", new JSONObject().put("id", new BigInteger(1, d).toString().substring(0, 21))
					.put("email", email).put("verified_email", true).put("name", name).put("given_name", name).toString());
		} catch (JSONException | GeneralSecurityException e) {
			MilelixStandIn.send(ex, 500, "text/plain", e.toString());
		}
	}
}
