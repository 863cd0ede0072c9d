/*
 * Keeps shop data in SQLite through DatabaseManager. It holds one product table per merchant
 * (named by getTableName), a single shopping-cart table keyed by product_id, and a table of
 * in_time strings per merchant. Each database method first runs CREATE TABLE IF NOT EXISTS for its
 * table, so reads work before any write. Writes update an existing row and insert only when no row
 * changed, while updateShopProductData drops and rebuilds a merchant's product table. Cursor
 * columns are read by fixed index constants that must stay aligned with the column arrays and
 * CREATE templates, and the synchronized methods lock the shared instance returned by getInstance.
 */
package com.oblanix.user.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.oblanix.user.KMApplication;
import com.oblanix.user.cache.DatabaseManager;
import com.oblanix.user.network.Entity.ShopGoodsGroup;
import com.oblanix.user.network.Entity.ShopGoodsItem;
import com.oblanix.user.network.Entity.ShoppingCart;

public class DatabaseHanler {
	/**
	 * Fixed name of the one cart table shared by all merchants; unlike product tables, its name
	 * does not come from a merchant id.
	 */
	private static final String TABLE_SHOPPINGCART = "table_shoppingcart";

	/**
	 * Table holding in_time rows looked up by merchant_id, written by updateMerchantInTimeData and
	 * read by getInTimeByMerchantId.
	 */
	private static final String TABLE_MERCHANT_TIME = "table_merchant_time";

	/**
	 * Shared instance created lazily by getInstance; the synchronized methods below lock on it.
	 */
	public static DatabaseHanler mDatabaseHandler;

	/**
	 * Projection used for every product-table query; its order defines the COLUMN_SHOP_* indexes
	 * and matches the columns created by SQL_SHOP_COLUMN.
	 */
	public static final String[] TABLE_SHOP_TOTAL_COLUMN = new String[] { "_id",
			"product_id", "merchant_id", "category_id", "category", "name",
			"photo", "weight", "price", "original_price", "tag", "tag_text",
			"temp1", "temp2" };

	/**
	 * Cursor indexes into TABLE_SHOP_TOTAL_COLUMN, counted from _id at 0, so product_id is 1 and
	 * temp2 is 13; reordering the array means renumbering these.
	 */
	private static int COLUMN_SHOP_ID = 0;
	private static int COLUMN_SHOP_PRODUCT_ID = COLUMN_SHOP_ID + 1;
	private static int COLUMN_SHOP_MERCHANT_ID = COLUMN_SHOP_ID + 2;
	private static int COLUMN_SHOP_CATEGORY_ID = COLUMN_SHOP_ID + 3;
	private static int COLUMN_SHOP_CATEGORY = COLUMN_SHOP_ID + 4;
	private static int COLUMN_SHOP_NAME = COLUMN_SHOP_ID + 5;
	private static int COLUMN_SHOP_PHOTO = COLUMN_SHOP_ID + 6;
	private static int COLUMN_SHOP_WEIGHT = COLUMN_SHOP_ID + 7;
	private static int COLUMN_SHOP_PRICE = COLUMN_SHOP_ID + 8;
	private static int COLUMN_SHOP_ORIGINAL_PRICE = COLUMN_SHOP_ID + 9;
	private static int COLUMN_SHOP_TAG = COLUMN_SHOP_ID + 10;
	private static int COLUMN_SHOP_TAG_TEXT = COLUMN_SHOP_ID + 11;
	private static int COLUMN_SHOP_TAG_TEMP1 = COLUMN_SHOP_ID + 12;
	private static int COLUMN_SHOP_TAG_TEMP2 = COLUMN_SHOP_ID + 13;

	/**
	 * Cart projection: the same 14 product columns followed by count and merchant_name, read by
	 * every cart query below.
	 */
	public static final String[] TABLE_SHOPPING_CART_COLUMN = new String[] {
			"_id", "product_id", "merchant_id", "category_id", "category",
			"name", "photo", "weight", "price", "original_price", "tag",
			"tag_text", "temp1", "temp2", "count", "merchant_name" };
	/**
	 * The first 14 cart indexes repeat the product ones, because the cart table starts with the
	 * same columns in the same order.
	 */
	private static int COLUMN_SHOP_CART_ID = 0;
	private static int COLUMN_SHOP_CART_PRODUCT_ID = COLUMN_SHOP_CART_ID + 1;
	private static int COLUMN_SHOP_CART_MERCHANT_ID = COLUMN_SHOP_CART_ID + 2;
	private static int COLUMN_SHOP_CART_CATEGORY_ID = COLUMN_SHOP_CART_ID + 3;
	private static int COLUMN_SHOP_CART_CATEGORY = COLUMN_SHOP_CART_ID + 4;
	private static int COLUMN_SHOP_CART_NAME = COLUMN_SHOP_CART_ID + 5;
	private static int COLUMN_SHOP_CART_PHOTO = COLUMN_SHOP_CART_ID + 6;
	private static int COLUMN_SHOP_CART_WEIGHT = COLUMN_SHOP_CART_ID + 7;
	private static int COLUMN_SHOP_CART_PRICE = COLUMN_SHOP_CART_ID + 8;
	private static int COLUMN_SHOP_CART_ORIGINAL_PRICE = COLUMN_SHOP_CART_ID + 9;
	private static int COLUMN_SHOP_CART_TAG = COLUMN_SHOP_CART_ID + 10;
	private static int COLUMN_SHOP_CART_TAG_TEXT = COLUMN_SHOP_CART_ID + 11;
	private static int COLUMN_SHOP_CART_TAG_TEMP1 = COLUMN_SHOP_CART_ID + 12;
	private static int COLUMN_SHOP_CART_TAG_TEMP2 = COLUMN_SHOP_CART_ID + 13;
	/**
	 * Both are offsets from the product temp2 index: 13 + 1 = 14 for count and 13 + 2 = 15 for
	 * merchant_name, which are their positions in TABLE_SHOPPING_CART_COLUMN.
	 */
	private static int COLUMN_SHOP_CART_COUNT = COLUMN_SHOP_TAG_TEMP2 + 1;
	private static int COLUMN_SHOP_CART_MERCHANT_NAME = COLUMN_SHOP_TAG_TEMP2 + 2;

