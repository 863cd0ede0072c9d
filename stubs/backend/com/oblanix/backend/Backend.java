// Local replacement of the app's backend: HTTP API, config, web pages, uploads and place search on 127.0.0.1:18080.
package com.oblanix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Router and shared helpers. API calls live under /1.3.64/ (form POSTs answered with
 * {error, err_msg, data}); everything else is served by {@link Web}. State is kept in memory.
 */
public final class Backend {

	public static final int PORT = 18080;
	public static final String HOST = "http://localhost:" + PORT;
	public static final String API = HOST + "/1.3.64";
	public static final String WEB = HOST + "/web";
	static final String MARK = "oblanix-backend";

	/** Test hooks: data.version.is_update / is_force of the config answer ("0" or "1"). */
	public static volatile String versionUpdate = "0";
	public static volatile String versionForce = "0";
	/** Test hook: data.version.download of the config answer. */
	public static volatile String versionDownload = WEB + "/download";
	/** Test hook: the next so many config requests get no answer (HTTP 503), as when the server is down. */
	public static volatile int failConfig;
	/** Test hook: the next so many uploaded-file downloads (/files/) get no answer (HTTP 503). */
	public static volatile int failFiles;

	static HttpServer server;
	static final Object LOCK = new Object();
	static final Map<String, Api> ROUTES = new HashMap<>();

	interface Api {
		JSONObject handle(Req r) throws Exception;
	}

	/** A business error: answered with HTTP 200 and {error: code, err_msg: msg}. */
	static final class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final class Part {
		String name, filename, type;
		byte[] data;
	}

	static final class Req {
		final HttpExchange ex;
		final String path;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, Part> files = new HashMap<>();

		Req(HttpExchange ex, String path) {
			this.ex = ex;
			this.path = path;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		double d(String k, double def) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		int i(String k, int def) {
			return (int) d(k, def);
		}

		/** Values of k[0], k[1], ... in index order. */
		List<String> list(String k) {
			List<String> out = new ArrayList<>();
			for (int n = 0; p.containsKey(k + "[" + n + "]"); n++) {
				out.add(s(k + "[" + n + "]"));
			}
			return out;
		}

		String need(String k, String what) {
			String v = s(k);
			if (v.isEmpty()) {
				throw new ApiError(10001, "Please enter " + what);
			}
			return v;
		}
	}

	private Backend() {
	}

