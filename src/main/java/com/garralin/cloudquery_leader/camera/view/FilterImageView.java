/*
 * An ImageView that darkens while pressed and turns its gestures into click and long-click events.
 * onTouchEvent clears the tint on up or cancel, then passes every event to a GestureDetector whose
 * onDown tints the image, or the background when there is no image.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FilterImageView extends ImageView implements GestureDetector.OnGestureListener {
    private GestureDetector gestureDetector;
    public FilterImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        gestureDetector = new GestureDetector(context, this);
    }

    private void clearFilter() {
        Drawable drawable = getDrawable();

        if (null == drawable) {
            drawable = getBackground();
        }

        if (null != drawable) {
            drawable.clearColorFilter();
        }
    }

    private void applyFilter() {
        Drawable drawable = getDrawable();

        if (null == drawable) {
            drawable = getBackground();
        }

        if (null != drawable) {
            // Multiplying by mid grey scales each colour channel to about half, which gives press
            // feedback without a second drawable.
            drawable.setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        applyFilter();
        // onDown has to return true, otherwise the detector ignores the rest of the gesture and no
        // tap or long press arrives.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A tap becomes a normal click, so click listeners set on this view still fire.
        performClick();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        performLongClick();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tint is cleared before the event is forwarded, so it is gone by the time the
        // detector reacts to the lift.
        if ((event.getActionMasked() == MotionEvent.ACTION_CANCEL) ||
                (event.getActionMasked() == MotionEvent.ACTION_UP)) {
            clearFilter();
        }

        return gestureDetector.onTouchEvent(event);
    }
}
