/*
 * Hosts a bottom tab bar whose radio buttons switch among the tab fragments held in listTab.
 * Switching hides the visible fragment, then adds the chosen one on its first show or shows it
 * again, all in one transaction. curTab holds the index of the visible tab. It decides which
 * fragment gets the custom resume and pause calls, both on tab changes and on the activity's own
 * onResume and onPause. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, updates an order-count badge. Starting an order screen through this activity sets a
 * flag so the order list refreshes the next time its tab is shown.
 */
package com.oblanix.user.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.IntentLauncher;
import com.oblanix.user.common.Logger;
import com.oblanix.user.ui.fragment.EMallBaseFragment;
import com.oblanix.user.ui.fragment.HomeFragment;
import com.oblanix.user.ui.fragment.MyCountFragment;
import com.oblanix.user.ui.fragment.OrderListFragment;
import com.oblanix.user.ui.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class NewHomeActivity extends HomeFragmentBaseActivity {
	HomeFragment homeFragment;
	OrderListFragment orderListFragment;
	MyCountFragment myCountFragment;
	FragmentManager fragmentManager;
	private List<EMallBaseFragment> listTab;
	private RadioGroup radioGroup;
	/**
	 * -1 means no tab has been shown yet, so the first switchContent call skips hiding and the
	 * resume/pause calls.
	 */
	private int curTab = -1;
	
	BadgeView badgeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tab fragments the system restored are dropped, as initData adds new ones.
		for (Fragment restored : getSupportFragmentManager().getFragments()) {
			if (restored instanceof EMallBaseFragment)
				getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
		}
		setContentView(R.layout.new_home_activity);
		getSupportActionBar().hide();
		registerPushBroadcast();
		initData();
	}

	private void initData() {
		homeFragment = new HomeFragment();	
		orderListFragment = new OrderListFragment();
		myCountFragment = new  MyCountFragment();
		// The list order is what the tab indices mean: 0 is home, 1 is the order list, 2 is the
		// account fragment.
		listTab = new ArrayList<>();
		listTab.add(homeFragment);
		listTab.add(orderListFragment);
		listTab.add(myCountFragment);
		initUI();
	}
	private void initUI() {
		badgeView=(BadgeView)findViewById(R.id.icon_tag);
		badgeView.setVisibility(View.GONE);
		fragmentManager = getSupportFragmentManager();
		radioGroup = (RadioGroup) findViewById(R.id.l_tab);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (curTab != checkedId) {
					switch (checkedId) {
					case R.id.f_maim:
						switchContent(listTab.get(0), 0);
						break;
					case R.id.f_order:
						switchContent(listTab.get(1), 1);
						break;
					case R.id.f_my:
						switchContent(listTab.get(2), 2);
						break;
					case R.id.f_business:
						switchContent(listTab.get(3), 3);
						break;
					default:
						break;
					}
				}
			}
		});
		// Checking the first button fires the listener, so the home fragment is added as the first
		// tab.
		RadioButton rb_main = (RadioButton) findViewById(radioGroup.getChildAt(0).getId());
		rb_main.setChecked(true);
	}
	@Override
	protected void switchTag(int index) {
		super.switchTag(index);
		// index picks a child of the radio group, and checking it runs the same listener that a
		// tap would.
		RadioButton rb_main = (RadioButton) findViewById(radioGroup.getChildAt(index).getId());
		rb_main.setChecked(true);
	}
	/**
	 * Example: going from tab 0 to tab 1 hides home, pauses home, resumes the order list,
	 * refreshes it once if the flag is set, and then adds or shows it. commitAllowingStateLoss
	 * lets a switch made after state is saved go through without throwing. curTab is updated only
	 * after the commit.
	 */
	public void switchContent(EMallBaseFragment f, int tabIndex) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (curTab != -1) {
			ft.hide(listTab.get(curTab));
			// 主页fragment的切换需要注意
			if(tabIndex==0){
				homeFragment.onFragmentResume();
			}
			else{
				homeFragment.onFragmentOnPause();
			}
			// 我的订单Fragment的切换需要注意
			if (tabIndex == 1) {
				orderListFragment.onFragmentResume();
				if(isNeedOrderRefreash){
					orderListFragment.onOrderRefresh();
					isNeedOrderRefreash  = false;
				}
			} else {
				orderListFragment.onFragmentOnPause();
			}
		}
		if (!f.isAdded()) {
			ft.add(R.id.l_contianer, f, f.getF_tag());
		} else {
			ft.show(f);
		}
		ft.commitAllowingStateLoss();
		curTab = tabIndex;
	}
	@Override
	public void onBackPressed() {
		// Back on any tab but home returns to home instead of leaving the activity.
		if (curTab != 0) {
			radioGroup.check(radioGroup.getChildAt(0).getId());
		} else {
			super.onBackPressed();
		}
	}
	// 控制OrderlisFragment的刷新
	boolean isNeedOrderRefreash = false;
	@Override
	protected void onResume() {
		super.onResume();
		if (curTab==0){
			homeFragment.onFragmentResume();
		}
		if (curTab == 1) {
			orderListFragment.onFragmentResume();
			// While the order tab is visible, every activity resume refreshes the list whatever
			// the flag holds.
			orderListFragment.onOrderRefresh();
		}
		if (curTab == 2) {
			myCountFragment.onFragmentResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (curTab==0){
			homeFragment.onFragmentOnPause();
		}
		if (curTab == 1) {
			orderListFragment.onFragmentOnPause();
		}
		if (curTab == 2) {
			myCountFragment.onFragmentOnPause();
		}
	}

	public void startOrderActivity(Class<?> clazz) {
		isNeedOrderRefreash = true;
		IntentLauncher.startActivity(this, clazz, 1,
				0);
	}

	public void startOrderActivityForResult(Class<?> clazz, int requestCode) {
		isNeedOrderRefreash = true;
		IntentLauncher.startActivityForResult(this, clazz, requestCode,
				1, 2);
	}

	@Override
	protected void showTopBanner() {
		super.showTopBanner();
		homeFragment.fragmentShowTopBanner();
	}
	public void setBadgeViewCount(int count) {
		// A count of 0 or less hides the badge; a count of 3 shows "3".
		badgeView.setText(count+"");
		if(count<=0){
			badgeView.setVisibility(View.GONE);
		}else{
			badgeView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 注册广播
	 */
	public void registerPushBroadcast() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.oblanix.user.UPDATE_ORDER_INFO");
			// Any exception from registration is ignored, so onDestroy's unregister also runs
			// inside a try.
			registerReceiver(receive, intentFilter);
		} catch (Exception e) {
		}
	}
	private BroadcastReceiver receive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if (intent.getAction().equals("com.oblanix.user.UPDATE_ORDER_INFO")) {
					// The count is read from the app's shared preferences under "ingOrderCount",
					// not from the broadcast intent.
					setBadgeViewCount(KMApplication.getInstance().getSharedPreferences().getInt("ingOrderCount"));					
				}
		} catch (NullPointerException e) {
			Logger.logError(e.toString());
		} catch (RuntimeException e) {
			Logger.logError(e.toString());
		}
	}};
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(receive);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
