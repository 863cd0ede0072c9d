/*
 * ListView that reports the full height of all its rows instead of a scrolling viewport.
 */
package com.oblanix.bbtim.testim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class InnerListView extends ListView{
	
	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public InnerListView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，显示全部条目
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a MeasureSpec
		// without touching its mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	private void setParentScrollAble(boolean flag) {
		// true lets the parent intercept touches again; false keeps them for this view.
		getParent().requestDisallowInterceptTouchEvent(!flag);
	}
}
