/*
 * Shows a grid of hot-selling goods. On view creation it clears the action bar title, attaches a
 * ShopGridListAdapter and requests recommended products under the tag TAG. The success listener
 * parses the "data" array when "error" is 0 and replaces the adapter's contents. Tapping a cell
 * opens ShopHomeFragment for that item's merchant, and onDestroyView cancels the pending request
 * with the same tag string.
 */
package com.oblanix.user.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.ShopGoodsItem;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.adapter.ShopGridListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热卖商品列表页
 */
public class EMallProductHotsFragment extends EMallBaseFragment implements
		AdapterView.OnItemClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "EMallProductHotsFragmen";
	private GridView mGridView;// 商品的GridView
	private EditText mEditText;
	// 文本编辑框
	private Context mContext;

	private ProgressBar mProgress;
	/**
	 * Only read and written through the accessors below; loading and clicks do not use it.
	 */
	private String mMerchantId;

	private ShopGridListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// 设置Actionbar上的标题
		((EMallActivity) getActivity()).setActionBarTitle("");
		View view = inflater.inflate(R.layout.fragment_product_hots, container,
				false);

		mGridView = (GridView) view.findViewById(R.id.gridview);
		mAdapter = new ShopGridListAdapter(mContext);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		// The request is tagged TAG, whose value is the string onDestroyView cancels by.
		KMApplication.getInstance().recommendProduct(TAG, mContext, "0", "300",
                updateSuccessListener(), updateErrorListener());
		return view;
	}

	public void setMerchantId(String mMerchantId) {
		this.mMerchantId = mMerchantId;
	}

	public String getMerchantId() {
		return mMerchantId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//商品信息数据
		ShopGoodsItem item = (ShopGoodsItem) mAdapter.getItem(position);
		//商家id
		String merchant_id = item.getMerchantId();
		Bundle bundle = new Bundle();
		bundle.putString("merchant_id", merchant_id);
		//跳转到商家主页
		EMallActivity activity = (EMallActivity) mContext;
		activity.switchFragment(new ShopHomeFragment(), "ShopHomeFragment", bundle, false);
	}

	/**
	 * 处理响应
	 *
	 *
	 */
	/* 热卖下数据回调 */
	public Response.Listener<JSONObject> updateSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				handleHotsResponse(response);
			}

			private void handleHotsResponse(JSONObject response) {
				if (response != null) {
					try {
						int error = response.getInt("error");
						if (error == 0) {
							JSONArray data = response.getJSONArray("data");
							int len = data.length();
							// Every item is parsed before the adapter is touched, so a
							// JSONException partway through leaves the grid's previous contents in
							// place.
							ShopGoodsItem[] items = new ShopGoodsItem[len];
							for (int i = 0; i < len; i++) {
								items[i] = ShopGoodsItem.parse(data.getJSONObject(i));
							}

							// mContext is set only in onCreateView; while it is null the parsed
							// items are dropped.
							if (mContext != null) {
								int len1 = items.length;
								if (items == null || len1 == 0) {
								}
								// The adapter is cleared and refilled, so a reply replaces the
								// grid rather than adding to it; a non-zero error code leaves the
								// grid unchanged with no message.
								mAdapter.resetData();
								for (ShopGoodsItem item : items) {
									mAdapter.put(item);
								}
								mAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * 错误监听器
	 */
	public Response.ErrorListener updateErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
				// Without a context there is no way to show the toast, so the error is dropped.
				if (mContext == null) {
					return;
				}
				ToastUtils.showMessageOnce(mContext, mContext.getString(R.string.network_error1));
			}
		};
	}

	@Override
	public void onDestroyView() {
		VolleyRequestUtil.cancelRequestsByTag("EMallProductHotsFragmen");
		super.onDestroyView();
	}

}
