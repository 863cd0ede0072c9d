// Local replacement of the app's backend: accounts, login codes, tokens, profile, wallet, addresses, messages and push.
package com.oblanix.backend;

import static com.oblanix.backend.Backend.*;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Accounts {

	static final class User {
		int id;
		String phone, country = "", name = "", firstname = "", lastname = "", email = "", avatar = "", pushToken = "";
		String imPassword;
		int pushRegistrations;
		double balance;
		long addtime;
		final List<Address> addresses = new ArrayList<>();
		final List<Coupons.Coupon> coupons = new ArrayList<>();
		final List<Message> messages = new ArrayList<>();
		final Set<String> redeemed = new HashSet<>();

		JSONObject detail() {
			return obj("user_id", "" + id, "phone", phone, "name", name, "firstname", firstname, "lastname", lastname,
					"email", email, "avatar", avatar);
		}

		String extcs1() {
			return "u" + id + "," + imPassword;
		}

		void notify(String title, String content) {
			Message m = new Message();
			m.title = title;
			m.content = content;
			m.time = now();
			messages.add(0, m);
		}
	}

	/** kind: 1 delivery/receiver, 2 where to buy, 3 pickup (send), 4 where to get the receipt. */
	static final class Address {
		int id, kind, label;
		String name = "", mobile = "", address = "";
		double lat, lng;
		boolean history = true;
		long time;

		JSONObject json() {
			return obj("id", id, "type", label, "name", name, "phone", mobile, "address", address,
					"latitude", "" + lat, "longitude", "" + lng);
		}

		/** The place name, also when the address is the app's {"specific","address"} JSON text. */
		String text() {
			if (address.contains("specific")) {
				try {
					JSONObject o = new JSONObject(address);
					return (o.optString("address") + " " + o.optString("specific")).trim();
				} catch (Exception ignored) {
				}
			}
			return address;
		}
	}

	static final class Message {
		String title, content;
		long time;
		boolean read;
	}

	static final Map<String, User> BY_PHONE = new HashMap<>();
	static final Map<String, User> BY_TOKEN = new HashMap<>();
	static final Map<String, String> VCODES = new HashMap<>();
	static final Map<String, Long> VCODE_TIME = new HashMap<>();
	static final SecureRandom RND = new SecureRandom();
	static int nextUser = 10001, nextAddress = 1, nextVisitor = 1;

	static void reset() {
		BY_PHONE.clear();
		BY_TOKEN.clear();
		VCODES.clear();
		VCODE_TIME.clear();
		nextUser = 10001;
		nextAddress = 1;
	}

	/** The user owning the request's token, or ApiError 1 (the app then logs out). */
	static User user(Req r) {
		User u = BY_TOKEN.get(r.s("token"));
		if (u == null) {
			throw new ApiError(1, r.s("token").isEmpty() ? "Please log in first" : "Your login has expired, please log in again");
		}
		return u;
	}

	/** The user owning a token, or null (for the chat endpoints). */
	static User byToken(String token) {
		synchronized (LOCK) {
			return token == null ? null : BY_TOKEN.get(token);
		}
	}

	static User byId(int id) {
		for (User u : BY_PHONE.values()) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	static String random(int hexChars) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < hexChars) {
			sb.append(Integer.toHexString(RND.nextInt(16)));
		}
		return sb.toString();
	}

	static void register(Map<String, Api> r) {
		r.put("Vcode/login", q -> {
			String phone = q.need("phone", "your phone number");
			if (!BY_PHONE.containsKey(phone)) {
				throw new ApiError(10006, "This phone number is not registered yet, please register");
			}
			return ok(obj("vcode", issue(phone)));
		});
		r.put("Vcode/register", q -> {
			String phone = q.need("phone", "your phone number");
			if (BY_PHONE.containsKey(phone)) {
				throw new ApiError(10007, "This phone number is already registered, please log in");
			}
			return ok(obj("vcode", issue(phone)));
		});
		r.put("User/login", q -> {
			String phone = q.need("phone", "your phone number");
			User u = BY_PHONE.get(phone);
			if (u == null) {
				throw new ApiError(10006, "This phone number is not registered yet, please register");
			}
			useCode(phone, q.s("vcode"));
			return ok(session(u, q));
		});
		r.put("User/register", q -> {
			String phone = q.need("phone", "your phone number");
			if (BY_PHONE.containsKey(phone)) {
				throw new ApiError(10007, "This phone number is already registered, please log in");
			}
			if (q.s("name").isEmpty()) {
				throw new ApiError(10006, "Please enter a nickname to register");
			}
			useCode(phone, q.s("vcode"));
			User u = new User();
			u.id = nextUser++;
			u.phone = phone;
			u.country = q.s("country_code");
			u.name = q.s("name");
			u.email = q.s("email");
			u.addtime = now();
			u.imPassword = random(8);
			BY_PHONE.put(phone, u);
			Coupons.welcome(u);
			u.notify("Welcome", "Welcome, " + u.name + "! Your wallet holds " + money(u.balance)
					+ " and " + u.coupons.size() + " coupons are waiting for you.");
			return ok(session(u, q));
		});
		r.put("User/info", q -> {
			User u = user(q);
			return ok(obj("user_id", "" + u.id, "phone", u.phone, "detail", u.detail()));
		});
		r.put("User/logout", q -> {
			BY_TOKEN.remove(q.s("token"));
			return ok(null);
		});
		r.put("User/update_user_info", q -> {
			User u = user(q);
			if (q.p.containsKey("name") && q.s("name").isEmpty()) {
				throw new ApiError(10001, "Please enter a nickname");
			}
			if (!q.s("email").isEmpty() && !q.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new ApiError(10003, "Please enter a valid e-mail address");
			}
			if (q.p.containsKey("name")) u.name = q.s("name");
			if (q.p.containsKey("firstname")) u.firstname = q.s("firstname");
			if (q.p.containsKey("lastname")) u.lastname = q.s("lastname");
			if (q.p.containsKey("email")) u.email = q.s("email");
			return ok(u.detail());
		});
		r.put("User/update_avatar", q -> {
			User u = user(q);
			Part f = q.files.get("avatar");
			if (f == null && !q.files.isEmpty()) {
				f = q.files.values().iterator().next();
			}
			if (f == null || f.data.length == 0) {
				throw new ApiError(10010, "No picture was received, please try again");
			}
			u.avatar = Web.store(f, "avatar");
			return ok(obj("avatar", u.avatar));
		});
		r.put("User/create_tmp_open_im_account", q -> ok(obj("username", "visitor" + (nextVisitor++),
				"password", random(8), "nickname", q.s("nickname"))));
		r.put("Push/user_android_push", q -> {
			User u = user(q);
			u.pushToken = q.s("push_token");
			u.pushRegistrations++;
			return ok(obj("push_token", u.pushToken));
		});
		r.put("Message/user_new_message_num", q -> {
			int n = 0;
			for (Message m : user(q).messages) {
				if (!m.read) n++;
			}
			return ok(obj("new_message_num", n));
		});
		r.put("User/account_info", q -> {
			User u = user(q);
			int coupons = 0;
			for (Coupons.Coupon c : u.coupons) {
				if (c.valid()) coupons++;
			}
			return ok(obj("available", money(u.balance), "frozen", "0.00", "coupon_num", coupons));
		});
		r.put("User/save_user_address", q -> saveAddress(q, 1));
		r.put("User/save_user_buy_address", q -> saveAddress(q, 2));
		r.put("User/save_user_send_address", q -> saveAddress(q, 3));
		r.put("User/save_user_receipt_address", q -> saveAddress(q, 4));
		r.put("User/get_user_address", q -> addresses(q, 1, false));
		r.put("User/get_user_buy_address", q -> addresses(q, 2, false));
		r.put("User/get_user_send_address", q -> addresses(q, 3, false));
		r.put("User/get_user_address_has_type", q -> addresses(q, 1, true));
		r.put("User/get_user_buy_address_has_type", q -> addresses(q, 2, true));
		r.put("User/get_user_send_address_has_type", q -> addresses(q, 3, true));
		r.put("User/set_address_type", q -> {
			User u = user(q);
			Address a = address(u, q.s("address_id"));
			int label = q.i("type_id", 0);
			if (label != 0) {
				// one address per label and list
				for (Address o : u.addresses) {
					if (o.kind == a.kind && o.label == label) o.label = 0;
				}
			}
			a.label = label;
			return ok(a.json());
		});
		r.put("User/truncate_address", q -> {
			User u = user(q);
			int kind = q.i("address_type", 1);
			for (Address a : u.addresses) {
				if (a.kind == kind) a.history = false;
			}
			return ok(null);
		});
	}

	private static long issue(String phone) {
		int digits = 4 + RND.nextInt(3);
		int low = (int) Math.pow(10, digits - 1);
		long code = low + RND.nextInt(9 * low);
		VCODES.put(phone, "" + code);
		VCODE_TIME.put(phone, now());
		return code;
	}

	private static void useCode(String phone, String code) {
		String want = VCODES.get(phone);
		if (code.isEmpty()) {
			throw new ApiError(10001, "Please enter the verification code");
		}
		if (want == null || !want.equals(code) || now() - VCODE_TIME.get(phone) > 600) {
			throw new ApiError(10002, "The verification code is wrong or has expired");
		}
		VCODES.remove(phone);
	}

	private static JSONObject session(User u, Req q) {
		String token = random(32);
		BY_TOKEN.put(token, u);
		return obj("user_id", "" + u.id, "token", token, "expire", "" + (now() + 30 * 86400L), "info", u.detail(),
				"extcs1", u.extcs1());
	}

	static Address address(User u, String id) {
		for (Address a : u.addresses) {
			if (("" + a.id).equals(id)) {
				return a;
			}
		}
		throw new ApiError(20002, "The address was not found, please choose it again");
	}

	private static JSONObject saveAddress(Req q, int kind) {
		User u = user(q);
		String text = q.need("address", "an address");
		double lat = q.d("latitude", Double.NaN), lng = q.d("longitude", Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			throw new ApiError(10004, "Please choose the address on the map");
		}
		if (kind != 2 && kind != 4 && q.s("mobile").isEmpty()) {
			throw new ApiError(10001, "Please enter a contact phone number");
		}
		Address a = null;
		for (Address o : u.addresses) {
			if (o.kind == kind && o.address.equals(text) && o.name.equals(q.s("name")) && o.mobile.equals(q.s("mobile"))
					&& Math.abs(o.lat - lat) < 1e-6 && Math.abs(o.lng - lng) < 1e-6) {
				a = o;
			}
		}
		if (a == null) {
			a = new Address();
			a.id = nextAddress++;
			a.kind = kind;
			a.name = q.s("name");
			a.mobile = q.s("mobile");
			a.address = text;
			a.lat = lat;
			a.lng = lng;
			u.addresses.add(a);
		}
		a.history = true;
		a.time = System.nanoTime();
		return ok(obj("address_id", a.id));
	}

	private static JSONObject addresses(Req q, int kind, boolean labelled) {
		User u = user(q);
		List<Address> list = new ArrayList<>();
		for (Address a : u.addresses) {
			if (a.kind == kind && (labelled ? a.label != 0 : a.history)) list.add(a);
		}
		list.sort((a, b) -> Long.compare(b.time, a.time));
		JSONArray out = new JSONArray();
		for (Address a : list) {
			out.put(a.json());
		}
		return ok(obj("address_list", out));
	}
}
