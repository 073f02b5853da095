/*
 * Positions the content through its own scrollY, where a negative value pushes the content down.
 * scrollYOf turns each stop into the scrollY it rests at, and moveTo either jumps there or starts
 * the Scroller, which computeScroll drives frame by frame until finished reports the stop. Every
 * change of scrollY passes through onScrollChanged, which turns it into progress between CLOSED
 * and OPENED. onInterceptTouchEvent decides whether a vertical drag belongs to the layout or to
 * the associated scroll view; onTouchEvent then moves the content within the stops and, on
 * release, snaps to nearestStatus.
 */
package com.garralin.cloudquery_leader.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A panel laid over the map that the user drags up and down between three stops, measured from the
 * bottom of the layout: CLOSED shows the content up to minOffset from the top, OPENED shows
 * maxOffset of it, EXIT shows only exitOffset (when exit is supported). A drag ends on the nearest
 * stop; the listener hears the progress and the stop reached.
 */
public class ScrollLayout extends FrameLayout {

    /**
     * The order matters in nearestStatus: at equal distance CLOSED beats both others, and EXIT
     * beats OPENED.
     */
    public enum Status {
        EXIT, OPENED, CLOSED
    }

    public interface OnScrollChangedListener {
        /** progress: 1 at OPENED, 0 at CLOSED (below OPENED it stays 1) */
        void onScrollProgressChanged(float progress);

        void onScrollFinished(Status currentStatus);

        /** the associated content view scrolled to this top */
        void onChildScroll(int top);
    }

    /**
     * Example with height 1000, minOffset 200, maxOffset 400 and exitOffset 100: CLOSED rests at
     * scrollY -200, OPENED at -600 and EXIT at -900. The setters move nothing; new offsets apply
     * at the next moveTo or size change.
     */
    public int minOffset = 0;
    public int maxOffset = 0;
    public int exitOffset = 0;
    /** true: the layout takes every touch, its children get none */
    public boolean needIntercepted = false;

    private boolean isSupportExit = false;
    private boolean allowHorizontalScroll = true;
    private boolean enable = true;
    /**
     * onSizeChanged places the content at this stop once the layout has a size, so the panel
     * starts OPENED.
     */
    private Status currentStatus = Status.OPENED;
    private OnScrollChangedListener listener;
    private ContentScrollView associatedScrollView;

    private final Scroller scroller;
    private final int touchSlop;
    private float downX, downY, lastY;
    /**
     * Set once a drag passes the slop or moves the content; a release snaps to a stop only when it
     * is set.
     */
    private boolean dragging;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setExitOffset(int exitOffset) {
        this.exitOffset = exitOffset;
    }

    public void setIsSupportExit(boolean isSupportExit) {
        this.isSupportExit = isSupportExit;
    }

