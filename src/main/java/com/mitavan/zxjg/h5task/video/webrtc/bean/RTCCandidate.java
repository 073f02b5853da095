package com.mitavan.zxjg.h5task.video.webrtc.bean;

/**
 * An ICE candidate exchanged through the signaling server: its media id, line index and text.
 */
public class RTCCandidate extends BaseData {
    private String sdpMid;
    private int sdpMLineIndex;
    private String candidate;

    public String getSdpMid() {
        return sdpMid;
    }

    public void setSdpMid(String sdpMid) {
        this.sdpMid = sdpMid;
    }

    public int getSdpMLineIndex() {
        return sdpMLineIndex;
    }

    public void setSdpMLineIndex(int sdpMLineIndex) {
        this.sdpMLineIndex = sdpMLineIndex;
    }

    public String getCandidate() {
        return candidate;
    }

    public void setCandidate(String candidate) {
        this.candidate = candidate;
    }
}
