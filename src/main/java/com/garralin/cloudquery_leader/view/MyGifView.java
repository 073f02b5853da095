/*
 * Custom view that decodes a raw GIF resource into a Movie and sizes itself to the movie. On each
 * draw it picks the frame from the time elapsed since the first draw, then invalidates, so drawing
 * repeats every frame.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.garralin.cloudquery_leader.util.IOUtils;

import java.io.InputStream;

/**
 * Plays a GIF resource (android.graphics.Movie) in a loop.
 */
public class MyGifView extends View {

    private Movie movie;
    private long start;

    public MyGifView(Context context) {
        super(context);
    }

    public MyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(is);
        } finally {
            IOUtils.closeQuietly(is);
        }
        // Resetting start makes the new movie begin from its first frame at the next draw.
        start = 0;
        requestLayout();
        invalidate();
    }

    /** the GIF's length in ms, 0 when none is set or it cannot be read */
    public int getMovieTime() {
        return movie == null ? 0 : movie.duration();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a readable movie, the view falls back to default measuring.
        if (movie == null || movie.width() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (start == 0) {
            start = now;
        }
        // A movie that reports no duration is looped over 1000 ms. For a 1200 ms movie, 2500 ms
        // after the first draw gives 2500 % 1200 = 100 ms.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - start) % duration));
        movie.draw(canvas, 0, 0);
        // Invalidating from onDraw keeps the animation running for as long as the view is drawn.
        invalidate();
    }
}
