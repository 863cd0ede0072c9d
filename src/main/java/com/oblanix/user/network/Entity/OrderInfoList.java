/*
 * Holds one page of order entries plus paging counters from a list response. parse checks the
 * "error" code and builds each entry with BuyOrderEntity.parse. It can optionally register each
 * entry with the application instance. It then records the entry count and the four page fields as
 * strings. The int getters convert those strings on each call, and hasNextPage compares the
 * current page with the page count.
 */
package com.oblanix.user.network.Entity;

import android.util.Log;

import com.oblanix.user.KMApplication;
import com.oblanix.user.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoList extends BaseEntity {

    /**
     * Order entries in response order; null until setOrderInfoList is called.
     */
    private List<BuyOrderEntity> mData;
    private String mTotal;//总记录数
    private String mPageSize;// 每页多显示少条记录
    private String mCurPage;//当前第几页
    private String mPageCount;//总多少页

    /**
     * Set by parse to the number of entries actually parsed, independent of the total reported in
     * pageinfo.
     */
    private int mListCount = 0; //列表数

    public int getCount() {
        return mListCount;
    }

    public void setCount(int count) {
        mListCount = count;
    }

    public void setOrderInfoList(List<BuyOrderEntity> list) {
        mData = list;
    }

    public List<BuyOrderEntity> getOrderInfoList() {
        return mData;
    }

    public void setPageInfo(String total, String pagesize, String curpage, String pagecount) {
        mTotal = total;
        mPageSize = pagesize;
        mCurPage = curpage;
        mPageCount = pagecount;
    }

    public int getTotalCount() {
        // Only null maps to 0; a non-numeric string such as "" makes Integer.valueOf throw
        // NumberFormatException. The same holds for the next three getters.
        return mTotal != null ? Integer.valueOf(mTotal) : 0;
    }

    public int getPageSize() {
        return mPageSize != null ? Integer.valueOf(mPageSize) : 0;
    }

    public int getCurPage() {
        return mCurPage != null ? Integer.valueOf(mCurPage) : 0;
    }

    public int getPageCount() {
        return mPageCount != null ? Integer.valueOf(mPageCount) : 0;
    }

    public boolean hasNextPage() {
        // Has no null check, so setPageInfo must have stored both values first. With curpage "2"
        // and pagecount "3" it returns true; with "3" of "3" it returns false.
        return Integer.valueOf(mCurPage) < Integer.valueOf(mPageCount);
    }

    public static OrderInfoList parse(JSONObject jsonObj) throws JSONException {
        return parse(jsonObj, false);
    }

    /**
     * Returns null for a null object or for any error code other than 0; code 2 is also logged as
     * an expired token. getInt throws if "error" is missing.
     */
    public static OrderInfoList parse(JSONObject jsonObj, boolean saveFlag) throws JSONException {
        OrderInfoList orderInfoObjList = null;
        if (null != jsonObj) {
            int error = jsonObj.getInt("error");
            switch (error) {
                case 0:
                    orderInfoObjList = new OrderInfoList();
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    List<BuyOrderEntity> tmpProductObjList = new ArrayList<BuyOrderEntity>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        BuyOrderEntity tmpItem = BuyOrderEntity.parse(json);
                        // With saveFlag true, each parsed entry is handed to the application
                        // instance before it is added to the local list.
                        if (saveFlag)
                            KMApplication.getInstance().addOrderInfoItem(tmpItem);
                        tmpProductObjList.add(tmpItem);
                    }
                    orderInfoObjList.setOrderInfoList(tmpProductObjList);
                    orderInfoObjList.setCount(tmpProductObjList.size());
                    // pageinfo is read after the data array, and getString throws if any of the
                    // four keys is missing, so a response without paging aborts the whole parse.
                    JSONObject pageinfo = jsonObj.getJSONObject("pageinfo");
                    orderInfoObjList.setPageInfo(pageinfo.getString("total"), pageinfo.getString("pagesize"), pageinfo.getString("curpage"), pageinfo.getString("pagecount"));
                    break;
                case 2:
                    Log.e("TaskerOrderInfoList", "error:" + error + " , token 过期!");
                    break;
                default:
                    break;
            }

        }
        return orderInfoObjList;
    }
}
