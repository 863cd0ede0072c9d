// Local replacement of the app's chat backend: the Pusher-protocol WebSocket server on 127.0.0.1:18081.
package com.oblanix.backend;

import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speaks the server side of the Pusher protocol: connection_established, subscribe/unsubscribe of
 * public, private-* and presence-* channels, ping/pong, relay of client-* events and delivery of
 * server events through {@link #deliver}. Channel auth is not verified.
 */
public final class PusherServer extends WebSocketServer {

	static final String HOST = "127.0.0.1";
	static final int PORT = 18081;

	private static PusherServer instance;
	private static final AtomicLong SOCKET_IDS = new AtomicLong(1000);

	/** socket -> its id and its channels (channel name -> presence user id, "" on other channels) */
	private final Map<WebSocket, Client> clients = new HashMap<>();

	private static final class Client {
		final String socketId;
		final Map<String, String> channels = new LinkedHashMap<>();
		final Map<String, Object> userInfo = new HashMap<>();

		Client(String socketId) {
			this.socketId = socketId;
		}
	}

	private PusherServer() {
		super(new InetSocketAddress(HOST, PORT));
	}

	static synchronized void ensureStarted() {
		if (instance != null) {
			return;
		}
		// Its worker and selector threads take their daemon flag from the thread that builds and starts it.
		PusherServer[] made = new PusherServer[1];
		Thread starter = new Thread(() -> {
			made[0] = new PusherServer();
			made[0].start();
		}, "pusher-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		instance = made[0];
		// The listener binds on its own thread; wait until it accepts connections.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			try (Socket probe = new Socket(HOST, PORT)) {
				return;
			} catch (IOException e) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/** Sends an event to every socket subscribed to the channel except those of exceptUserId. */
	static void deliver(String channel, String event, String data, String exceptUserId) {
		PusherServer server;
		synchronized (PusherServer.class) {
			server = instance;
		}
		if (server != null) {
			server.send(channel, event, data, exceptUserId, null);
		}
	}

	/** True when a socket of userId is subscribed to the channel. */
	static boolean isSubscribed(String channel, String userId) {
		PusherServer server;
		synchronized (PusherServer.class) {
			server = instance;
		}
		return server != null && server.hasUser(channel, userId);
	}

	private synchronized boolean hasUser(String channel, String userId) {
		for (Client c : clients.values()) {
			if (userId.equals(c.channels.get(channel))) {
				return true;
			}
		}
		return false;
	}

	private synchronized void send(String channel, String event, Object data, String exceptUserId, WebSocket exceptSocket) {
		String frame = frame(event, channel, data);
		for (Map.Entry<WebSocket, Client> e : clients.entrySet()) {
			String user = e.getValue().channels.get(channel);
			if (user == null || e.getKey() == exceptSocket || (exceptUserId != null && exceptUserId.equals(user))) {
				continue;
			}
			if (e.getKey().isOpen()) {
				e.getKey().send(frame);
			}
		}
	}

	private static String frame(String event, String channel, Object data) {
		JSONObject o = new JSONObject();
		try {
			o.put("event", event);
			if (channel != null) {
				o.put("channel", channel);
			}
			o.put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o.toString();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		String socketId = SOCKET_IDS.incrementAndGet() + "." + (100000 + (long) (Math.random() * 900000));
		synchronized (this) {
			clients.put(conn, new Client(socketId));
		}
		conn.send(frame("pusher:connection_established", null,
				"{\"socket_id\":\"" + socketId + "\",\"activity_timeout\":120}"));
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Client client;
		synchronized (this) {
			client = clients.remove(conn);
		}
		if (client != null) {
			for (Map.Entry<String, String> e : client.channels.entrySet()) {
				memberLeft(e.getKey(), e.getValue());
			}
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		try {
			JSONObject msg = new JSONObject(message);
			String event = msg.optString("event");
			if ("pusher:ping".equals(event)) {
				conn.send(frame("pusher:pong", null, "{}"));
			} else if ("pusher:subscribe".equals(event)) {
				subscribe(conn, dataObject(msg));
			} else if ("pusher:unsubscribe".equals(event)) {
				String channel = dataObject(msg).optString("channel");
				String user;
				synchronized (this) {
					Client client = clients.get(conn);
					user = client == null ? null : client.channels.remove(channel);
				}
				if (user != null) {
					memberLeft(channel, user);
				}
			} else if (event.startsWith("client-")) {
				// This stub relays client-* events on any channel this socket has subscribed to,
				// public channels included. Pusher accepts client events only on private-* and
				// presence-* channels and rejects them elsewhere.
				String channel = msg.optString("channel");
				synchronized (this) {
					Client client = clients.get(conn);
					if (client == null || !client.channels.containsKey(channel)) {
						return;
					}
				}
				send(channel, event, msg.opt("data"), null, conn);
			}
		} catch (JSONException e) {
			conn.send(frame("pusher:error", null, "{\"message\":\"invalid JSON\",\"code\":null}"));
		}
	}

	private static JSONObject dataObject(JSONObject msg) throws JSONException {
		Object data = msg.opt("data");
		if (data instanceof JSONObject) {
			return (JSONObject) data;
		}
		return data == null ? new JSONObject() : new JSONObject(data.toString());
	}

	private void subscribe(WebSocket conn, JSONObject data) throws JSONException {
		String channel = data.optString("channel");
		if (!channel.startsWith("presence-")) {
			synchronized (this) {
				Client client = clients.get(conn);
				if (client == null) {
					return;
				}
				client.channels.put(channel, "");
			}
			conn.send(frame("pusher_internal:subscription_succeeded", channel, "{}"));
			return;
		}
		JSONObject channelData = new JSONObject(data.optString("channel_data", "{}"));
		String userId = channelData.optString("user_id", "");
		Object info = channelData.opt("user_info");
		boolean isNew;
		JSONObject presence = new JSONObject();
		synchronized (this) {
			Client client = clients.get(conn);
			if (client == null) {
				return;
			}
			isNew = !hasUser(channel, userId);
			client.channels.put(channel, userId);
			client.userInfo.put(channel, info == null ? new JSONObject() : info);
			List<String> ids = new ArrayList<>();
			JSONObject hash = new JSONObject();
			for (Client c : clients.values()) {
				String id = c.channels.get(channel);
				if (id != null && !ids.contains(id)) {
					ids.add(id);
					hash.put(id, c.userInfo.get(channel));
				}
			}
			JSONObject p = new JSONObject();
			p.put("ids", new org.json.JSONArray(ids));
			p.put("hash", hash);
			p.put("count", ids.size());
			presence.put("presence", p);
		}
		conn.send(frame("pusher_internal:subscription_succeeded", channel, presence.toString()));
		if (isNew) {
			JSONObject member = new JSONObject();
			member.put("user_id", userId);
			member.put("user_info", info == null ? new JSONObject() : info);
			send(channel, "pusher_internal:member_added", member.toString(), userId, conn);
		}
	}

	private void memberLeft(String channel, String userId) {
		if (!channel.startsWith("presence-") || hasUser(channel, userId)) {
			return;
		}
		send(channel, "pusher_internal:member_removed", "{\"user_id\":" + JSONObject.quote(userId) + "}", null, null);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.err.println("PusherServer: " + ex);
	}
}
