// Stand-in for the NetEase NIM audio/video SDK (see AVChatManager): a video source. No device is
// opened here.
package com.netease.nimlib.sdk.avchat.video;

public abstract class AVChatVideoCapturer {
}
