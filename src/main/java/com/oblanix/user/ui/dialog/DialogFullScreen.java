/*
 * Shows a drawable resource across the whole screen in a fullscreen-themed dialog. Tapping the
 * image closes it. The caller decides whether back cancels the dialog and gets the cancel
 * callback.
 */
package com.oblanix.user.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblanix.user.R;

public class DialogFullScreen extends BBTBaseDialog {

	public DialogFullScreen(Context context) {
		super(context);
	}
	
	public DialogFullScreen(Context context ,int theme) {
		super(context, theme);
	}
	
	
	public static DialogFullScreen show(Context context, int id, boolean cancelAble,
			DialogInterface.OnCancelListener cancelListener) {
		final DialogFullScreen dialog = new DialogFullScreen(context,R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.item_img);
		ImageView img = (ImageView)dialog.findViewById(R.id.item_img);
		// -1 is MATCH_PARENT, so the image fills the frame in both directions.
		img.setLayoutParams(new FrameLayout.LayoutParams(-1,-1));
		// The image is set as the background, so it stretches to the view's bounds.
		img.setBackgroundResource(id);
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dismiss is not cancel, so closing by tap does not call cancelListener.
				dialog.dismiss();
			}
		});
		
		dialog.setCancelable(cancelAble);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		
		return dialog;
	}

}
