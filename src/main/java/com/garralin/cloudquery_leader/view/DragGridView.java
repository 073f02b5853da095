/*
 * Lets the user long-press a grid item and drag a floating copy of it to another cell, and reports
 * each cell change to a listener. On a press, dispatchTouchEvent finds the item, snapshots its
 * image and schedules longPressRunnable; lifting the finger or leaving the item before the delay
 * cancels it. Once the runnable fires, isDragging is set, and onTouchEvent moves the overlay
 * window, shifts the hidden cell and runs scrollRunnable, which auto-scrolls near the top or
 * bottom quarter. The grid never reorders data itself; the listener must update the adapter for
 * the new order to show.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

public class DragGridView extends GridView {
    /*--------------------------拖动监听---------------*/
    private OnDragChangeListener onChangeListener;
    /*--------------------------拖动变量---------------*/
    private long dragResponseMs = 500;
    /**
     * Only longPressRunnable sets this, and an up or cancel during a drag clears it. onTouchEvent
     * handles dragging only while it is true and an overlay exists.
     */
    private boolean isDragging = false; // 是否可拖动
    private WindowManager windowManager; // windows窗口控制类
    private WindowManager.LayoutParams windowParams; // 用于控制拖拽项的显示的参数
    private ImageView dragImageView; // 拖拽项在拖动过程中在windows中显示的项
    private int statusBarHeight; // 状态栏的高度
    private Vibrator vibrator; // 震动器
    private Bitmap dragBitmap; // 被拖拽项的图像
    private int downX;
    private int downY;
    /**
     * rawOffset is the distance from the grid's local coordinates to screen coordinates, and
     * itemOffset is where the finger sits inside the touched item. Both are fixed at ACTION_DOWN
     * and keep the overlay under the finger.
     */
    private int rawOffsetX;
    private int rawOffsetY;
    private int itemOffsetX;
    private int itemOffsetY;
    private int currentX; // 拖动时的X
    private int currentY; // 拖动时的Y
    private int dragPosition; // 当前被拖拽的position
    private View dragItemView = null;
    private Handler handler = new Handler();
    /**
     * Runs on the handler after dragResponseMs unless the finger lifts or leaves the item first.
     * It hides the real item so that only the floating copy is visible.
     */
    private Runnable longPressRunnable = new Runnable() { // 点击拖拽项之后最初执行的任务
        public void run() {
            isDragging = true; // 设置可拖动
            vibrator.vibrate(50);
            // 根据我们按下的点显示item镜像
            dragItemView.setVisibility(View.INVISIBLE);
            showDragImage(dragBitmap, downX, downY);
        }
    };
    private int scrollUpEdge;
    private int scrollDownEdge;
    /**
     * Reposts itself every 25 ms while the finger stays beyond an edge, scrolling 20 px each pass.
     * Once the finger is back in the middle band it stops reposting, and that last pass scrolls by
     * 0. Each pass also rechecks the target cell, because content moves under a still finger.
     */
    private Runnable scrollRunnable = new Runnable() { // 拖动过程中不断执行的任务
        @Override
        public void run() {
            int scrollBy = 0;
            if (currentY > scrollDownEdge) {
                handler.postDelayed(scrollRunnable, 25);
                scrollBy = 20;
            } else if (currentY < scrollUpEdge) {
                handler.postDelayed(scrollRunnable, 25);
                scrollBy = -20;
            } else {
                handler.removeCallbacks(scrollRunnable);
            }
            updateDragTarget(currentX, currentY);// 时刻更新与我们正在拖动的项交换位置的项
            smoothScrollBy(scrollBy, 10);
        }
    };

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getStatusBarHeight casts the context, so this view must be created with an Activity
        // context.
        statusBarHeight = getStatusBarHeight(context);
    }

    /**
     * 创建拖拽镜像
     *
     * @param bitmap 镜像bitmap
     * @param x      X
     * @param y      Y
     */
    private void showDragImage(Bitmap bitmap, int x, int y) {
        windowParams = new WindowManager.LayoutParams();
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Converts the touch point to the item's top-left corner on screen. Touching (120, 300) in
        // an item whose corner is at (100, 260), with the grid at raw offset (0, 200) and a 50 px
        // status bar, gives (100, 410).
        windowParams.x = x - itemOffsetX + rawOffsetX;
        windowParams.y = y - itemOffsetY + rawOffsetY - statusBarHeight; // 状态栏高度；
        windowParams.alpha = 0.55f; // 透明度
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay is neither focusable nor touchable, so touches pass through it and keep
        // reaching the grid.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        windowManager.addView(dragImageView, windowParams);
    }

    /**
     * 获取状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        Rect rect = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        // A zero top, as happens before layout, falls back to the platform dimension read by
        // reflection. If that fails, the height stays 0.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                int x = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * 判断点是否在该item内
     *
     * @param dragItemView 拖拽item
     * @param x            X
     * @param y            Y
     * @return 是否在该item内
     */
    private boolean isPointInView(View dragItemView, int x, int y) {
        if (dragItemView == null) return false;
        int[] location = new int[2];
        // getLeft and getTop are relative to the grid, which matches the grid-local coordinates
        // from event.getX and getY. Points on the edges count as inside.
        location[0] = dragItemView.getLeft();
        location[1] = dragItemView.getTop();
        int left = location[0];
        int top = location[1];
        int right = left + dragItemView.getWidth();
        int bottom = top + dragItemView.getHeight();
        if (x >= left && x <= right && y >= top && y <= bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 拖动镜像
     *
     * @param x 拖动的X
     * @param y 拖动的Y
     */
    private void updateDragPosition(int x, int y) {
        windowParams.x = x - itemOffsetX + rawOffsetX;
        windowParams.y = y - itemOffsetY + rawOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, windowParams);
        updateDragTarget(x, y);
        // Removing the runnable first keeps only one scroll loop pending, however many move events
        // arrive.
        handler.removeCallbacks(scrollRunnable);
        handler.post(scrollRunnable);
    }

    /**
     * 停止拖动
     */
    private void stopDrag() {
        // dragPosition is an adapter position, so subtracting the first visible position gives the
        // child index.
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        removeDragImage();
    }

    /**
     * 拖动过程中改变GridView的位置
     *
     * @param x 拖动的X
     * @param y 拖动的Y
     */
    private void updateDragTarget(int x, int y) {
        int tempPosition = pointToPosition(x, y);
        // Moving over the same cell, or over gaps between cells, changes nothing.
        if (tempPosition != dragPosition && tempPosition != INVALID_POSITION) {
            if (onChangeListener != null) {
                onChangeListener.onPositionChanged(dragPosition, tempPosition);
            }
            // Hides the cell under the finger and shows the one just left, so the blank spot
            // follows the drag. pointToPosition returns only visible positions, so both children
            // exist.
            getChildAt(tempPosition - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
            getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
            dragPosition = tempPosition;
        }

    }

    /**
     * 移除拖动镜像
     */
    private void removeDragImage() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                dragPosition = pointToPosition(downX, downY); // 该坐标点若不在子项内，可以返回AdapterView.INVALID_POSITION
                if (dragPosition == INVALID_POSITION) {
                    // A touch outside every item arms nothing, and the gesture goes to the grid as
                    // usual.
                    return super.dispatchTouchEvent(event);
                }
                handler.postDelayed(longPressRunnable, dragResponseMs);
                dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
                itemOffsetY = downY - dragItemView.getTop();
                itemOffsetX = downX - dragItemView.getLeft();
                rawOffsetY = (int) (event.getRawY() - downY);
                rawOffsetX = (int) (event.getRawX() - downX);
                // 计算上下拖动的临界值，在它之上则自动滚动
                scrollUpEdge = getHeight() / 4;
                // For a grid 800 px tall, scrolling up starts above y 200 and scrolling down
                // starts below y 600.
                scrollDownEdge = 3 * (getHeight()) / 4;
                // 开启item的绘图缓存
                dragItemView.setDrawingCacheEnabled(true);
                Bitmap temp = dragItemView.getDrawingCache();
                // 通过item的绘图缓存获取图像
                dragBitmap = Bitmap.createBitmap(temp);
                // 释放资源
                dragItemView.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // These run before super passes the up event to onTouchEvent, so a short tap never
                // starts a drag, and scrolling halts before stopDrag.
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(scrollRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                int tempX = (int) event.getX();
                int tempY = (int) event.getY();
                // Drifting outside the pressed item before the delay cancels the long press. Moves
                // made after a drag has begun change nothing here.
                boolean pointInView = isPointInView(dragItemView, tempX, tempY);
                if (!pointInView) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the long press fires, touches get normal grid handling such as scrolling and
        // clicks.
        if (!isDragging || dragImageView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getX();
                currentY = (int) event.getY();
                updateDragPosition(currentX, currentY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                isDragging = false;
                break;
            default:
                break;
        }
        // While dragging, every event is consumed so the grid neither scrolls nor clicks
        // underneath.
        return true;
    }

    public void setOnChangeListener(OnDragChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMs = dragResponseMS;
    }

    public interface OnDragChangeListener {
        /**
         * start is the position the dragged item was at and end is the cell it now covers. It is
         * called once per cell change, so a long drag may call it many times.
         */
        void onPositionChanged(int start, int end);
    }
}
