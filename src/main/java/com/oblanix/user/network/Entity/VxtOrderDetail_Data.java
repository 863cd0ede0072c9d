/*
 * Holds one order record, with its sender and destination locations, prices, times, review and
 * coupon, and builds it from a JSON object. Most values stay as the strings the JSON gives, read
 * with optString and an empty-string default. The size, state_content, user and tasker keys are
 * fetched with getJSONObject and passed to each nested type's own parse, so if one of them is
 * missing the whole order fails with JSONException. Review values come from an optional review
 * sub-object, and coupon values are read only when the order carries a coupon id. VxtOrderList
 * calls parse once for each element of its data array.
 */
package com.oblanix.user.network.Entity;

import android.text.TextUtils;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseEntity, but parse below sets only the fields of this class; unlike
 * VxtOrderDetail_Size.parse, it never records an error code.
 */
public class VxtOrderDetail_Data extends BaseEntity{

    /**
     * Starts at "0" and keeps that value when parse finds no review object, or finds one without
     * totalscore.
     */
    private String  reviewScore       = "0";  // 评分
    private String[] review_type      = null; // 点评     null  表示未点评
    /**
     * Stays null when parse sees no review object; with a review object but no review_reason key,
     * it becomes an empty string.
     */
    private String  review_reason  ;//差评原因

    /**
     * Each String field from here down is filled by parse from the JSON key of the same name, and
     * holds an empty string when that key is absent; amounts, coordinates and times are kept as
     * text and never converted here.
     */
    private String receipt_name;
    private String discount_amount;
    /**
     * Comes from the required tasker object; it is null when that object is present but empty.
     */
    private VxtOrderDetail_Tasker tasker;
    private String vxt_order_id;
    private String package_price;
    private String goods_remark;
    private String tasker_id;
    private String eta;
    private String complete_time;
    private String state;
    private String from_address;
    private String receipt_phone;
    private String estfee;
    private String service_price;
    private String service_type_text;
    private String weight;
    private String to_address;
    private String from_latitude;
    private String send_time;
    /**
     * Comes from the required size object; it is null when that object has no keys, so callers
     * must check it before reading dimensions.
     */
    private VxtOrderDetail_Size size;
    private String user_id;
    private String total_amount;
    private String user_del;
    private String district_code;
    private String name;
    private String paid_amount;
    private String to_latitude;
    private String pickup_time;
    private String state_code;
    private String from_region;
    private String to_region_text;
    private String code;
    /**
     * Gates coupon parsing: parse reads the coupon key only when this is neither empty nor "0".
     */
    private String user_coupon_id;
    private String est_weight;
    private String distribute_time;
    private String from_longitude;
    /**
     * Built by StateContent.parse from the required state_content object.
     */
    private StateContent state_content;
    private String lang;
    private String tasker_del;
    private String from_region_text;
    /**
     * Read with optInt, so it is 0 when service_time is absent or not a number.
     */
    private int    service_time;
    private String to_region;
    private String fight_number;
    private String bill_time;
    private String goods_type_text;
    private String service_type;
    private String to_longitude;
    private String insurance_price;
    private String addtime;
    private String goods_type;
    /**
     * Comes from the required user object; it is null when that object is empty.
     */
    private VxtOrderDetail_User user;
    private String user_pay_amount;
    private String lastmodify;
    /**
     * Set by parse only when user_coupon_id names a coupon, and read from the JSON key coupon
     * rather than coupon_info; otherwise it stays null.
     */
    private Coupon coupon_info;

    public void setReceipt_name(String receipt_name) {
        this.receipt_name = receipt_name;
    }

