/*
 * Holds buy orders keyed by order id in insertion order, plus a one-shot force flag that
 * hasOrderInfoDirty consumes. getCache and getOrderListInfo return the live map, so callers that
 * change it change the cache.
 */
package com.oblanix.user.network;

import com.oblanix.user.network.Entity.BuyOrderEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrderCacheManager {
    Map<String, BuyOrderEntity> mOrderListCache = new LinkedHashMap<String, BuyOrderEntity>();

    boolean isForceUpdateFlag;
    /**
     * 获取缓存接口
     *
     * @return
     */
    public Map<String, BuyOrderEntity> getCache() {
        return mOrderListCache;
    }

    public void setCacheData(Map<String, BuyOrderEntity> buyList) {
        // The current map is emptied before the reference is swapped, so anyone still holding it
        // sees it empty; buyList itself is stored, not copied.
        mOrderListCache.clear();
        this.mOrderListCache = buyList;
    }

    public void addOrderInfoItem(BuyOrderEntity buy) {
        // A repeated order id replaces the earlier entry and, as in any LinkedHashMap, keeps its
        // original position.
        mOrderListCache.put(buy.getOrder_id(), buy);
    }

    public void setOrderInfoDirty(String order_id) {
        BuyOrderEntity entity = mOrderListCache.get(order_id);
        if (entity != null) {
            entity.setDirty(true);
        }
    }
    public void deleteInfoItem(String order_id) {
        mOrderListCache.remove(order_id);
    }

    public BuyOrderEntity getOrderItem(String orderId) {
        return mOrderListCache.get(orderId);
    }

    public Map<String, BuyOrderEntity> getOrderListInfo() {
        return mOrderListCache;
    }

    public void clear() {
        mOrderListCache.clear();
    }

    public boolean hasOrderInfoDirty() {
        // A pending force returns true once and clears the flag without scanning; the next call
        // checks each entry's dirty mark.
        if(!isForceUpdateFlag) {
            for (BuyOrderEntity entity : mOrderListCache.values()) {
                if (entity.getDirty()){
                    return true;
                }
            }
            return false;
        } else {
            isForceUpdateFlag = false;
            return true;
        }
    }

    public void setForceUpdate(){
        isForceUpdateFlag =true;
    }
    public int getOrderCount() {
        return mOrderListCache.size();
    }
}
