/*
 * Fetches orders through KMApplication and mirrors them into the application's order cache.
 * UpdateOrderList requests the first page of the order list and, when error is 0, replaces the
 * cached list with it; updateSingleOrder fetches one order by id, adds it to the cache and
 * broadcasts UPDATE_ORDER_INFO. Successful syncs stamp UpdateListConfig.lastUpdateTime through
 * refreshLastTime, and isCanUpdate can compare times against it. The update methods store the
 * context, the application and a callback in fields that the listeners read when responses arrive.
 * List and single requests keep separate callbacks but share the context, so a newer call changes
 * what older in-flight responses see.
 */
package com.oblanix.user.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.config.UpdateListConfig;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.OrderInfoList;
import com.oblanix.user.ui.interf.OrderListUpdataCallbacks;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoUpdateManager {
    private Context mContext;
    private KMApplication app;

    private OrderListUpdataCallbacks mCallback;

    private OrderListUpdataCallbacks mSingleCallback;

    /**
     * 记录最近一次更新时间
     */
    public void refreshLastTime() {
        // Stored as wall-clock milliseconds in a static field, so it is shared by every instance.
        UpdateListConfig.lastUpdateTime = System.currentTimeMillis();
        Log.d("time", "refresh:" + ImageUtils.getTempFileName());
        long t = UpdateListConfig.lastUpdateTime;
        long second = t/60L;

    }

    public boolean isCanUpdate(long cur, long last) {
        long diffTime = cur - last;
        // Integer division truncates to whole minutes, so the threshold is 120,000 ms: a gap of
        // 179,999 ms gives 2 and returns true, 119,999 ms gives 1 and returns false, and a
        // negative gap returns false.
        long times  = diffTime /(1000L*60L);
        if(times >=2L) {
            return true;
        } else {
            return  false;
        }
    }

    /**
     * 更新订单列表
     * @param context
     * @param callback 回调方法
     */
    public void UpdateOrderList(Context context, OrderListUpdataCallbacks callback) {
        this.mContext = context;
        this.mCallback = callback;
        // The context is cast to KMApplication, so callers must pass the application context or
        // the cast throws ClassCastException.
        app = (KMApplication) mContext;
        long curTime = System.currentTimeMillis();
        long last = UpdateListConfig.lastUpdateTime;
        // The formatted times are only logged; they do not decide whether the request is sent.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SS");
        String lastUpdateTime = dateformat.format(new Timestamp(last));
        String curtimestr = dateformat.format(new Timestamp(curTime));
        Log.d("time", "cur:"+curtimestr + "  last:"+lastUpdateTime);
        if( true == app.isLogin()) {
            final String REQUEST_DATA_TYPE = "6";
            final String REQUEST_DATA_CUR_PAGE = "1";
            // Page "1", "50" and type "6" are passed as strings along with the current token.
            app.orderList("OrderInfoUpdateManager", mContext, REQUEST_DATA_CUR_PAGE, "50", REQUEST_DATA_TYPE, app.getToken(),
                    scheduledUpdateSuccessListener(),scheduledUpdateErrorListener());
            Logger.logDebug("scheduledUpdate ......");
        } else{
            // Without a login the callback's error fires at once with "no login" and no request is
            // made.
            mCallback.error("no login");
        }
    }

    /**
     * 更新单张订单信息
     * @param context
     * @param orderInfoId
     * @param callback
     */
    public void updateSingleOrder(Context context, String orderInfoId, OrderListUpdataCallbacks callback) {
        Logger.logDebug("更新单张订单信息!");
        this.mSingleCallback = callback;
        this.mContext = context;
        // Same cast as in UpdateOrderList, so the application context is required here too.
        app = (KMApplication) mContext;
        app.orderInfo("OrderInfoUpdateManager", mContext, orderInfoId,updateSingleOrderSuccessListener(),updateSingleOrderErrorListener());
    }
    public Response.Listener<JSONObject> updateSingleOrderSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response != null) {
                        if (response.getInt("error") == 0) {
                            BuyOrderEntity orderInfo = BuyOrderEntity.parse(response.getJSONObject("data"));

                            if(app != null) {
                                Logger.logDebug(" updateSingleOrderSuccessListener ..... ");
                                // The order is added to the application's cache before the
                                // broadcast is sent, so code reacting to UPDATE_ORDER_INFO can
                                // read it from there.
                                app.addOrderInfoItem(orderInfo);

                                Intent intent = new Intent("com.oblanix.user.UPDATE_ORDER_INFO");
                                mContext.sendBroadcast(intent);
                            }
                            refreshLastTime();
                        } else {
                            ResponseErrorHander.handleError(response, mContext,false);
                        }
                        // success is called for every parsed response, including one with a
                        // non-zero error code after ResponseErrorHander has handled it.
                        if (mSingleCallback != null) {
                            mSingleCallback.success(response);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is reported with the generic network_error1 string, as
                    // transport failures are.
                    if (mSingleCallback != null && mContext != null) {
                        mSingleCallback.error(mContext.getString(R.string.network_error1));
                    }
                }
            }
        };
    }

    public Response.ErrorListener updateSingleOrderErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                Logger.logDebug("UpdateOrderList"+ error);
                if(mContext!=null) {
                    if (mSingleCallback != null) {
                        mSingleCallback.error(mContext.getString(R.string.network_error1));
                    }
                    Logger.logDebug(" updateSingleOrderErrorListener ..... ");
                }
            }
        };
    }

    /**
     * 定时同步订单成功处理
     * @return
     */
    public Response.Listener<JSONObject> scheduledUpdateSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if(response != null) {
                        // On a non-zero error code the cache and the update time stay as they are,
                        // but success is still called below with the raw response; unlike the
                        // single-order path, ResponseErrorHander is not used.
                        if (response.getInt("error") == 0) {
                            OrderInfoList orderInfoList = OrderInfoList.parse(response);
                            List<BuyOrderEntity> orderListInfo = orderInfoList.getOrderInfoList();

                            if(app != null) {
                                // Clearing first makes the cache hold exactly the returned orders;
                                // an empty list leaves it empty.
                                app.clearOrderInfoList();
                                for(BuyOrderEntity buyOrderInfo : orderListInfo) {
                                    app.addOrderInfoItem(buyOrderInfo);
                                }
                            }
                            refreshLastTime();
                        }
                        mCallback.success(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Without a context no error is reported, since the message text comes from
                    // resources.
                    if (mContext != null) {
                        mCallback.error(mContext.getString(R.string.network_error1));
                    }
                }
            }
        };
    }

    /**
     * 定时同步订单错误处理
     * @return
     */
    public Response.ErrorListener scheduledUpdateErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                Logger.logDebug("UpdateOrderList"+ error);
                if(mContext!=null) {
                    mCallback.error(mContext.getString(R.string.network_error1));
                }
            }
        };
    }


}