    public String getReceipt_name() {
        return receipt_name;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public void setTasker(VxtOrderDetail_Tasker tasker) {
        this.tasker = tasker;
    }

    public VxtOrderDetail_Tasker getTasker() {
        return tasker;
    }

    public void setVxt_order_id(String vxt_order_id) {
        this.vxt_order_id = vxt_order_id;
    }

    public String getVxt_order_id() {
        return vxt_order_id;
    }

    public void setPackage_price(String package_price) {
        this.package_price = package_price;
    }

    public String getPackage_price() {
        return package_price;
    }

    public void setGoods_remark(String goods_remark) {
        this.goods_remark = goods_remark;
    }

    public String getGoods_remark() {
        return goods_remark;
    }

    public void setTasker_id(String tasker_id) {
        this.tasker_id = tasker_id;
    }

    public String getTasker_id() {
        return tasker_id;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getEta() {
        return eta;
    }

    public void setComplete_time(String complete_time) {
        this.complete_time = complete_time;
    }

    public String getComplete_time() {
        return complete_time;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setFrom_address(String from_address) {
        this.from_address = from_address;
    }

    public String getFrom_address() {
        return from_address;
    }

    public void setReceipt_phone(String receipt_phone) {
        this.receipt_phone = receipt_phone;
    }

    public String getReceipt_phone() {
        return receipt_phone;
    }

    public void setEstfee(String estfee) {
        this.estfee = estfee;
    }

    public String getEstfee() {
        return estfee;
    }

    public void setService_price(String service_price) {
        this.service_price = service_price;
    }

    public String getService_price() {
        return service_price;
    }

    public void setService_type_text(String service_type_text) {
        this.service_type_text = service_type_text;
    }

    public String getService_type_text() {
        return service_type_text;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeight() {
        return weight;
    }

    public void setTo_address(String to_address) {
        this.to_address = to_address;
    }

    public String getTo_address() {
        return to_address;
    }

    public void setFrom_latitude(String from_latitude) {
        this.from_latitude = from_latitude;
    }

    public String getFrom_latitude() {
        return from_latitude;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSize(VxtOrderDetail_Size size) {
        this.size = size;
    }

    public VxtOrderDetail_Size getSize() {
        return size;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setUser_del(String user_del) {
        this.user_del = user_del;
    }

    public String getUser_del() {
        return user_del;
    }

    public void setDistrict_code(String district_code) {
        this.district_code = district_code;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPaid_amount(String paid_amount) {
        this.paid_amount = paid_amount;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public void setTo_latitude(String to_latitude) {
        this.to_latitude = to_latitude;
    }

    public String getTo_latitude() {
        return to_latitude;
    }

    public void setPickup_time(String pickup_time) {
        this.pickup_time = pickup_time;
    }

    public String getPickup_time() {
        return pickup_time;
    }

    public void setState_code(String state_code) {
        this.state_code = state_code;
    }

    public String getState_code() {
        return state_code;
    }

    public void setFrom_region(String from_region) {
        this.from_region = from_region;
    }

    public String getFrom_region() {
        return from_region;
    }

    public void setTo_region_text(String to_region_text) {
        this.to_region_text = to_region_text;
    }

    public String getTo_region_text() {
        return to_region_text;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setUser_coupon_id(String user_coupon_id) {
        this.user_coupon_id = user_coupon_id;
    }

    public String getUser_coupon_id() {
        return user_coupon_id;
    }

    public void setEst_weight(String est_weight) {
        this.est_weight = est_weight;
    }

    public String getEst_weight() {
        return est_weight;
    }

    public void setDistribute_time(String distribute_time) {
        this.distribute_time = distribute_time;
    }

    public String getDistribute_time() {
        return distribute_time;
    }

    public void setFrom_longitude(String from_longitude) {
        this.from_longitude = from_longitude;
    }

    public String getFrom_longitude() {
        return from_longitude;
    }

    public void setState_content(StateContent state_content) {
        this.state_content = state_content;
    }

    public StateContent getState_content() {
        return state_content;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setTasker_del(String tasker_del) {
        this.tasker_del = tasker_del;
    }

    public String getTasker_del() {
        return tasker_del;
    }

    public void setFrom_region_text(String from_region_text) {
        this.from_region_text = from_region_text;
    }

    public String getFrom_region_text() {
        return from_region_text;
    }

    public void setService_time(int service_time) {
        this.service_time = service_time;
    }

    public int getService_time() {
        return service_time;
    }

    public void setTo_region(String to_region) {
        this.to_region = to_region;
    }

    public String getTo_region() {
        return to_region;
    }

    public void setFight_number(String fight_number) {
        this.fight_number = fight_number;
    }

    public String getFight_number() {
        return fight_number;
    }

    public void setBill_time(String bill_time) {
        this.bill_time = bill_time;
    }

    public String getBill_time() {
        return bill_time;
    }

    public void setGoods_type_text(String goods_type_text) {
        this.goods_type_text = goods_type_text;
    }

    public String getGoods_type_text() {
        return goods_type_text;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public String getService_type() {
        return service_type;
    }

    public void setTo_longitude(String to_longitude) {
        this.to_longitude = to_longitude;
    }

    public String getTo_longitude() {
        return to_longitude;
    }

    public void setInsurance_price(String insurance_price) {
        this.insurance_price = insurance_price;
    }

    public String getInsurance_price() {
        return insurance_price;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    public String getGoods_type() {
        return goods_type;
    }

    public void setUser(VxtOrderDetail_User user) {
        this.user = user;
    }

    public VxtOrderDetail_User getUser() {
        return user;
    }

    public void setUser_pay_amount(String user_pay_amount) {
        this.user_pay_amount = user_pay_amount;
    }

    public String getUser_pay_amount() {
        return user_pay_amount;
    }

    public void setLastmodify(String lastmodify) {
        this.lastmodify = lastmodify;
    }

    public String getLastmodify() {
        return lastmodify;
    }

    public String getReviewScore() {
        return reviewScore;
    }

    public void setReviewScore(String reviewScore) {
        this.reviewScore = reviewScore;
    }

    /**
     * Returns the stored array itself, so a caller that edits its elements changes this order's
     * review types.
     */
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

    public Coupon getCoupon_info() {
        return coupon_info;
    }

    public void setCoupon_info(Coupon coupon_info) {
        this.coupon_info = coupon_info;
    }

    /**
     * Builds an order from one JSON object and returns null for an object with no keys. A null
     * argument fails at the length check with NullPointerException. A missing or non-object size,
     * state_content, user or tasker key throws JSONException, so callers get a filled order, null
     * or an exception, never a partly filled one.
     */
    public static VxtOrderDetail_Data parse(JSONObject _json) throws JSONException {


        // Empty-object case: VxtOrderList adds this null to its list unchanged and counts it, so
        // code that reads that list must skip null entries.
        if (_json.length() == 0)
            return null;
        VxtOrderDetail_Data _order = new VxtOrderDetail_Data();
        // optString with an empty default means a field is "" rather than null after parse; for
        // example, a response without eta gives getEta() equal to "".
        _order.setVxt_order_id(_json.optString("vxt_order_id", ""));
        _order.setCode(_json.optString("code", ""));
        _order.setDistrict_code(_json.optString("district_code", ""));
        _order.setUser_id(_json.optString("user_id", ""));
        _order.setTasker_id(_json.optString("tasker_id", ""));
        _order.setService_type(_json.optString("service_type", ""));
        _order.setPickup_time(_json.optString("pickup_time", ""));
        _order.setName(_json.optString("name", ""));
        _order.setGoods_type(_json.optString("goods_type", ""));
        _order.setEst_weight(_json.optString("est_weight", ""));
        _order.setWeight(_json.optString("weight", ""));
        // getJSONObject throws when size is missing or is not an object, while an empty size
        // object reaches VxtOrderDetail_Size.parse and comes back as null; for example, "size": {}
        // leaves getSize() null, but a response with no size key throws.
        _order.setSize(VxtOrderDetail_Size.parse(_json.getJSONObject("size")));
        _order.setEstfee(_json.optString("estfee", ""));
        _order.setEta(_json.optString("eta", ""));
        _order.setFrom_region(_json.optString("from_region", ""));
        _order.setFrom_address(_json.optString("from_address", ""));
        _order.setFrom_longitude(_json.optString("from_longitude", ""));
        _order.setFrom_latitude(_json.optString("from_latitude", ""));
        _order.setTo_region(_json.optString("to_region", ""));
        _order.setTo_address(_json.optString("to_address", ""));
        _order.setTo_longitude(_json.optString("to_longitude", ""));
        _order.setTo_latitude(_json.optString("to_latitude", ""));
        _order.setReceipt_name(_json.optString("receipt_name", ""));
        _order.setReceipt_phone(_json.optString("receipt_phone", ""));
        _order.setGoods_remark(_json.optString("goods_remark", ""));
        _order.setState_code(_json.optString("state_code", ""));
        _order.setUser_coupon_id(_json.optString("user_coupon_id", ""));
        _order.setService_price(_json.optString("service_price", ""));
        _order.setPackage_price(_json.optString("package_price", ""));
        _order.setInsurance_price(_json.optString("insurance_price", ""));
        _order.setUser_pay_amount(_json.optString("user_pay_amount", ""));
        _order.setPaid_amount(_json.optString("paid_amount", ""));
        _order.setDiscount_amount(_json.optString("discount_amount", ""));
        _order.setTotal_amount(_json.optString("total_amount", ""));
        _order.setBill_time(_json.optString("bill_time", ""));
        _order.setDistribute_time(_json.optString("distribute_time", ""));
        _order.setSend_time(_json.optString("send_time", ""));
        _order.setComplete_time(_json.optString("complete_time", ""));
        _order.setLang(_json.optString("lang", ""));
        _order.setFight_number(_json.optString("fight_number", ""));
        _order.setUser_del(_json.optString("user_del", ""));
        _order.setTasker_del(_json.optString("tasker_del", ""));
        _order.setAddtime(_json.optString("addtime", ""));
        _order.setLastmodify(_json.optString("lastmodify", ""));
        _order.setService_type_text(_json.optString("service_type_text", ""));
        _order.setGoods_type_text(_json.optString("goods_type_text", ""));
        _order.setFrom_region_text(_json.optString("from_region_text", ""));
        _order.setTo_region_text(_json.optString("to_region_text", ""));
        _order.setState(_json.optString("state", ""));
        // Same rule as size for state_content, user and tasker on this line and the next two: each
        // key must be present as an object, and an empty object yields a null member.
        _order.setState_content(StateContent.parse(_json.getJSONObject("state_content")));
        _order.setUser(VxtOrderDetail_User.parse(_json.getJSONObject("user")));
        _order.setTasker(VxtOrderDetail_Tasker.parse(_json.getJSONObject("tasker")));
        // Unlike the other scalar values, service_time is read as an int, with a default of 0.
        _order.setService_time(_json.optInt("service_time", 0));

        // optJSONObject returns null when review is absent or not an object, which skips this
        // block and leaves reviewScore at "0", review_reason null and review_type null.
        JSONObject _jReview = _json.optJSONObject("review");
        if (_jReview != null) {
            // The default "0" matches the field's starting value, so for the score a review object
            // without totalscore reads the same as no review at all.
            _order.setReviewScore(_jReview.optString("totalscore", "0"));
            // The one-argument optString returns an empty string for a missing key, so
            // review_reason is "" here, not null.
            _order.setReview_reason(_jReview.optString("review_reason"));

            // optJSONArray returns null when review_type is absent or is not an array.
            JSONArray rArray = _jReview.optJSONArray("review_type");
            // A missing or empty array leaves review_type null instead of a zero-length array; for
            // example, [] keeps it null, while ["a","b"] gives a two-element array.
            if (rArray != null && rArray.length() > 0) {
                // The array is sized to the JSON array's length and filled in index order, so
                // element i of the result is element i of review_type.
                String[] reviews = new String[rArray.length()];
                for (int i = 0; i < rArray.length(); i++) {
                    reviews[i] = rArray.getString(i);
                }
                _order.setReview_type(reviews);
            }
        }

        // user_coupon_id was set above with an empty-string default, so this check depends on that
        // line running first; for example, id "15" triggers coupon parsing, while "" or "0" leaves
        // coupon_info null.
        if (!TextUtils.isEmpty(_order.getUser_coupon_id()) && !_order.getUser_coupon_id().equals("0")) {
            // optJSONObject gives null when coupon is absent or is not an object, and that null is
            // handed to Coupon.parse as is.
            JSONObject jCoupon = _json.optJSONObject("coupon");
            _order.setCoupon_info(Coupon.parse(jCoupon));
        }

        // Every value read above is on this object, but the nested members may still be null when
        // their JSON objects were empty.
        return _order;
    }
}
