/*
 * Shows a list of cart entries passed in the arguments as a ShoppingCart array under "list", for
 * the merchant named by "merchant_id". onCreateView builds the list with an empty adapter, and
 * initData then fills it from the arguments.
 */
package com.oblanix.user.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oblanix.user.R;
import com.oblanix.user.common.ArithmeticUtil;
import com.oblanix.user.network.Entity.ShoppingCart;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.adapter.ShoppingCartListAdapter;

/**
 * 商品列表
 *
 */
public class ProductsListFragment extends EMallBaseFragment {


	private Context mContext;
	private ListView mListView;
	private ShoppingCartListAdapter mListAdapter;
	private String mMerchantId; 
	private ShoppingCart[] mShoppingCart;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext =  getActivity();
		((EMallActivity)getActivity()).setActionBarTitle("");
	    View rootView = inflater.inflate(R.layout.fragment_products_list, container, false);
	    String merchantId = getArguments().getString("merchant_id");
	    setMerchantId(merchantId);
	    
	    mListView = (ListView)rootView.findViewById(R.id.product_list);
	    // The adapter starts with null data and is filled only by initData.
	    mListAdapter = new ShoppingCartListAdapter(mContext, null);
	    mListView.setAdapter(mListAdapter);

	    initData();

		return rootView;
	    
	}

	public void setMerchantId(String merchantId) {
		mMerchantId = merchantId;
	}

	public String getMerchantId() {
		return mMerchantId;
	}


	/**
	 * Clears the adapter and puts each cart entry with the value 1. If the array is null or empty,
	 * the adapter is left cleared and not notified.
	 */
	public void initData() {
		mListAdapter.resetData();
		// The argument must be a serialized ShoppingCart array, or the cast fails.
		mShoppingCart = (ShoppingCart[]) getArguments().getSerializable("list");
		if (mShoppingCart!=null && mShoppingCart.length>0) {
			int i=0;
			double totalPrice=0.0;
			for (ShoppingCart cart : mShoppingCart) {
				mListAdapter.put(cart, 1);
				totalPrice = ArithmeticUtil.add(totalPrice, (ArithmeticUtil.mul(Double.valueOf(cart.getPrice()),
						cart.getNumbers())));
				i++;
			}

			mListAdapter.notifyDataSetChanged();
		}
	}
}
