package org.webrtc;

/**
 * Stand-in for the app's WebRTC helper in the library's package (in no served artifact): the one
 * EGL context that the video link's encoder, decoder, capture thread and renderer share, made on
 * first use. (The served WebRTC library's natives do not load on these machines.)
 */
public class WebRtcContext {
    private static EglBase eglBase;

    public static synchronized EglBase getEglBase() {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        return eglBase;
    }
}
