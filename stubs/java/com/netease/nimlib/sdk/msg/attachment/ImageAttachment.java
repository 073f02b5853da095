// Stand-in for the NetEase NIM IM SDK (see NIMClient): a image file sent with a message.
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment implements MsgAttachment {
    private String url;
    private String path;
    private long duration;

    /** With no IM server the file is not uploaded: its address is its local path. */
    public ImageAttachment(String path, long duration) {
        this.path = path;
        this.url = path;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
