/*
 * Serializable holder for two video flags kept as text rather than booleans, so callers have to
 * compare the strings themselves.
 */
package com.mitavan.zxjg.h5task.video.webrtc.bean;

import java.io.Serializable;

/**
 * 转换类

 * <p>
 * 字段	名称	描述
 * UavVideo	是否为无人机视频	“true”、“false”默认为“false”
 * MbHangUp 是否可以挂断	“true”、“false”默认为“false”
 */

public class VideoConfigBean implements Serializable {
    private String UavVideo = "false";
    private String MbHangUp = "false";

    public String getMbHangUp() {
        return MbHangUp;
    }


    /**
     * Stores any string as given, null included, with no check that it is "true" or "false".
     */
    public void setMbHangUp(String MbHangUp) {
        this.MbHangUp = MbHangUp;
    }

    public String getUavVideo() {
        return UavVideo;
    }

    public void setUavVideo(String UavVideo) {
        this.UavVideo = UavVideo;
    }
}
