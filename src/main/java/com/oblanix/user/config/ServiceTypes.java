/*
 * Integer codes for service types and a lookup of the localized name for the three named ones.
 */
package com.oblanix.user.config;

import android.content.Context;

import com.oblanix.user.R;

public class ServiceTypes {
    public static final int TYPE_BUY = 1;
    public static final int TYPE_TAKE = 2;
    public static final int TYPE_DELIVER = 3;
    public static final int TYPE_RESERVED_A = 88;
    public static final int TYPE_RESERVED_B = 99;
    public static final int TYPE_RESERVED_C = 66;

    /**
     * Returns null for any other code, including the three reserved ones, so callers must handle
     * null.
     */
    public static String getServiceName(Context context, int type) {
        String res = null;
        if (type == TYPE_BUY) res = context.getString(R.string.service_name_buy);
        else if (type == TYPE_TAKE) res = context.getString(R.string.service_name_take);
        else if (type == TYPE_DELIVER)
            res = context.getString(R.string.service_name_deliver);

        return res;
    }
}
