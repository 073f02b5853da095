/*
 * Hosts a TSTextureView video surface and a waiting spinner, both inflated from a layout, and
 * connects them to an SDK MediaPlayer. setMediaPlayer registers info, error and prepared listeners
 * and gives the player the render view if its surface texture already exists;
 * onSurfaceTextureAvailable handles the case where the player arrives first. The prepared callback
 * caches the video size in mVideoWidth and mVideoHeight. The surface-size callback restores that
 * size in portrait and stretches to the full surface in landscape. Info callbacks toggle the
 * spinner and bind a zoom attacher, and errors stop the player and clean that attacher up.
 */
package com.garroto.vmssdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.garroto.vmssdk.R;
import com.garroto.vmssdk.player.MediaPlayer;
import com.garroto.vmssdk.player.widget.TSTextureView;
import com.garroto.vmssdk.player.widget.photoview.PhotoViewAttacher;

/**
 * Registered with its own render view in initView, so the SurfaceTextureListener callbacks below
 * react to that child's texture.
 */
public class VMSPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "VMSPlayerImpl";

    /**
     * Null until setMediaPlayer runs; the surface-available and error callbacks check for null
     * before using it.
     */
    private MediaPlayer mMediaPlayer;

    private TSTextureView mVideoRender;
    /**
     * Holds either the size from the prepared callback or the pre-stretch size saved on entering
     * landscape, and is written back to the render view on each portrait size change.
     */
    private int mVideoWidth, mVideoHeight;

    /**
     * Comes from the scaleMode XML attribute: 0 by default, 1 if reading attributes throws. It is
     * applied once in initView, and setScaleMode bypasses it.
     */
    private int mScaleMode;

    /**
     * View size captured when a landscape configuration arrives, rewritten only when it differs
     * from the previous capture.
     */
    private int mOrigWidth = 0;
    private int mOrigHeight = 0;

    /**
     * Set by the first landscape size change and cleared by the next portrait one, so later
     * landscape changes do not overwrite the saved size with the stretched one.
     */
    private boolean mStretched = false;

    /**
     * Spinner from the inflated layout, also exposed publicly; the info and error listeners drive
     * its visibility.
     */
    public ProgressBar mWaitting;

    /**
     * Zoom helper on the render view, created by bindViewAttacher and cleaned up before each
     * rebind and on error.
     */
    private PhotoViewAttacher mAttacher;

    /**
     * Inflates the layout without attributes, so the scale mode keeps its default of 0.
     */
    public VMSPlayerView (Context context) {
        this(context, null);
    }

    /**
     * Inflation must precede initView, which looks up children by id, and initStyle must precede
     * initView so the scale mode is set before being applied.
     */
    public VMSPlayerView (Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fl_video_player, this);
        initStyle(context, attrs);
        initView();
    }

    public VMSPlayerView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.fl_video_player, this);
        initStyle(context, attrs);
        initView();
    }

	/**
	 * defStyleRes is ignored; construction goes through the three-argument path.
	 */
	public VMSPlayerView (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    /**
     * Any exception or NoClassDefFoundError while reading the styleable falls back to scale mode
     * 1. The finally block recycles the TypedArray whenever one was obtained.
     */
    public void initStyle(Context context, AttributeSet attrs){

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.VMSPlayerView);
            mScaleMode = a.getInteger(R.styleable.VMSPlayerView_scaleMode, 0);
        }
        catch(NoClassDefFoundError error){
            mScaleMode = 1;
            error.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();

            mScaleMode = 1;
        }
        finally {
            if(a!=null)
                a.recycle();
        }
    }

    /**
     * The fl_video_player layout must contain a TSTextureView with id tv_video_display and a
     * ProgressBar with id waiting, otherwise these casts fail; this view is passed to
     * setSurfaceTextureListenerT.
     */
    public void initView() {
        mVideoRender = (TSTextureView)findViewById(R.id.tv_video_display);
        mVideoRender.setScaleMode(mScaleMode);
        mVideoRender.setSurfaceTextureListenerT(this);
        mWaitting = (ProgressBar)findViewById(R.id.waiting);
    }


    /**
     * Landscape records the current view size and adds FLAG_FULLSCREEN to the window; portrait
     * clears it. The context is cast to Activity, so the view must be created with an Activity
     * context. Either way the layout params are set to MATCH_PARENT in place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean isLand = false;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            isLand = true;
        else
            isLand = false;
        if (isLand) {
            if (mOrigHeight != getHeight() || mOrigWidth != getWidth()) {
                mOrigWidth = getWidth();
                mOrigHeight = getHeight();
            }
            Log.i("VMSPlayerImpl","mOrigWidth" + mOrigWidth + ",mOrigHeight" + mOrigHeight);
            ((Activity) getContext()).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ((Activity) getContext()).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }



    /**
     * Covers the order where setMediaPlayer ran before the texture existed, so the player receives
     * the render view once it becomes available.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");
        if(mMediaPlayer!=null)
            mMediaPlayer.setTextureView(mVideoRender);

    }

    /**
     * Portrait restores the saved video size; landscape saves the render view's video size on the
     * first change after portrait, then stretches it to the full surface.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int
            height) {
        // Orientation is read from the current resources rather than inferred from width and
        // height. Example: if the render view reports 1280x720 and a landscape 1920x1080 change
        // follows, 1280x720 is saved and 1920x1080 applied; the next portrait change applies
        // 1280x720 again.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            Log.d(TAG, "onSurfaceTextureSizeChanged_Por:"+mVideoWidth+","+mVideoHeight);
            mVideoRender.setVideoSize(mVideoWidth, mVideoHeight);
            mStretched = false;
        }
        else{
            Log.d(TAG, "onSurfaceTextureSizeChanged_lan:"+mVideoWidth+","+mVideoHeight);
            if (!mStretched) {
                mVideoHeight = mVideoRender.getVideoHeight();
                mVideoWidth = mVideoRender.getVideoWidth();
                mStretched = true;
            }
            mVideoRender.setVideoSize(width, height);
        }
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself on destruction.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false ;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Only the render view changes; the spinner keeps its visibility.
     */
    public void setPlayVisiBility(int visibility)
    {
        mVideoRender.setVisibility(visibility);
    }

    /**
     * Uses the standard setSurfaceTextureListener, not the setSurfaceTextureListenerT call that
     * initView makes.
     */
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener)
    {
        mVideoRender.setSurfaceTextureListener(listener);
    }

    /**
     * Goes straight to the render view and leaves mScaleMode unchanged.
     */
    public void setScaleMode(int scaleMode)
    {
        mVideoRender.setScaleMode(scaleMode);
    }

    /**
     * Each call registers three new listener instances. A null player throws at the first register
     * call. If the texture is not yet available, onSurfaceTextureAvailable supplies the view
     * later.
     */
    public void setMediaPlayer(MediaPlayer mMediaPlayer) {
        this.mMediaPlayer = mMediaPlayer;
        this.mMediaPlayer.registerInfoListener(new MyInfoListener());
        this.mMediaPlayer.registerErrorListener(new MyErrorListener());
        this.mMediaPlayer.registerPreparedListener(new MyPreparedListener());
        if (mVideoRender.isAvailable()) {
            Log.d(TAG, "setMediaPlayer surface:" + mVideoRender.getSurface());
            this.mMediaPlayer.setTextureView(mVideoRender);
        }
    }

    public TSTextureView getTsTextureView(){
        return mVideoRender;
    }

    public ProgressBar getmWaitting(){
        return mWaitting;
    }

    /**
     * Sizes the render view from the player and caches the size for the portrait restore in
     * onSurfaceTextureSizeChanged.
     */
    private class MyPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mPlayer) {
            Log.d(TAG, "onPrepared...... "+mPlayer.getVideoWidth()+"x"+mPlayer.getVideoHeight());
            mVideoRender.setVideoSize(mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
            mVideoWidth = mPlayer.getVideoWidth();
            mVideoHeight = mPlayer.getVideoHeight();
        }
    }

    private class MyErrorListener implements
            MediaPlayer.OnErrorListener {

        /**
         * Stops the field player rather than the callback argument, hides the spinner and cleans
         * up the zoom attacher.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what,
                               int extra) {
            Log.d(TAG, "onError......");
            if (mMediaPlayer != null)
                mMediaPlayer.stop();
            setAngleViewVisibility(View.INVISIBLE);
            setWaittingVisibility(View.INVISIBLE);
            unbindViewAttacher();
            return false;
        }

    }

    private class MyInfoListener implements
            MediaPlayer.OnInfoListener {

        /**
         * Returns true for every code. Codes other than 5 and 6 hide the spinner, and each code 5
         * binds a fresh attacher.
         */
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onInfo......");

            switch (what) {
                // show the waiting indicator
                case 6: {
                    setAngleViewVisibility(View.INVISIBLE);
                    setWaittingVisibility(View.VISIBLE);
                } break;

                // hide the waiting indicator and enable zooming
                case 5: {
                    setWaittingVisibility(View.INVISIBLE);
                    setAngleViewVisibility(View.VISIBLE);
                    bindViewAttacher();
                } break;

                default: {
                    setWaittingVisibility(View.INVISIBLE);
                    setAngleViewVisibility(View.INVISIBLE);
                } break;
            }

            return true;
        }

    }

    private void setAngleViewVisibility(int visibility) {
    }

    private void setWaittingVisibility(int visibility) {
        mWaitting.setVisibility(visibility);
    }

    /**
     * Any previous attacher is cleaned up before a new one is created on the render view with zoom
     * capped at 5x; the matrix and tap listeners do nothing.
     */
    private void bindViewAttacher() {
        unbindViewAttacher();
        mAttacher = new PhotoViewAttacher(mVideoRender);
        mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {

            }
        });
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
            }
        });
        mAttacher.setMaximumScale(5.0f);
        if (mVideoRender instanceof TSTextureView) {
            mVideoRender.setAttacher(mAttacher);
        }
    }

    /**
     * Does nothing when no attacher has been bound yet.
     */
    private void unbindViewAttacher() {
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
    }

    /**
     * Delegates to the render view's getSurface.
     */
    public Surface getSurface() {
        return mVideoRender.getSurface();
    }

}
