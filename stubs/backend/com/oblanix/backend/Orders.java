// Local replacement of the app's backend: prices, orders (buy, take, send, shop, assistant), their states, payments and uploads.
package com.oblanix.backend;

import static com.oblanix.backend.Backend.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Orders {

	/** The states the app reads for shop (3) and send (4) orders. */
	static final String[] EXPRESS = {"express_user_create_order", "express_user_pay_service_price", "express_system_distribute",
			"express_tasker_accept", "express_tasker_goto_receive", "express_tasker_take_photo", "express_tasker_will_delivery"};
	/** State names per type_id (1 buy, 2 take, 3 shop, 4 send, 5 assistant); index i has code (type+1)*100+i. */
	static final String[][] FLOW = {{},
			{"buy_user_create_order", "buy_user_pay_service_price", "buy_system_distribute", "buy_tasker_accept",
					"buy_tasker_goto_buy", "buy_tasker_buy_delivery", "buy_tasker_update_price", "buy_user_confirm_price",
					"buy_tasker_express", "buy_tasker_will_delivery", "buy_user_pay_items_price"},
			{"send_user_create_order", "send_user_pay_service_price", "send_system_distribute", "send_tasker_accept",
					"send_tasker_goto_get_receipt", "send_tasker_get_receipt", "send_tasker_goto_receive",
					"send_tasker_send_delivery", "send_tasker_update_goods", "send_user_confirm_goods", "send_tasker_will_delivery"},
			EXPRESS, EXPRESS,
			{"work_user_create_order", "work_user_pay_service_price"}};
	/** Codes 900 + index; "over" is 999. */
	static final String[] COMMON = {"user_receipt", "user_review", "user_cancel", "user_apply_cancel", "tasker_agree_cancel",
			"tasker_reject_cancel", "tasker_apply_cancel", "user_agree_cancel", "user_reject_cancel", "cs_join", "cs_reslove",
			"tasker_password_receipt"};
	/** Texts by state name without its type prefix. */
	static final Map<String, String> TEXT = new LinkedHashMap<>();

	static {
		String[] t = {"user_create_order", "Waiting for payment", "user_pay_service_price", "Paid, finding a helper",
				"system_distribute", "Finding a helper", "tasker_accept", "A helper took the order",
				"tasker_goto_buy", "The helper is going to buy", "tasker_buy_delivery", "The helper is buying",
				"tasker_update_price", "Please confirm the goods price", "user_confirm_price", "Price confirmed",
				"tasker_express", "On the way to you", "tasker_will_delivery", "Arriving soon",
				"user_pay_items_price", "Goods paid", "tasker_goto_get_receipt", "Going for the receipt",
				"tasker_get_receipt", "Receipt collected", "tasker_goto_receive", "Going to pick up",
				"tasker_send_delivery", "On the way to the receiver", "tasker_update_goods", "Please confirm the goods",
				"user_confirm_goods", "Goods confirmed", "tasker_take_photo", "Goods picked up",
				"user_receipt", "Delivered", "user_review", "Reviewed", "user_cancel", "Cancelled", "over", "Completed"};
		for (int i = 0; i < t.length; i += 2) {
			TEXT.put(t[i], t[i + 1]);
		}
	}

	static final class Order {
		String id, name = "", goodsType = "", goodsTypeTxt = "", rangeId = "", rangeTxt = "", remark = "", audio = "";
		String customId = "", merchantId = "0", isReceipt = "0", content = "", cancelType = "0", cancelReason = "", state;
		int type, tasker = -1;
		Accounts.User user;
		Accounts.Address from, to, receipt;
		List<String> photos = new ArrayList<>();
		JSONArray products = new JSONArray();
		double km, minutes, fee, tips, deposit, itemsTotal, discount, paid, itemsPrice, itemsPaid;
		Coupons.Coupon coupon;
		JSONObject review;
		long addtime, doneTime;
		boolean deleted;

		int code() {
			int i = java.util.Arrays.asList(FLOW[type]).indexOf(state);
			if (i >= 0) return (type + 1) * 100 + i;
			i = java.util.Arrays.asList(COMMON).indexOf(state);
			return i >= 0 ? 900 + i : 999;
		}

		double total() {
			return round2(fee + tips + itemsTotal);
		}

		/** What the service payment (type_id 1/4) charges. */
		double due() {
			return round2(Math.max(0, total() - discount));
		}

		boolean started() {
			return !state.endsWith("create_order");
		}

		boolean finished() {
			return state.equals("user_receipt") || state.equals("user_review") || state.equals("over");
		}

		String next() {
			int i = java.util.Arrays.asList(FLOW[type]).indexOf(state);
			if (i >= 0) return i + 1 < FLOW[type].length ? FLOW[type][i + 1] : "user_receipt";
			return state.equals("user_receipt") ? "user_review" : "over";
		}

		JSONObject stateContent() {
			String n = next();
			String btn = n.contains("pay") ? "Pay now" : n.contains("confirm_price") ? "Confirm price"
					: n.contains("confirm_goods") ? "Confirm goods" : n.equals("user_receipt") ? "Confirm receipt"
					: n.equals("user_review") ? "Review" : "Details";
			JSONArray btns = new JSONArray().put(btn);
			if (code() % 100 <= 2 && code() < 900) btns.put("Cancel order");
			return obj("curr", state, "next", n, "title", text(state), "state", text(state), "btn", btns,
					"popup1", new JSONObject(), "popup2", new JSONObject());
		}

		JSONObject json() {
			JSONObject o = obj("order_id", id, "type_id", "" + type, "user_id", "" + user.id,
					"user_coupon_id", coupon == null ? "0" : "" + coupon.id, "user_pay_amount", money(due()), "name", name,
					"service_price", money(fee), "tips_amount", money(tips), "remark_text", remark, "remark_audio", audio,
					"distance", "" + km, "state_code", "" + code(), "state", state, "usetime", "" + (int) minutes,
					"addtime", "" + addtime, "estimate_delivery_time", "" + (addtime + (long) minutes * 60),
					"delivery_time", doneTime == 0 ? "" : "" + doneTime, "complete_time", doneTime == 0 ? "" : "" + doneTime,
					"paid_amount", money(paid + itemsPaid), "discount_amount", money(discount), "total_amount", money(total()),
					"server_time", "" + now(), "cancel_type", cancelType, "cancel_reason", cancelReason, "is_receipt", isReceipt,
					"user_photos", arr(photos), "user", obj("name", user.name, "phone", user.phone),
					"state_content", stateContent(), "tasker", Catalogue.tasker(tasker),
					"tasker_photos", tasker < 0 ? new JSONArray() : new JSONArray().put(img("proof_" + id)),
					"deposit", money(deposit), "user_pay_item_amount", round2(itemsPrice - itemsPaid), "merchant_id", merchantId,
					"order_custom_id", customId, "cs_order_remark", "", "webview_url", WEB + "/order?order_id=" + id,
					"goods_type", goodsType, "goods_type_txt", goodsTypeTxt, "remark_goods", "", "items_price_range", rangeTxt,
					"items_price_range_id", rangeId, "items_price", money(type == 3 ? itemsTotal : itemsPrice),
					"content", content, "products", products);
			if (to != null) put(o, "destination", to.json());
			if (from != null) put(o, type == 1 ? "wheretobuy" : "wheretosend", from.json());
			if (receipt != null) put(o, "wheretogetreceipt", receipt.json());
			if (coupon != null) put(o, "coupon", coupon.json());
			if (review != null) put(o, "review", review);
			return o;
		}
	}

	static final class Payment {
		String id, type, payway, orderId;
		Accounts.User user;
		double amount;
		String state = "unpaid";
	}

	static final Map<String, Order> ORDERS = new LinkedHashMap<>();
	static final Map<String, Payment> PAYMENTS = new LinkedHashMap<>();
	static int nextOrder = 100001, nextPayment = 800001;

	static void reset() {
		ORDERS.clear();
		PAYMENTS.clear();
	}

	static String text(String state) {
		String s = state.replaceFirst("^(buy|send|express|work|vxt)_", "");
		String t = TEXT.get(s);
		return t != null ? t : Character.toUpperCase(s.charAt(0)) + s.substring(1).replace('_', ' ');
	}

	// ---- prices ----

	static final class Quote {
		double km, minutes, fee, deposit;

		JSONObject json() {
			return obj("service_price", fee, "surcharge", obj("total", "0", "list", new JSONArray()), "distance", km,
					"usetime", minutes, "deposit", deposit);
		}
	}

	/** Fee of an order type (1 buy, 2 take, 3 shop, 4 send, 5 assistant) between two points. */
	static Quote quote(int type, double lat1, double lng1, double lat2, double lng2, String rangeId, String weightId,
			boolean receipt, String lang) {
		if (Double.isNaN(lat1) || Double.isNaN(lng1) || Double.isNaN(lat2) || Double.isNaN(lng2)) {
			throw new ApiError(10004, "Please choose both addresses first");
		}
		Quote q = new Quote();
		q.km = Math.round(metres(lat1, lng1, lat2, lng2) / 100) / 10.0;
		double base = type == 1 ? Catalogue.minFee("buy_price", 10) : type == 2 ? Catalogue.minFee("pickup_price", 12)
				: type == 4 ? Catalogue.minFee("deliver_price", 12) : 8;
		q.fee = base + PER_KM * Math.max(0, q.km - FREE_KM);
		q.fee += 3 * Math.max(0, num(weightId, 1) - 1);
		if (type == 1) {
			q.fee += 2 * Math.max(0, num(rangeId, 1) - 1);
			JSONObject range = Catalogue.lookupItem("price_range", lang, rangeId);
			q.deposit = range == null ? 0 : num(range.optString("value").replaceAll("[^0-9].*", ""), 0);
		}
		if (receipt) q.fee += RECEIPT_FEE;
		q.fee = round2(q.fee);
		q.minutes = Math.round(15 + q.km * 4);
		return q;
	}

	static final double PER_KM = 2, FREE_KM = 3, RECEIPT_FEE = 5;

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static Order own(Req q) {
		Accounts.User u = Accounts.user(q);
		Order o = ORDERS.get(q.s("order_id"));
		if (o == null || o.user != u || o.deleted) {
			throw new ApiError(20001, "Order not found");
		}
		return o;
	}

	static void move(Order o, String state) {
		o.state = state;
		if (state.equals("user_receipt")) o.doneTime = now();
		o.user.notify("Order " + o.id, o.name + ": " + text(state));
	}

	static void register(Map<String, Api> r) {
		r.put("Amount/get_buy_data", q -> ok(quote(1, q.d("start_latitude", Double.NaN), q.d("start_longitude", Double.NaN),
				q.d("end_latitude", Double.NaN), q.d("end_longitude", Double.NaN), q.s("items_price_range"),
				q.s("weight_range"), false, q.s("language")).json()));
		r.put("Amount/get_send_data", q -> ok(quote(2, q.d("start_latitude", Double.NaN), q.d("start_longitude", Double.NaN),
				q.d("end_latitude", Double.NaN), q.d("end_longitude", Double.NaN), "", q.s("weight_range"),
				!q.s("receipt_latitude").isEmpty(), q.s("language")).json()));
		r.put("Amount/get_express_data", q -> ok(quote(4, q.d("start_latitude", Double.NaN), q.d("start_longitude", Double.NaN),
				q.d("end_latitude", Double.NaN), q.d("end_longitude", Double.NaN), "", q.s("weight_range"), false,
				q.s("language")).json()));
		r.put("Amount/get_shop_data", q -> {
			Catalogue.Shop s = Catalogue.shop(q.s("merchant_id"));
			return ok(quote(3, s.lat, s.lng, q.d("end_latitude", Double.NaN), q.d("end_longitude", Double.NaN), "",
					q.s("weight"), false, q.s("language")).json());
		});
		r.put("Order/check_show_tips", q -> ok(obj("show", 1)));
		r.put("Order/buy_add", q -> ok(create(q, 1).json()));
		r.put("Order/send_add", q -> ok(create(q, 2).json()));
		r.put("Order/express_add", q -> ok(create(q, 4).json()));
		r.put("Order/shop_add", q -> ok(shopOrder(q).json()));
		r.put("OrderAssistant/add", q -> {
			Accounts.User u = Accounts.user(q);
			Order o = base(u, 5, q);
			o.content = q.need("content", "what you need");
			o.name = o.content.length() > 30 ? o.content.substring(0, 30) : o.content;
			o.audio = absolute(q.s("audio"));
			o.fee = 10;
			o.minutes = 60;
			return ok(o.json());
		});
		r.put("Order/user_order_list", q -> {
			Accounts.User u = Accounts.user(q);
			String st = q.s("state");
			List<JSONObject> list = new ArrayList<>();
			List<Order> all = new ArrayList<>(ORDERS.values());
			java.util.Collections.reverse(all);
			for (Order o : all) {
				boolean cancelled = o.state.equals("user_cancel");
				boolean show = st.equals("6") ? !cancelled && !o.finished() : st.equals("2") || st.equals("5") ? o.finished()
						: st.equals("3") ? cancelled : true;
				if (o.user == u && !o.deleted && show) list.add(o.json());
			}
			return page(list, q, 10);
		});
		r.put("Order/info", q -> ok(own(q).json()));
		r.put("Order/get_cancel_type", q -> {
			Order o = q.s("order_id").isEmpty() ? null : own(q);
			String refund = o == null || o.paid == 0 ? "" : "The " + money(o.paid) + " you paid goes back to your wallet.";
			JSONArray a = new JSONArray();
			for (String[] c : Catalogue.CANCEL_TYPES) {
				a.put(obj("id", c[0], "title", c[1], "is_agreement", "0", "is_inputtext", c[2], "is_cs_join", "0",
						"content", refund, "popup_content", "Cancel this order? " + refund, "popup_notice", ""));
			}
			return ok(a);
		});
		r.put("Order/cancel", q -> {
			Order o = own(q);
			if (o.state.equals("user_cancel")) throw new ApiError(20003, "The order is already cancelled");
			if (o.code() >= 900 || o.code() % 100 > 2) {
				throw new ApiError(20004, "A helper is already working on this order, please contact customer service");
			}
			if (q.s("cancel_type").equals("4") && q.s("cancel_reason").isEmpty()) {
				throw new ApiError(10001, "Please tell us the reason");
			}
			o.cancelType = q.s("cancel_type").isEmpty() ? "0" : q.s("cancel_type");
			o.cancelReason = q.s("cancel_reason");
			o.user.balance = round2(o.user.balance + o.paid);
			if (o.coupon != null) o.coupon.usedBy = "";
			move(o, "user_cancel");
			return ok(o.json());
		});
		r.put("Order/user_del", q -> {
			Order o = own(q);
			if (!o.finished() && !o.state.equals("user_cancel")) {
				throw new ApiError(20005, "Orders in progress cannot be deleted");
			}
			o.deleted = true;
			return ok(null);
		});
		r.put("Order/user_confirm_price", q -> step(own(q), "buy_tasker_update_price", "buy_user_confirm_price"));
		r.put("Order/user_confirm_goods", q -> step(own(q), "send_tasker_update_goods", "send_user_confirm_goods"));
		r.put("Order/user_receipt", q -> receipt(own(q)));
		r.put("Order/user_nopay_receipt", q -> receipt(own(q)));
		r.put("Order/review", q -> {
			Order o = own(q);
			if (!o.state.equals("user_receipt")) throw new ApiError(20006, "This order cannot be reviewed now");
			int score = q.i("totalscore", 0);
			if (score < 1 || score > 5) throw new ApiError(10001, "Please give 1 to 5 stars");
			o.review = obj("totalscore", "" + score, "review_reason", q.s("review_reason"), "review_type", arr(q.list("review_type")));
			move(o, "user_review");
			return ok(o.json());
		});
		r.put("Order/tasker_lbs", q -> {
			if (Vxt.ORDERS.containsKey(q.s("order_id"))) return ok(Vxt.lbs(Accounts.user(q), q.s("order_id")));
			Order o = own(q);
			if (o.tasker < 0 || o.from == null || o.to == null) throw new ApiError(20007, "No helper has taken this order yet");
			double f = o.finished() ? 1 : Math.min(1, (o.code() % 100) / (double) FLOW[o.type].length);
			return ok(obj("latitude", o.from.lat + (o.to.lat - o.from.lat) * f, "longitude", o.from.lng + (o.to.lng - o.from.lng) * f));
		});
		r.put("Stat/get_near_tasker_list", q -> {
			double lat = q.d("latitude", Double.NaN), lng = q.d("longitude", Double.NaN);
			if (Double.isNaN(lat) || Double.isNaN(lng)) throw new ApiError(10004, "Location unknown");
			JSONArray a = new JSONArray();
			for (int i = 0; i < 5; i++) {
				double ang = i * 2 * Math.PI / 5;
				a.put(obj("latitude", lat + 0.004 * (1 + i % 2) * Math.sin(ang), "longitude", lng + 0.004 * (1 + i % 2) * Math.cos(ang),
						"free", i % 3 == 0 ? 0 : 1));
			}
			return ok(a);
		});
		r.put("Order/user_upload_photo", q -> {
			Part f = q.files.get("photo");
			if (f == null || f.data.length == 0) throw new ApiError(10010, "No picture was received, please try again");
			String url = Web.store(f, "photo");
			return ok(obj("url", url, "file", url.substring(HOST.length()), "upload_id", q.s("upload_id")));
		});
		r.put("Order/user_upload_audio", q -> {
			Part f = q.files.get("audio");
			if (f == null || f.data.length == 0) throw new ApiError(10010, "No recording was received, please try again");
			String url = Web.store(f, "audio");
			return ok(obj("url", url, "file", url.substring(HOST.length())));
		});
		payments(r);
		Coupons.register(r);
	}

	private static Order base(Accounts.User u, int type, Req q) {
		Order o = new Order();
		o.id = "" + nextOrder++;
		o.type = type;
		o.user = u;
		o.state = FLOW[type][0];
		o.addtime = now();
		o.tips = Math.max(0, round2(q.d("tips_amount", 0)));
		o.remark = q.s("remark_text");
		o.customId = q.s("order_custom_id");
		ORDERS.put(o.id, o);
		return o;
	}

	private static Order create(Req q, int type) {
		Accounts.User u = Accounts.user(q);
		Accounts.Address to = Accounts.address(u, q.s("destination"));
		Accounts.Address from = Accounts.address(u, q.s(type == 1 ? "wheretobuy" : "wheretosend"));
		String lang = q.s("language");
		Coupons.Coupon c = Coupons.use(u, q.s("user_coupon_id"), "" + type);
		boolean receipt = q.s("is_receipt").equals("1");
		Quote p = quote(type, from.lat, from.lng, to.lat, to.lng, q.s("items_price_range"), q.s("weight_range"), receipt, lang);
		Order o = base(u, type, q);
		o.from = from;
		o.to = to;
		o.goodsType = q.s("goods_type");
		JSONObject g = Catalogue.lookupItem("goods_type", lang, o.goodsType);
		o.goodsTypeTxt = g == null ? "" : g.optString("value");
		o.name = q.s("name").isEmpty() ? (o.goodsTypeTxt.isEmpty() ? "Order " + o.id : o.goodsTypeTxt) : q.s("name");
		o.rangeId = q.s("items_price_range");
		JSONObject range = Catalogue.lookupItem("price_range", lang, o.rangeId);
		o.rangeTxt = range == null ? "" : range.optString("value");
		o.audio = absolute(q.s("remark_audio"));
		for (String ph : q.list("photo")) {
			o.photos.add(absolute(ph));
		}
		o.isReceipt = receipt ? "1" : "0";
		if (receipt) {
			String rid = q.s("wheretogetreceipt");
			o.receipt = rid.isEmpty() ? to : Accounts.address(u, rid);
		}
		o.km = p.km;
		o.minutes = p.minutes;
		o.fee = p.fee;
		o.deposit = p.deposit;
		applyCoupon(o, c);
		move(o, o.state);
		return o;
	}

	private static void applyCoupon(Order o, Coupons.Coupon c) {
		o.coupon = c;
		if (c != null) {
			c.usedBy = o.id;
			o.discount = Math.min(c.discount(o.fee), o.total());
		}
	}

	private static Order shopOrder(Req q) {
		Accounts.User u = Accounts.user(q);
		Catalogue.Shop s = Catalogue.shop(q.s("merchant_id"));
		JSONObject cart;
		try {
			cart = new JSONObject(q.need("product", "the products"));
		} catch (org.json.JSONException e) {
			throw new ApiError(10005, "The cart could not be read");
		}
		double items = 0;
		JSONArray lines = new JSONArray();
		List<String> soldOut = new ArrayList<>();
		for (Iterator<String> it = cart.keys(); it.hasNext(); ) {
			String id = it.next();
			Catalogue.Product p = Catalogue.product(id);
			int n = cart.optInt(id, 0);
			if (n <= 0) continue;
			if (!p.shopId.equals(s.id)) throw new ApiError(40003, p.name + " is not sold by " + s.name);
			if (p.soldOut) soldOut.add(p.name);
			items += Double.parseDouble(p.price) * n;
			lines.put(obj("id", p.id, "name", p.name, "price", p.price, "nums", n, "photo", img("product_" + p.id)));
		}
		if (!soldOut.isEmpty()) throw new ApiError(40004, "Sold out: " + String.join(", ", soldOut));
		if (lines.length() == 0) throw new ApiError(10001, "Please add products to the cart");
		Accounts.Address to = new Accounts.Address();
		to.kind = 1;
		to.name = q.s("name");
		to.mobile = q.need("phone", "a contact phone number");
		to.address = q.need("address", "an address");
		to.lat = q.d("latitude", Double.NaN);
		to.lng = q.d("longitude", Double.NaN);
		Accounts.Address from = new Accounts.Address();
		from.name = s.name;
		from.address = s.address;
		from.lat = s.lat;
		from.lng = s.lng;
		Coupons.Coupon c = Coupons.use(u, q.s("user_coupon_id"), "3");
		Quote p = quote(3, s.lat, s.lng, to.lat, to.lng, "", "1", false, q.s("language"));
		Order o = base(u, 3, q);
		o.name = s.name;
		o.merchantId = s.id;
		o.products = lines;
		o.from = from;
		o.to = to;
		o.km = p.km;
		o.minutes = p.minutes;
		o.fee = p.fee;
		o.itemsTotal = round2(items);
		applyCoupon(o, c);
		for (int i = 0; i < lines.length(); i++) {
			JSONObject l = lines.optJSONObject(i);
			Catalogue.product(l.optString("id")).sold += l.optInt("nums");
		}
		move(o, o.state);
		return o;
	}

	private static JSONObject step(Order o, String from, String to) {
		if (!o.state.equals(from)) throw new ApiError(20006, "This order cannot do that now (" + text(o.state) + ")");
		move(o, to);
		return ok(o.json());
	}

	private static JSONObject receipt(Order o) {
		int i = java.util.Arrays.asList(FLOW[o.type]).indexOf(o.state);
		if (i < 3) throw new ApiError(20006, "The order has not been delivered yet (" + text(o.state) + ")");
		if (o.itemsPrice - o.itemsPaid > 0.001) throw new ApiError(20008, "Please pay " + money(o.itemsPrice - o.itemsPaid) + " for the goods first");
		move(o, "user_receipt");
		return ok(o.json());
	}

	// ---- test hooks ----

	static void setState(String id, String state) {
		Order o = ORDERS.get(id);
		if (o == null) throw new IllegalArgumentException("no order " + id);
		String name = state;
		if (state.matches("\\d+")) {
			int c = Integer.parseInt(state);
			name = c == 999 ? "over" : c >= 900 ? COMMON[c - 900] : FLOW[c / 100 - 1][c % 100];
		}
		if (o.tasker < 0 && (name.contains("tasker") || name.equals("user_receipt"))) o.tasker = Integer.parseInt(o.id) % 3;
		move(o, name);
	}

	static void setItemsPrice(String id, double amount) {
		Order o = ORDERS.get(id);
		if (o == null) throw new IllegalArgumentException("no order " + id);
		o.itemsPrice = round2(amount);
	}

	// ---- payments ----

	private static void payments(Map<String, Api> r) {
		r.put("Payment/payment_order", q -> {
			Accounts.User u = Accounts.user(q);
			String type = q.s("type_id"), way = q.need("payway", "a payment method");
			Payment p = new Payment();
			p.user = u;
			p.type = type;
			p.payway = way;
			p.orderId = q.s("order_id");
			if (type.equals("3")) {
				if (way.equals("3")) throw new ApiError(50001, "The wallet cannot top itself up");
				p.amount = round2(q.d("amount", 0));
				if (p.amount <= 0) throw new ApiError(10001, "Please enter the amount to top up");
			} else if (type.equals("6")) {
				Vxt.Order v = Vxt.own(u, p.orderId);
				if (v.code >= 1206 || v.paid > 0) throw new ApiError(50002, "This order has already been paid");
				p.amount = v.due();
			} else {
				Order o = ORDERS.get(p.orderId);
				if (o == null || o.user != u) throw new ApiError(20001, "Order not found");
				if (type.equals("2")) {
					p.amount = round2(o.itemsPrice - o.itemsPaid);
					if (p.amount <= 0) throw new ApiError(50002, "The goods have already been paid");
				} else {
					if (o.started()) throw new ApiError(50002, "This order has already been paid");
					p.amount = o.due();
				}
			}
			p.id = "" + nextPayment++;
			PAYMENTS.put(p.id, p);
			if (p.amount == 0) complete(p);
			return ok(obj("payment_id", p.id, "amount", p.amount, "currency", "CNY", "payway", way));
		});
		r.put("AvailCallBack/notify", q -> {
			Accounts.User u = Accounts.user(q);
			Payment p = PAYMENTS.get(q.s("payment_id"));
			if (p == null || p.user != u) throw new ApiError(50003, "Payment not found");
			if (p.state.equals("paid")) return ok(obj("payment_id", p.id, "state", p.state));
			if (!p.payway.equals("3")) throw new ApiError(50004, "The payment has not been completed");
			if (u.balance + 0.001 < p.amount) throw new ApiError(50005, "Your wallet balance is too low, please top up");
			u.balance = round2(u.balance - p.amount);
			complete(p);
			return ok(obj("payment_id", p.id, "state", p.state, "available", money(u.balance)));
		});
		Api sdk = q -> {
			Payment p = PAYMENTS.get(q.s("out_trade_no"));
			if (p == null) throw new ApiError(50003, "Payment not found");
			if (!p.state.equals("paid")) throw new ApiError(50004, "The payment has not been completed");
			return ok(obj("payment_id", p.id, "state", p.state));
		};
		r.put("WxPay/kmit_notify", sdk);
		r.put("AlipayCallBack/kmit_notify", sdk);
		r.put("Payment/payment_fail", q -> {
			Payment p = PAYMENTS.get(q.s("payment_id"));
			if (p != null && !p.state.equals("paid")) p.state = "failed";
			return ok(null);
		});
	}

	private static void complete(Payment p) {
		p.state = "paid";
		if (p.type.equals("3")) {
			p.user.balance = round2(p.user.balance + p.amount);
			p.user.notify("Top-up", money(p.amount) + " was added to your wallet.");
		} else if (p.type.equals("6")) {
			Vxt.paid(p.orderId, p.amount);
		} else {
			Order o = ORDERS.get(p.orderId);
			if (p.type.equals("2")) {
				o.itemsPaid = round2(o.itemsPaid + p.amount);
				if (o.type == 1) move(o, "buy_user_pay_items_price");
			} else {
				o.paid = round2(o.paid + p.amount);
				move(o, FLOW[o.type][1]);
			}
		}
	}
}
