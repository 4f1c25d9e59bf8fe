// Stand-in for the Milelix platform's partner (union) side, a sign-in service which cannot be had here: the UPDATE link
// of a login page asked for by an app older than the platform's latest version, and the partner's one-time password
// form (/union/otp.php) with its multipart post, checked against the platform's RunupUserKey rule.
package com.milelix.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MilelixStandInUnion {
	// The app version the platform offers (AndroidManifest versionCode); older apps get the UPDATE link
	public static int latestVersion = 1;
	// One-time passwords posted back with their right signmsg, newest last
	public static final List<String> otpPosted = Collections.synchronizedList(new ArrayList<String>());
	static final Set<String> otpIssued = new HashSet<String>();

	static String update(Map<String, String> p) {
		String v = p.get("app_version");
		if (v == null || !v.matches("\\d{1,9}") || Integer.parseInt(v) >= latestVersion)
			return "";
		return MilelixStandIn.link("UPDATE{%22update_msg%22:%22Version%20" + latestVersion + "%20is%20out%22,%22update_url%22:%22market://details?id="
				+ p.get("package") + "%22}", "Update");
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		System.out.println("Milelix stand-in: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
		if (!ex.getRequestURI().getPath().equals("/union/otp.php")) {
			MilelixStandIn.send(ex, 404, "text/plain", "Not found");
		} else if ("POST".equals(ex.getRequestMethod())) {
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8), otp = part(body, "otp");
			boolean ok = otp != null && MilelixStandIn.key("otp=" + otp).equals(part(body, "signmsg")) && otpIssued.remove(otp);
			if (ok) {
				otpPosted.add(otp);
				ex.getResponseHeaders().add("Set-Cookie", "milelix_authcode=" + MilelixStandIn.hex(8) + "; Path=/");
				ex.getResponseHeaders().add("Set-Cookie", "milelix_skey=" + MilelixStandIn.hex(8) + "; Path=/");
			}
			MilelixStandIn.send(ex, 200, "text/html", ok ? "1" : "0");
		} else {
			String otp = String.valueOf(100000 + MilelixStandIn.random.nextInt(900000));
			otpIssued.add(otp);
			MilelixStandIn.send(ex, 200, "text/html", MilelixStandIn.page("Partner", "<form method='post' action='" + MilelixStandIn.start()
					+ "/union/otp.php'>\n<input type='hidden' name='otp' value='" + otp + "'>\n<input type='hidden' name='signmsg' value='"
					+ MilelixStandIn.key("otp=" + otp) + "'>\n<input type='submit' value='OK'>\n</form>\n"));
		}
	}

	// The value of a form-data part
	static String part(String body, String name) {
		Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)\r\n").matcher(body);
		return m.find() ? m.group(1) : null;
	}
}
