// Local replacement of the app's backend: e-mall, search, promotions, ads, home listing, lookups and ready-made orders.
package com.oblanix.backend;

import static com.oblanix.backend.Backend.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Shops {

	/** A page of items as a plain array (page 0 is taken as 1). */
	static JSONArray slice(List<?> all, Req q, int defSize) {
		int size = Math.max(1, q.i("pagesize", q.i("limit", defSize)));
		int page = Math.max(1, q.i("page", 1));
		JSONArray a = new JSONArray();
		for (int n = (page - 1) * size; n < Math.min(all.size(), page * size); n++) {
			a.put(all.get(n));
		}
		return a;
	}

	static List<Catalogue.Product> bySales() {
		List<Catalogue.Product> ps = new ArrayList<>(Catalogue.PRODUCTS.values());
		ps.sort((a, b) -> a.soldOut != b.soldOut ? (a.soldOut ? 1 : -1) : b.sold - a.sold);
		return ps;
	}

	static List<JSONObject> shops(String categoryId) {
		List<JSONObject> out = new ArrayList<>();
		for (Catalogue.Shop s : Catalogue.SHOPS.values()) {
			if (categoryId == null || s.categoryId.equals(categoryId)) out.add(s.bean());
		}
		return out;
	}

	static JSONObject ad(String name, String content, String url, int place, int days) {
		long t = now();
		return obj("id", name.hashCode() & 0xffff, "name", name, "content", content, "photo", img("ad_" + place + "_" + name.length()),
				"sphoto", img("ad_small_" + place), "url", url, "starttime", "" + (t - 86400), "endtime", "" + (t + days * 86400L),
				"type", "home", "param", obj("type", place), "region", "gz");
	}

	static void register(Map<String, Api> r) {
		r.put("Shop/home", q -> {
			int limit = Math.max(1, q.i("limit", 3));
			JSONArray products = new JSONArray();
			for (Catalogue.Product p : bySales().subList(0, Math.min(limit, Catalogue.PRODUCTS.size()))) {
				products.put(obj("name", p.name, "id", p.id, "merchant_id", p.shopId, "photo", img("product_" + p.id)));
			}
			JSONArray cats = new JSONArray();
			for (String[] c : Catalogue.SHOP_CATEGORIES) {
				cats.put(obj("id", c[0], "name", c[1], "merchant_list", arr(shops(c[0]))));
			}
			List<JSONObject> all = shops(null);
			return ok(obj("recommend_merchant", arr(all.subList(0, Math.min(limit, all.size()))), "recommend_product", products,
					"category", cats));
		});
		r.put("Shop/category", q -> {
			JSONArray a = new JSONArray();
			for (String[] c : Catalogue.SHOP_CATEGORIES) {
				a.put(obj("id", c[0], "name", c[1], "photo", img("category_" + c[0]), "logo", img("category_" + c[0]),
						"url", img("category_" + c[0])));
			}
			return ok(a);
		});
		r.put("Shop/list", q -> ok(obj("list", slice(shops(q.s("category_id")), q, 100))));
		r.put("Shop/recommend_merchant", q -> ok(slice(shops(null), q, 100)));
		r.put("Shop/product_tag_merchant_list", q -> {
			String tag = q.s("product_tag_id");
			List<JSONObject> out = new ArrayList<>();
			for (Catalogue.Shop s : Catalogue.SHOPS.values()) {
				for (Catalogue.Product p : Catalogue.PRODUCTS.values()) {
					if (p.shopId.equals(s.id) && p.tag.equals(tag)) {
						out.add(put(s.bean(), "product_tag_text", p.tagText));
						break;
					}
				}
			}
			return ok(slice(out, q, 100));
		});
		r.put("Shop/user_sence_merchant_list", q -> {
			String id = q.s("user_sence_id");
			List<JSONObject> out = new ArrayList<>();
			for (String sid : Catalogue.SCENE_SHOPS.getOrDefault(id, new String[0])) {
				out.add(put(Catalogue.shop(sid).bean(), "user_sence_text", Catalogue.SCENES[Integer.parseInt(id) - 1][1]));
			}
			return ok(slice(out, q, 100));
		});
		r.put("Shop/merchant_info", q -> {
			Catalogue.Shop s = Catalogue.shop(q.s("merchant_id"));
			return ok(obj("id", s.id, "name", s.name, "address", s.address, "logo", img("shop_logo_" + s.id), "photo",
					img("shop_" + s.id), "shop_category", s.categoryId,
					"shop_category_text", Catalogue.SHOP_CATEGORIES[Integer.parseInt(s.categoryId) - 1][1],
					"order_cut_time", s.cutTime, "latitude", "" + s.lat, "longitude", "" + s.lng));
		});
		r.put("Shop/product_list", q -> {
			Catalogue.Shop s = Catalogue.shop(q.s("merchant_id"));
			JSONArray a = new JSONArray();
			for (String[] c : s.categories) {
				JSONArray items = new JSONArray();
				for (Catalogue.Product p : Catalogue.PRODUCTS.values()) {
					if (p.catId.equals(c[0])) items.put(p.item());
				}
				a.put(obj("id", c[0], "name", c[1], "product_list", items));
			}
			return ok(a);
		});
		r.put("Shop/merchant_category", q -> {
			JSONArray a = new JSONArray();
			for (String[] c : Catalogue.shop(q.s("merchant_id")).categories) {
				a.put(obj("id", c[0], "name", c[1]));
			}
			return ok(a);
		});
		r.put("Shop/product_detail", q -> ok(Catalogue.product(q.s("product_id")).item()));
		r.put("Shop/recommend_product", q -> {
			List<JSONObject> items = new ArrayList<>();
			for (Catalogue.Product p : bySales()) {
				items.add(p.item());
			}
			return ok(slice(items, q, 300));
		});
		r.put("Shop/check_products", q -> {
			JSONArray a = new JSONArray();
			for (String id : q.s("product_ids").split(",")) {
				Catalogue.Product p = Catalogue.PRODUCTS.get(id.trim());
				if (!id.trim().isEmpty() && (p == null || p.soldOut)) a.put(obj("id", id.trim(), "name", p == null ? "" : p.name));
			}
			return ok(a);
		});
		r.put("Search/hot", q -> {
			List<String> names = new ArrayList<>();
			for (Catalogue.Product p : bySales()) {
				if (!p.soldOut) names.add(p.name);
			}
			for (String[] t : Catalogue.HOT_TAGS) {
				names.add(t[1]);
			}
			List<JSONObject> out = new ArrayList<>();
			for (String n : names) {
				out.add(obj("name", n));
			}
			return ok(arr(out.subList(0, Math.min(out.size(), Math.max(1, q.i("limit", 10))))));
		});
		r.put("Search/recommend_merchant", q -> {
			List<JSONObject> out = new ArrayList<>();
			for (Catalogue.Shop s : Catalogue.SHOPS.values()) {
				out.add(obj("name", s.name, "id", s.id));
			}
			return ok(arr(out.subList(0, Math.min(out.size(), Math.max(1, q.i("limit", 10))))));
		});
		r.put("Promo/list", q -> {
			JSONArray a = new JSONArray();
			if (q.s("type").equals("buy_home")) {
				a.put(ad("Fresh fruit week", "Apples and bananas at market prices", WEB + "/shopper/merchant/1", 1, 7));
				a.put(ad("Bakery mornings", "Bread delivered before nine", WEB + "/shopper/merchant/2", 1, 7));
			} else {
				a.put(ad("Welcome", "10 off your first order with WELCOME10", WEB + "/redeem/WELCOME10", 2, 30));
				a.put(ad("Price list", "What our services cost", WEB + "/pricelist", 3, 30));
			}
			return ok(a);
		});
		r.put("Promo/user_event", q -> {
			List<JSONObject> out = new ArrayList<>();
			out.add(obj("id", "1", "name", "Welcome gift", "content", "Redeem WELCOME10 for 10 off", "photo", img("event_1"),
					"url", WEB + "/redeem/WELCOME10"));
			out.add(obj("id", "2", "name", "Buy for less", "content", "Redeem BUY20 for 20% off buy orders", "photo",
					img("event_2"), "url", WEB + "/redeem/BUY20"));
			out.add(obj("id", "3", "name", "Morning coffee run", "content", "A ready-made buy order", "photo", img("event_3"),
					"url", WEB + "/custom_order/1"));
			return ok(slice(out, q, 100));
		});
		r.put("UserV3Index/main_listing", q -> {
			JSONArray a = new JSONArray();
			a.put(obj("section", obj("title", "Services", "color1", "#00bbbb", "type", "service"), "items", new JSONArray()
					.put(obj("name", "Buy for me", "url", "bbto:buy", "photo", img("service_buy")))
					.put(obj("name", "Pick up and deliver", "url", "bbto:pickup", "photo", img("service_pickup")))
					.put(obj("name", "Send", "url", "bbto:deliver", "photo", img("service_send")))
					.put(obj("name", "Shops", "url", WEB + "/shopper", "photo", img("service_shop")))));
			// An image row shows its first two items only.
			a.put(obj("section", obj("title", "Shops", "color1", "#00bbbb", "type", "img"), "items", new JSONArray()
					.put(obj("name", "All shops", "url", WEB + "/shopper", "photo", img("service_shop")))
					.put(obj("name", Catalogue.shop("1").name, "url", WEB + "/shopper/merchant/1", "photo", img("shop_1")))));
			JSONArray tags = new JSONArray();
			for (String[] s : Catalogue.SCENES) {
				tags.put(obj("name", s[1], "url", "bbto:shoppersearchuser_scene" + s[0], "photo", img("scene_" + s[0])));
			}
			for (String[] t : Catalogue.PRODUCT_TAGS) {
				tags.put(obj("name", t[1], "url", "bbto:shoppersearchproduct_tag" + t[0], "photo", img("tag_" + t[0])));
			}
			a.put(obj("section", obj("title", "Popular", "color1", "#ff8800", "type", "tags"), "items", tags));
			a.put(obj("section", obj("title", "Ready to order", "color1", "#3366cc", "type", "list"), "items", new JSONArray()
					.put(obj("name", "Morning coffee run", "url", WEB + "/custom_order/1", "photo", img("custom_1")))
					.put(obj("name", "Collect my documents", "url", WEB + "/custom_order/2", "photo", img("custom_2")))));
			Accounts.User u = Accounts.BY_TOKEN.get(q.s("token"));
			if (u != null) {
				JSONArray mine = new JSONArray();
				for (Orders.Order o : Orders.ORDERS.values()) {
					if (o.user == u && !o.deleted && !o.finished() && !o.state.equals("user_cancel")) {
						mine.put(obj("name", o.name + " - " + Orders.text(o.state), "url", WEB + "/orderDetail/" + o.id,
								"photo", img("order_" + o.type)));
					}
				}
				if (mine.length() > 0) {
					a.put(obj("section", obj("title", "Your orders", "color1", "#00bbbb", "type", "list"), "items", mine));
				}
			}
			return ok(a);
		});
		r.put("UserV3Index/service_listing", q -> {
			JSONArray a = new JSONArray();
			for (String[] t : Catalogue.HOT_TAGS) {
				if (t[0].equals(q.s("service_type"))) {
					a.put(obj("title", t[1], "photo", img("hot_" + t[1].toLowerCase(Locale.ROOT)), "keyword", arr(Arrays.asList(t[2].split(",")))));
				}
			}
			return ok(a);
		});
		r.put("Lookup/get", q -> {
			if (!q.s("name").equals("review_type")) throw new ApiError(10009, "Unknown list " + q.s("name"));
			JSONArray a = new JSONArray();
			for (int i = 0; i < Catalogue.REVIEW_TYPES.length; i++) {
				a.put(obj("id", i + 1, "value", Catalogue.REVIEW_TYPES[i]));
			}
			return ok(a);
		});
		r.put("Magic/*", q -> {
			String[] parts = q.path.replaceFirst("^/1\\.3\\.64/Magic/", "").split("/", 2);
			String rest = parts.length > 1 ? java.net.URLDecoder.decode(parts[1], java.nio.charset.StandardCharsets.UTF_8) : "";
			JSONArray items = new JSONArray();
			if (parts[0].equalsIgnoreCase("Menu")) {
				for (String[] t : Catalogue.HOT_TAGS) {
					if (t[0].equals("1")) items.put(obj("title", t[1], "short_title", t[1], "keyword", t[2].split(",")[0],
							"action_text", "Buy", "action_url", "bbto:buy"));
				}
			} else {
				for (Catalogue.Product p : bySales()) {
					if (!p.soldOut && (rest.isEmpty() || p.name.toLowerCase(Locale.ROOT).contains(rest.toLowerCase(Locale.ROOT)))) {
						items.put(obj("title", p.name, "short_title", p.name, "keyword", p.name, "action_text", p.price,
								"action_url", WEB + "/shopper/merchant/" + p.shopId));
					}
				}
			}
			return ok(obj("title", rest.isEmpty() ? parts[0] : rest, "icon", img("magic_" + parts[0].toLowerCase(Locale.ROOT)),
					"item", items));
		});
		r.put("Event/vote_city", q -> {
			String city = q.need("city", "a city");
			if (q.s("phone").isEmpty() && q.s("email").isEmpty()) throw new ApiError(10001, "Please enter a phone number or e-mail");
			Catalogue.VOTES.add(new String[]{city, q.s("phone"), q.s("email"), q.s("state")});
			int n = 0;
			for (String[] v : Catalogue.VOTES) {
				if (v[0].equalsIgnoreCase(city)) n++;
			}
			return ok(obj("city", city, "votes", n));
		});
		r.put("OrderCustom/get", q -> {
			for (Object[] c : Catalogue.CUSTOM_ORDERS) {
				if (c[0].equals(q.s("id"))) {
					JSONObject g = Catalogue.lookupItem("goods_type", q.s("language"), "" + c[3]);
					JSONObject order = obj("name", c[2], "webview_url", "", "remark_text", c[4], "remark_audio", "",
							"goods_type", c[3], "goods_type_txt", g == null ? "" : g.optString("value"), "type", c[1],
							"photos", new JSONArray(), "startpoint", place((Integer) c[5]), "endpoint", place((Integer) c[6]));
					return ok(obj("order", order, "readonly", new JSONArray().put("name").put("startpoint")));
				}
			}
			throw new ApiError(20009, "This offer is no longer available");
		});
	}

	static JSONObject place(int i) {
		Object[] p = Catalogue.PLACES[i];
		return obj("id", 0, "type", 0, "name", p[0], "phone", "", "address", obj("address", p[0], "specific", p[1]).toString(),
				"latitude", "" + p[2], "longitude", "" + p[3]);
	}
}
