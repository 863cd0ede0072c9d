// Local replacement of the app's backend: the document (VXT) service - districts, estimates, orders, states, coupons.
package com.oblanix.backend;

import static com.oblanix.backend.Backend.*;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Vxt {

	static final Map<Integer, String> STATES = new LinkedHashMap<>();

	static {
		String[] s = {"1200", "vxt_user_create_order", "1201", "vxt_system_distribute", "1202", "vxt_tasker_accept",
				"1203", "vxt_tasker_goto_receive", "1204", "vxt_tasker_weigh_goods", "1205", "vxt_tasker_update_price",
				"1206", "vxt_user_pay_service_price", "1207", "vxt_tasker_goto_port", "1208", "vxt_tasker_check_in",
				"1209", "vxt_flight_departed", "1210", "vxt_flight_arrived", "1211", "vxt_tasker_pick_up",
				"1212", "vxt_tasker_goto_deliver", "1213", "vxt_tasker_will_delivery", "1900", "user_receipt",
				"1901", "user_review", "1902", "user_cancel", "1909", "cs_join", "1910", "cs_reslove",
				"1911", "tasker_password_receipt", "1999", "over"};
		for (int i = 0; i < s.length; i += 2) {
			STATES.put(Integer.parseInt(s[i]), s[i + 1]);
		}
	}

	static final class Order {
		String id, serviceType, goodsType, pickup, fromAddress, toDistrict, toAddress, receiptName, receiptPhone, remark;
		Accounts.User user;
		double fromLat, fromLng, price, discount, paid;
		int weight, code = 1200, tasker = -1;
		long addtime, eta, serviceTime, done;
		Coupons.Coupon coupon;
		JSONObject review;

		double due() {
			return round2(Math.max(0, price - discount));
		}

		/** Where the documents go: the centre of the district. */
		double[] to() {
			return DISTRICT_AT.getOrDefault(toDistrict, DISTRICT_AT.get("101"));
		}

		String next() {
			List<Integer> codes = new ArrayList<>(STATES.keySet());
			int i = codes.indexOf(code);
			return code == 1900 ? "user_review" : code < 1213 ? STATES.get(codes.get(i + 1)) : code == 1213 ? "user_receipt" : "over";
		}

		JSONObject json() {
			String[] d = Catalogue.district(toDistrict);
			String state = STATES.get(code);
			JSONArray btn = new JSONArray().put(code == 1205 ? "Pay now" : code == 1900 ? "Review" : "Details");
			if (code <= 1205) btn.put("Cancel order");
			JSONObject o = obj("vxt_order_id", id, "code", "V" + id, "district_code", toDistrict, "user_id", "" + user.id,
					"tasker_id", tasker < 0 ? "" : Catalogue.TASKERS[tasker][0], "service_type", serviceType, "pickup_time", pickup,
					"name", "Documents to " + (d == null ? toDistrict : d[3]), "goods_type", goodsType, "est_weight", "" + weight,
					"weight", code >= 1205 ? "" + weight : "", "size", obj("w", "30", "h", "5", "d", "22"), "estfee", money(price),
					"eta", "" + eta, "from_region", "gz", "from_address", fromAddress, "from_longitude", "" + fromLng,
					"from_latitude", "" + fromLat, "to_region", d == null ? "" : d[0], "to_address", toAddress,
					"to_longitude", "" + to()[1], "to_latitude", "" + to()[0], "receipt_name", receiptName, "receipt_phone", receiptPhone,
					"goods_remark", remark, "state_code", "" + code, "user_coupon_id", coupon == null ? "0" : "" + coupon.id,
					"service_price", money(price), "package_price", "0.00", "insurance_price", "0.00",
					"user_pay_amount", money(due()), "paid_amount", money(paid), "discount_amount", money(discount),
					"total_amount", money(price), "bill_time", "" + addtime, "distribute_time", code > 1200 ? "" + addtime : "",
					"send_time", code >= 1207 ? "" + addtime : "", "complete_time", done == 0 ? "" : "" + done, "lang", "en_US",
					"fight_number", code >= 1209 ? "HX" + (100 + Integer.parseInt(id) % 900) : "", "user_del", "0",
					"tasker_del", "0", "addtime", "" + addtime, "lastmodify", "" + now(),
					"service_type_text", serviceType.equals("1") ? "Standard" : "Express",
					"goods_type_text", goodsType.equals("1") ? "Documents" : "Parcel", "from_region_text", "Guangzhou",
					"to_region_text", d == null ? "" : d[1] + " " + d[3], "state", state, "service_time", (int) serviceTime,
					"state_content", obj("curr", state, "next", next(), "title", Orders.text(state), "state",
							Orders.text(state), "btn", btn, "popup1", new JSONObject(), "popup2", new JSONObject()),
					"user", obj("user_id", "" + user.id, "phone", user.phone, "name", user.name, "avatar", user.avatar,
							"extcs1", user.extcs1()), "tasker", Catalogue.tasker(tasker));
			if (coupon != null) put(o, "coupon", coupon.json());
			if (review != null) put(o, "review", review);
			return o;
		}
	}

	static final Map<String, double[]> DISTRICT_AT = Map.of("101", new double[]{22.2819, 114.1582},
			"102", new double[]{22.2770, 114.1720}, "103", new double[]{22.3282, 114.1916},
			"201", new double[]{22.1937, 113.5399}, "202", new double[]{22.1560, 113.5560});

	static final Map<String, Order> ORDERS = new LinkedHashMap<>();
	static int nextId = 500001;

	static Order own(Accounts.User u, String id) {
		Order o = ORDERS.get(id);
		if (o == null || o.user != u) throw new ApiError(21002, "Order not found");
		return o;
	}

	/** Price (whole units), service time (minutes) and ETA (epoch s) of a document delivery. */
	static long[] estimate(Req q) {
		String[] d = Catalogue.district(q.s("to_district"));
		if (d == null) throw new ApiError(21001, "Please choose the destination district");
		if (q.s("from_address").isEmpty()) throw new ApiError(10001, "Please choose the pickup address");
		int weight = Math.max(1, q.i("est_weight", 1));
		long price = 40 + 8L * (weight - 1) + 15L * Integer.parseInt(d[4]) + (q.s("service_type").equals("2") ? 30 : 0);
		long minutes = 180 + 60L * Integer.parseInt(d[4]) - (q.s("service_type").equals("2") ? 60 : 0);
		Calendar c = Calendar.getInstance();
		String hm = q.s("pickup_time").replaceFirst("^.*#", "");
		if (hm.matches("\\d{1,2}:\\d{2}")) {
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm.split(":")[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(hm.split(":")[1]));
			c.set(Calendar.SECOND, 0);
		}
		return new long[]{price, minutes, c.getTimeInMillis() / 1000 + minutes * 60, weight};
	}

	/** The helper's position for Order/tasker_lbs: on the way from the pickup to the district as the order goes on. */
	static JSONObject lbs(Accounts.User u, String id) {
		Order o = own(u, id);
		if (o.tasker < 0) throw new ApiError(20007, "No helper has taken this order yet");
		double f = o.code >= 1213 ? 1 : Math.max(0, o.code - 1202) / 11.0;
		return obj("latitude", o.fromLat + (o.to()[0] - o.fromLat) * f, "longitude", o.fromLng + (o.to()[1] - o.fromLng) * f);
	}

	static void paid(String id, double amount) {
		Order o = ORDERS.get(id);
		o.paid = round2(o.paid + amount);
		move(o, 1206);
	}

	static void move(Order o, int code) {
		o.code = code;
		if (code == 1900) o.done = now();
		if (code >= 1202 && code != 1902 && o.tasker < 0) o.tasker = Integer.parseInt(o.id) % Catalogue.TASKERS.length;
		o.user.notify("Document order " + o.id, Orders.text(STATES.get(code)));
	}

	static void setState(String id, String state) {
		Order o = ORDERS.get(id);
		int code = -1;
		for (Map.Entry<Integer, String> e : STATES.entrySet()) {
			if (e.getValue().equals(state) || ("" + e.getKey()).equals(state)) code = e.getKey();
		}
		if (code < 0) throw new IllegalArgumentException("no VXT state " + state);
		move(o, code);
	}

	static void register(Map<String, Api> r) {
		r.put("VxtDistrict/list", q -> {
			Map<String, JSONObject> regions = new LinkedHashMap<>();
			for (String[] d : Catalogue.DISTRICTS) {
				JSONObject reg = regions.computeIfAbsent(d[0], k -> obj("region", d[0], "name", d[1], "list", new JSONArray()));
				reg.optJSONArray("list").put(obj("id", d[2], "name", d[3]));
			}
			return ok(arr(regions.values()));
		});
		r.put("VxtOrder/get_est", q -> {
			long[] e = estimate(q);
			return ok(obj("service_price", e[0], "service_time", e[1], "eta", e[2]));
		});
		r.put("VxtOrder/add", q -> {
			Accounts.User u = Accounts.user(q);
			long[] e = estimate(q);
			Order o = new Order();
			o.receiptName = q.need("receipt_name", "the receiver's name");
			o.receiptPhone = q.need("receipt_phone", "the receiver's phone number");
			o.id = "" + nextId++;
			o.user = u;
			o.serviceType = q.s("service_type");
			o.goodsType = q.s("goods_type");
			o.pickup = q.s("pickup_time");
			o.fromAddress = q.s("from_address");
			o.fromLat = q.d("from_latitude", 0);
			o.fromLng = q.d("from_longitude", 0);
			o.toDistrict = q.s("to_district");
			o.toAddress = q.s("to_address");
			o.remark = q.s("goods_remark");
			o.price = e[0];
			o.serviceTime = e[1];
			o.eta = e[2];
			o.weight = (int) e[3];
			o.addtime = now();
			ORDERS.put(o.id, o);
			move(o, 1200);
			return ok(o.json());
		});
		r.put("VxtOrder/info", q -> ok(own(Accounts.user(q), q.s("vxt_order_id")).json()));
		r.put("VxtOrder/user_list", q -> {
			Accounts.User u = Accounts.user(q);
			String st = q.s("state");
			List<JSONObject> list = new ArrayList<>();
			List<Order> all = new ArrayList<>(ORDERS.values());
			java.util.Collections.reverse(all);
			for (Order o : all) {
				boolean done = o.code == 1900 || o.code == 1901 || o.code == 1911 || o.code == 1999, cancelled = o.code == 1902;
				boolean show = st.equals("1") ? !done && !cancelled : st.equals("2") ? done : !st.equals("3") || cancelled;
				if (o.user == u && show) list.add(o.json());
			}
			return page(list, q, 10);
		});
		r.put("VxtOrder/cancel", q -> {
			Order o = own(Accounts.user(q), q.s("vxt_order_id"));
			if (o.code > 1205) throw new ApiError(21003, "The documents are already on their way, please contact customer service");
			if (o.coupon != null) o.coupon.usedBy = "";
			move(o, 1902);
			return ok(o.json());
		});
		r.put("VxtOrder/review", q -> {
			Order o = own(Accounts.user(q), q.s("vxt_order_id"));
			if (o.code != 1900 && o.code != 1911) throw new ApiError(21004, "This order cannot be reviewed now");
			int score = q.i("totalscore", 0);
			if (score < 1 || score > 5) throw new ApiError(10001, "Please give 1 to 5 stars");
			o.review = obj("totalscore", "" + score, "review_reason", q.s("review_reason"), "review_type", arr(q.list("review_type")));
			move(o, 1901);
			return ok(o.json());
		});
		r.put("VxtOrder/get_discount_price", q -> {
			Accounts.User u = Accounts.user(q);
			Order o = own(u, q.s("vxt_order_id"));
			Coupons.Coupon c = o.coupon != null && ("" + o.coupon.id).equals(q.s("user_coupon_id")) ? o.coupon
					: Coupons.use(u, q.s("user_coupon_id"), "6");
			return ok(obj("amount", round2(o.price - (c == null ? 0 : c.discount(o.price)))));
		});
		r.put("VxtOrder/update_price", q -> {
			Accounts.User u = Accounts.user(q);
			Order o = own(u, q.s("vxt_order_id"));
			if (o.paid > 0) throw new ApiError(50002, "This order has already been paid");
			if (o.coupon != null) o.coupon.usedBy = "";
			o.coupon = Coupons.use(u, q.s("user_coupon_id"), "6");
			o.discount = o.coupon == null ? 0 : o.coupon.discount(o.price);
			if (o.coupon != null) o.coupon.usedBy = "V" + o.id;
			return ok(o.json());
		});
	}
}
