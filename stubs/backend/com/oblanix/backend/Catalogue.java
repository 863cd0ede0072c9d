// Local replacement of the app's backend: the data it serves (cities, places, shops, products, helpers, lookups).
package com.oblanix.backend;

import static com.oblanix.backend.Backend.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Catalogue {

	/** code, name, city_code, show_shop, centre lat, centre lng */
	static final String[][] REGIONS = {
			{"gz", "Guangzhou", "020", "1", "23.13", "113.26"},
			{"sh", "Shanghai", "021", "0", "31.23", "121.47"},
	};

	/** name, address, lat, lng, region */
	static final Object[][] PLACES = {
			{"Beijing Road Pedestrian Street", "Beijing Road, Yuexiu District", 23.1255, 113.2690, "gz"},
			{"Haizhu Square", "Haizhu Square, Yuexiu District", 23.1190, 113.2670, "gz"},
			{"Sun Yat-sen Memorial Hall", "Dongfeng Middle Road, Yuexiu District", 23.1330, 113.2640, "gz"},
			{"Yuexiu Park", "Jiefang North Road, Yuexiu District", 23.1390, 113.2660, "gz"},
			{"Guangzhou Railway Station", "Huanshi West Road, Yuexiu District", 23.1490, 113.2570, "gz"},
			{"Chen Clan Ancestral Hall", "Zhongshan 7th Road, Liwan District", 23.1260, 113.2450, "gz"},
			{"Shangxiajiu Pedestrian Street", "Shangxiajiu Road, Liwan District", 23.1170, 113.2480, "gz"},
			{"Shamian Island", "Shamian Street, Liwan District", 23.1070, 113.2430, "gz"},
			{"Liwan Lake Park", "Longjin West Road, Liwan District", 23.1290, 113.2370, "gz"},
			{"Fresh Market Tianhe", "Tianhe Road 123, Tianhe District", 23.1375, 113.3236, "gz"},
			{"Pearl Bakery", "Zhongshan 5th Road 88, Yuexiu District", 23.1282, 113.2741, "gz"},
			{"Canton Tower", "Yuejiang West Road, Haizhu District", 23.1066, 113.3245, "gz"},
			{"Zhujiang New Town", "Huaxia Road, Tianhe District", 23.1200, 113.3220, "gz"},
			{"The Bund", "Zhongshan East 1st Road, Huangpu District", 31.2400, 121.4900, "sh"},
			{"People's Square", "Renmin Avenue, Huangpu District", 31.2304, 121.4737, "sh"},
			{"Nanjing Road Pedestrian Street", "Nanjing East Road, Huangpu District", 31.2350, 121.4750, "sh"},
			{"Yu Garden", "Anren Street, Huangpu District", 31.2272, 121.4921, "sh"},
			{"Jing'an Temple", "Nanjing West Road, Jing'an District", 31.2235, 121.4456, "sh"},
	};

	static final class Shop {
		String id, name, categoryId, address, cutTime, defaultCutTime;
		double lat, lng;
		String[][] categories;

		JSONObject bean() {
			return obj("id", id, "name", name, "photo", img("shop_" + id), "logo", img("shop_logo_" + id), "url", img("shop_" + id));
		}
	}

	static final class Product {
		String id, shopId, catId, name, price, orig, weight, tag, tagText, content;
		boolean soldOut;
		int sold;

		String category() {
			for (String[] c : shop(shopId).categories) {
				if (c[0].equals(catId)) return c[1];
			}
			return "";
		}

		JSONObject item() {
			return obj("id", id, "product_id", id, "category_id", catId, "merchant_id", shopId, "category", category(),
					"name", name, "photo", img("product_" + id), "weight", weight, "price", price, "original_price", orig,
					"tag", tag, "tag_text", tagText, "tags_text", tagText, "content", content,
					"merchant_name", shop(shopId).name, "is_sold_out", soldOut ? "1" : "0");
		}
	}

	/** id, name */
	static final String[][] SHOP_CATEGORIES = {{"1", "Groceries"}, {"2", "Bakery"}};
	/** product tag id, text; scene id, text */
	static final String[][] PRODUCT_TAGS = {{"1", "Hot"}, {"2", "Fresh"}};
	static final String[][] SCENES = {{"1", "Breakfast"}, {"2", "Party"}};
	/** scene id -> shop ids */
	static final Map<String, String[]> SCENE_SHOPS = Map.of("1", new String[]{"2", "1"}, "2", new String[]{"2"});

	static final Map<String, Shop> SHOPS = new LinkedHashMap<>();
	static final Map<String, Product> PRODUCTS = new LinkedHashMap<>();

	static {
		// order_cut_time: the window ("start-end", may pass midnight) in which the shop takes no orders.
		shop("1", "Fresh Market Tianhe", "1", 9, "21:00-08:00", new String[][]{{"11", "Fruit"}, {"12", "Drinks"}});
		shop("2", "Pearl Bakery", "2", 10, "19:00-07:00", new String[][]{{"21", "Bread"}, {"22", "Cakes"}});
		product("101", "1", "11", "Apples 1 kg", "12.80", "15.00", "1", "1", "Crisp red apples");
		product("102", "1", "11", "Bananas 1 kg", "8.50", "8.50", "1", "2", "Ripe bananas");
		product("103", "1", "12", "Orange juice 1 L", "12.00", "13.50", "1", "", "Freshly squeezed");
		product("104", "1", "12", "Mineral water 6 x 550 ml", "9.90", "9.90", "3.3", "", "Still water").soldOut = true;
		product("201", "2", "21", "Baguette", "6.50", "6.50", "0.3", "2", "Baked every morning");
		product("202", "2", "21", "Croissant", "5.00", "6.00", "0.1", "1", "Butter croissant");
		product("203", "2", "22", "Cheesecake", "28.00", "32.00", "0.6", "", "New York style, 6 inch");
	}

	private static void shop(String id, String name, String cat, int place, String cut, String[][] cats) {
		Shop s = new Shop();
		s.id = id;
		s.name = name;
		s.categoryId = cat;
		s.address = (String) PLACES[place][1];
		s.lat = (Double) PLACES[place][2];
		s.lng = (Double) PLACES[place][3];
		s.cutTime = s.defaultCutTime = cut;
		s.categories = cats;
		SHOPS.put(id, s);
	}

	private static Product product(String id, String shop, String cat, String name, String price, String orig, String weight,
			String tag, String content) {
		Product p = new Product();
		p.id = id;
		p.shopId = shop;
		p.catId = cat;
		p.name = name;
		p.price = price;
		p.orig = orig;
		p.weight = weight;
		p.tag = tag;
		p.tagText = tag.isEmpty() ? "" : PRODUCT_TAGS[Integer.parseInt(tag) - 1][1];
		p.content = content;
		PRODUCTS.put(id, p);
		return p;
	}

	static Shop shop(String id) {
		Shop s = SHOPS.get(id);
		if (s == null) {
			throw new ApiError(40001, "Shop not found");
		}
		return s;
	}

	static Product product(String id) {
		Product p = PRODUCTS.get(id);
		if (p == null) {
			throw new ApiError(40002, "Product not found");
		}
		return p;
	}

	/** Helpers who take orders: id, name, phone. */
	static final String[][] TASKERS = {{"9001", "Helper Chen", "13800000001"}, {"9002", "Helper Li", "13800000002"},
			{"9003", "Helper Wong", "13800000003"}};

	static JSONObject tasker(int n) {
		if (n < 0) {
			return obj("tasker_id", "", "name", "", "phone", "", "avatar", "", "extcs1", "");
		}
		String[] t = TASKERS[n % TASKERS.length];
		return obj("tasker_id", t[0], "name", t[1], "phone", t[2], "avatar", img("tasker_" + t[0]), "extcs1", "t" + t[0]);
	}

	/** Hot tags of the order forms: service_type (1 buy, 2 take, 3 send), title, keywords. */
	static final String[][] HOT_TAGS = {
			{"1", "Breakfast", "Soy milk,Rice rolls,Congee"},
			{"1", "Medicine", "Cold medicine,Plasters,Vitamins"},
			{"1", "Drinks", "Milk tea,Coffee,Juice"},
			{"2", "Documents", "Contracts,Invoices,Keys"},
			{"2", "Parcels", "Clothes,Books,Gifts"},
			{"3", "Flowers", "Bouquet,Potted plant"},
			{"3", "Food", "Lunch box,Cake,Fruit basket"},
	};

	/** id, title, needs text input */
	static final String[][] CANCEL_TYPES = {{"1", "I no longer need it", "0"}, {"2", "I entered wrong information", "0"},
			{"3", "The helper is taking too long", "0"}, {"4", "Other reason", "1"}};

	static final String[] REVIEW_TYPES = {"On time", "Friendly", "Careful with goods", "Good communication", "Too slow"};

	/** VXT districts: region, region name, district id, district name, zone (price step). */
	static final String[][] DISTRICTS = {
			{"hk", "Hong Kong", "101", "Central", "1"}, {"hk", "Hong Kong", "102", "Wan Chai", "1"},
			{"hk", "Hong Kong", "103", "Kowloon City", "2"}, {"mo", "Macau", "201", "Se", "3"},
			{"mo", "Macau", "202", "Taipa", "3"},
	};

	static String[] district(String id) {
		for (String[] d : DISTRICTS) {
			if (d[2].equals(id)) return d;
		}
		return null;
	}

	/** Ready-made order forms opened by links …/custom_order/<id>: id, type, name, goods type, remark, from, to (PLACES). */
	static final Object[][] CUSTOM_ORDERS = {
			{"1", 1, "Morning coffee run", 2, "Two lattes, no sugar", 10, 12},
			{"2", 2, "Collect my documents", 1, "Envelope at the front desk", 4, 0},
	};

	static final List<String[]> VOTES = new ArrayList<>();

	static void reset() {
		VOTES.clear();
		for (Product p : PRODUCTS.values()) {
			p.sold = 0;
		}
		for (Shop s : SHOPS.values()) {
			s.cutTime = s.defaultCutTime;
		}
	}

	// ---- city resources (the same folder the app bundles) ----

	static Path cityDir() {
		return Paths.get("src/main/assets/City/default");
	}

	static JSONObject description() {
		try {
			return new JSONObject(new String(Files.readAllBytes(cityDir().resolve("description.json")), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** The REGIONS row of the first zone of the city files' json/regions.json ("lng,lat" corners) that contains the point, or null. */
	static String[] regionAt(double lat, double lng) {
		try {
			JSONArray zones = new JSONArray(new String(Files.readAllBytes(cityDir().resolve("json/regions.json")), StandardCharsets.UTF_8));
			for (int i = 0; i < zones.length(); i++) {
				JSONArray c = zones.getJSONObject(i).getJSONArray("coordinates");
				boolean in = false;
				for (int j = 0, k = c.length() - 1; j < c.length(); k = j++) {
					String[] a = c.getString(j).split(","), b = c.getString(k).split(",");
					double ax = Double.parseDouble(a[0]), ay = Double.parseDouble(a[1]);
					double bx = Double.parseDouble(b[0]), by = Double.parseDouble(b[1]);
					if ((ay > lat) != (by > lat) && lng < (bx - ax) * (lat - ay) / (by - ay) + ax) in = !in;
				}
				if (!in) {
					continue;
				}
				for (String[] r : REGIONS) {
					if (r[0].equals(zones.getJSONObject(i).optString("region"))) {
						return r;
					}
				}
			}
		} catch (Exception e) {
			System.err.println("regions.json: " + e);
		}
		return null;
	}

	/** Entries of json/lookup/<name>.<lang>.json (falls back to en_US, then <name>.json). */
	static JSONArray lookup(String name, String lang) {
		for (String f : new String[]{name + "." + lang + ".json", name + ".en_US.json", name + ".json"}) {
			try {
				Path p = cityDir().resolve("json/lookup/" + f);
				if (Files.exists(p)) {
					return new JSONArray(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
				}
			} catch (Exception ignored) {
			}
		}
		return new JSONArray();
	}

	static JSONObject lookupItem(String name, String lang, String id) {
		JSONArray a = lookup(name, lang);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optString("id").equals(id)) return o;
		}
		return null;
	}

	/** min_service_fee.<key> of the city description, or def. */
	static double minFee(String key, double def) {
		JSONObject m = description().optJSONObject("min_service_fee");
		return m == null ? def : m.optDouble(key, def);
	}
}
