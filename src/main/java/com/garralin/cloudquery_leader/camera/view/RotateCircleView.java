/*
 * Draws one small filled dot, in the color red by default, on a circle of radius 50dp around the
 * view's center. Each time the view is drawn it reads the current angle in degrees from
 * SharedFloatStore, so the dot only moves when something redraws the view. The setters change the
 * shared Paint, which affects the next draw.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.DensityUtil;

import app.state.SharedFloatStore;

public class RotateCircleView extends View {
    private float centerX;
    private float centerY;
    private float orbitRadius;
    private float dotRadius;
    private float angle;

    private Paint paint = null;

    public RotateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RotateCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // Both radii are turned from dp into pixels once, so the orbit and dot keep the same
        // physical size on every screen density.
        orbitRadius = DensityUtil.dip2px(getContext(), 50.0F);
        dotRadius = DensityUtil.dip2px(getContext(), 4.0F);

        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.red));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        angle = SharedFloatStore.getSharedValue();

        // Angle 0 puts the dot straight above the center, and larger angles move it clockwise,
        // because screen y grows downward. For example, 90° gives sin 1 and cos 0, which places
        // the dot at (centerX + orbitRadius, centerY).
        float dotX = (float) (centerX + orbitRadius * Math.sin(Math.toRadians(angle)));
        float dotY = (float) (centerY - orbitRadius * Math.cos(Math.toRadians(angle)));

        canvas.drawCircle(dotX, dotY, dotRadius, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * With false, the dot is drawn as an outline whose thickness comes from setStrokeWidth.
     */
    public void setFill(boolean fill) {
        if (fill) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }
}
