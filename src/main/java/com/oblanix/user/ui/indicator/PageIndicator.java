/*
 * Contract for a ViewPager page indicator: it attaches to a pager, optionally at a start position,
 * selects items, takes a page-change listener and refreshes on data changes.
 */
package com.oblanix.user.ui.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	void notifyDataSetChanged();

}
