/*
 * Holds the endpoint strings the app uses for server calls, all as static fields with no methods.
 * Most values are bare paths such as User/login with no scheme or host. The hosts live in the
 * non-final fields URL_API_HOST and WEB_URL_API_HOST, while the maps, image and global config
 * entries are complete addresses. Several constants share a value, so editing one leaves its twin
 * unchanged. Only static members exist, so the Serializable marker gives instances no state to
 * write.
 */
package com.oblanix.user.network;

import java.io.Serializable;

/**
 * 接口常量
 *
 */
public class URLs implements Serializable {

    /**
     * 获取app下载地址
     */
    public static final String VERSION_CHECK = "Version/get_info";
    /**
     * 谷歌api路径
     */
    public static final String GOOGLE_GEO_LOCATE = "https://maps.googleapis.com/maps/api/geocode/json?";
    /**
     * Like the geocode entry, this ends with a question mark so query parameters can be appended
     * directly.
     */
    public static final String GOOGLE_NEARBY_SEARCH = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
    /**
     * Points at the directions endpoint, and its query string goes after the trailing question
     * mark.
     */
    public static final String GOOGLE_WALKlINE_SEARCH = "https://maps.googleapis.com/maps/api/directions/json?";

    /**
     * 谷歌关键字搜索地址
     */
    public static final String GOOGLE_KEYWORD_SEARCH = "https://maps.googleapis.com/maps/api/place/textsearch/json?";

    /**
     * 账号
     */
    public static final String USER_INFO = "User/info";
    public static final String USER_LOGIN = "User/login";
    public static final String USER_LOGOUT = "User/logout";
    
    public static final String VISITOR_GET = "User/create_tmp_open_im_account";
    
    
    public static final String USER_UPDATE_INFO = "User/update_user_info";
    /**
     * Same path as CLEAR_HIS_ADD below; changing one does not change the other.
     */
    public static final String USER_TRUNCATE_ADDRESS = "User/truncate_address";
    /**
     * Same path as SET_USER_ADD below.
     */
    public static final String USER_SAVE_USER_ADDRESS = "User/save_user_address";
    /**
     * Same path as SET_USER_ADD_TAKE below.
     */
    public static final String USER_SAVE_USER_SEND_ADDRESS = "User/save_user_send_address";
    //获取手机短信验证码
    public static final String VCODE_REGISTER = "Vcode/register";
    //获取手机短信验证码(用于登录)
    public static final String VCODE_LOGIN = "Vcode/login";
    //手机验证码注册
    public static final String USER_REGISTER = "User/register";
    //GCM Token注册
    public static final String USER_PUSH_REGISTER = "Push/user_android_push";
    // 更换头像
    public static final String USER_UPDATE_AVATAR = "User/update_avatar";

    
    /**
     * Callback paths for two payment channels; the KM pair below use the same controllers with a
     * kmit_notify action instead.
     */
    public static final String ALI_NOTIFY_URL = "AlipayCallBack/notify";
    public static final String WEIXIN_NOTIFY_URL = "WxPay/notify";

    public static final String KM_ALI_NOTIFY_URL = "AlipayCallBack/kmit_notify";
    public static final String KM_WEIXIN_NOTIFY_URL = "WxPay/kmit_notify";
    