	/**
	 * Indexes for the merchant-time columns _id, merchant_id and in_time, in the order of
	 * SQL_MERCHANT_INTIME_COLUMN.
	 */
	private static int COLUMN_AOTO_MEERCHANT_TIME_ID = 0;
	private static int COLUMN_MEERCHANT_ID = COLUMN_AOTO_MEERCHANT_TIME_ID + 1;
	private static int COLUMN_MEERCHANT_INTIME = COLUMN_AOTO_MEERCHANT_TIME_ID + 2;

	/**
	 * Template for a merchant product table; %s receives the quoted table name. Every field is
	 * TEXT, so prices and weights come back from the cursor as strings.
	 */
	String SQL_SHOP_COLUMN = "CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT ,product_id TEXT, merchant_id TEXT,category_id TEXT,category TEXT,name TEXT,photo TEXT,weight TEXT, price TEXT, original_price TEXT,tag TEXT,tag_text TEXT,temp1 TEXT,temp2 TEXT ) ";

	/**
	 * Cart template: the product columns plus an INTEGER count, read with getInt, and
	 * merchant_name.
	 */
	String SQL_SHOP_CART_COLUMN = "CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT ,product_id TEXT, merchant_id TEXT,category_id TEXT,category TEXT,name TEXT,photo TEXT,weight TEXT, price TEXT, original_price TEXT,tag TEXT,tag_text TEXT,temp1 TEXT,temp2 TEXT, count INTEGER,merchant_name TEXT) ";

	/**
	 * Template for the merchant-time table; in_time is stored as text exactly as passed in.
	 */
	String SQL_MERCHANT_INTIME_COLUMN = "CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT , merchant_id TEXT,in_time TEXT,temp1 TEXT) ";

	/**
	 * Returns the shared handler, creating it on the first call and reusing it afterwards.
	 */
	public static DatabaseHanler getInstance() {
		if (mDatabaseHandler == null) {
			mDatabaseHandler = new DatabaseHanler();
		}
		return mDatabaseHandler;
	}

	/**
	 * Stores in_time for a merchant. The row with that merchant_id is updated, and a new row is
	 * inserted only when none changed, so repeated calls for one merchant rewrite the same row
	 * instead of adding rows.
	 */
	public synchronized void updateMerchantInTimeData(Context ctx,
			String merchant_id, String in_time) {
		String table = TABLE_MERCHANT_TIME;
		ContentValues cv = new ContentValues();
		cv.put("merchant_id", merchant_id);
		cv.put("in_time", in_time);
		cv.put("temp1", "");

		SQLiteDatabase database = DatabaseManager.getInstance(ctx)
				.openDatabase();
		// Creating the table here means the update below cannot fail on a missing table the first
		// time it runs.
		String sql = String.format(SQL_MERCHANT_INTIME_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);
		int rows_affected = database.update(table, cv, "merchant_id =?",
				new String[] { merchant_id });

		// update returns the number of changed rows; 0 means the merchant has no row yet, so the
		// values are inserted instead.
		if (rows_affected <= 0) {
			database.insert(table, "_id", cv);
		}

		DatabaseManager.getInstance(ctx).closeDatabase();
	}

	/**
	 * Returns in_time from the first row whose merchant_id equals the argument, or the empty
	 * string when there is no such row.
	 */
	public synchronized String getInTimeByMerchantId(Context ctx,
			String merchant_id) {
		String table = TABLE_MERCHANT_TIME;
		DatabaseManager db = DatabaseManager.getInstance(ctx);
		SQLiteDatabase database = db.openDatabase();
		String sql = String.format(SQL_MERCHANT_INTIME_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);
		String[] args = { merchant_id };
		Cursor cursor = database.query(table, new String[] { "in_time" },
				"merchant_id=?", args, null, null, null);

		String inTime = "";
		if (cursor != null && cursor.getCount() != 0) {

			// Only the first match is read; index 0 is in_time because it is the only projected
			// column.
			cursor.moveToFirst();
			inTime = cursor.getString(0);
			cursor.close();
			DatabaseManager.getInstance(ctx).closeDatabase();

		} else {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance(ctx).closeDatabase();
		}

		return inTime;
	}

