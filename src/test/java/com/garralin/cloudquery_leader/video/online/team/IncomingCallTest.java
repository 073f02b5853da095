/*
 * Drives an incoming team video call after signing in. In the first test, a call notification sent
 * to VideoService should open TeamAVChatActivity, answering should hide the call layout and show
 * the video surfaces, and destroying the service should finish the screen. The second test opens
 * the call screen directly with camera and microphone permissions denied, and checks that
 * switching the camera while permissions are pending leaves the call open until it is hung up.
 * After each test the NIM SDK signs out.
 */
package com.garralin.cloudquery_leader.video.online.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** An incoming team call after the sign-in: the call screen opens, answering starts the call, the caller hanging up closes it. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private AppHarness h;

    @After
    public void signOut() {
        // Both tests sign in, so the IM session is logged out before the harness is stopped.
        NIMClient.getService(AuthService.class).logout();
        h.stop();
    }

    @Test
    public void anAnsweredCallRunsUntilTheCallerHangsUp() throws Exception {
        // signed in on the sign-in screen: the IM signs in with the token the server issued
        h = AppHarness.start();
        h.signIn("lisi", "abc123");
        // The IM account is the one the server issued for lisi, not the app user name.
        assertEquals("im-u2", NIMClient.getCurrentAccount());
        SurveyApp app = h.app;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the ring tone plays on Robolectric's media player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CustomNotification call = new CustomNotification();
        call.setContent("im-u1_1700000000000");

        // what SurveyApp does with a call notification
        Intent start = new Intent(app, VideoService.class).putExtra("KEY_CALL_CONFIG", call);
        // create followed by startCommand runs the service as a start request would; the call
        // screen is expected among the activities it launches.
        ServiceController<VideoService> service = Robolectric.buildService(VideoService.class, start).create().startCommand(0, 1);
        Intent screenIntent = shadowOf(app).getNextStartedActivity();
        // Other activities may be started first, so the queue of started activities is read until
        // the call screen's intent comes up.
        while (!TeamAVChatActivity.class.getName().equals(screenIntent.getComponent().getClassName())) {
            screenIntent = shadowOf(app).getNextStartedActivity();
        }

        TeamAVChatActivity screen = Robolectric.buildActivity(TeamAVChatActivity.class, screenIntent).setup().get();
        screen.findViewById(R.id.receive).performClick();
        // Answering may post work to the main looper, so it is idled before the layouts are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, screen.findViewById(R.id.team_avchat_call_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.team_avchat_surface_layout).getVisibility());

        // Destroying the service ends the call, and the open screen is expected to finish.
        service.destroy();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchingTheCameraWhileTheCallWaitsForPermissionsKeepsTheCallOpen() throws Exception {
        h = AppHarness.start();
        h.signIn("lisi", "abc123");
        SurveyApp app = h.app;
        // the call permissions are not granted yet: answering asks for them
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CustomNotification call = new CustomNotification();
        call.setContent("im-u1_1700000000000");
        // The screen is started directly with the same extra the service passes, so VideoService
        // is not involved.
        Intent screenIntent = new Intent(app, TeamAVChatActivity.class).putExtra("KEY_CALL_CONFIG", call);

        TeamAVChatActivity screen = Robolectric.buildActivity(TeamAVChatActivity.class, screenIntent).setup().get();
        screen.findViewById(R.id.receive).performClick();
        // Switching the camera while permissions are pending must neither close the screen nor
        // hide the surfaces.
        screen.findViewById(R.id.video_switch_camera).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.team_avchat_surface_layout).getVisibility());
        // Hanging up from the screen finishes it.
        screen.findViewById(R.id.avchat_video_logout).performClick();
        assertTrue(screen.isFinishing());
    }
}
