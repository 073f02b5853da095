/*
 * Runs a loop that keeps an audio renderer rendering, while the frame reader pushes audio buffers
 * in through onAudio from another thread. release stops the loop and blocks until run has stopped
 * the renderer and signalled the shared SyncOperation.
 */
package com.garroto.vmssdk.player.thread;

import android.util.Log;

import com.garroto.vmssdk.player.codec.AudioRender;
import com.garroto.vmssdk.player.codec.AudioRenderImpl;
import com.garroto.vmssdk.player.codec.AudioRenderWrapper;
import com.garroto.vmssdk.player.util.SyncOperation;

import java.nio.ByteBuffer;

public class PlayAudioThread extends Thread {
    private static final String TAG = PlayAudioThread.class.getName();
    private volatile boolean bExit = false;
    private SyncOperation mSync = new SyncOperation();
    private boolean mAudioEnable = true;
    // region IAudioRender
    private AudioRender mAudioRender = new AudioRenderWrapper(new AudioRenderImpl());
    // endregion

    public PlayAudioThread() {
        super("threadPlayAudio");
    }

    // region public methods

    public void onAudio(ByteBuffer buffer) {
        if (!mAudioEnable) {
            return;
        }
        // The renderer is copied to a local because run sets the field to null when it exits;
        // after that, buffers are dropped.
        AudioRender render = mAudioRender;
        if (null == render) {
            return;
        }
        render.onDataStart(0, 0);
        render.onData(buffer);
    }

    public void play() {
        if (null != mAudioRender) {
            mAudioRender.play();
        }
    }

    public void pause() {
        if (null != mAudioRender) {
            mAudioRender.pause();
        }
    }

    public boolean isPause(){
        if (null != mAudioRender) {
            return mAudioRender.isPause();
        }
        return false;
    }

    public void release() {
        // Either the flag or the interrupt ends the loop; the caller then waits until run calls
        // setFinish.
        bExit = true;
        interrupt();
        if (mSync != null) {
            mSync.waitFor();
        }
    }

    @Override
    public void run() {
        Log.d(TAG, "音频render线程开始");
        super.run();
        while (!bExit) {
            if (currentThread().isInterrupted()) {
                System.out.println("i has interputed");
                break;
            }
            mAudioRender.doRender();
        }
        if (mAudioRender != null) {
            mAudioRender.onDataStop();
        }
        // With the renderer cleared, later onAudio, play and pause calls do nothing.
        mAudioRender = null;
        mSync.setFinish();
    }

    // endregion
}
