package com.oblanix.user.config;

/**
 * 跑腿的服务类型
 */
public class WorkType {
	
	/** 代买  */
	public static final String type_buy = "1";
	
	/** 扭送 */
	public static final String type_take = "2";
	
	/** 快递 */
	public static final String type_send = "4";
	
	/** 助手 */
	public static final String type_assit = "5";
}
