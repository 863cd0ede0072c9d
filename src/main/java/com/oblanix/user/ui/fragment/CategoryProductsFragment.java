/*
 * Shows a grid of one merchant's products for one category, read from ShopDataCache when the view
 * is created, using the merchant_id, category_id and category arguments. Tapping an item opens
 * ProductsDetailFragment for that product through the hosting EMallActivity. The cart counts shown
 * on items can be refreshed with updateShoppingCartNumber or updateProductShoppingCartNums.
 */
package com.oblanix.user.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.oblanix.user.R;
import com.oblanix.user.cache.ShopDataCache;
import com.oblanix.user.network.Entity.ShopGoodsItem;
import com.oblanix.user.network.Entity.ShoppingCart;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.adapter.ShopGridListAdapter;

public class CategoryProductsFragment extends EMallBaseFragment implements
		AdapterView.OnItemClickListener {
	private Context mContext;
	private GridView mGridView;
	private ShopGridListAdapter mAdapter;
	private String mCategoryName;
	private String mMerchantId;

	public CategoryProductsFragment() {
	}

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
		// The host activity must be an EMallActivity or the cast below fails. The arguments must
		// be set and contain category_id, since it is compared with equals.
		mContext = this.getActivity();

		((EMallActivity) getActivity()).setActionBarTitle("");
		View view = inflater.inflate(R.layout.fragment_product_hots, container,
				false);

		mGridView = (GridView) view.findViewById(R.id.gridview);
		mAdapter = new ShopGridListAdapter(mContext);

		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		String merchantId = getArguments().getString("merchant_id");
		String category_id = getArguments().getString(
				"category_id");
		String category = getArguments().getString("category");
		setCategoryName(category);
		setMerchantId(merchantId);

		ShopGoodsItem[] categoryData;
		// Category id "0" loads the goods tagged "1". Any other id, for example "12", loads that
		// category's goods.
		if (category_id.equals("0")) {
			categoryData = ShopDataCache.getInstance().getGoodsByTag(mContext,
					merchantId, "1");
		} else {
			categoryData = ShopDataCache.getInstance().getGoodsByCategory(
					mContext, merchantId, category_id);
		}

		// A null result from the cache leaves the adapter empty.
		mAdapter.resetData();

		if (categoryData != null) {
			for (ShopGoodsItem items : categoryData) {
				mAdapter.put(items);
			}
		}
		mAdapter.notifyDataSetChanged();

		return view;
	}

	public void setMerchantId(String id) {
		mMerchantId = id;
	}

	public String getMerchantId() {
		return mMerchantId;
	}

	public void setCategoryName(String name) {
		mCategoryName = name;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes only product_id to the detail fragment, and relies on mContext, set in
		// onCreateView, being the EMallActivity.
		Bundle bundle = new Bundle();
		bundle.putString("product_id",
				((ShopGoodsItem) mAdapter.getItem(position)).getProductId());
		((EMallActivity) mContext).switchFragment(
				new ProductsDetailFragment(), "ProductsDetailFragment", bundle, false);
	}

	/**
	 * Reads every cart from the cache and passes them to the adapter. This needs onCreateView to
	 * have run, because mContext and mAdapter are set there.
	 */
	public void updateShoppingCartNumber() {
		ShoppingCart[] shoppingCart = ShopDataCache.getInstance()
				.getAllCarts(mContext);
		updateProductShoppingCartNums(shoppingCart);
	}

	/**
	 * notifyDataSetChanged redraws the grid so that item counts reflect the new carts.
	 */
	public void updateProductShoppingCartNums(ShoppingCart[] shoppingCarts) {
		mAdapter.setShoppingCartData(shoppingCarts);
		mAdapter.notifyDataSetChanged();
	}

}
