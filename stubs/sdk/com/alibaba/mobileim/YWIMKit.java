// Stand-in for the Alibaba IM SDK (not served by any registry): login succeeds when user id and password are non-empty (callbacks on the main looper); chat intents open the plain ui.ChattingActivity.
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.ui.ChattingActivity;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each kit owns one YWIMCore. Login checks only that the user id and password are non-empty rather
 * than authenticating with a server, then sets the core's state and stores auto-login info on
 * success. It posts the callback to the main looper, so the caller gets the answer only after the
 * current main-thread task ends.
 */
public class YWIMKit {
	static final String TAG = "AliImStandIn";
	/** Error code passed to onError when the user id or password is empty. */
	public static final int ERROR_EMPTY_CREDENTIALS = 1;
	/** Every login and logout asked for, as "login:USERID" / "logout:USERID", oldest first. */
	public static final List<String> loginCalls = new ArrayList<String>();

	private final String userId;
	private final String appKey;
	private final YWIMCore core = new YWIMCore();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final IYWLoginService loginService = new IYWLoginService() {
		@Override
		public void login(YWLoginParam param, final IWxCallback callback) {
			loginCalls.add("login:" + param.userId);
			final boolean ok = !TextUtils.isEmpty(param.userId) && !TextUtils.isEmpty(param.password);
			Log.i(TAG, "login " + param.userId + (ok ? " ok" : " refused: empty user id or password"));
			core.loginState = ok ? YWLoginState.success : YWLoginState.fail;
			if (ok) {
				IMAutoLoginInfoStoreUtil.store(param.userId, appKey);
			}
			if (callback != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							callback.onSuccess();
						} else {
							callback.onError(ERROR_EMPTY_CREDENTIALS, "empty user id or password");
						}
					}
				});
			}
		}

		@Override
		public void logout(final IWxCallback callback) {
			loginCalls.add("logout:" + userId);
			Log.i(TAG, "logout " + userId);
			core.loginState = YWLoginState.idle;
			IMAutoLoginInfoStoreUtil.store(null, null);
			if (callback != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess();
					}
				});
			}
		}
	};

	/** Holds no conversations: there is no chat server. */
	private final IYWConversationService conversationService = new IYWConversationService() {
		@Override
		public YWConversation getConversationByConversationId(String conversationId) {
			return null;
		}
	};

	YWIMKit(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
	}

	public IYWLoginService getLoginService() {
		return loginService;
	}

	public YWIMCore getIMCore() {
		return core;
	}

	public IYWConversationService getConversationService() {
		return conversationService;
	}

	/** Extras: ChattingActivity.EXTRA_USER_ID, EXTRA_APP_KEY. */
	public Intent getChattingActivityIntent(String targetUserId) {
		Intent intent = chatIntent();
		intent.putExtra(ChattingActivity.EXTRA_USER_ID, targetUserId);
		intent.putExtra(ChattingActivity.EXTRA_APP_KEY, appKey);
		return intent;
	}

	/** Extras: ChattingActivity.EXTRA_USER_ID, EXTRA_GROUP_ID, EXTRA_APP_KEY. */
	public Intent getChattingActivityIntent(EServiceContact contact) {
		Intent intent = chatIntent();
		intent.putExtra(ChattingActivity.EXTRA_USER_ID, contact.getUserId());
		intent.putExtra(ChattingActivity.EXTRA_GROUP_ID, contact.getGroupId());
		intent.putExtra(ChattingActivity.EXTRA_APP_KEY, appKey);
		return intent;
	}

	private Intent chatIntent() {
		Intent intent = new Intent();
		if (SysUtil.getApplication() != null) {
			intent.setClass(SysUtil.getApplication(), ChattingActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public IYWCrossContactProfileCallback getCrossProfileCallback() {
		return core.crossProfileCallback;
	}

	public IYWContactProfileCallback getProfileCallback() {
		return core.profileCallback;
	}
}
