package com.oblanix.user.config;

/**
 * 运行、调试配置
 */
public class DebugConfig {

	//是否调试模式
	public static boolean isDebug = false;
	
	//是否开启地图调试模式
	public static boolean isDebug_Map = false;
}