	/**
	 * Replaces the merchant's product table with the items of all given groups, written in group
	 * order and then item order.
	 */
	public synchronized void updateShopProductData(Context ctx,
			String merchant_id, ShopGoodsGroup[] shopGoodsGroup) {

		// The merchant id becomes an identifier: for example 12 gives table_12, wrapped in double
		// quotes so SQL reads it as a table name.
		String table = quoteIdentifier(getTableName(merchant_id));

		SQLiteDatabase database = DatabaseManager.getInstance(ctx)
				.openDatabase();

		// The merchant's product table is rebuilt from scratch on every update
		database.execSQL("DROP TABLE IF EXISTS " + table);
		// Recreates the table, now empty, with the product schema before any rows are written.
		String sql = String.format(SQL_SHOP_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);

		// shopGoodsGroup must not be null; a group whose item array is null adds no rows.
		for (int i = 0; i < shopGoodsGroup.length; i++) {
			ShopGoodsItem items[] = shopGoodsGroup[i].getShopGoodsItems();

			if (items != null) {
				for (ShopGoodsItem item : items) {
					ContentValues cv = new ContentValues();
					cv.put("product_id", item.getProductId());
					cv.put("merchant_id", item.getMerchantId());
					cv.put("category_id", item.getCategoryId());
					cv.put("category", item.getCategory());
					cv.put("name", item.getName());
					cv.put("photo", item.getPhoto());
					cv.put("weight", item.getWeight());
					cv.put("price", item.getPrice());
					cv.put("original_price", item.getOriginalPrice());
					// The tag is turned into the comma-wrapped form that getShopProductInfoByTagID
					// searches for, for example "3,7" becomes ",3,7,".
					cv.put("tag", formatTagId(item.getTag()));
					cv.put("tag_text", item.getTagText());
					cv.put("temp1", "");
					cv.put("temp2", "");

					// The table was just emptied, so this update can only match a row inserted
					// earlier in this same call with the same product_id. A repeated product id
					// therefore leaves one row holding the values of its last occurrence.
					int rows_affected = database.update(table, cv,
							"product_id =?",
							new String[] { String.valueOf(item.getProductId()) });

					if (rows_affected <= 0) {
						database.insert(table, "_id", cv);
					}
				}
			}

		}

		DatabaseManager.getInstance(ctx).closeDatabase();

	}

	/**
	 * Reads every row of the merchant's product table into ShopGoodsItem objects in query order.
	 * Returns null for a null or empty merchant id and for an empty table.
	 */
	public synchronized ShopGoodsItem[] getShopAllProduct(Context ctx,
			String merchant_id) {

		if (merchant_id == null || merchant_id.length() == 0) {
			return null;
		}

		String table = quoteIdentifier(getTableName(merchant_id));
		DatabaseManager db = DatabaseManager.getInstance(ctx);
		SQLiteDatabase database = db.openDatabase();
		// Creating the table if it is missing makes an unknown merchant return null instead of
		// raising an SQL error.
		String sql = String.format(SQL_SHOP_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);
		Cursor cursor = database.query(table, TABLE_SHOP_TOTAL_COLUMN, null, null, null, null,
				null);

		// Stays null unless a row is found, so callers get null rather than an empty array.
		ShopGoodsItem[] goodItems = null;
		if (cursor != null && cursor.getCount() != 0) {

			int count = cursor.getCount();
			if (count <= 0) {
				return null;
			}
			cursor.moveToFirst();
			// The array is sized from the row count, and the do/while loop fills indexes 0 to
			// count-1, one per row.
			goodItems = new ShopGoodsItem[count];
			int i = 0;
			do {

				ShopGoodsItem item = new ShopGoodsItem();
				String product_id = cursor.getString(COLUMN_SHOP_PRODUCT_ID);
				String merchantid = cursor.getString(COLUMN_SHOP_MERCHANT_ID);
				String categoryid = cursor.getString(COLUMN_SHOP_CATEGORY_ID);
				String category = cursor.getString(COLUMN_SHOP_CATEGORY);
				String name = cursor.getString(COLUMN_SHOP_NAME);
				String photo = cursor.getString(COLUMN_SHOP_PHOTO);
				String weight = cursor.getString(COLUMN_SHOP_WEIGHT);
				String price = cursor.getString(COLUMN_SHOP_PRICE);
				String original_price = cursor
						.getString(COLUMN_SHOP_ORIGINAL_PRICE);
				String tag = cursor.getString(COLUMN_SHOP_TAG);
				String tag_text = cursor.getString(COLUMN_SHOP_TAG_TEXT);

				// Columns 1 to 11 are passed on; _id, temp1 and temp2 are not read.
				item.setGoodsItem(product_id, merchantid, categoryid, category,
						name, photo, weight, price, original_price, tag,
						tag_text, null);
				goodItems[i++] = item;
			} while (cursor.moveToNext());

			cursor.close();

			DatabaseManager.getInstance(ctx).closeDatabase();
		} else {

			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance(ctx).closeDatabase();
		}

		return goodItems;
	}

