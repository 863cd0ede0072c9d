// Local replacement of the app's backend: coupons (issued to new users, redeemable codes) and their discounts.
package com.oblanix.backend;

import static com.oblanix.backend.Backend.*;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Coupons {

	static final class Coupon {
		int id;
		String name, content, type, value, useType;
		long start, end;
		String usedBy = "";

		boolean valid() {
			long t = now();
			return usedBy.isEmpty() && start <= t && t < end;
		}

		/** use_type "0" fits every order type; otherwise it equals the order's type_id. */
		boolean fits(String orderType) {
			return useType.equals("0") || orderType.isEmpty() || orderType.equals("0") || useType.equals(orderType);
		}

		/** Amount taken off a service fee. */
		double discount(double fee) {
			if (type.equals("1")) {
				return Math.min(fee, Double.parseDouble(value));
			}
			return round2(fee - fee * Double.parseDouble(value) / 100);
		}

		JSONObject json() {
			JSONObject info = obj("content", content, "type", type, "use_type", useType, "name", name);
			put(info, type.equals("1") ? "amount" : "discount", value);
			long days = (end - now()) / 86400;
			return obj("id", "" + id, "starttime", "" + start, "endtime", "" + end, "available", valid() ? 1 : 0,
					"distance_days", (int) Math.max(0, days), "coupon_info", info);
		}
	}

	/** Redeemable codes: code -> {name, content, type, value, use_type, valid days}. */
	static final String[][] CODES = {
			{"WELCOME10", "Welcome 10 off", "10 off any order", "1", "10", "0", "30"},
			{"BUY20", "Buy 20% off", "20% off the service fee of a buy order", "2", "80", "1", "14"},
			{"SEND5", "Send 5 off", "5 off the service fee of a send order", "1", "5", "4", "14"},
	};

	static int nextId = 1;

	static Coupon add(Accounts.User u, String name, String content, String type, String value, String useType, long start, long end) {
		Coupon c = new Coupon();
		c.id = nextId++;
		c.name = name;
		c.content = content;
		c.type = type;
		c.value = value;
		c.useType = useType;
		c.start = start;
		c.end = end;
		u.coupons.add(c);
		return c;
	}

	/** Coupons every new user gets, one of them already expired. */
	static void welcome(Accounts.User u) {
		long t = now();
		add(u, "New user 8 off", "8 off your first orders", "1", "8", "0", t - 60, t + 30 * 86400L);
		add(u, "Buy 10% off", "10% off the service fee of a buy order", "2", "90", "1", t - 60, t + 7 * 86400L);
		add(u, "Autumn 5 off", "5 off, autumn event", "1", "5", "0", t - 40 * 86400L, t - 86400L);
	}

	/** The user's coupon for an order of the type, or ApiError; "" or "0" gives null. */
	static Coupon use(Accounts.User u, String id, String orderType) {
		if (id.isEmpty() || id.equals("0")) {
			return null;
		}
		for (Coupon c : u.coupons) {
			if (("" + c.id).equals(id)) {
				if (!c.valid()) {
					throw new ApiError(30003, "This coupon has been used or has expired");
				}
				if (!c.fits(orderType)) {
					throw new ApiError(30004, "This coupon cannot be used for this kind of order");
				}
				return c;
			}
		}
		throw new ApiError(30005, "Coupon not found");
	}

	static void register(Map<String, Api> r) {
		r.put("Coupon/list", q -> {
			Accounts.User u = Accounts.user(q);
			boolean valid = !q.s("type").equals("2");
			String orderType = q.s("order_type");
			JSONArray a = new JSONArray();
			for (Coupon c : u.coupons) {
				if (c.valid() == valid) {
					JSONObject o = c.json();
					if (valid && !c.fits(orderType)) {
						put(o, "available", 0);
					}
					a.put(o);
				}
			}
			return ok(a);
		});
		r.put("Coupon/use_coupon_code", q -> {
			Accounts.User u = Accounts.user(q);
			String code = q.need("code", "a coupon code").toUpperCase(java.util.Locale.ROOT);
			for (String[] c : CODES) {
				if (c[0].equals(code)) {
					if (!u.redeemed.add(code)) {
						throw new ApiError(30002, "You have already redeemed this code");
					}
					long t = now();
					Coupon k = add(u, c[1], c[2], c[3], c[4], c[5], t - 60, t + Long.parseLong(c[6]) * 86400L);
					u.notify("Coupon received", "The code " + code + " gave you the coupon \"" + c[1] + "\".");
					return ok(k.json());
				}
			}
			throw new ApiError(30001, "This coupon code is not valid");
		});
	}
}
