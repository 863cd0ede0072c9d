/*
 * Caches shop data in local SQLite tables through the DatabaseManager singleton. Each merchant's
 * goods catalogue lives in its own table named by getGoodsTableName, while cart rows for all
 * merchants share one table and merchant visit times share another. Every public database method
 * first opens the database, then runs the matching CREATE TABLE IF NOT EXISTS so reads never hit a
 * missing table, and closes the database before its normal return. Rows are mapped to
 * ShopGoodsItem and ShoppingCart by fixed column positions that must stay in step with the column
 * arrays and the CREATE statements. All instance methods that touch the database are synchronized
 * on the one shared instance.
 */
package com.oblanix.user.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.oblanix.user.KMApplication;
import com.oblanix.user.network.Entity.ShopGoodsGroup;
import com.oblanix.user.network.Entity.ShopGoodsItem;
import com.oblanix.user.network.Entity.ShoppingCart;

public class ShopDataCache {

	/**
	 * Lazily created by getInstance; every caller shares this one object, so the synchronized
	 * methods serialize on it.
	 */
	public static ShopDataCache instance = null;

	/**
	 * One cart table holds items from all merchants; rows are told apart by merchant_id and keyed
	 * in practice by product_id.
	 */
	private static final String cartTable = "table_shoppingcart";

	/**
	 * Column order here fixes the cursor positions read through the index fields below; inserting
	 * or reordering a name shifts every later index.
	 */
	public static final String[] goodsColumns = { "_id", "product_id",
			"merchant_id", "category_id", "category", "name", "photo",
			"weight", "price", "original_price", "tag", "tag_text", "temp1",
			"temp2" };

	private static final String merchantTimeTable = "table_merchant_time";

	/**
	 * Positions 0 to 13 follow goodsColumns in order, e.g. priceIndex is 8, the position of
	 * "price".
	 */
	private static int idIndex = 0;
	private static int productIdIndex = idIndex + 1;
	private static int merchantIdIndex = idIndex + 2;
	private static int categoryIdIndex = idIndex + 3;
	private static int categoryIndex = idIndex + 4;
	private static int nameIndex = idIndex + 5;
	private static int photoIndex = idIndex + 6;
	private static int weightIndex = idIndex + 7;
	private static int priceIndex = idIndex + 8;
	private static int originalPriceIndex = idIndex + 9;
	private static int tagIndex = idIndex + 10;
	private static int tagTextIndex = idIndex + 11;
	private static int temp1Index = idIndex + 12;
	private static int temp2Index = idIndex + 13;

	/**
	 * Same first 14 columns as goodsColumns, followed by "count" and "merchant_name", so the cart
	 * positions run 0 to 15.
	 */
	public static final String[] cartColumns = { "_id", "product_id",
			"merchant_id", "category_id", "category", "name", "photo",
			"weight", "price", "original_price", "tag", "tag_text", "temp1",
			"temp2", "count", "merchant_name" };

	private static int cartIdIndex = 0;
	private static int cartProductIdIndex = cartIdIndex + 1;
	private static int cartMerchantIdIndex = cartIdIndex + 2;
	private static int cartCategoryIdIndex = cartIdIndex + 3;
	private static int cartCategoryIndex = cartIdIndex + 4;
	private static int cartNameIndex = cartIdIndex + 5;
	private static int cartPhotoIndex = cartIdIndex + 6;
	private static int cartWeightIndex = cartIdIndex + 7;
	private static int cartPriceIndex = cartIdIndex + 8;
	private static int cartOriginalPriceIndex = cartIdIndex + 9;
	private static int cartTagIndex = cartIdIndex + 10;
	private static int cartTagTextIndex = cartIdIndex + 11;
	private static int cartTemp1Index = cartIdIndex + 12;
	private static int cartTemp2Index = cartIdIndex + 13;
	/**
	 * Evaluates to 14, the position of "count" in cartColumns; cartMerchantNameIndex is 15.
	 */
	private static int cartCountIndex = temp2Index + 1;
	private static int cartMerchantNameIndex = temp2Index + 2;

