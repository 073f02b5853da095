package com.garralin.cloudquery_leader.nicevideoplayer;

/**
 * Told the playing position of a video, in whole seconds, about once a second while it plays.
 */
public interface VideoPlayProgressListener {
    void progress(int second);
}
