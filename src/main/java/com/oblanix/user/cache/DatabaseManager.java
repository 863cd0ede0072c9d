/*
 * Process-wide singleton that keeps one DatabaseHelper in static fields; init or getInstance
 * creates both on the first call. openDatabase and closeDatabase reference-count a shared writable
 * database, so each open must be paired with a close. The connection closes only when the count
 * returns to zero. Every method is synchronized on the instance or the class.
 */
package com.oblanix.user.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
	private static DatabaseHelper	dbHelper		= null;
	private static DatabaseManager	instance		= null;
	private SQLiteDatabase			database;
	private AtomicInteger			openCount	= new AtomicInteger();

	public synchronized static void init(Context context) {
		if (instance == null) {
			instance = new DatabaseManager();
			dbHelper = new DatabaseHelper(context);
		}
	}

	/**
	 * execSql and dropTable use the helper's writable database directly, without touching
	 * openCount.
	 */
	public synchronized void execSql(String sql) {
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			dbHelper.executeSql(db, sql);
		}
	}

	public synchronized void dropTable(String table) {
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			dbHelper.executeSql(db, "drop table if exists " + table);
		}
	}

	public synchronized static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			Log.e("database", "数据库初始化.");
			instance = new DatabaseManager();
			dbHelper = new DatabaseHelper(context);
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		// The first open (count 1) fetches the database and a second (count 2) reuses it. If the
		// handle was closed in the meantime, it is fetched again.
		if (openCount.incrementAndGet() == 1 || this.database == null || !this.database.isOpen()) {
			this.database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	public synchronized DatabaseHelper getHelper() {
		return dbHelper;
	}

	public synchronized void closeDatabase() {
		// Two opens followed by two closes take the count 2 to 1, keeping the database open, then
		// 1 to 0, which closes it and clears the field.
		if (openCount.decrementAndGet() == 0) {
			if (database != null) {
				database.close();
				database = null;
			}
		}
	}
}
