/*
 * Each start hands one order id to OrderListUpdater and stops only that start id once a callback
 * arrives. stopSelf(startId) ends the service only when startId is the most recent start, so a
 * newer push keeps it alive until that push's callback calls stopSelf.
 */
package com.oblanix.user.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.oblanix.user.network.OrderListUpdater;
import com.oblanix.user.ui.interf.OrderListUpdataCallbacks;

import org.json.JSONObject;

/**
 * Started by a push with extra "order_id": fetches that order (OrderListUpdater stores it and
 * broadcasts UPDATE_ORDER_INFO), then stops.
 */
public class KMService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String orderId = intent.getStringExtra("order_id");
        // Without an order id there is nothing to fetch, so this start ends at once.
        if (orderId == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new OrderListUpdater("KMService").refreshSingleOrder(getApplicationContext(), orderId,
                new OrderListUpdataCallbacks() {
                    @Override
                    public void success(JSONObject result) {
                        stopSelf(startId);
                    }

                    @Override
                    public void error(String msg) {
                        stopSelf(startId);
                    }
                });
        // If the process is killed mid-fetch, the service is not recreated and the pending refresh
        // is dropped.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service works by start commands only; binding returns no interface.
        return null;
    }
}
