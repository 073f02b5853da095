/*
 * Keeps one MediaPlayer shared by the whole process behind static synchronized methods, so calls
 * from different threads take turns on it. play reuses the player after a stop and builds a new
 * one only after release.
 */
package com.garralin.cloudquery_leader.gallery.record;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Plays one recorded voice note at a time: play stops the note playing before, stop ends it,
 * release frees the player.
 */
public class AudioPlayer {

    private static MediaPlayer mediaPlayer;

    public static synchronized void play(String path, MediaPlayer.OnCompletionListener listener) {
        // Stopping, then resetting, lets a new note replace one still playing; reset puts the
        // player back to idle so setDataSource is allowed again.
        stop();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA).build());
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // On any failure, such as a bad path or unreadable file, the player is reset and the
            // listener is called as if playback had ended.
            mediaPlayer.reset();
            if (listener != null) {
                listener.onCompletion(mediaPlayer);
            }
        }
    }

    public static synchronized void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public static synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // A released player cannot be reused, so nulling it makes the next play build a fresh
            // one.
            mediaPlayer = null;
        }
    }
}
