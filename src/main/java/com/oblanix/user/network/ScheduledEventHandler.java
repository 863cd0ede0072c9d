/*
 * Runs a background job every two minutes, starting at once, that refreshes the order list and
 * checks the message count while the network is connected. start schedules the job once. stop
 * shuts down the single-thread executor and clears the shared instance, and a stopped handler does
 * nothing on a later start. A successful refresh broadcasts UPDATE_ORDER_INFO.
 */
package com.oblanix.user.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.oblanix.user.KMApplication;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.service.ServiceController;
import com.oblanix.user.ui.interf.OrderListUpdataCallbacks;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ScheduledEventHandler extends ServiceController {

    private final ScheduledExecutorService executor = Executors
            .newScheduledThreadPool(1);
    private ScheduledFuture<?> refreshTask;
    public static ScheduledEventHandler instance;
    private Context context;
    /**
     * The user id is static and is overwritten each time a handler is constructed.
     */
    private static String userId;

    public ScheduledEventHandler(String userId, Context context) {
        this.context = context;
        this.userId = userId;
    }

    public static ScheduledEventHandler getInstance(String userId, Context context) {
        // Once an instance exists, the arguments are ignored, so a different user or context does
        // not replace it.
        if (instance == null) {
            instance = new ScheduledEventHandler(userId, context);
        }
        return instance;
    }

    @Override
    public void start() {
        // The null check stops repeated start calls from scheduling a second task.
        if (refreshTask == null) {
            refreshTask = executor.scheduleAtFixedRate( new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (context != null && AppUtils.isNetworkConnected(context)) {
                                    refreshOrders();
                                    checkMessageCount();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0, 2, TimeUnit.MINUTES);
        }
    }

    @Override
    public void stop() {
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
        // The shared instance is cleared only if it is this handler, so the next getInstance
        // builds a fresh one with a live executor.
        if (instance == this) {
            instance = null;
        }
    }

    public void refreshOrders() {
        // The application context is used because OrderListUpdater casts its context to
        // KMApplication.
        KMApplication application = (KMApplication) context.getApplicationContext();
        refreshOrderList(application);
    }

    public void checkMessageCount() {
        new MessageNumChecker(userId, context, null);
    }

    public void refreshOrderList(final KMApplication application) {
        // A new updater is made on each run; its constructor sets the user id that all updaters
        // share.
        OrderListUpdater orderListUpdater = new OrderListUpdater(userId);
        orderListUpdater.refreshOrderList(application, new OrderListUpdataCallbacks() {
            @Override
            public void success(JSONObject response) {
                Log.d("ScheduledEventHandler", "Scheduled update success !");
                if (context != null) {
                    //添加广播
                    Intent broadIntent = new Intent("com.oblanix.user.UPDATE_ORDER_INFO");
                    context.sendBroadcast(broadIntent);
                }
            }

            @Override
            public void error(String error) {
                // Errors are only logged; the next scheduled run two minutes later tries again.
                Log.d("ScheduledEventHandler", "Scheduled update error !");
            }
        });
    }
}
