/*
 * Draws the controls over a player and follows its state. A player is bound through
 * setNiceVideoPlayer, and its states arrive in onPlayStateChanged, which shows or hides the cover
 * and start button and starts or stops a once-a-second progress tick on the main thread. The start
 * button restarts the bound player and a tap anywhere else on the view pauses it; before a player
 * is bound, both do nothing.
 */
package com.garralin.cloudquery_leader.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

/**
 * The controls over a NiceVideoPlayer: the cover picture until it plays, the title, the length
 * and a start button; while the video plays it tells its listener the position each second,
 * and a tap pauses it.
 */
public class TxVideoPlayerController extends FrameLayout {
    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mLength;
    private final TextView mStart;
    /**
     * Main-looper handler, so the progress tick and its listener calls run on the UI thread
     * whatever thread reports the state.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NiceVideoPlayer mNiceVideoPlayer;
    private VideoPlayProgressListener mProgressListener;

    /**
     * Posts itself again every 1000 ms while the player plays, and ends on its own the first time
     * it finds no player or a player that is not playing.
     */
    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            if (mNiceVideoPlayer == null || !mNiceVideoPlayer.isPlaying()) {
                return;
            }
            if (mProgressListener != null) {
                // The position is divided by 1000 into whole seconds, rounding down: 65400 gives
                // 65.
                mProgressListener.progress((int) (mNiceVideoPlayer.getCurrentPosition() / 1000));
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    public TxVideoPlayerController(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setPadding(16, 8, 16, 8);
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        mLength = new TextView(context);
        mLength.setTextColor(Color.WHITE);
        mLength.setPadding(16, 8, 16, 8);
        addView(mLength, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        mStart = new TextView(context);
        mStart.setText("播放");
        mStart.setTextColor(Color.WHITE);
        mStart.setBackgroundColor(0xAA1E88E5);
        mStart.setPadding(32, 16, 32, 16);
        addView(mStart, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNiceVideoPlayer != null) {
                    mNiceVideoPlayer.restart();
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNiceVideoPlayer != null) {
                    mNiceVideoPlayer.pause();
                }
            }
        });
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** The length of the video in seconds, shown as minutes:seconds. */
    public void setLenght(long length) {
        // Minutes are not capped at 59: 125 gives "02:05", and 3725 gives "62:05".
        mLength.setText(String.format(Locale.CHINA, "%02d:%02d", length / 60, length % 60));
    }

    public ImageView imageView() {
        return mImage;
    }

    public void setVideoPlayProgressListener(VideoPlayProgressListener listener) {
        mProgressListener = listener;
    }

    void setNiceVideoPlayer(NiceVideoPlayer player) {
        mNiceVideoPlayer = player;
    }

    void onPlayStateChanged(int state) {
        // Drops any pending tick first, so repeated PLAYING states never leave two ticks running.
        mHandler.removeCallbacks(mProgressTick);
        // Preparing counts as playing here, so the start button is already hidden while the video
        // loads.
        boolean playing = state == NiceVideoPlayer.STATE_PLAYING || state == NiceVideoPlayer.STATE_PREPARING;
        mStart.setVisibility(playing ? View.GONE : View.VISIBLE);
        // The cover shows only when idle or in error; in every other state the background turns
        // transparent so the video under the controls shows.
        mImage.setVisibility(state == NiceVideoPlayer.STATE_IDLE || state == NiceVideoPlayer.STATE_ERROR ? View.VISIBLE : View.GONE);
        setBackgroundColor(mImage.getVisibility() == View.VISIBLE ? Color.BLACK : Color.TRANSPARENT);
        if (state == NiceVideoPlayer.STATE_PLAYING) {
            mHandler.post(mProgressTick);
        }
    }
}
