/*
 * Shows the user's orders in a ViewPager of list views paired with a tab indicator, and swaps both
 * for a login prompt when the application has no token. onCreateView builds the pager before the
 * indicator and the login check, because the indicator's init and isLogin both use the pager. The
 * host calls onFragmentResume to recheck login and onOrderRefresh to reload the list of the
 * current tab.
 */
package com.oblanix.user.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.ui.activity.LoginActivity;
import com.oblanix.user.ui.view.NewBuyViewPagerAdapter;
import com.oblanix.user.ui.view.OrderListNew;
import com.oblanix.user.ui.view.TabTitleIndicator;
import com.oblanix.user.ui.view.VxtOrderListNew;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends EMallBaseFragment {

	TabTitleIndicator mIndicator;
	ViewPager viewPager;
	NewBuyViewPagerAdapter mPagerAdapter;
	List<View> mListViews;
	OrderListNew orderListNew ;
	VxtOrderListNew vxtOrderListNew;
	View view;
	/**
	 * Index of the selected page, updated in onPageSelected; 0 is the orderListNew page.
	 */
	int mCurrentTab = 0;
	List<TabTitleIndicator.TabAttr> mTabAttrs;

	
	public OrderListFragment() {
		setF_tag("OrderListFragment");
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_orderlist, container,
				false);
		setViewPagerChangeListener(view);
		mTabAttrs = new ArrayList<>();

		// A single tab, matching the single page added to the pager.
		mTabAttrs.add(new TabTitleIndicator.TabAttr(0, "万能助手", 0));
		mIndicator = (TabTitleIndicator) view
				.findViewById(R.id.l_indicator);
		mIndicator.init(mCurrentTab, mTabAttrs,viewPager);
		// When logged in, the prompt is hidden and the order list loads immediately.
		if(isLogin()){
			view.findViewById(R.id.l_notlogin).setVisibility(View.GONE);
			orderListNew.reLoad();
		}
		return view;
	}

	/**
	 * ViewPage选项卡事件监听
	 */
	private void setViewPagerChangeListener(View view) {

		mListViews = new ArrayList<>();
		orderListNew = new OrderListNew(getContext());
		mListViews.add(orderListNew);
		mPagerAdapter = new NewBuyViewPagerAdapter(mListViews);

		viewPager = (ViewPager) view
				.findViewById(R.id.l_viewpager);
		viewPager.setAdapter(mPagerAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * state滑动中的状态 有三种状态（0，1，2） 1：正在滑动 2：滑动完毕 0：什么都没做。
			 */
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Converts page index plus pixel offset into a total scroll distance: with a
				// 1080-pixel pager, no margin, page 0 and 540 pixels scrolled, the indicator
				// receives 540.
				mIndicator.onScrolled((viewPager.getWidth() + viewPager
						.getPageMargin()) * arg0 + arg2);
			}

			@Override
			public void onPageSelected(int position) {
				viewPager.setCurrentItem(position);
				mIndicator.onSwitched(position);
				mCurrentTab = position;
				// Page 1 is loaded only the first time it is selected, guarded by its isLoad flag.
				if (mCurrentTab == 1 && !vxtOrderListNew.isLoad) {
					vxtOrderListNew.reLoad();
				}
			}
		});
	}

	/**
	 * Returns whether a token exists and, as a side effect, toggles between the pager and the
	 * login prompt; the indicator is hidden in both cases. The logged-in branch changes visibility
	 * only when the pager is not already visible.
	 */
	private boolean isLogin() {
		if (TextUtils.isEmpty(KMApplication.getInstance().getToken())) {
			viewPager.setVisibility(View.GONE);
			mIndicator.setVisibility(View.GONE);
			view.findViewById(R.id.l_notlogin).setVisibility(
					View.VISIBLE);

			view.findViewById(R.id.btn_login).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						}
					});
			return false;
		} else {
			if (viewPager.getVisibility() != View.VISIBLE) {
				viewPager.setVisibility(View.VISIBLE);
				mIndicator.setVisibility(View.GONE);
				view.findViewById(R.id.l_notlogin).setVisibility(View.GONE);
			}
			return true;
		}
	}

	public void onOrderRefresh() {
		// Skips reloading when logged out or before the page list exists, that is, before
		// onCreateView.
		if (!TextUtils.isEmpty(KMApplication.getInstance().getToken()) && mListViews != null) {
			if (mCurrentTab == 0) {
				orderListNew.reLoad();
			} else {
				vxtOrderListNew.reLoad();
			}
		}
	}

	public void onFragmentResume() {
		// view is null until onCreateView runs, so the login recheck waits for it.
		if (view != null) {
			isLogin();
		}
	}

	public void onFragmentOnPause() {

	}
}