	/**
	 * Positions follow the merchant time table's columns: _id, merchant_id, in_time.
	 */
	private static int merchantTimeIdIndex = 0;
	private static int merchantTimeMerchantIdIndex = merchantTimeIdIndex + 1;
	private static int merchantTimeInTimeIndex = merchantTimeIdIndex + 2;

	/**
	 * The %s is filled with the already quoted table name; every data column is TEXT, so prices
	 * and weights are stored and read back as strings.
	 */
	String goodsTableSql = "CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT "
			+ ",product_id TEXT, merchant_id TEXT,category_id TEXT,category TEXT,"
			+ "name TEXT,photo TEXT,weight TEXT, price TEXT, original_price TEXT,tag TEXT,tag_text TEXT,temp1 TEXT,temp2 TEXT "
			+ ") ";

	/**
	 * Same layout as the goods table plus an INTEGER count, read with getInt, and the merchant
	 * name, so one cart row carries a full copy of the product.
	 */
	String cartTableSql = "CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT "
			+ ",product_id TEXT, merchant_id TEXT,category_id TEXT,category TEXT,"
			+ "name TEXT,photo TEXT,weight TEXT, price TEXT, original_price TEXT,tag TEXT,tag_text TEXT,temp1 TEXT,temp2 TEXT, count INTEGER,merchant_name TEXT"
			+ ") ";

	String merchantTimeTableSql = "CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT "
			+ ", merchant_id TEXT,in_time TEXT,temp1 TEXT"
			+ ") ";

	/**
	 * Not synchronized itself; the first call creates the instance and later calls return the same
	 * object.
	 */
	public static ShopDataCache getInstance() {
		if (instance == null)
			instance = new ShopDataCache();
		return instance;
	}