    /**
     * 发单
     */
    public static final String BUY_INFO_CONFIRM = "Order/user_confirm_price";
    public static final String TAKE_INFO_CONFIRM = "Order/user_confirm_goods";
    /**
     * Begins with a slash, unlike its neighbours; SEARCH_RECOMMEND and SEARCH_HOT do the same.
     */
    public static final String CANCLE_OREDER = "/Order/cancel";
    /**
     * Each SUb_ constant targets a separate add action, one per order kind: buy, send, express and
     * assistant.
     */
    public static final String SUb_BUY_ORDER = "Order/buy_add";
    public static final String SUb_TAKE_ORDER = "Order/send_add";
    public static final String SUb_EXPRESS_ORDER = "Order/express_add";
    public static final String SUb_ASSITANT = "OrderAssistant/add";
    public static final String SHOP_ORDER_ACCOUT = "Order/shop_add";

    
    /**
     * 商家
     */
    public static final String SHOP_LIST_SCENE = "Shop/user_sence_merchant_list";
    public static final String SHOP_LIST_PRODUCT = "Shop/product_tag_merchant_list";
    public static final String SHOP_RECOMMEND_LIST = "Shop/recommend_merchant";
    public static final String SHOP_HOME_RECOMMEND = "Shop/home";
    public static final String SHOP_TYPE = "Shop/category";
    public static final String SHOP_MERCHANT_INFO = "Shop/merchant_info";
    public static final String SHOP_MERCHANT_CATEGORY = "Shop/merchant_category";
    public static final String SHOP_PRODUCT_LIST = "Shop/product_list";
    public static final String SHOP_PRODUCT_DETAIL = "Shop/product_detail";
    public static final String SHOP_CHECK_PRODUCTS = "Shop/check_products";
    public static final String SHOP_RECOMMEND_PRODUCT = "Shop/recommend_product";

    /**
     * A plain list action, separate from the scene and product tag lists above.
     */
    public static final String SHOP_LIST = "Shop/list";



    /**
     * 检查是否无单返现
     */
    public static final String PAY_NO_COUNT = "AvailCallBack/notify";
    /**
     * 查看订单
     */
    public static final String ORDER_INFO = "Order/info";
    public static final String GET_BUY_DATA = "Amount/get_buy_data";
    /**
     * Go by the value, not the name: GET_TAKE_DATA points at get_send_data and GET_SEND_DATA at
     * get_express_data.
     */
    public static final String GET_TAKE_DATA = "Amount/get_send_data";
    public static final String GET_SEND_DATA = "Amount/get_express_data";
    /**
     * The _HIS constants read plain history lists, and the _TAG ones read the has_type variants of
     * the same lists.
     */
    public static final String GET_SEND_HIS = "User/get_user_send_address";
    public static final String GET_SEND_HIS_TAG = "User/get_user_send_address_has_type";
    public static final String GET_USER_ADD_BUY_HISTORY = "User/get_user_buy_address";
    public static final String GET_USER_ADD_BUY_TAG = "User/get_user_buy_address_has_type";
    /**
     * Despite SEND in their names, these two read the plain user address lists, while send
     * addresses come from GET_SEND_HIS.
     */
    public static final String GET_USER_ADD_SEND_HISTORY = "User/get_user_address";
    public static final String GET_USER_ADD_SEND_TAG = "User/get_user_address_has_type";
    //获取已经购买的商品数据
    public static final String SHOP_SERVICE_DATA = "Amount/get_shop_data";
    /**
     * Saves a buy address; the user, send and receipt address writes follow below.
     */
    public static final String SET_ADD_BUY_NORML="User/save_user_buy_address";

    public static final String SET_ADD_TYPE="User/set_address_type";

    /**
     * Same value as USER_TRUNCATE_ADDRESS.
     */
    public static final String CLEAR_HIS_ADD="User/truncate_address";
    public static final String SET_GETBILL_ADD="User/save_user_receipt_address";
    public static final String SET_USER_ADD="User/save_user_address";
    public static final String SET_USER_ADD_TAKE="User/save_user_send_address";
    /**
     * 我的订单
     */
    public static final String ORDER_USER_LIST = "Order/user_order_list";
    public static final String GET_TAKSKER_LBS = "Order/tasker_lbs";
    public static final String GET_COUPON = "Coupon/use_coupon_code";
    public static final String LOOKUP = "Lookup/get";
    public static final String DEL_ORDER = "Order/user_del";
    public static final String NOPAY_RECEIPT = "Order/user_nopay_receipt";
    public static final String USER_RECEIPT = "Order/user_receipt";
    public static final String ORDER_REVIEW = "Order/review";

