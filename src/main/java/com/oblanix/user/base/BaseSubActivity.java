/*
 * Base for secondary screens. After BaseActivity builds the bar, it hides item 2, puts the return
 * icon on home and a close icon on item 1, and hides the first badge. Tapping home finishes the
 * activity.
 */
package com.oblanix.user.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;

import com.oblanix.user.R;

public class BaseSubActivity   extends BaseActivity   {
	static {  
	    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);  
	} 



	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// This must follow super.onCreate, because the action bar views are looked up there.
		setActionBarItemIconVisibility(FLAG_ITEM_2, View.GONE);
		setActionBarHomeIcon(R.drawable.ab_icon_return); 
		setActionBarItemIcon(FLAG_ITEM_1, R.drawable.ab_icon_close); 
		setActionBarPromptVisible(false);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void setActionBarTitle(String title) { 
		super.setActionBarTitle(title);
	}

	/**
	 * 点击事件实现
	 */
	@Override
	public void onActionBarHomeClick() {
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}
}