	/**
	 * Upsert keyed by merchant_id: the update runs first and an insert follows only when no row
	 * changed, so each merchant keeps at most one time row when saved only through this method.
	 */
	public synchronized void saveMerchantTime(Context context,
			String merchantId, String time) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("merchant_id", merchantId);
		contentValues.put("in_time", time);
		contentValues.put("temp1", "");
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String merchantTimeTableCreateSql = String.format(merchantTimeTableSql,
				merchantTimeTable);
		DatabaseManager.getInstance(context).execSql(merchantTimeTableCreateSql);
		// update returns the number of rows changed; 0 means the merchant has no row yet.
		long r = db.update(merchantTimeTable, contentValues, "merchant_id =?",
				new String[] { String.valueOf(merchantId) });
		if (r <= 0)
			db.insert(merchantTimeTable, "_id", contentValues);
		DatabaseManager.getInstance(context).closeDatabase();
	}

	/**
	 * Returns the stored in_time string for the merchant, or "" when no row exists, so callers can
	 * test for emptiness rather than null.
	 */
	public synchronized String getMerchantTime(Context context, String merchantId) {
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String merchantTimeTableCreateSql = String.format(merchantTimeTableSql,
				merchantTimeTable);
		DatabaseManager.getInstance(context).execSql(merchantTimeTableCreateSql);
		String[] params = new String[] { merchantId };
		Cursor c = db.query(merchantTimeTable, new String[] { "in_time" },
				"merchant_id=?", params, null, null, null);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return "";
		} else {
			// Only the first matching row is read; the query selects just in_time, so column 0 is
			// that value.
			c.moveToFirst();
			String time = c.getString(0);
			c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return time;
		}
	}

	/**
	 * Replaces a merchant's whole catalogue: the table is dropped and recreated, so goods missing
	 * from goodsGroups vanish from the cache, and goodsGroups must not be null.
	 */
	public synchronized void saveGoods(Context context, String merchantId,
			ShopGoodsGroup[] goodsGroups) {
		// The name is quoted before use, so a merchant id containing spaces or quotes still yields
		// a single valid identifier; e.g. "42" becomes "table_42" wrapped in double quotes.
		String tableName = quoteIdentifier(getGoodsTableName(merchantId));
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();

		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		String goodsTableCreateSql = String.format(goodsTableSql, tableName);
		DatabaseManager.getInstance(context).execSql(goodsTableCreateSql);

		for (int i = 0; i < goodsGroups.length; i++) {
			// Groups whose item array is null are skipped.
			ShopGoodsItem[] goodsItems = goodsGroups[i].getShopGoodsItems();
			if (goodsItems != null) {
				for (int j = 0; j < goodsItems.length; j++) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("product_id",
							goodsItems[j].getProductId());
					contentValues.put("merchant_id",
							goodsItems[j].getMerchantId());
					contentValues.put("category_id",
							goodsItems[j].getCategoryId());
					contentValues.put("category",
							goodsItems[j].getCategory());
					contentValues.put("name", goodsItems[j].getName());
					contentValues.put("photo", goodsItems[j].getPhoto());
					contentValues.put("weight", goodsItems[j].getWeight());
					contentValues.put("price", goodsItems[j].getPrice());
					contentValues.put("original_price",
							goodsItems[j].getOriginalPrice());
					// Tags are stored wrapped in commas so getGoodsByTag can match whole entries.
					contentValues.put("tag",
							toTagFormat(goodsItems[j].getTag()));
					contentValues
							.put("tag_text", goodsItems[j].getTagText());
					// temp1 receives the item's getLable value, which searchGoods later matches
					// against the keywords.
					contentValues.put("temp1", goodsItems[j].getLable());
					contentValues.put("temp2", "");
					// Update before insert makes product_id act as a key inside the table, so an
					// item repeated across groups ends up as one row holding the last values
					// written.
					long r = db.update(tableName, contentValues,
							"product_id =?",
							new String[] { String.valueOf(goodsItems[j].getProductId()) });
					if (r <= 0)
						db.insert(tableName, "_id", contentValues);
				}
			}
		}
		DatabaseManager.getInstance(context).closeDatabase();
	}

	/**
	 * Returns every cached item of the merchant in the order SQLite yields them, since no ORDER BY
	 * is given; returns null for a null or empty merchantId or an empty table.
	 */
	public synchronized ShopGoodsItem[] getGoods(Context context,
			String merchantId) {
		if (merchantId == null || merchantId.length() == 0)
			return null;
		String tableName = quoteIdentifier(getGoodsTableName(merchantId));
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String goodsTableCreateSql = String.format(goodsTableSql, tableName);
		DatabaseManager.getInstance(context).execSql(goodsTableCreateSql);
		Cursor c = db.query(tableName, goodsColumns, null, null, null, null,
				null);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return null;
		} else {
			int size = c.getCount();
			if (size <= 0) {
				return null;
			}
			// The array is sized from the cursor count, and the do-while fills exactly that many
			// slots because moveToFirst succeeded on a non-empty cursor.
			ShopGoodsItem[] goodsItems = new ShopGoodsItem[size];
			c.moveToFirst();
			int i = 0;
			do {
				ShopGoodsItem item = new ShopGoodsItem();
				// The last argument is temp1, the stored getLable value, not temp2.
				item.setGoodsItem(c.getString(productIdIndex),
						c.getString(merchantIdIndex),
						c.getString(categoryIdIndex),
						c.getString(categoryIndex), c.getString(nameIndex),
						c.getString(photoIndex), c.getString(weightIndex),
						c.getString(priceIndex),
						c.getString(originalPriceIndex), c.getString(tagIndex),
						c.getString(tagTextIndex), c.getString(temp1Index));
				goodsItems[i] = item;
				i++;
			} while (c.moveToNext());
			c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return goodsItems;
		}
	}

	/**
	 * 按名称或标签模糊搜索商户的商品
	 */
	public synchronized ShopGoodsItem[] searchGoods(Context context,
			String merchantId, String keywords) {
		if (keywords == null || keywords.length() == 0)
			return null;
		String tableName = quoteIdentifier(getGoodsTableName(merchantId));
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String goodsTableCreateSql = String.format(goodsTableSql, tableName);
		DatabaseManager.getInstance(context).execSql(goodsTableCreateSql);
		// One keyword value is bound twice, once per placeholder, so an item matches if either
		// column contains it.
		Cursor c = db.query(tableName, goodsColumns, "name LIKE ? or temp1 LIKE ?",
				new String[] { "%" + keywords + "%","%" + keywords + "%" }, null, null, null);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return null;
		} else {
			int size = c.getCount();
			if (size <= 0) {
				return null;
			}
			ShopGoodsItem[] goodsItems = new ShopGoodsItem[size];
			c.moveToFirst();
			int i = 0;
			do {
				ShopGoodsItem item = new ShopGoodsItem();
				item.setGoodsItem(c.getString(productIdIndex),
						c.getString(merchantIdIndex),
						c.getString(categoryIdIndex),
						c.getString(categoryIndex), c.getString(nameIndex),
						c.getString(photoIndex), c.getString(weightIndex),
						c.getString(priceIndex),
						c.getString(originalPriceIndex), c.getString(tagIndex),
						c.getString(tagTextIndex), c.getString(temp1Index));
				goodsItems[i] = item;
				i++;
			} while (c.moveToNext());
			c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return goodsItems;
		}
	}

	/**
	 * Returns the merchant's items in one category, or null for a null or empty categoryId or no
	 * match.
	 */
	public synchronized ShopGoodsItem[] getGoodsByCategory(Context context,
			String merchantId, String categoryId) {
		if (categoryId == null || categoryId.length() == 0)
			return null;
		String tableName = quoteIdentifier(getGoodsTableName(merchantId));
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String goodsTableCreateSql = String.format(goodsTableSql, tableName);
		DatabaseManager.getInstance(context).execSql(goodsTableCreateSql);
		String[] params = new String[] { categoryId };
		// LIKE without added wildcards matches the whole value, ignoring ASCII case; a % or _
		// inside categoryId would still act as a wildcard.
		Cursor c = db.query(tableName, goodsColumns, "category_id LIKE ?",
				params, null, null, null);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return null;
		}
		int size = c.getCount();
		if (size <= 0) {
			return null;
		}
		ShopGoodsItem[] goodsItems = new ShopGoodsItem[size];
		c.moveToFirst();
		int i = 0;
		do {
			ShopGoodsItem item = new ShopGoodsItem();
			item.setGoodsItem(c.getString(productIdIndex),
					c.getString(merchantIdIndex), c.getString(categoryIdIndex),
					c.getString(categoryIndex), c.getString(nameIndex),
					c.getString(photoIndex), c.getString(weightIndex),
					c.getString(priceIndex), c.getString(originalPriceIndex),
					c.getString(tagIndex), c.getString(tagTextIndex),
					c.getString(temp1Index));
			goodsItems[i] = item;
			i++;
		} while (c.moveToNext());
		c.close();
		DatabaseManager.getInstance(context).closeDatabase();
		return goodsItems;
	}

	/**
	 * Returns items whose stored tag list contains the tag as a whole entry, or null for a null or
	 * empty tag or no match.
	 */
	public synchronized ShopGoodsItem[] getGoodsByTag(Context context,
			String merchantId, String tag) {
		if (tag == null || tag.length() == 0)
			return null;
		// Wrapping in commas matches the format written by toTagFormat: tag "b" becomes pattern
		// "%,b,%", which matches stored ",a,b," but not ",ab,".
		String tagStr = "," + tag + ",";
		String tableName = quoteIdentifier(getGoodsTableName(merchantId));
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String goodsTableCreateSql = String.format(goodsTableSql, tableName);
		DatabaseManager.getInstance(context).execSql(goodsTableCreateSql);
		String[] params = new String[] { "%" + tagStr + "%" };
		Cursor c = db.query(tableName, goodsColumns, "tag LIKE ?", params,
				null, null, null);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return null;
		}
		int size = c.getCount();
		if (size <= 0) {
			return null;
		}
		ShopGoodsItem[] goodsItems = new ShopGoodsItem[size];
		c.moveToFirst();
		int i = 0;
		do {
			ShopGoodsItem item = new ShopGoodsItem();
			item.setGoodsItem(c.getString(productIdIndex),
					c.getString(merchantIdIndex), c.getString(categoryIdIndex),
					c.getString(categoryIndex), c.getString(nameIndex),
					c.getString(photoIndex), c.getString(weightIndex),
					c.getString(priceIndex), c.getString(originalPriceIndex),
					c.getString(tagIndex), c.getString(tagTextIndex),
					c.getString(temp1Index));
			goodsItems[i] = item;
			i++;
		} while (c.moveToNext());
		c.close();
		DatabaseManager.getInstance(context).closeDatabase();
		return goodsItems;
	}

	// tableName 为完整的商品表名，不再拼接前缀
	public synchronized ShopGoodsItem getGoodsByProductId(Context context,
			String tableName, String productId) {
		String table = quoteIdentifier(tableName);
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String goodsTableCreateSql = String.format(goodsTableSql, table);
		DatabaseManager.getInstance(context).execSql(goodsTableCreateSql);
		String[] params = new String[] { productId };
		Cursor c = db.query(table, goodsColumns, "product_id=?", params,
				null, null, null);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return null;
		} else {
			if (c.getCount() <= 0) {
				return null;
			}
			c.moveToFirst();
			ShopGoodsItem goodsItem = new ShopGoodsItem();
			// The productId argument is used directly rather than re-reading the product_id
			// column, since the query already matched on it.
			goodsItem.setGoodsItem(productId, c.getString(merchantIdIndex),
					c.getString(categoryIdIndex), c.getString(categoryIndex),
					c.getString(nameIndex), c.getString(photoIndex),
					c.getString(weightIndex), c.getString(priceIndex),
					c.getString(originalPriceIndex), c.getString(tagIndex),
					c.getString(tagTextIndex), c.getString(temp1Index));
			c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return goodsItem;
		}
	}

	/**
	 * Returns the quantity stored for the product in the cart, or 0 when it is not in the cart;
	 * only the first matching row is read.
	 */
	public synchronized int getCartCount(Context context, String productId) {

		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String cartTableCreateSql = String
				.format(cartTableSql, cartTable);
		DatabaseManager.getInstance(context).execSql(cartTableCreateSql);
		String[] params = new String[] { productId };
		Cursor c = db.query(cartTable, new String[] { "count" },
				"product_id=?", params, null, null, null);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return 0;
		} else {
			c.moveToFirst();
			int cartCount = c.getInt(0);
			c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return cartCount;
		}
	}

	/**
	 * Besides the database write, this records the cart's merchant under "topMerchantId" in shared
	 * preferences, so the most recently saved merchant can be put first when listing carts.
	 */
	public synchronized void saveCart(Context context, ShoppingCart cart) {
		KMApplication
				.getInstance()
				.getSharedPreferences()
				.setString("topMerchantId",
						cart.getMerchantId());

		ContentValues contentValues = new ContentValues();
		contentValues.put("product_id", cart.getProductId());
		contentValues.put("merchant_id", cart.getMerchantId());
		contentValues.put("category_id", cart.getCategoryId());
		contentValues.put("category", cart.getCategory());
		contentValues.put("name", cart.getName());
		contentValues.put("photo", cart.getPhoto());
		contentValues.put("weight", cart.getWeight());
		contentValues.put("price", cart.getPrice());
		contentValues.put("original_price", cart.getOriginalPrice());
		contentValues.put("tag", cart.getTag());
		contentValues.put("tag_text", cart.getTagText());
		// temp1 and temp2 are cleared on every save, so any earlier values in those columns are
		// overwritten.
		contentValues.put("temp1", "");
		contentValues.put("temp2", "");
		contentValues.put("count", cart.getNumbers());
		contentValues.put("merchant_name", cart.getMerchantName());
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String cartTableCreateSql = String
				.format(cartTableSql, cartTable);
		DatabaseManager.getInstance(context).execSql(cartTableCreateSql);
		// Upsert keyed by the cart's product_id field: an existing row is overwritten with the new
		// count and details, otherwise a row is inserted.
		long r = db.update(cartTable, contentValues, "product_id =?",
				new String[] { String.valueOf(cart.product_id) });
		if (r <= 0)
			db.insert(cartTable, "_id", contentValues);
		DatabaseManager.getInstance(context).closeDatabase();

	}

	/**
	 * Deletes every cart row for the product and returns true only if at least one row was
	 * removed.
	 */
	public synchronized boolean removeCart(Context context, String productId) {
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String cartTableCreateSql = String.format(cartTableSql,
				cartTable);
		DatabaseManager.getInstance(context).execSql(cartTableCreateSql);
		int r = db.delete(cartTable, "product_id=?",
				new String[] { productId });
		DatabaseManager.getInstance(context).closeDatabase();
		if (r <= 0)
			return false;
		else
			return true;
	}

	/**
	 * Returns the cart rows of one merchant, or null when it has none.
	 */
	public synchronized ShoppingCart[] getCartsByMerchant(Context context,
			String merchantId) {

		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String cartTableCreateSql = String
				.format(cartTableSql, cartTable);
		DatabaseManager.getInstance(context).execSql(cartTableCreateSql);
		String[] params = new String[] { merchantId };
		Cursor c = db.query(cartTable, cartColumns, "merchant_id=?", params,
				null, null, null);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return null;
		} else {

			int size = c.getCount();
			if (size <= 0) {
				return null;
			}
			c.moveToFirst();
			ShoppingCart[] carts = new ShoppingCart[size];
			int i = 0;
			do {
				ShoppingCart cart = new ShoppingCart();
				String productId = c.getString(cartProductIdIndex);
				String mid = c.getString(cartMerchantIdIndex);
				String categoryId = c.getString(cartCategoryIdIndex);
				String category = c.getString(cartCategoryIndex);
				String name = c.getString(cartNameIndex);
				String photo = c.getString(cartPhotoIndex);
				String weight = c.getString(cartWeightIndex);
				String price = c.getString(cartPriceIndex);
				String originPrice = c.getString(cartOriginalPriceIndex);
				String tag = c.getString(cartTagIndex);
				String tagText = c.getString(cartTagTextIndex);
				String merchantName = c.getString(cartMerchantNameIndex);
				// Count is read with getInt from the INTEGER column; every other field is passed
				// as the stored string.
				cart.setShoppingCartItem(productId, mid, categoryId, category,
						name, photo, weight, price, originPrice, tag, tagText,
						c.getInt(cartCountIndex), merchantName);
				carts[i] = cart;
				i++;
			} while (c.moveToNext());
			c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return carts;
		}

	}

	/**
	 * An empty topMerchantId turns off reordering, so the result is all cart rows sorted by
	 * merchant_id, or null if the cart is empty.
	 */
	public synchronized ShoppingCart[] getAllCarts(Context context) {

		return getCartsOrderedByMerchant(context, "");

	}

	/**
	 * Returns all cart rows with those of topMerchantId first and the rest sorted by merchant_id.
	 * Example: five rows, two from merchant "7", topMerchantId "7": the second query counts 2, the
	 * arrays get sizes 2 and 3, the loop splits rows by merchant, and concatCarts returns the two
	 * "7" rows followed by the other three.
	 */
	public synchronized ShoppingCart[] getCartsOrderedByMerchant(
			Context context, String topMerchantId) {
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String cartTableCreateSql = String
				.format(cartTableSql, cartTable);
		DatabaseManager.getInstance(context).execSql(cartTableCreateSql);

		// Sorting on merchant_id, a TEXT column, compares as text, so "10" comes before "9".
		Cursor c = db.query(cartTable, cartColumns, null, null, null, null,
				"merchant_id");
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return null;
		} else {
			int size = c.getCount();
			if (size <= 0) {
				return null;
			}

			String[] params = new String[] { topMerchantId };
			// This separate count query only sizes the two arrays before the main cursor is
			// walked.
			Cursor topMerchantCursor = db.query(cartTable,
					new String[] { "product_id" }, "merchant_id=?", params,
					null, null, null);
			int marchetGoodsIndex = 0, otherGoodsIndex = 0;
			ShoppingCart[] topMerchantGoods = null;
			ShoppingCart[] otherMerchantGoods = null;
			// An empty topMerchantId or a merchant with no rows leaves topMerchantGoods null and
			// sizes otherMerchantGoods to every row.
			if (topMerchantCursor != null
					&& !TextUtils.isEmpty(topMerchantId)
					&& topMerchantCursor.getCount() > 0) {
				topMerchantGoods = new ShoppingCart[topMerchantCursor.getCount()];
				otherMerchantGoods = new ShoppingCart[size - topMerchantGoods.length];
			} else {
				otherMerchantGoods = new ShoppingCart[size];
			}
			if (topMerchantCursor != null)
				topMerchantCursor.close();

			c.moveToFirst();
			do {
				ShoppingCart cart = new ShoppingCart();
				String productId = c.getString(cartProductIdIndex);
				String mid = c.getString(cartMerchantIdIndex);
				String categoryId = c.getString(cartCategoryIdIndex);
				String category = c.getString(cartCategoryIndex);
				String name = c.getString(cartNameIndex);
				String photo = c.getString(cartPhotoIndex);
				String weight = c.getString(cartWeightIndex);
				String price = c.getString(cartPriceIndex);
				String originPrice = c.getString(cartOriginalPriceIndex);
				String tag = c.getString(cartTagIndex);
				String tagText = c.getString(cartTagTextIndex);
				String merchantName = c.getString(cartMerchantNameIndex);
				cart.setShoppingCartItem(productId, mid, categoryId, category,
						name, photo, weight, price, originPrice, tag, tagText,
						c.getInt(cartCountIndex), merchantName);

				// This test matches the sizing test above: when topMerchantGoods is null, either
				// topMerchantId is empty or no row has that merchant id, so the first branch is
				// never taken and the null array is never indexed.
				if (!TextUtils.isEmpty(topMerchantId)
						&& topMerchantId.equals(mid)) {
					topMerchantGoods[marchetGoodsIndex] = cart;
					marchetGoodsIndex++;
				} else {
					otherMerchantGoods[otherGoodsIndex] = cart;
					otherGoodsIndex++;
				}

			} while (c.moveToNext());
			c.close();

			DatabaseManager.getInstance(context).closeDatabase();

			// Returns the top merchant's rows first when there are any; otherwise the single array
			// already holds every row.
			if (topMerchantGoods != null) {
				return concatCarts(topMerchantGoods, otherMerchantGoods);
			} else {
				return otherMerchantGoods;
			}
		}
	}

	/**
	 * Joins two arrays into a new one, merchantGoods first; if either is null the other is
	 * returned as is, which can itself be null.
	 */
	public static ShoppingCart[] concatCarts(ShoppingCart[] merchantGoods,
			ShoppingCart[] otherGoods) {

		if (merchantGoods == null) {
			return otherGoods != null ? otherGoods : merchantGoods;
		} else {
			if (otherGoods == null) {
				return merchantGoods;
			} else {
				// Example: lengths 2 and 3 give a 5-slot array, with otherGoods copied starting at
				// index 2.
				ShoppingCart[] destGoods = new ShoppingCart[merchantGoods.length
						+ otherGoods.length];

				System.arraycopy(merchantGoods, 0, destGoods, 0,
						merchantGoods.length);

				System.arraycopy(otherGoods, 0, destGoods,
						merchantGoods.length, otherGoods.length);

				return destGoods;
			}
		}

	}

	/**
	 * Sums the count column over all cart rows, e.g. rows with counts 2 and 3 give 5; an empty
	 * cart gives 0.
	 */
	public synchronized int getTotalCartCount(Context context) {
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String cartTableCreateSql = String
				.format(cartTableSql, cartTable);
		DatabaseManager.getInstance(context).execSql(cartTableCreateSql);
		Cursor c = db.query(cartTable, new String[] { "count" }, null, null,
				null, null, null);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return 0;
		} else {
			int total = 0;
			c.moveToFirst();
			do {
				total += c.getInt(0);
			} while (c.moveToNext());
			c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return total;
		}

	}

	/**
	 * Returns the first cart row for the product rebuilt as a ShoppingCart, or null when it is not
	 * in the cart.
	 */
	public synchronized ShoppingCart getCartByProductId(Context context,
			String productId) {

		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		String cartTableCreateSql = String
				.format(cartTableSql, cartTable);
		DatabaseManager.getInstance(context).execSql(cartTableCreateSql);
		String[] params = new String[] { productId };
		Cursor c = db
				.query(cartTable, cartColumns, "product_id=?", params, null,
						null, null);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return null;
		} else {
			if (c.getCount() <= 0) {
				return null;
			}
			c.moveToFirst();
			ShoppingCart cart = new ShoppingCart();
			String pId = c.getString(cartProductIdIndex);
			String mid = c.getString(cartMerchantIdIndex);
			String categoryId = c.getString(cartCategoryIdIndex);
			String category = c.getString(cartCategoryIndex);
			String name = c.getString(cartNameIndex);
			String photo = c.getString(cartPhotoIndex);
			String weight = c.getString(cartWeightIndex);
			String price = c.getString(cartPriceIndex);
			String originPrice = c.getString(cartOriginalPriceIndex);
			String tag = c.getString(cartTagIndex);
			String tagText = c.getString(cartTagTextIndex);
			String merchantName = c.getString(cartMerchantNameIndex);
			cart.setShoppingCartItem(pId, mid, categoryId, category, name,
					photo, weight, price, originPrice, tag, tagText,
					c.getInt(cartCountIndex), merchantName);
			c.close();
			DatabaseManager.getInstance(context).closeDatabase();
			return cart;
		}
	}

	/**
	 * Prefixes the merchant id, e.g. "42" gives "table_42"; a null id gives "table_null". Callers
	 * quote the result before putting it into SQL.
	 */
	public String getGoodsTableName(String merchantId) {
		return "table_" + merchantId;
	}

	/**
	 * Wraps the name in double quotes and doubles any quote inside it, so the whole string is read
	 * as one SQL identifier; String.valueOf turns null into "null".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Wraps a non-empty tag list in commas, e.g. "a,b" becomes ",a,b," and "a" becomes ",a,", so
	 * every entry is bounded by commas on both sides; an empty tag stays "". The tag must not be
	 * null, because contains would throw.
	 */
	public String toTagFormat(String tag) {
		if (tag.contains(",")) {
			return "," + tag + ",";
		} else {
			if (tag.length() > 0) {
				return "," + tag + ",";
			} else {
				return "";
			}
		}
	}

}
