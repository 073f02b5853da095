/*
 * A TextureView that wraps its SurfaceTexture in a Surface that callers can render video into. It
 * forwards the texture's lifecycle callbacks to every registered listener. From the video size and
 * a scale mode it computes the size the video should be drawn at. When the video size changes, it
 * asks an optional PhotoViewAttacher to update on the UI thread.
 */
package com.garroto.vmssdk.player.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.garroto.vmssdk.R;
import com.garroto.vmssdk.player.widget.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
public class TSTextureView extends TextureView {
    private static final String TAG                        = "TSTextureView";
    private static final boolean DEBUG                      = true;

    /**
     * The most recently registered listener; it alone receives per-frame onSurfaceTextureUpdated
     * calls.
     */
    private TSTextureView.SurfaceTextureListener mListener;
    protected Surface                                     mSurface;

    private int                                           mScaleMode;
    private int                                           mVideoWidth;
    private int                                           mVideoHeight;
    private int                                           mDrawingWidth;
    private int                                           mDrawingHeight;
    /**
     * Every listener passed to setSurfaceTextureListenerT. These receive the available,
     * size-changed and destroyed callbacks, and a listener registered twice is called twice.
     */
    private List<SurfaceTextureListener>                  mListeners               = new ArrayList<SurfaceTextureListener>();
    private PhotoViewAttacher                             mAttacher;

    public final static int                               SCALE_MODE_FIX_WIDTH     = 0;
    public final static int                               SCALE_MODE_FIX_HEIGHT    = 1;
    public final static int                               SCALE_MODE_FILL_WINDOW   = 2;
    public final static int                               SCALE_MODE_MATCH_PARENT_WIDTH   = 3;
    public final static int                               SCALE_MODE_MATCH_PARENT_HEIGHT  = 4;
    public final static int                               SCALE_MODE_FIX_AUTO     = 5;

