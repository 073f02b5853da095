/*
 * Signaling frame kinds; fromJson matches the JSON Event text to these names exactly.
 */
package com.mitavan.zxjg.h5task.video.webrtc.bean;

public enum EventType {
    None,
    RTC_IceCandidate,
    RTC_Offer,
    RTC_Answer,
    Peer_Join,
    Peer_Leave,
    Peer_Location;
}
