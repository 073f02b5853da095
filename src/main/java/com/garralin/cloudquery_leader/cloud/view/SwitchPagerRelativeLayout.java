/*
 * Watches touches across its children for a horizontal swipe and reports its direction through
 * OnFlingListener. onInterceptTouchEvent records the start point on ACTION_DOWN and takes the
 * gesture from the children once a move is clearly horizontal. onTouchEvent then tracks the latest
 * point and, on ACTION_UP, compares it with the start point in the shared mPos and mCurPos fields.
 * Touches inside the image child while it is hidden and the table child is shown are left to the
 * children.
 */
package com.garralin.cloudquery_leader.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_gansu.R;

/***
 * 监听左右滑动:拦截触屏事件并处理,如果是点击可缩放图片图层区域则不拦截
 */
public class SwitchPagerRelativeLayout extends RelativeLayout {
    float mPosX;
    float mPosY;
    float mCurPosX;
    float mCurPosY;
    private OnFlingListener onFlingListener;

    public SwitchPagerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    public SwitchPagerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SwitchPagerRelativeLayout(Context context) {
        super(context);
    }

    /**
     * True only when both children with the image and table ids are found, the image is not
     * VISIBLE, the table is VISIBLE, and the touch falls inside the image's on-screen rectangle.
     * Raw coordinates are used because getLocationOnScreen reports screen positions.
     */
    private boolean isTouchPointInImgView(MotionEvent ev){

        View imgView=null;
        View tabView=null;
        for (int i=0;i<this.getChildCount();i++){
            if (this.getChildAt(i).getId()==R.id.cloudservice_detail_pic_content){
                imgView= this.getChildAt(i);
            }
            if (this.getChildAt(i).getId()==R.id.vipcloud_detail_table_layout){
                tabView= this.getChildAt(i);
            }
        }
        if (imgView!=null&&tabView!=null&&(imgView.getVisibility()!=VISIBLE)&&tabView.getVisibility()==VISIBLE) {
            int[] location = new int[2];
            imgView.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + imgView.getWidth();
            int bottom = top + imgView.getHeight();
            int rawX = (int) ev.getRawX();
            int rawY = (int) ev.getRawY();

            if (rawY >= top && rawY <= bottom && rawX >= left
                    && rawX <= right) {
                return true;
            }
            return false;
        }else {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // ACTION_DOWN never intercepts, so the children still get the gesture until it turns into
        // a swipe.
        boolean shouldInterceptTouchEvent= false;

        if (isTouchPointInImgView(event)){
            return false;
        }else {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mPosX = event.getX();
                    mPosY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCurPosX = event.getX();
                    mCurPosY = event.getY();
                    // Intercepts when the finger has moved more than 25 pixels sideways and more
                    // than twice as far sideways as vertically. For example, dx 60 with dy 20
                    // gives a ratio of 3 and intercepts, while dy 40 gives 1.5 and does not; a dy
                    // of zero makes the float ratio infinite, which also passes.
                    if (Math.abs(mCurPosX - mPosX)>25.0f&&
                            (Math.abs(mCurPosX-mPosX)/Math.abs(mCurPosY-mPosY))>2.0f){
                        shouldInterceptTouchEvent = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return shouldInterceptTouchEvent;

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouchPointInImgView(event)){
            return false;
        }else {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                mCurPosX = event.getX();
                mCurPosY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A rightward move of more than 25 pixels calls toLeft, a leftward one calls
                // toRight, and smaller moves call nothing.
                if (mCurPosX - mPosX > 0 && (Math.abs(mCurPosX - mPosX) > 25)) {
                    if (onFlingListener != null) {
                        onFlingListener.toLeft();
                    }
                } else if (mCurPosX - mPosX < 0 && (Math.abs(mCurPosX - mPosX) > 25)) {
                    if (onFlingListener != null) {
                        onFlingListener.toRight();
                    }
                }
            }
            // Returning true keeps ACTION_MOVE and ACTION_UP coming to this view.
            return true;

        }
    }

    public void setOnFlingListener(OnFlingListener onFlingListener) {
        this.onFlingListener = onFlingListener;
    }

    public interface OnFlingListener {
        void toLeft();
        void toRight();
    }

}
