/*
 * Collects relative resource paths and directory names for description, font, background, lookup
 * JSON and city files.
 */
package com.oblanix.user.assets;

import android.os.Environment;

/**
 * Most paths here begin with a slash, while OTHER_DIR and CITY_DEFAULT_DIR do not, so code joining
 * them must supply separators accordingly.
 */
public class FilePaths {
    /**
     *其他
     */

    public static final String OTHER_DIR="other";

    /**
     * 描述文件与图标字体文件
     */
    public static final String DESCRIPTION_FILE = "/description.json";
    public static final String ICON_FONT_FILE  = "/font/iconfont.ttf";

    /**
     * 背景图片 dir
     */
    public static final String BG_IMAGE_DIR = "/img/bg";
    public static final String DEFAULT_BG_DIR = "/img/bg/default";
    public static final String BG_DESCRIPTION_FILE = "/img/bg/description.json";

    /**
     *json文件夹下文件名
     */
    public static final String GOODS_TYPE_FILE = "/json/lookup/goods_type.json";
    public static final String PRICE_RANGE_FILE = "/json/lookup/price_range.json";
    public static final String WEIGHT_RANGE_FILE = "/json/lookup/weight_range.json";
    public static final String TEXT_FILE = "/json/text.json";

    public static final String BBTO_REGION_FILE = "/json/bbto_region.json";
    public static final String REGIONS_FILE = "/json/regions.json";

    /**
     *城市资源目录
     */
    public static final String CITY_DEFAULT_DIR = "City/default";
    /**
     * Computed once from the external storage root when the class loads, and unlike the other
     * directory constants it ends with a slash.
     */
    public static final String CITY_STORAGE_DIR = Environment
            .getExternalStorageDirectory() + "/bbt_user/City/";


}
