// Stand-in for the Alibaba IM SDK (not served by any registry): hears connection changes (no server, so never called).
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {
	void onDisconnect(int code, String info);

	void onReConnecting();

	void onReConnected();
}
