/*
 * Every touch on the TextureView goes first to a ScaleGestureDetector and then to a
 * GestureDetector. Pinches and scrolls change one shared Matrix, and applyMatrix then pushes it
 * back into the view's bounds, sets it on the view and reports the mapped rectangle. update resets
 * the matrix, and cleanup detaches the listeners and the view, after which applyMatrix does
 * nothing.
 */
package com.garroto.vmssdk.player.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

/**
 * Pinch-zoom and pan of a video view: the gestures become a matrix set on the TextureView,
 * kept between 1x and the maximum scale and inside the view's bounds. A single tap is reported
 * with its place as a fraction of the view.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private TextureView mView;
    /**
     * Holds the current zoom and pan. Every change goes through applyMatrix, which keeps the
     * content covering the view.
     */
    private final Matrix mMatrix = new Matrix();
    private float mMaxScale = 3.0f;
    private OnMatrixChangedListener mMatrixChangeListener;
    private OnPhotoTapListener mPhotoTapListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoViewAttacher(TextureView view) {
        mView = view;
        // The constructor takes over the view's touch listener; cleanup sets it back to null.
        view.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The target is clamped to between 1 and mMaxScale. For example, at scale 2.5 with
                // a factor of 1.4 the target 3.5 becomes 3, so the matrix is scaled by 3/2.5 = 1.2
                // about the pinch focus.
                float target = Math.max(1f, Math.min(mMaxScale, scale * factor));
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are negated because GestureDetector reports how far the view
                // scrolled, which is the opposite of the way the finger moved.
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null && mView != null && mView.getWidth() > 0 && mView.getHeight() > 0) {
                    // The size checks avoid dividing by a zero width or height. A tap at x = 250
                    // on a 1000-pixel-wide view reports 0.25, measured in view coordinates and not
                    // in zoomed content.
                    mPhotoTapListener.onPhotoTap(mView, e.getX() / mView.getWidth(), e.getY() / mView.getHeight());
                }
                return true;
            }
        });
    }

    public void setMaximumScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Back to 1x, as after a change of the video size.
     */
    public void update() {
        mMatrix.reset();
        applyMatrix();
    }

    public void cleanup() {
        if (mView != null) {
            mView.setOnTouchListener(null);
        }
        mMatrixChangeListener = null;
        mPhotoTapListener = null;
        // With mView null, applyMatrix returns at once and taps are no longer reported.
        mView = null;
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Reads only the x scale, which is enough because onScale always scales x and y by the
        // same factor.
        return values[Matrix.MSCALE_X];
    }

    private void applyMatrix() {
        if (mView == null) {
            return;
        }
        RectF rect = new RectF(0, 0, mView.getWidth(), mView.getHeight());
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        // Pulls an edge back when it has moved inside the view. For example, on a 1000-pixel view
        // at 2x panned so that the mapped rect spans 100 to 2100, dx is -100, which brings the
        // left edge back to 0.
        if (rect.left > 0) dx = -rect.left;
        else if (rect.right < mView.getWidth()) dx = mView.getWidth() - rect.right;
        if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < mView.getHeight()) dy = mView.getHeight() - rect.bottom;
        mMatrix.postTranslate(dx, dy);
        // The rectangle is moved by the same amount, so the listener receives the clamped bounds.
        rect.offset(dx, dy);
        mView.setTransform(mMatrix);
        mView.invalidate();
        if (mMatrixChangeListener != null) {
            mMatrixChangeListener.onMatrixChanged(rect);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true consumes every touch, so the view sees the whole gesture sequence and
        // other handlers get none of it.
        return true;
    }
}
