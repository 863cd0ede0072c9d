/*
 * Maps gravity to an animation resource: BOTTOM yields slide-in if isInOut, else slide-out; any
 * other gravity yields -1.
 */
package com.oblanix.bbtim.pikerview;

import android.view.Gravity;

import com.oblanix.bbtim.R;

public class AnimationStyles {
    private final static int ANIM_NONE = -1;
    public static int getAnimationStyle(int gravity, boolean isInOut) {

        switch (gravity) {
            case Gravity.BOTTOM:// 底部弹出窗动画
                return isInOut ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }
        return ANIM_NONE;
    }
}
