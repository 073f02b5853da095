/*
 * Abstract base for a landscape, screen-on video-call screen. onCreate reads the call line from a
 * serializable extra and the config from a JSON extra via Gson, and falls back to empty beans so
 * subclasses never get null for either. A subclass must call setHawkeyeView before
 * setupFiveParams, or no location tracking starts. The tracking callback then pushes each usable
 * fix to that view. enableSpeaker saves the voice-call volume that restoreAudio writes back in
 * onDestroy, and a back press goes through a confirm dialog that posts a hangup event and
 * finishes.
 */
package com.mitavan.zxjg.h5task.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.mitavan.onemap.multimedia.config.FiveParamsMapResult;
import com.mitavan.onemap.multimedia.five.FiveParamsManager;
import com.mitavan.onemap.multimedia.hawkeye.HawkeyeView;
import com.mitavan.zxjg.common.business.data.FiveParams;
import com.mitavan.zxjg.common.business.location.OrientationTracker;
import com.mitavan.zxjg.h5task.H5StyleIds;
import com.mitavan.zxjg.h5task.video.webrtc.bean.VideoCallBackEventBus;
import com.mitavan.zxjg.h5task.video.webrtc.bean.VideoConfigBean;
import com.mitavan.zxjg.h5task.video.webrtc.bean.VideoLineBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.ConfirmDialog;

import app.util.FileUtils2;

public abstract class BaseVideoActivity extends Activity
{
    /**
     * Static, so these flags are shared by every instance of every subclass in the process, not
     * per screen.
     */
    protected static AtomicBoolean videoRunning = new AtomicBoolean(false);
    protected static AtomicBoolean cameraReady = new AtomicBoolean(false);
    protected VideoLineBean videoLine;
    protected VideoConfigBean videoConfig;
    private HawkeyeView hawkeyeView;
    /**
     * Voice-call volume captured by enableSpeaker; stays 0 if enableSpeaker never ran.
     */
    private int savedVolume = 0;
    /**
     * Last fix that passed the positive-coordinate check in drawLocation; null until one arrives.
     */
    protected FiveParams location;
    private FiveParamsManager fiveParamsManager;

    /**
     * Receives the outcome of each draw; the result is ignored.
     */
    private static void onMapResult(FiveParamsMapResult result)
    {
    }

    private void drawLocation(FiveParams info, int gpsType)
    {
        // Both coordinates must be strictly positive. A fix at lon 116.4, lat -3 is dropped, and
        // location keeps its previous value.
        if (info.getLon() > 0 && info.getLat() > 0)
        {
            location = info;
            // 绘制位置或更新位置
            hawkeyeView.drawLocationOrUpdate(info, BaseVideoActivity::onMapResult);
        }
    }

    /**
     * 五参管理
     *
     * @param intent
     */
    protected void setupFiveParams(Intent intent)
    {
        // With no view set, nothing starts and fiveParamsManager stays null, which onDestroy
        // checks for.
        if (hawkeyeView == null)
        {
            return;
        }
        // This intent only carries the line's tag and user name to the manager; the shape comes
        // from the caller's intent.
        Intent opt = new Intent();
        opt.putExtra("TB_BSM", videoLine.getShapeTag());
        opt.putExtra("USERNAME", videoLine.getMbUserName());

        String shape = "";
        // An inline SHAPE string wins over SHAPE_PATH; if neither extra is present, the view's
        // shape is left unchanged.
        if (intent.hasExtra("SHAPE"))
        {
            shape = intent.getStringExtra("SHAPE");
            hawkeyeView.setShapeStr(shape);
        }
        else if (intent.hasExtra("SHAPE_PATH"))
        {
            shape = FileUtils2.readTextByPath(intent.getStringExtra("SHAPE_PATH"));
            hawkeyeView.setShapeStr(shape);
        }
        hawkeyeView.setTakePhotoUUID(videoLine.getShapeTag());

        fiveParamsManager = new FiveParamsManager(this, opt);
        fiveParamsManager.startRotation(true);
        fiveParamsManager.setCallback(this::drawLocation);
    }

    protected void setHawkeyeView(HawkeyeView hawkeyeView)
    {
        this.hawkeyeView = hawkeyeView;
    }

    protected boolean isDroneAppRunning()
    {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most the 20 most recent tasks and matches on each task's top activity only.
        List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo task : recentTasks)
        {
            ComponentName componentName = task.topActivity;
            if (componentName.getPackageName().equals("com.mitavan.drone.module"))
            {
                return true;
            }
        }
        return false;
    }

    private void restoreAudio()
    {
        try
        {
            AudioManager audioManager = ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE));
            if (audioManager != null)
            {
                // The speaker change is undone only while the speaker is still on. savedVolume is the
                // voice-call volume read in enableSpeaker, or 0 if enableSpeaker never ran.
                if (audioManager.isSpeakerphoneOn())
                {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
                }
                // The mode goes back to normal even when the speaker was already off.
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    protected void enableSpeaker()
    {
        try
        {
            AudioManager audioManager = ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE));
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // Read after switching to in-call mode and before any volume change, so this is the
            // level to restore.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (audioManager.isSpeakerphoneOn() == false)
            {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
                // Raises voice-call volume to the stream's maximum, and only when this method
                // turned the speaker on.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void onHangupConfirmed(boolean confirm)
    {
        // Cancelling does nothing and the call continues.
        if (confirm)
        {
            // Code 501 marks a user-initiated hangup, posted before finish so subscribers hear of
            // it while the screen still exists.
            EventBus.getDefault().post(new VideoCallBackEventBus(501, "主动挂断"));
            BaseVideoActivity.this.finish();
        }
    }

    protected void showHangupDialog()
    {
        ConfirmDialog dialog = new ConfirmDialog(this, H5StyleIds.h5DialogStyle, "确定挂断视频互联", this::onHangupConfirmed, true);
        dialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // Back never closes the screen directly; only a confirmed dialog does.
        showHangupDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 横屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        Intent intent = getIntent();
        videoLine = (VideoLineBean) intent.getSerializableExtra("VideoLineBean");
        if (videoLine == null)
        {
            videoLine = new VideoLineBean();
        }
        if (intent.hasExtra("VideoConfig"))
        {
            String configJson = intent.getStringExtra("VideoConfig");
            Gson gson = new Gson();
            videoConfig = gson.fromJson(configJson, VideoConfigBean.class);
        }
        if (videoConfig == null)
        {
            videoConfig = new VideoConfigBean();
        }

        setTitle("视频通话");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resumes the shared orientation tracker each time the screen returns to the foreground.
        OrientationTracker.getInstance().resume();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onDestroy()
    {
        // Undoes what onCreate, enableSpeaker and setupFiveParams set up, before the superclass
        // tears the activity down.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 还原音频配置
        restoreAudio();
        if (fiveParamsManager != null)
        {
            fiveParamsManager.clear();
        }
        super.onDestroy();
    }
}
