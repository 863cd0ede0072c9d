package com.oblanix.user.database;

/**
 * 数据库表名常量。
 */
public class Config {
	/**
	 * 图片上传表名
	 */
	public static final String TABLE_IMG_UPLOAD = "img_upload";
}
