// Stand-in for the NetEase NIM audio/video SDK (see AVChatManager): the room a call joined.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatData {
    private final String roomName;

    public AVChatData(String roomName) {
        this.roomName = roomName;
    }

}
