/*
 * Builds and shows a system alert that cannot be cancelled by the user, with a positive button and
 * an optional negative button; each press is reported to an optional callback.
 */
package com.oblanix.user.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.oblanix.user.ui.interf.AlertDialogCallback;

public class AlertDialogHelper {
	
	public static void showAlert(Context context, String title, String message, 
								 String buttonNegative, String buttonPositive, 
								 final AlertDialogCallback<String> callback) {
        // The positive button closes the dialog first and then calls alertDialogCallback with
        // null. When callback is null, a press only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
        						  				.setTitle(title)
        						  				.setMessage(message)
        						  				.setPositiveButton(buttonPositive, new DialogInterface.OnClickListener() {
            										public void onClick(DialogInterface dialog, int id) {
                										dialog.cancel();
                										if(callback != null)
                											callback.alertDialogCallback(null);
            										}
        						  				});
        
        // When buttonNegative is null, no negative button is added. Because setCancelable(false)
        // also blocks back press and outside taps, the user can then close the alert only with the
        // positive button.
        if(buttonNegative != null) {
        	builder.setNegativeButton(buttonNegative, new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	                dialog.cancel();
        	                if(callback != null)
        	                	callback.alertDialogCallbackCancel(null);
        	           }
        	       });
        }
        builder.setCancelable(false);
        builder.show();
   }
}