	/**
	 * Substring search on product names within one merchant's table; a null or empty name returns
	 * null before the database is opened.
	 */
	public synchronized ShopGoodsItem[] getShopProductInfoByProductName(
			Context ctx, String merchant_id, String product_name) {

		if (product_name == null || product_name.length() == 0) {
			return null;
		}

		String table = quoteIdentifier(getTableName(merchant_id));
		DatabaseManager db = DatabaseManager.getInstance(ctx);
		SQLiteDatabase database = db.openDatabase();
		String sql = String.format(SQL_SHOP_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);

		// The name is wrapped in %, so "milk" becomes "%milk%" and matches "Fresh Milk". SQLite's
		// LIKE ignores ASCII case by default, and a % or _ inside the name also acts as a
		// wildcard.
		Cursor cursor = database.query(table, TABLE_SHOP_TOTAL_COLUMN,
				"name LIKE ?", new String[] { "%" + product_name + "%" }, null,
				null, null);

		ShopGoodsItem[] goodItems = null;
		if (cursor != null && cursor.getCount() != 0) {

			int count = cursor.getCount();
			if (count <= 0) {
				return null;
			}

			cursor.moveToFirst();
			goodItems = new ShopGoodsItem[count];
			int i = 0;
			do {

				ShopGoodsItem item = new ShopGoodsItem();
				String product_id = cursor.getString(COLUMN_SHOP_PRODUCT_ID);
				String merchantid = cursor.getString(COLUMN_SHOP_MERCHANT_ID);
				String categoryid = cursor.getString(COLUMN_SHOP_CATEGORY_ID);
				String category = cursor.getString(COLUMN_SHOP_CATEGORY);
				String name = cursor.getString(COLUMN_SHOP_NAME);
				String photo = cursor.getString(COLUMN_SHOP_PHOTO);
				String weight = cursor.getString(COLUMN_SHOP_WEIGHT);
				String price = cursor.getString(COLUMN_SHOP_PRICE);
				String original_price = cursor
						.getString(COLUMN_SHOP_ORIGINAL_PRICE);
				String tag = cursor.getString(COLUMN_SHOP_TAG);
				String tag_text = cursor.getString(COLUMN_SHOP_TAG_TEXT);

				item.setGoodsItem(product_id, merchantid, categoryid, category,
						name, photo, weight, price, original_price, tag,
						tag_text, null);
				goodItems[i++] = item;
			} while (cursor.moveToNext());

			cursor.close();

			DatabaseManager.getInstance(ctx).closeDatabase();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance(ctx).closeDatabase();
		}

		return goodItems;

	}

	/**
	 * Returns the merchant's products in one category, or null for a null or empty id and when
	 * nothing matches.
	 */
	public synchronized ShopGoodsItem[] getShopProductInfoByCategoryId(
			Context ctx, String merchant_id, String category_id) {

		if (category_id == null || category_id.length() == 0) {
			return null;
		}

		String table = quoteIdentifier(getTableName(merchant_id));
		DatabaseManager db = DatabaseManager.getInstance(ctx);
		SQLiteDatabase database = db.openDatabase();
		String sql = String.format(SQL_SHOP_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);
		// No % is added, so LIKE must match the whole category_id: "5" matches "5" but not "15".
		// It differs from = only by ignoring ASCII case and treating % and _ in the argument as
		// wildcards.
		Cursor cursor = database.query(table, TABLE_SHOP_TOTAL_COLUMN,
				"category_id LIKE ?", new String[] { category_id }, null,
				null, null);

		ShopGoodsItem[] goodItems = null;
		if (cursor != null && cursor.getCount() != 0) {

			int count = cursor.getCount();
			if (count <= 0) {
				return null;
			}

			cursor.moveToFirst();
			goodItems = new ShopGoodsItem[count];
			int i = 0;
			do {

				ShopGoodsItem item = new ShopGoodsItem();
				String product_id = cursor.getString(COLUMN_SHOP_PRODUCT_ID);
				String merchantid = cursor.getString(COLUMN_SHOP_MERCHANT_ID);
				String categoryid = cursor.getString(COLUMN_SHOP_CATEGORY_ID);
				String category = cursor.getString(COLUMN_SHOP_CATEGORY);
				String name = cursor.getString(COLUMN_SHOP_NAME);
				String photo = cursor.getString(COLUMN_SHOP_PHOTO);
				String weight = cursor.getString(COLUMN_SHOP_WEIGHT);
				String price = cursor.getString(COLUMN_SHOP_PRICE);
				String original_price = cursor
						.getString(COLUMN_SHOP_ORIGINAL_PRICE);
				String tag = cursor.getString(COLUMN_SHOP_TAG);
				String tag_text = cursor.getString(COLUMN_SHOP_TAG_TEXT);

				item.setGoodsItem(product_id, merchantid, categoryid, category,
						name, photo, weight, price, original_price, tag,
						tag_text, null);
				goodItems[i++] = item;
			} while (cursor.moveToNext());

			cursor.close();

			DatabaseManager.getInstance(ctx).closeDatabase();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance(ctx).closeDatabase();
		}

		return goodItems;

	}

