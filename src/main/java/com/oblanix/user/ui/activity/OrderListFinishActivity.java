/*
 * Shows the user's finished orders in an OrderListFinishView backed by OrderListFinishAdapter, and
 * hides the list when the app holds no login token. A result with request code 1000 reloads the
 * list. The two Volley listeners store a parsed user-info response on the application on success
 * and show a network-error toast on failure.
 */
package com.oblanix.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.UserInfo;
import com.oblanix.user.ui.adapter.OrderListFinishAdapter;
import com.oblanix.user.ui.view.OrderListFinishView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFinishActivity extends BaseSubActivity implements View.OnClickListener {
	
	private String Tag = "OrderListFinishActivity";
	private Context mContext;
	private KMApplication app;
	private OrderListFinishView mOrderList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_finish);
		mOrderList = (OrderListFinishView) findViewById(R.id.main_list);
		OrderListFinishAdapter mAdapter = new OrderListFinishAdapter(this);
		mOrderList.setAdapter(mAdapter);
		mContext = this;
		
		setActionBarItemVisible(1);
		setActionBarTitle(getString(R.string.history_order));
		app = (KMApplication) mContext.getApplicationContext();
		
		// A null or empty token counts as logged out and hides the list.
		if (app.getToken() == null || app.getToken().length() == 0) {
			mOrderList.setVisibility(View.GONE);
		}
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Makes getIntent return the newest intent when this activity is reused.
		setIntent(intent);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	// 发送请求回调
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Error code 0 means success: the whole response is parsed into UserInfo and
					// stored on the application. Other codes go to the shared handler. Both steps
					// are skipped once mContext is null, and a JSONException is dropped.
					long errorCode = response.getLong("error");

					if (mContext != null) {

						if (errorCode == 0L) {
							Log.d("response", response.toString());
							UserInfo userInfo = UserInfo.parse(response);
							app.setUserInfo(userInfo);
						} else {
							ResponseErrorHander.handleError(response,
									mContext, true);
						}
					}
				} catch (JSONException e) {

				}
			}

		};
	}

	// 请求失败的回调
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
				if (mContext != null) {
					ToastUtils.showMessageOnce(mContext, mContext.getString(R.string.network_error1));
				}
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Request code 1000 reloads the list whatever the result code, as long as the view exists.
		if (requestCode == 1000 && mOrderList != null) {
			mOrderList.reloadData();
		}
		
		super.onActivityResult(requestCode, resultCode, result);
	}
	
	

}
