/*
 * An in-memory store of buy orders keyed by order id, kept in insertion order, with a check that
 * says whether a refresh is due. hasDirtyOrders returns true when a forced refresh has been
 * requested, and that request is used up by the call. Otherwise it returns true when any stored
 * order is flagged dirty. markDirty and requestForceRefresh are the two ways to make it report
 * true.
 */
package com.oblanix.user.network;

import com.oblanix.user.network.Entity.BuyOrderEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrderCache {

    Map<String, BuyOrderEntity> orders = new LinkedHashMap<String, BuyOrderEntity>();

    boolean forceRefresh;

    public Map<String, BuyOrderEntity> getOrders() {
        return this.orders;
    }

    public void setOrders(Map<String, BuyOrderEntity> orders) {
        // The old map is emptied before it is swapped out, which also empties it for anyone still
        // holding it from getOrders. After this the cache shares the caller's map, so changes made
        // by either side show up in both.
        this.orders.clear();
        this.orders = orders;
    }

    public void putOrder(BuyOrderEntity buyOrderEntity) {
        // Storing an order whose id is already present replaces the entry but keeps its original
        // position in the LinkedHashMap.
        orders.put(buyOrderEntity.getOrder_id(), buyOrderEntity);
    }

    public void markDirty(String orderId) {
        // An id that is not in the cache is ignored.
        BuyOrderEntity buyOrderEntity = orders.get(orderId);
        if( buyOrderEntity != null) {
        	buyOrderEntity.setDirty(true);
        }
    }

    public void removeOrder(String orderId) {
        orders.remove(orderId);
    }

    public BuyOrderEntity getOrder(String orderId) {
        return orders.get(orderId);
    }

    public Map<String, BuyOrderEntity> getAllOrders() {
        return orders;
    }

    public void clearOrders() {
        orders.clear();
    }

    public boolean hasDirtyOrders() {

        // The force flag is one-shot: after requestForceRefresh the first call returns true and
        // resets it, and the next call returns true only if some order is dirty. Dirty flags are
        // never cleared here.
        if (!forceRefresh) {
            for (BuyOrderEntity bo : orders.values()) {
                if (bo.getDirty()) {
                    return true;
                }
            }
        } else {
            forceRefresh = false;
            return true;
        }
        return false;
    }

    public void requestForceRefresh() {
        forceRefresh = true;
    }

    public int getOrderCount() {
        return orders.size();
    }
}
