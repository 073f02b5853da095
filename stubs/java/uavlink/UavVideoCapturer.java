package uavlink;

import android.content.Context;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

/**
 * Stand-in for the drone's video feed as a WebRTC capturer (the drone and the UAV app that relays
 * its camera cannot be had): it starts and stops as asked and delivers no frames.
 */
public class UavVideoCapturer implements VideoCapturer {
    private CapturerObserver observer;

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        if (observer != null) observer.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() {
        if (observer != null) observer.onCapturerStopped();
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
