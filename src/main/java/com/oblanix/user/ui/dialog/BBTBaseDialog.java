/*
 * Base dialog for the other dialogs here: each constructor gives the window a transparent
 * background and removes the title bar.
 */
package com.oblanix.user.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class BBTBaseDialog extends Dialog {

	public BBTBaseDialog(Context context) {
		super(context);
		// Color 0 is fully transparent ARGB, so only the layout's own drawing shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Subclasses set their content later, and Android requires window features to be requested
		// before that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public BBTBaseDialog(Context context, int theme) {
		super(context, theme);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
