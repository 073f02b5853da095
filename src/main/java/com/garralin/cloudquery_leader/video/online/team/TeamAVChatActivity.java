/*
 * Shows an incoming team video call. It rings and vibrates for up to 45 seconds; on accept it
 * switches to the call layout, starts a seconds counter, obtains the audio and video permissions
 * and joins the room named by the content of the caller's CustomNotification. For as long as the
 * activity lives, it sends the device's position and heading to the caller as a JSON text message
 * about once a second, using location from the application and readings from the orientation,
 * accelerometer and magnetic sensors. During the call the user can mute, toggle the speaker,
 * switch camera, or swap the camera for screen capture. onDestroy releases ringing, timers,
 * observers, the room and the sensors.
 */
package com.garralin.cloudquery_leader.video.online.team;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatScreenCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import app.location2.LocationOverlay;
import app.state.DoubleStore;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamAVChatActivity extends Activity implements View.OnClickListener, SensorEventListener {
    //音视频开关
    boolean micMuted = false;
    /**
     * Each press of the speaker button flips it and passes the new value to setSpeaker, so the
     * first press sends false.
     */
    boolean speakerOn = true;

    private Handler handler;
    /**
     * Created on accept by startCallTimer and cancelled in onDestroy.
     */
    private Timer callTimer;
    private TextView timerText;


    private View callLayout;//通话接听状态页面
    private View surfaceLayout;//正在视频通话页面
    private ImageView muteButton;//静音
    private ImageView narrowButton;//窗口缩小切换到语音通话界面
    private ImageView speakerButton;//扬声器开关
    private Button screenShareButton;//屏幕共享按钮
    private boolean screenSharing = false;
    private Vibrator vibrator;
    private MediaPlayer ringPlayer;
    /**
     * Seconds elapsed since accept; it is incremented only on the timer's thread.
     */
    private int callDuration;
    private AVChatSurfaceViewRenderer largeSurface;
    private AVChatCameraCapturer cameraCapturer;
    private CustomNotification callConfig;//这个是从拨打方传过来的视频通话基本信息
    /**
     * Created on the first scheduleTimeout and then reused, so cancelTimeout removes the same
     * instance that was posted.
     */
    private Runnable timeoutRunnable;
    /**
     * Kept so an earlier observer can be unregistered before a new one is registered, and again in
     * onDestroy.
     */
    private AVChatStateObserver avChatStateObserver;

    /**
     * 不再自动登录时结束通话
     */
    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // When the SDK reports that it will not log in again by itself, ringing stops, the
            // room is left and the screen closes.
            if (code.wontAutoLogin()) {
                setRinging(false);
                leaveChannel();//退出通话
                finish();
            }
        }
    };

    private void initHandler() {
        // Bound to the main looper, so the ring timeout runs finish on the UI thread.
        handler = new Handler(getMainLooper());
    }

    private void readCallConfig() {
        // Must run before anything that reads callConfig: the location loop, the cancel
        // notification, and the room join and leave all dereference it.
        callConfig = (CustomNotification) getIntent().getSerializableExtra("KEY_CALL_CONFIG");
    }

    private void onCallFailed(int code, Throwable e) {
        // e is null for SDK error codes, so the toast then shows null. finish leads to onDestroy,
        // which leaves the room.
        ToastUtil.showMsg(TeamAVChatActivity.this, "视频连接失败--code:" + code + "  e:" + e);
        finish();
    }

    /**
     * Called only after onJoinedChannel reports 200, so the local camera renders into largeSurface
     * once the channel is joined.
     */
    private void startLocalPreview() {
        //设置本地预览画布
        AVChatManager.getInstance().setupLocalVideoRender(largeSurface, false, 0);
        AVChatManager.getInstance().startVideoPreview();
    }

    private void startCall() {
        joinRtcRoom();
    }

    //发送位置信息
    private Handler locationHandler=new Handler();
    Runnable locationRunnable=new Runnable() {
        @Override
        public void run() {
            sendLocationMessage();
            // The first run happens on the thread from startLocationThread. From then on this
            // re-post repeats the send about every 1000 ms until onDestroy removes it.
            locationHandler.postDelayed(this, 1000);
        }
    };


    private void sendLocationMessage(){
        JSONObject jsonObject=new JSONObject();
        try {
            if(myLocationOverlay!=null&&myLocationOverlay.getCurrentPoint()!=null)
            {
                // The overlay point holds degrees multiplied by one million as integers, so
                // 36123456 becomes 36.123456.
                double x=myLocationOverlay.getCurrentPoint().getLatitudeE6()*1.0/1000000;
                double y=myLocationOverlay.getCurrentPoint().getLongitudeE6()*1.0/1000000;

                // Longitude is sent under x and latitude under y, each as a decimal string.
                jsonObject.put("x", String.valueOf(y));
                jsonObject.put("y", String.valueOf(x));
                jsonObject.put("mAzimuthDeg",String.valueOf(azimuthDegrees));
            }
            else
            {
                // Until a point exists, both coordinates are sent as "0" while the heading stays
                // current.
                jsonObject.put("x", String.valueOf(0));
                jsonObject.put("y", String.valueOf(0));
                jsonObject.put("mAzimuthDeg",String.valueOf(azimuthDegrees));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent as a P2P text message to the caller's account on every tick. callConfig must
        // already be set, which onCreate ensures by reading it before it starts the loop.
        IMMessage message= MessageBuilder.createTextMessage(callConfig.getFromAccount(), SessionTypeEnum.P2P, jsonObject.toString());
        NIMClient.getService(MsgService.class).sendMessage(message,false);
    }

    private void playRingtone() {
        // Avoids restarting a player that is already sounding when ringing is requested again.
        if (!ringPlayer.isPlaying()) {
            ringPlayer.start();
        }
    }

    private void updateScreenShareButton() {
        if (screenSharing) {
            screenShareButton.setText("关闭屏幕共享");
        } else {
            screenShareButton.setText("开启屏幕共享");
        }
    }

    // 发起屏幕录制请求
    private void requestScreenCapture() {
        Log.i("haha", "requestScreenCapture: ");
        // The result comes back in onActivityResult under the same code, 10000.
        startActivityForResult(createScreenCaptureIntent2(this), 10000);
    }

    private void sendCallCancelNotification() {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(callConfig.getFromAccount());
        notification.setSessionType(SessionTypeEnum.P2P);
        // Sent only from the refuse button, as a custom notification with content "1" addressed to
        // the caller's account rather than as a chat message.
        notification.setContent("1");
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    // 停止预览并离开音视频房间
    private void leaveChannel() {
        // All three steps share one try, so a throwing step skips the later ones, but no exception
        // leaves this method. It runs from logout and lost login, and again from onDestroy, so it
        // can run twice for one activity.
        try {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().leaveRoom2(callConfig.getContent(), null);
            AVChatManager.getInstance().disableRtc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 来电响铃
     */
    private void setRinging(boolean on) {
        if (on) {
            if (ringPlayer == null) {
                // Created lazily and released when ringing stops, so the next ring creates a fresh
                // player.
                ringPlayer = MediaPlayer.create(TeamAVChatActivity.this, R.raw.avchat_ring);
            }
            ringPlayer.setLooping(true);
            playRingtone();

            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);//获取系统震动服务
                // Android reads this as wait 100 ms, vibrate 2000 ms, then alternating 100 ms
                // pauses and 3000 ms buzzes; repeat index 0 loops the pattern until cancel.
                long[] pattern = {100, 2000, 100, 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000,
                        100, 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000};   // 停止 开启 停止 开启
                vibrator.vibrate(pattern, 0);  //从下标0开始循环震动
            }
        } else {
            // Only a player that is playing is stopped, released and cleared.
            if (ringPlayer != null && ringPlayer.isPlaying()) {
                ringPlayer.stop();
                ringPlayer.release();
                ringPlayer = null;
            }
            if (vibrator != null) {
                vibrator.cancel();
            }
        }
    }

    /**
     * 开始响铃
     */
    private void startRinging() {
        setRinging(true);
        // Ringing and the timeout start together in onCreate. Accept or refuse must call
        // cancelTimeout, or the activity closes 45 seconds after it opened.
        scheduleTimeout();
    }

    private void scheduleTimeout() {
        if (timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {

                @Override
                public void run() {
                    setRinging(false);
                    finish();
                }
            };
        }
        // 45 * 1000 gives 45000 ms of unanswered ringing before ringing stops and the screen
        // finishes.
        handler.postDelayed(timeoutRunnable, 45 * 1000);
    }

    // 加入频道
    private void joinRtcRoom() {
        // RTC and video are enabled before the capturer is set and the room is joined.
        AVChatManager.getInstance().enableRtc();
        AVChatManager.getInstance().enableVideo();

        cameraCapturer = AVChatVideoCapturerFactory.createCameraCapturer(false);
        AVChatManager.getInstance().setupVideoCapturer(cameraCapturer);

        // 设置音视频状态回调
        if (avChatStateObserver != null) {
            AVChatManager.getInstance().observeAVChatState(avChatStateObserver, false);
        }
        avChatStateObserver = new NoOpAVChatObserver() {
            @Override
            public void onJoinedChannel(int i, String s, String s1, int i2) {
                // 200 means the channel was joined; any other code is shown as a failure and
                // closes the screen.
                if (i == 200) { // 成功加入channel
                    startLocalPreview();
                } else {
                    onCallFailed(i, null);
                }
            }

            @Override
            public void onUserJoined(String s) {

            }

            @Override
            public void onUserLeave(String account, int event) {
                // Only the account that sent the call config ends the call by leaving; other
                // members can leave without effect here.
                if (callConfig.getFromAccount().equals(account))//如果是发起方离开，则挂断通话
                    finish();
            }


            @Override
            public void onReportSpeaker(Map<String, Integer> map, int totalVolume) {
                //音量回调
            }
        };
        AVChatManager.getInstance().observeAVChatState(avChatStateObserver, true);

        // 设置音视频参数
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FIXED_CROP_RATIO, 4);

        // 加入音视频房间
        AVChatManager.getInstance().joinRoom2(callConfig.getContent(), AVChatType.VIDEO, new AVChatCallback<AVChatData>() {
            // Nothing is done on success because the preview starts from onJoinedChannel.
            @Override
            public void onSuccess(AVChatData avChatData) {

            }

            @Override
            public void onFailed(int code) {
                onCallFailed(code, null);
            }

            @Override
            public void onException(Throwable exception) {
                // -1 marks an exception rather than an SDK error code.
                onCallFailed(-1, exception);
            }
        });
    }

    // 设置屏幕录制源
    @TargetApi(21)
    private void startScreenCapture(Intent intent) {
        Log.i("haha", "startScreenCapture: ");

        // Builds a capturer from the MediaProjection granted in data and installs it in place of
        // the camera. cameraCapturer is kept so restoreCameraCapturer can switch back.
        AVChatScreenCapturer mScreenCapturer = (AVChatScreenCapturer) AVChatVideoCapturerFactory
                .createScreenVideoCapturer(intent, new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        super.onStop();
                    }
                });
        boolean setupVideoCapturer = AVChatManager.getInstance().setupVideoCapturer(mScreenCapturer);
        // The preview is restarted so the new source renders; both results are only logged.
        boolean b = AVChatManager.getInstance().startVideoPreview();

        Log.i("haha", "startScreenCapture: " + setupVideoCapturer + ", " + b);
        screenSharing = true;
        updateScreenShareButton();
    }


    private void startCallTimer() {
        callTimer = new Timer();
        // Delay 0 and period 1000 ms. A TimerTask can be scheduled only once, so a second call
        // with the same field would throw IllegalStateException.
        callTimer.schedule(callTimerTask, 0, 1000);
        timerText.setText("00:00");
    }

    // 恢复摄像头采集
    private void restoreCameraCapturer() {
        // Reinstalls the capturer created in joinRtcRoom, so it relies on the room having been
        // joined.
        AVChatManager.getInstance().setupVideoCapturer(cameraCapturer);
    }

    /**
     * 通话计时
     */
    private TimerTask callTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so the text update is posted to the UI thread. For
            // example, 125 seconds gives minute 2 and second 5, shown as 02:05.
            callDuration++;
            final int minutes = callDuration / 60;
            final int seconds = callDuration % 60;
            final String timeText = String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerText.setText(timeText);
                }
            });
        }
    };

    /**
     * Back does nothing, so the screen closes only through refuse, logout, timeout, lost login, a
     * failed join or the caller leaving.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    /**
     * 设置窗口唤醒相关标志
     */
    private void setWindowWakeFlags() {
        // Lets an arriving call wake the device and show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON   // 保持屏幕常亮
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD   // 解除锁屏
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON    // 点亮屏幕
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);    // 锁屏可以显示
    }

    private void initViews() {
        callLayout = findViewById(R.id.team_avchat_call_layout);
        surfaceLayout = findViewById(R.id.team_avchat_surface_layout);

        View refuseButton = (ImageView) findViewById(R.id.refuse);
        View receiveButton = (ImageView) findViewById(R.id.receive);
        largeSurface = (AVChatSurfaceViewRenderer) findViewById(R.id.large_surface);
        // The timer text lives inside the call layout, so it is looked up there.
        timerText = (TextView) surfaceLayout.findViewById(R.id.timer_text);

        View switchCameraButton = (ImageView) findViewById(R.id.video_switch_camera);
        muteButton = (ImageView) findViewById(R.id.avchat_video_mute);
        narrowButton = (ImageView) findViewById(R.id.iv_video_narrow);
        speakerButton = (ImageView) findViewById(R.id.avchat_video_record);

        View logoutButton = (ImageView) findViewById(R.id.avchat_video_logout);


        refuseButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);

        switchCameraButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        narrowButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        screenShareButton = (Button) findViewById(R.id.btn_screenshare);
        // Sets the first label from screenSharing, which starts false.
        updateScreenShareButton();
        // 添加屏幕共享按钮点击监听器，在点击时调用 requestScreenCapture() 方法
        screenShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("haha", "btn_screenShare onClick: ");
                // Starting asks the system for capture consent first; stopping switches straight
                // back to the camera without a prompt.
                if (!screenSharing) {
                    requestScreenCapture();
                } else {
                    restoreCameraCapturer();
                    screenSharing = false;
                    updateScreenShareButton();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Refusal cancels the timeout and notifies the caller. Ringing is stopped by onDestroy
            // after finish.
            case R.id.refuse:
                cancelTimeout();
                sendCallCancelNotification();

                finish();
                break;
            case R.id.receive:
                setRinging(false);//停止振动及响铃
                // Cancelling here keeps the 45-second finish from ending an accepted call.
                cancelTimeout();
                // 接听
                callLayout.setVisibility(View.GONE);
                surfaceLayout.setVisibility(View.VISIBLE);
                startCallTimer();
                // The room is joined only once permissions are held, through onPermissionsGranted,
                // possibly after the system dialog.
                requestCallPermissions();//请求权限
                break;
            case R.id.avchat_video_mute://静音
                micMuted = !micMuted;
                //静音
                AVChatManager.getInstance().muteLocalAudio(micMuted);
                muteButton.setImageResource(micMuted ? R.drawable.video_no_sound_pressed : R.drawable.video_no_sound_normal);
                String muteTip = micMuted ? "关闭麦克风" : "打开麦克风";
                ToastUtil.showMsg(this, muteTip);
                break;
            case R.id.avchat_video_logout:
                setRinging(false);//停止振动及响铃
                // leaveChannel runs here and again in onDestroy.
                leaveChannel();
                finish();
                break;
            case R.id.avchat_video_record://设置扬声器
                speakerOn = !speakerOn;
                AVChatManager.getInstance().setSpeaker(speakerOn);//设置扬声器
                speakerButton.setImageResource(speakerOn ? R.drawable.video_speaker_normal : R.drawable.video_speaker_pressed);
                String speakerTip = speakerOn ? "打开扬声器" : "关闭扬声器";
                ToastUtil.showMsg(this, speakerTip);
                break;
            case R.id.video_switch_camera:
                // Null until the room join creates the capturer, so a press before then does
                // nothing.
                if (cameraCapturer != null) {
                    cameraCapturer.switchCamera();//切换摄像头
                }
                break;

        }

    }

    // 取消超时任务
    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    // 请求音视频通话所需权限
    private void requestCallPermissions() {
        // The SDK returns the permissions still missing; an empty list lets the call start at
        // once.
        List<String> permissions = AVChatManager.checkPermission(this);

        if (permissions.isEmpty()) { // 权限已全部获得
            onPermissionsGranted();
        } else { // 请求通话需要的权限
            String[] array = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                array[i] = permissions.get(i);
            }
            // 256 must match the value on onPermissionsGranted, which PermissionRequest2 finds by
            // reflection. No method here carries the denied or never-ask-again annotations, so a
            // refusal invokes nothing.
            PermissionRequest2.with(this)
                    .setRequestCode(256)
                    .setPermissions(array)
                    .startRequest();
        }
    }

    @TargetApi(21)
    private static Intent createScreenCaptureIntent2(Context context) {
        Log.i("haha", "createScreenCaptureIntent: ");
        MediaProjectionManager mediaProjectionManager
                = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return mediaProjectionManager.createScreenCaptureIntent();
    }

    /**
     * Called directly, or by reflection from PermissionRequest2 with request code 256, so it must
     * stay a method with no parameters.
     */
    @MethodCodeAnnotation(256)
    public void onPermissionsGranted() {
        startCall();
    }

    private void initLocation() {
        // Position comes from the overlay held by the application. The location loop starts even
        // when the overlay is null, and then sends zeros.
        curAreaEntity = app.getCurAreaEntity();
        myLocationOverlay = app.getMyLocationOverlay();
        if (myLocationOverlay != null) {
            myLocationOverlay.isReady();
            myLocationOverlay.requestRefresh();
        }
        startLocationThread();
    }

    private void initSensorsAndLocation() {
        // A sensor that is not present comes back null and is skipped at registration.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        registerSensors();

        initLocation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be set before initSensorsAndLocation, which reads the area and the overlay from
        // it.
        app = (SurveyApp) getApplication();
        ActivityCollector.addActivity(this);

        // Window flags and requestWindowFeature must come before setContentView; a feature
        // requested after content is added throws.
        setWindowWakeFlags();//设置屏幕处于唤醒状态
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.team_avchat_activity);

        // The handler and the call config must exist before startRinging and the location loop,
        // which use them.
        initHandler();
        readCallConfig();
        initViews();
        startRinging();// 开始响铃

        // Unregistered in onDestroy.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);
        //首先要初始化传感器和位置管理器
        initSensorsAndLocation();
    }

    @Override
    protected void onResume() {
        // Re-applies keep-screen-on each time the screen returns to the front.
        super.onResume();
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);

        // Covers every exit path, including refusal, where ringing is still active.
        setRinging(false);

        if (callTimer != null) {
            callTimer.cancel();
        }

        if (avChatStateObserver != null) {
            AVChatManager.getInstance().observeAVChatState(avChatStateObserver, false);
        }

        if (handler != null) {
            // Clears every pending post on the main handler, including the ring timeout.
            handler.removeCallbacksAndMessages(null);
        }
        cancelTimeout();
        leaveChannel();

        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);

        //移除消息发送线程
        locationHandler.removeCallbacks(locationRunnable);
        // The location loop was removed just above so no further ticks are queued; the sensors
        // stop here.
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("haha", "onActivityResult: " + resultCode + ", " + requestCode);
        // 10000 is the code used by requestScreenCapture, and RESULT_OK with data is needed to
        // build the projection.
        if (requestCode == 10000) {
            if (resultCode == RESULT_OK) {
                startScreenCapture(data);
            } else {
                Toast.makeText(this, "您拒绝了屏幕录制权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * =============================================权限返回==============================
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding is required for PermissionRequest2 to reach onPermissionsGranted.
        PermissionRequest2.handlePermissionResult(this, requestCode, permissions, grantResults);
    }


    /**
     * ==================================姿态传感器===============================================
     */
    private SurveyApp app;
    private LocationOverlay myLocationOverlay;
    private PubDef.AreaEntity curAreaEntity;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    private Sensor magneticSensor;
    private Sensor orientationSensor;
    /**
     * Heading in [0, 360) degrees from computeAzimuth, sent with each location message.
     */
    private double azimuthDegrees;
    /**
     * Receives the rounded orientation-sensor heading, kept apart from azimuthDegrees.
     */
    private DoubleStore azimuthStore = new DoubleStore();

    private void registerSensors() {
        // Each sensor that is present is registered at normal rate with this activity as listener;
        // all of them are unregistered in onDestroy.
        if (accelerometerSensor != null)
            sensorManager.registerListener(this, accelerometerSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        if (magneticSensor != null)
            sensorManager.registerListener(this, magneticSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        if (orientationSensor != null)
            sensorManager.registerListener(this, orientationSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
    }

    // 重力传感器读数
    private float[] gravityValues = new float[3];
    // 地磁传感器读数
    private float[] geomagneticValues = new float[3];

    private StringBuffer logBuffer = new StringBuffer();

    private void startLocationThread() {
        curAreaEntity = app.getCurAreaEntity();
        // Only the first run is on this new thread; later runs are re-posted to locationHandler.
        Thread thread = new Thread(locationRunnable);
        thread.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accelerometer and magnetic readings are copied, so the stored arrays stay independent of
        // the event object.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // 获得重力传感器的读数
            gravityValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // 获得地磁传感器的读数
            geomagneticValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            double dataS;

            dataS = event.values[0];
            // Maps 0–360 to (-180, 180]; for example, 270 becomes -90.
            if (dataS > 180)
                dataS -= 360;

            // This masks the screen size class, not the rotation. Large or extra-large screens
            // take off another 90, so -90 becomes -180.
            int screenRotation = this.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            boolean rotated = screenRotation >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            if (rotated) dataS -= 90;
            // Rounded to a whole number before storing; for example, -179.6 becomes -180.
            azimuthStore.setStoredValue(Math.round(dataS));
        }
        // Recomputed after every event of any of the three types, from the latest gravity and
        // magnetic arrays.
        azimuthDegrees = computeAzimuth();

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 计算定位方向
     */
    private double computeAzimuth() {
        float[] R = new float[9];//旋转矩阵
        float[] R2 = new float[9];//自定义旋转矩阵
        float[] values = new float[3];

        //旋转矩阵
        SensorManager.getRotationMatrix(R, null, gravityValues, geomagneticValues);
        // Puts device Z in the role of Y, the remap used for a device held upright, before the
        // azimuth is read.
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, R2);
        // values[0] is the azimuth in radians from -π to π. After conversion, adding 360 and
        // taking modulo 360 maps it to [0, 360); for example, -30 becomes 330.
        SensorManager.getOrientation(R2, values);
        // 调整坐标方向
        double degrees = (Math.toDegrees(values[0]) + 360) % 360;

        return degrees;
    }

}
