// Stand-in for the Alibaba IM SDK's wxlib (not served by any registry): holds the Application.
package com.alibaba.wxlib.util;

import android.app.Application;

public class SysUtil {
	private static Application application;

	public static void setApplication(Application app) {
		application = app;
	}

	public static Application getApplication() {
		return application;
	}
}
