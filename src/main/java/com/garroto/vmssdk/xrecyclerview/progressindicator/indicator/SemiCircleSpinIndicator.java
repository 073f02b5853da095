/*
 * Draws a 120-degree open arc and spins the target view through a full turn every 600 ms, forever.
 * createAnimation starts the animator itself and returns it in a list.
 */
package com.garroto.vmssdk.xrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 半圆转动Indicator
 */
public class SemiCircleSpinIndicator extends BaseIndicatorController {
    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();

        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(getTarget(), "rotation", 0f, 180f, 360f);
        scaleAnim.setDuration(600);
        scaleAnim.setRepeatCount(-1);
        scaleAnim.start();
        animators.add(scaleAnim);

        return animators;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The sweep is 120 degrees starting at -60, so the arc straddles the right side of the
        // bounds. useCenter false leaves it an open curve rather than a wedge.
        canvas.drawArc(new RectF(0, 0, getWidth(), getHeight()), -60, 120, false, paint);
    }
}
