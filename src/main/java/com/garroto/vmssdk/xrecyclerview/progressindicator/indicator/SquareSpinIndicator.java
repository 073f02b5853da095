/*
 * Draws a square inset by a fifth on each side and flips the target view in 3D: about X, then Y,
 * then back again. The whole cycle takes 2500 ms and loops forever.
 */
package com.garroto.vmssdk.xrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 正方形转动Indicator
 */
public class SquareSpinIndicator extends BaseIndicatorController {
    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();

        // Five evenly spaced keyframes make four 625 ms phases: X goes 0→180 with Y held, Y goes
        // 0→180 with X at 180, X returns to 0, then Y returns to 0.
        PropertyValuesHolder rotateXValuesHolder = PropertyValuesHolder.ofFloat("rotationX", 0f, 180f, 180f, 0f, 0f);
        PropertyValuesHolder rotateYValuesHolder = PropertyValuesHolder.ofFloat("rotationY", 0f, 0f, 180f, 180f, 0f);

        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(getTarget(), rotateYValuesHolder, rotateXValuesHolder);
        // A linear interpolator keeps the speed constant across the phase boundaries.
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setRepeatCount(-1);
        scaleAnim.setDuration(2500);
        scaleAnim.start();
        animators.add(scaleAnim);

        return animators;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // For a 50×50 view the square spans 10 to 40 on each axis.
        canvas.drawRect(new RectF(getWidth() / 5, getHeight() / 5, 4 * getWidth() / 5, 4 * getHeight() / 5), paint);
    }
}
