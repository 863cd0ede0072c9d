/*
 * Models one errand order as shown to the user and builds it from server JSON. The static parse
 * reads a full order object and fills the fields through their setters, using type_id to decide
 * which address keys and extra fields to read. parseAds builds a smaller entity from an "order"
 * object plus a "readonly" list. Most values are kept as strings, just as sent, and optional keys
 * fall back to defaults such as "0" or an empty string. isBeforeDistribute reads state, so state
 * must be set by parse or setState before it is called.
 */
package com.oblanix.user.network.Entity;

import android.text.TextUtils;

import com.oblanix.user.KMApplication;
import com.oblanix.user.base.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyOrderEntity extends BaseEntity {
    private String order_id;
    private String type_id;
    private String user_id;
    private String user_coupon_id;
    private String user_pay_amount;
    private String remark_text;
    private String remark_audio;
    private String distance;
    private String service_price;
    private String state_code;
    private String state;
    private String usetime;
    private String addtime;
    private String name;
    private String goods_type;
    private String goods_type_txt;
    private String estimate_delivery_time;
    /**
     * Starts as "0". parse overwrites it only for type 1 orders, and then with an empty string
     * when the "deposit" key is missing, so every other order type keeps "0".
     */
    private String deposit = "0";
    private String paid_amount;
    private String discount_amount;
    private String total_amount;
    /**
     * Both photo arrays stay null rather than empty when the server sends no photos, because parse
     * sets them only for non-empty arrays.
     */
    private String[] user_photos;
    private String[] tasker_photos;
    private String remark_goods;
    private String delivery_time;

    private String username;
    private String userphone;

    /**
     * Set by parse from the optional "tasker" object through VxtOrderDetail_Tasker.parse, which
     * receives null when the key is absent.
     */
    private VxtOrderDetail_Tasker tasker;

    private String items_price;
    /**
     * 价格范围描述
     */
    private String items_price_range;
    /**
     * 价格范围索引
     */
    private String items_price_range_id;
    //coupon info
    private Coupon coupon_info;


    //location info
    private AddDetail wheretobuy;
    /**
     * Together with wheretobuy, holds the two ends of the order. parse fills both for types 1 to
     * 4, reading the start from "wheretobuy" for type 1 and from "wheretosend" for types 2, 3 and
     * 4, while parseAds uses "endpoint" and "startpoint". For any other type both stay null.
     */
    private AddDetail destination;
    /**
     * Read with getString only for type 2 orders, so a type 2 object without "is_receipt" makes
     * parse throw. Other types leave it null.
     */
    private String is_receipt;

    private StateContent stateContent;
    /**
     * A plain flag with no effect inside this class. parse never sets it, so new entities start
     * false.
     */
    private boolean dirty;

    public boolean getDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getType_id() {
        return type_id;
    }



    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_coupon_id() {
        return user_coupon_id;
    }

    public void setUser_coupon_id(String user_coupon_id) {
        this.user_coupon_id = user_coupon_id;
    }

    public String getUser_pay_amount() {
        return user_pay_amount;
    }

    public void setUser_pay_amount(String user_pay_amount) {
        this.user_pay_amount = user_pay_amount;
    }

    public String getRemark_text() {
        return remark_text;
    }

    public void setRemark_text(String remark_text) {
        // The literal text "null" is stored as an empty string and any other value is kept as is,
        // so the screen can show the remark directly. The argument must be non-null, since equals
        // is called on it.
        if(remark_text.equals("null")){
            this.remark_text = "";
        }else{
            this.remark_text = remark_text;
        }
    }

    public String getService_price() {
        return service_price;
    }

    public void setService_price(String service_price) {
        this.service_price = service_price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark_audio() {
        return remark_audio;
    }

    public void setRemark_audio(String remark_audio) {
        this.remark_audio = remark_audio;
    }

    public String getState_code() {
        return state_code;
    }

    public void setState_code(String state_code) {
        this.state_code = state_code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getUsetime() {
        return usetime;
    }

    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }

    public String getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    public String getGoods_type_txt() {
        return goods_type_txt;
    }

    public void setGoods_type_txt(String goods_type_txt) {
        this.goods_type_txt = goods_type_txt;
    }

    public String getEstimate_delivery_time() {
        return estimate_delivery_time;
    }

    public void setEstimate_delivery_time(String estimate_delivery_time) {
        this.estimate_delivery_time = estimate_delivery_time;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(String paid_amount) {
        this.paid_amount = paid_amount;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    private String server_time;
    public String[] getUser_photos() {
        return user_photos;
    }

    public void setUser_photos(String[] user_photos) {
        this.user_photos = user_photos;
    }

    public AddDetail getWheretobuy() {
        return wheretobuy;
    }

    public void setWheretobuy(AddDetail wheretobuy) {
        this.wheretobuy = wheretobuy;
    }

    public AddDetail getDestination() {
        return destination;
    }

    public void setDestination(AddDetail destination) {
        this.destination = destination;
    }

    public Coupon getCoupon_info() {
        return coupon_info;
    }

    public void setCoupon_info(Coupon coupon_info) {
        this.coupon_info = coupon_info;
    }

    public String[] getTasker_photos() {
        return tasker_photos;
    }

    public void setTasker_photos(String[] tasker_photos) {
        this.tasker_photos = tasker_photos;
    }

    public String getRemark_goods() {
        return remark_goods;
    }

    public void setRemark_goods(String remark_goods) {
        this.remark_goods = remark_goods;
    }

    public String getItems_price_range() {
        return items_price_range;
    }

    public void setItems_price_range(String items_price_range) {
        this.items_price_range = items_price_range;
    }

    public String getItems_price() {
        return items_price;
    }

    public void setItems_price(String items_price) {
        this.items_price = items_price;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
    }

    public VxtOrderDetail_Tasker getTasker() {
        return tasker;
    }

    public void setTasker(VxtOrderDetail_Tasker tasker) {
        this.tasker = tasker;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserphone() {
        // A non-empty number is passed through KMApplication's getPhoneWithCountryCode before it
        // is returned. Null or an empty string comes back unchanged.
        if(!TextUtils.isEmpty(userphone)){
            return KMApplication.getInstance().getPhoneWithCountryCode(userphone);
        }
        return userphone;
    }
    /**
     * Returns the stored number exactly as parsed, skipping getPhoneWithCountryCode. The flag
     * argument is not read.
     */
    public String getUserphone(boolean flag) {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }




    private String statueStr;
    /**
     * Returns true for any state in either branch: the create, pay-service-price and
     * system-distribute states of the buy, send and express flows; the cancel states; and the
     * customer-service, receipt, review and over states. Any state not listed gives false. For
     * example, "send_system_distribute" and "over" both give true. state must be non-null, since
     * equals is called on getState().
     */
    public boolean isBeforeDistribute(){

        if (getState().equals("buy_user_create_order") || getState().equals("buy_user_pay_service_price") || getState().equals("buy_system_distribute") ||
            getState().equals("send_user_create_order") || getState().equals("send_user_pay_service_price") || getState().equals("send_system_distribute") ||
            getState().equals("express_user_create_order") || getState().equals("express_user_pay_service_price") || getState().equals("express_system_distribute") ||
            getState().equals("user_cancel") ||
            getState().equals("user_apply_cancel") || getState().equals("tasker_agree_cancel")) {
            return true;
        }else if(getState().equals("cs_join")||getState().equals("user_receipt") || getState().equals("over") || getState().equals("user_review") || getState().equals("tasker_reject_cancel") || getState().equals("user_agree_cancel") || getState().equals("user_reject_cancel") || getState().equals("cs_reslove") || getState().equals("cs_re_distribute")){
            return true;
        }else{
            return false;
        }

    }

    public void setStatueStr(String statueStr) {
        this.statueStr = statueStr;
    }

    public String getIs_receipt() {
        return is_receipt;
    }

    public void setIs_receipt(String is_receipt) {
        this.is_receipt = is_receipt;
    }

    public void setStateContent(StateContent stateContent) {
        this.stateContent = stateContent;
    }

    public StateContent getStateContent() {
        return stateContent;
    }

    /**
     * Builds an entity from a full order object. Keys read with getString, getJSONObject or
     * getJSONArray are required, and a missing one makes the whole call throw JSONException. These
     * include order_id, type_id, cancel_type, user_id, user_coupon_id, the price and time fields,
     * state, user_photos and the user object. Keys read with opt methods fall back to defaults
     * instead.
     */
    public static BuyOrderEntity parse(JSONObject res) throws JSONException {
        BuyOrderEntity entity = new BuyOrderEntity();
        entity.setOrder_id(res.getString("order_id"));
        // Type 1 reads the deposit, the item amount (0 when absent), a merchant id that defaults
        // to "0", and both addresses from "destination" and "wheretobuy".
        if(res.getString("type_id").equals("1")){
            entity.setDeposit(res.optString("deposit"));
            entity.setUser_pay_item_amount(res.optDouble("user_pay_item_amount", 0d));
            entity.setDestination(AddDetail.parse(res.optJSONObject("destination")));
            entity.setWheretobuy(AddDetail.parse(res.optJSONObject("wheretobuy")));
            entity.setMerchant_id(res.optString("merchant_id", "0"));

        }
        // Type 2 sends its start point under "wheretosend" but stores it in the same wheretobuy
        // field, so callers read the start address the same way for every type. This type also
        // requires "is_receipt".
        if(res.getString("type_id").equals("2")){
            entity.setIs_receipt(res.getString("is_receipt"));
            entity.setDestination(AddDetail.parse(res.optJSONObject("destination")));
            entity.setWheretobuy(AddDetail.parse(res.optJSONObject("wheretosend")));
        }

        // Types 3 and 4 read the same two address keys as type 2, without the receipt flag.
        if(res.getString("type_id").equals("3") || res.getString("type_id").equals("4")){
            entity.setDestination(AddDetail.parse(res.optJSONObject("destination")));
            entity.setWheretobuy(AddDetail.parse(res.optJSONObject("wheretosend")));
        }

        // cancel_reason and order_custom_id default to empty strings, while cancel_type is
        // required even on orders that were never cancelled.
        entity.setCancel_reason(res.optString("cancel_reason", ""));
        entity.setCancel_type(res.getString("cancel_type"));
        entity.setCustom_id(res.optString("order_custom_id", ""));
        /**
         * cs编辑订单的日志
         */
        entity.setCs_order_remark(res.optString("cs_order_remark", ""));

        entity.setType_id(res.getString("type_id"));

        entity.setUser_id(res.getString("user_id"));
        entity.setUser_coupon_id(res.getString("user_coupon_id"));
        entity.setUser_pay_amount(res.getString("user_pay_amount"));

        entity.setName(res.getString("name"));
        entity.setWebview_url(res.optString("webview_url", ""));

        entity.setService_price(res.getString("service_price"));
        // Goes through setRemark_text, so a "null" text from the server becomes an empty string.
        entity.setRemark_text(res.getString("remark_text"));
        entity.setRemark_audio(res.getString("remark_audio"));

        entity.setDistance(res.getString("distance"));
        entity.setState_code(res.getString("state_code"));
        entity.setState(res.getString("state"));
        entity.setUsetime(res.getString("usetime"));
        entity.setAddtime(res.getString("addtime"));

        // optString without a fallback yields an empty string when the key is missing.
        entity.setGoods_type(res.optString("goods_type"));
        entity.setGoods_type_txt(res.optString("goods_type_txt"));
        entity.setEstimate_delivery_time(res.getString("estimate_delivery_time"));
        entity.setPaid_amount(res.getString("paid_amount"));
        entity.setDiscount_amount(res.getString("discount_amount"));
        entity.setTotal_amount(res.getString("total_amount"));
        entity.setServer_time(res.getString("server_time"));

        // A user_coupon_id of "0" is treated as having no coupon, so coupon_info stays null. Any
        // other id parses the "coupon" object, and Coupon.parse receives null if that key is
        // absent.
        if(!entity.getUser_coupon_id().equals("0")){
            entity.setCoupon_info(Coupon.parse(res.optJSONObject("coupon")));
        }

        // The review object is optional. Without it, reviewScore stays "0" and review_type stays
        // null. With it, totalscore defaults to "0", and review_type is set only when the array
        // has at least one entry.
        JSONObject reviewJsonobject = res.optJSONObject("review");
            if (reviewJsonobject!=null) {
                entity.setReviewScore(reviewJsonobject.optString("totalscore", "0"));
                entity.setReview_reason(reviewJsonobject.optString("review_reason"));
                JSONArray array = reviewJsonobject.optJSONArray("review_type");
                if(array!=null&&array.length() >0) {
                    String[] reviewArrray = new String[array.length()];
                    for (int k = 0; k < array.length(); k++) {
                        reviewArrray[k] = array.getString(k);
                    }
                    entity.setReview_type(reviewArrray);
                }
            }

        // user_photos is required, but an empty array leaves the field null. For example, [] gives
        // null, while a one-entry array gives a one-element String array.
        JSONArray photosArray = res.getJSONArray("user_photos");
        if (photosArray.length() > 0){
            String[] photos = new String[photosArray.length()];
            for (int i = 0; i < photosArray.length(); i++) {
                photos[i] = photosArray.getString(i);
            }
            entity.setUser_photos(photos);

        }

        // The nested user object and its name and phone are required. The phone is stored raw and
        // gets a country code only when read through getUserphone().
        JSONObject userJsonobject = res.getJSONObject("user");
        entity.setUsername(userJsonobject.getString("name"));
        entity.setUserphone(userJsonobject.getString("phone"));

        entity.setRemark_goods(res.optString("remark_goods"));
        entity.setItems_price_range(res.optString("items_price_range"));
        entity.setItems_price_range_id(res.optString("items_price_range_id"));
        entity.setItems_price(res.optString("items_price"));
        // Type 5 takes its delivery time from "complete_time" and also copies items_price into
        // itemPrice. Every other type reads "delivery_time".
        if(res.getString("type_id").equals("5")){
            entity.setDelivery_time(res.optString("complete_time"));
            entity.setItemPrice(res.optString("items_price"));

        }else{
            entity.setDelivery_time(res.optString("delivery_time"));
        }


        entity.setTasker(VxtOrderDetail_Tasker.parse(res.optJSONObject("tasker")));

        // tasker_photos is optional, and a missing or empty array leaves the field null.
        JSONArray taskerPhotosArray = res.optJSONArray("tasker_photos");
        if(taskerPhotosArray != null && taskerPhotosArray.length() > 0){
            String[] taskerPhotos = new String[taskerPhotosArray.length()];
            for (int j = 0; j < taskerPhotosArray.length(); j++) {
                taskerPhotos[j] = taskerPhotosArray.getString(j);
            }
            entity.setTasker_photos(taskerPhotos);

        }

        // state_content goes through StateContent.parse, which receives null when the key is
        // absent. The top-level "content" text is stored as assitContent and is empty when
        // missing.
        entity.setStateContent(StateContent.parse(res.optJSONObject("state_content")));
        entity.setAssitContent(res.optString("content"));
        return entity;
    }

    /**
     * Filled only when the order carries a review object, so reviewScore keeps "0" and review_type
     * stays null otherwise.
     */
    private String reviewScore = "0";
    private String []review_type = null;
    private String review_reason;

    public String getReviewScore() {
        return reviewScore;
    }

    public void setReviewScore(String reviewScore) {
        this.reviewScore = reviewScore;
    }

    public String[] getReview_type() {
        return review_type;
    }

    public void setReview_type(String[] review_type) {
        this.review_type = review_type;
    }

    public String getReview_reason() {
        return review_reason;
    }

    public void setReview_reason(String review_reason) {
        this.review_reason = review_reason;
    }

    public String getItems_price_range_id() {
        return items_price_range_id;
    }

    public void setItems_price_range_id(String items_price_range_id) {
        this.items_price_range_id = items_price_range_id;
    }

    /**
     * Builds a lighter entity from an object holding an "order" object and a "readonly" array.
     * Only the name, webview url, remarks, goods type, type, photos, addresses and readonly list
     * are set. order_id, state and the prices stay null, so isBeforeDistribute cannot be called on
     * the result.
     */
    public static BuyOrderEntity parseAds(JSONObject res) throws JSONException {
        BuyOrderEntity entity = new BuyOrderEntity();
        JSONObject orderObject = res.getJSONObject("order");
        entity.setName(orderObject.getString("name"));
        entity.setWebview_url(orderObject.optString("webview_url", ""));
        entity.setRemark_text(orderObject.getString("remark_text"));
        entity.setRemark_audio(orderObject.getString("remark_audio"));

        // goods_type and type are read as integers and stored as their decimal text.
        entity.setGoods_type(orderObject.getInt("goods_type") + "");
        entity.setGoods_type_txt(orderObject.getString("goods_type_txt"));
        entity.setType_id(orderObject.getInt("type") + "");

        // photos is required and fills user_photos. As in parse, an empty array leaves the field
        // null.
        JSONArray photosArray = orderObject.getJSONArray("photos");
        if (photosArray.length() > 0){
            String[] photos = new String[photosArray.length()];
            for (int i = 0; i < photosArray.length(); i++) {
                photos[i] = photosArray.getString(i);
            }
            entity.setUser_photos(photos);

        }
        // Types 1 to 4 all map "endpoint" to destination and "startpoint" to wheretobuy, and both
        // objects are required for those types. Other types leave the addresses null. getString
        // reads the same "type" value that getInt read above.
        if(orderObject.getString("type").equals("1")){
            entity.setDestination(AddDetail.parse(orderObject.getJSONObject("endpoint")));
            entity.setWheretobuy(AddDetail.parse(orderObject.getJSONObject("startpoint")));
        }
        if(orderObject.getString("type").equals("2")){
            entity.setDestination(AddDetail.parse(orderObject.getJSONObject("endpoint")));
            entity.setWheretobuy(AddDetail.parse(orderObject.getJSONObject("startpoint")));
        }
        if(orderObject.getString("type").equals("3") || orderObject.getString("type").equals("4")){
            entity.setDestination(AddDetail.parse(orderObject.getJSONObject("endpoint")));
            entity.setWheretobuy(AddDetail.parse(orderObject.getJSONObject("startpoint")));
        }

        // readonly is required, but the list is created only when the array has entries, so an
        // empty array leaves getReadonly returning null.
        JSONArray readonlyArray = res.getJSONArray("readonly");
        if (readonlyArray.length() > 0) {
            ArrayList<String> readonly = new ArrayList<String>();
            for (int i = 0; i < readonlyArray.length(); i++) {
                readonly.add(readonlyArray.getString(i));
            }
            entity.setReadonly(readonly);
        }

        return entity;
    }

    /**
     * Filled from "order_custom_id" by parse and empty by default.
     */
    private String custom_id = "";
    public String getCustom_id() {
        return custom_id;
    }
    public void setCustom_id(String custom_id) {
        this.custom_id = custom_id;
    }

    /**
     * Defaults to "0" and is replaced only for type 1 orders, which also fall back to "0" when the
     * key is missing.
     */
    private String merchant_id = "0";
    public String getMerchant_id() {
        return merchant_id;
    }
    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    private ArrayList<String> readonly;

    public ArrayList<String> getReadonly() {
        return readonly;
    }

    public void setReadonly(ArrayList<String> readonly) {
        this.readonly = readonly;
    }

    private String cancel_type;
    private String cancel_reason;

    public String getCancel_type() {
        return cancel_type;
    }

    public void setCancel_type(String cancel_type) {
        this.cancel_type = cancel_type;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    /**
     * Holds the top-level "content" text of an order parsed by parse.
     */
    private String assitContent;

    public String getAssitContent() {
        return assitContent;
    }

    public void setAssitContent(String assitContent) {
        this.assitContent = assitContent;
    }

    /**
     * Only type 5 orders set this, copying the same items_price value that every type also stores
     * in items_price.
     */
    private String itemPrice;

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    private String cs_order_remark;

    public String getCs_order_remark() {
        return cs_order_remark;
    }

    public void setCs_order_remark(String cs_order_remark) {
        this.cs_order_remark = cs_order_remark;
    }
    /**
     * Both parse and parseAds default this to an empty string when the key is missing.
     */
    private String webview_url;

    public String getWebview_url() {
        return webview_url;
    }

    public void setWebview_url(String webview_url) {
        this.webview_url = webview_url;
    }


    /**
     * Boxed value that starts at 0. Only type 1 orders replace it, and they also use 0 when
     * user_pay_item_amount is missing.
     */
    private Double user_pay_item_amount = 0d;

    public Double getUser_pay_item_amount() {
        return user_pay_item_amount;
    }

    public void setUser_pay_item_amount(Double user_pay_item_amount) {
        this.user_pay_item_amount = user_pay_item_amount;
    }
}
