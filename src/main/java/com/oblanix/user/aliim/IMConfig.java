/*
 * Chooses the IM app key, customer-service account and service id by build type, asking BBTVersion
 * on each call; release builds get the first value of each pair.
 */
package com.oblanix.user.aliim;

import com.oblanix.bbtconfig.BBTVersion;

public class IMConfig {

    public static final String getImAppKey(){
            return BBTVersion.isReleaseVersion() ? "YOUR_IM_APP_KEY_RELEASE" : "YOUR_IM_APP_KEY_DEV";
    }

    public static final String getCustomServiceAcount(){
        return BBTVersion.isReleaseVersion() ? "service_desk" : "test_user";
    }

    public static final int getCustomServiceId(){
        return BBTVersion.isReleaseVersion() ? 158767688 : 159073724;
    }

}
