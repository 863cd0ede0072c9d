/*
 * Integer codes for order types and order statuses. Each order type has its statuses in its own
 * hundred block: buy 200s, send 300s, merchant 400s, express 500s, work 600s. Statuses from 900 to
 * 999 are shared by all types, with OVER at 999 closing the range.
 */
package com.oblanix.user.common;

public class OrderStatue {
    
	/**
	 * Type code n pairs with the status block that starts at (n+1)*100. For example,
	 * ORDER_TYPE_EXPRESS 4 pairs with EXPRESS_USER_CREATE_ORDER 500.
	 */
	public static final int ORDER_TYPE_BUY = 1;
	public static final int ORDER_TYPE_SEND = 2;
	public static final int ORDER_TYPE_MERCHANT = 3;
	public static final int ORDER_TYPE_EXPRESS = 4;
	public static final int ORDER_TYPE_WORK = 5;
	
	//购买订单状态：用户创建订单状态值为 200 到 210
	public static final int BUY_USER_CREATE_ORDER = 200;
	/**
	 * In every block the first status is the order's creation and the next is paying the service
	 * price, for example 200 and 201.
	 */
	public static final int BUY_USER_PAY_SERVICE_PRICE = 201;
	public static final int BUY_SYSTEM_DISTRIBUTE = 202;
	public static final int BUY_TASKER_ACCEPT = 203;
	public static final int BUY_TASKER_GOTO_BUY = 204;
	public static final int BUY_TASKER_BUY_DELIVERY = 205;
	public static final int BUY_TASKER_UPDATE_PRICE = 206;
	public static final int BUY_USER_CONFIRM_PRICE = 207;
	public static final int BUY_TASKER_EXPRESS = 208;
	public static final int BUY_TASKER_WILL_DELIVERY = 209;
	public static final int BUY_USER_PAY_ITEMS_PRICE = 210;

	//送货订单状态，用户创建订单状态值为300到399
	public static final int SEND_USER_CREATE_ORDER = 300;
	/**
	 * Send codes run without gaps from 300 to 310, one more than the buy block.
	 */
	public static final int SEND_USER_PAY_SERVICE_PRICE = 301;
	public static final int SEND_SYSTEM_DISTRIBUTE = 302;
	public static final int SEND_TASKER_ACCEPT = 303;
	public static final int SEND_TASKER_GOTO_GET_RECEIPT = 304;
	public static final int SEND_TASKER_GET_RECEIPT = 305;
	public static final int SEND_TASKER_GOTO_RECEIVE = 306;
	public static final int SEND_TASKER_SEND_DELIVERY = 307;
	public static final int SEND_TASKER_UPDATE_GOODS = 308;
	public static final int SEND_USER_CONFIRM_GOODS = 309;
	public static final int SEND_TASKER_WILL_DELIVERY = 310;

	//商家订单状态，用户创建订单状态值为400到499
	public static final int MERCHANT_USER_CREATE_ORDER = 400;
	/**
	 * The merchant and express blocks use the same seven step names at the same offsets, so 403
	 * and 503 both mean the tasker accepted.
	 */
	public static final int MERCHANT_USER_PAY_SERVICE_PRICE = 401;
	public static final int MERCHANT_SYSTEM_DISTRIBUTE = 402;
	public static final int MERCHANT_TASKER_ACCEPT = 403;
	public static final int MERCHANT_TASKER_GOTO_RECEIVE = 404;
	public static final int MERCHANT_TASKER_TAKE_PHOTO = 405;
	public static final int MERCHANT_TASKER_WILL_DELIVERY = 406;
	//快递订单状态，用户创建订单状态值为500到599
	public static final int EXPRESS_USER_CREATE_ORDER = 500;
	public static final int EXPRESS_USER_PAY_SERVICE_PRICE = 501;
	public static final int EXPRESS_SYSTEM_DISTRIBUTE = 502;
	public static final int EXPRESS_TASKER_ACCEPT = 503;
	public static final int EXPRESS_TASKER_GOTO_RECEIVE = 504;
	public static final int EXPRESS_TASKER_TAKE_PHOTO = 505;
	public static final int EXPRESS_TASKER_WILL_DELIVERY = 506;
	//兼职订单状态，用户创建订单状态值为600到699
	public static final int WORK_USER_CREATE_ORDER = 600;
	/**
	 * The work block has only two statuses, 600 and 601.
	 */
	public static final int WORK_USER_PAY_SERVICE_PRICE = 601;

	//订单完成状态，用户创建订单状态值为900到999
	public static final int USER_RECEIPT = 900;
	/**
	 * Shared codes run without gaps from 900 to 911. They cover receipt, review, cancel requests
	 * and replies from either side, and customer-service steps, then jump to OVER at 999.
	 */
	public static final int USER_REVIEW = 901;
	public static final int USER_CANCEL = 902;
	public static final int USER_APPLY_CANCEL = 903;
	public static final int TASKER_AGREE_CANCEL = 904;
	public static final int TASKER_REJECT_CANCEL = 905;
	public static final int TASKER_APPLY_CANCEL = 906;
	public static final int USER_AGREE_CANCEL = 907;
	public static final int USER_REJECT_CANCEL = 908;
	public static final int CS_JOIN = 909;
	public static final int CS_RESLOVE = 910;
	public static final int TASKER_PASSWORD_RECEIPT = 911;
	public static final int OVER = 999;
}
