/*
 * Forwards every VideoRender call to the wrapped render. A counter limits the data lifecycle to a
 * single run: onDataStart passes once, onData only between start and stop, and onDataStop once.
 * After a stop, later starts, data and stops are all dropped.
 */
package com.garroto.vmssdk.player.codec;

import android.media.MediaCodec;
import android.view.Surface;

import java.nio.ByteBuffer;

public class VideoRenderWrapper implements VideoRender {
    private VideoRender mProcess;
 public VideoRenderWrapper(VideoRender render)
 {
     mProcess = render;
 }
    @Override
    public void doRender() {

        mProcess.doRender();
    }

    @Override
    public int getCurrentPosition() {
        return mProcess.getCurrentPosition();
    }

    @Override
    public MediaCodec getMediaCodeC() {
        return mProcess.getMediaCodeC();
    }

    @Override
    public void setMediaCodec(MediaCodec mCodec) {
      mProcess.setMediaCodec(mCodec);
    }

    @Override
    public int getVideoWidth() {
        return mProcess.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mProcess.getVideoHeight();
    }
    /**
     * 0 means not started, 1 means streaming, 2 means stopped.
     */
    private int count =0;

    @Override
    public void onDataStart(int width, int height) {
        // A repeated start while streaming is ignored, so the wrapped render's size and prepared
        // callback come from the first call only.
        if (count == 0) {
            mProcess.onDataStart(width, height);
            count++;
        }
    }

    @Override
    public void onData(ByteBuffer buffer) {
        if (count == 1) {
            mProcess.onData(buffer);
        }
    }

    @Override
    public void onDataStop() {
        // A stop before any start is ignored and leaves count at 0, so a later start is still
        // accepted.
        if (count ==1) {
            mProcess.onDataStop();
            count++;
        }


    }

    @Override
    public void setSurface(Surface surface) {
        mProcess.setSurface(surface);
    }

    @Override
    public void play() {
        mProcess.play();
    }

    @Override
    public void pause() {
        mProcess.pause();

    }

    @Override
    public void setSpeed(float speed) {
        mProcess.setSpeed(speed);

    }

    @Override
    public void setFixRenderTime(boolean bFix) {
        mProcess.setFixRenderTime(bFix);
    }
}
