/*
 * Hosts the e-mall screens as fragments stacked in one container, picking the first screen from
 * the launch intent's extras and adding later screens through switchFragment onto the back stack.
 * After every back-stack change, a listener looks at the top fragment and restyles the action bar
 * and title to match it. Back and action-bar home close the activity outright when the screen it
 * was launched for is on top; otherwise they pop normally. A one-off location fix is requested on
 * creation, stored in the application and stopped on the first usable fix or on onStop.
 */
package com.oblanix.user.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.oblanix.user.map.BBTLocationCallback;
import com.oblanix.map.LocationHelper;
import com.oblanix.map.LocationInfo;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseEMallActivity;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.CommonUtils;
import com.oblanix.user.ui.fragment.CategoryProductsFragment;
import com.oblanix.user.ui.fragment.EMallBaseFragment;
import com.oblanix.user.ui.fragment.EMallMainFragment;
import com.oblanix.user.ui.fragment.EMallProductHotsFragment;
import com.oblanix.user.ui.fragment.EmallOrderConfirmFragment;
import com.oblanix.user.ui.fragment.ProductsDetailFragment;
import com.oblanix.user.ui.fragment.ShopHomeFragment;
import com.oblanix.user.ui.fragment.ShopProductSearchFragment;
import com.oblanix.user.ui.fragment.ShopTypeFragment;
import com.oblanix.user.ui.fragment.ShoppingCartFragment;
import com.oblanix.user.ui.fragment.ShopsFragment;

public class EMallActivity extends BaseEMallActivity {

	FragmentManager fragmentManager;
	Context mContext;
	/**
	 * Location client that exists only while a fix is pending; stopLocation releases it and sets
	 * it back to null.
	 */
	private LocationHelper mBBTLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarItemVisible(1);
		setActionBarTitle(getString(R.string.service_name_shopper));

		setContentView(R.layout.activity_base_shop);
		mContext = this;

