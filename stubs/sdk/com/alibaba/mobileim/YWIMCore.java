// Stand-in for the Alibaba IM SDK (not served by any registry): the login state, connection listeners and contact services of one YWIMKit.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactManager;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the login state and the two profile callbacks that the owning YWIMKit writes and reads
 * back; connection listeners are kept once each and never notified here.
 */
public class YWIMCore {
	final List<IYWConnectionListener> connectionListeners = new ArrayList<IYWConnectionListener>();
	YWLoginState loginState = YWLoginState.idle;
	IYWContactProfileCallback profileCallback;
	IYWCrossContactProfileCallback crossProfileCallback;

	private final IYWContactService contactService = new IYWContactService() {
		@Override
		public void setContactProfileCallback(IYWContactProfileCallback callback) {
			profileCallback = callback;
		}

		@Override
		public void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback) {
			crossProfileCallback = callback;
		}
	};

	/** Knows no contacts of its own. */
	private final IYWContactManager contactManager = new IYWContactManager() {
		@Override
		public IYWContact getWXIMContact(String userId) {
			return null;
		}
	};

	YWIMCore() {
	}

	public void addConnectionListener(IYWConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(IYWConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public YWLoginState getLoginState() {
		return loginState;
	}

	public IYWContactService getContactService() {
		return contactService;
	}

	public IYWContactManager getContactManager() {
		return contactManager;
	}
}
