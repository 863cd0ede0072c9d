/*
 * Shows the "err_msg" text from its intent in a confirm dialog laid over this activity. Confirming
 * logs the user out through KMApplication and then clears the stored session.
 */
package com.oblanix.user.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.ui.dialog.DialogSure;

public class MutiLoginDialogActivity extends Activity{

	private KMApplication app;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		mContext = this;
		Intent intent = getIntent();
		setDialog(this, intent.getStringExtra("err_msg"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	private static void setDialog(final Context context, String err) {
		// Only an Activity context gets a dialog; onCreate always passes this activity.
		if (context instanceof Activity) {
			DialogSure dialogSure = new DialogSure(context);
			dialogSure.setContent(false, false, "", context.getString(R.string.ok),
					context.getString(R.string.general_notice_title), err, R.drawable.general_icon_popup_attention_blue);
			dialogSure.setCallback(new DialogSure.SureCallBack() {

				@Override
				public void dialogCall(boolean isSure) {
					if (isSure) {
						// Logout runs before the session is cleared; choosing the other button
						// leaves the session in place.
						KMApplication.getInstance().logout();
						AppUtils.clearSession();
					}
				}
			});
			dialogSure.show();
		}
		
	}
}