    public void setAllowHorizontalScroll(boolean allowHorizontalScroll) {
        this.allowHorizontalScroll = allowHorizontalScroll;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public void setAssociatedScrollView(ContentScrollView scrollView) {
        this.associatedScrollView = scrollView;
        // From then on the scroll view reports its scroll to onChildScroll, which passes it on to
        // the listener.
        scrollView.setScrollChangedListener(this);
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    public void setToOpen() {
        moveTo(Status.OPENED);
    }

    public void setToClosed() {
        moveTo(Status.CLOSED);
    }

    public void setToExit() {
        // Without exit support the call does nothing, and the listener hears no onScrollFinished.
        if (isSupportExit) {
            moveTo(Status.EXIT);
        }
    }

    public void scrollToExit() {
        setToExit();
    }

    /** the scrollY at which a stop rests (the content is pushed down by a negative scroll) */
    int scrollYOf(Status status) {
        switch (status) {
            case CLOSED:
                return -minOffset;
            case EXIT:
                return -(getHeight() - exitOffset);
            default:
                return -(getHeight() - maxOffset);
        }
    }

    private void moveTo(Status status) {
        // The target stop is recorded before moving, so finished reports it, and a move still
        // running already counts as that stop for the intercept check and for size changes.
        currentStatus = status;
        int dy = scrollYOf(status) - getScrollY();
        // With no distance, or no height to measure from yet, the content jumps; onSizeChanged
        // repositions it to currentStatus once the height is known.
        if (dy == 0 || getHeight() == 0) {
            scrollTo(0, scrollYOf(status));
            // reported after the caller's turn, as a scroll's end is
            post(this::finished);
            return;
        }
        // The duration in ms equals the distance in px, capped at 400: 250 px takes 250 ms, and
        // 700 px takes 400 ms.
        scroller.startScroll(0, getScrollY(), 0, dy, Math.min(Math.abs(dy), 400));
        invalidate();
    }

    private void finished() {
        if (listener != null) {
            listener.onScrollFinished(currentStatus);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Aborting stops a running animation so it cannot overwrite the new position; the aborted
        // move gets no onScrollFinished, since computeScrollOffset returns false once aborted.
        scroller.abortAnimation();
        scrollTo(0, scrollYOf(currentStatus));
    }

    @Override
    public void computeScroll() {
        // Runs during each draw; every frame takes the Scroller's position and asks for another
        // draw until the scroll ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            if (scroller.isFinished()) {
                finished();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        int closed = scrollYOf(Status.CLOSED);
        int opened = scrollYOf(Status.OPENED);
        // Example with CLOSED at -200 and OPENED at -600: t = -400 gives (-200 + 400) / 400 = 0.5,
        // and t = -900 at EXIT gives 1.75, which is clamped to 1.
        float progress = closed == opened ? 1f : (float) (closed - t) / (closed - opened);
        listener.onScrollProgressChanged(Math.max(0f, Math.min(1f, progress)));
    }

    void onChildScroll(int top) {
        if (listener != null) {
            listener.onChildScroll(top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (needIntercepted) {
            return true;
        }
        if (!enable) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = ev.getY() - downY;
                // With horizontal scroll disallowed, a mainly sideways move is left to the
                // children, and later moves are checked again.
                if (!allowHorizontalScroll && dx > Math.abs(dy)) {
                    return false;
                }
                // dy is measured from the down point, so the slop applies to the whole gesture so
                // far.
                if (Math.abs(dy) > touchSlop) {
                    // a content scroll view keeps the drag while it can still scroll that way
                    if (associatedScrollView != null && currentStatus == Status.CLOSED
                            && associatedScrollView.canScrollVertically(dy > 0 ? -1 : 1)) {
                        // A downward finger (dy > 0) asks whether the content can scroll up, and
                        // an upward one whether it can scroll down.
                        return false;
                    }
                    dragging = true;
                    // Restarting from here keeps the slop distance from turning into a jump at the
                    // first move in onTouchEvent.
                    lastY = ev.getY();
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
        if (!enable) {
            // While disabled, the layout keeps events only when it intercepts all of them.
            return needIntercepted;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                int top = scrollYOf(Status.CLOSED);
                int bottom = scrollYOf(isSupportExit ? Status.EXIT : Status.OPENED);
                // A finger moving down by d lowers scrollY by d, pushing the content down; the
                // result is clamped between the lowest stop (EXIT when supported, else OPENED) and
                // CLOSED. With the stops above and no exit, scrollY -580 and a 50 px downward move
                // give -630, which is clamped to -600.
                int y = (int) (getScrollY() - (event.getY() - lastY));
                scrollTo(0, Math.max(bottom, Math.min(top, y)));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap without movement leaves the content where it is.
                if (dragging) {
                    dragging = false;
                    moveTo(nearestStatus());
                }
                return true;
            default:
                return true;
        }
    }

    private Status nearestStatus() {
        Status best = Status.CLOSED;
        for (Status s : Status.values()) {
            if (s == Status.EXIT && !isSupportExit) {
                continue;
            }
            // Compares scrollY distance to each allowed stop; the strict < keeps the earlier
            // winner on ties.
            if (Math.abs(scrollYOf(s) - getScrollY()) < Math.abs(scrollYOf(best) - getScrollY())) {
                best = s;
            }
        }
        return best;
    }
}
