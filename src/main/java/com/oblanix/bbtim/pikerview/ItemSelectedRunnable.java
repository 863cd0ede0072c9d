/*
 * Runnable that passes the wheel's current item to its onItemSelectedListener, which must be set
 * before run.
 */
package com.oblanix.bbtim.pikerview;

final class ItemSelectedRunnable implements Runnable {
    final WheelView wheelView;

    ItemSelectedRunnable(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void run() {
        wheelView.onItemSelectedListener.onItemSelected(wheelView.getCurrentItem());
    }
}
