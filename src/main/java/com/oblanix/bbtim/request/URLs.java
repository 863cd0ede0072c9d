/*
 * Holds string constants for the delivery backend: scheme prefixes, host names, absolute
 * endpoints, and relative endpoint paths grouped by area such as orders, tasker account,
 * registration and the personal menu. Two API base fields are mutable and start null; everything
 * else is a compile-time constant.
 */
package com.oblanix.bbtim.request;

import java.io.Serializable;

/**
 * Serializable has no effect on these values, because Java serialization skips static fields and
 * the class has no instance fields.
 */
public class URLs implements Serializable {
	
	/**
	 * Kept as the String "5" rather than an int.
	 */
	public static final String REQUEST_PAGE_COUNT = "5";
	/**
	 * Separator between path segments; the relative paths below carry no leading slash.
	 */
	public static final String URL_SPLITTER = "/";
	private static final String URL_UNDERLINE = "_";
	/**
	 * Scheme prefixes that include the :// separator, for use before the bare host names below.
	 */
	public static final String HTTPS = "https://";
	public static final String HTTP = "http://";

	private static final String URL_VERSION = "0.1.48";

	/**
	 * Non-final and null until some code assigns them; unlike HOST, they are not constants.
	 */
	public static String URL_API_HOST;// api请求地址
	public static String WEB_URL_API_HOST;// web地址
	/**
	 * A full URL with scheme and path, unlike HOST_FILE, which is the bare host name.
	 */
	public static final String URL_API_IMG_HOST = "http://img.deliveryapp.example/upload";// 上传图片请求地址

	/**
	 * Bare host names without scheme or trailing slash; HOST and HOST_DEV differ only in their
	 * first label.
	 */
	public static final String HOST = "release.api.deliveryapp.example";
	public static final String HOST_DEV = "dev.api.deliveryapp.example";
	public static final String HOST_FILE = "img.deliveryapp.example";
	public static final String WEB_HOST_FILE = "release.wap.tasker.deliveryapp.example";

	/**
	 * Absolute endpoint of an external translation service, outside this backend.
	 */
	public static final String BAIDU_TRANSLATE = "http://api.fanyi.baidu.com/api/trans/vip/translate";

