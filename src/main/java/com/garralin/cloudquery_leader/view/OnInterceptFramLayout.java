/*
 * Frame layout with a switch. When on, it takes every touch away from its children and consumes
 * the touch itself; when off, both methods fall back to FrameLayout's behavior.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that, once setIntercept(true), keeps every touch from its children (a read-only form).
 */
public class OnInterceptFramLayout extends FrameLayout {

    private boolean intercept;

    public OnInterceptFramLayout(Context context) {
        super(context);
    }

    public OnInterceptFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the touch here also stops it from passing up to the parent while the switch is
        // on.
        return intercept || super.onTouchEvent(event);
    }
}