		initUI();
		updateLocation();
	}

	private void initUI() {

		fragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager has already restored the container's fragment, so
		// each branch below builds its fragment but only commits when nothing was restored, which
		// avoids stacking a duplicate.
		boolean restored = fragmentManager.findFragmentById(R.id.l_container) != null;
		FragmentTransaction transaction = null;
		if (getIntent().hasExtra("shopId")) {
			setSearchTypeActionBar();
			ShopHomeFragment shopFragment = new ShopHomeFragment();
			final String shopId = getIntent().getStringExtra("shopId");
			Bundle bundle = new Bundle();
			bundle.putString("merchant_id", shopId);
			shopFragment.setArguments(bundle);
			// Added without addToBackStack, so this is the root: back with an empty stack lets
			// super.onBackPressed close the activity.
			transaction = fragmentManager.beginTransaction().add(R.id.l_container, shopFragment, "ShopHomeFragment");
			if (!restored) transaction.commitAllowingStateLoss();
		} else if (getIntent().hasExtra("shoppingCar")) {
			setNormalActionBar();
			ShoppingCartFragment shopFragment = new ShoppingCartFragment();
			// Unlike the shop-home and main branches, this root goes through switchFragment and so
			// sits on the back stack; popping it would leave the container empty, which is why
			// onBackPressed and onActionBarHomeClick finish on the "shoppingCar" extra instead.
			if (!restored) ((EMallActivity) mContext).switchFragment(shopFragment, "ShoppingCartFragment", null, false);
		}else if(getIntent().hasExtra("scene_tag")){
			setNormalActionBar();
			Bundle b = new Bundle();
			b.putString("scene_tag", getIntent().getStringExtra("scene_tag"));
			ShopsFragment shopsFragment =  new ShopsFragment();
			if (!restored) ((EMallActivity) mContext).switchFragment(shopsFragment, "ShopsFragment", b, false);
		}else if(getIntent().hasExtra("product_tag")){
			setNormalActionBar();
			Bundle b = new Bundle();
			b.putString("product_tag", getIntent().getStringExtra("product_tag"));
			ShopsFragment shopsFragment =  new ShopsFragment();
			if (!restored) ((EMallActivity) mContext).switchFragment(shopsFragment, "ShopsFragment", b, false);
		} else {
			transaction = fragmentManager.beginTransaction().add(R.id.l_container, new EMallMainFragment(), "EMallMainFragment");
			if (!restored) transaction.commitAllowingStateLoss();
		}

		// Every fragment type shown here needs its own branch to get the right action bar style
		// and title back after a pop; an unlisted type keeps whatever bar the previous screen
		// left.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				Fragment fragment = fragmentManager.findFragmentById(R.id.l_container);

				if (fragment instanceof EMallMainFragment) {
					setNormalActionBar(true);
					((EMallBaseFragment) fragment).setTitle(getString(R.string.service_name_shopper), true);
					((EMallMainFragment) fragment).updateShoppingCartNumber(true);
				} else if(fragment instanceof ShopsFragment) {
					setNormalActionBar();
					((ShopsFragment)fragment).setTitle(getString(R.string.service_name_shopper), true);
				}else if(fragment instanceof ProductsDetailFragment){
					setNormalActionBar();
					((ProductsDetailFragment)fragment).setTitle(getString(R.string.product_detail), true);
				} else if (fragment instanceof ShopTypeFragment) {
					setNormalActionBar();
					((ShopTypeFragment) fragment).setTitle(getString(R.string.category), true);
				} else if (fragment instanceof ShopHomeFragment) {
					setSearchTypeActionBar();
					((ShopHomeFragment) fragment).updateShoppingCartNumber();
				} else if (fragment instanceof ShopProductSearchFragment) {
					setSearchTypeActionBar2();
					((ShopProductSearchFragment) fragment).updateShoppingCartNumber();
				} else if (fragment instanceof EMallProductHotsFragment) {
					setNormalActionBar();
					((EMallProductHotsFragment) fragment).setTitle(getString(R.string.hot_products), true);
				}else if (fragment instanceof EmallOrderConfirmFragment) {
					setNormalActionBar();
					((EmallOrderConfirmFragment) fragment).setTitle(getString(R.string.confirm_order), true);
				} else if (fragment instanceof ShoppingCartFragment) {
					setNormalActionBar();
					((ShoppingCartFragment) fragment).setTitle(getString(R.string.shopcart), true);
					((ShoppingCartFragment) fragment).updateData();
				} else if(fragment instanceof CategoryProductsFragment){
					setNormalActionBar();
					((CategoryProductsFragment) fragment).setTitle(((CategoryProductsFragment) fragment).getCategoryName(), true);
					((CategoryProductsFragment) fragment).updateShoppingCartNumber();
				}

			}
		});
	}

	/**
	 * Uses add rather than replace, so covered fragments stay attached beneath, and the tag serves
	 * as both the fragment tag and the back-stack entry name. Plain commit throws
	 * IllegalStateException once state is saved, so this must run while the activity is active.
	 */
	public void switchFragment(Fragment newFragment, String tag, Bundle args, boolean clearAll) {
		if (clearAll) {
			clearButHome();
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		if (args != null) {
			newFragment.setArguments(args);
		}

		transaction.add(R.id.l_container, newFragment, tag);
		transaction.addToBackStack(tag);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}

	/**
	 * 清除除了Home之外的所有Fragment
	 */
	public void clearButHome() {
		// The entry count is re-read on each pass, and the loop returns as soon as the main
		// fragment is at the top of the container.
		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
			Fragment f = fragmentManager.findFragmentById(R.id.l_container);
			if (!(f instanceof EMallMainFragment)) {
				fragmentManager.popBackStack();
			} else {
				return;
			}
		}
	}

	@Override
	public void onActionBarHomeClick() {
		Fragment fragment = fragmentManager.findFragmentById(R.id.l_container);

		// Mirrors onBackPressed, with one difference: it also hides the soft keyboard before a
		// normal pop.
		if (getIntent().hasExtra("shoppingCar") && fragment instanceof ShoppingCartFragment) {
			finish();
		}else if(getIntent().hasExtra("scene_tag") && fragment instanceof ShopsFragment){
			finish();
		}else if(getIntent().hasExtra("product_tag") && fragment instanceof ShopsFragment){
			finish();
		} else {
			// The order-confirm fragment runs its own back handling first, and the activity-level
			// pop still happens afterwards.
			if(fragment instanceof EmallOrderConfirmFragment){
				((EmallOrderConfirmFragment) fragment).onBackPressed();
			}
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
			hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
			super.onBackPressed();
		}
	}

	@Override
	public void onActionBarSearchClick() {
		super.onActionBarSearchClick();
	}

	@Override
	public void onActionBarTitleClick() {
		Fragment fragment = fragmentManager.findFragmentById(R.id.l_container);
		// A title click only does something on a shop's home page, where it opens product search
		// scoped to that shop's merchant id.
		if (fragment instanceof ShopHomeFragment) {
			Bundle bundle = new Bundle();
			bundle.putString("merchant_id", ((ShopHomeFragment) fragment).getMerchantId());
			((EMallActivity) mContext).switchFragment(new ShopProductSearchFragment(), "ShopProductSearchFragment", bundle, false);
		}
	}

	@Override
	public void onActionBarItemClick(int item) {
		// Item 2 opens the cart from shop home, product search or the main page, hiding the
		// keyboard first for the last two. Item 4 opens the category list for the current shop's
		// merchant id. Any other item, or any other top fragment, is ignored.
		if (item == 2) {
			Fragment fragment = fragmentManager.findFragmentById(R.id.l_container);
			if (fragment instanceof ShopHomeFragment) {
				((EMallActivity) mContext).switchFragment(new ShoppingCartFragment(), "ShoppingCartFragment", null, false);
			} else if (fragment instanceof ShopProductSearchFragment ||
					fragment instanceof EMallMainFragment
					) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
				((EMallActivity) mContext).switchFragment(new ShoppingCartFragment(), "ShoppingCartFragment", null, false);
			}
		} else if (item == 4) {
			Fragment fragment = fragmentManager.findFragmentById(R.id.l_container);
			if (fragment instanceof ShopHomeFragment) {
				Bundle bundle = new Bundle();
				bundle.putString("merchant_id", ((ShopHomeFragment) fragment).getMerchantId());
				((EMallActivity) mContext).switchFragment(new ShopTypeFragment(), "ShopTypeFragment", bundle, false);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops tracking when the activity leaves the screen; updateLocation is only called from
		// onCreate, so no new fix is requested when the activity comes back.
		stopLocation();
	}

	private void updateLocation() {
		if (mBBTLocationClient == null) {
			mBBTLocationClient = new LocationHelper(getApplicationContext());
		}

		mBBTLocationClient.startLocation(AppUtils.getLocationType(), 1, 1000, new BBTLocationCallback() {
			@Override
			public void onChange(String cityName, double lon, double lat, float accuracy, String address) {
				// Only a non-blank city name with both coordinates different from 0 and from
				// Double.MIN_VALUE counts as a fix; anything else keeps the client running for the
				// next callback.
				if (!CommonUtils.isBlank(cityName) && lon != 0 && lon != Double.MIN_VALUE && lat != 0 && lat != Double.MIN_VALUE) {
					LocationInfo locationInfo = new LocationInfo(cityName, lon, lat, accuracy, address);
					KMApplication.getInstance().updateLocation(locationInfo);
					stopLocation();
				}
			}
		});

	}

	/**
	 * The null check lets both the fix callback and onStop call this without double-releasing the
	 * client.
	 */
	private void stopLocation() {
		if (mBBTLocationClient != null) {
			mBBTLocationClient.stopLocation();
			mBBTLocationClient.release();
			mBBTLocationClient = null;
		}
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = fragmentManager.findFragmentById(R.id.l_container);

		if (getIntent().hasExtra("shoppingCar") && fragment instanceof ShoppingCartFragment) {
			finish();
		}else if(getIntent().hasExtra("scene_tag") && fragment instanceof ShopsFragment){
			finish();
		}else if(getIntent().hasExtra("product_tag") && fragment instanceof ShopsFragment){
			finish();
		} else {
			if(fragment instanceof EmallOrderConfirmFragment){
				((EmallOrderConfirmFragment) fragment).onBackPressed();
			}
			super.onBackPressed();
		}
	}

}
