/*
 * SQLiteOpenHelper for a version-3 database file holding one table. Creating the database builds
 * that table. Any upgrade drops every non-internal table listed in sqlite_master and recreates
 * only this one, so stored rows are lost. executeSql logs failures and rethrows them to the
 * caller.
 */
package com.oblanix.user.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String		DATABASE_NAME		= "emall.db";
	/**
	 * Raising this number makes the framework call onUpgrade, which wipes all tables.
	 */
	private static final int		DATABASE_VERSION	= 3;
	public static final String		TABLE_NAME				= "test";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase) {
		createTable(sqliteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("DatabaseHelper", "onUpgrade()version:" + oldVersion + "→" + newVersion);
		// Tables not created by createTable are dropped as well and are not recreated.
		if (newVersion > oldVersion) {
			dropAllTables(db);
			createTable(db);
		}
	}

	public void createTable(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS makes repeated calls harmless. Any other failure is only printed and
			// not rethrown.
			db.execSQL("CREATE TABLE IF NOT EXISTS test (_id INTEGER PRIMARY KEY AUTOINCREMENT ,order_id TEXT,price TEXT," +
					"img1 TEXT,img2 TEXT,img3 TEXT,img4 TEXT, url_img1 TEXT, url_img2 TEXT, url_img3 TEXT,url_img4 TEXT,tasker_remark TEXT ) ");
		} catch (Exception e) {
			System.out.println("table exist :" + TABLE_NAME);
		}
	}

	public void executeSql(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e("DatabaseHelper", "executeSql failed: " + sql, e);
			// The try block throws only unchecked exceptions, so rethrowing the caught Exception
			// compiles without a throws clause and reaches the caller unchanged.
			throw e;
		}
	}

	// 删除除系统表以外的所有表
	public void dropAllTables(SQLiteDatabase db) {
		String executeSQL;

		List<String> list = new ArrayList<String>();
		// Column 1 of sqlite_master is the table name.
		Cursor c = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
		// On an empty result the cursor is already after the last row, so the loop does not run.
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			String tableName = c.getString(1);
			// Skips Android's locale metadata table and SQLite's AUTOINCREMENT counter table,
			// which are internal.
			if (!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence")) {
				list.add(tableName);
			}
			c.moveToNext();
		}
		c.close();

		// The names are collected and the cursor closed first, so no table is dropped while the
		// schema is still being read.
		Iterator<String> it = list.iterator();
		while (it.hasNext()) {
			String table = it.next();
			executeSQL = "DROP TABLE IF EXISTS " + table;
			db.execSQL(executeSQL);
		}
	}

}
