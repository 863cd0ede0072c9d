/*
 * Collects a city request from the user: a city name, a mobile number, an optional email and one
 * of three choices picked from toggle labels, then sends it through KMApplication.voteCity.
 * Submitting checks city and then mobile for emptiness, shows a progress dialog, and closes the
 * screen once the server replies with a zero error code. The choice lives in the state string,
 * which TabClickListener sets and clears and which is sent as it stands, so it may be empty.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否要为当前用户服务
 */

public class VoteCityActivity extends BaseSubActivity implements View.OnClickListener {
	private static final String TAG = "VoteCityActivity";
	private Context mContext;
	private TextView tv_local, tv_ex_local, tv_tral;
	private EditText et_which_city, et_mobile, et_email;
	private Button btn_submit;
	/**
	 * Empty when nothing is selected, otherwise "1", "2" or "3" for tv_local, tv_ex_local or
	 * tv_tral.
	 */
	private String state = "";
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarItemVisible(1);
		setActionBarTitle(getString(R.string.vote_title));
		setContentView(R.layout.activity_vote_city);
		mContext = this;
		initUI();
	}
	private void initUI() {
		TabClickListener tabListener = new TabClickListener();
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_local = (TextView) findViewById(R.id.tv_local);
		tv_ex_local = (TextView) findViewById(R.id.tv_ex_local);
		tv_tral = (TextView) findViewById(R.id.tv_tral);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_email = (EditText) findViewById(R.id.et_email);
		et_which_city = (EditText) findViewById(R.id.et_which_city);
		
		btn_submit.setOnClickListener(this);
		tv_local.setOnClickListener(tabListener);
		tv_ex_local.setOnClickListener(tabListener);
		tv_tral.setOnClickListener(tabListener);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			String city = et_which_city.getText().toString();
			String mobile = et_mobile.getText().toString();
			String email = et_email.getText().toString();
			// City is checked before mobile, so with both empty only the city reminder appears;
			// email is never checked and may be sent empty.
			if(TextUtils.isEmpty(city)){
				ToastUtils.showMessageOnce(this, getString(R.string.vote_remind_3));
			} else if(TextUtils.isEmpty(mobile)){
				ToastUtils.showMessageOnce(this, getString(R.string.vote_remind_4));
			} else {
				dialog = CustomProgress.show(this,
	                    getString(R.string.loading), false, null);
				KMApplication
				.getInstance()
				.voteCity(TAG, mContext,city, mobile, email,state, 
						reqSuccessListener(),reqErrorListener());
			}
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
			// A missing error field throws, and the catch still dismisses the dialog; a non-zero
			// code keeps the screen open for ResponseErrorHandler.
			public void handleResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error == 0) {
						finish();
					} else {
						ResponseErrorHandler.handleError(response,
								mContext, true);
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				ToastUtils.showMessageOnce(mContext,
						getString(R.string.network_error1));
			}
		};
	}
	/**
	 * Checks for null and isShowing so any listener or onDestroy can call it whether or not a
	 * dialog exists.
	 */
	private void dialogDismiss() {
		if(dialog!=null&&dialog.isShowing()){
			 dialog.dismiss(); 
		}
	}
	@Override
	protected void onDestroy() {
		// Pending requests are cancelled first so no listener runs after the activity is gone,
		// then the dialog is closed before the window is torn down.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		dialogDismiss();
		super.onDestroy();
	}
	
	/**
	 * Makes the three labels a single-choice group that can also be cleared: all icons are reset,
	 * then the clicked label is highlighted only if it was not already chosen. Example: with state
	 * "1", tapping tv_local clears state to empty with no highlight, while tapping tv_ex_local
	 * sets "2" and highlights only that label.
	 */
	private class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			tv_local.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.general_btn_select_n, 0);
			tv_ex_local.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.general_btn_select_n, 0);
			tv_tral.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.general_btn_select_n, 0);
			switch (v.getId()) {
			case R.id.tv_local:
				if(!state.equals("1")){
					state = "1";
					tv_local.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.general_btn_select_h, 0);
				} else {
					state = "";
				}
				
				break;
			case R.id.tv_ex_local:
				if(!state.equals("2")){
					state = "2";
					tv_ex_local.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.general_btn_select_h, 0);
				} else {
					state = "";
				}
				break;
			case R.id.tv_tral:
				if(!state.equals("3")){
					state = "3";
					tv_tral.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.general_btn_select_h, 0);
				} else {
					state = "";
				}
				break;
			default:
				break;
			}

		}

	}
	
}
