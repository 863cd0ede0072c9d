/*
 * Shows the signed-in user's document orders as a paged list, fetched through the application
 * object, where pulling down reloads page one and pulling up requests the next page. mCurPageIndex
 * is the shared page cursor: refresh and reload set it to 1, a footer pull raises it, and the
 * response listeners clear the adapter on page one and step the index back when a later page
 * fails. Tapping an order opens one of three screens chosen by its state code, and long-pressing
 * offers deletion through a confirm dialog. A returned result or a successful deletion reloads
 * from page one, and destroying the activity cancels requests tagged with TAG.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.network.Entity.VxtOrderDetail_Data;
import com.oblanix.user.network.Entity.VxtOrderList;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.adapter.DocumentOrderListAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.view.PullRefreshView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentOrderListActivity extends BaseSubActivity implements
		AdapterView.OnItemLongClickListener {
	/**
	 * Labels every list and delete request so onDestroy can cancel them together.
	 */
	private static final String TAG = "DocumentOrderListActivi";
	private ListView mListView;
	private TextView v_nodata;
	private View mProgress;
	private PullRefreshView pullRefreshView;
	private DocumentOrderListAdapter mAdapter;
	private Context mContext;
	/**
	 * One-based page number sent with each list request.
	 */
	private int mCurPageIndex;
	private KMApplication app;

	private DialogSure dialogSure;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.document_orderlist_activity);
		setActionBarItemVisible(1);
		setActionBarTitle(getString(R.string.history_order));

		mContext = this;
		pullRefreshView = (PullRefreshView) findViewById(R.id.l_pull);
		app = (KMApplication) getApplicationContext();
		// An empty token hides the pull view, and requestDataLoader also sends nothing in that
		// case.
		if (TextUtils.isEmpty(app.getToken())) {// 未登录
			pullRefreshView.setVisibility(View.GONE);
		}

		initView();
	}

	private void initView() {

		mAdapter = new DocumentOrderListAdapter(this);
		v_nodata = (TextView) findViewById(R.id.v_nodata);

		mListView = (ListView) findViewById(R.id.orderlist);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnItemLongClickListener(this);

		// Starts at page one before the first request is made below.
		mCurPageIndex = 1;

		mProgress = findViewById(R.id.Progress);

		pullRefreshView
				.setOnHeaderRefreshListener(new PullRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullRefreshView view) {
						mCurPageIndex = 1;
						requestDataLoader();
					}
				});

		pullRefreshView
				.setOnFooterRefreshListener(new PullRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullRefreshView view) {
						// Raised before the request; both failure paths lower it again, so if page
						// 3 fails the index returns to 2 and the next pull asks for page 3 again.
						++mCurPageIndex;
						requestDataLoader();
					}
				});

		pullRefreshView
				.setErroReLoadListener(new PullRefreshView.ErroReLoadListener() {

					@Override
					public void onErroReLoadListener() {
						mListView.setVisibility(View.VISIBLE);
						reloadData();
					}
				});

		// Shown before the first load; both list listeners hide it again.
		mProgress.setVisibility(View.VISIBLE);
		requestDataLoader();
	}

	/**
	 * If mProgress is null the views were never built, so initView builds them and loads.
	 * Otherwise the adapter is emptied and page one is fetched again.
	 */
	public void reloadData() {

		if (mProgress == null) {
			initView();
		} else {
			mAdapter.resetData();
			mProgress.setVisibility(View.VISIBLE);
			mCurPageIndex = 1;
			requestDataLoader();
		}
	}

	private void requestDataLoader() {
		v_nodata.setVisibility(View.GONE);

		String pageIndex = String.valueOf(mCurPageIndex);

		// With no token no request goes out, so neither listener runs.
		if (app.getToken().length() != 0) {
			// New listener objects are made for each call, so every page response is handled with
			// the current mCurPageIndex.
			app.vxtOrderList(TAG, mContext, pageIndex, "10", "0",
					updateSuccessListener(), updateErrorListener());
		}
	}

	// item长按
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// Created once and reused. The callback is replaced on each long press so that it captures
		// the pressed position.
		if (dialogSure == null) {
			dialogSure = new DialogSure(this);
		}

		dialogSure.setContent(true, getString(R.string.cancel),
				getString(R.string.delete_order),
				getString(R.string.select_handle),
				getString(R.string.delete_or_resubmit),
				R.drawable.general_icon_popup_attention_blue);
		dialogSure.setCallback(new DialogSure.SureCallBack() {

			@Override
			public void dialogCall(boolean isNeedDialog) {
				// Shows a non-cancelable progress dialog that both delete listeners dismiss
				// through dialogDismiss.
				if (isNeedDialog) {
					VxtOrderDetail_Data orderInfo = mAdapter
							.getItem(position);
					dialog = CustomProgress.show(
							DocumentOrderListActivity.this,
							getString(R.string.loading), false, null);
					KMApplication.getInstance().delOrder(TAG, mContext,
							orderInfo.getVxt_order_id(),
							reqSuccessListener(), reqErrorListener());
				}

			}

		});
		dialogSure.show();

		// Returning true consumes the long press, so itemClickListener does not also open the
		// order.
		return true;
	}

	/**
	 * 点击列表时响应
	 **/
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = null;

			// The state code arrives as a string and is parsed with Integer.valueOf, which throws
			// NumberFormatException on non-numeric text.
			int StateCode = Integer.valueOf(mAdapter
					.getItem(position).getState_code());

			// Eight in-progress states open the map line screen, two receipt states open the
			// review screen, and any other code opens the detail screen.
			if (StateCode == VxtOrderDetail.VXT_USER_PAY_SERVICE_PRICE || StateCode == VxtOrderDetail.VXT_TASKER_GET_GOODS || StateCode == VxtOrderDetail.VXT_TASKER_GOTO_SEND_STATION
					|| StateCode == VxtOrderDetail.VXT_TASKER_GOTO_SEND_AIRPORT || StateCode == VxtOrderDetail.VXT_IN_FIGHT
					|| StateCode == VxtOrderDetail.VXT_TASKER_GOTO_RECEIPT_AIRPORT || StateCode == VxtOrderDetail.VXT_TASKER_GOTO_RECEIPT_STATION
					|| StateCode == VxtOrderDetail.VXT_TASKER_GOTO_DESTINATION) {
				intent = new Intent(DocumentOrderListActivity.this,
						DocumentmapLineActivity.class);
			} else if (StateCode == VxtOrderDetail.VXT_USER_RECEIPT || StateCode == VxtOrderDetail.VXT_TASKER_PASSWORD_RECEIPT) {
				intent = new Intent(DocumentOrderListActivity.this,
						ActivityVxtReview.class);
			} else {
				intent = new Intent(DocumentOrderListActivity.this,
						DocumentOrderDetailActivity.class);
			}

			// Wraps the list item in a new VxtOrderDetail so all three screens receive the same
			// type under the "data" extra.
			VxtOrderDetail OrderDetail = new VxtOrderDetail();
			OrderDetail.setData(mAdapter
					.getItem(position));
			intent.putExtra("data", OrderDetail);

			// Code 1000 is matched in onActivityResult, which reloads the list when the screen
			// returns.
			startActivityForResult(intent, 1000);
		}
	};

	public Response.Listener<JSONObject> updateSuccessListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleSuccess(response);
			}

			public void handleSuccess(JSONObject response) {
				if (null != response) {
					try {
						// An "error" value of 0 means success; any other value goes to
						// ResponseErrorHandler below.
						if (response.getInt("error") == 0) {
							VxtOrderList arr = VxtOrderList.parse(response);
							List<VxtOrderDetail_Data> data1 = arr
									.getOrderInfoList();
							mProgress.setVisibility(View.GONE);
							// Ends whichever refresh animation is running, whether it is the
							// footer or the header.
							if (true == pullRefreshView.getFooterViewIsVisble()) {
								pullRefreshView.onFooterRefreshComplete();
							}
							if (true == pullRefreshView.getHeaderViewIsVisble()) {
								pullRefreshView.onHeaderRefreshComplete();
							}

							// Page one replaces the content while later pages append, so the
							// adapter is cleared only here.
							if (mCurPageIndex == 1) {
								mAdapter.resetData();
							}

							// An empty first page shows the no-data view. An empty later page
							// changes neither the list nor the footer.
							if (data1.size() > 0) {
								for (VxtOrderDetail_Data person : data1) {
									mAdapter.put(person);
								}
								mAdapter.notifyDataSetChanged();// 刷新

								// The footer stays visible only while the parsed list reports
								// another page.
								if (arr.hasNextPage()) {// 还有下一页
									pullRefreshView.setFooterVisible(true);
								} else {
									pullRefreshView.setFooterVisible(false);
								}
								// Clears the error flag that the network error listener sets.
								pullRefreshView.setLoadErro(false);
							} else if (mCurPageIndex == 1) {
								mAdapter.notifyDataSetChanged();
								v_nodata.setVisibility(View.VISIBLE);
							}

						} else {
							if (true == pullRefreshView.getFooterViewIsVisble()) {
								pullRefreshView.onFooterRefreshComplete();
							}
							if (true == pullRefreshView.getHeaderViewIsVisble()) {
								pullRefreshView.onHeaderRefreshComplete();
							}

							if (mCurPageIndex == 1) {
								mAdapter.resetData();
							}
							mProgress.setVisibility(View.GONE);
							// A server error on a later page steps the cursor back, as the network
							// error path does.
							if (mCurPageIndex > 1) {
								--mCurPageIndex;
							}
							ResponseErrorHandler
									.handleError(
											response,
											DocumentOrderListActivity.this,
											false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
	}

	public Response.ErrorListener updateErrorListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();

				mProgress.setVisibility(View.GONE);
				if (true == pullRefreshView.getFooterViewIsVisble()) {
					pullRefreshView.onFooterRefreshComplete();
					// The network toast appears only when a footer load was in progress.
					ToastUtils.showMessageOnce(
							DocumentOrderListActivity.this,
							getString(R.string.network_error1));
				}
				if (true == pullRefreshView.getHeaderViewIsVisble()) {
					pullRefreshView.onHeaderRefreshComplete();
				}

				if (mCurPageIndex > 1) {
					--mCurPageIndex;
				}
				// Marks the failure on the pull view; a later non-empty page clears it with
				// setLoadErro(false).
				pullRefreshView.setLoadErro(true);
			}
		};
	}

	/**
	 * 删除订单的响应
	 */
	public Response.Listener<JSONObject> reqSuccessListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			/**
			 * 根据ErrorCode显示对应的提示并且执行相关动作
			 *
			 */
			public void handleResponse(JSONObject response) {
				try {
					// Dismissed first so the progress dialog closes on both server errors and
					// success. The catch block dismisses it too.
					dialogDismiss();
					if (response.getInt("error") != 0) {
						ResponseErrorHandler.handleError(response,
								DocumentOrderListActivity.this, true);
						return;
					} else {
						// Deletion succeeded, so the list is cleared and fetched again from page
						// one.
						reloadData();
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
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				ToastUtils.showMessageOnce(
						DocumentOrderListActivity.this,
						getResources().getString(R.string.network_error1));
			}
		};
	}

	/**
	 * dialog消失
	 */
	private void dialogDismiss() {
		// Guards the case where no delete was started or the dialog was already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code triggers a reload, including a cancel.
		if (requestCode == 1000) {
			reloadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Cancels pending tagged requests so that their listeners are not run after the activity's
		// views are gone.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		super.onDestroy();
	}

}
