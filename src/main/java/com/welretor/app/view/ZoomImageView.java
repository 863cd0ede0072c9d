/*
 * Zooms the view itself rather than its image matrix. Both gestures end in zoomTo, which clamps
 * the scale to 1–3, puts the pivot at the touch point, then sets scaleX and scaleY. A pinch
 * multiplies the current scale by the detector's factor. A double tap returns to 1 from any zoom
 * and goes to 2 from none. While the view is zoomed or touched by several fingers, onTouchEvent
 * asks the parent not to intercept, so an enclosing pager does not take the drag.
 */
package com.welretor.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms by pinch (1x to 3x) and toggles 1x/2x on double tap, around the touch point.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomTo(getScaleX() * detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						zoomTo(getScaleX() > 1f ? 1f : 2f, e.getX(), e.getY());
						return true;
					}
				});
	}

	private void zoomTo(float scale, float x, float y) {
		// Example: at 2.5x a pinch factor of 1.5 gives 3.75, clamped to 3; at 2x a factor of 0.3
		// gives 0.6, clamped to 1.
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		setPivotX(x);
		setPivotY(y);
		setScaleX(scale);
		setScaleY(scale);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(
					getScaleX() > 1f || event.getPointerCount() > 1);
		// Always consuming keeps the rest of the gesture coming, which both detectors need.
		return true;
	}
}
