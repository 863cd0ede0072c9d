/*
 * Polls one order's details every two minutes while the network is connected. Each reply is
 * broadcast as UPDATE_SINGLE_ORDERINFO with the order id and state code. getInstance returns the
 * shared poller, making a new one when none exists or the current one has been stopped, because a
 * shut-down executor cannot run tasks. startPolling schedules once per poller, and stopPolling
 * ends it for good.
 */
package com.oblanix.user.network;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.common.AppUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleOrderPoller {

    private final ScheduledExecutorService executor = Executors
            .newScheduledThreadPool(1);
    private ScheduledFuture<?> refreshTask;
    public static SingleOrderPoller instance;
    private Context context;
    private static String userId;

    public SingleOrderPoller(String userId, Context context) {
        this.userId = userId;
        this.context = context;
    }

    public static SingleOrderPoller getInstance(String userId, Context context) {
        // Unlike ScheduledEventHandler, a stopped poller is replaced here instead of being reused.
        if (instance == null || instance.executor.isShutdown()) {
            instance = new SingleOrderPoller(userId, context);
        }
        return instance;
    }

    public void startPolling(final String orderId) {
        // Once polling has started, a later call is ignored even with a different orderId, and the
        // first order keeps being polled.
        if (refreshTask == null) {
            refreshTask = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (context != null
                                && AppUtils.isNetworkConnected(context)) {
                            refreshOrder(orderId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 2, TimeUnit.MINUTES);
        }
    }

    public void stopPolling() {
        if (!executor.isShutdown()) {
            // refreshTask is not reset, so this poller cannot start again; a new one comes from
            // getInstance.
            executor.shutdownNow();
        }
    }

    public void refreshOrder(String orderId) {
        fetchOrderDetail(orderId);
    }

    public void fetchOrderDetail(String orderId) {
        KMApplication.getInstance().vxtOrderDetail(userId, context, orderId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (context != null) {
                    //添加广播
                    Intent broadIntent = new Intent("com.oblanix.user.UPDATE_SINGLE_ORDERINFO");
                    try {
                        // The order id is read from the reply's vxt_order_id, not from the id
                        // being polled. If data or either field is missing, the exception is
                        // printed and the broadcast is still sent with whatever extras were
                        // already set.
                        broadIntent.putExtra("orderId", response.getJSONObject("data").getString("vxt_order_id"));
                        broadIntent.putExtra("state_code", response.getJSONObject("data").getString("state_code"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    context.sendBroadcast(broadIntent);
                }
            }
        }, new Response.ErrorListener() {
            // Failed requests are ignored; the next scheduled poll tries again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
