/*
 * Lets a dialog report taps that land outside its window to a listener instead of using the
 * default outside-touch handling.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TouchDismissDialog extends Dialog {

    public TouchDismissDialog(Context context, int theme) {
        super(context, theme);
    }

    // 获取点击事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// With a listener set, every event of an outside gesture is consumed and the callback
    	// fires only on ACTION_UP; without one, the default Dialog handling applies.
    	if (isOutsideTouch(getContext(), event) && (listener != null)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                listener.onOutsideTouch();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Coordinates are window-relative, so a point counts as outside when it lies beyond the decor
     * view's bounds by more than the scaled window touch slop.
     */
    private boolean isOutsideTouch(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int sloop = ViewConfiguration.get(context)
                .getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -sloop) || (y < -sloop)
                || (x > (decorView.getWidth() + sloop))
                || (y > (decorView.getHeight() + sloop));
    }

    private OnOutsideTouchListener listener;

    public void setOnOutsideTouchListener(OnOutsideTouchListener listener) {
        this.listener = listener;
    }

    public interface OnOutsideTouchListener {

        void onOutsideTouch();
    }
}
