/*
 * Inflates the login layout and wires its input view to a progress dialog: beforeLogin shows the
 * dialog, success closes it and calls showNext, and error closes it with a toast of the message.
 */
package com.oblanix.user.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.oblanix.user.R;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.interf.LoginCallbacks;

import org.json.JSONObject;

public class LoginView {
	
	private Context context;
	private LoginCallBack callBack;
	
	private View rootView;
	
	
	private Dialog progressDialog;
	
	public LoginView(Context context , LoginCallBack callBack){
		this.context = context;
		this.callBack = callBack;
	}
	
	
	public View createView(){
		rootView = LayoutInflater.from(context).inflate(R.layout.activity_login, null);
		LoginInputView loginView = (LoginInputView) rootView.findViewById(R.id.lay_login);
		loginView.setConfirmListen(new LoginCallbacks<JSONObject>() {
			@Override
			public void success(JSONObject object) {
				LoginView.this.dismissProgress();
				// context is only set in the constructor, so this test passes whenever a non-null
				// context was given.
				if(LoginView.this.context != null){
					callBack.showNext();
				}
			}

			@Override
			public void error(String error) {
				// The toast appears only while a dialog is showing, so an error with no open
				// dialog displays nothing.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					ToastUtils.showMessageOnce(context, error);
				}
			}

			@Override
			public void beforeLogin() {
				progressDialog = CustomProgress.show(context, context.getString(R.string.login1), false, null);
			}
			
		});
		return rootView;
	}
	
	public interface LoginCallBack{
		public void showNext();
	}
	
	private void dismissProgress(){
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}




}
