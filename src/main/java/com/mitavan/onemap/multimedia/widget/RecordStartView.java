/*
 * Turns touches into start, too-short and stop calls on one listener and draws a white disc
 * holding a red dot when idle or a red square while recording. onTouchEvent sets the recording
 * flag and start time, then invalidates so onDraw draws from that flag.
 */
package com.mitavan.onemap.multimedia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The record button: held down it records until released (the default), in click mode one tap
 * starts and the next stops. A recording shorter than MIN_RECORD_MILLIS is reported as too short
 * instead of stopped.
 */
public class RecordStartView extends View {
    /**
     * A recording held under 1000 ms is too short: a stop after 999 ms calls onRecordTooShort,
     * while one after 1000 ms calls onRecordStop.
     */
    static final long MIN_RECORD_MILLIS = 1000;

    public interface Listener {
        void onRecordStart();

        void onRecordTooShort();

        void onRecordStop();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Listener listener;
    private boolean clickMode;
    private boolean recording;
    private long startTime;

    public RecordStartView(Context context) {
        this(context, null);
    }

    public RecordStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnRecordButtonListener(Listener listener) {
        this.listener = listener;
    }

    /** true: tap to start and tap to stop; false: hold to record. */
    public void setRecordMode(boolean clickMode) {
        this.clickMode = clickMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unhandled and changes no state.
        if (!isEnabled() || listener == null) {
            return false;
        }
        int action = event.getAction();
        // In click mode a press while recording skips this branch and becomes the stop tap below.
        if (action == MotionEvent.ACTION_DOWN && (!clickMode || !recording)) {
            recording = true;
            startTime = SystemClock.uptimeMillis();
            listener.onRecordStart();
        } else if (((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !clickMode)
                || (action == MotionEvent.ACTION_DOWN && clickMode && recording)) {
            // Hold mode stops on release or cancel; click mode stops on the next press and ignores
            // releases.
            recording = false;
            if (SystemClock.uptimeMillis() - startTime < MIN_RECORD_MILLIS) {
                listener.onRecordTooShort();
            } else {
                listener.onRecordStop();
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the smaller half side: a 200 by 100 view gets radius 50.
        float r = Math.min(cx, cy);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.RED);
        if (recording) {
            // The square has side 2r/3, about 33 px when r is 50.
            canvas.drawRect(cx - r / 3, cy - r / 3, cx + r / 3, cy + r / 3, paint);
        } else {
            canvas.drawCircle(cx, cy, r * 0.7f, paint);
        }
    }
}
