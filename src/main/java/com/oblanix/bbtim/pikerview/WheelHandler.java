/*
 * Runs WheelView redraws, fling scrolling and selection callbacks on the thread of the Looper this
 * Handler was created on. Timer tasks such as SmoothScrollTask can therefore request them with
 * empty messages from their own thread.
 */
package com.oblanix.bbtim.pikerview;

import android.os.Handler;
import android.os.Message;

final class WheelHandler extends Handler {
    public static final int MSG_INVALIDATE = 1000;
    public static final int MSG_FLING = 2000;
    public static final int MSG_SELECT = 3000;

    final WheelView wheelView;

    WheelHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INVALIDATE:
                wheelView.invalidate();
                break;
            case MSG_FLING:
                wheelView.smoothScroll(WheelView.ACTION.FLING);
                break;
            case MSG_SELECT:
                wheelView.onItemSelected();
                break;
            default:
                break;
        }
    }
}
