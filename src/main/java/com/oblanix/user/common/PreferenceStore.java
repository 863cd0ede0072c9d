/*
 * Wraps a SharedPreferences given at construction: each setter writes one value with a synchronous
 * commit, and each getter returns a fixed default for a missing key.
 */
package com.oblanix.user.common;

import android.content.SharedPreferences;

public class PreferenceStore {
	private SharedPreferences preferences;
	public PreferenceStore(SharedPreferences sp){
		preferences = sp;
	}
	
	public void setBoolean(String key, Boolean value){
		// commit() writes to disk before returning, so calling a setter on the main thread blocks
		// it.
		preferences.edit().putBoolean(key, value).commit();
	}
	
	public boolean getBoolean(String key){
		// A missing boolean reads as true, unlike the numeric getters' 0 and getString's "".
		return preferences.getBoolean(key, true);
	}
	
	public void setFloat(String key, float value){
		preferences.edit().putFloat(key, value).commit();
	}
	
	public float getFloat(String key){
		return preferences.getFloat(key, 0);
	}
	
	public void setInt(String key, int value){
		preferences.edit().putInt(key, value).commit();
	}
	
	public int getInt(String key){
		return preferences.getInt(key, 0);
	}
	
	public void setLong(String key, long value){
		preferences.edit().putLong(key, value).commit();
	}
	
	public long getLong(String key){
		return preferences.getLong(key, 0);
	}
	
	public void setString(String key, String value){
		preferences.edit().putString(key, value).commit();
	}
	
	public String getString(String key){
		return preferences.getString(key, "");
	}

}
