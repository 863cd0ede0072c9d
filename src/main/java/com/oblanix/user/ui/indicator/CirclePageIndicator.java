/*
 * Draws one dot per page of the attached ViewPager and fills the dot of the current page.
 * setViewPager registers this view as the pager's page-change listener, and onPageSelected updates
 * mCurrentPage and redraws. Every page callback is also forwarded to the optional listener. Size
 * and dot count come from getPageCount, so notifyDataSetChanged only relayouts and redraws.
 */
package com.oblanix.user.ui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.oblanix.user.ui.adapter.ImagePagerAdapter;

/**
 * A row of dots, one per page, the current one filled white. For an endless ImagePagerAdapter
 * there is one dot per ad and the page is taken modulo that count.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * Dot radius in pixels, 3dp scaled by the screen density.
	 */
	private final float mRadius;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaintPage.setColor(Color.parseColor("#80000000"));
		mPaintFill.setColor(Color.WHITE);
	}

	/**
	 * Zero when there is no pager or adapter, which makes onDraw draw nothing; an
	 * ImagePagerAdapter reports getRealCount instead of getCount.
	 */
	private int getPageCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter instanceof ImagePagerAdapter) {
			return ((ImagePagerAdapter) adapter).getRealCount();
		}
		return adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot gets a slot of 4 radii, for example 5 pages with a radius of 6px give a width
		// of 120px plus padding; the height is one diameter plus 1.
		int width = (int) (getPaddingLeft() + getPaddingRight() + getPageCount() * 4 * mRadius);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float spacing = 4 * mRadius;
		// Centres the row and moves to the centre of the first slot: width 200, no padding, 5 dots
		// with a spacing of 24 give (200 - 120) / 2 + 12 = 52, so the centres fall at 52, 76, 100,
		// 124 and 148.
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - count * spacing) / 2 + spacing / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, mRadius,
					i == mCurrentPage % count ? mPaintFill : mPaintPage);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Setting the same pager again is ignored, so this listener is not added twice.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Unhooks from the old pager so its page changes no longer move these dots.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs setViewPager to have been called first, since it calls the pager directly.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scroll and scroll-state events are only forwarded and do not change the dots.
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
