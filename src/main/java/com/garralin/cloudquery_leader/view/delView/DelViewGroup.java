/*
 * Lets a row slide left to show a delete button that sits behind it, and snaps fully open or fully
 * closed when the finger lifts. onMeasure looks up the button once by id, onLayout resets the
 * scroll and records the button's width, and onScrollChanged moves the button with the scroll. On
 * release, settleScroll chooses open or closed from how far the row has scrolled.
 */
package com.garralin.cloudquery_leader.view.delView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

/**
 * 左滑显示删除按钮的布局
 */
public class DelViewGroup extends HorizontalScrollView{
    private TextView deleteButton;//删除按钮

    private Boolean isOpen = false;//是否开启
    private Boolean initialized = false;//初始化

    /**
     * Taken from the button on each changed layout; it is both the snap-open distance and the
     * basis of the open threshold.
     */
    private int deleteButtonWidth;//删除按钮宽度

    public interface SlidingButtonListener {
    }
    public DelViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DelViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setSlidingButtonListener(SlidingButtonListener l) {
    }

    //根据滑动距离决定展开或收起删除按钮
    public void settleScroll() {
        // Opens once the row is scrolled at least half the button's width. Example: with a 200 px
        // button, 120 opens to 200 and 80 closes to 0.
        isOpen = getScrollX() >= deleteButtonWidth / 2;
        this.smoothScrollTo(isOpen ? deleteButtonWidth : 0, 0);
    }
    //布局变化时复位并记录删除按钮宽度
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A changed layout closes the row and re-reads the width, since the button's size may have
        // changed.
        if (changed) {
            this.scrollTo(0, 0);
            deleteButtonWidth = deleteButton.getWidth();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Looks the button up only once, on the first measure, which comes before the layout and
        // scroll callbacks that use it.
        if (!initialized) {
            deleteButton = (TextView) findViewById(R.id.item_cloudservice_delete);
            initialized = true;
        }
    }

    //监听删除按钮是否显示
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The offset is l − width, so the button sits one width left at scroll 0 and reaches its
        // own place when fully open.
        super.onScrollChanged(l, t, oldl, oldt);
        //布局与左相差的距离  改变位置
        deleteButton.setTranslationX(l - deleteButtonWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            // Release and cancel skip the scroll view's own handling, so settleScroll's smooth
            // scroll is the only motion after the finger lifts.
            case MotionEvent.ACTION_UP:
                settleScroll();
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
