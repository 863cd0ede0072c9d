/*
 * Shows the user's orders in a pull-to-refresh list and reloads them from the server. initView
 * runs on every attach to the window: it finds the child views, adds a header, installs the
 * adapter, wires the pull-down, pull-up and error-reload listeners, and starts the first load.
 * requestDataLoader asks OrderListUpdater for a refresh. On success, or on the "notNeed" error,
 * the adapter is refilled from the application's shared order map, not from the response. Tapping
 * an item opens one of three screens, chosen by the order's type and state. On detach, Volley
 * requests tagged "OrderListView" are cancelled; OrderListUpdater is built with the same string.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.OrderListUpdater;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.activity.ActivityMapLine;
import com.oblanix.user.ui.activity.ActivityOrderDetail;
import com.oblanix.user.ui.activity.AssitDetailActivity;
import com.oblanix.user.ui.adapter.OrderListAdapter;
import com.oblanix.user.ui.interf.ListViewLoadCallbacks;
import com.oblanix.user.ui.interf.OrderListUpdataCallbacks;

import java.util.Map;

import org.json.JSONObject;

public class OrderListView extends PullRefreshView {

	private ListViewLoadCallbacks mCallback;
	private View mProgress;
	private int mCurPageIndex;
	private ListView mListView;
	private OrderListAdapter mAdapter;
	private Context mContext;
	private TextView v_nodata;
	/**
	 * The position passed on counts the header row, so the first real order arrives as 1.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			goOrderInfoActivity(position);
		}
	};

	private static final String TAG = "OrderListView";
	/**
	 * Constructors only keep the context; child views are looked up later, in initView.
	 */
	public OrderListView(Context c) {
		super(c);
		mContext = c;
	}

	public OrderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * initView installs the adapter on the ListView only if it has been set by the time the view
	 * is attached.
	 */
	public void setAdapter(OrderListAdapter adapter) {
		mAdapter = adapter;
	}
	public OrderListAdapter getAdapter() {
		return mAdapter;
	}
	/**
	 * Each attach runs initView again, which resets the adapter and loads page 1 again.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initView();
	}

	private void initView() {

		LayoutInflater mInflater = LayoutInflater.from(mContext);

		v_nodata=(TextView) findViewById(R.id.v_nodata);
		mListView = (ListView) findViewById(R.id.orderlist_working);
		View view = mInflater.inflate(R.layout.list_head, null);
		// A new header is inflated on every attach but added only while none exists, so
		// reattaching does not stack headers. The false flag makes the header unselectable.
		if (mListView.getHeaderViewsCount() == 0) {
			mListView.addHeaderView(view, null, false);
		}
		if (null != mAdapter) {
			mAdapter.resetData();
			mListView.setAdapter(mAdapter);
		}
		mListView.setOnItemClickListener(itemClickListener);

		// The page counter restarts at 1 here and on pull-down, and pull-up increments it.
		mCurPageIndex = 1;
		mProgress = findViewById(R.id.Progress);

		setOnHeaderRefreshListener(new PullRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullRefreshView view) {
				mCurPageIndex = 1;
				requestDataLoader();
			}
		});

		setOnFooterRefreshListener(new PullRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullRefreshView view) {
				mCurPageIndex++;
				requestDataLoader();
			}
		});
		setErroReLoadListener(new PullRefreshView.ErroReLoadListener() {
			@Override
			public void onErroReLoadListener() {
				mListView.setVisibility(View.VISIBLE);
				reloadData();
			}
		});

		// The progress view stays visible until either callback of the first request hides it.
		mProgress.setVisibility(View.VISIBLE);
		requestDataLoader();
	}


	public void setCallBack(ListViewLoadCallbacks callBack) {
		mCallback = callBack;
	}


	public void reloadData() {
		// mProgress is still null until initView has run; initView loads data itself, so the
		// method returns instead of requesting twice.
		if (null == mProgress) {
			initView();
			return;
		}
		mAdapter.resetData();
		mProgress.setVisibility(View.VISIBLE);
		mCurPageIndex = 1;
		requestDataLoader();
	}

	private void requestDataLoader() {
		// Hides the empty-state text before every request.
		v_nodata.setVisibility(View.GONE);
		KMApplication myApp = (KMApplication) mContext.getApplicationContext();
		OrderListUpdater updater = new OrderListUpdater("OrderListView");
		updater.refreshOrderList(myApp, new OrderListUpdataCallbacks() {
			@Override
			public void success(JSONObject obj) {
				if (mContext == null) {
					return;
				}
				Logger.logInfo( obj.toString() );

				setLoadErro(false);
				mProgress.setVisibility(View.GONE);
				// Only the refresh indicator that is currently showing is completed.
				if (true == getFooterViewIsVisble()) {
					onFooterRefreshComplete();
				}
				if (true == getHeaderViewIsVisble()) {
					onHeaderRefreshComplete();
				}
				if (mContext != null) {
					((KMApplication)mContext.getApplicationContext()).clearPushMessages();
				}
				// The list is rebuilt from the application's cached order map; obj is only logged
				// and passed to the error handler.
				mAdapter.resetData();
				Map<String, BuyOrderEntity> orderList = ((KMApplication)mContext.getApplicationContext()).getOrderListInfo();
				if(orderList.size() >0){
					for (Map.Entry<String, BuyOrderEntity> entry : orderList.entrySet()) {
						mAdapter.put(entry.getValue());
					}
				}
				mAdapter.notifyDataSetChanged();
				setFooterVisible(false);

				//错误码
				ResponseErrorHandler.handleError(obj, mContext,false);

				// The count passed excludes the header row.
				if (mCallback != null) {
					mCallback.success(mAdapter.getCount());
				}
			}
			@Override
			public void error(String message) {
				if (mContext == null) {
					return;
				}
				mProgress.setVisibility(View.GONE);
				// "notNeed" is treated like a success: the list is rebuilt from the cached map and
				// the error state is cleared, but the callback still receives error with the
				// message.
				if(message.equals("notNeed")){
					if (true == getFooterViewIsVisble()) {
						onFooterRefreshComplete();
					}
					if (true == getHeaderViewIsVisble()) {
						onHeaderRefreshComplete();
					}
					if (mCallback != null) {
						mCallback.error(message.toString());
					}
					mAdapter.resetData();
					Map<String, BuyOrderEntity> orderList = ((KMApplication)mContext.getApplicationContext()).getOrderListInfo();
					if(orderList.size() >0){
						for (Map.Entry<String, BuyOrderEntity> entry : orderList.entrySet()) {
							mAdapter.put(entry.getValue());
						}
					}
					mAdapter.notifyDataSetChanged();
					setLoadErro(false);
				}else{
					// The network toast appears only when a pull-up load was in progress.
					// setLoadErro(true) puts the container in its error state, whose reload
					// listener calls reloadData.
					if (true == getFooterViewIsVisble()) {
						onFooterRefreshComplete();
						ToastUtils.showMessageOnce(mContext,mContext.getString(R.string.network_error1));
					}
					if (true == getHeaderViewIsVisble()) {
						onHeaderRefreshComplete();
					}
					setLoadErro(true);

					if (mCallback != null) {
						mCallback.error(message.toString());
					}
				}

			}
		});
	}


	private void goOrderInfoActivity(int position) {
		// Position 0 is the header, so adapter index is position - 1; for example, position 3
		// opens adapter item 2.
		if (position < 1) {
			return;
		}
		BuyOrderEntity info = (BuyOrderEntity)mAdapter.getItem(position -1);
		Class<?> cls;
		// Type id "5" opens AssitDetailActivity; otherwise orders before distribution open
		// ActivityOrderDetail and all others open ActivityMapLine. Each screen gets the order id
		// in the "data" extra.
		if(info.getType_id().equals("5")){
			cls = AssitDetailActivity.class;
		}else if(info.isBeforeDistribute()){
			cls = ActivityOrderDetail.class;
		}else{
			cls = ActivityMapLine.class;
		}
		Intent intent = new Intent(mContext, cls);
		intent.putExtra("data", info.getOrder_id());
		mContext.startActivity(intent);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling happens before super so pending responses for this tag are dropped while the
		// view is detached.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		super.onDetachedFromWindow();
	}
}
