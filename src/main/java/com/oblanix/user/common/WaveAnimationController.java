/*
 * Drives the WaveView's wave motion with one animator that sweeps its waveShiftRatio from 0 to 1
 * without end. startWave shows the wave and starts the animator; stopWave ends it.
 */
package com.oblanix.user.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.oblanix.user.ui.view.WaveView;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimationController {
    private WaveView waveView;
    private AnimatorSet animatorSet;

    /**
     * The animator is built once here, so startWave can be called right after construction.
     */
    public WaveAnimationController(WaveView waveView) {
        this.waveView = waveView;
        initAnimator();
    }

    public void startWave() {
        waveView.setShowWave(true);
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    private void initAnimator() {
        List<Animator> animatorList = new ArrayList<>();
        // ObjectAnimator sets the value through the view's setWaveShiftRatio setter on each frame.
        // A linear 2000 ms sweep restarting at 0 gives a constant scroll speed.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(2000);
        waveShiftAnim.setRepeatMode(ObjectAnimator.RESTART);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(waveShiftAnim);
        animatorSet = new AnimatorSet();

        animatorSet.play(waveShiftAnim);
    }

    /**
     * Ends the animator but leaves showWave unchanged.
     */
    public void stopWave() {
        if (animatorSet != null) {
            animatorSet.end();
        }
    }
}