	/**
	 * Complete URLs with their own version segment; release and dev differ only in the host.
	 */
	public static final String URL_GLOBAL_CONFIG_RELEASE = "http://global.api.deliveryapp.example/1.3.26/GlobalConfig/get_info";//global config get
	public static final String URL_GLOBAL_CONFIG_DEV = "http://dev.global.api.deliveryapp.example/1.3.26/GlobalConfig/get_info";//global config get
	//order  add & cancel & info & evaluate
	public static final String ORDER_SEND = "Order/send_add";
	public static final String ORDER_BUY = "Order/buy_add";
	public static final String ORDER_CANCEL = "Order/cancel";
	public static final String ORDER_INFO = "Order/info";
	public static final String ORDER_EVALUATE = "Order/evaluate";
	//tasker order list & accept & send to user & get distribute & cancel
	public static final String ORDER_TASKER_LIST = "Order/tasker_order_list";
	public static final String ORDER_TASKER_ACCEPT_APPOINTMENT = "Order/tasker_accept_appointment";
	public static final String ORDER_RESEND_RECEIPT_PASSWORD = "Order/resend_receipt_password";
	public static final String ORDER_PASSWORD_RECEIPT = "Order/password_receipt";
	public static final String ORDER_ACCEPTE = "Order/tasker_accept";
	public static final String ORDER_TASKER_APPOINTMENT_ORDER_LIST = "Order/tasker_appointment_order_list";
	public static final String ORDER_TASKER_GET_DISTRIBUTE = "Order/tasker_get_distribute";
	public static final String TASKER_MISSED = "Order/tasker_missed";
	public static final String ORDER_GET_DISTRIBUTE_ORDER_DATA = "Order/get_distribute_order_data";
	public static final String ORDER_CONFIRM_PRICE = "Order/user_confirm_price";
	/**
	 * Same path as ORDER_ABNORMAL, so both constants address one endpoint.
	 */
	public static final String ORDER_APPEAL = "Order/appeal";
	public static final String ORDER_UPDATE_PRICE = "Order/tasker_update_price";
	public static final String ORDER_UPDATE_GOODS = "Order/tasker_update_goods";
	public static final String TASKER_REJECT_CANCEL = "Order/tasker_reject_cancel";
	public static final String TASKER_AGREE_CANCEL = "Order/tasker_agree_cancel";
	/**
	 * A separate tasker_update_goods_price path, distinct from both ORDER_UPDATE_PRICE and
	 * ORDER_UPDATE_GOODS.
	 */
	public static final String UPDATE_PRICE = "Order/tasker_update_goods_price";
	//tasker info & work state & online or offline & logout & update token & location
	public static final String TASKER_INFO = "Tasker/info";
	public static final String TASKER_ONLINE = "Tasker/online";
	public static final String TASKER_OFFLINE = "Tasker/offline";
	public static final String TASKER_REGISTER = "Tasker/register";
	public static final String TASKER_LOGIN = "Tasker/login";
	public static final String TASKER_LOGOUT = "Tasker/logout";
	public static final String TASKER_UPDATE_TOKEN = "Tasker/update_token";
	public static final String TASKER_UPDATE_LBS = "Tasker/update_lbs";
	public static final String TASKER_WORK_STATE = "Tasker/get_work_state";
	//VCODE
	public static final String VCODE_REGISTER = "Vcode/register";
	public static final String VCODE_LOGIN = "Vcode/login";
	//Version get info
	public static final String VERSION_CHECK = "Version/get_info";
	//order track  add & list
	public static final String ORDER_ADD_TRACK = "Order/add_track";
	public static final String ORDER_LIST_TRACK = "Order/list_track";
	//tasker push register
	public static final String TASKER_PUSH_REGISTER = "Push/tasker_android_push";
	//tasker push delivery, upload file
	public static final String TASKER_PUSH_DELIVERY = "Order/tasker_push_delivery";
	public static final String UPLOAD_FILE = "Order/tasker_upload_photo";
	/**
	 * The same path that MessageApi.uploadUserPhoto writes out by hand, with a version prefix.
	 */
	public static final String UPLOAD_FILE_IM = "Order/user_upload_photo";
	//Homepage Menu Category
	public static final String HOMEPAGE_MSG = "Message/tasker_home";
	public static final String HOMEPAGE_ORDER = "Stat/tasker_home";
	/**
	 * The my/, suggest/, share and register paths are lower-case, unlike the capitalised Order/
	 * and Tasker/ paths.
	 */
	public static final String MY_INFO = "my/info";
	public static final String MY_QR_CODE = "my/info/qr_code";
	public static final String MY_ACCOUNT = "my/account";
	public static final String MY_HANDBOOK = "my/handbook";
	public static final String MY_NOTIFICATION = "my/notification";
	public static final String SUGGEST_ADD = "suggest/add";
	public static final String MY_SHARE = "share";
	public static final String ORDER_ABNORMAL_ITEM = "Lookup/get";
	/**
	 * Duplicates ORDER_APPEAL; ORDER_ABN is the separate Order/get_appeal_type path.
	 */
	public static final String ORDER_ABNORMAL = "Order/appeal";
	public static final String ORDER_ABN = "Order/get_appeal_type";
	public static final String REPORT_HISTORY = "order/report/history";
	public static final String REWARDS_PUNISHMENT = "my/rewards_punishment";
	public static final String MY_REWARD = "my/reward";
	public static final String ORDER_UPDATE_STATE = "Order/tasker_update_state";
	public static final String ORDER_TASKER_TAKE_PHOTO = "Order/tasker_take_photo";
	/**
	 * A single camelCase segment with no slash, unlike the other paths.
	 */
	public static final String ORDER_COMPLETE_EXPLAIN = "completeExplain";
	public static final String SCAN_ACCPEPT = "Order/tasker_scan_accept";
	public static final String SCAN_CARR_ACCPEPT = "Order/tasker_carr_scan_accept";
	public static final String REGISTER_PROTOCOL = "register/tnc";
	public static final String REGISTER_HOME = "register";
	public static final String REGISTER_HOME_TABLE = "register/home";
	public static final String REGISTER_HOME_STATUS = "register/status";
	/**
	 * Contains an ampersand; it is a literal path character here, but in a query string it would
	 * separate parameters.
	 */
	public static final String REGISTER_HOME_TABLE_BROWSER = "atow/register&home";
	public static final String ADD_TIMETABLE = "Tasker/add_timetable";
	public static final String INFO_SUBMIT = "Tasker/insert_details";
	public static final String INFO_STATUE = "Tasker/get_mon_status";

	/**
	 * Shares the Lookup/ prefix with ORDER_ABNORMAL_ITEM's Lookup/get.
	 */
	public static final String LOOKUP_MORE = "Lookup/get_more";
}
