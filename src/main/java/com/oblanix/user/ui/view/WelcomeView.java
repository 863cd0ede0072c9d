/*
 * Shows one child at a time and turns pages by horizontal swipe. onInterceptTouchEvent notes where
 * the finger went down and takes the gesture from the children once it has moved more than 20 px
 * sideways. onTouchEvent then judges the release against that same mDownX. snapToPage is the only
 * place that changes mCurrent and the children's visibility, and it reports each accepted page to
 * the listener.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Guide pages: its XML children, one shown at a time; a horizontal swipe moves to the next or
 * previous page and tells the listener the new page index.
 */
public class WelcomeView extends FrameLayout {

	public interface OnViewChangeListener {
		void OnViewChange(int view);
	}

	private OnViewChangeListener mListener;
	private int mCurrent;
	private float mDownX;

	public WelcomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		snapToPage(0);
	}

	public void snapToPage(int page) {
		// Out-of-range pages are ignored, so a swipe past the first or last page changes nothing
		// and fires no callback.
		if (page < 0 || page >= getChildCount()) {
			return;
		}
		mCurrent = page;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == page ? View.VISIBLE : View.GONE);
		}
		if (mListener != null) {
			mListener.OnViewChange(page);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		// A tap or a small wobble stays with the child, so buttons on a page still get their
		// clicks.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > 20;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			// A swipe counts only beyond a fifth of the width: at 1000 px wide the limit is 200,
			// so dx = -250 goes to the next page and dx = -150 stays.
			if (dx < -getWidth() / 5f) {
				snapToPage(mCurrent + 1);
			} else if (dx > getWidth() / 5f) {
				snapToPage(mCurrent - 1);
			}
			return true;
		}
		return true;
	}
}
