// Stand-in for the NetEase NIM audio/video SDK (see AVChatManager): the camera as a video source;
// it keeps which camera is chosen, no camera is opened.
package com.netease.nimlib.sdk.avchat.video;

public class AVChatCameraCapturer extends AVChatVideoCapturer {
    private boolean front;

    AVChatCameraCapturer(boolean front) {
        this.front = front;
    }

    public void switchCamera() {
        front = !front;
    }
}
