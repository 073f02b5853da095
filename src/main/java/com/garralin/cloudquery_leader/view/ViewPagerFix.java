/*
 * ViewPager that declines every touch while sliding is off. Otherwise it delegates to ViewPager
 * and turns an IllegalArgumentException during touch handling into an unhandled event.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose paging by swipe can be turned off (setSlide(false)), and that drops the
 * pointer-index errors zoomable children cause on multi-touch.
 */
public class ViewPagerFix extends ViewPager {

    private boolean slide = true;

    public ViewPagerFix(Context context) {
        super(context);
    }

    public ViewPagerFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean slide) {
        this.slide = slide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves touches with the children while swiping is off.
        if (!slide) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false lets the touch go back to the parent.
        if (!slide) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
