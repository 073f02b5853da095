/*
 * A RelativeLayout tile that plays one live video channel through a MediaPlayer drawn on a
 * VMSPlayerView, and swaps overlay views between the idle, loading and playing states. getPlayUrl
 * picks the channel's "IV" resource, waits for any pending background stop in stopThread, then
 * starts play and registers onErrorListener. stop and playError tear playback down, running
 * mediaPlayer.stop on a new thread kept in stopThread. The isFinish flag marks a playing tile and
 * gates voice, recording and state reporting. Touch handling depends on setInterceptTouch: when
 * on, this view takes the gestures and reports drags and double taps through
 * OnVideoControlListener; when off, events reach NullView, whose MyClickListener reports clicks
 * through OnVideoClickListener.
 */
package com.garroto.vmssdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garroto.vmssdk.Controller.RealVideoStreamController;
import com.garroto.vmssdk.Controller.TalkStreamContoller;
import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.Resource;
import com.garroto.vmssdk.R;
import com.garroto.vmssdk.bean.VideoDirection;
import com.garroto.vmssdk.impl.VMSPlayerView;
import com.garroto.vmssdk.listener.OnSnapshotListener;
import com.garroto.vmssdk.player.MediaPlayer;
import com.garroto.vmssdk.tieta.MyClickListener;
import com.garroto.vmssdk.tieta.VoiceAndAudiointerface;
import com.garroto.vmssdk.util.ACache;
import com.garroto.vmssdk.util.CommonUtil;
import com.garroto.vmssdk.util.FileUtils;
import com.garroto.vmssdk.util.LogU;
import com.garroto.vmssdk.util.NetUtils;
import com.garroto.vmssdk.util.NotifyUtils;
import com.garroto.vmssdk.util.PreferencesUtil;
import com.garroto.vmssdk.util.SDKError;
import com.garroto.vmssdk.util.SPUtils;
import com.garroto.vmssdk.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class MyVideoPlayer extends RelativeLayout implements View.OnClickListener {


    /**
     * Log tag taken from the class's simple name.
     */
    private String TAG = MyVideoPlayer.class.getSimpleName();


    /**
     * Minimum drag distance, in view coordinate units, along an axis before ACTION_MOVE picks a
     * direction. It is measured from the ACTION_DOWN point, not from the previous move event.
     */
    private static final int SWIPE_THRESHOLD = 15;
    /**
     * 是否拦截触摸
     */
    private boolean isInterceptTouch = false;

    /**
     * True from a successful getPlayUrl until stop or playError runs. OpenVoice, CloseVoice and
     * record act only while it is set, and ACTION_DOWN reports full state only while it is set.
     */
    boolean isFinish = false;
    /**
     * True between the two record calls that start and stop a recording. stop(true) refuses to
     * tear down while it is set, and playError ends the recording and clears it.
     */
    boolean isStartRecord = false;
    /**
     * Created in initView. It stores the paths of finished recordings and snapshots together with
     * mCache.
     */
    public PreferencesUtil preferencesUtil;
    FrameLayout rootView;
    ImageView selectBtn;
    ImageView progressBtn, imgManualAlarm;
    ProgressBar progress;
    ImageView recordLable;
    TextView audiolable;
    ImageView toLefttop, toTop, toRighttop, toLeft, toRight, toLeftbottom, toBottom, toRightbottom;

    CheckBox check;
    RelativeLayout checklayout;
    // 1 为辅码流，0 为主码流
    private int currentStreamType = 1;

    /**
     * The channel being shown. getPlayUrl sets it, and stop(true) and playError(true) clear it, so
     * rePlay after those calls does nothing.
     */
    private Channel camera;
    ScrollForeverTextView lableTv;
    /**
     * Created once in initPlayer and attached to videoPlayer. Every play, stop, record, talk and
     * snapshot call goes through this one instance.
     */
    MediaPlayer mediaPlayer;
    /**
     * The thread of the last background mediaPlayer.stop. getPlayUrl waits for it, so a stop never
     * runs after the play that follows it.
     */
    private Thread stopThread;
    VMSPlayerView videoPlayer;
    ImageView zoom_btn;
    List<Resource> resourceList;
    private MediaPlayer.OnTalkStartListener onTalkStartListener;
    private VoiceAndAudiointerface voiceAndAudiointerface;

    /**
     * NullView covers the video while it plays and receives taps; NullviewLp is the placeholder
     * shown while idle. getPlayUrl and the teardown methods switch between the two.
     */
    View NullView, NullviewLp;
    private Context context;// 上下文
    /**
     * Output file of the current or last recording. It is set when recording starts and checked by
     * isFileAvaliable when recording stops, in record or in stop(false).
     */
    String path;
    private ACache mCache;
    /**
     * Paths of recordings kept by record. The whole list is passed to
     * preferencesUtil.setSaveFilePath each time one is added.
     */
    @SuppressLint("InlinedApi")
    private List<String> filelList;
    /**
     * 是否全屏
     */
    private boolean isScreen = false;

    /**
     * 存储视频的id
     */
    private int videoId;

    /**
     * Every constructor stores the context and runs initView, so the layout, player and listeners
     * exist as soon as the view is built.
     */
    public MyVideoPlayer(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    /**
     * Same as the plain constructor, but also stores an id that getVideoId returns. Nothing else
     * in the class reads it.
     */
    public MyVideoPlayer(Context context, int videoId) {
        super(context);
        this.context = context;
        this.videoId = videoId;
        initView();
    }


    public MyVideoPlayer(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        initView();
    }

    public MyVideoPlayer(Context context, AttributeSet attrs,

                         int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public MyVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    /**
     * Must run after initView has found the views, since it attaches listeners to NullView,
     * imgManualAlarm and zoom_btn. Each listener acts only while onVideoClickListener is set, and
     * the click listeners also need a camera.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        videoPlayer.setMediaPlayer(mediaPlayer);
        // MyClickListener tells single taps from double taps on the video cover. Both report the
        // channel's puid and index, so the host can tell which tile was tapped.
        NullView.setOnTouchListener(new MyClickListener(new MyClickListener.MyClickCallBack() {
            @Override
            public void doubleClick() {
                if (onVideoClickListener != null) {
                    if (camera != null) {
                        onVideoClickListener.onQucheckListener(camera.getPuid(), camera.getIndex());
                        Log.e(TAG, "onClick: 双击的puid: " + camera.getPuid() + " 名称：" + camera.getName() + " index: " + camera.getIndex());
                    }
                }
            }

            @Override
            public void oneClick() {
                if (onVideoClickListener != null) {
                    if (camera != null) {
                        onVideoClickListener.oncheckListener(camera.getPuid(), camera.getIndex());
                        Log.e(TAG, "onClick: 点击的puid: " + camera.getPuid() + " 名称：" + camera.getName() + " index: " + camera.getIndex());
                    }
                }
            }
        }));
        // Passes the whole Channel to the host, not just its puid and index.
        imgManualAlarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onVideoClickListener != null) {
                    if (camera != null) {
                        onVideoClickListener.onManualAlarm(camera);
                        Log.e(TAG, "onClick-----------: 手动报警的puid: " + camera.getPuid() + " 名称：" + camera.getName() + " index: " + camera.getIndex());
                    }
                }
            }
        });

        // isScreen only flips while a listener is set. The new value is passed on, so the host
        // decides how to enter or leave full screen.
        zoom_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View p1) {
                if (onVideoClickListener != null) {
                    Log.e(TAG, "onClick: onVideoClickListener");
                    isScreen = !isScreen;
                    onVideoClickListener.onZoomScreen(isScreen);
                }
            }
        });
    }

    /**
     * Inflates layout_video into this view, finds the child views, and wires the click handlers
     * before creating the player. directImages is already filled by its field initializer at this
     * point, because field initializers run before any constructor body.
     */
    private void initView() {


        mCache = ACache.get(context);
        // filelList has no initializer, so on first construction it is null and gets created here.
        if (filelList == null) {
            filelList = new ArrayList<String>();
        } else {
            filelList.clear();
        }

        LayoutInflater.from(getContext()).inflate(R.layout.layout_video, this);
        rootView = findViewById(R.id.rootView);
        selectBtn = (ImageView) findViewById(R.id.select_btn);
        progressBtn = (ImageView) findViewById(R.id.progress_btn);
        progress = (ProgressBar) findViewById(R.id.progress);
        recordLable = (ImageView) findViewById(R.id.record_lable);
        audiolable = (TextView) findViewById(R.id.audio_lable);
        toLefttop = (ImageView) findViewById(R.id.to_lefttop);
        toTop = (ImageView) findViewById(R.id.to_top);
        toRighttop = (ImageView) findViewById(R.id.to_righttop);
        toLeft = (ImageView) findViewById(R.id.to_left);
        toRight = (ImageView) findViewById(R.id.to_right);
        toLeftbottom = (ImageView) findViewById(R.id.to_leftbottom);
        toBottom = (ImageView) findViewById(R.id.to_bottom);
        toRightbottom = (ImageView) findViewById(R.id.to_rightbottom);
        lableTv = (ScrollForeverTextView) findViewById(R.id.lable_tv);
        imgManualAlarm = (ImageView) findViewById(R.id.imgManualAlarm);
        zoom_btn =  findViewById(R.id.zoom_btn);

        checklayout = (RelativeLayout) findViewById(R.id.checklayout);
        check = (CheckBox) findViewById(R.id.check);

        videoPlayer = (VMSPlayerView) findViewById(R.id.vp_player);

        NullView = findViewById(R.id.Nullview);
        NullviewLp = findViewById(R.id.NullviewLp);
        selectBtn.setOnClickListener(this);
        progress.setOnClickListener(this);
        progressBtn.setOnClickListener(this);
        // The order here does not matter. directImages is only walked in ACTION_UP to hide every
        // arrow.
        directImages.add(toTop);
        directImages.add(toBottom);
        directImages.add(toLeft);
        directImages.add(toRight);
        directImages.add(toLefttop);
        directImages.add(toLeftbottom);
        directImages.add(toRighttop);
        directImages.add(toRightbottom);

        preferencesUtil = new PreferencesUtil(context);
        initPlayer();
    }

    /**
     * On each configuration change, such as a rotation, the tile's layout params are set to fill
     * the parent in both width and height.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

    }

    /**
     * Shared click handler for selectBtn, progress and progressBtn, told apart by view id.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.select_btn) {

            if (onVideoClickListener != null) {
                onVideoClickListener.onSelectListener();
            }
            LogU.log(getClass().getSimpleName(), "加号点击");
        } else if (id == R.id.progress_btn) {
            if (onVideoClickListener != null) {
                onVideoClickListener.onProgressListener();
            } else {
                rePlay();
            }
            LogU.log(getClass().getSimpleName(), "重连条点击");
        } else if (id == R.id.progress) {
            LogU.log(getClass().getSimpleName(), "缓存条点击");
        }
    }

    public ProgressBar getProgress() {
        return progress;
    }


    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    /**
     * Needs a camera already set, because it reads its resources. Talk starts on the first
     * resource whose type is "OA". The talk listener is kept so stopAudio can unregister it.
     * isAudioing is not changed here; the caller sets it through setAudioing.
     */
    public void onAudio(MediaPlayer.OnTalkStartListener onTalkStartListener) {
        resourceList = Arrays.asList(this.camera.getResources());
        Resource resource = null;
        for (Resource e : resourceList) {
            if ("OA".equals(e.getType())) {
                resource = e;
                break;
            }
        }
        // With no "OA" resource, a toast is shown and no talk starts.
        if (resource == null) {
            ToastUtil.showToast("没有OA资源通道");
        } else {
            this.onTalkStartListener = onTalkStartListener;
            mediaPlayer.registerTalkLisenter(onTalkStartListener);
            mediaPlayer.startTalk(new TalkStreamContoller(resource));
        }

    }

    public void setVoiceAndAudiointerface(VoiceAndAudiointerface voiceAndAudiointerface) {
        this.voiceAndAudiointerface = voiceAndAudiointerface;
    }


    /**
     * The eight arrow images, filled in initView. ACTION_UP uses the list to hide them all.
     */
    List<ImageView> directImages = new ArrayList<>();

    public Channel getCamera() {
        return camera;
    }

    public void setCamera(Channel camera) {
        this.camera = camera;
    }

    @Override
    public FrameLayout getRootView() {
        return rootView;
    }

    /**
     * Shows the loading bar, then plays the first resource of type "IV". If the channel has no
     * such resource, nothing plays and the loading bar stays up. Calling it again, through rePlay
     * or the stream fallback in onErrorListener, replaces the stream on the same mediaPlayer.
     */
    public void getPlayUrl(Channel camera) {

        showProgress(true);
        Log.d("getPlayUrl", camera.getPuid() + "------------" + camera.getIndex() + "----------" + camera.getNodeIndex());

        // This is a reference comparison. A different Channel object goes back to stream type 1,
        // while replaying the same object keeps the type that onErrorListener may have lowered to
        // 0.
        if (this.camera != camera) {
            currentStreamType = 1;
        }
        this.camera = camera;
        Log.d("camera", camera.toString());
        Resource[] r = camera.getResources();
        // The loop breaks after the first "IV" match, so at most one stream starts per call.
        for (Resource resource : r) {

            if ("IV".equals(resource.getType())) {
                Log.d("getResources", resource.getPuid() + "--------" + resource.getType() + "---------" + resource.getIndex());
                RealVideoStreamController RealVideoStreamController = new RealVideoStreamController(resource, currentStreamType);
                videoPlayer.setVisibility(VISIBLE);
                progressBtn.setVisibility(GONE);
                progress.setVisibility(GONE);
                selectBtn.setVisibility(GONE);
                NullviewLp.setVisibility(GONE);
                NullView.setVisibility(VISIBLE);
                // Waits on the UI thread for the last background mediaPlayer.stop to finish before
                // the new controller is set.
                if (stopThread != null) {
                    try {
                        stopThread.join();
                    } catch (InterruptedException e) {
                        LogU.log(getClass().getSimpleName(), e);
                    }
                }
                // The controller carries the resource and currentStreamType, which selects the
                // stream for this play.
                mediaPlayer.setVideoSteamController(RealVideoStreamController);// 设置码流
                mediaPlayer.play();
                // Carries the current voice setting into the new stream, so a replay keeps sound
                // on or off as before.
                mediaPlayer.enableAudio(isOpenVoice);
                // isFinish is set right after play() is called, not when the first frame arrives.
                // mediaPlayer.isPlaying is what record and screenShot check for a live picture.
                isFinish = true;
                lableTv.setText(this.camera.getName());
                // Registered on every play. The teardown paths and the fallback in onErrorListener
                // unregister it first.
                mediaPlayer.registerErrorListener(onErrorListener);
                break;
            }
        }
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    /**
     * Time of the last ACTION_DOWN, used for double-tap detection in onTouchEvent. cur_time is the
     * current down and temp_time the one before it.
     */
    private long cur_time = 0;
    private long temp_time = 0;

    /**
     * Touch point of the last ACTION_DOWN. ACTION_MOVE measures drag distances from it.
     */
    private float mLastMotionX;
    private float mLastMotionY;

    public void setInterceptTouch(boolean interceptTouch) {
        isInterceptTouch = interceptTouch;
    }

    /**
     * Returning isInterceptTouch takes the whole gesture away from the child views while control
     * mode is on. The same flag asks the parent not to intercept, so an enclosing scroller cannot
     * take the drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        //告诉parent完成 ACTION_DOWN的处理
        requestParentDisallowInterceptTouchEvent(isInterceptTouch);

        return isInterceptTouch;
    }

    /**
     * Consumes the event stream only while isInterceptTouch is true. Otherwise it returns false on
     * ACTION_DOWN, and the later move and up events of that gesture do not arrive here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ViewGroup.requestDisallowInterceptTouchEvent also passes the request up the parent
        // chain, so it holds for every ancestor for this gesture.
        requestDisallowInterceptTouchEvent(isInterceptTouch);


        float x = event.getX();
        float y = event.getY();
        // Signed drag distances from the down point, filled only in ACTION_MOVE.
        float newLastMotionX = 0;//记录每次移动X轴的压点
        float newLastMotionY = 0;//记录每次移动Y轴的压点
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture measures its drag from its own down point.
                mLastMotionX = x;
                mLastMotionY = y;
                cur_time = System.currentTimeMillis();
                // Two downs less than 200 ms apart while intercepting count as a double tap. For
                // example, a down at 1000 and another at 1150 fires onQuitControlListener.
                // temp_time starts at 0, so the first down after construction does not trigger it.
                if ((cur_time - temp_time) < 200 && isInterceptTouch) {
                    if (onVideoControlListener != null) {
                        onVideoControlListener.onQuitControlListener();
                        Log.e(TAG, "onClick: 双击按下  isFinish是 " + isFinish);
                    }
                }
                // Updated on every down, so three quick downs fire the quit callback twice.
                temp_time = cur_time;
                LogU.log(getClass().getSimpleName(), "按下");
                Log.e(TAG, "onClick: 按下  isFinish是 " + isFinish);

                // While playing, each down reports the current voice, recording and talk flags to
                // the host, so its buttons match this tile.
                if (isFinish) {
                    if (isOpenVoice()) {
                        if (voiceAndAudiointerface != null) {
                            voiceAndAudiointerface.voice(true);
                        }
                    } else {
                        if (voiceAndAudiointerface != null) {
                            voiceAndAudiointerface.voice(false);
                        }
                    }
                    if (isStartRecord()) {
                        if (voiceAndAudiointerface != null) {
                            voiceAndAudiointerface.reod(true);
                        }
                    } else {
                        if (voiceAndAudiointerface != null) {
                            voiceAndAudiointerface.reod(false);
                        }
                    }
                    if (isAudioing()) {
                        if (voiceAndAudiointerface != null) {
                            voiceAndAudiointerface.audio(true);
                        }
                    } else {
                        if (voiceAndAudiointerface != null) {
                            voiceAndAudiointerface.audio(false);
                        }
                    }
                } else {
                    // When not playing, all three states are reported off, but only if neither
                    // voice nor talk is still on.
                    if (!isOpenVoice() && !isAudioing()) {
                        if (voiceAndAudiointerface != null) {
                            voiceAndAudiointerface.voice(false);
                            voiceAndAudiointerface.audio(false);
                        }

                        if (voiceAndAudiointerface != null) {
                            voiceAndAudiointerface.reod(false);
                        }
                    }
                }
                break;

            // Release, cancel and outside all end a gesture the same way. They act only if
            // ACTION_MOVE picked a direction.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // The direction is sent on release, with onDirectListener immediately followed by
                // onStopDirectListener.
                if (videoDirection != null) {
                    if (videoDirection != null) {
                        showDirect(true, videoDirection);
                        if (onVideoControlListener != null) {
                            Log.e("SWIPE_THRESHOLD tion=", videoDirection.name() + "------" + onVideoControlListener);
                            onVideoControlListener.onDirectListener(videoDirection);
                        }
                    }

                    // The arrows are hidden only while a control listener is set.
                    if (onVideoControlListener != null) {
                        onVideoControlListener.onStopDirectListener(videoDirection);
                        Log.e("SWIPE_THRESHOLD ******", ":ACTION_UP::::" + directImages.size());
                        for (int i = 0; i < directImages.size(); i++) {
                            Log.e(TAG, "onTouchEvent: ACTION_UP");
                            directImages.get(i).setVisibility(GONE);
                        }
                    }

                    // showDirect(false, ...) shows the released direction's arrow again on model
                    // type 1, or hides all eight for other model types.
                    showDirect(false, videoDirection);
                    // Cleared so that a tap with no drag in the next gesture sends no direction.
                    videoDirection = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Directions are computed only for channels with model type 1. For any other
                // channel, or with no channel, videoDirection stays null and release sends
                // nothing.
                if (camera != null && camera.getModelType() == 1) {
                    // upDistance works out to y minus the down y. It is positive when the finger
                    // moves down the screen, and that is mapped to Top below.
                    newLastMotionY = mLastMotionY - y;
                    float upDistance = -newLastMotionY;


                    // leftDistance works out to the down x minus x. It is positive when the finger
                    // moves left, and that is mapped to Right below.
                    newLastMotionX = x - mLastMotionX;
                    float leftDistance = -newLastMotionX;


                    //绝对值
                    float absX = Math.abs(leftDistance);
                    float absY = Math.abs(upDistance);
                    // ratio is used only inside the absX > SWIPE_THRESHOLD branch. There absX is
                    // above 15, so the division cannot be by zero.
                    float ratio = absY / absX;


                    //左右
                    if (absX > SWIPE_THRESHOLD) {
                        // A mostly horizontal drag, with ratio from 0 to 0.5. For example, a down
                        // at (100,100) and a move to (70,105) gives leftDistance 30, upDistance 5
                        // and ratio of about 0.17, which selects Right.
                        if (ratio <= 0.5 && ratio >= 0) {
                            if (leftDistance > 0) {
                                Log.e("SWIPE_THRESHOLD===", absX + "-" + ratio);
                                videoDirection = VideoDirection.Right;
                                // This code runs only for model type 1, so this check and the
                                // matching Left and Top checks set the arrow to GONE.
                                if (camera.getModelType() == 2) {
                                    toRight.setVisibility(VISIBLE);
                                } else {
                                    toRight.setVisibility(GONE);
                                }

                            } else if (leftDistance < 0) {
                                Log.e("SWIPE_THRESHOLD Left===", absX + "-" + ratio);
                                videoDirection = VideoDirection.Left;
                                if (camera.getModelType() == 2) {
                                    toLeft.setVisibility(VISIBLE);
                                } else {
                                    toLeft.setVisibility(GONE);
                                }
                            }
                        } else if (ratio >= 3) {
                            // A mostly vertical drag, with ratio 3 or more. A positive upDistance,
                            // meaning the finger moved down, selects Top; a negative one selects
                            // Bottom.
                            if (upDistance > 0) {
                                videoDirection = VideoDirection.Top;
                                if (camera.getModelType() == 2) {
                                    toTop.setVisibility(VISIBLE);
                                } else {
                                    toTop.setVisibility(GONE);
                                }
                            } else if (upDistance < 0) {
                                videoDirection = VideoDirection.Bottom;

                                if (camera.getModelType() == 1) {
                                    toBottom.setVisibility(VISIBLE);

                                } else {
                                    toBottom.setVisibility(GONE);
                                }
                            }
                        } else {
                            // Ratios between 0.5 and 3 are diagonals, chosen by the two signs. For
                            // example, a down at (100,100) and a move to (70,70) gives
                            // leftDistance 30, upDistance -30 and ratio 1, which selects
                            // Right_Bottom.
                            if (ratio > 0.5 || ratio < 3) {
                                //斜向
                                if (leftDistance < 0 && upDistance < 0) {
                                    //左下
                                    videoDirection = VideoDirection.Left_Bottom;
                                    if (camera.getModelType() == 1) {
                                        toLeftbottom.setVisibility(VISIBLE);
                                    } else {
                                        toLeftbottom.setVisibility(GONE);
                                    }
                                } else if (leftDistance > 0 && upDistance > 0) {
                                    //右上
                                    videoDirection = VideoDirection.Right_Top;
                                    if (camera.getModelType() == 1) {
                                        toRighttop.setVisibility(VISIBLE);
                                    } else {
                                        toRighttop.setVisibility(GONE);
                                    }
                                } else if (leftDistance < 0 && upDistance > 0) {
                                    //左上
                                    videoDirection = VideoDirection.Left_Top;
                                    if (camera.getModelType() == 1) {
                                        toLefttop.setVisibility(VISIBLE);
                                    } else {
                                        toLefttop.setVisibility(GONE);
                                    }
                                } else if (leftDistance > 0 && upDistance < 0) {
                                    //右下
                                    videoDirection = VideoDirection.Right_Bottom;
                                    if (camera.getModelType() == 1) {
                                        toRightbottom.setVisibility(VISIBLE);
                                    } else {
                                        toRightbottom.setVisibility(GONE);
                                    }
                                }
                            }
                        }
                    } else if (absY > SWIPE_THRESHOLD) {
                        // Reached when the horizontal drag is 15 or less but the vertical one is
                        // larger. For example, a down at (100,100) and a move to (90,140) gives
                        // absY 40 and upDistance 40, which selects Top without showing an arrow.
                        if (upDistance > 0) {
                            videoDirection = VideoDirection.Top;
                        } else if (upDistance < 0) {
                            videoDirection = VideoDirection.Bottom;
                        }
                    }
                } else {
                    // Other model types only log here, so their drags send no direction.
                    Log.e("方向客户需要，反的", "方向客户需要，反的");

                }
                break;
            default:
                break;
        }


        // Returning the flag keeps the gesture here in control mode and gives it up otherwise.
        return isInterceptTouch;
    }

    /**
     * 方向显示与隐藏
     */
    private void showDirect(boolean b, VideoDirection videoDirection) {
        // Only a false argument does anything. With true, the method returns without a change.
        if (!b) {
            try {
                // A null camera or a null direction throws here; the catch below logs it, and no
                // arrow changes.
                if (camera.getModelType() == 1) {
                    Log.e(TAG, "showDirect: 设备是球机" );
                    ImageView toImg = null;
                    switch (videoDirection) {
                        case Left_Bottom:
                            toImg = toLeftbottom;
                            break;
                        case Left_Top:
                            toImg = toLefttop;
                            break;
                        case Right_Bottom:
                            toImg = toRightbottom;
                            break;
                        case Right_Top:
                            toImg = toRighttop;
                            break;
                        case Bottom:
                            toImg = toBottom;
                            break;
                        case Top:
                            toImg = toTop;
                            break;
                        case Left:
                            toImg = toLeft;
                            break;
                        case Right:
                            toImg = toRight;
                            break;
                        default:
                            return;
                    }
                    toImg.setVisibility(VISIBLE);
                } else {
                    // Model types other than 1 get every arrow hidden.
                    GoneCound();
                }
            } catch (Exception e) {
                LogU.log(getClass().getSimpleName(), e);
            }
        }

    }

    /**
     * Tears down playback. A true argument means a full close: it refuses while recording, turns
     * off voice and talk, and forgets the camera. A false argument keeps the camera for rePlay and
     * throws away a recording in progress. The player stop runs on stopThread, and the views
     * return to the idle placeholder.
     */
    public void stop(boolean b) {
        Log.i(TAG, "invoke_Stop");
        try {
            if (isFinish) {
                // A full close during a recording only shows a toast and returns, leaving playback
                // untouched.
                if (isStartRecord) {
                    if (b) {
                        ToastUtil.showToast("还有正在录制的录像没有结束");
                        return;
                    } else {
                        isStartRecord = false;
                        recordLable.setVisibility(GONE);
                        // With isDete set, isFileAvaliable deletes any non-empty recording file,
                        // so an interrupted recording is not kept. The flag is cleared afterwards
                        // in either case.
                        isDete = true;
                        if (path != null && !"".equals(path)) {
                            isFileAvaliable(path);
                        }
                        isDete = false;
                    }
                }
                recordLable.setVisibility(GONE);
                if (voiceAndAudiointerface != null) {
                    voiceAndAudiointerface.voice(false);
                    voiceAndAudiointerface.audio(false);
                    voiceAndAudiointerface.reod(false);
                }
                if (lableTv != null) {
                    lableTv.setText("");
                }

                if (mediaPlayer != null) {
                    // mediaPlayer.stop runs off the UI thread. The thread is kept so that the next
                    // getPlayUrl joins it before playing.
                    stopThread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            mediaPlayer.stop();
                        }
                    });
                    stopThread.start();
                }
                // Only a full close turns off sound and talk and drops the camera. stop(false),
                // which onErrorListener uses, keeps both for a replay.
                if (b) {
                    if (isOpenVoice) {
                        CloseVoice();
                    }
                    if (isAudioing) {
                        stopAudio();
                    }
                    camera = null;
                }
                // Cleared before the view switch, so OpenVoice, CloseVoice and record refuse until
                // the next successful getPlayUrl.
                isFinish = false;
                mediaPlayer.unregisterErrorListener(onErrorListener);
                NullviewLp.setVisibility(VISIBLE);
                NullView.setVisibility(GONE);
                videoPlayer.setVisibility(GONE);
                progressBtn.setVisibility(GONE);
                progress.setVisibility(GONE);
                selectBtn.setVisibility(VISIBLE);
                imgManualAlarm.setVisibility(GONE);
                if (isAudioing) {
                    stopAudio();
                }
            } else {
                // Not playing: the player is still stopped and the idle views restored, but voice,
                // talk and NullView are left as they are.
                if (mediaPlayer != null) {
                    stopThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.stop();
                        }
                    });
                    stopThread.start();
                }
                // A full close also forgets the camera here, so rePlay has nothing to replay.
                if (b) {
                    camera = null;
                }
                mediaPlayer.unregisterErrorListener(onErrorListener);
                NullviewLp.setVisibility(VISIBLE);
                videoPlayer.setVisibility(GONE);
                progressBtn.setVisibility(GONE);
                progress.setVisibility(GONE);
                selectBtn.setVisibility(VISIBLE);

                recordLable.setVisibility(GONE);
                imgManualAlarm.setVisibility(GONE);
            }
        } catch (Exception e) {
            LogU.log(getClass().getSimpleName(), e);
        }
    }

    /**
     * While true, isFileAvaliable deletes any existing non-empty file. stop sets it only around
     * its own check.
     */
    private boolean isDete;

    /**
     * 文件的可用性检测
     */
    private boolean isFileAvaliable(String path) {
        //判断是否存在
        File file = new File(path);
        if (file.exists()) {
            // The length in bytes is divided as a long by 1024 before widening, so any file under
            // 1024 bytes counts as 0 and is deleted. For example, 800 bytes gives 0, while 5000
            // bytes gives 4 and goes on to the checks below.
            double size = file.length() / 1024;
            if (size == 0) {
                file.delete();
                return false;
            } else {
                // During a teardown that interrupts a recording, the file is deleted whatever its
                // length.
                if (isDete) {
                    Log.e(TAG, "isFileAvaliable: 录制时播放出错删除录制视频");
                    file.delete();
                    isDete = false;
                    return false;
                } else {
                    // Files with a play time under 1000, as CommonUtil.getPlayTime reports it, are
                    // deleted and reported as failed. Only files that pass every check return
                    // true.
                    long playTime = CommonUtil.getPlayTime(path);
                    if (playTime < 1000) {
                        Log.e(TAG, "录制时间过短:" + playTime);
                        file.delete();
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } else {
            //文件不存在
            return false;
        }
    }


    /**
     * @Description 父布局请求 ViewParent 来处理这次事件
     * requestXXX这个方法调用的话，直接从View开始向父级传递（忽略自己的onTouchEvent方法）
     */
    private void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A view that is not attached has no parent, and then nothing is requested.
        final ViewParent parent = getParent();

        if (parent != null) {
            //事件拦截
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);

        }
    }

    /**
     * Hides all eight direction arrows.
     */
    public void GoneCound() {
        toTop.setVisibility(GONE);
        toBottom.setVisibility(GONE);
        toLeft.setVisibility(GONE);
        toRight.setVisibility(GONE);
        toLefttop.setVisibility(GONE);
        toLeftbottom.setVisibility(GONE);
        toRighttop.setVisibility(GONE);
        toRightbottom.setVisibility(GONE);
    }

    /**
     * Switches between the loading bar and the select button, and always hides the retry button.
     */
    public void showProgress(boolean b) {
        progress.setVisibility(b ? VISIBLE : GONE);
        selectBtn.setVisibility(!b ? VISIBLE : GONE);
        progressBtn.setVisibility(GONE);
    }

    /**
     * A true argument hides the tap cover, false shows it.
     */
    public void GoneNullView(boolean b) {
        NullView.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the video surface and hides the three overlay controls without starting playback.
     */
    public void GoneView() {
        videoPlayer.setVisibility(VISIBLE);
        progressBtn.setVisibility(GONE);
        progress.setVisibility(GONE);
        selectBtn.setVisibility(GONE);
    }

    /**
     * pause and resume pass straight to mediaPlayer with no state checks.
     */
    public void pause() {
        mediaPlayer.pause();
    }

    public void resume() {
        mediaPlayer.resume();
    }

    /**
     * Talk state flag. onAudio does not set it; callers set it through setAudioing, and stopAudio
     * clears it.
     */
    public boolean isAudioing() {
        return isAudioing;
    }

    public void setAudioing(boolean audioing) {
        isAudioing = audioing;
    }

    private boolean isAudioing = false;

    private boolean beforeVoice = false;

    public boolean isBeforeVoice() {
        return beforeVoice;
    }

    public void setBeforeVoice(boolean beforeVoice) {
        this.beforeVoice = beforeVoice;
    }


    public boolean isOpenVoice() {
        return isOpenVoice;
    }

    public void setOpenVoice(boolean openVoice) {
        isOpenVoice = openVoice;
    }

    private boolean isOpenVoice = false;

    /**
     * Has effect only while playing; otherwise it shows a toast. The field assignment and the
     * setter store the same value.
     */
    public void OpenVoice() {
        if (isFinish) {

            mediaPlayer.enableAudio(true);
            isOpenVoice = true;
            setOpenVoice(true);
        } else {
            ToastUtil.showToast("没有播放不可开关音频");
        }
    }


    /**
     * When not playing, it returns without any message and leaves isOpenVoice as it is.
     */
    public void CloseVoice() {
        if (isFinish) {
            isOpenVoice = false;
            mediaPlayer.enableAudio(false);
            setOpenVoice(false);
            Log.e(TAG, "CloseVoice: 关闭音频");

        }
    }

    /**
     * Ends a talk session and clears the flag whether or not one is running.
     */
    public void stopAudio() {
        isAudioing = false;
        // The listener is present only after onAudio has started a talk.
        if (onTalkStartListener != null) {
            mediaPlayer.unregisterTalkLisenter(onTalkStartListener);
        }
        // Called whether or not a listener was registered.
        mediaPlayer.stopTalk();
        setAudioing(false);
    }


    /**
     * Callbacks for taps and buttons on the tile. onErrocheckListener is invoked at the start of
     * playError.
     */
    public interface OnVideoClickListener {
        void onSelectListener();

        void onErrocheckListener();

        void onQucheckListener(String puid, int index);

        void oncheckListener(String puid, int index);

        void onProgressListener();

        void onManualAlarm(Channel channel);

        void onZoomScreen(boolean isScreen);
    }

    /**
     * Callbacks for control mode, used only while touch interception is on.
     */
    public interface OnVideoControlListener {
        /**
         * 快速退出
         */
        void onQuitControlListener();

        /**
         * 控制方向
         */
        void onDirectListener(VideoDirection videoDirection);

        /**
         * 停止发送控制方向
         */
        void onStopDirectListener(VideoDirection videoDirection);
    }

    private OnVideoClickListener onVideoClickListener;

    public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener) {
        this.onVideoClickListener = onVideoClickListener;
    }


    private OnVideoControlListener onVideoControlListener;

    public void setOnVideoControlListener(OnVideoControlListener onVideoControlListener) {
        this.onVideoControlListener = onVideoControlListener;
    }

    /**
     * 当前滑动的方向
     */
    private VideoDirection videoDirection;


    /**
     * Replays the last camera, keeping its current stream type. After stop(true) or
     * playError(true) the camera is null and this does nothing. Exceptions from getPlayUrl are
     * logged.
     */
    public void rePlay() {
        try {
            if (camera != null) {
                getPlayUrl(camera);
            }
        } catch (Exception e) {
            LogU.log(getClass().getSimpleName(), e);
        }
    }

    /**
     * Cleared by screenShot when a capture finishes or cannot start; callers set it through
     * setCatchPic.
     */
    private boolean isCatchPic = false;

    public boolean isCatchPic() {
        return isCatchPic;
    }

    public void setCatchPic(boolean catchPic) {
        isCatchPic = catchPic;
    }


    /**
     * Error handler for the live stream. i1 is the error code that the branches below check.
     * Stream or socket interrupts stop the tile but keep the camera for a replay. Permission
     * errors and other failures tear it down fully through playError(true), except for the
     * one-time fallback to stream type 0.
     */
    MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            Log.i(TAG, "onerr_code=" + i1);

            // Once the camera is gone, errors are ignored.
            if (camera == null) return false;

            // stop(false) keeps the camera, so a later rePlay or a tap on the retry button can
            // start it again.
            if (NotifyUtils.isReceiveStreamIntercept(i1) || NotifyUtils.isSocketIntercept(i1)) {
                stop(false);
            } else if (NetUtils.noPermission(i1)) {
                ToastUtil.showToast("实时监控未配置权限");
                playError(true);
            } else {
                // 切换辅码流失败尝试主码流播放
                if (currentStreamType == 1 &&
                        (i1 == SDKError.IC_ERROR_FUNCTION_FAILED.code()
                                || i1 == SDKError.IC_ERROR_OPERATE_FAILED.code())) {
                    // After this, the condition above no longer holds for the same Channel object,
                    // so a second failure on stream 0 goes on to playError.
                    currentStreamType = 0;
                    // getPlayUrl registers this listener again, so it is removed first to keep a
                    // single registration. The failed stream is stopped first, as play() refuses a
                    // player that still holds one.
                    mediaPlayer.unregisterErrorListener(onErrorListener);
                    mediaPlayer.stop();
                    getPlayUrl(camera);
                    return false;
                }

                // The toast uses the camera name before playError(true) clears the camera.
                ToastUtil.showToast(camera.getName() + "：获取码流失败");
                playError(true);
            }
            // Every path except the fallback hides the manual alarm button.
            imgManualAlarm.setVisibility(GONE);
            Log.e(TAG, "onError: 实时播放出错0 辅码流 错误码：" + i1);
            return false;
        }
    };


    /**
     * Teardown after a playback failure. Unlike stop, it first notifies onErrocheckListener and
     * stops any recording with mediaPlayer.stopRecord, without checking or deleting the file. A
     * true argument also clears the camera and the voice flag.
     */
    public void playError(boolean b) {
        Log.i(TAG, "invoke_Stop" + b);
        try {
            if (onVideoClickListener != null) {
                onVideoClickListener.onErrocheckListener();
            }
            // The recording is stopped before the player, which runs next on stopThread.
            if (isStartRecord) {
                isStartRecord = false;
                mediaPlayer.stopRecord();
                recordLable.setVisibility(GONE);
                Log.e(TAG, "playError: 播放出错，结束录制实时");
            }
            // isFinish is cleared before the voice check below, so the voice flag is cleared
            // directly rather than through CloseVoice, which acts only while isFinish is true.
            isFinish = false;
            recordLable.setVisibility(GONE);
            if (voiceAndAudiointerface != null) {
                voiceAndAudiointerface.voice(false);
                voiceAndAudiointerface.audio(false);
                voiceAndAudiointerface.reod(false);
            }
            if (lableTv != null) {
                lableTv.setText("");
            }

            if (mediaPlayer != null) {
                stopThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayer.stop();
                    }
                });
                stopThread.start();
            }
            // A false argument keeps the camera, so rePlay can restart the tile.
            if (b) {
                camera = null;
                if (isOpenVoice) {
                    setOpenVoice(false);
                }
            }
            mediaPlayer.unregisterErrorListener(onErrorListener);
            NullviewLp.setVisibility(VISIBLE);
            NullView.setVisibility(GONE);
            videoPlayer.setVisibility(GONE);
            progressBtn.setVisibility(GONE);
            progress.setVisibility(GONE);
            imgManualAlarm.setVisibility(GONE);
            selectBtn.setVisibility(VISIBLE);
            if (isAudioing) {
                stopAudio();
            }
        } catch (Exception e) {
            LogU.log(getClass().getSimpleName(), e);
        }
    }


    /**
     * Toggles recording; the camera argument is not read. The first call, while playing with a
     * live picture, starts writing an MP4 file named from the "name" preference, which defaults to
     * "/". The second call stops it, keeps the path only if isFileAvaliable passes, and saves it
     * to the list.
     */
    public void record(String camera) {
        String saveName = SPUtils.get(context, "name", "/").toString();
        String toast = null;
        // When not playing, the call only logs.
        if (isFinish) {
            // isFinish alone is not enough, because the player must report that it is playing
            // before a recording can start or stop.
            if (mediaPlayer.isPlaying()) {
                if (!isStartRecord) {
                    isStartRecord = true;
                    recordLable.setVisibility(VISIBLE);
                    // The path is kept in a field so that the stopping call, or stop(false), can
                    // check the same file.
                    path = FileUtils.createMP4File(saveName);
                    mediaPlayer.startRecord(path, -2);
                    toast = "开始录像";
                } else {
                    isStartRecord = false;
                    mediaPlayer.stopRecord();
                    recordLable.setVisibility(GONE);
                    // A file that fails the check has already been deleted by isFileAvaliable, and
                    // only a file that passes is added and stored.
                    if (isFileAvaliable(path)) {
                        filelList.add(path);
                        preferencesUtil.setSaveFilePath(filelList, mCache);
                        toast = "录像成功";
                    } else {
                        toast = "录像失败";
                    }
                }
                ToastUtil.showToast(toast);
            } else {
                ToastUtil.showToast("视频没有播放或者无画面");
            }

        } else {
            Log.e(TAG, "screenShot: 视频没有播放不能录制  ");
        }
    }

    public boolean isStartRecord() {
        return isStartRecord;
    }


    /**
     * Takes one or more snapshots of the live picture. The count comes from the "zp" preference:
     * "3x" gives 3, "5x" gives 5, and any other value gives 1. The results are saved and reported
     * from the callback.
     */
    public void screenShot() {
        if (mediaPlayer.isPlaying()) {
            // The stored value is cast to String, so the "zp" key must hold a string.
            String whatZp = (String) SPUtils.get(context, "zp", "");
            int zpNumber = 1;
            if (whatZp == null || "".equals(whatZp) || "1x".equals(whatZp)) {
                //1x  保持原样
                zpNumber = 1;
            } else if ("3x".equals(whatZp)) {
                zpNumber = 3;
            } else if ("5x".equals(whatZp)) {
                zpNumber = 5;
            }
            Log.e(TAG, "screenShot: 抓拍数量是： " + whatZp + "  zpnumber:  " + zpNumber);
            // The file name comes from the "name" preference, defaulting to an empty string.
            mediaPlayer.snapshot(
                    zpNumber, 100, (String) SPUtils.get(getContext(), "name", ""), new OnSnapshotListener() {

                        @Override
                        public void onSnapShot(final List<String> list, SDKError sdkError) {
                            try {
                                // Cleared as soon as the callback arrives, whether the capture
                                // succeeded or not.
                                isCatchPic = false;

                                if (list != null && list.size() > 0) {
                                    Log.i(TAG, list.get(0));
                                    // The saving and the toast are posted to the main looper
                                    // because this callback may run on another thread. The saved
                                    // list is the one passed to the callback, not filelList.
                                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            preferencesUtil.setSaveFilePath(list, mCache);
                                            Toast.makeText(context, "抓拍成功", Toast.LENGTH_SHORT).show();

                                        }
                                    });


                                } else {
                                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            Toast.makeText(context, "抓拍失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Log.e("error", e.toString());
                            }

                        }
                    }
            );

        } else {
            isCatchPic = false;
            ToastUtil.showToast("视频没有播放或者无画面");
        }
    }

}
