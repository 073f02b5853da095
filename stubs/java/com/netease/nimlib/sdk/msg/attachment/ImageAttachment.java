// Stand-in for the NetEase NIM IM SDK (see NIMClient): a image file sent with a message.
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment implements MsgAttachment {
    private String url;
    private String path;
    private long duration;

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
