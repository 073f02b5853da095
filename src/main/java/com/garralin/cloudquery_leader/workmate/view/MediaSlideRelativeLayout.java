/*
 * Detects a mainly vertical swipe over its child views and reports its direction to an optional
 * listener. onInterceptTouchEvent records where the gesture starts and keeps the latest point;
 * once vertical travel passes 25 pixels and is more than twice the horizontal travel, it takes the
 * gesture away from the children. onTouchEvent then compares the last tracked point with the start
 * when the finger lifts and calls toBottom or toTop. Both methods share the four coordinate
 * fields, so the start set on a down event is what every later check measures against.
 */
package com.garralin.cloudquery_leader.workmate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MediaSlideRelativeLayout extends RelativeLayout {
    // 定义点击的坐标
    float mPosX, mPosY, mCurPosX, mCurPosY;

    public MediaSlideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaSlideRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returning true here makes the layout take the rest of the gesture; returning false leaves
     * the children to handle it while the coordinates keep updating.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN: // 点击下去
                    mPosX = event.getX();
                    mPosY = event.getY();
                    mCurPosX = mPosX;
                    mCurPosY = mPosY;
                    break;
                case MotionEvent.ACTION_MOVE: // 滑动
                    mCurPosX = event.getX();
                    mCurPosY = event.getY();

                    // Example: moving 30 px down and 10 px across gives a ratio of 3, so the
                    // gesture is taken; with no horizontal travel the float division gives
                    // infinity, which also passes.
                    if (Math.abs(mCurPosY - mPosY) > 25f && (Math.abs(mCurPosY - mPosY) / Math.abs(mCurPosX - mPosX) > 2f)) {
                        return true; // 上下滑动
                    }
                    break;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        return false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Positive y travel means the finger moved down the screen, so it calls toBottom;
                // movements of 25 px or less in either direction fire nothing.
                if (mCurPosY - mPosY > 0f && (Math.abs(mCurPosY - mPosY) > 25f)) {
                    if (this.onFlingListener != null) this.onFlingListener.toBottom();
                } else if (mCurPosY - mPosY < 0f && (Math.abs(mCurPosY - mPosY) > 25f)) {
                    if (this.onFlingListener != null) this.onFlingListener.toTop();
                }
            }
            // Returning true keeps this view receiving the rest of the gesture's events up to the
            // lift.
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }

    }

    /**
     * Null until setOnFlingListener is called; swipes are still detected then, just not reported.
     */
    private MediaSlideRelativeLayout.OnFlingListener onFlingListener;

    public interface OnFlingListener {
        public void toBottom(); // 向下滑动

        public void toTop(); // 向上滑动
    }

    public void setOnFlingListener(MediaSlideRelativeLayout.OnFlingListener onFlingListener) {
        this.onFlingListener = onFlingListener;
    }
}
