/*
 * Watches horizontal swipes over its children and reports them as left or right flings to a
 * listener, while letting touches inside one child area pass through. onInterceptTouchEvent
 * records where a gesture starts and takes over the event stream once a move is clearly
 * horizontal. onTouchEvent then tracks the finger and, on release, picks the direction. Both
 * handlers skip all of this when isTouchPointInImgView reports the point inside that area, and
 * they share the four position fields.
 */
package com.garralin.cloudquery_gansu.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_gansu.R;

/**
 * 功    能：可通过左右滑动屏幕来切换页面的layout
 */
public class SwitchPagerRelativeLayout extends RelativeLayout {
    public SwitchPagerRelativeLayout(Context context) {
        super(context);
    }

    public SwitchPagerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPagerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 判断点摁在imgview内？
    private boolean isTouchPointInImgView(MotionEvent ev) {
        // Returns true only when children with both ids exist, the first is not visible and the
        // second is, and the raw touch point lies inside the first child's on-screen rectangle,
        // edges included.
        View parentview = null;
        View subview = null;
        for (int i = 0; i < getChildCount(); i++) {
            View temp = getChildAt(i);
            if (temp.getId() == R.id.cloudservice_detail_pic_content) {
                parentview = getChildAt(i);
            }
            if (temp.getId() == R.id.vipcloud_detail_table_layout) {
                subview = getChildAt(i);
            }
        }

        if (parentview != null && subview != null && parentview.getVisibility() != View.VISIBLE &&
                subview.getVisibility() == View.VISIBLE) {
            int[] leftTop = {0, 0};
            // 获取视图(ImgView)在窗口的位置
            parentview.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int right = left + parentview.getWidth();
            int bottom = top + parentview.getHeight();

            // getLocationOnScreen and getRawX/getRawY both use screen coordinates, so the hit test
            // compares like with like.
            int cur_x = (int) ev.getRawX();
            int cur_y = (int) ev.getRawY();

            if (cur_y >= top && cur_y <= bottom && cur_x >= left && cur_x <= right) {
                return true;
            }
        }
        return false;
    }

    /**
     * mPosX/mPosY hold the gesture's start point, set on ACTION_DOWN in onInterceptTouchEvent.
     * mCurPosX/mCurPosY hold the latest point seen by either handler.
     */
    float mPosX, mPosY, mCurPosX, mCurPosY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 触摸点不在图片内
        if(!isTouchPointInImgView(ev)){
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN://手指按下屏幕事件
                    mPosX = ev.getX();
                    mPosY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE://move事件
                    mCurPosX = ev.getX();
                    mCurPosY = ev.getY();

                    if (Math.abs(mCurPosX - mPosX) > 25) {//水平滑动距离在25以上
                        // This is float division: dx 60 and dy 20 give 3, so the move is taken. dy
                        // 0 gives infinity, which also counts as horizontal.
                        if (Math.abs(mCurPosX - mPosX) / Math.abs(mCurPosY - mPosY) > 2) {//比例大于两倍，认为滑动动作有效
                            return true;//拦截所有的touch事件
                        }
                    }
                    break;
            }
            // Returning false lets children keep the events until a horizontal swipe is seen.
            return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 触摸点不在图片内
        boolean bright = false;
        // Returning true for points outside the area keeps this view receiving the rest of the
        // gesture, so ACTION_UP arrives here.
        if(!isTouchPointInImgView(ev)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the current point is updated here. The start point comes from
                    // onInterceptTouchEvent, which sees each ACTION_DOWN first.
                    mCurPosX = ev.getX();
                    mCurPosY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCurPosX = ev.getX();
                    mCurPosY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Direction comes from the sign of end minus start. Start 100 and end 160 give
                    // +60, which is over 25, so toLeft is called. A drift of 25 or less calls
                    // neither method.
                    if (mCurPosX - mPosX > 0 && (Math.abs(mCurPosX - mPosX) > 25)) {//向左滑动
                        if (onFlingListener != null)
                            onFlingListener.toLeft();
                    } else if (mCurPosX - mPosX < 0 && (Math.abs(mCurPosX - mPosX) > 25)) {//向右滑动
                        if (onFlingListener != null)
                            onFlingListener.toRight();
                    }
                    break;
            }
            bright = true;
        }

        return bright;
    }

    //滑动监听
    private OnFlingListener onFlingListener;

    //有向左滑动、向右滑动两种情况 一个监听接口
    public interface OnFlingListener {
        void toRight();
        void toLeft();
    }

    public void setOnFlingListener(SwitchPagerRelativeLayout.OnFlingListener onFlingListener) {
        this.onFlingListener = onFlingListener;
    }
}
