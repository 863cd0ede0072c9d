/*
 * Holds app-wide settings read from one JSON object: fee amounts, service and payment terms,
 * customer-service contacts, a country code and two method lists. fromJson is the entry point. It
 * copies each key into a field through its setter, keeping every scalar as a string and the two
 * list keys as raw JSONArray objects. getPaymentMethods and getTopupMethods turn those arrays into
 * string lists on demand and rebuild the list on every call. No value is validated or parsed into
 * a number, so callers get the text exactly as the JSON gave it.
 */
package com.oblanix.user.network.Entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    /**
     * Amounts stay as strings, and fromJson stores "" when a key is absent, so a caller that
     * parses them as numbers must handle the empty string.
     */
    private String minServiceFeeBuyPrice;
    private String minServiceFeeDeliverPrice;
    private String minServiceFeePickupPrice;
    /**
     * Null when the JSON key is missing or holds something other than an array; the list getters
     * below treat null as an empty list.
     */
    private JSONArray paymentMethodArray;
    private JSONArray topupMethodArray;
    private String contactCsMethod;
    private String csHotline;
    private String countryCode;
    private String serviceItems;

    private String serviceFeeBuy;

    private String serviceFeeDeliver;

    private String serviceFeePickup;

    private String serviceTnc;

    private String servicePlaceOrderTermsBuy;

    private String servicePlaceOrderTermsDeliver;

    private String servicePlaceOrderTermsPickup;

    private String paymentTerms;

    private String csImContact;

    /**
     * Copies paymentMethodArray element by element into a new list. ["a","b"] gives ["a","b"], and
     * a null array gives an empty list rather than null.
     */
    public ArrayList<String> getPaymentMethods() {
        JSONArray array = getPaymentMethodArray();
        // A fresh list replaces the field on every call, so a list returned earlier is not
        // updated, and edits to a returned list never reach the JSONArray.
        paymentMethods = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString turns non-string elements into text, so a numeric element 3 is added
                // as "3".
                paymentMethods.add(array.optString(i));
            }
        }

        return paymentMethods;
    }

    /**
     * Same conversion as getPaymentMethods, applied to topupMethodArray.
     */
    public ArrayList<String> getTopupMethods() {
        JSONArray array = getTopupMethodArray();
        topupMethods = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                topupMethods.add(array.optString(i));
            }
        }
        return topupMethods;
    }

    /**
     * Holds only the most recent result of the matching getter; nothing else in the class reads
     * these two fields.
     */
    private ArrayList<String> paymentMethods;

    private ArrayList<String> topupMethods;

    public String getMinServiceFeeBuyPrice() {
        return minServiceFeeBuyPrice;
    }


    public void setMinServiceFeeBuyPrice(String minServiceFeeBuyPrice) {
        this.minServiceFeeBuyPrice = minServiceFeeBuyPrice;
    }

    public String getMinServiceFeeDeliverPrice() {
        return minServiceFeeDeliverPrice;
    }

    public void setMinServiceFeeDeliverPrice(String minServiceFeeDeliverPrice) {
        this.minServiceFeeDeliverPrice = minServiceFeeDeliverPrice;
    }

    public String getMinServiceFeePickupPrice() {
        return minServiceFeePickupPrice;
    }

    public void setMinServiceFeePickupPrice(String minServiceFeePickupPrice) {
        this.minServiceFeePickupPrice = minServiceFeePickupPrice;
    }

    public JSONArray getPaymentMethodArray() {
        return paymentMethodArray;
    }

    public void setPaymentMethodArray(JSONArray paymentMethodArray) {
        this.paymentMethodArray = paymentMethodArray;
    }

    public JSONArray getTopupMethodArray() {
        return topupMethodArray;
    }

    public void setTopupMethodArray(JSONArray topupMethodArray) {
        this.topupMethodArray = topupMethodArray;
    }

    public String getContactCsMethod() {
        return contactCsMethod;
    }

    public void setContactCsMethod(String contactCsMethod) {
        this.contactCsMethod = contactCsMethod;
    }

    public String getCsHotline() {
        return csHotline;
    }

    public void setCsHotline(String csHotline) {
        this.csHotline = csHotline;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(String serviceItems) {
        this.serviceItems = serviceItems;
    }

    public String getServiceFeeBuy() {
        return serviceFeeBuy;
    }

    public void setServiceFeeBuy(String serviceFeeBuy) {
        this.serviceFeeBuy = serviceFeeBuy;
    }

    public String getServiceFeeDeliver() {
        return serviceFeeDeliver;
    }

    public void setServiceFeeDeliver(String serviceFeeDeliver) {
        this.serviceFeeDeliver = serviceFeeDeliver;
    }

    public String getServiceFeePickup() {
        return serviceFeePickup;
    }

    public void setServiceFeePickup(String serviceFeePickup) {
        this.serviceFeePickup = serviceFeePickup;
    }

    public String getServiceTnc() {
        return serviceTnc;
    }

    public void setServiceTnc(String serviceTnc) {
        this.serviceTnc = serviceTnc;
    }

    public String getServicePlaceOrderTermsBuy() {
        return servicePlaceOrderTermsBuy;
    }

    public void setServicePlaceOrderTermsBuy(String servicePlaceOrderTermsBuy) {
        this.servicePlaceOrderTermsBuy = servicePlaceOrderTermsBuy;
    }

    public String getServicePlaceOrderTermsDeliver() {
        return servicePlaceOrderTermsDeliver;
    }

    public void setServicePlaceOrderTermsDeliver(String servicePlaceOrderTermsDeliver) {
        this.servicePlaceOrderTermsDeliver = servicePlaceOrderTermsDeliver;
    }

    public String getServicePlaceOrderTermsPickup() {
        return servicePlaceOrderTermsPickup;
    }

    public void setServicePlaceOrderTermsPickup(String servicePlaceOrderTermsPickup) {
        this.servicePlaceOrderTermsPickup = servicePlaceOrderTermsPickup;
    }

    public String getPaymentTerms() {
        return paymentTerms;
    }

    public void setPaymentTerms(String paymentTerms) {
        this.paymentTerms = paymentTerms;
    }

    public String getCsImContact() {
        return csImContact;
    }

    public void setCsImContact(String csImContact) {
        this.csImContact = csImContact;
    }



    /**
     * Missing keys do not fail here: string fields fall back to "" and the two arrays to null.
     */
    public static AppConfig fromJson(JSONObject src) throws JSONException {
        AppConfig config = null;
        try {
            // config is assigned first inside the try, so it is already non-null when any later
            // step throws, and the caller then receives it with only the fields set so far.
            config = new AppConfig();

            config.setMinServiceFeeBuyPrice(src.optString("min_service_fee_buy_price",""));
            config.setMinServiceFeeDeliverPrice(src.optString("min_service_fee_deliver_price",""));
            config.setMinServiceFeePickupPrice(src.optString("min_service_fee_pickup_price",""));
            config.setPaymentMethodArray(src.optJSONArray("payment_method"));
            config.setTopupMethodArray(src.optJSONArray("topup_method"));
            config.setContactCsMethod(src.optString("contact_cs_method",""));
            config.setCsHotline(src.optString("cs_hotline",""));
            config.setCountryCode(src.optString("country_code",""));

            config.setServiceItems(src.optString("service_items",""));

            config.setServiceFeeBuy(src.optString("service_fee_buy",""));

            config.setServiceFeeDeliver(src.optString("service_fee_deliver",""));

            config.setServiceFeePickup(src.optString("service_fee_pickup",""));

            config.setServiceTnc(src.optString("service_tnc",""));

            config.setServicePlaceOrderTermsBuy(src.optString("service_place_order_terms_buy",""));

            config.setServicePlaceOrderTermsDeliver(src.optString("service_place_order_terms_deliver",""));

            config.setServicePlaceOrderTermsPickup(src.optString("service_place_order_terms_pickup",""));

            config.setPaymentTerms(src.optString("payment_terms",""));

            config.setCsImContact(src.optString("cs_im_contact",""));

        }catch (Exception e){
            // Any exception is only printed, including the NullPointerException raised when src is
            // null; fields not yet reached stay null.
            e.printStackTrace();
        }finally {
            // Returning from finally discards any pending exception, so this method never throws
            // the JSONException it declares; with src null the caller gets an AppConfig whose
            // fields are all null.
            return config;
        }

    }
}