    /**
     * The listener the constructor installs. It creates a new Surface on each availability and
     * releases both the Surface and the texture on destroy.
     */
    TextureView.SurfaceTextureListener lisenterApiBelow23 = new TextureView.SurfaceTextureListener()
    {
        @SuppressLint("NewApi")
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (DEBUG) Log.i(TAG, "onSurfaceTextureAvailable");
            // This Surface is what getSurface hands out, so it must exist before listeners are
            // told the texture is available.
            mSurface = new Surface(surface);

            for (SurfaceTextureListener listener : mListeners) {
                listener.onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Listeners are notified before the Surface is released, so they can stop rendering
            // while it is still valid.
            for (SurfaceTextureListener listener : mListeners) {
                listener.onSurfaceTextureDestroyed(surface);
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            surface.release();
            surface = null;

            // Returning true tells TextureView the texture's lifetime is over.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (DEBUG) Log.i(TAG, "onSurfaceTextureSizeChanged");
            for (SurfaceTextureListener listener : mListeners) {
                listener.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (mListener != null) mListener.onSurfaceTextureUpdated(surface);
        }
    };

    /**
     * Keeps the first SurfaceTexture across destroy events so a later availability can reattach
     * it.
     */
    private SurfaceTexture surfaceTexture;
    TextureView.SurfaceTextureListener lisenterApi23 = new TextureView.SurfaceTextureListener()
    {
        @SuppressLint("NewApi")
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (DEBUG) Log.i(TAG, "onSurfaceTextureAvailable");

            // When a texture was kept from earlier, it is put back on the view and listeners are
            // not notified again, so the existing mSurface remains the one in use.
            if(surfaceTexture != null)
            {
                setSurfaceTexture(surfaceTexture);
                return;
            }

            surfaceTexture = surface;

            mSurface = new Surface(surface);

            for (SurfaceTextureListener listener : mListeners) {
                listener.onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
            for (SurfaceTextureListener listener : mListeners) {
                listener.onSurfaceTextureDestroyed(surface);
            }

            // Returning false keeps the SurfaceTexture alive after destruction so it can be
            // reattached in onSurfaceTextureAvailable.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (DEBUG) Log.i(TAG, "onSurfaceTextureSizeChanged");
            for (SurfaceTextureListener listener : mListeners) {
                listener.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (mListener != null) mListener.onSurfaceTextureUpdated(surface);
        }
    };

    public TSTextureView(final Context context) {
        this(context, null);
    }

    public TSTextureView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TSTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = null;
        try {
            // Reads the scale mode and video size from XML attributes, defaulting to fixed width
            // and 1280x720.
            a = context.obtainStyledAttributes(attrs, R.styleable.TSTextureView2);
            mScaleMode = a.getInteger(R.styleable.TSTextureView2_scaleMode2, SCALE_MODE_FIX_WIDTH);
            mVideoWidth = a.getInteger(R.styleable.TSTextureView2_video_width2, 1280);
            mVideoHeight = a.getInteger(R.styleable.TSTextureView2_video_height2, 720);
        } catch (NoClassDefFoundError e) {
            mScaleMode = SCALE_MODE_FIX_HEIGHT;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            mScaleMode = SCALE_MODE_FIX_HEIGHT;
        } finally {
            if(a != null)
                a.recycle();
        }
        // Installs the per-availability listener; callers register through
        // setSurfaceTextureListenerT, not through this.
        setSurfaceTextureListener(lisenterApiBelow23);
    }


    public int getDrawingHeight() {
        return mDrawingHeight;
    }

    public int getDrawingWidth() {
        return mDrawingWidth;
    }

    public int getScaleMode() {
        return mScaleMode;
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Returns the listener registered through setSurfaceTextureListenerT, not the internal
     * listener installed on the TextureView.
     */
    @Override
    public SurfaceTextureListener getSurfaceTextureListener() {
        return mListener;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * Derives the drawing size from the view size, the video size and the mode. A mode that
     * matches none of the branches leaves the previous drawing size unchanged.
     */
    protected void initDrawingSize() {
        int scaleMode = mScaleMode;
        if (scaleMode == SCALE_MODE_FIX_AUTO) {
            // Auto mode fixes the width when the view is proportionally narrower than the video.
            // For example, a 1080x1920 view (0.56) with 1280x720 video (1.78) picks fixed width.
            if (getWidth() / (getHeight() * 1.0f) < mVideoWidth / (mVideoHeight * 1.0f)) {
                scaleMode = SCALE_MODE_FIX_WIDTH;
            } else scaleMode = SCALE_MODE_FIX_HEIGHT;
        }

        if (scaleMode == SCALE_MODE_FIX_WIDTH) {
            // Continuing the example, the width is min(1280, 1080) = 1080 and the height is
            // 720/1280 * 1080 = 607.
            mDrawingWidth = Math.min(mVideoWidth, getWidth());
            mDrawingHeight = (int) ((mVideoHeight / (mVideoWidth * 1.0f)) * mDrawingWidth);

        } else if (scaleMode == SCALE_MODE_FIX_HEIGHT) {
            // Capping at the video height means this mode never scales the video up. The
            // match-parent modes below may scale it up.
            mDrawingHeight = Math.min(mVideoHeight, getHeight());
            mDrawingWidth = (int) ((mVideoWidth / (mVideoHeight * 1.0f)) * mDrawingHeight);
        }else if (scaleMode == SCALE_MODE_MATCH_PARENT_WIDTH) {
            mDrawingWidth = getWidth();
            mDrawingHeight = (int) ((mVideoHeight / (mVideoWidth * 1.0f)) * mDrawingWidth);
        }else if (scaleMode == SCALE_MODE_MATCH_PARENT_HEIGHT) {
            mDrawingHeight = getHeight();
            mDrawingWidth = (int) ((mVideoWidth / (mVideoHeight * 1.0f)) * mDrawingHeight);
        } else if (scaleMode == SCALE_MODE_FILL_WINDOW) {
            // Fill-window ignores the aspect ratio and stretches the video to the view.
            mDrawingWidth = getWidth();
            mDrawingHeight = getHeight();
        }
    }

    public void setAttacher(PhotoViewAttacher attacher) {
        mAttacher = attacher;
    }

    public void setScaleMode(int scaleMode) {
        // The drawing size is not recomputed here; it changes on the next setVideoSize call.
        mScaleMode = scaleMode;
    }

    public void setSurface(Surface surface) {
        this.mSurface = surface;
    }

    public void setSurfaceTextureListenerT(SurfaceTextureListener listener) {
        this.mListener = listener;
        mListeners.add(listener);
    }

    public void setVideoSize(final int videoWidth, final int videoHeight) {
        this.mVideoWidth = videoWidth;
        this.mVideoHeight = videoHeight;
        // Uses the current view size, so calling this before layout gives sizes based on zero
        // dimensions.
        initDrawingSize();

        if (mAttacher != null) {
            // Posting runs the attacher update on the UI thread after the current work. The null
            // check is repeated because the attacher may be replaced or cleared before the
            // runnable runs.
            post(new Runnable() {

                public void run() {
                    if (mAttacher != null) {
                        mAttacher.update();
                    }
                }
            });
        }
    }
}
