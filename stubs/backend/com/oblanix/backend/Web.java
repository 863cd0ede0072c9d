// Local replacement of the app's backend: web pages, payment pages, uploaded files, pictures, city zip, place search, test hooks.
package com.oblanix.backend;

import static com.oblanix.backend.Backend.*;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class Web {

	static final Set<String> PAY_PAGES = Set.of("PayPal/setExpressCheckout", "CcbUnionPay/gotopay", "PayDollar/gotopay");
	/** Uploaded files: name -> {content type, bytes}. */
	static final Map<String, Object[]> FILES = new HashMap<>();

	static void serve(HttpExchange ex, String path) throws Exception {
		Req q = parse(ex, path);
		if (path.equals("/ping")) {
			send(ex, 200, "text/plain", MARK.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/_test/")) {
			synchronized (LOCK) {
				sendJson(ex, 200, hook(path.substring(7), q));
			}
		} else if (path.startsWith("/files/")) {
			Object[] f;
			synchronized (LOCK) {
				f = FILES.get(path.substring(7).replaceFirst("@.*", ""));
			}
			if (f == null) {
				page(ex, 404, "Not found", "<p>No such file.</p>");
			} else {
				send(ex, 200, (String) f[0], (byte[]) f[1]);
			}
		} else if (path.startsWith("/img/")) {
			send(ex, 200, "image/png", picture(path.substring(5).replaceFirst("@.*", "").replaceFirst("\\.png$", "")));
		} else if (path.startsWith("/res/") && path.endsWith(".zip")) {
			byte[] zip = zip(path.substring(5, path.length() - 4));
			if (zip == null) {
				page(ex, 404, "Not found", "<p>No city resources.</p>");
			} else {
				send(ex, 200, "application/zip", zip);
			}
		} else if (path.startsWith("/lbs/")) {
			sendJson(ex, 200, lbs(path.substring(5), q));
		} else if (path.equals("/web") || path.startsWith("/web/")) {
			String p = path.length() <= 5 ? "" : path.substring(5).replaceAll("/$", "");
			synchronized (LOCK) {
				webPage(ex, p, q);
			}
		} else {
			page(ex, 404, "Page not found", "<p>" + esc(path) + "</p>");
		}
	}

	// ---- uploads and pictures ----

	static String store(Part f, String prefix) {
		String fn = f.filename == null ? "" : f.filename.replaceFirst("@.*", "");
		String ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
		if (!ext.matches("[a-z0-9]{1,5}")) ext = prefix.equals("audio") ? "amr" : "jpg";
		String type = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "webp", "image/webp",
				"amr", "audio/amr", "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/wav")
				.getOrDefault(ext, f.type == null || f.type.isEmpty() ? "application/octet-stream" : f.type);
		String name = prefix + "_" + Accounts.random(12) + "." + ext;
		FILES.put(name, new Object[]{type, f.data});
		return HOST + "/files/" + name;
	}

	/** A solid placeholder picture whose colour follows its name. */
	static byte[] picture(String name) throws IOException {
		BufferedImage im = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0x3ff) / 1024f, 0.45f, 0.85f);
		for (int y = 0; y < im.getHeight(); y++) {
			for (int x = 0; x < im.getWidth(); x++) {
				im.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	// ---- city resources ----

	/** The served archives are one version newer than the one the app bundles, so a city switch fetches its own. */
	static long resourceTime() {
		return Catalogue.description().optLong("lastupdatetime", 0) + 1;
	}

	/** The city files, with the region and version of the archive in its description.json. */
	static byte[] zip(String region) throws IOException {
		Path dir = Catalogue.cityDir();
		if (!Files.isDirectory(dir)) return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bos); Stream<Path> files = Files.walk(dir)) {
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
				z.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace('\\', '/')));
				byte[] data = Files.readAllBytes(f);
				if (f.equals(dir.resolve("description.json"))) {
					data = put(put(Catalogue.description(), "region", region), "lastupdatetime", resourceTime()).toString()
							.getBytes(StandardCharsets.UTF_8);
				}
				z.write(data);
				z.closeEntry();
			}
		}
		return bos.toByteArray();
	}

	// ---- place search for the map stand-ins ----

	static JSONObject lbs(String what, Req q) throws Exception {
		double lat = q.d("lat", Double.NaN), lng = q.d("lng", Double.NaN);
		if (what.equals("search")) {
			String kw = q.s("keywords").toLowerCase(Locale.ROOT);
			double radius = q.d("radius", 0);
			List<JSONObject> out = new ArrayList<>();
			for (Object[] p : Catalogue.PLACES) {
				double d = Double.isNaN(lat) || Double.isNaN(lng) ? 0 : metres(lat, lng, (Double) p[2], (Double) p[3]);
				boolean match = kw.isEmpty() || ((String) p[0]).toLowerCase(Locale.ROOT).contains(kw)
						|| ((String) p[1]).toLowerCase(Locale.ROOT).contains(kw);
				if (match && (radius <= 0 || d <= radius)) {
					out.add(obj("name", p[0], "address", p[1], "lat", p[2], "lng", p[3], "distance", (int) Math.round(d)));
				}
			}
			out.sort((a, b) -> a.optInt("distance") - b.optInt("distance"));
			return obj("pois", arr(out));
		}
		if (what.equals("regeo")) {
			if (Double.isNaN(lat) || Double.isNaN(lng)) return obj("error", "lat and lng are required");
			// The city is the config region whose zone contains the point (none outside them); the address is its nearest place's.
			String[] region = Catalogue.regionAt(lat, lng);
			if (region == null) return obj("error", "no region of the config holds the point");
			Object[] best = null;
			double bd = Double.MAX_VALUE;
			for (Object[] p : Catalogue.PLACES) {
				double d = metres(lat, lng, (Double) p[2], (Double) p[3]);
				if (p[4].equals(region[0]) && d < bd) {
					bd = d;
					best = p;
				}
			}
			return obj("address", best[1] + ", " + region[1], "city", region[1], "cityCode", region[2], "name", best[0],
					"region", region[0]);
		}
		if (what.equals("route")) {
			String[] f = q.s("from").split(","), t = q.s("to").split(",");
			try {
				double la1 = Double.parseDouble(f[0]), ln1 = Double.parseDouble(f[1]);
				double la2 = Double.parseDouble(t[0]), ln2 = Double.parseDouble(t[1]);
				double d = metres(la1, ln1, la2, ln2);
				JSONArray pts = new JSONArray();
				for (int i = 0; i <= 4; i++) {
					pts.put(new JSONArray().put(la1 + (la2 - la1) * i / 4).put(ln1 + (ln2 - ln1) * i / 4));
				}
				return obj("distance", (int) Math.round(d), "duration", (int) Math.round(d / 1.2), "points", pts);
			} catch (RuntimeException e) {
				return obj("error", "from and to must be lat,lng");
			}
		}
		return obj("error", "unknown lbs call " + what);
	}

	// ---- test hooks over HTTP (they work whichever class loader started the server) ----

	static JSONObject hook(String what, Req q) {
		switch (what) {
			case "version":
				if (!q.s("update").isEmpty()) versionUpdate = q.s("update");
				if (!q.s("force").isEmpty()) versionForce = q.s("force");
				if (q.p.containsKey("download")) versionDownload = q.s("download");
				return obj("is_update", versionUpdate, "is_force", versionForce, "download", versionDownload);
			case "order":
				if (!q.s("items_price").isEmpty()) Orders.setItemsPrice(q.s("order_id"), q.d("items_price", 0));
				if (!q.s("state").isEmpty()) setOrderState(q.s("order_id"), q.s("state"));
				Orders.Order o = Orders.ORDERS.get(q.s("order_id"));
				return o != null ? o.json() : Vxt.ORDERS.get(q.s("order_id")).json();
			case "vcode":
				return obj("vcode", lastVcode(q.s("phone")));
			case "balance":
				setBalance(q.s("phone"), q.d("amount", 0));
				return obj("phone", q.s("phone"), "balance", q.d("amount", 0));
			case "fail_config":
				failConfig = q.i("count", 1);
				return obj("fail_config", failConfig);
			case "reset":
				reset();
				return obj("reset", true);
			default:
				return obj("error", "unknown hook " + what);
		}
	}

	// ---- pages ----

	static void payPage(HttpExchange ex, String name) throws IOException {
		Req q = parse(ex, ex.getRequestURI().getPath());
		page(ex, 200, "Payment not completed", "<p>" + esc(name.replaceFirst("/.*", "")) + " payment " + esc(q.s("payment_id"))
				+ " of " + esc(q.s("amount")) + " " + esc(q.s("currency")) + " was not completed. Nothing has been charged.</p>"
				+ "<p>Status: unpaid</p><p><a href=\"bbto://action/paymentCancel\">Back to the app</a></p>");
	}

	static void webPage(HttpExchange ex, String p, Req q) throws IOException {
		Accounts.User u = Accounts.BY_TOKEN.get(q.s("token"));
		String tokenScript = "<script>if(window.Android&&Android.getAsyncToken&&location.search.indexOf('token=')<0){"
				+ "var t=Android.getAsyncToken();if(t)location.replace(location.pathname+'?token='+encodeURIComponent(t));}</script>";
		StringBuilder b = new StringBuilder();
		String title;
		switch (p) {
			case "my/account":
				title = "My wallet";
				if (u != null) {
					int coupons = 0;
					for (Coupons.Coupon c : u.coupons) {
						if (c.valid()) coupons++;
					}
					b.append("<p>Balance: ").append(money(u.balance)).append("</p><p>Coupons: ").append(coupons).append("</p>")
							.append("<p><input id=\"amount\" type=\"number\" min=\"0.01\" step=\"0.01\" placeholder=\"Amount to top up\"></p><p>");
					// one button per top-up type WebViewActivity's topup(money, type) takes: 1 Alipay, 2 WeChat, 8 PayPal, 10 UnionPay, 12 PayDollar
					for (String[] w : new String[][]{{"1", "Alipay"}, {"2", "WeChat Pay"}, {"8", "PayPal"}, {"10", "UnionPay"}, {"12", "PayDollar"}}) {
						b.append("<button onclick=\"topUp(").append(w[0]).append(")\">").append(w[1]).append("</button> ");
					}
					b.append("</p><script>function topUp(type){Android.topup(parseFloat(document.getElementById('amount').value)||0,type);}</script>");
				} else {
					b.append("<p>Log in to see your balance.</p>").append(tokenScript);
				}
				break;
			case "my/notification":
				title = "Notifications";
				if (u != null) {
					b.append(u.messages.isEmpty() ? "<p>No messages.</p>" : "<ul>");
					for (Accounts.Message m : u.messages) {
						b.append("<li><b>").append(esc(m.title)).append("</b> ").append(esc(m.content)).append("</li>");
						m.read = true;
					}
					b.append(u.messages.isEmpty() ? "" : "</ul>");
				} else {
					b.append("<p>Log in to see your messages.</p>").append(tokenScript);
				}
				break;
			case "share":
				title = "Share with friends";
				b.append("<p>Friends who redeem the code <b>WELCOME10</b> get 10 off their first order.</p>")
						.append("<p><button onclick=\"Android.doShareNative(JSON.stringify({text:'Redeem WELCOME10 for 10 off your first order: ")
						.append(WEB).append("/redeem/WELCOME10'}))\">Share</button></p>");
				break;
			case "pricelist":
				title = "Price list";
				b.append("<table border=\"1\" cellpadding=\"4\"><tr><th>Service</th><th>From</th></tr>")
						.append("<tr><td>Buy for me</td><td>").append(money(Catalogue.minFee("buy_price", 10))).append("</td></tr>")
						.append("<tr><td>Pick up and deliver</td><td>").append(money(Catalogue.minFee("pickup_price", 12))).append("</td></tr>")
						.append("<tr><td>Send</td><td>").append(money(Catalogue.minFee("deliver_price", 12))).append("</td></tr>")
						.append("<tr><td>Shop delivery</td><td>").append(money(8)).append("</td></tr></table>")
						.append("<p>The first ").append((int) Orders.FREE_KM).append(" km are included; each further km costs ")
						.append(money(Orders.PER_KM)).append(". Collecting a receipt costs ").append(money(Orders.RECEIPT_FEE)).append(".</p>");
				break;
			case "about":
				title = "About";
				b.append("<p>Errands, deliveries and shopping, done by helpers near you.</p>");
				break;
			case "about/tnc":
				title = "Terms and conditions";
				b.append("<p>Orders are accepted when paid. Orders can be cancelled until a helper starts working on them.</p>");
				break;
			case "about/privacy":
				title = "Privacy policy";
				b.append("<p>We keep your phone number, addresses and orders only to deliver the service.</p>");
				break;
			case "about/faq/goods_type":
				title = "Goods types";
				list(b, Catalogue.lookup("goods_type", q.s("language")), "value", "");
				break;
			case "about/faq/items_price_range":
				title = "Goods price ranges";
				list(b, Catalogue.lookup("price_range", q.s("language")), "value", "description");
				break;
			case "about/faq/wheretogetreceipt":
				title = "Where to get the receipt";
				b.append("<p>The helper collects the receipt at the address you choose and brings it with the goods.</p>");
				break;
			case "about/faq/product_total":
				title = "Product total";
				b.append("<p>The product total is the sum of the shop prices of the products in your cart.</p>");
				break;
			case "about/faq/payment_service_tnc":
				title = "Payment service terms";
				b.append("<p>Wallet payments are charged at once. Other payment methods are not available here.</p>");
				break;
			case "download":
				title = "Download the app";
				b.append("<p>Update available: ").append(versionUpdate.equals("1") ? "yes" : "no").append("</p>");
				break;
			case "order":
				Orders.Order o = Orders.ORDERS.get(q.s("order_id"));
				title = o == null ? "Order not found" : "Order " + o.id;
				if (o != null) b.append("<p>").append(esc(o.name)).append(": ").append(esc(Orders.text(o.state))).append("</p>");
				break;
			case "":
				title = "Home";
				break;
			default:
				String[] seg = p.split("/");
				title = seg[0].equals("redeem") && seg.length > 1 ? "Redeem " + seg[1]
						: seg[0].equals("custom_order") ? "Ready-made order" : seg[0].equals("orderDetail") ? "Order details"
						: seg[0].equals("shopper") ? "Shops" : null;
				if (title == null) {
					page(ex, 404, "Page not found", "<p>" + esc(p) + "</p>");
					return;
				}
		}
		page(ex, 200, title, b.toString());
	}

	private static void list(StringBuilder b, JSONArray a, String k1, String k2) {
		b.append("<ul>");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			b.append("<li>").append(esc(o.optString(k1))).append(k2.isEmpty() ? "" : " - " + esc(o.optString(k2))).append("</li>");
		}
		b.append("</ul>");
	}

	static void page(HttpExchange ex, int status, String title, String body) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,"
				+ "initial-scale=1\"><title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px;color:#222}"
				+ "h1{font-size:22px;color:#006d6d}</style></head><body><h1>" + esc(title) + "</h1>" + body
				+ "<script>if(window.Android&&Android.setTitle)Android.setTitle(document.title);</script></body></html>";
		send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
