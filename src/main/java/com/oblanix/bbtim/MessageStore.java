/*
 * Stores chat messages in a SQLite table, one database file per login id named bbtim_<loginId>.db.
 * getInstance caches one helper per login id, built on the application context. saveMessage
 * upserts by message id, and every query reads only the json column through find.
 */
package com.oblanix.bbtim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblanix.bbtim.db.MessageRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local message store, one SQLite database per login id. A message is kept under its id; saving
 * the same id again replaces it. Lists come oldest first.
 */
public class MessageStore extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String TABLE = "message";
    private static final int LATEST_SIZE = 50;
    /**
     * Guarded by the synchronized getInstance; entries are never removed, so each helper lives as
     * long as the process.
     */
    private static final Map<String, MessageStore> sStores = new HashMap<String, MessageStore>();

    public static synchronized MessageStore getInstance(Context context, String loginId) {
        MessageStore store = sStores.get(loginId);
        if (store == null) {
            store = new MessageStore(context.getApplicationContext(), "bbtim_" + loginId + ".db");
            sStores.put(loginId, store);
        }
        return store;
    }

    private MessageStore(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, conversation_id TEXT, from_id TEXT,"
                + " to_id TEXT, addtime INTEGER, json TEXT, temp_id TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveMessage(String id, String conversationId, String from, String to, long addtime,
                            String json, String tempId, int status) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("conversation_id", conversationId);
        values.put("from_id", from);
        values.put("to_id", to);
        values.put("addtime", addtime);
        values.put("json", json);
        values.put("temp_id", tempId);
        values.put("status", status);
        // CONFLICT_REPLACE deletes any row holding the same id and inserts this one, so a resend
        // or status change overwrites every column.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The newest 50 messages of the conversation.
     */
    public List<MessageRecord> findLatestMessages(String conversationId) {
        // The inner query takes the newest rows by addtime descending, and the outer one puts them
        // back in ascending order. With addtimes 1 to 60, it returns 11 through 60 in order.
        return find("SELECT json FROM (SELECT json, addtime FROM " + TABLE
                        + " WHERE conversation_id = ? ORDER BY addtime DESC LIMIT ?) ORDER BY addtime",
                new String[]{conversationId, String.valueOf(LATEST_SIZE)});
    }

    public List<MessageRecord> findMessages(String keyword, String conversationId) {
        // LIKE runs over the whole stored JSON text, keys included; % and _ in keyword act as
        // wildcards, and an empty keyword matches every message of the conversation.
        return find("SELECT json FROM " + TABLE + " WHERE conversation_id = ? AND json LIKE ? ORDER BY addtime",
                new String[]{conversationId, "%" + keyword + "%"});
    }

    /**
     * The newest limit messages before addtime (after it when before is false).
     */
    public List<MessageRecord> findRecentMessages(long addtime, String conversationId, int limit, boolean before) {
        // The comparison is strict, so a message at exactly addtime is left out. With before true,
        // addtime 100 and limit 2 over addtimes 97 to 101, it returns 98 and 99.
        return find("SELECT json FROM (SELECT json, addtime FROM " + TABLE
                        + " WHERE conversation_id = ? AND addtime " + (before ? "<" : ">")
                        + " ? ORDER BY addtime DESC LIMIT ?) ORDER BY addtime",
                new String[]{conversationId, String.valueOf(addtime), String.valueOf(limit)});
    }

    public boolean deleteMessage(String id) {
        // True when at least one row was removed, false when no row had this id.
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{id}) > 0;
    }

    /**
     * Deletes the messages saved with this temp id.
     */
    public boolean deleteMessagesByType(String tempId) {
        return getWritableDatabase().delete(TABLE, "temp_id = ?", new String[]{tempId}) > 0;
    }

    private List<MessageRecord> find(String sql, String[] args) {
        List<MessageRecord> list = new ArrayList<MessageRecord>();
        // Column 0 is json in every query passed in, and the cursor is closed even if reading
        // throws.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(new MessageRecord(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
