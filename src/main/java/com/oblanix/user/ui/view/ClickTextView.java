/*
 * Replaces the TextView's touch handling with a listener that reports taps released near either
 * edge to a ClickDrawableListener.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 获取左右两侧的点击事件
 */

public class ClickTextView extends TextView {



	ClickDrawableListener listener;

	public ClickTextView(Context paramContext) {
		super(paramContext);
		setOntouch();
	}

	public ClickTextView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		setOntouch();
	}

	public ClickTextView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		setOntouch();
	}


	/**
	 * Down and move events are consumed without action, and only the up event is examined. Because
	 * the listener returns true for these, the TextView's own onTouchEvent never sees them. Other
	 * actions, such as cancel, return false and fall through.
	 */
	private void setOntouch() {
		OnTouchListener touch = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				boolean right = false;
				boolean left = false;
				boolean consumed = true;
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Edges are fractions of the current width. With a width of 200 px, a release
					// past x 170 fires onClickRight and one before x 40 fires onClickLeft; nothing
					// fires between them. A listener must be set before such a release.
					if (event.getX() > ClickTextView.this.getWidth() * 0.85) {
						right = true;
					}
					if (event.getX() < ClickTextView.this.getWidth() * 0.20) {
						left = true;
					}
					if (right) {
						listener.onClickRight();
					}
					if (left) {
						listener.onClickLeft();
					}

				} else {
					consumed = false;
				}
				return consumed;
			}
		};

		this.setOnTouchListener(touch);
	}

	protected void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
		return;

	}

	public void setClickDrawableListener(ClickDrawableListener listener) {
		this.listener = listener;
	}

	public interface ClickDrawableListener {
		public void onClickLeft();

		public void onClickRight();
	}
}
