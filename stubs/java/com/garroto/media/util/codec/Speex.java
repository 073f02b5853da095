package com.garroto.media.util.codec;

/**
 * Stand-in for the native Speex codec setup (libspeex, not shipped). Setting the frame size
 * succeeds; no audio is encoded here.
 */
public class Speex {

    public static int init(int size) {
        return 0;
    }
}
