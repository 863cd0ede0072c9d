/*
 * WebView that keeps touch gestures from its parent while the finger stays within 100 px
 * vertically of where it went down. It hands control back once the movement exceeds that or the
 * gesture ends.
 */
package com.oblanix.bbtim.testim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

@SuppressLint("NewApi")
public class MyScrollWebView extends WebView {

	public MyScrollWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public MyScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			relativeY= ev.getY();
			setParentScrollAble(false);
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: down at y=300 and a move to y=420 differ by 120, so the parent may
			// intercept from then on.
			if(Math.abs(relativeY- ev.getY())>100)
			setParentScrollAble(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setParentScrollAble(true);
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setParentScrollAble(boolean flag) {
		getParent().requestDisallowInterceptTouchEvent(!flag);
	}
	
	/**
	 * Y of the last ACTION_DOWN, in view coordinates.
	 */
	float relativeY;
}
