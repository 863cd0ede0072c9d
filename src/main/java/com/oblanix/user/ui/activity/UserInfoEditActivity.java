/*
 * Shows the signed-in user's profile from the application-wide UserInfo and lets the user edit the
 * nickname, names and email, replace the avatar, or log out. Pressing the action bar home item
 * sends the edited fields to the server through KMApplication. Only after the reply carries a zero
 * error code are the same values copied into UserInfo and stored back. Avatar changes run through
 * CameraHelper as capture or pick, then crop, then upload, and the cropped file is kept in a field
 * so the success handler can show it. Each server call receives TAG, the tag onDestroy cancels by,
 * and mLoadingDialog is shared by the save, logout and upload flows.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.CameraHelper;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.UserInfo;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.pop.PopImgUpload;
import com.oblanix.user.ui.view.CircularImage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息编辑
 */

public class UserInfoEditActivity extends BaseSubActivity implements
		View.OnClickListener {

	private static final String TAG = "UserInfoEditActivity";
	private Context mContext;
	private KMApplication app;
	private UserInfo mUserInfo;
	private CircularImage mUserAvatar;

	private TextView mTvPhone;
	private EditText mEtNick;
	private EditText mEtLastName;
	private EditText mEtFirstName;
	private EditText mEtEmail;
	private Button mBtnLogout;

	/**
	 * Progress dialog shared by the save, logout and upload flows; each flow's listeners close
	 * whatever dialog is held here, so starting a second flow replaces the reference to the first.
	 */
	private Dialog mLoadingDialog;
	/**
	 * Cropped avatar image, set just before the upload starts and decoded again by the upload
	 * success handler to show the new picture without downloading it.
	 */
	private File theImgFile;

	private String Tag = "UserInfoActivity";
	static final int LOGIN_REQUEST = 1; // The request code

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_edit);
		mContext = this;
		setActionBarItemVisible(1);
		setActionBarTitle(getString(R.string.title_personal_profile));
		View loginView = findViewById(R.id.lay_user_info);
		loginView.setOnClickListener(this);
		app = (KMApplication) mContext.getApplicationContext();
		// initUi dereferences getInfoDetail right away, so the application must already hold a
		// user with details when this screen opens.
		mUserInfo = app.getUserInfo();
		initUi();
	}

	private void initUi() {
		mUserAvatar = (CircularImage) findViewById(R.id.user_avatar);
		mUserAvatar.setOnClickListener(this);
		// Avatar loading is skipped for a null or empty URL, leaving the layout's own image in
		// place.
		String url = mUserInfo.getInfoDetail().getUserAvatar();
		if (url != null && url.length() > 0)
			ImageLoader2.loadWithPlaceholder(this, url, mUserAvatar,
					R.drawable.image_bg_n);
		mTvPhone = (TextView) findViewById(R.id.phone);
		mEtNick = (EditText) findViewById(R.id.nick);
		mEtLastName = (EditText) findViewById(R.id.last_name);
		mEtFirstName = (EditText) findViewById(R.id.first_name);
		mEtEmail = (EditText) findViewById(R.id.email);
		mBtnLogout = (Button) findViewById(R.id.logout);
		mBtnLogout.setOnClickListener(this);
		mTvPhone.setText(mUserInfo.getUserPhone(true));
		mEtNick.setText(mUserInfo.getInfoDetail().getUserName());
		mEtEmail.setText(mUserInfo.getInfoDetail().getEmail());
		mEtLastName.setText(mUserInfo.getInfoDetail().getLastName());
		mEtFirstName.setText(mUserInfo.getInfoDetail().getFirstName());
	}

	/**
	 * The action bar home item acts as save: it shows a progress dialog and posts all four
	 * editable fields with the current token, and the screen stays open until reqSuccessListener
	 * sees a zero error code.
	 */
	@Override
	public void onActionBarHomeClick() {
		CustomProgress progress = new CustomProgress(mContext);
		mLoadingDialog = CustomProgress.show(this, "", false, null);
		String nick = mEtNick.getText().toString();
		String firstname = mEtFirstName.getText().toString();
		String lastname = mEtLastName.getText().toString();
		String email = mEtEmail.getText().toString();
		String token = app.getToken();
		app.userUpdateInfo(TAG, mContext, nick, firstname, lastname, email,
				token, reqSuccessListener(), reqErrorListener());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return the newest one rather than
		// the one that first launched the activity.
		setIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_avatar:
			// The popup only reports the user's choice; CameraHelper starts the capture or pick,
			// and the result comes back through onActivityResult.
			PopImgUpload mPopImgUpload = new PopImgUpload(mContext,
					new PopImgUpload.PopImgUploadCall() {
						@Override
						public void popImgUploadCall(boolean useCamera) {
							if (useCamera) {
								CameraHelper.captureImage(mContext);
							} else {
								CameraHelper.pickImage(mContext);
							}
						}

						@Override
						public void cancel(String source) {

						}

					});
			mPopImgUpload.MyshowAtLocation((String) v.getTag(), getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		// Logout waits for the server call, and both its success and error listeners then hand
		// over to app.logout() to end the local session.
		case R.id.logout:
			 CustomProgress progress = new CustomProgress(this);
			 mLoadingDialog = CustomProgress.show(this,
			 getString(R.string.logout1), false, null);
			 app.logoutRemote(TAG, mContext,
			 reqLogoutSuccessListener(),reqLogoutErrorListener());
			break;
		default:
			break;
		}
	}

	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			// Closes the progress dialog before parsing so it is gone even when the body lacks an
			// error field and getLong throws.
			public void handleResponse(JSONObject response) {
				if (mLoadingDialog != null)
					mLoadingDialog.cancel();
				try {
					long error = response.getLong("error");
					if (mContext == null) {
						return;
					}
					if (error == 0) {
						// Values are read from the views when the response arrives, not when the
						// request was sent, so text changed while waiting is what gets stored
						// locally.
						mUserInfo.setUserPhone(mTvPhone.getText().toString());
						mUserInfo.getInfoDetail().setUserName(
								mEtNick.getText().toString());
						mUserInfo.getInfoDetail().setEmail(
								mEtEmail.getText().toString());
						mUserInfo.getInfoDetail().setLastName(
								mEtLastName.getText().toString());
						mUserInfo.getInfoDetail().setFirstName(
								mEtFirstName.getText().toString());
						app.setUserInfo(mUserInfo);
						finish();
					} else {
						// A non-zero code leaves UserInfo untouched and the screen open, with the
						// message handled by ResponseErrorHandler.
						ResponseErrorHandler.handleError(
								response, mContext, true);
					}

				} catch (JSONException e) {

				}
			}
		};
	}

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			// Any transport failure shows one generic network message; the edited values stay in
			// the fields so the user can press save again.
			public void onErrorResponse(VolleyError error) {
				if (mLoadingDialog != null)
					mLoadingDialog.cancel();
				String msgStr = error.getMessage();
				if (mContext != null) {
					ToastUtils.showMessageOnce(mContext,
							mContext.getString(R.string.network_error1));
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 0 and 1 come back from CameraHelper's capture or pick; a usable result
		// starts a crop of the image at getCapturedPath(), and the request code 3 block below
		// takes the cropped file.
		if ((requestCode == 1)
				|| (requestCode == 0)) {
			File imageFile = CameraHelper.getImageFile(UserInfoEditActivity.this, requestCode,
					resultCode, data);
			if (imageFile == null) {
				return;
			}
			Uri imageUri = Uri.fromFile(new File(CameraHelper.getCapturedPath()));
			CameraHelper.cropImage(this, imageUri);
		}
		if ((requestCode == 3) && (data != null)) {
			File cropFile = CameraHelper.getCroppedFile(UserInfoEditActivity.this,
					requestCode, resultCode, data);
			if (cropFile != null) {
				theImgFile = cropFile;
				// The upload is started before the dialog is shown, and the dialog then waits for
				// uploadSuccessListener or uploadErrorListener to dismiss it.
				app.updateAvatar(TAG, mContext, theImgFile,
						uploadSuccessListener(), uploadErrorListener());
				mLoadingDialog = CustomProgress.show(mContext,
						"图片上传中", false, null);
			}
		}
	}

	public Response.Listener<JSONObject> uploadSuccessListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject json) {

				if (json == null || mContext == null) {
					return;
				}
				try {
					int error = json.getInt("error");
					if (error == 0) {

						// On success the server returns the new avatar URL under data.avatar; the
						// view shows the local cropped file while UserInfo keeps the URL for later
						// loads.
						JSONObject object = json.getJSONObject("data");
						String avatar = object.getString("avatar");
						Bitmap bitmap = BitmapFactory.decodeFile(theImgFile
								.getPath());
						mUserAvatar.setImageBitmap(bitmap);
						mUserInfo.getInfoDetail().setUserAvatar(avatar);
						app.setUserInfo(mUserInfo);

						ToastUtils.showMessageOnce(mContext,
								getString(R.string.upload_file_success));
					} else {
						ToastUtils.showMessageOnce(mContext,
								getString(R.string.upload_file_failed));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs in finally so the dialog closes after a success, a non-zero code or a
					// JSON parse failure alike.
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
						mLoadingDialog = null;
					}
				}
			}
		};

	}

	public Response.ErrorListener uploadErrorListener() {
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				String msgStr = error.getMessage();
				ToastUtils.showMessageOnce(mContext,
						getString(R.string.upload_file_failed));
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
			}
		};
	}

	public Response.Listener<JSONObject> reqLogoutSuccessListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				handleResponse(response);

			}

			public void handleResponse(JSONObject response) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.cancel();
					mLoadingDialog = null;
				}
				// The reply body is not inspected; app.logout() alone decides whether the screen
				// closes.
				if (app.logout())
					finish();
			}
		};
	}

	public Response.ErrorListener reqLogoutErrorListener() {
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.cancel();
					mLoadingDialog = null;
				}
				// A failed logout request still clears the session locally, exactly as a
				// successful one does.
				if (app.logout())
					finish();
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by TAG stops Volley from delivering pending replies to listeners of a
		// destroyed activity.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
	}

	/**
	 * Subclass of PopImgUpload whose click handling defers entirely to the parent.
	 */
	class EditPopImgUpload extends PopImgUpload {
		public EditPopImgUpload(Context context, PopImgUploadCall call) {
			super(context, call);
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
		}
	}
}
