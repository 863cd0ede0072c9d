/*
 * Keeps one process-wide DatabaseHelper and shares a single writable SQLiteDatabase among callers
 * through a reference count. Every openDatabase must be matched by a closeDatabase, and the
 * database is really closed only when the count returns to zero. initialize or getInstance creates
 * the singleton; createTable and dropTable run SQL on the helper's writable database without
 * touching the count.
 */
package com.oblanix.user.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库管理类。
 */
public class DatabaseManager {
	private static DatabaseManager mInstance;
	private static DatabaseHelper mHelper;
	private AtomicInteger mOpenCounter = new AtomicInteger();
	private SQLiteDatabase mDatabase;

	/**
	 * 数据库初始化操作。
	 * 
	 * @param context
	 *            上下文
	 */
	synchronized public static void initialize(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseManager();
			// The helper is static and built with the first context only; contexts passed in later
			// calls are ignored.
			mHelper = new DatabaseHelper(context);
		}
	}

	/**
	 * 创建表。传入创建表的sql语句，就可以创建表。
	 * 
	 * @param createTableSql
	 *            创建表的sql语句。
	 */
	synchronized public void createTable(String createTableSql) {
		if (mHelper != null) {
			mHelper.ExecSQL(mHelper.getWritableDatabase(), createTableSql);
		}
	}

	/**
	 * 删除表。传入删除表名，执行“drop table if exists 表名”语句，就可以删除表。
	 * 
	 * @param tableName
	 *            要删除表的表名。
	 */
	synchronized public void dropTable(String tableName) {
		if (mHelper != null) {
			// tableName is joined straight into the SQL, so it must be a plain table identifier.
			// IF EXISTS means a missing table is not an error.
			mHelper.ExecSQL(mHelper.getWritableDatabase(), "drop table if exists " + tableName);
		}
	}

	/**
	 * 获取数据库管理实例。
	 * 
	 * @param context
	 *            上下文。
	 * @return 数据库管理类实例。
	 */
	synchronized public static DatabaseManager getInstance(Context context) {
		if (mInstance == null) {
			Log.e("database", "数据库初始化.");
			mInstance = new DatabaseManager();
			mHelper = new DatabaseHelper(context);
		}

		return mInstance;
	}

	/**
	 * 打开数据库。
	 * 
	 * @return 数据库。
	 */
	synchronized public SQLiteDatabase openDatabase() {
		// The count rises on every call. The database is fetched again for the first opener or
		// after it was closed. For example, caller A makes the count 1 and opens it, B makes it 2
		// and reuses it, and it closes only after both release.
		if (mOpenCounter.incrementAndGet() == 1 || mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = mHelper.getWritableDatabase();
		}

		return mDatabase;
	}

	/**
	 * 获得SQLiteOpenHelper。
	 * 
	 * @return SQLiteOpenHelper。
	 */
	synchronized public DatabaseHelper getHelper() {
		return mHelper;
	}

	/**
	 * 关闭数据库。
	 */
	synchronized public void closeDatabase() {
		// Clearing mDatabase makes the next openDatabase fetch a fresh instance.
		if (mOpenCounter.decrementAndGet() == 0 && mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}
}
