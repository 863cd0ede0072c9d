/*
 * Holds one page of orders from a list response, with the order count and the page figures as
 * received. parse reads the response's error code. On 0 it builds each element of data through
 * VxtOrderDetail_Data.parse and stores pageinfo's total, pagesize, curpage and pagecount strings;
 * any other code gives null, and only code 2 is logged. The int getters convert those strings each
 * time they are called.
 */
package com.oblanix.user.network.Entity;

import android.util.Log;

import com.oblanix.user.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VxtOrderList  extends BaseEntity{
    private int    						          mListCount = 0;            //实际返回的订单个数
    private List<VxtOrderDetail_Data> mData;
    private String                    mTotal;
    private String                    mPageSize;
    private String                    mCurPage;
    private String                    mPageCount;

    public int getCount() {
        return mListCount;
    }

    public void setCount(int count) {
        this.mListCount = count;
    }

    public void setOrderInfoList(List<VxtOrderDetail_Data> mData) {
        this.mData = mData;
    }

    public List<VxtOrderDetail_Data> getOrderInfoList() {
        return mData;
    }

    public void setPageInfo(String mTotal, String mPageSize, String mCurPage, String mPageCount){
        this.mTotal = mTotal;
        this.mPageSize = mPageSize;
        this.mCurPage = mCurPage;
        this.mPageCount = mPageCount;
    }

    public int getTotalCount(){
        // Integer.valueOf is skipped only for null; text that is not a number throws
        // NumberFormatException. For example, "25" gives 25 and "" throws, and the same holds for
        // the three getters below.
        return mTotal != null ? Integer.valueOf(mTotal) : 0;
    }

    public int getPageSize(){
        return mPageSize != null ? Integer.valueOf(mPageSize) : 0;
    }

    public int getCurPage(){
        return mCurPage != null ? Integer.valueOf(mCurPage) : 0;
    }

    public int getPageCount(){
        return mPageCount != null ? Integer.valueOf(mPageCount) : 0;
    }

    /**
     * Unlike the getters, this has no null check, so setPageInfo must have run first, because a
     * null page string throws NumberFormatException. For example, curpage "2" with pagecount "3"
     * gives true, and "3" with "3" gives false.
     */
    public boolean hasNextPage(){
        return Integer.valueOf(mCurPage) < Integer.valueOf(mPageCount);
    }

    public static VxtOrderList parse(JSONObject _json) throws JSONException{
        VxtOrderList _list = null;
        if(_json != null){
            // getInt throws JSONException when error is missing, so such a response never yields a
            // list.
            int _error = _json.getInt("error");
            switch (_error) {
                case 0: {
                    _list = new VxtOrderList();

                    JSONArray _jData = _json.getJSONArray("data");
                    List<VxtOrderDetail_Data> _data = new ArrayList<VxtOrderDetail_Data>();
                    for (int i = 0; i < _jData.length(); ++i) {
                        JSONObject _task = _jData.getJSONObject(i);
                        _data.add(VxtOrderDetail_Data.parse(_task));
                    }
                    _list.setOrderInfoList(_data);
                    // The count is the list size, including any null entries from empty order
                    // objects.
                    _list.setCount(_data.size());

                    // pageinfo and its four keys are required; a missing one throws JSONException,
                    // and the orders already parsed are discarded.
                    JSONObject _jPageInfo = _json.getJSONObject("pageinfo");
                    _list.setPageInfo(_jPageInfo.getString("total"), _jPageInfo.getString("pagesize"),
                            _jPageInfo.getString("curpage"), _jPageInfo.getString("pagecount"));
                }
                    break;
                // Code 1 and any unlisted code return null without logging.
                case 1:
                    break;
                case 2: {
                    Log.e("TaskerOrderInfoList", "error:" + _error + " , token 过期!");
                }
                    break;
                default:
                    break;
            }
        }

        return _list;
    }
}
