/*
 * ViewGroup that lays its first child across the full width and the remaining children in a row to
 * its right, then reveals them by scrolling its own content left by up to menuWidth. Touch
 * handling claims mostly horizontal drags, follows the finger within 0..menuWidth, and on release
 * opens, closes or defers to the listener. A static field shared by all instances points at the
 * row last opened; expandMenu uses it for auto-close, and the close, attach and detach methods
 * keep it current.
 */
package com.garralin.cloudquery_leader.view.cehua;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child is the content and whose other children are a menu laid to its
 * right. Swiping left asks the listener to expand (onSwipedExpand, the listener then calls
 * expandMenu or handleExpand); swiping right closes it (onSwipedClose). With auto-close, opening
 * one row's menu closes the row opened before.
 */
public class SwipeMenuLayout extends ViewGroup {

    public interface OnSwipedListener {
        void onSwipedClose();

        void onSwipedExpand();
    }

    /**
     * Shared by every instance. It is cleared whenever the row it points to closes or leaves the
     * window.
     */
    private static SwipeMenuLayout openedMenu;

    private final Scroller scroller;
    private final int touchSlop;
    private OnSwipedListener listener;
    private boolean swipeEnable = true;
    private boolean autoClose = false;
    private boolean menuEnabled = true;
    private boolean menuOpen;
    private int menuWidth;
    private float downX, downY, lastX;
    private boolean swiping;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipedListener(OnSwipedListener listener) {
        this.listener = listener;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    /** whether a swipe may open the menu (it may by default); the row is not moved */
    public void setMenuOpen(boolean open) {
        menuEnabled = open;
    }

    public void expandMenu() {
        // With auto-close, the previously opened row is animated shut before this row becomes the
        // open one.
        if (autoClose && openedMenu != null && openedMenu != this) {
            openedMenu.closeMenu();
        }
        openedMenu = this;
        menuOpen = true;
        smoothTo(menuWidth);
    }

    public void handleExpand() {
        expandMenu();
    }

    public void closeMenu() {
        menuOpen = false;
        if (openedMenu == this) {
            openedMenu = null;
        }
        smoothTo(0);
    }

    /**
     * Closes without animation: it stops any scroll in progress and sets the offset to 0 at once.
     */
    public void quickClose() {
        if (openedMenu == this) {
            openedMenu = null;
        }
        menuOpen = false;
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A row that is attached again while marked open either snaps shut, when auto-close
        // applies and another row is open, or becomes the shared open row again.
        if (menuOpen) {
            if (autoClose && openedMenu != null && openedMenu != this) {
                quickClose();
            } else {
                openedMenu = this;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the shared reference means a detached row is not closed by later expands of
        // other rows.
        if (openedMenu == this) {
            openedMenu = null;
        }
        super.onDetachedFromWindow();
    }

    private void smoothTo(int x) {
        // Starts a 250 ms scroll from the current offset. computeScroll applies each step and
        // posts another frame until the scroller finishes.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                // The content child takes exactly the row's width, and its height sets the height
                // of the menu children. If the content child is gone, the menu children are
                // measured at height 1.
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                height = child.getMeasuredHeight();
            } else {
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(Math.max(height, 1), MeasureSpec.EXACTLY));
                // menuWidth sums the visible menu children: buttons of 200 and 160 px give 360,
                // the farthest the row can scroll.
                menuWidth += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // Scrolling an open row back to menuWidth after re-layout keeps it from jumping closed.
        if (menuOpen) {
            scrollTo(menuWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag is claimed only when horizontal travel passes the touch slop and exceeds
                // vertical travel. With a slop of 24, dx -30 and dy 10 qualify, but dx -30 and dy
                // 40 do not.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // lastX restarts at the claim point, so the first scroll step does not include
                    // the slop distance.
                    lastX = ev.getX();
                    // The parent may not take this gesture back, for example to scroll a list
                    // vertically.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnable) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The offset moves opposite to the finger and is clamped: at scrollX 100, a 40 px
                // move left gives 140, never more than menuWidth or less than 0.
                int x = (int) (getScrollX() - (event.getX() - lastX));
                scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                lastX = event.getX();
                swiping = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Ending left of the down point opens the menu unless opening is disabled; for
                    // example, down at 500 and up at 300 expands.
                    boolean expand = menuEnabled && event.getX() < downX;
                    if (listener == null) {
                        if (expand) {
                            expandMenu();
                        } else {
                            closeMenu();
                        }
                    } else if (expand) {
                        // With a listener, the expand is left to it, and the row stays where the
                        // finger left it until expandMenu or handleExpand is called.
                        listener.onSwipedExpand();
                    } else {
                        closeMenu();
                        listener.onSwipedClose();
                    }
                    return true;
                }
                // A release that was not a swipe goes to the default handling.
                return super.onTouchEvent(event);
            default:
                return true;
        }
    }
}
