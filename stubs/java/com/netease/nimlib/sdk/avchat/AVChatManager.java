// Stand-in for the NetEase NIM audio/video SDK (not served; its natives and media engine cannot
// load here). No call server and no camera, microphone or renderer: the engine's state (on, video,
// source, preview, mute, speaker, settings, room) is kept, joining a room when the engine is on
// succeeds as a room of one, and nothing is captured, sent or drawn.
package com.netease.nimlib.sdk.avchat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.video.AVChatVideoCapturer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters, mute and speaker settings are only stored here and change nothing.
 */
public class AVChatManager {
    private static final AVChatManager instance = new AVChatManager();

    private final List<AVChatStateObserver> observers = new ArrayList<>();
    private final Map<String, Object> parameters = new HashMap<>();
    private boolean rtc;
    private boolean video;
    private boolean preview;
    private boolean audioMuted;
    private boolean speaker;
    private AVChatVideoCapturer capturer;
    private String room;

    public static AVChatManager getInstance() {
        return instance;
    }

    /** The permissions a call needs that are not granted yet. */
    public static List<String> checkPermission(Context context) {
        List<String> missing = new ArrayList<>();
        for (String p : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    public boolean enableRtc() {
        rtc = true;
        return true;
    }

    public boolean disableRtc() {
        rtc = false;
        video = false;
        preview = false;
        room = null;
        return true;
    }

    public boolean enableVideo() {
        video = rtc;
        return video;
    }

    public boolean setupVideoCapturer(AVChatVideoCapturer videoCapturer) {
        capturer = videoCapturer;
        return rtc;
    }

    /**
     * The renderer and its options are ignored; only whether the engine is on is returned.
     */
    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        return rtc;
    }

    public boolean startVideoPreview() {
        preview = rtc && video && capturer != null;
        return preview;
    }

    public boolean stopVideoPreview() {
        preview = false;
        return true;
    }

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
    }

    public void setSpeaker(boolean on) {
        speaker = on;
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /**
     * Fails with 400 unless the engine is on, a name is given and an IM account is signed in; no
     * one else ever joins.
     */
    public void joinRoom2(String roomName, AVChatType type, AVChatCallback<AVChatData> callback) {
        if (!rtc || roomName == null || NIMClient.getCurrentAccount() == null) {
            callback.onFailed(400);
            return;
        }
        room = roomName;
        callback.onSuccess(new AVChatData(roomName));
        for (AVChatStateObserver observer : new ArrayList<>(observers)) {
            observer.onJoinedChannel(200, null, null, 0);
        }
    }

    /**
     * Reports success even for a room not joined.
     */
    public void leaveRoom2(String roomName, AVChatCallback<Void> callback) {
        if (roomName != null && roomName.equals(room)) {
            room = null;
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
    }
}
