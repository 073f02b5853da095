package com.garroto.vmssdk.player.codec;

import java.nio.ByteBuffer;

/**
 * An audio sink fed frame by frame by PlayAudioThread: onDataStart once, onData per frame,
 * doRender per turn of the thread's loop, onDataStop at the end.
 */
public interface AudioRender {
    void onDataStart(int width, int height);

    void onData(ByteBuffer data);

    void onDataStop();

    void doRender();

    void play();

    void pause();

    boolean isPause();
}
