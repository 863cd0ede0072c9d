/*
 * Fetches the user's order list, or a single order, through KMApplication and stores the results
 * in the application. Both refresh methods save the context, callbacks and application, then send
 * a request whose listeners are built in this class. On success the listeners parse the JSON
 * reply, update the application's order data, stamp LimitConfig.lastSyncTime and report to the
 * caller's callbacks. The context passed in must be the KMApplication itself, because it is cast
 * to that type.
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
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.config.LimitConfig;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.OrderInfoList;
import com.oblanix.user.ui.interf.OrderListUpdataCallbacks;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListUpdater {

    private OrderListUpdataCallbacks listCallbacks;
    private OrderListUpdataCallbacks singleOrderCallbacks;
    /**
     * The user id is static, so the most recently constructed updater sets the id that every
     * instance uses.
     */
    private static String userId;
    private Context context;
    private KMApplication app;

    public OrderListUpdater(String uid) {
        OrderListUpdater.userId = uid;
    }

    /**
     * 判断刷新时间是否到达
     */
    public boolean isIntervalElapsed(long currentTime, long lastSyncTime) {

        boolean refresh = false;
        // The gap is counted in whole minutes, rounded down. For example, 119,999 ms gives 1, so
        // no refresh is due; 120,000 ms gives 2, which is due. A last sync time later than the
        // current time gives a negative value and false.
        final long diffMinutes = (currentTime - lastSyncTime) / (60 * 1000L);
        if (diffMinutes >= 2) {
            refresh = true;
        }

        return refresh;
    }

    public void updateLastRefreshTime() {
        // Records the sync moment in shared config, which refreshOrderList later reads for its log
        // line.
        LimitConfig.lastSyncTime = System.currentTimeMillis();
        String time = ImageUtils.getTimeString();
        Log.d("time", "refresh:" + time);
        final long diffMinutes = LimitConfig.lastSyncTime / (60 * 1);
    }

    public void refreshOrderList(final Context context, OrderListUpdataCallbacks callbacks) {

        this.context = context;
        this.listCallbacks = callbacks;
        // This cast throws ClassCastException unless the context is the KMApplication instance,
        // not an Activity or other context.
        this.app = (KMApplication) this.context;

        final long currentTimeMillis = System.currentTimeMillis();
        final long timeMillis = LimitConfig.lastSyncTime;
        // The formatted times are used only in the debug log below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SS");

        Timestamp currentTs = new Timestamp(currentTimeMillis);
        String currentDateStr = dateFormat.format(currentTs);
        Timestamp lastSyncTs = new Timestamp(timeMillis);
        String syncDateStr = dateFormat.format(lastSyncTs);
        Log.d("time", "cur:" + currentDateStr + "  last:" + syncDateStr);

        if (true == app.isLogin()) {
            String page_size = "";
            // The page size matches the number of orders already held, so a refresh fetches as
            // many orders as are shown; for example, 23 held gives "23". An empty list asks for
            // 10.
            if (app.getOrderListInfo().size() > 0) {
                page_size += app.getOrderListInfo().size();
            } else {
                page_size = "10";
            }
            // 初始化取10条
            app.orderList(userId, context, "1", page_size, "6",
                    app.getToken(), orderListSuccessListener(),
                    orderListErrorListener());
            Logger.logDebug("scheduledUpdate ......");
        } else {
            // When logged out no request is sent, and the callback gets "no login" right away.
            listCallbacks.error("no login");
        }

    }

    public void refreshSingleOrder(final Context context, String orderId, OrderListUpdataCallbacks callbacks) {
        Logger.logDebug("更新单张订单信息!");
        this.singleOrderCallbacks = callbacks;
        this.context = context;
        this.app = (KMApplication) this.context;
        app.orderInfo(userId, context, orderId, singleOrderSuccessListener(), singleOrderErrorListener());
    }

    public Response.Listener<JSONObject> singleOrderSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response != null) {
                        // An "error" value of 0 means success; other codes go to
                        // ResponseErrorHandler. A missing key throws JSONException, which reports
                        // the generic network error.
                        int error_code = response.getInt("error");
                        if (error_code == 0) {
                            final JSONObject responseData = response.getJSONObject("data");
                            // 添加进application
                            BuyOrderEntity bo = BuyOrderEntity.parse(responseData);
                            if (null != app) {
                                Logger.logDebug(" updateSingleOrderSuccessListener ..... ");
                                // The fetched order is added to the application's data, and
                                // receivers of UPDATE_ORDER_INFO are told to reload.
                                app.addOrderInfoItem(bo);
                                // 添加广播
                                Intent broadIntent = new Intent("com.oblanix.user.UPDATE_ORDER_INFO");
                                context.sendBroadcast(broadIntent);
                            }
                            updateLastRefreshTime();
                        } else {
                            ResponseErrorHandler.handleError(response, context, false);
                        }
                        // The success callback runs even when the error code is not zero, and it
                        // gets the raw response. A null response triggers no callback.
                        if (singleOrderCallbacks != null) {
                            singleOrderCallbacks.success(response);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (singleOrderCallbacks != null && context != null) {
                        singleOrderCallbacks.error(context.getString(R.string.network_error1));
                    }
                }
            }
        };
    }

    public Response.ErrorListener singleOrderErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                Logger.logDebug("UpdateOrderList" + error);
                // The callback runs only if a context has been set, since it needs the context to
                // load the error text.
                if (context != null) {
                    if (singleOrderCallbacks != null) {
                        singleOrderCallbacks.error(context.getString(R.string.network_error1));
                    }
                    Logger.logDebug(" updateSingleOrderErrorListener ..... ");
                }
            }
        };
    }

    public Response.Listener<JSONObject> orderListSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                   if (response != null) {
                        final int error_code = response.getInt("error");
                        if (error_code == 0) {
                           final OrderInfoList orderInfoList = OrderInfoList.parse(response);
                           final List<BuyOrderEntity> orderList = orderInfoList.getOrderInfoList();
                            int ingOrderCount = 0;
                            if (null != app) {
                                // The stored list is cleared and refilled in the server's order,
                                // so any order missing from this page drops out.
                                app.clearOrderInfoList();
                               for (BuyOrderEntity bo : orderList) {
                                    app.addOrderInfoItem(bo);
                                    // Counts orders whose next state is one of four states; the
                                    // last one is compared ignoring case. For example, next states
                                    // buy_user_confirm_price, another state and
                                    // send_user_confirm_goods give a count of 2, which is saved as
                                    // ingOrderCount.
                                    if (
                                           bo.getStateContent().getNextState().equals("common_user_review")
                                                    ||
                                            bo.getStateContent().getNextState().equals("buy_user_confirm_price") || bo
                                                    .getStateContent().getNextState().equals("buy_user_pay_items_price")
                                                    || bo.getStateContent().getNextState().equalsIgnoreCase("send_user_confirm_goods")) {
                                        ingOrderCount++;
                                    }
                                }

                            }
                            // The sync time is updated even when app is null and nothing was
                            // stored.
                            updateLastRefreshTime();
                            KMApplication.getInstance().getSharedPreferences().setInt("ingOrderCount", ingOrderCount);
                            // listCallbacks is used without a null check, so refreshOrderList
                            // needs a non-null callbacks object.
                            listCallbacks.success(response);
                        } else {
                            // For a non-zero error code, the callback gets the whole JSON reply as
                            // text.
                            listCallbacks.error(response.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (context != null) {
                        listCallbacks.error(context.getString(R.string.network_error1));
                    }
                }
            }
        };
    }

    public Response.ErrorListener orderListErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                Logger.logDebug("UpdateOrderList" + error);
                if (context != null) {
                    listCallbacks.error(context.getString(R.string.network_error1));
                }
            }
        };
    }
}
