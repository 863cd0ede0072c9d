// Stand-in for the Tencent XG push SDK (not served by any registry): a notification that was clicked or deleted.
package com.tencent.android.tpush;

public class XGPushClickedResult {
	public static final int NOTIFACTION_CLICKED_TYPE = 0;
	public static final int NOTIFACTION_DELETED_TYPE = 2;

	private final long actionType;
	private final String customContent;

	XGPushClickedResult(long actionType, String customContent) {
		this.actionType = actionType;
		this.customContent = customContent;
	}

	public long getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}
}
