package com.oblanix.user.common;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide key to object cache, kept in memory only. getObject returns null for a key never
 * put.
 */
public class DataCache {

	private static DataCache instance;

	private final Map<String, Serializable> objects = new HashMap<String, Serializable>();

	public static synchronized DataCache getInstance(Context context) {
		if (instance == null) {
			instance = new DataCache();
		}
		return instance;
	}

	public synchronized Object getObject(String key) {
		return objects.get(key);
	}

	public synchronized void putObject(String key, Serializable value) {
		objects.put(key, value);
	}
}
