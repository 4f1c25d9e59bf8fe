// Stand-in for the Milelix platform's payment side (API group=Recharge: Orderno, Funtoken, Checkgg; the web pay
// pages), a billing service which cannot be had here. Served by MilelixStandIn's server, answers computed from the
// request and signed like its others. It takes no payment: the pay pages only show the order, and Checkgg credits
// only a Google Play receipt the app hands in (which only a test's own purchase in the billing stand-in makes).
package com.milelix.standin;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

class MilelixStandInPay {
	static class Order {
		String no, uid, product, price;
	}

	static final Map<String, Order> orders = new HashMap<String, Order>(), tokens = new HashMap<String, Order>();
	static final Set<String> credited = new HashSet<String>();
	static int nextOrder;

	// group=Recharge for the account `a`; `o` holds the common answer fields
	static String recharge(String api, Map<String, String> p, MilelixStandIn.Account a, JSONObject o) throws JSONException {
		String error;
		if (api.equals("Orderno"))
			error = orderno(p, a, o);
		else if (api.equals("Funtoken"))
			error = funtoken(p, a, o);
		else if (api.equals("Checkgg"))
			error = checkgg(p, o);
		else
			error = "Unknown api";
		return error != null ? new JSONObject().put("error", error).toString() : MilelixStandIn.signed(o);
	}

	// A new order: MX + time + uid + sequence (21 characters); the price is the number the product id ends with
	static String orderno(Map<String, String> p, MilelixStandIn.Account a, JSONObject o) throws JSONException {
		Matcher m = Pattern.compile("(\\d+)$").matcher(p.get("product_id") == null ? "" : p.get("product_id"));
		if (!m.find())
			return "Product error";
		Order r = new Order();
		r.no = String.format("MX%s%s%03d", o.getString("time"), a.uid, nextOrder++ % 1000);
		r.uid = a.uid;
		r.product = p.get("product_id");
		r.price = String.valueOf(Integer.parseInt(m.group(1)));
		orders.put(r.no, r);
		o.put("orderno", r.no).put("product_id", r.product).put("pay_amount", r.price);
		if (p.get("coopersalesnumber") != null)
			o.put("coopersalesnumber", p.get("coopersalesnumber"));
		return null;
	}

	// A pay token for one of the account's orders, and the page that pays it
	static String funtoken(Map<String, String> p, MilelixStandIn.Account a, JSONObject o) throws JSONException {
		Order r = orders.get(p.get("orderno"));
		if (r == null || !r.uid.equals(a.uid))
			return "Order error";
		String token = MilelixStandIn.hex(16);
		tokens.put(token, r);
		o.put("orderno", r.no).put("funs_pay_url", MilelixStandIn.host + "/pay/funs.php?token=" + token);
		return null;
	}

	// A Google Play receipt (usertoken, signature) of this app for the product named: status 1 credits it,
	// 10101 says it was credited before
	static String checkgg(Map<String, String> p, JSONObject o) throws JSONException {
		JSONObject receipt;
		try {
			receipt = new JSONObject(URLDecoder.decode(p.get("usertoken"), UTF_8));
		} catch (Exception e) {
			return "Receipt error";
		}
		String token = receipt.optString("purchaseToken");
		if (p.get("signature") == null || token.length() == 0 || !receipt.optString("packageName").equals(p.get("package")))
			return "Receipt error";
		if (!receipt.optString("productId").equals(p.get("productid")))
			return "Product error";
		o.put("status", credited.add(token) ? "1" : "10101").put("orderno", receipt.optString("developerPayload"))
				.put("product_id", p.get("productid"));
		return null;
	}

	// RunsPayURL, the points page and the Funtoken page: the order or the app to pay for, and the way back
	static String page(String path, Map<String, String> p) {
		StringBuilder b = new StringBuilder();
		if (path.equals("/pay/funs.php")) {
			Order r = tokens.get(p.get("token"));
			b.append(r == null ? "<p>Unknown pay token</p>\n"
					: "<p>Order " + r.no + ": " + MilelixStandIn.attr(r.product) + ", " + r.price + "</p>\n");
		} else if (p.get("package") != null) {
			b.append("<p>Points for ").append(MilelixStandIn.attr(p.get("package"))).append("</p>\n");
		}
		b.append("<p>No payment is taken here.</p>\n").append(MilelixStandIn.link("comeback_game", "Back to game"));
		return MilelixStandIn.page("Milelix Pay", b.toString());
	}
}
