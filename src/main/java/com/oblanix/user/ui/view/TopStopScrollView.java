/*
 * A ScrollView with a band of scroll offsets, set by setTopButtom, that drives a 0 to 1 alpha and
 * snaps to one edge of the band once scrolling settles. After the finger lifts, scrollCheckHandler
 * polls every 5 ms until scrollY stops changing and picks the top or bottom edge;
 * smoothScrollHandler then steps toward it, one message per step. Scroll positions go to
 * OnScrollListener on touch and on each poll, and alpha goes out on each scroll change.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.oblanix.user.common.AppUtils;

public class TopStopScrollView extends ScrollView {
	private OnScrollListener onScrollListener;
	/**
	 * Stays -1 until setTopButtom runs, and snapping is skipped while it is -1.
	 */
	int top = -1; // 停止的最小范围
	int buttom; // 停止的最大范围
	float perImteAlpa; // 每滑动一个像素的透明度增量
	int scrollY;

	public TopStopScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TopStopScrollView(Context context) {
		super(context, null);
	}

	public TopStopScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * 设置最小和最大滑的值
	 */
	public void setTopButtom(int top, int buttom) {
		this.top = top;
		this.buttom = buttom;
		// Alpha gained per pixel; top 100 and bottom 300 give 0.005, so scrollY 200 reports 0.5.
		perImteAlpa =  (1F/(buttom-top));
	}

	public void getCurScroll() {
		// Snaps to the top edge, but only when the view currently sits inside the band.
		if (getScrollY() >= top && getScrollY() <= buttom) {
			start = getScrollY();
			end = top;
			isUp = false;
			smoothScrollHandler.sendMessageDelayed(smoothScrollHandler.obtainMessage(), 5);
		}
	}

	public interface OnScrollListener {
		void onScroll(int scrollYPos);

		void onAlpha(float alpa);
	}

	private Handler scrollCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int scrollPos = getScrollY();
			// Still moving, so it checks again in 5 ms; the snap waits for two equal readings in a
			// row.
			if (lastScrollY != scrollPos) {
				lastScrollY = scrollPos;
				scrollCheckHandler.sendMessageDelayed(scrollCheckHandler.obtainMessage(), 5);
			} else {
				if (top != -1) {
					if (lastScrollY >= top && lastScrollY <= buttom) {
						start = lastScrollY;
						// A settled position past the one at lift heads to the bottom edge and one
						// before it to the top; with no movement, the split lies 40% into the
						// band, 180 for a band from 100 to 300.
						if (lastScrollY > fristTouch) {
							isUp = true;
							end = buttom;
						} else if (lastScrollY == fristTouch) {
							if (lastScrollY > top + (buttom - top) / 2.5f) {
								end = buttom;
								isUp = true;
							} else {
								end = top;
								isUp = false;
							}
						} else {
							isUp = false;
							end = top;
						}
						smoothScrollHandler.sendMessageDelayed(smoothScrollHandler.obtainMessage(), 1);
					}
				}
			}
			if (onScrollListener != null) {
				onScrollListener.onScroll(scrollPos);
			}
		}
	};

	boolean isUp = false;
	private float fristTouch;

	private Handler smoothScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isUp) {
				if (start < end) {
					// A gap under 6 px lands exactly on end; otherwise each step moves up to 6dp,
					// and rescheduling stops once start equals end.
					if (end - start < 6) {
						start += end - start;
					} else {
						start += Math.min(end - start, AppUtils.dpToPx(getContext(), 6));
					}
					smoothScrollTo(0, start);
					smoothScrollHandler.sendMessageDelayed(smoothScrollHandler.obtainMessage(), 1);
				}
			}
			if (!isUp) {
				if (start > end) {
					if (start - end < 6) {
						start -= start - end;
					} else {
						start -= Math.min(start - end, AppUtils.dpToPx(getContext(), 6));
					}
					smoothScrollTo(0, start);
					smoothScrollHandler.sendMessageDelayed(smoothScrollHandler.obtainMessage(), 1);
				}
			}
		}
	};

	int start ;
	int end ;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onScrollListener != null) {
			lastScrollY = getScrollY();
			onScrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Records the position at lift, which the settle check compares against.
			fristTouch = getScrollY();
			scrollCheckHandler.sendMessageDelayed(scrollCheckHandler.obtainMessage(), 20);
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		scrollY = getScrollY();
		setApla();
		super.onScrollChanged(l, t, oldl, oldt);
	}

	private void setApla() {
		if (onScrollListener != null) {
			// Outside the band, alpha is 0 at or before top and 1 at or past the bottom.
			if (scrollY >= top && scrollY <= buttom) {
				onScrollListener.onAlpha((scrollY - top) * perImteAlpa);
			} else {
				if (scrollY <= top) {
					onScrollListener.onAlpha(0);
				} else if (scrollY >= buttom) {
					onScrollListener.onAlpha(1);
				}
			}
		}
	}

	private int lastScrollY;

}
