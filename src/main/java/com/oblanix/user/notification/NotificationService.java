/*
 * A single SQLite helper shared by the process. onCreate builds the table the first time the
 * database is opened, and save writes one row per XGNotification, copying each getter into its
 * matching column.
 */
package com.oblanix.user.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the shown push notifications in table "notification" of notification.db.
 */
public class NotificationService extends SQLiteOpenHelper {

	private static NotificationService instance;

	private NotificationService(Context context) {
		super(context, "notification.db", null, 1);
	}

	/**
	 * Synchronized so two threads calling at once cannot both see null and build two helpers. The
	 * application context keeps the instance from holding an Activity for the life of the process.
	 */
	public static synchronized NotificationService getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationService(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is generated by SQLite, while msg_id is stored as given, so saving the same message
		// twice gives two rows.
		db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, title TEXT,"
				+ " content TEXT, action_type INTEGER, activity TEXT, update_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void save(XGNotification notification) {
		ContentValues values = new ContentValues();
		values.put("msg_id", notification.getMsg_id());
		values.put("title", notification.getTitle());
		values.put("content", notification.getContent());
		values.put("action_type", notification.getNotificationActionType());
		values.put("activity", notification.getActivity());
		values.put("update_time", notification.getUpdate_time());
		// insert reports failure by returning -1 rather than throwing, and that result is not read
		// here.
		getWritableDatabase().insert("notification", null, values);
	}
}
