/*
 * Search screen for one merchant's goods. A keyword entered in the action bar search view is
 * looked up in cached goods through ShopDataCache.searchGoods, and matches fill a grid or a "no
 * results" layout is shown. A search runs on the keyboard search action, or at once when a "tag"
 * argument is passed. Tapping a result opens ProductsDetailFragment for that product, and tapping
 * the et_search view starts NewBuyActivity. The host activity is captured in onAttach and cleared
 * in onDetach; the keyboard is shown on focus changes and hidden on pause.
 */
package com.oblanix.user.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.base.BaseEMallActivity;
import com.oblanix.user.cache.ShopDataCache;
import com.oblanix.user.network.Entity.ShopGoodsItem;
import com.oblanix.user.network.Entity.ShoppingCart;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.activity.NewBuyActivity;
import com.oblanix.user.ui.adapter.ShopGridListAdapter;
import com.oblanix.user.ui.view.CartView;

/**
 * 搜索商品列表界面
 */
public class ShopProductSearchFragment extends EMallBaseFragment

implements View.OnClickListener,AdapterView.OnItemClickListener{

	private EditText mEditText,mEtSearch;
	private View mLayNoSearch,mLaySearchResult;
	private GridView mGridView;
	private ShopGridListAdapter mAdapter;
	private Context mContext;
	private String mMerchantId;
	private CartView mShoppingCart;
	/**
	 * Stored as the tag of the et_search view and matched in onClick.
	 */
	private final int SERVICE_BUY = 5;
	private FragmentActivity mFragmentActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Context context) {
		// Captured before onCreateView, which uses it as mContext; the host must be a
		// FragmentActivity or the cast fails.
		mFragmentActivity = (FragmentActivity)context;
		super.onAttach(context);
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
		mContext =  mFragmentActivity;

		((EMallActivity) mFragmentActivity).setActionBarTitle("");
	    View rootView = inflater.inflate(R.layout.fragment_shop_product_search, container, false);

	    mLayNoSearch = rootView.findViewById(R.id.lay_no_search);
	    mLaySearchResult = rootView.findViewById(R.id.lay_search_view);

	    mGridView = (GridView)rootView.findViewById(R.id.gridview);
	    mAdapter = new ShopGridListAdapter(mContext);
	    mGridView.setAdapter(mAdapter);
	    mGridView.setOnItemClickListener(this);
	    
	    TextView et = (TextView)rootView.findViewById(R.id.et_search);
	    // onClick switches on this tag, so the view needs an Integer tag.
	    et.setTag(SERVICE_BUY);
	    et.setOnClickListener(this);

	    String merchantId = getArguments().getString("merchant_id");
	    setMerchantId(merchantId);

	    mShoppingCart = ((BaseEMallActivity)mFragmentActivity).getActionBarItem1();
		mFragmentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mEtSearch = ((BaseEMallActivity)mFragmentActivity).getActionBarSearchView();
		mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard request is posted to the view's queue and runs on every focus
				// change, since hasFocus is not checked.
				mEtSearch.post(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) mEtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mEtSearch, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});
		// Requesting focus fires the listener above, which shows the keyboard.
		mEtSearch.requestFocus();
		mEtSearch.setFocusable(true);
		mEtSearch.setFocusableInTouchMode(true);
		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled; searchTag returns true, which consumes it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = v.getText().toString();
					return searchTag(keyword);
				}
				return false;
			}
		});

		// A passed tag is put into the field and searched immediately, so results show without
		// typing.
		if (getArguments().containsKey("tag")) {
			String keyword = getArguments().getString("tag");
			mEtSearch.setText(keyword);
			searchTag(keyword);
		}

		return rootView;
	}
	
	
	/**
	 * A null result clears the grid and shows the "no results" layout. A non-null result, even an
	 * empty array, shows the result layout filled with its items. The method always returns true.
	 */
	private boolean searchTag(String strTag) {

		ShopGoodsItem[] product = ShopDataCache.getInstance().
				searchGoods(mContext, getMerchantId(), strTag);
		
		mAdapter.resetData();
		if (product==null) {
			mAdapter.notifyDataSetChanged();
			mLaySearchResult.setVisibility(View.GONE);
			mLayNoSearch.setVisibility(View.VISIBLE);
			return true;
		}
		
		mLaySearchResult.setVisibility(View.VISIBLE);
		mLayNoSearch.setVisibility(View.GONE);

		// fill the grid with the search results
		for(ShopGoodsItem p: product) {
			mAdapter.put(p);
		}
		mAdapter.notifyDataSetChanged();
		
		return true;
	}

	public void setMerchantId(String merchantId) {
		mMerchantId = merchantId;
	}

	public String getMerchantId() {
		return mMerchantId;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		//跳商品详情
		Bundle b = new Bundle();
		// Grid positions index the adapter's ShopGoodsItem entries; the detail page expects
		// "product_id".
		b.putString("product_id", ((ShopGoodsItem) mAdapter.getItem(position)).getProductId());
		ProductsDetailFragment fragment = new ProductsDetailFragment();
		((EMallActivity)mContext).switchFragment(fragment, ProductsDetailFragment.class.getSimpleName(), b, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The search view is only set in onCreateView, so the keyboard is hidden only when it
		// exists.
		if (mEtSearch!=null) {
			InputMethodManager imm=(InputMethodManager)
					mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
		}
	}

	/**
	 * Same pattern as the merchant home page: the badge uses the total across all merchants, and
	 * the grid gets this merchant's cart entries.
	 */
	public void updateShoppingCartNumber() {
		if(mShoppingCart !=null){
			ShoppingCart mShoppingCarts[] = ShopDataCache.getInstance().getCartsByMerchant(mContext, getMerchantId());
			int cartCount = ShopDataCache.getInstance().getTotalCartCount(mContext);

			mShoppingCart.setCount(cartCount);

			updateProductShoppingCartNums(mShoppingCarts);
		}
	}


	public void updateProductShoppingCartNums(ShoppingCart[] shoppingCart) {
		// Only hands the cart entries to the grid adapter.
		mAdapter.setShoppingCartData(shoppingCart);
	}

	// opens NewBuyActivity from the search field
	@Override
	public void onClick(View v) {
		// The (int) cast unboxes the view's tag; et_search is the only view registered with this
		// listener.
		switch ((int) v.getTag()) {
			case SERVICE_BUY:
				// Hides the keyboard before NewBuyActivity starts.
				mFragmentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				startActivity(new Intent(mContext, NewBuyActivity.class));
				break;
		}
	}

	@Override
	public void onDetach() {
		// Drops the activity reference and the focus listener when detached, so neither is held
		// afterwards.
		if (mFragmentActivity!=null){
			mFragmentActivity=null;
		}
		if (mEtSearch!=null) {
			mEtSearch.setOnFocusChangeListener(null);
		}
		super.onDetach();
	}
}
