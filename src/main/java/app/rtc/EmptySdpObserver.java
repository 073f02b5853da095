/*
 * Implements the WebRTC SdpObserver callbacks as no-ops, for calls whose create or set results
 * need no handling; the label is stored but not read here.
 */
package app.rtc;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * SdpObserver whose callbacks do nothing.
 */
public class EmptySdpObserver implements SdpObserver {

    private String label;

    public EmptySdpObserver(String label) {
        this.label=label;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String s) {
    }

    @Override
    public void onSetFailure(String s) {
    }
}
