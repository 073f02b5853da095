// Stand-in for the NetEase NIM audio/video SDK (see AVChatManager): the screen as a video source,
// made from the screen-capture grant; nothing is recorded here.
package com.netease.nimlib.sdk.avchat.video;

public class AVChatScreenCapturer extends AVChatVideoCapturer {
}
