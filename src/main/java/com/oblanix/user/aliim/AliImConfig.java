package com.oblanix.user.aliim;

import com.oblanix.bbtconfig.BuildInfo;

/**
 * Picks IM SDK settings by whether the build is a publish release.
 */
public class AliImConfig {

    public static String getAppKey() {
        if (BuildInfo.isPublishRelease()) {
            return "YOUR_PROD_APP_KEY";// for prod
        }
        else {
            return "YOUR_TEST_APP_KEY";// for release test
        }
    }

    public static String getCsAccount() {
        if (BuildInfo.isPublishRelease()) {
            return "support_user";// for prod
        }
        else {
            return "test_user";// for release test
        }
    }

    public static int getAppId() {
        if (BuildInfo.isPublishRelease())
            return 0;// for prod
        else
            return 0;// for release test
    }
}
