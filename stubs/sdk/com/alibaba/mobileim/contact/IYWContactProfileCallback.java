// Stand-in for the Alibaba IM SDK (not served by any registry): the app's supplier of profiles within one app key.
package com.alibaba.mobileim.contact;

import android.content.Intent;

public interface IYWContactProfileCallback {
	Intent onShowProfileActivity(String userId);

	IYWContact onFetchContactInfo(String userId);
}
