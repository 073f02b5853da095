/*
 * Extends the map view to grab a rectangular patch of the rendered GL frame around a chosen point
 * and pass it to a callback as a Bitmap. After each frame is drawn, onDrawFrame checks that
 * capture is enabled, a callback is set and the region is non-empty, and then captures at most
 * once per 100 ms. setCaptureRegion and onDrawFrame are both synchronized on the view, so a region
 * change never lands partway through a capture.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.garralin.mobile.ui.MapView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * 地图截屏
 */
public class CapMapView extends MapView {
    private OnCaptureCallback captureCallback;
    private boolean captureEnabled;

    private int captureX, captureY, captureWidth, captureHeight;

    private long lastCaptureTime;

    public CapMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCapturePosition(int x, int y) {
        // Uses a fixed 100×100 region centred on the given point.
        setCaptureRegion(x, y, 100, 100);
    }

    public synchronized void setCaptureRegion(int x, int y, int width, int height) {
        captureX = x;
        captureY = y;
        captureWidth = width;
        captureHeight = height;
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        if (captureEnabled && captureCallback != null && captureWidth > 0 && captureHeight > 0) {
            long now = System.currentTimeMillis();
            // Frames that arrive within 100 ms of the last capture skip it entirely. The callback
            // runs on whatever thread calls onDrawFrame.
            if (now - lastCaptureTime > 100) {
                lastCaptureTime = now;
                // View y grows downward while GL rows count up from the bottom, so y is flipped.
                // With a measured height of 1000 and captureY 300, the read is centred on GL row
                // 700.
                Bitmap capture = captureBitmap(captureX, getMeasuredHeight() - captureY, captureWidth, captureHeight, gl);
                captureCallback.onCaptured(capture);
            }
        }
    }

    private Bitmap captureBitmap(int x, int y, int width, int height, GL10 gl) {
        // 获取原始像素值
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(width * height * 4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Reads the block centred on (x, y); a 100×100 region at (500, 700) starts at (450, 650).
        // The buffer holds four bytes per pixel, which matches the RGBA unsigned-byte format.
        gl.glReadPixels(x - width / 2, y - height / 2, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, byteBuffer);
        byteBuffer.rewind();
        Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        raw.copyPixelsFromBuffer(byteBuffer);
        //上下镜像
        Matrix matrix = new Matrix();
        // glReadPixels returns rows bottom-first, so a vertical mirror turns the image upright.
        matrix.setScale(1, -1);
        raw = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), matrix, true);
        return raw;
    }

    public void setNeedCapture(boolean need) {
        this.captureEnabled = need;
    }

    public void setOnCaptureCallback(OnCaptureCallback l) {
        this.captureCallback = l;
    }

    public interface OnCaptureCallback {
        void onCaptured(Bitmap capture);
    }
}
