// Stand-in for the Alibaba IM SDK (not served by any registry): a contact's profile.
package com.alibaba.mobileim.contact;

public interface IYWContact {
	String getUserId();

	String getAppKey();

	String getAvatarPath();

	String getShowName();
}
