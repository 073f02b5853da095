package com.garroto.vmssdk.player.codec;

import android.media.MediaCodec;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * A video sink fed frame by frame by PlayVideoThread, drawing on the given surface.
 */
public interface VideoRender {
    void onDataStart(int width, int height);

    void onData(ByteBuffer data);

    void onDataStop();

    void doRender();

    void play();

    void pause();

    void setSpeed(float speed);

    void setFixRenderTime(boolean fix);

    void setSurface(Surface surface);

    int getVideoWidth();

    int getVideoHeight();

    int getCurrentPosition();

    MediaCodec getMediaCodeC();

    void setMediaCodec(MediaCodec codec);
}
