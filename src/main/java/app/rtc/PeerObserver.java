/*
 * Provides a WebRTC peer connection observer whose every callback is an empty override, so a
 * subclass implements only the events it acts on and the others are silently dropped. The label
 * given at construction is kept in a private field with no accessor here.
 */
package app.rtc;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * PeerConnection.Observer of the connection to one peer (label: the peer's user id) whose callbacks
 * do nothing; a screen overrides the ones it acts on.
 */
public abstract class PeerObserver implements PeerConnection.Observer {

    private String label;

    public PeerObserver(String label) {
        this.label = label;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    /**
     * Each locally gathered candidate arrives here; with the empty body it is dropped unless a
     * subclass overrides this and relays it to the peer.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }
}
