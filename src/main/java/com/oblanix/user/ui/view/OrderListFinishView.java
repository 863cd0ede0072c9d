/*
 * Shows the user's finished orders in a pull-to-refresh list, loaded ten per page. Attaching to a
 * window runs initView, which finds the children, hooks the listeners and requests page 1. A
 * header pull reloads page 1, a footer pull asks for the next page, and updateSuccessListener
 * replaces or appends adapter content, shows the footer while more pages exist, and rolls the page
 * back when a later page is empty. Tapping a row opens a detail screen. A long press offers
 * resubmitting the order on a screen chosen by its type, or deleting it, after which the list
 * reloads from page 1. setAdapter must be called before attachment, since reloads and responses
 * use the adapter without a null check.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.OrderInfoList;
import com.oblanix.user.ui.activity.ActivityOrderDetail;
import com.oblanix.user.ui.activity.ActivitySend;
import com.oblanix.user.ui.activity.ActivityTake;
import com.oblanix.user.ui.activity.AssitDetailActivity;
import com.oblanix.user.ui.activity.ReBuyActivity;
import com.oblanix.user.ui.adapter.OrderListFinishAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.interf.ListViewLoadCallbacks;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFinishView extends PullRefreshView implements
		AdapterView.OnItemLongClickListener {
	private Context mContext;
	private View mProgress;
	private TextView v_nodata;

	/**
	 * A 1-based page number sent with each request; a footer pull raises it first, and an empty or
	 * failed later page lowers it again so the next pull retries that page.
	 */
	private int mCurPageIndex;

	private ListView mListView;
	private OrderListFinishAdapter mAdapter;

	private ListViewLoadCallbacks mCallback;

	/**
	 * Modal progress shown while a delete request runs; dialogDismiss closes it from both delete
	 * callbacks.
	 */
	private Dialog dialog;

	/**
	 * Created on the first long press and reused; the type-5 branch replaces it with a new dialog,
	 * and later long presses reuse that one after setContent and setCallback.
	 */
	private DialogSure dialogSure;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the clicked position and is used directly as the adapter index.
			goOrderInfoActivity(arg2);
		}
	};

	public OrderListFinishView(Context context) {
		super(context);
		mContext = context;
	}

	public OrderListFinishView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setAdapter(OrderListFinishAdapter adapter) {
		mAdapter = adapter;
	}

	public OrderListFinishAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Setup waits for attachment so the inflated children can be found; each reattach runs
		// initView again, clearing the adapter and requesting page 1.
		initView();
	}

	private void initView() {
		LayoutInflater.from(mContext);
		v_nodata = (TextView) findViewById(R.id.v_nodata);
		mListView = (ListView) findViewById(R.id.orderlist_finish);
		// Cleared so that rows left from an earlier attachment do not stay in the list.
		if (mAdapter != null) {
			mAdapter.resetData();
			mListView.setAdapter(mAdapter);
		}

		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnItemLongClickListener(this);
		this.mCurPageIndex = 1;
		mProgress = findViewById(R.id.Progress);
		setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullRefreshView view) {
				mCurPageIndex = 1;
				requestDataLoader();
			}
		});
		setOnFooterRefreshListener(new OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullRefreshView view) {
				mCurPageIndex++;
				requestDataLoader();
			}
		});

		setErroReLoadListener(new ErroReLoadListener() {

			@Override
			public void onErroReLoadListener() {
				mListView.setVisibility(View.VISIBLE);
				reloadData();

			}
		});

		// Spinner for the first load; every response path hides it again.
		mProgress.setVisibility(View.VISIBLE);
		requestDataLoader();
	}

	public void setCallBack(ListViewLoadCallbacks callback) {
		mCallback = callback;
	}

	public void reloadData() {

		// mProgress is null until initView has run, so a reload before attachment does the full
		// setup; after that it clears the rows and fetches page 1 with the spinner shown.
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
		KMApplication app = (KMApplication) mContext.getApplicationContext();
		String REQUEST_DATA_TYPE = "5"; // finished
		String REQUEST_DATA_CUR_PAGE = String.valueOf(mCurPageIndex);
		// With no token no request is sent; the spinner and any active pull indicators are stopped
		// so the view does not stay in a loading state.
		if (app.getToken().length() != 0) {
			app.orderList("OrderListFinishView", mContext, REQUEST_DATA_CUR_PAGE, "10", REQUEST_DATA_TYPE,
					app.getToken(), updateSuccessListener(),
					updateErrorListener());
		} else {
			mProgress.setVisibility(View.GONE);
			if (true == getFooterViewIsVisble()) {
				onFooterRefreshComplete();
			}
			if (true == getHeaderViewIsVisble()) {
				onHeaderRefreshComplete();
			}
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		if (dialogSure == null) {
			dialogSure = new DialogSure(mContext);
		}
		dialogSure.setContent(true, mContext.getString(R.string.delete_order),
				mContext.getString(R.string.resubmit_order), mContext
						.getString(R.string.select_handle), mContext
						.getString(R.string.delete_or_resubmit),
				R.drawable.general_icon_popup_attention_blue);

		dialogSure.setCallback(new DialogSure.SureCallBack() {

			@Override
			public void dialogCall(boolean flag) {
				// The item is read when the user picks an option, using the position captured at
				// the long press.
				BuyOrderEntity orderInfo = (BuyOrderEntity) mAdapter
						.getItem(position);
				if (flag) {// 重新购买
					// The type id is parsed as an int, so a non-numeric id throws
					// NumberFormatException here.
					Class<?> cName = null;
					// 跳转到下单页面
					switch (Integer.parseInt((orderInfo.getType_id()))) {
					case 1:
						// A type-1 order can be resubmitted only when its merchant id is "0";
						// otherwise a notice is shown and nothing opens.
						if (orderInfo.getMerchant_id().equals("0")) {
							cName = ReBuyActivity.class;
						} else {
							showErrorDialog(mContext,
									mContext.getString(R.string.please_reelect_goods));
							return;
						}
						break;
					case 2:
						cName = ActivityTake.class;
						break;
					case 4:
						cName = ActivitySend.class;
						break;
					case 5:
						// Type 5 cannot be resubmitted from here: the field is replaced by a
						// notice dialog whose callback ignores the choice.
						dialogSure = new DialogSure(mContext);
						dialogSure
								.setContent(
										false,
										false,
										mContext.getString(R.string.delete_order),
										mContext.getString(R.string.i_know),
										mContext.getString(R.string.resubmit_order),
										mContext.getString(R.string.please_contact_assistant),
										R.drawable.general_icon_popup_attention_blue);
						dialogSure.setCallback(new DialogSure.SureCallBack() {

							@Override
							public void dialogCall(boolean flag) {

							}

						});
						dialogSure.show();
						return;

					default:
						return;
					}
					// Reached only for type 1 with merchant "0", type 2 and type 4; putExtra
					// accepts the entity only as Serializable or Parcelable, and the target reads
					// it under "data".
					Intent intent = new Intent(mContext, cName);
					intent.putExtra("data", orderInfo);
					mContext.startActivity(intent);
				} else {
					// Delete path: a non-cancelable spinner is shown, and reqSuccessListener
					// dismisses it and reloads on success.
					dialog = CustomProgress.show(mContext,
							mContext.getString(R.string.loading), false, null);
					KMApplication.getInstance().delOrder("OrderListFinishView", mContext,
							orderInfo.getOrder_id(), reqSuccessListener(),
							reqErrorListener());
				}
			}
		});
		dialogSure.show();

		// Returning true consumes the long press, so the item click listener does not also open
		// the detail screen.
		return true;
	}

	private void goOrderInfoActivity(int position) {
		BuyOrderEntity orderInfo = (BuyOrderEntity) mAdapter.getItem(position);
		Class<?> cName;

		Intent intent;
		// Type "5" opens AssitDetailActivity and all other types open ActivityOrderDetail. For the
		// states user_receipt and tasker_password_receipt the screen starts for result with
		// request code 1000, which requires mContext to be an Activity; other states use a plain
		// start. The key here is "orderInfo", not "data".
		if (orderInfo.getType_id().equals("5")) {
			if (orderInfo.getState().equals("user_receipt")
					|| orderInfo.getState().equals("tasker_password_receipt"))
			{
				cName = AssitDetailActivity.class;
				intent = new Intent(mContext, cName);
				intent.putExtra("orderInfo", orderInfo);
				((Activity) mContext).startActivityForResult(intent, 1000);
			} else { // 订单详情
				cName = AssitDetailActivity.class;
				intent = new Intent(mContext, cName);
				intent.putExtra("orderInfo", orderInfo);
				mContext.startActivity(intent);
			}

		} else {
			if (orderInfo.getState().equals("user_receipt")
					|| orderInfo.getState().equals("tasker_password_receipt"))
			{
				cName = ActivityOrderDetail.class;
				intent = new Intent(mContext, cName);
				intent.putExtra("orderInfo", orderInfo);
				((Activity) mContext).startActivityForResult(intent, 1000);
			} else { // 订单详情
				cName = ActivityOrderDetail.class;
				intent = new Intent(mContext, cName);
				intent.putExtra("orderInfo", orderInfo);
				mContext.startActivity(intent);
			}

		}

	}

	public Response.Listener<JSONObject> updateSuccessListener() {

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					if (response != null) {
						if (response.getInt("error") == 0) {
							OrderInfoList orderList = OrderInfoList
									.parse(response);
							List<BuyOrderEntity> list = orderList
									.getOrderInfoList();
							if (mContext != null) {
								Logger.logInfo(response.toString());
								mProgress.setVisibility(View.GONE);
								if (true == getFooterViewIsVisble()) {
									onFooterRefreshComplete();
								}
								if (true == getHeaderViewIsVisble()) {
									onHeaderRefreshComplete();
								}
								// Page 1 replaces the rows, and later pages append to them.
								if (mCurPageIndex == 1) {
									mAdapter.resetData();
								}
								// An empty page leaves the footer, the error state and the
								// callback untouched.
								if (list.size() > 0) {
									for (BuyOrderEntity item : list) {
										mAdapter.put(item);
									}
									mAdapter.notifyDataSetChanged();
									// The footer stays visible only while the server reports
									// another page, so pulling past the last page is not offered.
									if (orderList.hasNextPage()) {
										setFooterVisible(true);
									} else {
										setFooterVisible(false);
									}
									setLoadErro(false);
									if (mCallback != null) {
										mCallback.success(mAdapter.getCount());
									}
								} else {
									mAdapter.notifyDataSetChanged();
									if (mCurPageIndex == 1) {
										v_nodata.setVisibility(View.VISIBLE);
									} else {
										// An empty later page rolls the index back so the next
										// footer pull asks for the same page again.
										mCurPageIndex--;
									}
								}
							}
						} else {
							// A server-side error stops the indicators and clears a first page,
							// then lets ResponseErrorHander report it; the page index is kept as
							// is.
							if (mContext != null) {
								if (true == getFooterViewIsVisble()) {
									onFooterRefreshComplete();
								}
								if (true == getHeaderViewIsVisble()) {
									onHeaderRefreshComplete();
								}
								if (mCurPageIndex == 1) {
									mAdapter.resetData();
								}
								mProgress.setVisibility(View.GONE);
								ResponseErrorHander.handleError(response,
										mContext, false);
							}
						}
					}
				} catch (JSONException e) {
					// A parse failure is only printed; the spinner and the pull indicators keep
					// their current state.
					e.printStackTrace();
				}

			}
		};
		return listener;
	}

	public Response.ErrorListener updateErrorListener() {
		Response.ErrorListener listener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				error.getMessage();
				if (mContext != null) {
					mProgress.setVisibility(View.GONE);
					if (true == getFooterViewIsVisble()) {
						onFooterRefreshComplete();
						// The network toast appears only for a footer load; header and first loads
						// rely on the error state set below.
						ToastUtils.showMessageOnce(
								mContext,
								mContext.getString(R.string.network_error1));
					}
					if (true == getHeaderViewIsVisble()) {
						onHeaderRefreshComplete();
					}
					// The page a footer pull asked for was never loaded, so the index returns to
					// the last loaded page.
					if (mCurPageIndex > 1) {
						mCurPageIndex--;
					}
					// Puts the view in its error state, whose reload listener makes the list
					// visible again and calls reloadData.
					setLoadErro(true);
					if (mCallback != null) {
						mCallback.error(error.toString());
					}
				}
			}
		};

		return listener;
	}

	public Response.Listener<JSONObject> reqSuccessListener() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					dialogDismiss();
					// A missing "error" key throws JSONException, which is caught after the
					// spinner is dismissed.
					int error = response.getInt("error");
					if (error != 0) {
						ResponseErrorHander.handleError(response, mContext,
								true);
					} else {
						// A successful delete refetches from page 1 so the deleted row disappears
						// and paging starts over.
						reloadData();
					}

				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}

			}
		};

		return listener;
	}

	public Response.ErrorListener reqErrorListener() {
		Response.ErrorListener listener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				ToastUtils.showMessageOnce(mContext,
						getResources().getString(R.string.network_error1));
			}
		};
		return listener;
	}

	private void dialogDismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * A notice dialog with only a dismiss choice; its callback ignores the result, so it only
	 * informs.
	 */
	private void showErrorDialog(Context mContext, String content) {

		DialogSure mDialogSure = new DialogSure(mContext);
		mDialogSure.setContent(false, false, "", mContext.getResources()
				.getString(R.string.i_know), mContext.getResources()
				.getString(R.string.notice), content,
				R.drawable.general_icon_popup_attention_blue);
		mDialogSure.setCallback(new DialogSure.SureCallBack() {

			@Override
			public void dialogCall(boolean flag) {

			}
		});
		mDialogSure.show();

	}
}
