// Stand-in for the NetEase NIM audio/video SDK (see AVChatManager): makes the video sources.
package com.netease.nimlib.sdk.avchat.video;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class AVChatVideoCapturerFactory {
    public static AVChatCameraCapturer createCameraCapturer(boolean front) {
        return new AVChatCameraCapturer(front);
    }

    public static AVChatVideoCapturer createScreenVideoCapturer(Intent grant, MediaProjection.Callback callback) {
        return new AVChatScreenCapturer();
    }
}
