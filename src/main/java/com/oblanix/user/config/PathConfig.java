/*
 * Directory paths for logs, cache and resources. The root and bg paths are built from
 * PATH_RESOURCE once, when the class loads.
 */
package com.oblanix.user.config;

/**
 * app路径配置
 */
public class PathConfig {

	public static String PATH_LOG = "/bbt_user/Log";
	public static String PATH_CACHE = "/bbt_user/Cache";
	public static String PATH_RESOURCE = "/bbt_user/Resource";
	public static String PATH_RESOURCE_ROOT = PathConfig.PATH_RESOURCE + "/android_user";
	public static String PATH_RESOURCE_BG = PathConfig.PATH_RESOURCE + "/android_user/img/bg";

}
