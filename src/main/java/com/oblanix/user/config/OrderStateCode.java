package com.oblanix.user.config;

/**
 * 跑腿订单状态码
 */
public class OrderStateCode {

	/** 订单尚未支付 */
	public static final String STATE_RECEIPT = "user_receipt";
	/** 用户主动取消订单 */
	public static final String STATE_CANCEL = "user_cancel";
	/** 用户可对订单进行评论和支付 */
	public static final String STATE_REVIEW = "user_review";
	/** 订单已处理,可以执行删除等操作 */
	public static final String STATE_OVER = "over";

}