    /**
     * 个人中心
     */

    public static final String MY_INFO = "my/info";
    /**
     * This group uses short lower-case paths without a controller prefix, unlike the API paths
     * above.
     */
    public static final String MY_COUPON = "coupon";
    /**
     * Nested under my/info, the same prefix as MY_INFO.
     */
    public static final String MY_QR_CODE = "my/info/qr_code";
    public static final String MY_SHARE = "share";
    public static final String MY_REWARD = "my/reward";
    public static final String REWARDS_PUNISHMENT = "my/rewards_punishment";
    public static final String MY_NOTIFICATION = "my/notification";
    public static final String MY_CS = "cs";
    public static final String MY_HANDBOOK = "my/handbook";
    public static final String MY_ABOUT = "about";


    /**
     * 我的account
     */

    public static final String MY_ACCOUNT = "my/account";
    public static final String USER_GET_SHARE_CODE = "User/get_share_code";
    public static final String USER_ACCOUNT_FROZEN_FLOW = "User/account_frozen_flow";
    /**
     * Removes one address chosen by id.
     */
    public static final String USER_DEL_ADDRESS = "User/del_address_by_id";
    /**
     * 我的评价
     */

    public static final String RATEING = "my/rate/";

    /**
     * banner广告
     */
    public static final String GET_ADS_LIST = "promotion/list";
    /**
     * Ad detail comes from the OrderCustom controller, not from the promotion path above it.
     */
    public static final String GET_ADS_DETAIL = "OrderCustom/get";
    /**
     * A full web address whose fragment ends in a slash, so an id can be appended directly; it is
     * not joined to the API host.
     */
    public static final String PROMOTION_LIST = "http://dev.wap.app.example/0.1.70/#/promotion/list/";


    /**
     * 用户账号余额查询
     */
    public static final String GET_USER_COUNT = "User/account_info";

    /**
     * Same value as ORDER_PRICELIST_TNC.
     */
    public static final String CHARGE_WEB = "pricelist";

    /**
     * ADS and ADS_LIST both sit under Promo, unlike GET_ADS_LIST, which uses the lower-case
     * promotion path.
     */
    public static final String ADS = "Promo/list";

    public static final String ADS_LIST = "Promo/user_event";

    public static final String STAT_USER_HOME="Stat/user_home";
    public static final String VOTE_CITY="Event/vote_city";
    public static final String REGISTER_HOME="register";
    public static final String COUPON_LIST = "Coupon/list";

    public static final String PAYMENT_ORDER="Payment/payment_order";
    public static final String PAYMENT_FIAL="Payment/payment_fail";

    public static final String NEARBY_TASKER = "Stat/get_near_tasker_list";

    /**
     * Page size kept as the string 9, so it can go straight into a string parameter map.
     */
    public static final String REQUEST_PAGE_COUNT = "9";

    private static final String URL_VERSION = "1.3.15";

    public static final String WEATHER_INDEX = "Weather/index";

    /**
     * 意见反馈
     **/
    public static final String SUGGEST_ADD = "suggest/add";

    public static final String USER_FEEDBACK="User/feedback";

    /**
     * 支票上传资料
     **/
    public static final String UPLOAD_FILE = "Order/user_upload_photo";
    /**
     * Upload paths for photos and audio, both under the Order controller.
     */
    public static final String UPLOAD_AUDIO = "Order/user_upload_audio";

    public static final String USER_NEW_MESSAGE_NUM="Message/user_new_message_num";

    //免费上会的按钮控制接口
    public static final String Show_TIPS_OR_NOT="Order/check_show_tips";

    //查看订单修改话费
    public static final String VXT_UPDATE_PRICE="VxtOrder/update_price";

    public static final String GET_CANCLE_REASON="Order/get_cancel_type";

    /**
     * Single-character separator between a host and the paths here, most of which do not start
     * with one.
     */
    public static final String URL_SPLITTER = "/";