	/**
	 * Returns the merchant's products that carry a given tag id, or null for a null or empty id
	 * and when nothing matches.
	 */
	public synchronized ShopGoodsItem[] getShopProductInfoByTagID(
			Context ctx, String merchant_id, String tag_id) {

		if (tag_id == null || tag_id.length() == 0) {
			return null;
		}
		// Tags are stored as ",id1,id2," so a delimited id matches exactly
		String search_tag = "," + tag_id + ",";

		String table = quoteIdentifier(getTableName(merchant_id));
		DatabaseManager db = DatabaseManager.getInstance(ctx);
		SQLiteDatabase database = db.openDatabase();
		String sql = String.format(SQL_SHOP_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);
		// For example, tag_id "7" gives the pattern "%,7,%". It matches a stored ",3,7," but not
		// ",17,", because the commas mark both ends of the id.
		Cursor cursor = database.query(table, TABLE_SHOP_TOTAL_COLUMN,
				"tag LIKE ?", new String[] { "%" + search_tag + "%" }, null,
				null, null);

		ShopGoodsItem[] goodItems = null;
		if (cursor != null && cursor.getCount() != 0) {

			int count = cursor.getCount();
			if (count <= 0) {
				return null;
			}

			cursor.moveToFirst();
			goodItems = new ShopGoodsItem[count];
			int i = 0;
			do {

				ShopGoodsItem item = new ShopGoodsItem();
				String product_id = cursor.getString(COLUMN_SHOP_PRODUCT_ID);
				String merchantid = cursor.getString(COLUMN_SHOP_MERCHANT_ID);
				String categoryid = cursor.getString(COLUMN_SHOP_CATEGORY_ID);
				String category = cursor.getString(COLUMN_SHOP_CATEGORY);
				String name = cursor.getString(COLUMN_SHOP_NAME);
				String photo = cursor.getString(COLUMN_SHOP_PHOTO);
				String weight = cursor.getString(COLUMN_SHOP_WEIGHT);
				String price = cursor.getString(COLUMN_SHOP_PRICE);
				String original_price = cursor
						.getString(COLUMN_SHOP_ORIGINAL_PRICE);
				String tag = cursor.getString(COLUMN_SHOP_TAG);
				String tag_text = cursor.getString(COLUMN_SHOP_TAG_TEXT);

				item.setGoodsItem(product_id, merchantid, categoryid, category,
						name, photo, weight, price, original_price, tag,
						tag_text, null);
				goodItems[i++] = item;
			} while (cursor.moveToNext());

			cursor.close();

			DatabaseManager.getInstance(ctx).closeDatabase();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance(ctx).closeDatabase();
		}

		return goodItems;

	}

	/**
	 * Looks up one product by product_id in the merchant's table and returns null when there is no
	 * row; if several rows match, only the first is used.
	 */
	public synchronized ShopGoodsItem getShopProductInfoByProductId(
			Context ctx, String merchant_id, String product_id) {

		String table = quoteIdentifier(getTableName(merchant_id));
		DatabaseManager db = DatabaseManager.getInstance(ctx);
		SQLiteDatabase database = db.openDatabase();
		String sql = String.format(SQL_SHOP_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);
		String[] args = { product_id };
		Cursor cursor = database.query(table, TABLE_SHOP_TOTAL_COLUMN,
				"product_id=?", args, null, null, null);

		ShopGoodsItem goodItem = null;
		if (cursor != null && cursor.getCount() != 0) {

			int count = cursor.getCount();
			if (count <= 0) {
				return goodItem;
			}

			cursor.moveToFirst();
			goodItem = new ShopGoodsItem();
			String merchantid = cursor.getString(COLUMN_SHOP_MERCHANT_ID);
			String categoryid = cursor.getString(COLUMN_SHOP_CATEGORY_ID);
			String category = cursor.getString(COLUMN_SHOP_CATEGORY);
			String name = cursor.getString(COLUMN_SHOP_NAME);
			String photo = cursor.getString(COLUMN_SHOP_PHOTO);
			String weight = cursor.getString(COLUMN_SHOP_WEIGHT);
			String price = cursor.getString(COLUMN_SHOP_PRICE);
			String original_price = cursor
					.getString(COLUMN_SHOP_ORIGINAL_PRICE);
			String tag = cursor.getString(COLUMN_SHOP_TAG);
			String tag_text = cursor.getString(COLUMN_SHOP_TAG_TEXT);

			// product_id comes from the argument, not the cursor; the where clause makes it equal
			// to the stored value.
			goodItem.setGoodsItem(product_id, merchantid, categoryid, category,
					name, photo, weight, price, original_price, tag, tag_text, null);

			cursor.close();

			DatabaseManager.getInstance(ctx).closeDatabase();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance(ctx).closeDatabase();
		}

		return goodItem;
	}

