package com.garralin.cloudquery_leader.video.online.team;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/**
 * Calls a user on video: sends the callee the call notification that its SurveyApp hands to
 * VideoService (content = the room both sides join, push text = the caller's name) and tells the
 * InviteCallback whether it went out.
 */
public class VideoCallManager {

    public interface InviteCallback {
        void onSuccess();

        void onError(String message);
    }

    private static VideoCallManager instance;
    private InviteCallback callback;

    public static synchronized VideoCallManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCallManager();
        }
        return instance;
    }

    public void setCallback2(InviteCallback callback) {
        this.callback = callback;
    }

    public void sendVideoInvite(String calleeName, String calleeAccid, String myName, String myAccid, SurveyApp app) {
        if (TextUtils.isEmpty(calleeAccid) || TextUtils.isEmpty(myAccid)) {
            onError("无法呼叫" + (calleeName == null ? "" : calleeName) + "：缺少通话账号");
            return;
        }
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(calleeAccid);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setContent(myAccid + "_" + System.currentTimeMillis());
        notification.setApnsText(myName);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(int code) {
                onError("视频邀请发送失败：" + code);
            }

            @Override
            public void onException(Throwable exception) {
                onError("视频邀请发送失败：" + exception.getMessage());
            }
        });
    }

    private void onError(String message) {
        if (callback != null) {
            callback.onError(message);
        }
    }
}
