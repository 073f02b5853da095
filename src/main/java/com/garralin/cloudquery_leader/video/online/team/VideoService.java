package com.garralin.cloudquery_leader.video.online.team;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.video.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/**
 * Runs an incoming team video call. SurveyApp starts it with the caller's notification under
 * KEY_CALL_CONFIG, and it opens the call screen with it; stopped (the caller hung up), it closes
 * that screen. While it runs, SurveyApp hands it the screen-capture grant to share the screen.
 */
public class VideoService extends Service {
    private SurveyApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (SurveyApp) getApplication();
        app.setVideoService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CustomNotification callConfig = intent == null ? null
                : (CustomNotification) intent.getSerializableExtra("KEY_CALL_CONFIG");
        if (callConfig != null) {
            Intent call = new Intent(this, TeamAVChatActivity.class);
            call.putExtra("KEY_CALL_CONFIG", callConfig);
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(call);
        }
        return START_NOT_STICKY;
    }

    /** The call's video comes from the screen instead of the camera. */
    public void startScreenShare(Intent data) {
        AVChatManager.getInstance().setupVideoCapturer(AVChatVideoCapturerFactory.createScreenVideoCapturer(data, null));
        AVChatManager.getInstance().startVideoPreview();
    }

    @Override
    public void onDestroy() {
        ActivityCollector.romoveActivity(TeamAVChatActivity.class);
        app.setVideoService(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
