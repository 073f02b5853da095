/*
 * Draws a supplied bitmap stretched to fill the view, framed by a stroked border and marked with a
 * red dot at the centre. The constructor reads the stroke width and colour from styled attributes
 * before it builds the paints, so the paints carry the configured values. setBitmap and
 * onTouchEvent both end in refresh, which picks invalidate or postInvalidate according to the
 * calling thread. onDraw draws only after a bitmap has been set.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garralin.cloudquery_gansu.R;

public class BiggerView extends View {
    private int strokeColor = Color.WHITE;

    private int strokeWidth = 3;

    private Paint borderPaint;
    private Paint centerPaint;
    private Paint bitmapPaint;

    private Bitmap bitmap;
    private float x;

    private float y;

    private Rect srcRect;
    private Rect dstRect;

    public BiggerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BiggerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //读取属性集合
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.y, defStyleAttr, 0);
        // Index 1 of the styled array is read as a pixel size and index 0 as a colour. Each falls
        // back to the field default (3 px, white) when the attribute is absent.
        strokeWidth = a.getDimensionPixelSize(1, strokeWidth);
        strokeColor = a.getColor(0, strokeColor);
        a.recycle();

        initPaints();
    }

    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(strokeColor);
        borderPaint.setStyle(Paint.Style.STROKE);

        centerPaint = new Paint();
        centerPaint.setColor(Color.RED);
        // A stroke width of 15 makes drawPoint render a 15-pixel dot instead of a single pixel.
        centerPaint.setStrokeWidth(15);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
    }


    private void refresh() {
        Looper currentLooper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();
        // invalidate must run on the UI thread, so calls from other threads go through
        // postInvalidate instead.
        if (mainLooper == currentLooper) {
            // 当前线程是UI线程，直接 invalidate()
            invalidate();
        } else {
            // 当前线程是非UI线程，必须通过 handler 机制从 UI 线程执行 invalidate () 任务
            postInvalidate();
        }
    }

    private void drawContent(Canvas canvas) {

        int viewWidth=getMeasuredWidth();
        int viewHeight=getMeasuredHeight();
        // The border is drawn first, the bitmap over it, and the centre dot last so that it stays
        // on top.
        canvas.drawRect(0,0,viewWidth,viewHeight,borderPaint);


        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Insets the image by half the stroke width, using integer division. With strokeWidth 3
        // and a 200×200 view the target is (1, 1, 199, 199), and the whole source bitmap is scaled
        // into it whatever its aspect ratio.
        dstRect = new Rect(strokeWidth / 2, strokeWidth / 2, getMeasuredWidth() - strokeWidth / 2, getMeasuredHeight() - strokeWidth / 2);
        canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);

        canvas.drawPoint(getMeasuredWidth() / 2, getMeasuredHeight() / 2, centerPaint);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Without a bitmap nothing is drawn at all, not even the border.
        if (bitmap != null) {
            drawContent(canvas);
        } else {
            try {
                throw new Exception("please setBitmap, bitmap can't be null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        // Touch coordinates are clamped to 0..bitmap width and 0..bitmap height, not to the view
        // size, and the event is consumed whenever a bitmap exists.
        x = event.getX();
        y = event.getY();

        if (x > bitmap.getWidth()) {
            x = bitmap.getWidth();
        } else if (x < 0) {
            x = 0;
        }

        if (y > bitmap.getHeight()) {
            y = bitmap.getHeight();
        } else if (y < 0) {
            y = 0;
        }

        refresh();
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        // A null argument keeps the previous bitmap, logs a stack trace and requests no redraw.
        if (bitmap != null) {
            this.bitmap = bitmap;
            refresh();
        } else {
            try {
                throw new Exception("bitmap can't be null");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