    private final static String URL_UNDERLINE = "_";

    /**
     * Scheme prefixes without a host; HTTP + HOST_FILE forms the image host address.
     */
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String HOST_FILE = "img.app.example";
    /**
     * Spelled out in full, it equals HTTP + HOST_FILE + URL_SPLITTER + upload.
     */
    public static final String URL_API_IMG_HOST = "http://img.app.example/upload";
    /**
     * Complete addresses with their own version segment, so they can be fetched before
     * URL_API_HOST is set; one is for development and one for release.
     */
    public static final String URL_GLOBAL_CONFIG_DEV = "https://devglobalapi.app.example/1.3.26/GlobalConfig/get_info";
    public static final String URL_GLOBAL_CONFIG_RELEASE = "https://globalapi.app.example/1.3.26/GlobalConfig/get_info";

    /**
     * api主机地址
     */
    public static String URL_API_HOST;

    /**
     * URL_API_HOST above and this field are neither final nor initialised, so both hold null until
     * assigned at run time.
     */
    public static String WEB_URL_API_HOST;

    /**
     * ORDER_ABOUT_TNC and REGISTER_PROTOCOL hold the same path, as do ORDER_PRICELIST_TNC and
     * CHARGE_WEB.
     */
    public static final String ORDER_ABOUT_TNC = "about/tnc";
    public static final String ORDER_PRICELIST_TNC = "pricelist";
    public static final String REGISTER_PROTOCOL = "about/tnc";
    public static final String REGISTER_PRIVACY = "about/privacy";
    public static final String REPORT_HISTORY = "order/report/history";
    /**
     * These three share the about/faq prefix, as do the two at the end of the payment group.
     */
    public static final String WEB_PRICE = "about/faq/items_price_range";
    public static final String WEB_TAKE = "about/faq/wheretogetreceipt";
    public static final String WEB_TYPE = "about/faq/goods_type";
    //付款方式介绍接口
    public static String WEB_URL_PAYPAL = "PayPal/setExpressCheckout";
    /**
     * These payment entries, and the one above them, are static but not final, so any code can
     * reassign them.
     */
    public static String WEB_URL_PAYDOLLAR = "PayDollar/gotopay";
    public static String WEB_URL_UNION = "CcbUnionPay/gotopay";
    public static final String PAYMENT_SERVICE_TNC = "about/faq/payment_service_tnc";
    public static final String PRODUCT_TOTAL = "about/faq/product_total";

    /**
     * VX T
     */
    public static final String VXT_DISTRICT_LIST = "VxtDistrict/list";

    /**
     * The VXT order actions share the VxtOrder controller, while district list and view use
     * VxtDistrict.
     */
    public static final String VXT_GET_TIME = "VxtOrder/get_est";
    public static final String VXT_CREATE_ORDER = "VxtOrder/add";
    public static final String VXT_DISCOUNT_PRICE = "VxtOrder/get_discount_price";
    public static final String VXT_CANCEL_ORDER = "VxtOrder/cancel";
    public static final String VXT_ORDER_LIST = "VxtOrder/user_list";

    public static final String VXT_ORDER_DETAIL = "VxtOrder/info";
    public static final String VXT_DISTRICT_DETAIL = "VxtDistrict/view";
    /**
     * Separate from ORDER_REVIEW, which targets the general Order controller.
     */
    public static final String VXT_ORDER_REVIEW = "VxtOrder/review";

    /**
     * 搜索
     */
    public static final String SEARCH_RECOMMEND = "/Search/recommend_merchant";

    /**
     * Like SEARCH_RECOMMEND, this begins with a slash.
     */
    public static final String SEARCH_HOT = "/Search/hot";

    /**
     * Home page listing and service tag paths under UserV3Index; unlike the rest, these constant
     * names use mixed case.
     */
    public static final String HomePageData = "UserV3Index/main_listing";
    public static final String HotTag       = "UserV3Index/service_listing";


}
