// Stand-in for the NetEase NIM audio/video SDK (see AVChatManager): the kind of a call.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO, VIDEO
}
