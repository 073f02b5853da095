/*
 * Marks the tapped point on the preview with a square outline and times its removal through one
 * Handler: startFocus shows a white frame with a three-second fallback hide, and onFocusSuccess or
 * onFocusFailed recolour the stroke and cut the wait to one second. Each path cancels the pending
 * hide before posting a new one, so at most one is ever queued.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The focus frame of the camera screens: a square drawn around the tapped point while the camera
 * focuses, green when focusing succeeded and red when it failed, hidden a second later.
 */
public class FocusImageView extends ImageView {
    private static final int SIZE = 120;
    private final GradientDrawable frame = new GradientDrawable();
    private final Handler handler = new Handler();
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame.setColor(Color.TRANSPARENT);
        setImageDrawable(frame);
        setVisibility(GONE);
    }

    public void startFocus(Point point) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            // SIZE is in pixels and the margins centre the square on the tap: a tap at (300, 500)
            // gives left and top margins of 240 and 440. Without margin params the frame is shown
            // wherever its layout already put it.
            params.width = SIZE;
            params.height = SIZE;
            ((ViewGroup.MarginLayoutParams) params).leftMargin = point.x - SIZE / 2;
            ((ViewGroup.MarginLayoutParams) params).topMargin = point.y - SIZE / 2;
            setLayoutParams(params);
        }
        // Cancelling first keeps an earlier tap's timer from removing this new frame early.
        handler.removeCallbacks(hide);
        frame.setStroke(3, Color.WHITE);
        setVisibility(VISIBLE);
        handler.postDelayed(hide, 3000);
    }

    public void onFocusSuccess() {
        showResult(Color.GREEN);
    }

    public void onFocusFailed() {
        showResult(Color.RED);
    }

    private void showResult(int color) {
        frame.setStroke(3, color);
        invalidate();
        handler.removeCallbacks(hide);
        handler.postDelayed(hide, 1000);
    }
}
