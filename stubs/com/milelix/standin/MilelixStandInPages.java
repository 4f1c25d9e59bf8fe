// Stand-in for the Milelix platform's member centre links, customer-service page and photo upload (UploadUrl /
// ReUploadUrl), which cannot be had here: part of MilelixStandIn. Each player has one support ticket; its page links
// UploadPic{json} (a photo for the ticket) and REUploadPic{json} (a photo answering the staff reply), signed per
// session; the upload takes the app's multipart post and answers status / msg computed from it.
package com.milelix.standin;

import com.milelix.standin.MilelixStandIn.Account;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

class MilelixStandInPages {
	static final String UPLOAD = "milelix://uploadpic/", REUPLOAD = "milelix://reuploadpic/", REPLY = "1";

	static class Ticket {
		String id;
		final List<String> photos = new ArrayList<String>();
	}

	static final Map<Account, Ticket> tickets = new HashMap<Account, Ticket>();
	static final Map<String, Account> sessions = new HashMap<String, Account>();
	static int nextTicket = 501;

	static Account account(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile(MilelixStandIn.COOKIE + "=([0-9a-f]+)").matcher(cookie == null ? "" : cookie);
		return m.find() ? MilelixStandIn.byToken.get(m.group(1)) : null;
	}

	static Ticket ticket(Account a) {
		Ticket t = tickets.get(a);
		if (t == null) {
			t = new Ticket();
			t.id = String.valueOf(nextTicket++);
			tickets.put(a, t);
		}
		return t;
	}

	static String sign(String session, String basic, String reply) {
		return MilelixStandIn.key("basic_id=" + basic + (reply == null ? "" : "&reply_id=" + reply) + "&sessionid=" + session);
	}

	// An upload link of a new session for the player's ticket (reply: answering the staff reply)
	static String uploadLink(Account a, boolean reply, String text) throws JSONException {
		String s = MilelixStandIn.hex(16), b = ticket(a).id, r = reply ? REPLY : null;
		sessions.put(s, a);
		JSONObject o = new JSONObject().put("sessionid", s).put("basic_id", b);
		if (reply)
			o.put("reply_id", r);
		o.put("sign", sign(s, b, r));
		return "<a href=\"" + (reply ? REUPLOAD : UPLOAD) + o.toString().replace("\"", "%22") + "\">" + text + "</a>\n";
	}

	// The member centre with the links the real one has besides MilelixStandIn.member's
	static String member(HttpExchange ex, Map<String, String> p) throws JSONException {
		Account a = account(ex);
		StringBuilder b = new StringBuilder();
		b.append(MilelixStandIn.link("FACEBOOK_SHARE", "Share on Facebook")).append(MilelixStandIn.link("FACEBOOK_GAMEREQUEST", "Invite friends"));
		b.append(MilelixStandIn.link("QR_SCAN", "Log in on a PC (QR code)")).append("<a href=\"" + MilelixStandIn.host + "/service/index.php\">Customer service</a>\n");
		if (a != null) {
			b.append(uploadLink(a, false, "Send a screenshot to customer service"));
			if ("1".equals(p.get("from_game")))
				b.append(MilelixStandIn.link("login" + MilelixStandIn.loginJson(a), "Account " + a.uid));
		}
		return MilelixStandIn.member(p).replace("</body>", b + "</body>");
	}

	static String service(HttpExchange ex) throws JSONException {
		Account a = account(ex);
		if (a == null)
			return MilelixStandIn.page("Customer service", "<p>Please log in first</p>" + MilelixStandIn.link("comeback_game", "Back to game"));
		Ticket t = ticket(a);
		StringBuilder b = new StringBuilder("<p>Ticket " + t.id + ": photos received " + t.photos.size() + "</p>\n");
		for (String photo : t.photos)
			b.append("<p>").append(photo).append("</p>\n");
		b.append(uploadLink(a, false, "Add a screenshot"));
		b.append("<p>Reply " + REPLY + ": please send us a screenshot of the problem.</p>\n").append(uploadLink(a, true, "Answer with a photo"));
		return MilelixStandIn.page("Customer service", b + MilelixStandIn.link("comeback_game", "Back to game"));
	}

	// UploadUrl (/upload/index.php) and ReUploadUrl (/upload/reply.php): multipart attach[], sessionid, basic_id, [reply_id,] sign
	static void upload(HttpExchange ex, String path) throws Exception {
		boolean reply = path.equals("/upload/reply.php");
		Map<String, String> parts = new HashMap<String, String>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		Matcher boundary = Pattern.compile("boundary=([^;\\s]+)").matcher(type);
		if (boundary.find())
			for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (m.find() && part.endsWith("\r\n"))
					parts.put(m.group(1), part.substring(h + 4, part.length() - 2));
			}
		String s = parts.get("sessionid"), b = parts.get("basic_id"), r = reply ? parts.get("reply_id") : null, msg = null, photo = parts.get("attach[]");
		Account a = s == null ? null : sessions.get(s);
		Ticket t = a == null ? null : tickets.get(a);
		BufferedImage image = null;
		if (t == null || !t.id.equals(b))
			msg = "Session expired";
		else if (!sign(s, b, r).equals(parts.get("sign")))
			msg = "Sign error";
		else if (reply && !REPLY.equals(r))
			msg = "No such reply";
		else if (photo == null || (image = ImageIO.read(new ByteArrayInputStream(photo.getBytes(ISO_8859_1)))) == null)
			msg = "Not an image";
		else
			t.photos.add((reply ? "Reply " + r : "Ticket " + b) + ": photo " + image.getWidth() + "x" + image.getHeight());
		JSONObject o = new JSONObject().put("status", msg == null ? "1" : "0").put("msg", msg == null ? "Photo received" : msg);
		System.out.println("Milelix stand-in: POST " + path + " " + o);
		MilelixStandIn.send(ex, 200, "application/json", o.toString());
	}
}
