// Stand-in for the Tencent XG push SDK (not served by any registry): a BroadcastReceiver that turns the broadcasts below into the callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * ACTION_PUSH_MESSAGE: extra EXTRA_TYPE "notification" -> onNotifactionShowedResult (EXTRA_MSG_ID
 * long, EXTRA_TITLE, EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT, EXTRA_NOTIFICATION_ACTION_TYPE int,
 * EXTRA_ACTIVITY); any other type -> onTextMessage (EXTRA_TITLE, EXTRA_CONTENT,
 * EXTRA_CUSTOM_CONTENT).
 * ACTION_FEEDBACK: EXTRA_FEEDBACK "click" (default) -> onNotifactionClickedResult (EXTRA_ACTION_TYPE
 * long, 0 clicked / 2 deleted, EXTRA_CUSTOM_CONTENT); "register" -> onRegisterResult
 * (EXTRA_ERROR_CODE int, EXTRA_TOKEN); "unregister" -> onUnregisterResult; "setTag" /
 * "deleteTag" -> onSetTagResult / onDeleteTagResult (EXTRA_ERROR_CODE, EXTRA_TAG).
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final int SUCCESS = 0;

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_FEEDBACK = "feedback";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_MSG_ID = "msg_id";
	public static final String EXTRA_NOTIFICATION_ACTION_TYPE = "notification_action_type";
	public static final String EXTRA_ACTIVITY = "activity";
	public static final String EXTRA_ACTION_TYPE = "action_type";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TAG = "tag";

	public XGPushBaseReceiver() {
	}

	/**
	 * Callbacks fire only when something sends these broadcast actions with these extras; in this
	 * stub no push service sends them, unlike the SDK.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(XGPushManager.TAG, "onReceive " + action + " " + intent.getExtras());
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			if ("notification".equals(intent.getStringExtra(EXTRA_TYPE))) {
				onNotifactionShowedResult(context, new XGPushShowedResult(intent.getLongExtra(EXTRA_MSG_ID, 0),
						intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
						intent.getStringExtra(EXTRA_CUSTOM_CONTENT), intent.getIntExtra(EXTRA_NOTIFICATION_ACTION_TYPE, 0),
						intent.getStringExtra(EXTRA_ACTIVITY)));
			} else {
				onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
						intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
			}
		} else if (ACTION_FEEDBACK.equals(action)) {
			String feedback = intent.getStringExtra(EXTRA_FEEDBACK);
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS);
			if ("register".equals(feedback)) {
				// Only the token is passed on, and errorCode falls back to SUCCESS when the extra
				// is missing; the SDK's register result also carries fields such as the access id
				// and device id.
				onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
			} else if ("unregister".equals(feedback)) {
				onUnregisterResult(context, errorCode);
			} else if ("setTag".equals(feedback)) {
				onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
			} else if ("deleteTag".equals(feedback)) {
				onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
			} else {
				// Any feedback value not matched above, including a missing one, counts as a
				// click; only the action type and custom content are kept, while the SDK's clicked
				// result also holds the message id, title and content.
				onNotifactionClickedResult(context, new XGPushClickedResult(intent.getLongExtra(EXTRA_ACTION_TYPE,
						XGPushClickedResult.NOTIFACTION_CLICKED_TYPE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
