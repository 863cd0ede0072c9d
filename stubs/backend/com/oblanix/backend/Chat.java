// Local replacement of the app's chat backend: the chat HTTP endpoints, message store, CS bot and Pusher auth.
package com.oblanix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat HTTP as MessageApi and the Pusher HttpAuthorizer call it. Conversations hold members,
 * messages (oldest first) and unread counts per client. A message is pushed as event "message" on
 * "presence-" + conversation id to every subscriber, the sender's own sockets too (the app stores
 * its own messages from that echo). In a "CSBOT-" conversation the bot BBBOT answers each text
 * message of the conversation's user.
 */
public final class Chat {

	static final String BOT = "BBBOT";
	/**
	 * Both values are fixed here, while a real Pusher app signs channel auth with its own app key
	 * and secret, so only this local server accepts the resulting "key:signature" strings.
	 */
	static final String APP_KEY = "YOUR_PUSHER_APP_KEY";
	private static final String APP_SECRET = "local-chat-secret";
	private static final long BOT_DELAY_MS = 300;

	/** Test hook: the next so many message/send calls fail with HTTP 500, as when the chat server is down. */
	public static final AtomicInteger failSends = new AtomicInteger();

	private static final Map<String, Conversation> CONVERSATIONS = new LinkedHashMap<>();
	private static long lastAddtime;
	private static long idCounter;

