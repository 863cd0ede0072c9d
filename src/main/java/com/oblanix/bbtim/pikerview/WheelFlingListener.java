/*
 * Gesture listener that hands the vertical fling velocity to WheelView.scrollBy and consumes the
 * fling by returning true; horizontal velocity is ignored.
 */
package com.oblanix.bbtim.pikerview;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {

    final WheelView wheelView;

    WheelFlingListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        wheelView.scrollBy(velocityY);
        return true;
    }
}
