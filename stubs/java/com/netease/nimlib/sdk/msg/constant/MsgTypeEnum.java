// Stand-in for the NetEase NIM IM SDK (see NIMClient): the kind of a message, its stored number
// and the text a list shows for it.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text(0, ""),
    image(1, "[图片]"),
    audio(2, "[语音]"),
    video(3, "[视频]");

    private final int value;
    private final String sendMessageTip;

    MsgTypeEnum(int value, String sendMessageTip) {
        this.value = value;
        this.sendMessageTip = sendMessageTip;
    }

    public int getValue() {
        return value;
    }

    public String getSendMessageTip() {
        return sendMessageTip;
    }
}
