/*
 * Gives fragments a host-set tag, a title setter that forwards to a BaseEMallActivity host, at
 * most one held loading dialog and a back-stack pop; calls made without a host or fragment manager
 * do nothing.
 */
package com.oblanix.user.ui.fragment;

import android.app.Dialog;

import com.oblanix.user.base.BaseEMallActivity;
import com.oblanix.user.base.BaseFragment;
import com.oblanix.user.ui.dialog.CustomProgress;

/**
 * Base of the app's fragments: a tag for the host's fragment transactions, the host's title,
 * one loading dialog and going back.
 */
public class EMallBaseFragment extends BaseFragment {
	private String f_tag;
	private Dialog mDialog;

	public void setF_tag(String tag) {
		f_tag = tag;
	}

	public String getF_tag() {
		return f_tag;
	}

	public void setTitle(String title, boolean show) {
		if (getActivity() instanceof BaseEMallActivity) {
			((BaseEMallActivity) getActivity()).setActionBarTitle(title);
		}
	}

	public void dialogShow() {
		// Dismissing first keeps only one dialog referenced, so a second call does not leave an
		// older dialog on screen with nothing able to close it.
		dismissDialog();
		if (getActivity() != null) {
			// No message and not cancelable, so it stays until dismissDialog is called.
			mDialog = CustomProgress.show(getActivity(), null, false, null);
		}
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			// Exceptions from dismiss are printed and ignored; the reference is still cleared
			// below.
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mDialog = null;
	}

	public void popBack() {
		if (getFragmentManager() != null) {
			getFragmentManager().popBackStack();
		}
	}
}
