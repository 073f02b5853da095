/*
 * Plays a single video with Android's MediaPlayer on a TextureView and reports every state change
 * to an attached controller overlay. Callers first give the address with setUp and the address
 * mode, then call start, which builds a fresh player and prepares it asynchronously. The texture
 * listener callbacks attach or detach the drawing surface whenever it appears or disappears, so
 * the surface can arrive before or after start. One integer state field gates every control call,
 * and setState is the only place that changes it and notifies the controller.
 */
package com.garralin.cloudquery_leader.nicevideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * A video view: plays one local file or remote address with the system media player on a
 * texture, under the controller given to it (cover picture, title, length, start button).
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "NiceVideoPlayer";
    /**
     * The states are ordered on purpose: values at or above STATE_PLAYING mean the player has been
     * prepared, which seekTo and getCurrentPosition test with a single comparison.
     */
    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 2;
    static final int STATE_PAUSED = 3;
    static final int STATE_COMPLETED = 4;

    /** The address is a local file path. */
    private static final int URL_MODE_LOCAL = 0;

    private final TextureView mTextureView;
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    private TxVideoPlayerController mController;
    private Context mContext;
    private String mUrl;
    private Map<String, String> mHeaders;
    /** The decoder the caller asked for; the system media player plays every type here. */
    private int mPlayerType;
    /**
     * Defaults to 1, so an address is treated as a remote stream with headers unless the local
     * mode is set.
     */
    private int mURLMode = 1;
    private int mCurrentState = STATE_IDLE;
    /**
     * A seek asked for before playback can take it, in milliseconds; 0 means none is pending.
     */
    private long mSeekOnStart;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUp(Context context, String url, Map<String, String> headers) {
        mContext = context;
        mUrl = url;
        mHeaders = headers;
    }

    /**
     * The controller is added after the texture, so it is drawn on top of the video. It is sent
     * the current state at once so that it shows the right buttons.
     */
    public void setController(TxVideoPlayerController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        mController.setNiceVideoPlayer(this);
        addView(mController, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mController.onPlayStateChanged(mCurrentState);
    }

    public void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    /** 0: the address given to setUp is a local file; 1: it is streamed from the server. */
    public void setmURLMode(int mode) {
        mURLMode = mode;
    }

    /** As setmURLMode(int); the shown item is the one the address belongs to. */
    public void setmURLMode(int mode, Object shownItem) {
        setmURLMode(mode);
    }

    /**
     * Only an idle or failed player may open the video; in any other state the call is ignored.
     * Any earlier MediaPlayer is released first, so each start gets a new player.
     */
    public void start() {
        if (mCurrentState != STATE_IDLE && mCurrentState != STATE_ERROR) {
            return;
        }
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // A seek stored while preparing, for example seekTo(5000) before the video opened,
                // is applied here once and then cleared.
                if (mSeekOnStart > 0) {
                    mp.seekTo((int) mSeekOnStart);
                    mSeekOnStart = 0;
                }
                setState(STATE_PLAYING);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_COMPLETED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "/" + extra + " type " + mPlayerType + ": " + mUrl);
                setState(STATE_ERROR);
                return true;
            }
        });
        try {
            if (mURLMode == URL_MODE_LOCAL) {
                mMediaPlayer.setDataSource(mUrl);
            } else {
                mMediaPlayer.setDataSource(mContext, Uri.parse(mUrl), mHeaders);
            }
            // When the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            // The state is set before prepareAsync, so a quick prepared or error callback replaces
            // PREPARING rather than being overwritten by it.
            setState(STATE_PREPARING);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + mUrl, e);
            // Errors from setDataSource or prepareAsync leave the view in STATE_ERROR, from which
            // start can be tried again.
            setState(STATE_ERROR);
        }
    }

    /** Plays on from a pause or the end; opens the video when it was never opened. */
    public void restart() {
        if (mCurrentState == STATE_PAUSED || mCurrentState == STATE_COMPLETED) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (mCurrentState == STATE_IDLE || mCurrentState == STATE_ERROR) {
            start();
        }
    }

    public void pause() {
        if (mCurrentState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    /**
     * The long position is cast to int milliseconds. Before the player is prepared, the value is
     * only stored for onPrepared to apply.
     */
    public void seekTo(long pos) {
        if (mMediaPlayer != null && mCurrentState >= STATE_PLAYING) {
            mMediaPlayer.seekTo((int) pos);
        } else {
            mSeekOnStart = pos;
        }
    }

    public boolean isPlaying() {
        return mCurrentState == STATE_PLAYING;
    }

    public boolean isCompleted() {
        return mCurrentState == STATE_COMPLETED;
    }

    long getCurrentPosition() {
        return mMediaPlayer != null && mCurrentState >= STATE_PLAYING ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * The state always returns to idle, even when there was no player, so a later start is
     * accepted.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        mCurrentState = state;
        if (mController != null) {
            mController.onPlayStateChanged(state);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mSurface = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
