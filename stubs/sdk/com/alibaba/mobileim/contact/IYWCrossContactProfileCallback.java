// Stand-in for the Alibaba IM SDK (not served by any registry): the app's supplier of profiles across app keys.
package com.alibaba.mobileim.contact;

import android.content.Intent;

import com.alibaba.mobileim.lib.model.contact.Contact;

public interface IYWCrossContactProfileCallback {
	void updateContactInfo(Contact contact);

	Intent onShowProfileActivity(String userId, String appKey);

	IYWContact onFetchContactInfo(String userId, String appKey);
}
