/*
 * Holds everything entered for one order before it is submitted: the buy and delivery addresses
 * with coordinates and saved-address ids, the recipient, a description, images, price range, type,
 * and pricing and coupon data. Setters fill it in piece by piece, in any order, and getters read
 * it back, with no checks between fields. Unset values show as null or as defaults: 0 for the
 * address ids, -1 for billAddId, "0" for the receipt flag, and empty strings for the detail texts
 * and the two ids.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import java.util.ArrayList;

/**
 * 描述: 帮我送 信息实体类   录入完所有信息前
 */
public class BuyEntity extends BaseEntity {
    /**
     * 标题
     */
    private String titile;
    /**
     * 路径
     */
    private ArrayList<String> listPath;
    /**
     * ordio_path, ordio_time and ordio_url are three separate strings, each null until its own
     * setter runs; no code here keeps them consistent with each other.
     */
    private String ordio_path;
    private String baseOrderType;
    private String ordio_time;

    /**
     * The text of tipsStr is independent of the numeric tips value, and neither is computed from
     * the other.
     */
    public String getTipsStr() {
        return tipsStr;
    }

    public void setTipsStr(String tipsStr) {
        this.tipsStr = tipsStr;
    }

    //消费说明
    private String tipsStr;
    /**
     * 购买的经纬度
     */
    private String latbuy;
    /**
     * 购买的经纬度
     */
    private String lonbuy;

    /**
     * 收件地址的经纬度
     */
    private String latsend;
    /**
     * 收件地址的经纬度
     */
    private String lonsend;
    /**
     * 购买的地址
     */
    private String buyadd;
    /**
     * buyaddStr is stored apart from buyadd and buyadddetail, so a caller that changes one must
     * update the others itself.
     */
    private String buyaddStr;
    /**
     * 收件地址
     */
    private String sendadd;
    /**
     * sendaddStr, like buyaddStr, is never derived from sendadd or sendadddetail.
     */
    private String sendaddStr;
    /**
     * 收件人名字
     */
    private String sender;
    /**
     * 收件人电话
     */
    private String sendPhone;
    /**
     * 订单描述
     */
    private String tv_request;
    /**
     * 订单图片URL
     */
    private String[] listurl = {"1", "1", "1", "1"};
    /**
     * Kept beside the listurl array rather than inside it.
     */
    private String ordio_url;
    /**
     * 价格范围
     */
    private BeanSelect priceRange;
    /**
     * 订单类型
     */
    private SelectIconEntity type;

    /**
     * 总价格
     */
    private String service_price;

    /**
     * The total is a plain string; nothing here checks that it matches the sum of
     * surchargeListEntityList.
     */
    public String getSurchargeTotal() {
        return surchargeTotal;
    }

    public void setSurchargeTotal(String surchargeTotal) {
        this.surchargeTotal = surchargeTotal;
    }

    /**
     * Returns the stored list itself, or null if none was set, so changes to it show up in this
     * entity.
     */
    public ArrayList<StringRecord> getSurchargeListEntityList() {
        return surchargeListEntityList;
    }

    public void setSurchargeListEntityList(ArrayList<StringRecord> surchargeListEntityList) {
        this.surchargeListEntityList = surchargeListEntityList;
    }

    /**
     * 后续加价规则的总价
     */
    private String surchargeTotal;
    /**
     * 后续加价规则的list
     */
    private ArrayList<StringRecord> surchargeListEntityList;
    /**
     * 配送费减免
     */
    private String couponAmount;

