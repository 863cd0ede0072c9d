package com.oblanix.user.map;

/**
 * 地图配置设置
 */
public class BBTMapConfig {
	
	/** 百度地图接口 */
	public static final int PROVIDER_BAIDU = 2;
	
	/** android-手机系统地图接口 */
	public static final int PROVIDER_SYSTEM = 1;
	
	/** 高德地图接口 */
	public static final int PROVIDER_GAODE = 3;

}
