/*
 * Runs a video render loop and builds the renderer lazily from frames pushed in by onVideo. With
 * hardware acceleration off it uses a software renderer; otherwise it picks an H.265 or H.264
 * renderer from a byte in the frame. A new surface makes the next frame tear down the renderer and
 * wait for a key frame before building another. The renderer reports back through this object's
 * listener methods, which become messages on the event handler, and errors stop the loop and reach
 * the owner through the exception listener. release blocks until run has stopped the renderer and
 * cleared the surface to black.
 */
package com.garroto.vmssdk.player.thread;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.garroto.vmssdk.player.MediaPlayer;
import com.garroto.vmssdk.player.codec.SWVideoRenderImpl;
import com.garroto.vmssdk.player.codec.VideoH265RenderImpl;
import com.garroto.vmssdk.player.codec.VideoRender;
import com.garroto.vmssdk.player.codec.VideoRenderImpl;
import com.garroto.vmssdk.player.codec.VideoRenderWrapper;
import com.garroto.vmssdk.player.util.SyncOperation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class PlayVideoThread extends Thread implements MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    private final static String TAG = PlayVideoThread.class.getName();
    private volatile boolean bExit = false;
    private boolean bPause = false;
    private boolean mVideoEnable = true;
    private long timestamp;
    /**
     * When false, the H.264 renderer is told to use a fixed render time.
     */
    protected boolean bVodFileStream = false;
    private SyncOperation mSync = new SyncOperation();
    private boolean useHA = true;
    /**
     * Set by setSurface so the next onVideo rebuilds the renderer on the new surface.
     */
    private boolean hasChanged = false;
    Surface mSurface;

    // region IVideoRender
    private VideoRender mVideoRender;
    // endregion

    public interface VideoExceptionLisenter {
        void onErr(int what, int extra);
    }

    private VideoExceptionLisenter videoExceptionLisenter;

    public void setSurface(Surface surface) {
        mSurface = surface;
        hasChanged = true;
    }

    public void setUseHA(boolean useHA) {
        this.useHA = useHA;
    }

    public PlayVideoThread() {
        super("threadPlayerVideo");
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public void setExceptErrorLisenter(VideoExceptionLisenter video) {
        this.videoExceptionLisenter = video;
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be created on a thread with a Looper. onError posts to it so the listener runs there.
     */
    private Handler handler = new Handler();


    Handler mEventHandler;

    public void setEventHandler(Handler eventHandler) {
        mEventHandler = eventHandler;
    }


    // region public methods
    public boolean isPlaying() {
        // Reflects only the last play or pause call, not whether frames are actually rendering.
        return !bPause;
    }

    public void onVideo(ByteBuffer buffer, boolean bKeyFrame) {
        if (!mVideoEnable) {
            return;
        }
        // Little-endian order makes the getShort calls below read the 16-bit header values at
        // offsets 12 and 14 as little-endian.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (mVideoRender == null || hasChanged) {
            hasChanged = false;
            if (mVideoRender != null) {
                mVideoRender.onDataStop();
            }
            mVideoRender = null;
            // After a teardown, non-key frames are dropped and the renderer stays null until a key
            // frame arrives, so a new renderer always starts on a key frame.
            if (!bKeyFrame) return;
            if (!useHA) {
                mVideoRender = new VideoRenderWrapper(new SWVideoRenderImpl(mSurface, this, this, this));
            } else {
                if (isH265(buffer)) {
                    mVideoRender = new VideoRenderWrapper(new VideoH265RenderImpl(mSurface, this, this));
                    Log.d("VideoRenderWrapper", "isH265");
                } else {
                    mVideoRender = new VideoRenderWrapper(new VideoRenderImpl(mSurface, this, this));
                    mVideoRender.setFixRenderTime(!bVodFileStream);
                    Log.d("VideoRenderWrapper", "isH264");
                }
            }
        }
        mVideoRender.onDataStart(buffer.getShort(12), buffer.getShort(14));
        mVideoRender.onData(buffer);
    }
    public void setSpeed(float speed){
        if (null != mVideoRender) {
            mVideoRender.setSpeed(speed);
        }
    }
    public void play() {
        bPause = false;
        if (null != mVideoRender) {
            mVideoRender.play();
        }
    }

    public void pause() {
        bPause = true;
        if (null != mVideoRender) {
            mVideoRender.pause();
        }
    }

    public void release() {
        bExit = true;
        mSync.waitFor();
    }

    // endregion

    private boolean isH265(ByteBuffer mByteBuffer) {
        // Absolute read at offset 28 (12 + 16), which leaves the buffer position unchanged; a
        // value of 6 selects the H.265 renderer.
        int nal = mByteBuffer.get(12 + 16);
        return nal == 6;
    }

    // region implements Thread
    @Override
    public void run() {
        super.run();
        Log.d(TAG, "视频render线程开始");
        timestamp = 0;
        while (!bExit) {
            // The renderer is copied to a local because onVideo may replace or clear it on another
            // thread. The loop ends only when release sets bExit.
            VideoRender render = mVideoRender;
            if (null != render) {
                render.doRender();
            }
        }
        // Stopping the renderer and blacking out the surface both happen before setFinish, so
        // release returns only after both are done.
        if (mVideoRender != null) {
            mVideoRender.onDataStop();
            clearSurface(mSurface);
        }
        mVideoRender = null;
        mSync.setFinish();
        Log.d(TAG, "视频render线程 结束");
        return;

    }


    private void clearSurface(Surface surface) {
        // Builds a temporary EGL context with an 8-bit RGBA, ES 2.0 config on the window surface.
        // It clears the surface to opaque black and shows it with a swap, then tears down in
        // reverse order: surface, binding, context, display.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display,null);
        int[] configAttribs = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        egl.eglChooseConfig(display, configAttribs, configs,1, numConfigs);
        EGLConfig config = configs[0];
        int [] contextAttribList = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE
        };
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribList);

        EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE});
        egl.eglMakeCurrent(display,eglSurface,eglSurface,context);
        GLES20.glClearColor(0,0,0,1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        egl.eglSwapBuffers(display, eglSurface);
        egl.eglDestroySurface(display, eglSurface);

        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Renderer info becomes message 3, with what and extra as arg1 and arg2.
        Message message = mEventHandler.obtainMessage(3, what, extra);
        mEventHandler.sendMessage(message);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Message message = mEventHandler.obtainMessage(9);
        mEventHandler.sendMessage(message);

    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        // The render loop is stopped and waited for before the listener is notified on the
        // handler's thread; false is returned.
        release();
        if (null != videoExceptionLisenter) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    videoExceptionLisenter.onErr(what, extra);
                }
            });
        }
        return false;
    }

    public int getVideoHeight() {
        int i = 0;
        if (null != mVideoRender) {
            i = mVideoRender.getVideoHeight();
        }
        return i;
    }

    public int getVideoWidth() {
        int i = 0;
        if (null != mVideoRender) {
            i = mVideoRender.getVideoWidth();
        }
        return i;
    }

    public int getCurrentPosition() {
        // Always returns 0; DataProduceThread computes the position from its stream controller.
        return 0;
    }

    // endregion
}
