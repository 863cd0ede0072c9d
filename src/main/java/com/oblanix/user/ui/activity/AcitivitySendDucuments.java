/*
 * A delivery screen that stacks form pages over a landing layout. Tapping the order button pushes
 * a document form onto l_detail and hides l_main. The form's callback either pushes a login page
 * or opens the order detail screen and closes this one. Back and action-bar presses depend on how
 * many pages are stacked: they pop a page, confirm a return to the landing view, or finish.
 * Contact-picker and address results are fed back into the same form view.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.CityConfigHelper;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.view.DocumentCommenView;
import com.oblanix.user.ui.view.LoginView;
import com.oblanix.user.ui.view.MyDefineFrameLayout;

public class AcitivitySendDucuments extends BaseSubActivity implements View.OnClickListener {
	/**
	 * Tag shared by the form view's network requests; onDestroy cancels every request carrying it.
	 */
	private static final String TAG = "AcitivitySendDucuments";

	/**
	 * Page stack: its child count decides what back navigation does.
	 */
	private MyDefineFrameLayout l_detail;
	private FrameLayout l_main;
	private DocumentCommenView documentCommenView;
	private LoginView loginView;
	private DialogSure dialogSure;
	private Animation animBig;
	static {
		// Runs once per class load, before any instance inflates layouts that use vector
		// drawables.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.t_deliver));
		setContentView(R.layout.activity_take);
		ImageView ivBg = (ImageView) findViewById(R.id.lay_take);
		CityConfigHelper.loadCityImage(this, ivBg);

		l_detail = (MyDefineFrameLayout) findViewById(R.id.l_detail);
		l_main = (FrameLayout) findViewById(R.id.l_main);
		l_main.setVisibility(View.VISIBLE);

		animBig = AnimationUtils.loadAnimation(this, R.anim.die_small_return_big);
		findViewById(R.id.btn_order).setOnClickListener(this);
		findViewById(R.id.btn_order_list).setOnClickListener(this);
		findViewById(R.id.btn_web_1).setOnClickListener(this);
		findViewById(R.id.btn_web_2).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		backPressed();
	}

	@Override
	public void onActionBarItemClick(int id) {
		// With any page open, the confirmation dialog is shown with canceled=true, so confirming
		// finishes the whole screen.
		if (l_detail.getChildCount() > 0) {
			setDialog(true);
		} else {
			finish();
		}
	}

	@Override
	public void onActionBarHomeClick() {
		backPressed();
	}

	private void backPressed() {
		// For example, with the form plus the login page (two children), back removes only the
		// login page. With the form alone, back asks before returning to the landing view.
		if (l_detail.getChildCount() == 1) {// 只有第1页
			setDialog(false);
		} else if (l_detail.getChildCount() > 1) {// 第2页
			l_detail.removeItemView();

		} else {
			finish();
		}
	}

	private View getFirstPage() {
		documentCommenView = new DocumentCommenView(TAG, this, new DocumentCommenView.NextClickListener() {

			@Override
			public void showNext(boolean isEdit, VxtOrderDetail data) {
				// A null order means the user must log in first, so the login page is pushed over
				// the form.
				if (data == null) {
					l_detail.addItemView(getLoginView(true), true);
				} else {
					Intent intent = new Intent(AcitivitySendDucuments.this, DocumentOrderDetailActivity.class);
					intent.putExtra("data", data);
					startActivity(intent);
					// Finishing here keeps the form off the back stack once the detail screen
					// opens.
					AcitivitySendDucuments.this.finish();
				}
			}
		});
		return documentCommenView.createView();
	}

	private View getLoginView(boolean isCreatedOrder) {
		loginView = new LoginView(this, new LoginView.LoginCallBack() {

			@Override
			public void showNext() {
				// A successful login pops the login page and shows the form beneath it again.
				l_detail.removeItemView();
			}
		});
		return loginView.createView();
	}

	/**
	 * @param canceled
	 *            取消整个功能
	 */
	private void setDialog(boolean canceled) {

		dialogSure = new DialogSure(this);
		dialogSure.setContent(true, getString(R.string.cancel), getString(R.string.ok), getString(R.string.cancel_order), getString(R.string.confirm_cancel_order), R.drawable.general_icon_popup_attention_red);
		dialogSure.setCallback(new DialogSure.SureCallBack() {

			@Override
			public void dialogCall(boolean isSure) {
				if (isSure) {
					if (canceled) {
						AcitivitySendDucuments.this.finish();

					} else {
						// Confirming with canceled=false animates the landing view back in and
						// empties the whole page stack.
						l_main.setAnimation(animBig);
						l_main.startAnimation(animBig);
						l_main.setVisibility(View.VISIBLE);
						l_detail.removeAllItem();
					}
				}
			}
		});
		dialogSure.show();
	}

	/**
	 * Returns an empty string when HAS_PHONE_NUMBER is 0 or no phone rows match. The switch has
	 * only a default branch, so each row overwrites result: a contact with two numbers yields the
	 * one read last.
	 */
	private String getContactPhone(Cursor cursor) {
		int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String result = "";
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人电话的cursor
			Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
			if (phone.moveToFirst()) {
				for (; !phone.isAfterLast(); phone.moveToNext()) {
					int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phone_type = phone.getInt(typeindex);
					String phoneNumber = phone.getString(index);
					switch (phone_type) {
					default:
						result = phoneNumber;
						break;
					}
				}
			}
			// Closes the phone cursor on both paths, whether or not any rows were read.
			if (!phone.isClosed()) {
				phone.close();
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case DocumentCommenView.REQUEST_PICK_CONTACT:
				Uri contactData = data.getData();
				Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
				// With an empty cursor the sender stays unchanged; the cursor is still closed
				// below.
				if (cursor.moveToFirst()) {
					String phone = getContactPhone(cursor);
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					documentCommenView.setSenderInfo(phone, name);
				}
				cursor.close();
				break;

			default:
				break;
			}
		}
		// Address picks are recognised by the result code, and the request code is passed through
		// to onAddressSelected. Missing coordinates default to 0.
		if (resultCode == DocumentCommenView.REQUEST_GET_ADDRESS) {
			documentCommenView.onAddressSelected(requestCode, data.getStringExtra("add"), data.getStringExtra("adddetail"), data.getDoubleExtra("lat", 0), data.getDoubleExtra("lon", 0));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Failure handler for Volley requests: it hides the loading dialog and shows a network error
	 * toast.
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				ToastUtils.showMessageOnce(AcitivitySendDucuments.this, AcitivitySendDucuments.this.getString(R.string.network_error1));
			}
		};
	}

	private Dialog mLoadingDialog;

	private void dialogDismiss() {
		// Guards against a dialog that was never created or is already closed.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_order:
			// The form becomes the first page and the landing layout is hidden, so back navigation
			// now goes through backPressed's page count.
			l_detail.addItemView(getFirstPage(), true);
			l_main.setVisibility(View.GONE);
			break;
		case R.id.btn_order_list:
			startActivity(new Intent(this, DocumentOrderListActivity.class));

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		super.onDestroy();
	}
}
