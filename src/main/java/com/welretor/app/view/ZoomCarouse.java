/*
 * Pages through a list of strings, one ZoomImageView per entry, and lets the callback decide what
 * each view shows. setContentData copies the list into contents and installs a fresh adapter over
 * it. The adapter builds each page on demand and hands the view, its position and its string to
 * setItemContent. Page selection is forwarded to onItemSelected. Pages created while the callback
 * is null stay empty.
 */
package com.welretor.app.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Horizontal pager with one ZoomImageView per string; the callback fills each page.
 */
public class ZoomCarouse extends ViewPager {

	public interface ZoomCarouseCallback {
		void onItemSelected(int position);

		void setItemContent(ZoomImageView view, int position, String content);
	}

	private ZoomCarouseCallback callback;
	private final ArrayList<String> contents = new ArrayList<String>();

	public ZoomCarouse(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (callback != null)
					callback.onItemSelected(position);
			}
		});
	}

	public void setZoomCarouseCallback(ZoomCarouseCallback callback) {
		this.callback = callback;
	}

	public void setContentData(ArrayList<String> data) {
		// Copying into the owned list keeps later changes to the caller's list away from the
		// adapter; null gives an empty pager.
		contents.clear();
		if (data != null)
			contents.addAll(data);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return contents.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The object returned by instantiateItem is the page view itself, so identity
				// decides the match and destroyItem can remove it directly.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ZoomImageView view = new ZoomImageView(getContext());
				container.addView(view, new LayoutParams());
				if (callback != null)
					callback.setItemContent(view, position, contents.get(position));
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setCurrentPage(int position) {
		setCurrentItem(position, false);
	}
}
