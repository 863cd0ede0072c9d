/*
 * GridView that reports the full height of all its rows instead of a scrolling viewport.
 */
package com.oblanix.bbtim.testim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ReasonsListView extends GridView {

	public ReasonsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReasonsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReasonsListView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，显示全部条目
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 fits the size bits of a MeasureSpec, and AT_MOST lets the grid
		// take as much of it as its rows need.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