	public static synchronized void ensureStarted() {
		if (server != null) {
			return;
		}
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 64);
		} catch (IOException e) {
			if (isRunning()) {
				return;
			}
			throw new IllegalStateException("port " + PORT + " is taken", e);
		}
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		}));
		s.createContext("/", Backend::serve);
		Chat.install(s);
		// The dispatcher thread takes its daemon flag from the thread that starts the server.
		Thread starter = new Thread(s::start, "backend-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server = s;
		PusherServer.ensureStarted();
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.out.println("backend on " + HOST);
		Thread.currentThread().join();
	}

	static boolean isRunning() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(HOST + "/ping").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			try (InputStream in = c.getInputStream()) {
				return MARK.equals(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
			}
		} catch (IOException e) {
			return false;
		}
	}

	// ---- test hooks (act on the server started by this class; the chat ones are Chat.push and
	// Chat.failSends) ----

	/** The code last issued to the phone by Vcode/*, or null. */
	public static String lastVcode(String phone) {
		synchronized (LOCK) {
			return Accounts.VCODES.get(phone);
		}
	}

	/** Moves an order (or VXT order) to a state, given by name or code, as if the helper did it. */
	public static void setOrderState(String orderId, String state) {
		synchronized (LOCK) {
			if (Vxt.ORDERS.containsKey(orderId)) {
				Vxt.setState(orderId, state);
			} else {
				Orders.setState(orderId, state);
			}
		}
	}

	/** Sets the goods price a buy/take order asks the user to pay (user_pay_item_amount). */
	public static void setItemsPrice(String orderId, double amount) {
		synchronized (LOCK) {
			Orders.setItemsPrice(orderId, amount);
		}
	}

	public static void setBalance(String phone, double amount) {
		synchronized (LOCK) {
			Accounts.User u = Accounts.BY_PHONE.get(phone);
			if (u != null) {
				u.balance = amount;
			}
		}
	}

	/** The push token last sent by Push/user_android_push for this phone ("" if none), and how often it was sent. */
	public static String pushToken(String phone) {
		synchronized (LOCK) {
			Accounts.User u = Accounts.BY_PHONE.get(phone);
			return u == null ? "" : u.pushToken;
		}
	}

	public static int pushRegistrations(String phone) {
		synchronized (LOCK) {
			Accounts.User u = Accounts.BY_PHONE.get(phone);
			return u == null ? 0 : u.pushRegistrations;
		}
	}

	/** The votes Event/vote_city took for the city (any case). */
	public static List<String[]> votes(String city) {
		synchronized (LOCK) {
			List<String[]> out = new ArrayList<>();
			for (String[] v : Catalogue.VOTES) {
				if (v[0].equalsIgnoreCase(city)) {
					out.add(v);
				}
			}
			return out;
		}
	}

	/** Sets a shop's order_cut_time ("HH:mm-HH:mm", the hours it takes no orders; "" for none) until reset(). */
	public static void setOrderCutTime(String shopId, String window) {
		synchronized (LOCK) {
			Catalogue.shop(shopId).cutTime = window;
		}
	}

	/** Forgets users, tokens, orders, payments, uploads and votes. */
	public static void reset() {
		synchronized (LOCK) {
			Accounts.reset();
			Orders.reset();
			Vxt.ORDERS.clear();
			Web.FILES.clear();
			Catalogue.reset();
		}
	}

	// ---- routing ----

	static {
		Accounts.register(ROUTES);
		Orders.register(ROUTES);
		Vxt.register(ROUTES);
		Shops.register(ROUTES);
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			if (path.equals("/1.3.26/GlobalConfig/get_info") && failConfig > 0) {
				failConfig--;
				send(ex, 503, "text/plain; charset=utf-8", "unavailable".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/") && failFiles > 0) {
				failFiles--;
				send(ex, 503, "text/plain; charset=utf-8", "unavailable".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/1.3.26/GlobalConfig/get_info")) {
				Req r = parse(ex, path);
				sendJson(ex, 200, config(r));
			} else if (path.startsWith("/1.3.64/")) {
				api(ex, path, path.substring(8));
			} else {
				Web.serve(ex, path);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", ("server error: " + t).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void api(HttpExchange ex, String path, String name) throws Exception {
		if (Web.PAY_PAGES.contains(name)) {
			Web.payPage(ex, name);
			return;
		}
		Api a = ROUTES.get(name);
		if (a == null && name.startsWith("Magic/")) {
			a = ROUTES.get("Magic/*");
		}
		if (a == null) {
			sendJson(ex, 404, err(404, "No such endpoint: " + name));
			return;
		}
		Req r = parse(ex, path);
		JSONObject out;
		synchronized (LOCK) {
			try {
				out = a.handle(r);
			} catch (ApiError e) {
				out = err(e.code, e.getMessage());
			}
		}
		sendJson(ex, 200, out);
	}

	static JSONObject config(Req r) {
		String region = r.s("region").isEmpty() ? "other" : r.s("region");
		JSONArray regions = new JSONArray();
		for (String[] c : Catalogue.REGIONS) {
			regions.put(obj("name", c[1], "code", c[0], "city_code", c[2], "show_shop", c[3]));
		}
		return ok(obj("app_api", API, "inapp_web_domain", WEB, "img_domain", HOST + "/img", "simg_domain", HOST + "/img",
				"resource", HOST + "/res/" + region + ".zip", "resource_last_update", Web.resourceTime(),
				"version", obj("is_force", versionForce, "is_update", versionUpdate, "download", versionDownload),
				"service_region", regions));
	}

	// ---- request parsing ----

	static Req parse(HttpExchange ex, String path) throws IOException {
		Req r = new Req(ex, path);
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.startsWith("multipart/")) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
		} else if (type.contains("json")) {
			try {
				JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
				for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
					String k = it.next();
					r.p.put(k, o.optString(k));
				}
			} catch (JSONException ignored) {
			}
		} else {
			form(new String(body, StandardCharsets.UTF_8), r.p);
		}
		return r;
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part part = new Part();
			part.name = header(head, "name");
			part.filename = header(head, "filename");
			part.type = head.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1");
			if (part.type.equals(head)) {
				part.type = "";
			}
			int end = Math.max(headEnd + 4, next - 2);
			part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
			if (part.filename != null) {
				r.files.put(part.name, part);
			} else if (part.name != null) {
				r.p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String header(String head, String attr) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- answers ----

	static void sendJson(HttpExchange ex, int status, JSONObject o) throws IOException {
		byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
		String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (enc != null && enc.toLowerCase(Locale.ROOT).contains("gzip")) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
				gz.write(b);
			}
			b = bos.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		send(ex, status, "application/json; charset=utf-8", b);
	}

	static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	static JSONObject ok(Object data) {
		return obj("error", 0, "err_msg", "", "data", data == null ? new JSONObject() : data);
	}

	static JSONObject err(int code, String msg) {
		return obj("error", code, "err_msg", msg, "data", new JSONObject());
	}

	/** A page of a list with the pageinfo the app reads (page is 1-based; 0 is taken as 1). */
	static JSONObject page(List<?> all, Req r, int defSize) {
		int size = Math.max(1, r.i("pagesize", defSize));
		int page = Math.max(1, r.i("page", 1));
		JSONArray a = new JSONArray();
		for (int n = (page - 1) * size; n < Math.min(all.size(), page * size); n++) {
			a.put(all.get(n));
		}
		JSONObject o = ok(a);
		put(o, "pageinfo", obj("total", all.size(), "pagesize", size, "curpage", page,
				"pagecount", (all.size() + size - 1) / size));
		return o;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONObject put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v == null ? "" : v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static JSONArray arr(Iterable<?> items) {
		JSONArray a = new JSONArray();
		for (Object o : items) {
			a.put(o);
		}
		return a;
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A path or URL the app sent back (host stripped) as an absolute URL on this server. */
	static String absolute(String pathOrUrl) {
		if (pathOrUrl == null || pathOrUrl.isEmpty() || pathOrUrl.startsWith("http")) {
			return pathOrUrl == null ? "" : pathOrUrl;
		}
		return HOST + (pathOrUrl.startsWith("/") ? "" : "/") + pathOrUrl;
	}

	/** Placeholder picture URL (solid colour, see Web). */
	static String img(String name) {
		return HOST + "/img/" + name + ".png";
	}

	/** Distance in metres between two coordinates. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
