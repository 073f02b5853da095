package com.garroto.vmssdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Lays its children out as pages of col x row cells, side by side, and shows one page at a time.
 * A horizontal swipe turns the page; a tap reports the cell, a long press too, and when that is
 * not consumed the pressed cell can be dragged onto another one, and the two change places.
 */
public class DraggableGridViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface OnRearrangeListener {
        void onRearrange(int oldIndex, int newIndex);
    }

    private int mColCount = 2;
    private int mRowCount = 2;
    private int mCurItem = 0;
    private OnPageChangeListener mOnPageChangeListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    private OnRearrangeListener mOnRearrangeListener;
    private final GestureDetector mGestureDetector;
    private final int mTouchSlop;
    private float mDownX;
    private boolean mSwiping;
    private int mDragIndex = -1;

    public DraggableGridViewPager(Context context) {
        this(context, null);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = indexAt(e.getX(), e.getY());
                if (index >= 0 && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, getChildAt(index), index, index);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = indexAt(e.getX(), e.getY());
                if (index < 0) {
                    return;
                }
                boolean consumed = mOnItemLongClickListener != null
                        && mOnItemLongClickListener.onItemLongClick(null, getChildAt(index), index, index);
                if (!consumed) {
                    mDragIndex = index;
                }
            }
        });
    }

    public void setColRowCount(int col, int row) {
        mColCount = col;
        mRowCount = row;
        requestLayout();
        setCurrentItem(Math.min(mCurItem, Math.max(0, getPageCount() - 1)), false);
    }

    public int getmPageSize() {
        return mColCount * mRowCount;
    }

    /**
     * Pages needed for the visible children.
     */
    public int getPageCount() {
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                visible++;
            }
        }
        return (visible + getmPageSize() - 1) / getmPageSize();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        int pages = Math.max(1, getPageCount());
        int page = Math.max(0, Math.min(item, pages - 1));
        boolean changed = page != mCurItem;
        mCurItem = page;
        scrollTo(page * getWidth(), 0);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(page, 0, 0);
            if (changed) {
                mOnPageChangeListener.onPageSelected(page);
            }
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        mOnRearrangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int cellW = width / mColCount;
        int cellH = height / mRowCount;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int cellW = width / mColCount;
        int cellH = (b - t) / mRowCount;
        int pageSize = getmPageSize();
        int slot = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int page = slot / pageSize;
            int inPage = slot % pageSize;
            int left = page * width + (inPage % mColCount) * cellW;
            int top = (inPage / mColCount) * cellH;
            child.layout(left, top, left + cellW, top + cellH);
            slot++;
        }
        scrollTo(mCurItem * width, 0);
    }

    private int indexAt(float x, float y) {
        float absX = x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && absX >= child.getLeft() && absX < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mSwiping = false;
                mDragIndex = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragIndex >= 0 || Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mSwiping = mDragIndex < 0;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragIndex < 0 && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mSwiping = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragIndex >= 0) {
                    int target = indexAt(ev.getX(), ev.getY());
                    if (target >= 0 && target != mDragIndex) {
                        swapChildren(mDragIndex, target);
                    }
                } else if (mSwiping) {
                    float dx = ev.getX() - mDownX;
                    if (Math.abs(dx) > getWidth() / 4f) {
                        setCurrentItem(mCurItem + (dx < 0 ? 1 : -1));
                    }
                }
                mDragIndex = -1;
                mSwiping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragIndex = -1;
                mSwiping = false;
                break;
        }
        return true;
    }

    private void swapChildren(int from, int to) {
        int low = Math.min(from, to);
        int high = Math.max(from, to);
        View lowView = getChildAt(low);
        View highView = getChildAt(high);
        detachViewFromParent(high);
        detachViewFromParent(low);
        attachViewToParent(highView, low, highView.getLayoutParams());
        attachViewToParent(lowView, high, lowView.getLayoutParams());
        requestLayout();
        if (mOnRearrangeListener != null) {
            mOnRearrangeListener.onRearrange(from, to);
        }
    }
}
