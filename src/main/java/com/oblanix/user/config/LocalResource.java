/*
 * Holds the shared request and result codes for moving between screens, plus the service-type
 * numbers. getWorkTypeText turns a service type into its localized name.
 */
package com.oblanix.user.config;

import android.content.Context;

import com.oblanix.user.R;

/**
 * APP内常用的的固定资源或文字
 */
public class LocalResource {

	// 两个InterFace之间跳转的结果requestCode
	public static final int NORMALREQUESTCODE = 88;
	// 两个InterFace之间跳转的结果resultCode
	public static final int NORMALRESULTTCODE = 99;
	public static final int NORMALRESULTTCODE2 = 66;
	// 服务类型: 代买
	public static final int WORK_TYPE_BUY = 1;
	// 服务类型: 取送
	public static final int WORK_TYPE_SEND = 2;
	// 服务类型: 快递
	public static final int WORK_TYPE_EXPRESS = 3;

	/**
	 * 返回service_type服务名
	 */
	public static String getWorkTypeText(Context ct, int work_type) {
		// Any type other than 1, 2 or 3 leaves text null, so callers must handle a null name.
		String text = null;
		if (work_type == WORK_TYPE_BUY)
			text = ct.getString(R.string.service_name_buy);
		else if (work_type == WORK_TYPE_SEND)
			text = ct.getString(R.string.service_name_take);
		else if (work_type == WORK_TYPE_EXPRESS)
			text = ct.getString(R.string.service_name_deliver);

		return text;
	}
}
