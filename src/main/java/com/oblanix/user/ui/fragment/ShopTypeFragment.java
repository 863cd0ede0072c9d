/*
 * Shows one merchant's product categories as a list and opens that category's products when a row
 * is tapped. onCreateView inflates the layout, and initUI wires the adapter, reads the merchant id
 * from the arguments, shows a progress dialog and starts the category request tagged with TAG. The
 * success listener parses the returned array into BeanSelect rows and pushes them to the adapter.
 * The error listener closes the dialog and shows a network toast. onDestroyView cancels every
 * request carrying the same tag.
 */
package com.oblanix.user.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.adapter.TextSelectAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merchants sort list
 */
public class ShopTypeFragment extends EMallBaseFragment implements AdapterView.OnItemClickListener{
	/**
	 * Serves both as the tag for the category request and as the key for cancelling it in
	 * onDestroyView, so both uses must stay the same string.
	 */
	private static final String TAG = "ShopTypeFragment";
	private TextSelectAdapter adapter;
	private ListView list;
	/**
	 * Rows parsed from the response are appended here and then handed to the adapter.
	 */
	private List<BeanSelect> data;
	/**
	 * Read from the arguments and passed on to CategoryProductsFragment together with the tapped
	 * category.
	 */
	private String mMerchantId;

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		((EMallActivity) getActivity()).setActionBarTitle("分类");
		View rootView = inflater.inflate(R.layout.fragment_shoptype, container, false);
		initUI(rootView);
		return rootView;
	}

	private void initUI(View rootView) {
		data = new ArrayList<BeanSelect>();
		adapter = new TextSelectAdapter(mContext);
		adapter.setLayoutInflater(getActivity().getLayoutInflater());
		adapter.setIsNormalList(true);
		list = (ListView) rootView.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		// The fragment must be created with arguments; if getArguments() returned null, this line
		// would throw.
		mMerchantId = getArguments().getString("merchant_id");

		// Both listeners dismiss this dialog, so every outcome of the request closes it.
		dialogShow();
		KMApplication.getInstance().getShopCategory(TAG, mContext.getApplicationContext(), mMerchantId, reqSuccessListener(), reqErrorListener());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's own list, not the field of the same name.
		List<BeanSelect> data = adapter.getData();
		if (data != null && data.size() > 0) {
			BeanSelect model = data.get(position);
			Bundle mBundle = new Bundle();
			mBundle.putString("merchant_id", mMerchantId);
			mBundle.putString("category", model.getName());
			mBundle.putString("category_id", model.getId());
			((EMallActivity) mContext).switchFragment(new CategoryProductsFragment(), "CategoryProductsFragment", mBundle, false);
		}
	}



	/**
	 * Success response processing
	 * @return
	 */
	public Response.Listener<JSONObject> reqSuccessListener(){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleCategoryResponse(response);
			}

			public void handleCategoryResponse(JSONObject response){
				JSONArray mJsonArray;
				int error;
				try {
					dismissDialog();
					// An "error" of 0 means success; any other value is passed to
					// ResponseErrorHandler and nothing is added to the list.
					error = response.getInt("error");
					if (error != 0) {
						ResponseErrorHandler.handleError(response, getActivity().getApplicationContext(), true);
					} else {
						mJsonArray = response.getJSONArray("data");
						// Each array element becomes one row. For example, a three-element "data"
						// array yields three categories.
						for (int i = 0; i < mJsonArray.length(); i++) {
							data.add(BeanSelect.parse(mJsonArray.getJSONObject(i)));
						}
						adapter.update(data);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					dismissDialog();
					e.printStackTrace();
				}
			}
		};
	}

	public Response.ErrorListener reqErrorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				ToastUtils.showMessageOnce(getActivity(), getResources().getString(R.string.network_error1));
			}
		};
	}

	@Override
	public void onDestroyView() {
		// Cancel request
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		super.onDestroyView();
	}
}
