/*
 * Builds and shows a loading dialog in code, with a vertical centred layout of a spinner and, when
 * the message has text, a label below it; the caller keeps the returned Dialog to dismiss it.
 */
package com.oblanix.user.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal loading dialog: a spinner and an optional message.
 */
public class CustomProgress {

	/**
	 * The constructor keeps nothing; all work is done by the static show.
	 */
	public CustomProgress(Context context) {
	}

	public static Dialog show(Context context, CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		Dialog dialog = new Dialog(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Padding is in raw pixels, not dp.
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		// A null or empty message gives a spinner only.
		if (!TextUtils.isEmpty(message)) {
			TextView text = new TextView(context);
			text.setText(message);
			layout.addView(text);
		}
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The dialog is already showing when it is returned.
		dialog.show();
		return dialog;
	}
}
