/*
 * An image view that the user can drag around the screen and that snaps to the left or right edge
 * when released. Screen size is read once in the constructor and keeps the view fully on screen
 * while it moves. A gesture that moved the view more than 10 px on either axis is consumed so it
 * does not count as a click. Smaller gestures fall through to normal click handling.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.garralin.cloudquery_leader.util.DensityUtil;

public class FloatingImageView extends AppCompatImageView {

    /*手指按下时的X*/
    private float touchDownX;
    /*手指按下时的Y*/
    private float touchDownY;
    /*图片按下时的X坐标*/
    float imageDownX = 0;
    /*图片按下时的Y坐标*/
    float imageDownY = 0;
    /*屏幕的宽*/
    int screenWidth;

    /*屏幕的高*/
    int screenHeight;

    public FloatingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public FloatingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The screen is measured once, so a later rotation or resize does not change the bounds.
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

    }

    // 拖动时跟随手指并限制在屏幕内，抬起时贴靠左右边缘；移动超过阈值时消费事件，不再交给父类处理点击
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP can set this, so down and move events always reach the superclass as
        // well.
        boolean hasMove=false;
        switch (event.getAction()) {
            //手指按下事件
            case MotionEvent.ACTION_DOWN:
                //记录下手指和图片按下时的（x，y）坐标
                touchDownX = event.getX();
                touchDownY = event.getY();
                imageDownX = getX();
                imageDownY = getY();
                break;
            //手指移动事件,每次移动的距离为手指按下的地方和移动后的地方的距离
            case MotionEvent.ACTION_MOVE:

                // Event coordinates are relative to the view, which moves with the finger, so this
                // is the offset since the view last moved rather than since the press.
                float distance_x= event.getX() - touchDownX;
                float distance_y=event.getY() - touchDownY;
                float newX=getX() + distance_x;
                float newY=getY() + distance_y;

                int viewWidth=getWidth();
                int viewHeight=getHeight();

                // Keeps the view on screen. On a 1080 px wide screen with a 200 px wide view, a
                // newX of 950 gives 1150 > 1080, so the view is set to 880.
                if (viewWidth+newX>screenWidth){
                    setX(screenWidth-viewWidth);
                }else if(newX <= 0){
                    setX(0);
                }else {
                    setX(newX);
                }

                if (viewHeight+newY>screenHeight){
                    setY(screenHeight-viewHeight);
                }else if(newY <= 0){
                    setY(0);
                }else {
                    setY(newY);
                }


                break;
            //手指离开事件
            case MotionEvent.ACTION_UP:
                // The position is read before snapping, so the snap itself does not count toward
                // the 10 px threshold.
                float nextX=getX();
                float nextY=getY();
                // The integer division happens before widening, so a 1081 px screen gives 540. The
                // view's left edge, not its centre, is compared with this value.
                float middleWidth=screenWidth / 2;
                if (getX() > middleWidth) {
                    // Leaves a 5 dp gap from the right edge; the else branch leaves the same gap
                    // from the left.
                    setX(screenWidth - getWidth() - DensityUtil.dip2px(getContext(),5));
                } else {
                    setX(DensityUtil.dip2px(getContext(),5));
                }

                //手指在图片上移动x或y轴上10个像素位置，就不触发
                if (Math.abs(imageDownX - nextX) > 10 || Math.abs(imageDownY - nextY) > 10) {
                    hasMove=true;
                }

                break;
        }
        //如果处理了移动事件，则返回true，即事件被处理了
        return hasMove ||super.onTouchEvent(event);
    }

}
