/*
 * Wraps an order-detail response, an error code plus a VxtOrderDetail_Data payload, and defines
 * integer order status codes. parse reads one response object, while parseList maps an array of
 * payload objects straight to VxtOrderDetail_Data items without this wrapper. Both return null for
 * empty input rather than an empty result.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VxtOrderDetail extends BaseEntity {

	public static final int VXT_USER_CREATE_ORDER = 1200;//等待接单
	public static final int VXT_TASKER_ACCEPT = 1202;//准备取货
	public static final int VXT_TASKER_CONFIRM = 1205;//确认收货
	public static final int VXT_USER_REVIEW = 1901;//待评价
	public static final int VXT_IN_FIGHT = 1210;//服务中
	public static final int VXT_OVER = 1999;//服务结束

	/**
	 * More status codes in the same 1200 and 1900 ranges; nothing in this class compares against
	 * them.
	 */
	public static final int VXT_DISTRIBUTE_TASKER=1201;
	public static final int VXT_TASKER_GOTO_DESTINATION=1213;
	public static final int VXT_TASKER_GOTO_RECEIVE=1203;
	public static final int VXT_TASKER_DELIVERY_RECEIVE=1204;
	public static final int VXT_USER_PAY_SERVICE_PRICE=1206;
	public static final int VXT_TASKER_GET_GOODS=1207;
	public static final int VXT_TASKER_GOTO_SEND_STATION=1208;
	public static final int VXT_TASKER_GOTO_SEND_AIRPORT=1209;
	public static final int VXT_TASKER_GOTO_RECEIPT_AIRPORT=1211;
	public static final int VXT_TASKER_GOTO_RECEIPT_STATION=1212;
	public static final int VXT_USER_CANCEL=1902;
	public static final int VXT_USER_RECEIPT=1900;
	public static final int VXT_CS_JOIN=1909;
	public static final int VXT_CS_RESLOVE=1910;
	public static final int VXT_TASKER_PASSWORD_RECEIPT=1911;

	private VxtOrderDetail_Data data;
	/**
	 * Own copy of the error code, used through the overridden BaseEntity accessors so parse can
	 * store the response's error value.
	 */
	private int error;

	public void setData(VxtOrderDetail_Data data) {
		this.data = data;
	}

	public VxtOrderDetail_Data getData() {
		return data;
	}

	public static VxtOrderDetail parse(JSONObject jsonObject) throws JSONException {

		VxtOrderDetail orderDetail;

		if (jsonObject.length() == 0) {
			orderDetail = null;
		} else {
			orderDetail = new VxtOrderDetail();
			// error defaults to 0 when absent, but data is required, and a missing key throws
			// JSONException.
			orderDetail.setError(jsonObject.optInt("error", 0));
			orderDetail.setData(VxtOrderDetail_Data.parse(jsonObject.getJSONObject("data")));
		}
		return orderDetail;
	}

	public static List<VxtOrderDetail_Data> parseList(JSONArray jsonArray) throws JSONException {
		List<VxtOrderDetail_Data> orderDetailList;
		// An empty array returns null, not an empty list; [] gives null and a one-object array
		// gives a one-item list.
		if (jsonArray.length() == 0) {
			orderDetailList = null;
		} else {
			orderDetailList = new ArrayList<VxtOrderDetail_Data>();
			for (int i = 0; i < jsonArray.length(); i++) {
				orderDetailList.add(VxtOrderDetail_Data.parse(jsonArray.getJSONObject(i)));
			}
		}
		return orderDetailList;
	}

	@Override
	public int getError() {
		return error;
	}

	@Override
	public void setError(int error) {
		this.error = error;
	}
}
