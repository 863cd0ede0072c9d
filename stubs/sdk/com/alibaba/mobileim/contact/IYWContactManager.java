// Stand-in for the Alibaba IM SDK (not served by any registry): looks up contacts the IM server knows.
package com.alibaba.mobileim.contact;

public interface IYWContactManager {
	IYWContact getWXIMContact(String userId);
}