    /**
     * The reduction stays a string and is not applied to service_price or service_price_after by
     * any code here.
     */
    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;

    }

    /**
     * 订单需要的距离
     */
    private String distance;
    /**
     * 订单需要的时间
     */
    private String usetime;
    /**
     * 贵重物品的钱数
     */
    private double deposit;
    /**
     * 购买的地址Id
     */
    private int addBuyId = 0;
    /**
     * 收货地址的id
     */
    private int addSendId = 0;
    /**
     * 购买的地址详情
     */
    private String buyadddetail = "";
    /**
     * 收货地址时详情
     */
    private String sendadddetail = "";
    /**
     * 优惠券的id
     */
    private String couponid = "";

    /**
     * Starts at 0.0 so an order with no extra amount needs no call to setTips.
     */
    private double tips=0;




    public double getTips() {
        return tips;
    }

    public void setTips(double tips) {
        this.tips = tips;
    }

    /**
     * Null until set, unlike the defaulted fields below it.
     */
    public String getBaseOrderType() {
        return baseOrderType;
    }

    public void setBaseOrderType(String baseOrderType) {
        this.baseOrderType = baseOrderType;
    }

    /**
     * The receipt flag is a string with default "0", so callers compare text rather than a
     * boolean.
     */
    private String isNeedReceipt="0";
    /**
     * The default is -1, while addBuyId and addSendId default to 0, so a test for "no bill address
     * yet" must compare with -1.
     */
    private int billAddId=-1;


    /**
     * Both prices are held as they were set; no method derives service_price_after from
     * service_price, the coupon or the surcharges.
     */
    private String service_price_after;
    /**
     * 优惠券
     */
    private Coupon coupon;

    /**
     * Returns "" rather than null when no custom id was ever set.
     */
    public String getCustom_id() {
        return custom_id;
    }

    public void setCustom_id(String custom_id) {
        this.custom_id = custom_id;
    }

    /**
     * 自定义OrderId
     */
    private String custom_id="";


    public String getTitile() {
        return titile;
    }

    public void setTitile(String titile) {
        this.titile = titile;
    }

    /**
     * Stores and returns the caller's list reference, not a copy.
     */
    public ArrayList<String> getListPath() {
        return listPath;
    }

    public void setListPath(ArrayList<String> listPath) {
        this.listPath = listPath;
    }

    public String getOrdio_path() {
        return ordio_path;
    }

    public void setOrdio_path(String ordio_path) {
        this.ordio_path = ordio_path;
    }

    public String getOrdio_time() {
        return ordio_time;
    }

    public void setOrdio_time(String ordio_time) {
        this.ordio_time = ordio_time;
    }

    public String getLatbuy() {
        return latbuy;
    }

    public void setLatbuy(String latbuy) {
        this.latbuy = latbuy;
    }

    public String getLonbuy() {
        return lonbuy;
    }

    public void setLonbuy(String lonbuy) {
        this.lonbuy = lonbuy;
    }

    public String getLatsend() {
        return latsend;
    }

    public void setLatsend(String latsend) {
        this.latsend = latsend;
    }

    public String getLonsend() {
        return lonsend;
    }

    public void setLonsend(String lonsend) {
        this.lonsend = lonsend;
    }

    public String getBuyadd() {
        return buyadd;
    }

    public void setBuyadd(String buyadd) {
        this.buyadd = buyadd;
    }

    public String getSendadd() {
        return sendadd;
    }

    public void setSendadd(String sendadd) {
        this.sendadd = sendadd;
    }

    /**
     * This getter is the one that replaces null: if tv_request was never set, it returns ""
     * instead of null.
     */
    public String getTv_request() {
        return tv_request == null ? "" : tv_request;
    }

    public void setTv_request(String tv_request) {
        this.tv_request = tv_request;
    }

    /**
     * Returns the live array, which starts as four "1" entries, so writing an element changes this
     * entity; setListurl may swap in an array of any length.
     */
    public String[] getListurl() {
        return listurl;
    }

    public void setListurl(String[] listurl) {
        this.listurl = listurl;
    }

    public String getOrdio_url() {
        return ordio_url;
    }

    public void setOrdio_url(String ordio_url) {
        this.ordio_url = ordio_url;
    }

    /**
     * Null until a price range is chosen.
     */
    public BeanSelect getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(BeanSelect priceRange) {
        this.priceRange = priceRange;
    }

    /**
     * Null until an order type is chosen, so callers must check before reading its members.
     */
    public SelectIconEntity getType() {

        return type;
    }

    public void setType(SelectIconEntity type) {
        this.type = type;
    }

    public String getService_price() {
        return service_price;
    }

    public void setService_price(String service_price) {
        this.service_price = service_price;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getUsetime() {
        return usetime;
    }

    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }

    /**
     * A primitive double, so it reads 0.0 when unset rather than null.
     */
    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    /**
     * 0 means no saved delivery address was picked; the same holds for addBuyId.
     */
    public int getAddSendId() {
        return addSendId;
    }

    public void setAddSendId(int addSendId) {
        this.addSendId = addSendId;
    }

    public int getAddBuyId() {
        return addBuyId;
    }

    public void setAddBuyId(int addBuyId) {
        this.addBuyId = addBuyId;
    }

    public String getSendaddStr() {
        return sendaddStr;
    }

    public void setSendaddStr(String sendaddStr) {
        this.sendaddStr = sendaddStr;
    }

    public String getBuyaddStr() {
        return buyaddStr;
    }

    public void setBuyaddStr(String buyaddStr) {
        this.buyaddStr = buyaddStr;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSendPhone() {
        return sendPhone;
    }

    public void setSendPhone(String sendPhone) {
        this.sendPhone = sendPhone;
    }


    public String getIsNeedReceipt() {
        return isNeedReceipt;
    }

    public void setIsNeedReceipt(String isNeedReceipt) {
        this.isNeedReceipt = isNeedReceipt;
    }

    public int getBillAddId() {
        return billAddId;
    }

    public void setBillAddId(int billAddId) {
        this.billAddId = billAddId;
    }

    /**
     * couponid defaults to "" while the coupon object defaults to null; each is set on its own, so
     * one can be filled while the other is not.
     */
    public String getCouponid() {
        return couponid;
    }

    public void setCouponid(String couponid) {
        this.couponid = couponid;
    }

    public String getService_price_after() {
        return service_price_after;
    }

    public void setService_price_after(String service_price_after) {
        this.service_price_after = service_price_after;
    }

    /**
     * Null unless setCoupon has been called.
     */
    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    /**
     * Starts as "", so it stays non-null unless a caller passes null.
     */
    public String getSendadddetail() {
        return sendadddetail;
    }

    public void setSendadddetail(String sendadddetail) {
        this.sendadddetail = sendadddetail;
    }

    public String getBuyadddetail() {
        return buyadddetail;
    }

    public void setBuyadddetail(String buyadddetail) {
        this.buyadddetail = buyadddetail;
    }


}
