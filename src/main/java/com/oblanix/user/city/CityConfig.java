package com.oblanix.user.city;

import android.os.Environment;

/**
 * These paths are appended to the root from CityManager.getCurrentDirectory(). That root is either
 * PATH_HEAD_DEFAULT in assets or PATH_HEAD_SDCARD plus the city name; PATH_HEAD_SDCARD ends with
 * "/" so the name is appended directly. Sub-paths start with "/", so plain concatenation works,
 * e.g. "City/default" + PATH_FONT gives "City/default/font/icons.ttf".
 */
public class CityConfig {

    /**Region*/
    public static final String REGION = "other";
    /**Path of icon typeface*/
    public static final String PATH_FONT = "/font/icons.ttf";
    /**Path of text*/
    public static final String PATH_JSON_TEXT = "/json/text.json";
    /**Path of service type list*/
    public static final String PATH_JSON_GOODS_TYPE = "/json/lookup/goods_type.json";
    /**Path of price range list*/
    public static final String PATH_JSON_PRICE_RANGE = "/json/lookup/price_range.json";
    /**Path of weight range list*/
    public static final String PATH_JSON_WEIGHT_RANGE = "/json/lookup/weight_range.json";
    /**Path of description*/
    public static final String PATH_CONFIG_DESCRIPTION = "/description.json";
    /**Path of default images*/
    public static final String PATH_IMG_BG_DEFAULT = "/img/bg/default";
    /**Path of current images*/
    public static final String PATH_IMG_BG = "/img/bg";
    /**Path of description of images*/
    public static final String PATH_IMG_BG_DESCRIPTION = "/img/bg/description.json";
    /**SDCard path*/
    public static final String PATH_HEAD_SDCARD =  Environment.getExternalStorageDirectory() + "/bbt_user/City/";
    /**Default path*/
    public static final String PATH_HEAD_DEFAULT = "City/default";
}
