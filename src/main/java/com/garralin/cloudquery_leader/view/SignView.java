/*
 * Finger-drawing view that gathers all strokes in one Path: each down starts a new subpath, and
 * each move extends it and redraws. getImage replays the same path and paint onto a white bitmap
 * the size of the view.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the user signs on with a finger. getImage gives the signature on white, or null while
 * nothing has been drawn; clear wipes it.
 */
public class SignView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Set only by a move, so a tap without motion does not count as a signature.
     */
    private boolean signed;

    public SignView(Context context) {
        this(context, null);
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is in pixels, so the line is equally thick in the view and in the
        // exported image.
        paint.setStrokeWidth(6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                signed = true;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    public Bitmap getImage() {
        // A view that has not been laid out has no size to draw into, so it also yields null.
        if (!signed || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // The bitmap matches the view: a 1000 by 500 view makes a 1000 by 500 image.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    public void clear() {
        // Resetting the path drops all strokes, and clearing the flag makes getImage return null
        // until the next move.
        path.reset();
        signed = false;
        invalidate();
    }
}
