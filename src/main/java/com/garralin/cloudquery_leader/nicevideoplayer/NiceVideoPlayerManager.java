package com.garralin.cloudquery_leader.nicevideoplayer;

/**
 * Keeps the one video player that is playing, so that a new one stops the old one and the back
 * key can stop it.
 */
public class NiceVideoPlayerManager {
    private static NiceVideoPlayerManager sInstance;
    private NiceVideoPlayer mCurrentPlayer;

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new NiceVideoPlayerManager();
        }
        return sInstance;
    }

    void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        if (mCurrentPlayer != null && mCurrentPlayer != player) {
            mCurrentPlayer.release();
        }
        mCurrentPlayer = player;
    }

    /** Stops the playing video; true when one was playing, so the back press goes no further. */
    public boolean onBackPressd() {
        if (mCurrentPlayer != null && mCurrentPlayer.isPlaying()) {
            mCurrentPlayer.release();
            mCurrentPlayer = null;
            return true;
        }
        return false;
    }
}
