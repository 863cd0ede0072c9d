/*
 * Moves the pager forward by repeatedly posting one self-rescheduling Runnable on a main-looper
 * Handler. startAutoScroll sets the autoScroll flag and posts the first run. A touch down or a
 * detach cancels the pending post. A touch up, a touch cancel or a reattach posts it again, but
 * only once the flag is set. Every post first removes any pending one, so at most one chain of
 * runs is queued.
 */
package com.oblanix.user.ui.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every interval once startAutoScroll is called. A touch
 * pauses it until the finger is lifted; it also pauses while detached from the window.
 */
public class AutoScrollViewPager extends ViewPager {
	/**
	 * Delay between page moves in milliseconds, because it is passed to Handler.postDelayed. The
	 * new value takes effect on the next post.
	 */
	private long interval = 1500;
	private boolean autoScroll;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself on every run, even with no adapter or a single page, so the chain continues
	 * until removeCallbacks clears it.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem(getCurrentItem() + 1, true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps repeated calls from queuing parallel chains that would each advance
		// the page.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			handler.removeCallbacks(scrollTask);
		} else if (autoScroll && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			handler.removeCallbacks(scrollTask);
			// The full interval restarts from the moment the finger lifts.
			handler.postDelayed(scrollTask, interval);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			handler.removeCallbacks(scrollTask);
			handler.postDelayed(scrollTask, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels before detaching so no page change runs while off-window; onAttachedToWindow
		// posts again only if autoScroll is set.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
