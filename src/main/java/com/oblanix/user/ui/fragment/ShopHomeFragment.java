/*
 * Merchant home page that hosts a ShopMainView and reacts to its load callbacks. A loading dialog
 * is shown while the view is created and closed by either callback. On success, the action bar
 * cart badge and the per-product cart counts in the main view's adapter are refreshed. If the
 * arguments hold "tag", the page then opens ShopProductSearchFragment with the merchant and tag.
 */
package com.oblanix.user.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.oblanix.user.R;
import com.oblanix.user.base.BaseEMallActivity;
import com.oblanix.user.cache.ShopDataCache;
import com.oblanix.user.network.Entity.ShoppingCart;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.interf.ListViewLoadCallbacks;
import com.oblanix.user.ui.view.CartView;
import com.oblanix.user.ui.view.ShopMainView;

/**
 * 商家主页面
 *
 */
public class ShopHomeFragment extends EMallBaseFragment implements AdapterView.OnItemClickListener {


	private Context mContext;
	private CartView mShoppingCartView;
	private ShopMainView mMainView;
	private String mMerchantId; 
	private String[] not_work_time;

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

		mContext =  getActivity();
		((EMallActivity)getActivity()).setActionBarTitle("");
	    View rootView = inflater.inflate(R.layout.fragment_shophome, container, false);
	    String merchantId = getArguments().getString("merchant_id");
	    setMerchantId(merchantId);

		// Dismissed by the success or error method of mListViewLoadCallback.
		dialogShow();

		mMainView = (ShopMainView) rootView.findViewById(R.id.shop_main_vew);
		mMainView.setCallBack(mListViewLoadCallback);
		
		
		// The cart view comes from the host activity's action bar; updateShoppingCartNumber does
		// nothing while it is null.
		mShoppingCartView = ((BaseEMallActivity)getActivity()).getActionBarItem1();
	    
		return rootView;
	    
	}

	public void setMerchantId(String merchantId) {
		mMerchantId = merchantId;
	}

	public String getMerchantId() {
		return mMerchantId;
	}
	/**
	 * Reports the outcome of ShopMainView's load; both paths close the loading dialog.
	 */
	ListViewLoadCallbacks mListViewLoadCallback  = new ListViewLoadCallbacks() {

		@Override
		public void success(int size) {
			dismissDialog();
			updateShoppingCartNumber();
		    //对SearchView 搜索
		    if(getArguments().containsKey("tag")){
		    	// When opened with a tag, this forwards the merchant and the tag to the search
		    	// screen once the goods it searches are cached. This page stays underneath.
		    	Bundle b = new Bundle();
				b.putString("merchant_id", getMerchantId());
				b.putString("tag", getArguments().getString("tag"));
				ShopProductSearchFragment fragment = new ShopProductSearchFragment();
				((EMallActivity)mContext).switchFragment(fragment, ShopProductSearchFragment.class.getSimpleName(), b, false);
		    }
		}

		@Override
		public void error(String error) {
			dismissDialog();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}


	/**
	 * The badge shows the cart count across all merchants, while the per-product counts use only
	 * this merchant's cart entries.
	 */
	public void updateShoppingCartNumber() {
		if(mShoppingCartView !=null){
			ShoppingCart mShoppingCart[] = ShopDataCache.getInstance().getCartsByMerchant(mContext, getMerchantId());
			int cartCount = ShopDataCache.getInstance().getTotalCartCount(mContext);

			mShoppingCartView.setCount(cartCount);

			updateProductShoppingCartNums(mShoppingCart);
		}
	}

	public void updateProductShoppingCartNums(ShoppingCart[] shoppingCart) {
		// Pushes this merchant's cart entries into the main view's adapter and redraws it.
		mMainView.getAdapter().setShoppingCartData(shoppingCart);
		mMainView.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Only stored and returned here.
	 */
	public String[] getNot_work_time() {
		return not_work_time;
	}

	public void setNot_work_time(String[] not_work_time) {
		this.not_work_time = not_work_time;
	}


}
