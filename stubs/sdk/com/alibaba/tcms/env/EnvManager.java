// Stand-in for the Alibaba IM SDK's tcms (not served by any registry): names the environment.
package com.alibaba.tcms.env;

import android.app.Application;

public class EnvManager {
	private static final EnvManager INSTANCE = new EnvManager();

	public static EnvManager getInstance() {
		return INSTANCE;
	}

	public String getCurrentEnvType(Application application) {
		return "STAND_IN";
	}
}
