/*
 * Plain holder that pairs a result code with a message text.
 */
package com.mitavan.zxjg.h5task.video.webrtc.bean;

public class VideoCallBackEventBus {
    public int code;
    public String msg;

    public VideoCallBackEventBus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