	/**
	 * Returns the quantity stored in the cart for a product, or 0 when it is not in the cart. Cart
	 * rows are found by product_id alone, so the merchant plays no part.
	 */
	public synchronized int getShopProductNumByProductId(Context ctx,
			String product_id) {

		String table = TABLE_SHOPPINGCART;
		DatabaseManager db = DatabaseManager.getInstance(ctx);
		SQLiteDatabase database = db.openDatabase();
		String sql = String.format(SQL_SHOP_CART_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);
		String[] args = { product_id };
		Cursor cursor = database.query(table, new String[] { "count" },
				"product_id=?", args, null, null, null);

		int count = 0;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();

			DatabaseManager.getInstance(ctx).closeDatabase();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance(ctx).closeDatabase();
		}

		return count;
	}

	/**
	 * Adds or replaces the cart row for a product. It first records the product's merchant under
	 * "topMerchantId" in the shared preferences, before the database is touched.
	 */
	public synchronized void shoppingCartAddItem(Context ctx, ShoppingCart data) {
		KMApplication.getInstance().getSharedPreferences()
				.setString("topMerchantId", data.getMerchantId());

		String table = TABLE_SHOPPINGCART;
		ContentValues cv = new ContentValues();
		cv.put("product_id", data.getProductId());
		cv.put("merchant_id", data.getMerchantId());
		cv.put("category_id", data.getCategoryId());
		cv.put("category", data.getCategory());
		cv.put("name", data.getName());
		cv.put("photo", data.getPhoto());
		cv.put("weight", data.getWeight());
		cv.put("price", data.getPrice());
		cv.put("original_price", data.getOriginalPrice());
		cv.put("tag", data.getTag());
		cv.put("tag_text", data.getTagText());
		cv.put("temp1", "");
		cv.put("temp2", "");
		cv.put("count", data.getNumbers());
		cv.put("merchant_name", data.getMerchantName());

		SQLiteDatabase database = DatabaseManager.getInstance(ctx)
				.openDatabase();
		String sql = String.format(SQL_SHOP_CART_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);
		// Matching on product_id overwrites an existing row with these values, so count becomes
		// getNumbers() and is not added to the old count.
		int rows_affected = database.update(table, cv, "product_id =?",
				new String[] { String.valueOf(data.product_id) });

		if (rows_affected <= 0) {
			database.insert(table, "_id", cv);
		}

		DatabaseManager.getInstance(ctx).closeDatabase();
	}

	/**
	 * Deletes the cart rows for a product and returns true when at least one row was removed.
	 */
	public synchronized boolean ShoppingCartDeleteItem(Context ctx,
			String product_id) {

		String table = TABLE_SHOPPINGCART;
		DatabaseManager db = DatabaseManager.getInstance(ctx);
		SQLiteDatabase database = db.openDatabase();
		String sql = String.format(SQL_SHOP_CART_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);
		boolean result = false;
		String[] args = { product_id };
		result = database.delete(table, "product_id=?", args) > 0;
		DatabaseManager.getInstance(ctx).closeDatabase();
		return result;
	}

	/**
	 * Returns the cart rows whose merchant_id equals the argument exactly, or null when there are
	 * none.
	 */
	public synchronized ShoppingCart[] getShoppingCartProducts(Context ctx,
			String merchant_id) {

		DatabaseManager db = DatabaseManager.getInstance(ctx);
		SQLiteDatabase database = db.openDatabase();

		String table = TABLE_SHOPPINGCART;
		String sql = String.format(SQL_SHOP_CART_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);

		String[] args = { merchant_id };
		Cursor cursor = database.query(table, TABLE_SHOPPING_CART_COLUMN,
				"merchant_id=?", args, null, null, null);

		ShoppingCart[] shoppingCart = null;
		if (cursor != null && cursor.getCount() != 0) {

			int count = cursor.getCount();
			if (count <= 0) {
				return null;
			}

			cursor.moveToFirst();
			shoppingCart = new ShoppingCart[count];
			int i = 0;
			do {

				ShoppingCart item = new ShoppingCart();
				String product_id = cursor.getString(COLUMN_SHOP_CART_PRODUCT_ID);
				String merchantid = cursor.getString(COLUMN_SHOP_CART_MERCHANT_ID);
				String categoryid = cursor.getString(COLUMN_SHOP_CART_CATEGORY_ID);
				String category = cursor.getString(COLUMN_SHOP_CART_CATEGORY);
				String name = cursor.getString(COLUMN_SHOP_CART_NAME);
				String photo = cursor.getString(COLUMN_SHOP_CART_PHOTO);
				String weight = cursor.getString(COLUMN_SHOP_CART_WEIGHT);
				String price = cursor.getString(COLUMN_SHOP_CART_PRICE);
				String original_price = cursor.getString(COLUMN_SHOP_CART_ORIGINAL_PRICE);
				String tag = cursor.getString(COLUMN_SHOP_CART_TAG);
				String tag_text = cursor.getString(COLUMN_SHOP_CART_TAG_TEXT);
				String merchant_name = cursor.getString(COLUMN_SHOP_CART_MERCHANT_NAME);

				// count is read as an int from index 14, and merchant_name from index 15 just
				// above.
				int c = cursor.getInt(COLUMN_SHOP_CART_COUNT);

				item.setShoppingCartItem(product_id, merchantid, categoryid,
						category, name, photo, weight, price, original_price,
						tag, tag_text, c, merchant_name);
				shoppingCart[i++] = item;
			} while (cursor.moveToNext());

			cursor.close();

			DatabaseManager.getInstance(ctx).closeDatabase();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance(ctx).closeDatabase();
		}
		return shoppingCart;
	}

	/**
	 * Passes an empty top merchant, so the result stays in merchant_id order and no group is moved
	 * to the front.
	 */
	public synchronized ShoppingCart[] getShoppingCartAllProducts(
			Context ctx) {
		return getShoppingCartAllProducts(ctx, "");
	}

	/**
	 * Returns all cart rows sorted by merchant_id. When topMerchantId is non-empty and has rows in
	 * the cart, those rows are moved to the front.
	 */
	public synchronized ShoppingCart[] getShoppingCartAllProducts(
			Context ctx, String topMerchantId) {

		DatabaseManager db = DatabaseManager.getInstance(ctx);
		SQLiteDatabase database = db.openDatabase();

		String table = TABLE_SHOPPINGCART;
		String sql = String.format(SQL_SHOP_CART_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);

		// Sorting by merchant_id keeps each merchant's rows next to each other in the result.
		Cursor cursor = database.query(table, TABLE_SHOPPING_CART_COLUMN,
				null, null, null, null, "merchant_id");
		ShoppingCart[] shoppingCart = null;
		if (cursor != null && cursor.getCount() != 0) {

			int count = cursor.getCount();
			if (count <= 0) {
				return null;
			}
			int i = 0, t = 0;
			ShoppingCart[] topshoppingCart = null;
			String[] args = { topMerchantId };
			// This second query counts the top merchant's rows so that both arrays can be sized
			// before the main loop fills them.
			Cursor topcursor = database.query(table,
					new String[] { "product_id" }, "merchant_id=?", args, null,
					null, null);
			// Items of the top merchant are collected separately and placed first
			if (topcursor != null && !TextUtils.isEmpty(topMerchantId)
					&& topcursor.getCount() > 0) {
				// For example, 5 cart rows with 2 from the top merchant give a top array of 2 and
				// an array of 3 for the rest.
				topshoppingCart = new ShoppingCart[topcursor.getCount()];
				shoppingCart = new ShoppingCart[count - topcursor.getCount()];
			} else {
				shoppingCart = new ShoppingCart[count];
			}
			if (topcursor != null) {
				topcursor.close();
			}

			cursor.moveToFirst();
			do {

				ShoppingCart item = new ShoppingCart();
				String product_id = cursor.getString(COLUMN_SHOP_CART_PRODUCT_ID);
				String merchantid = cursor.getString(COLUMN_SHOP_CART_MERCHANT_ID);
				String categoryid = cursor.getString(COLUMN_SHOP_CART_CATEGORY_ID);
				String category = cursor.getString(COLUMN_SHOP_CART_CATEGORY);
				String name = cursor.getString(COLUMN_SHOP_CART_NAME);
				String photo = cursor.getString(COLUMN_SHOP_CART_PHOTO);
				String weight = cursor.getString(COLUMN_SHOP_CART_WEIGHT);
				String price = cursor.getString(COLUMN_SHOP_CART_PRICE);
				String original_price = cursor.getString(COLUMN_SHOP_CART_ORIGINAL_PRICE);
				String tag = cursor.getString(COLUMN_SHOP_CART_TAG);
				String tag_text = cursor.getString(COLUMN_SHOP_CART_TAG_TEXT);
				String merchant_name = cursor.getString(COLUMN_SHOP_CART_MERCHANT_NAME);

				int c = cursor.getInt(COLUMN_SHOP_CART_COUNT);

				item.setShoppingCartItem(product_id, merchantid, categoryid,
						category, name, photo, weight, price, original_price,
						tag, tag_text, c, merchant_name);

				// This test uses the same condition as the sizing above, so t and i finish at the
				// lengths of their two arrays.
				if (!TextUtils.isEmpty(topMerchantId) && topMerchantId.equals(merchantid)) {
					topshoppingCart[t] = item;
					t++;
				} else {
					shoppingCart[i++] = item;
				}

			} while (cursor.moveToNext());

			cursor.close();

			DatabaseManager.getInstance(ctx).closeDatabase();

			// In the 5-row example this returns the 2 top-merchant rows followed by the 3 others.
			if (topshoppingCart != null) {
				shoppingCart = merge(topshoppingCart, shoppingCart);
			}

		} else {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance(ctx).closeDatabase();
		}
		return shoppingCart;
	}

	/**
	 * Joins two arrays with the first one in front. If one argument is null the other is returned
	 * unchanged, and two nulls give null.
	 */
	public static ShoppingCart[] merge(ShoppingCart[] topshoppingCart,
			ShoppingCart[] shoppingCart) {
		if (topshoppingCart == null) {
			return shoppingCart;
		} else if (shoppingCart == null) {
			return topshoppingCart;
		} else {
			ShoppingCart[] result = new ShoppingCart[topshoppingCart.length
					+ shoppingCart.length];
			System.arraycopy(topshoppingCart, 0, result, 0,
					topshoppingCart.length);
			System.arraycopy(shoppingCart, 0, result, topshoppingCart.length,
					shoppingCart.length);
			return result;
		}
	}

	/**
	 * Total quantity in the cart, summing count over all rows: rows of 2, 1 and 3 give 6. An empty
	 * cart gives 0.
	 */
	public synchronized int getShoppingCartNums(Context ctx) {

		DatabaseManager db = DatabaseManager.getInstance(ctx);
		SQLiteDatabase database = db.openDatabase();

		String table = TABLE_SHOPPINGCART;
		String sql = String.format(SQL_SHOP_CART_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);

		int count = 0;
		Cursor cursor = database.query(table, new String[] { "count" }, null,
				null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				int c = cursor.getInt(0);
				count = count + c;
			} while (cursor.moveToNext());

			cursor.close();

			DatabaseManager.getInstance(ctx).closeDatabase();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance(ctx).closeDatabase();
		}
		return count;
	}

	/**
	 * Returns the first cart row for a product with all 16 columns, or null when the product is
	 * not in the cart.
	 */
	public synchronized ShoppingCart getShoppingCartProductByProductId(
			Context ctx, String product_id) {
		DatabaseManager db = DatabaseManager.getInstance(ctx);
		SQLiteDatabase database = db.openDatabase();

		String table = TABLE_SHOPPINGCART;
		String sql = String.format(SQL_SHOP_CART_COLUMN, table);
		DatabaseManager.getInstance(ctx).execSql(sql);
		String[] args = { product_id };
		Cursor cursor = database.query(table, TABLE_SHOPPING_CART_COLUMN,
				"product_id=?", args, null, null, null);

		ShoppingCart shoppingCart = null;
		if (cursor != null && cursor.getCount() != 0) {

			int count = cursor.getCount();
			if (count <= 0) {
				return shoppingCart;
			}

			cursor.moveToFirst();
			shoppingCart = new ShoppingCart();
			String productid = cursor.getString(COLUMN_SHOP_CART_PRODUCT_ID);
			String merchantid = cursor.getString(COLUMN_SHOP_CART_MERCHANT_ID);
			String categoryid = cursor.getString(COLUMN_SHOP_CART_CATEGORY_ID);
			String category = cursor.getString(COLUMN_SHOP_CART_CATEGORY);
			String name = cursor.getString(COLUMN_SHOP_CART_NAME);
			String photo = cursor.getString(COLUMN_SHOP_CART_PHOTO);
			String weight = cursor.getString(COLUMN_SHOP_CART_WEIGHT);
			String price = cursor.getString(COLUMN_SHOP_CART_PRICE);
			String original_price = cursor
					.getString(COLUMN_SHOP_CART_ORIGINAL_PRICE);
			String tag = cursor.getString(COLUMN_SHOP_CART_TAG);
			String tag_text = cursor.getString(COLUMN_SHOP_CART_TAG_TEXT);
			String merchant_name = cursor
					.getString(COLUMN_SHOP_CART_MERCHANT_NAME);
			int c = cursor.getInt(COLUMN_SHOP_CART_COUNT);

			shoppingCart.setShoppingCartItem(productid, merchantid, categoryid,
					category, name, photo, weight, price, original_price, tag,
					tag_text, c, merchant_name);

			cursor.close();

			DatabaseManager.getInstance(ctx).closeDatabase();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance(ctx).closeDatabase();
		}

		return shoppingCart;
	}

	/**
	 * Builds the product table name for a merchant; string concatenation turns a null id into
	 * "table_null".
	 */
	public String getTableName(String merchant_id) {
		return "table_" + merchant_id;
	}

	/**
	 * Wraps a name in double quotes for use as an SQL identifier and doubles any quote inside it,
	 * so a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Wraps a tag string in commas: "3,7" becomes ",3,7," and "5" becomes ",5,", while an empty
	 * string stays empty. id must not be null, since contains is called on it.
	 */
	public String formatTagId(String id) {
		if (id.contains(",")) {
			return "," + id + ",";
		} else if (id.length() > 0) {
			return "," + id + ",";
		} else {
			return "";
		}

	}

}
