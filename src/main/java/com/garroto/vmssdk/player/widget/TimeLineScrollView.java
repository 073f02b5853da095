/*
 * A horizontal scroller over a TimeLineView that turns the scroll offset into a second of the day.
 * It reports begin, change and finish events to a listener. A touch that moves the view starts a
 * session. Each scroll change reports the current second and re-arms an 800 ms timer. When the
 * timer fires, the session ends with the last reported second. setOnScrollChangeListener must
 * supply the line view before any method that uses it.
 */
package com.garroto.vmssdk.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class TimeLineScrollView extends HorizontalScrollView {
	private static final String	TAG	= "TimeLineScrollView";

	public interface TimeLineScrollChangeListener {
		public void onTimeBegin();

		public void onTimeChanged(int timeInSecond);

		public void onTimeFinish(int timeInSecond);
	}

	private TimeLineView					mLineView;
	private boolean							mScrollBegin;
	/**
	 * True between a touch down and the following up or cancel.
	 */
	private boolean							mGuestureBegin;
	private boolean							mFling;
	private int							mCurrentSecond		= 0;
	TimeLineScrollChangeListener				mScrollChangeListener;

	public TimeLineScrollView(Context context) {
		this(context, null);
	}

	public TimeLineScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeLineScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addTimeSpan(int startSecond, int endSecond, boolean pendant) {
		mLineView.markInterval(startSecond, endSecond, pendant);
	}

	public void clearAllTimeSpan() {
		mLineView.clearMarker();
	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX);
		mFling = true;
	}

	public TimeLineScrollChangeListener getScrollChangeListener() {
		return mScrollChangeListener;
	}

	public void jumpToSecond(int second, boolean updateTimer) {
		// Converts seconds to pixels; at 2 pixels per second, second 30 scrolls to x = 60.
		int pixelOffset = Math.round(second * mLineView.getPixelPerSecond());
		scrollTo(pixelOffset, 0);
		if (mScrollChangeListener != null && updateTimer) {
			// Programmatic jumps also get a finish report 800 ms later, replacing any pending one.
			removeCallbacks(mScrollFinishDetector);
			postDelayed(mScrollFinishDetector, 800);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Turning over-scroll off keeps the scroll offset within the timeline's range.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	@TargetApi(9)
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		Log.d(TAG, String.format("%d,%d,%s,%s", scrollX, scrollY, String.valueOf(clampedX), String.valueOf(clampedY)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollChangeListener != null) {
			// onTimeBegin fires once per session and only for scrolling that happens while a
			// finger is down, so jumpToSecond alone never starts a session.
			if (mGuestureBegin && !mScrollBegin) {
				mScrollBegin = true;
				mScrollChangeListener.onTimeBegin();
			}

			int position = l;
			if (position < 0)
				position = 0;
			else {
				// Clamps the offset to the timeline's on-screen span before converting it to
				// seconds.
				int width = mLineView.getTimeSpanInScreen();
				if (position > width)
					position = width;
			}
			// For example, an offset of 900 at 0.5 pixels per second gives second 1800.
			int second = Math.round(position / mLineView.getPixelPerSecond());
			// clamp to the last second of the day
			if (second == 86400)
				second = 86399;
			mCurrentSecond = second;
			mScrollChangeListener.onTimeChanged(second);
		}
		// Each scroll change during a session re-arms the timer, so onTimeFinish fires 800 ms
		// after the last movement, including fling movement after the finger lifts.
		if (mScrollBegin && mScrollChangeListener != null) {
			removeCallbacks(mScrollFinishDetector);
			postDelayed(mScrollFinishDetector, 800);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The base class handles the scroll first; this method only tracks gesture state.
		boolean result = super.onTouchEvent(ev);

		int action = ev.getAction();
		action &= (MotionEvent.ACTION_MASK);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mGuestureBegin = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mGuestureBegin = false;
			removeCallbacks(mScrollFinishDetector);
			// A lift or cancel always schedules a finish check, even when no scroll happened.
			postDelayed(mScrollFinishDetector, 800);
			break;
		}

		return result;
	}

	public void reset() {
		jumpToSecond(0, false);
		clearAllTimeSpan();
	}

	public void setOnScrollChangeListener(TimeLineView timeLineView, TimeLineScrollChangeListener listener) {
		mScrollChangeListener = listener;
		mLineView = timeLineView;
		if (listener == null) {
			// Clearing the listener also cancels any pending finish report.
			removeCallbacks(mScrollFinishDetector);
		}
	}

	/**
	 * Ends the scroll session and reports the last second computed in onScrollChanged.
	 */
	private Runnable				mScrollFinishDetector	= new Runnable() {
																
																@Override
																public void run() {
																	mScrollBegin = false;
																	if (mScrollChangeListener != null)
																		mScrollChangeListener
																				.onTimeFinish(mCurrentSecond);
																}
															};
}
