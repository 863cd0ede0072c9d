/*
 * Timer task that eases a WheelView toward a target offset, one step per run. It stops by
 * cancelling the wheel's future and posting a select message.
 */
package com.oblanix.bbtim.pikerview;

import java.util.TimerTask;

final class SmoothScrollTask extends TimerTask {

    final WheelView wheelView;
    int distance;
    int remainingDistance;
    int step;

    SmoothScrollTask(WheelView wheelView, int distance) {
        this.wheelView = wheelView;
        this.distance = distance;
        // MAX_VALUE marks a task that has not run yet; the first run copies distance in.
        this.remainingDistance = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override
    public final void run() {
        if (remainingDistance == Integer.MAX_VALUE) {
            remainingDistance = distance;
        }
        // Each step is a tenth of what is left, truncated toward zero, but at least 1 in
        // magnitude: with 9 left, 0.9 truncates to 0, so step becomes 1.
        step = (int) ((remainingDistance * 0.1f));
        if (step == 0) {
            if (remainingDistance < 0) {
                step = -1;
            } else {
                step = 1;
            }
        }

        if (Math.abs(remainingDistance) <= 1) {
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(WheelHandler.MSG_SELECT);
        } else {
            wheelView.totalScrollY = wheelView.totalScrollY + step;

            // 如果条目不循环滑动
            if (!wheelView.isLoop) {
                float itemHeight = wheelView.itemHeight;
                float top = (float) (-wheelView.initPosition) * itemHeight;
                float bottom = (wheelView.getItemsCount() - 1 - wheelView.initPosition) * itemHeight;
                // On a non-looping wheel, reaching the first or last item's offset undoes the step
                // and ends the scroll.
                if (wheelView.totalScrollY <= top ||
                        wheelView.totalScrollY >= bottom) {
                    wheelView.totalScrollY = wheelView.totalScrollY - step;
                    wheelView.cancelFuture();
                    wheelView.handler.sendEmptyMessage(WheelHandler.MSG_SELECT);
                    return;
                }
            }
            wheelView.handler.sendEmptyMessage(WheelHandler.MSG_INVALIDATE);
            remainingDistance -= step;
        }
    }
}
