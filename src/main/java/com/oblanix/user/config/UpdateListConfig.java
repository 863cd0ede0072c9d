package com.oblanix.user.config;

/**
 * 下拉跟新的策略
 */
public class UpdateListConfig {

	/** 多久能执行一次下拉更新 */
	public static final int UPDATE_EVERY_MINUTE = 2;
	
	
	/** 上次刷新的时间 */
	public static long lastUpdateTime = 0;
	
	
	/** 请求列表数据,最小页码 */
	public static final String REQUEST_PAGE_COUNT_MIN = "10";
	
	/** 请求列表数据,最大页码,能获取的最大页码 */
	public static final String REQUEST_PAGE_COUNT_MAX = "50";
}
