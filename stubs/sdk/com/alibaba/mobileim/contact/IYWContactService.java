// Stand-in for the Alibaba IM SDK (not served by any registry): takes the app's profile callbacks (YWIMKit hands them back).
package com.alibaba.mobileim.contact;

public interface IYWContactService {
	void setContactProfileCallback(IYWContactProfileCallback callback);

	void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback);
}