	private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "chat-delivery");
		t.setDaemon(true);
		return t;
	});

	private static final class Conversation {
		final String id;
		final Set<String> members = new LinkedHashSet<>();
		final List<JSONObject> messages = new ArrayList<>();
		final Map<String, Integer> unread = new HashMap<>();

		Conversation(String id) {
			this.id = id;
			if (id.startsWith("CSBOT-")) {
				members.add(id.substring("CSBOT-".length()));
			}
		}
	}

	private interface Handler {
		JSONObject handle(JSONObject body) throws JSONException;
	}

	private Chat() {
	}

	static void install(HttpServer server) {
		server.createContext("/conversation/join", ex -> json(ex, Chat::join));
		server.createContext("/conversation/unread", ex -> json(ex, Chat::unread));
		server.createContext("/message/history", ex -> json(ex, Chat::history));
		server.createContext("/message/send", ex -> {
			if (failSends.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				byte[] body = "{\"error\":500,\"err_msg\":\"chat server unavailable\"}".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(500, body.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(body);
				}
			} else {
				json(ex, Chat::send);
			}
		});
		server.createContext("/message/delete", ex -> json(ex, Chat::delete));
		server.createContext("/offline", ex -> json(ex, body -> ok(new JSONObject())));
		server.createContext("/auth", Chat::auth);
	}

	/** Stores a text message from fromClientId in the conversation and delivers it as the server does. */
	public static void push(String conversationId, String fromClientId, String text) {
		try {
			deliver(store(conversationId, fromClientId, null, textBody(text)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static String channelOf(String conversationId) {
		return "presence-" + conversationId;
	}

	private static JSONObject join(JSONObject body) throws JSONException {
		String conversationId = body.getString("conversation_id");
		synchronized (Chat.class) {
			Conversation c = conversation(conversationId);
			c.members.add(body.optString("client_id"));
			JSONArray invite = body.optJSONArray("invite");
			for (int i = 0; invite != null && i < invite.length(); i++) {
				c.members.add(invite.getString(i));
			}
			JSONObject data = new JSONObject();
			data.put("conversation_id", c.id);
			data.put("members", new JSONArray(c.members));
			return ok(data);
		}
	}

	private static JSONObject history(JSONObject body) throws JSONException {
		String conversationId = body.getString("conversation_id");
		int pageSize = Math.max(1, body.optInt("pagesize", 20));
		int page = Math.max(1, body.optInt("page", 1));
		long start = body.optLong("starttime", 0);
		long end = body.optLong("endtime", 0);
		boolean newestFirst = body.optInt("sort", -1) < 0;
		List<JSONObject> found = new ArrayList<>();
		synchronized (Chat.class) {
			Conversation c = conversation(conversationId);
			for (JSONObject m : c.messages) {
				long t = m.getLong("addtime");
				if ((start == 0 || t > start) && (end == 0 || t < end)) {
					found.add(m);
				}
			}
			c.unread.remove(body.optString("client_id"));
		}
		if (newestFirst) {
			Collections.reverse(found);
		}
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * pageSize; i < found.size() && i < page * pageSize; i++) {
			data.put(found.get(i));
		}
		return ok(data);
	}

	private static JSONObject send(JSONObject body) throws JSONException {
		JSONObject data = body.getJSONObject("data");
		String from = data.optString("from", body.optString("client_id"));
		String conversationId = data.getString("conversation_id");
		JSONObject message = data.getJSONObject("message");
		JSONObject stored = store(conversationId, from, data.optString("to", null), message);
		LATER.execute(() -> deliver(stored));
		// The CS bot answers the text messages of the conversation's own user ("CSBOT-" + user client id).
		if (conversationId.equals("CSBOT-" + from) && "Text".equalsIgnoreCase(message.optString("subtype"))) {
			JSONObject reply = store(conversationId, BOT, from, textBody(botReply(message.optString("text"))));
			LATER.schedule(() -> deliver(reply), BOT_DELAY_MS, TimeUnit.MILLISECONDS);
		}
		return ok(stored);
	}

	private static String botReply(String text) {
		String t = text.trim();
		if (t.isEmpty()) {
			return "Please type your question.";
		}
		return "You said: " + t;
	}

	private static JSONObject delete(JSONObject body) throws JSONException {
		String id = body.getString("_id");
		synchronized (Chat.class) {
			for (Conversation c : CONVERSATIONS.values()) {
				for (int i = 0; i < c.messages.size(); i++) {
					if (id.equals(c.messages.get(i).getString("_id"))) {
						c.messages.remove(i);
						return ok(new JSONObject().put("_id", id));
					}
				}
			}
		}
		return new JSONObject().put("error", 404).put("err_msg", "message not found");
	}

	private static JSONObject unread(JSONObject body) throws JSONException {
		String clientId = body.optString("client_id");
		JSONArray ids = body.optJSONArray("conversation_ids");
		JSONArray data = new JSONArray();
		synchronized (Chat.class) {
			List<String> wanted = new ArrayList<>();
			if (ids != null) {
				for (int i = 0; i < ids.length(); i++) {
					wanted.add(ids.getString(i));
				}
			} else {
				for (Conversation c : CONVERSATIONS.values()) {
					if (c.members.contains(clientId)) {
						wanted.add(c.id);
					}
				}
			}
			for (String id : wanted) {
				Conversation c = CONVERSATIONS.get(id);
				int count = c == null ? 0 : c.unread.getOrDefault(clientId, 0);
				data.put(new JSONObject().put("conversation_id", id).put("count", count));
			}
		}
		return ok(data);
	}

	private static JSONObject textBody(String text) throws JSONException {
		return new JSONObject().put("type", "Message").put("subtype", "Text").put("text", text).put("lang", "en");
	}

	private static Conversation conversation(String id) {
		Conversation c = CONVERSATIONS.get(id);
		if (c == null) {
			c = new Conversation(id);
			CONVERSATIONS.put(id, c);
		}
		return c;
	}

	/** Adds a message object of the shape MessageData.parse reads and counts it unread for absent members. */
	private static JSONObject store(String conversationId, String from, String to, JSONObject message) throws JSONException {
		synchronized (Chat.class) {
			Conversation c = conversation(conversationId);
			c.members.add(from);
			if (to == null) {
				to = "";
				for (String m : c.members) {
					if (!m.equals(from)) {
						to = m;
						break;
					}
				}
			}
			lastAddtime = Math.max(System.currentTimeMillis(), lastAddtime + 1);
			JSONObject m = new JSONObject();
			m.put("_id", String.format("%08x%016x", lastAddtime / 1000, ++idCounter));
			m.put("message", message);
			m.put("from", from);
			m.put("to", to);
			m.put("conversation_id", conversationId);
			m.put("addtime", lastAddtime);
			c.messages.add(m);
			for (String member : c.members) {
				if (!member.equals(from) && !PusherServer.isSubscribed(channelOf(conversationId), member)) {
					c.unread.merge(member, 1, Integer::sum);
				}
			}
			return m;
		}
	}

	private static void deliver(JSONObject m) {
		String text;
		synchronized (Chat.class) {
			text = m.toString();
		}
		PusherServer.deliver(channelOf(m.optString("conversation_id")), "message", text, null);
	}

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("error", 0).put("err_msg", "").put("data", data);
	}

	private static void json(HttpExchange ex, Handler handler) throws IOException {
		JSONObject out;
		try {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			out = handler.handle(text.isEmpty() ? new JSONObject() : new JSONObject(text));
		} catch (JSONException e) {
			out = new JSONObject();
			try {
				out.put("error", 400).put("err_msg", "bad request: " + e.getMessage());
			} catch (JSONException ignored) {
			}
		}
		respond(ex, out.toString());
	}

	/** Pusher channel auth: form channel_name, socket_id; header x-pusher-client-id is the presence user id. */
	private static void auth(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String channel = form.getOrDefault("channel_name", "");
		String socketId = form.getOrDefault("socket_id", "");
		String clientId = ex.getRequestHeaders().getFirst("x-pusher-client-id");
		JSONObject out = new JSONObject();
		try {
			String toSign = socketId + ":" + channel;
			if (channel.startsWith("presence-")) {
				String channelData = new JSONObject()
						.put("user_id", clientId != null ? clientId : socketId)
						.put("user_info", new JSONObject()).toString();
				toSign += ":" + channelData;
				out.put("channel_data", channelData);
			}
			out.put("auth", APP_KEY + ":" + hmac(toSign));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		respond(ex, out.toString());
	}

	private static String hmac(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void respond(HttpExchange ex, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
				gz.write(bytes);
			}
			bytes = buf.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
