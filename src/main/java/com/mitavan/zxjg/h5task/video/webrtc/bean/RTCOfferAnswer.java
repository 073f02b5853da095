/*
 * Offer or answer payload: type holds the lowercase SDP kind and sdp holds the session description
 * text.
 */
package com.mitavan.zxjg.h5task.video.webrtc.bean;

public class RTCOfferAnswer extends BaseData {
    private String type;
    private String sdp;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSdp() {
        return sdp;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }
}
