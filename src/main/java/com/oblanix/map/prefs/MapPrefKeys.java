/*
 * Collects lowercase preference key strings for map and navigation settings, four integer option
 * values from zero to three, and six boolean defaults. The keys have no separators or prefixes, so
 * two keys must never share a string, or lookups through them would reach the same stored entry.
 */
package com.oblanix.map.prefs;

public class MapPrefKeys {

	public static final String DAY_NIGHT_MODE_KEY = "daynightmode";
	public static final String DEVIATION_RECALC_KEY = "deviationrecalculation";
	public static final String JAM_RECALC_KEY = "jamrecalculation";
	public static final String TRAFFIC_BROADCAST_KEY = "trafficbroadcast";
	public static final String CAMERA_BROADCAST_KEY = "camerabroadcast";
	public static final String SCREEN_ON_KEY = "screenon";
	public static final String THEME_KEY = "theme";
	public static final String IS_EMULATOR_KEY = "isemulator";
	public static final String ACTIVITY_INDEX_KEY = "activityindex";

	/**
	 * Each option constant equals its own index, zero through three.
	 */
	public static final int OPTION_ZERO = 0;
	public static final int OPTION_ONE = 1;
	public static final int OPTION_TWO = 2;
	public static final int OPTION_THREE = 3;
	
	/**
	 * The six default booleans alternate between false and true, except that flags two and three
	 * are both true.
	 */
	public static final boolean defaultFlag1 = false;
	public static final boolean defaultFlag2 = true;
	public static final boolean defaultFlag3 = true;
	public static final boolean defaultFlag4 = false;
	public static final boolean defaultFlag5 = true;
	public static final boolean defaultFlag6 = false;

}
