// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview, served only by JitPack): the
// served PhotoView 1.x (uk.co.senab.photoview) does the zooming; this adds the 2.x member the
// app calls that 1.x lacks.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Copies the user's zoom and pan into matrix: the display matrix with the fit of the picture
     * into the view (centred, whole picture shown) taken out.
     */
    public void getSuppMatrix(Matrix matrix) {
        matrix.set(getDisplayMatrix());
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Matrix base = new Matrix();
        base.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        Matrix inverse = new Matrix();
        if (base.invert(inverse)) {
            matrix.preConcat(inverse);
        }
    }
}
