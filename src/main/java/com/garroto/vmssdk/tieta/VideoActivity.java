/*
 * Shows live camera video in a grid of twelve MyVideoPlayer windows held by a
 * DraggableGridViewPager, with per-window controls for sound, two-way talk, snapshots, recording,
 * closing and pan-tilt-zoom (PTZ). initData builds the views and windows, then queries the channel
 * named by the launching intent's puid and channelIndex and places it in the first empty window.
 * One selection index, selectVideoPosition, ties everything together: the bottom-bar buttons, the
 * PTZ commands and the layout switches act on the window at that index, and the bar icons are
 * redrawn from that window's state whenever the selection changes. Layout state lives in
 * curBigModel/nowModel (1, 4 or 9 windows per page) and isControlModel (single-window PTZ mode),
 * and setBigModel and setIsControlModel change them together with the grid size, page label and
 * hidden windows. PTZ actions go through a ResourceController as a start command on press or tap,
 * followed by a stop command on release or straight away.
 */
package com.garroto.vmssdk.tieta;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garroto.vmssdk.Controller.QueryController;
import com.garroto.vmssdk.Controller.ResourceController;
import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.PrePoint;
import com.garroto.vmssdk.Model.Resource;
import com.garroto.vmssdk.R;
import com.garroto.vmssdk.bean.VideoDirection;
import com.garroto.vmssdk.listener.ControlListener;
import com.garroto.vmssdk.listener.QueryChannelInfoLisenter;
import com.garroto.vmssdk.player.MediaPlayer;
import com.garroto.vmssdk.util.CommonUtil;
import com.garroto.vmssdk.util.LogU;
import com.garroto.vmssdk.util.NetUtils;
import com.garroto.vmssdk.util.SDKError;
import com.garroto.vmssdk.util.SPUtils;
import com.garroto.vmssdk.util.ScreenUtil;
import com.garroto.vmssdk.util.ToastUtil;
import com.garroto.vmssdk.widget.DraggableGridViewPager;
import com.garroto.vmssdk.widget.MyVideoPlayer;
import com.garroto.vmssdk.yzd.YzdActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频相关
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Request code sent with PERMISSIONS_STORAGE when the screenshot or record button finds
     * write-storage permission missing.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Request code sent with PERMISSIONS_RECORD_AUDIO by both talk buttons when microphone
     * permission is missing.
     */
    private static final int REQUEST_EXTERNAL_RECORD_AUDIO = 2;
    /**
     * Requested as a group when RECORD_AUDIO is not granted; the click that asked for it does
     * nothing else, so the user taps the talk button again once permission is granted.
     */
    private static String[] PERMISSIONS_RECORD_AUDIO = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Requested when WRITE_EXTERNAL_STORAGE is not granted before a screenshot or a recording; as
     * with audio, the blocked action is not run by the request itself.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code for ChannelTreeActivity; onActivityResult reads a "camera_list" result only
     * when this code comes back with non-null data.
     */
    private static final int CAMERA_REQUEST_CODE = 15;
    /**
     * Window index that the last onSelectListener asked to fill; onActivityResult compares a
     * non-OK result code with it and, on a match, plays the first returned channel in that window.
     * It starts at -1, the same value as RESULT_OK, so that value is taken by the OK branch before
     * the comparison is reached.
     */
    private int setPos = -1;
    TextView title;
    LinearLayout btnBar;
    LinearLayout controlBar;
    ImageView oneBtn;
    ImageView fourBtn;
    ImageView img_back;
    ImageView nineBtn;
    LinearLayout footerlayout;
    LinearLayout bottomBar;
    TextView tvPage;
    LinearLayout screenshotBtn;
    LinearLayout closeVoice;
    LinearLayout openVoice;
    LinearLayout audio_btn;
    LinearLayout audio_close_btn;
    LinearLayout openYt;
    LinearLayout openRod;
    LinearLayout recordBtn;
    LinearLayout cloudControlBtn;
    LinearLayout closeBtn;
    DraggableGridViewPager draggableGridViewPager;
    ImageButton moreApertureadd;
    ImageButton lowerAperture;
    ImageView        btn_ptz_right;
    private LinearLayout ll_my;
    ImageButton moreZoomadd;
    ImageButton lowerZoom;
    ImageButton moreZoomlenadd;
    ImageButton lowerZoomlen;
    private IntentFilter intentFilter;
    private NetworkChangeReceiver networkChangeReceiver;
    private AlertDialog alertDialog;
    /**
     * Channel number from the launching intent; always paired with puid when the single channel is
     * queried.
     */
    private int channelIndex;
    private int dgree;
    /**
     * Read from the "isAdmin" extra, default 0. With 0 the screen is a single window with layout
     * and selection controls hidden, and choosing a channel re-queries the intent's channel; with
     * 1 the 1/4/9 layouts work and ChannelTreeActivity is used. getCameraUrl acts on neither
     * branch for any other value.
     */
    private int isAdmin;
    ImageView iv_manage_presets;
    private String kkw;
    /**
     * Set to 1 when isAdmin is 0 and to 9 for any other value.
     */
    private int screenNumber = 1;
    /**
     * Flipped each time setBigModel actually runs its one-window branch and cleared by the four
     * and nine branches; while true, onPageSelected also moves the selection to the page index,
     * because in a 1x1 grid page n shows window n.
     */
    private boolean isOne;
    private String path;

    /**
     * 1,1 2,2 3,3
     */
    enum BigModel {
        /**
         * Windows per page: one is a 1x1 grid, four 2x2 and nine 3x3, applied through
         * setColRowCount in setBigModel.
         */
        one, four, nine
    }

    /**
     * Layout last applied by setBigModel; a request for one while this is already one returns
     * early. Starts at four; initData changes it to one for isAdmin 0.
     */
    BigModel curBigModel = BigModel.four;
    /**
     * Fixed target that setIsBigControlModel passes to setBigModel to show the selected window
     * alone.
     */
    BigModel curBigModelOne = BigModel.one;

    /**
     * Time of the latest window tap, written by onItemClick.
     */
    long curTime = 0L;
    long tempTime = 0L;

    /**
     * True while the selected window is in single-window PTZ mode. setBigModel clears it,
     * setIsControlModel sets or clears it, and onQucheckListener leaves the selection alone while
     * it is true.
     */
    boolean        isControlModel = false;
    boolean        isBigModel     = false;
    RelativeLayout rv_zoomlen;
    /**
     * Shared guard for every zoom, focus and aperture button: ACTION_DOWN sends a start command
     * only when it is false, and release sends the stop only when it is true, so pressing a second
     * button during a hold sends nothing. Leaving PTZ mode clears it.
     */
    boolean        isZoomlen      = false;
    /**
     * Flipped on each setIsBigControlModel(true) call and cleared by the four and nine layouts.
     */
    boolean        isBig          = false;//是否放大
    PopupWindow    controlPopupWindow;
    /**
     * These three views are inflated in initPopView; controlPopView1 is the one made visible when
     * PTZ mode is entered.
     */
    View           controlPopView1;    //变焦
    View           controlPopView2;    //调焦
    View           controlPopView3;    //光圈
    int width, height;
    /**
     * Last orientation passed to onConfigurationChanged; onQucheckListener ignores its event while
     * this is landscape.
     */
    int    oriation     = Configuration.ORIENTATION_PORTRAIT;
    private String puid;

    /**
     * The twelve players created in initDragView, indexed like the grid's children; onRearrange
     * swaps entries so index i keeps matching grid position i. Indices 9 to 11 are shown only in
     * the four layout, where twelve windows make three pages of four.
     */
    List<MyVideoPlayer> dataSource    = new ArrayList<MyVideoPlayer>();
    /**
     * Set to 1 once ChannelTreeActivity has returned a channel list.
     */
    int                 haveData      = 0;  //是否有查询数据
    private boolean     isPuse;
    private HomeListener mHomeListen  = null;
    private VideoDirection videoDirection = null;
    /**
     * Layout most recently requested; showPage and addChannelToPlayer read it. Unlike curBigModel
     * it is also set to one by setIsControlModel, so during PTZ mode it reads one while
     * curBigModel can still be four or nine.
     */
    private BigModel nowModel = curBigModel;
    private RelativeLayout video_head;
    /**
     * Cleared by receiver before it stops playback.
     */
    boolean needRePlay = false;

    int poi = -1;

    /**
     * Layout resource this activity supplies as its root view.
     */
    @Override
    protected int setRootViewId() {
        return R.layout.activity_video;
    }


    /**
     * Startup order matters: initView fills every view field that the later steps touch,
     * initDragView must create the windows before setBigModel walks dataSource and the grid's
     * children, and the channel query is issued last so a window exists to receive the result.
     */
    @SuppressLint({"HandlerLeak", "WrongConstant"})
    @Override
    protected void initData() {
        initView();
        isAdmin = getIntent().getIntExtra("isAdmin", 0);

        // One window for a plain user, nine for an admin.
        if (isAdmin == 0) {
            screenNumber = 1;

        } else {
            screenNumber = 9;
        }

        // Relogin flag read from preferences, default false.
        isRelogin = (boolean) SPUtils.get(getActivity(), "isRelogin", false);
        // Marks "playshi" as not playing; stopPlayVedio writes the same marker when it stops
        // everything.
        SPUtils.put(VideoActivity.this, "playshi", "未播放");

        // The "back" broadcast goes out only when a non-empty "playback" value is stored and it
        // equals the play marker compared below.
        if (SPUtils.get(VideoActivity.this, "playback", "") != null && !"".equals(SPUtils.get(VideoActivity.this, "playback", ""))) {
            kkw = (String) SPUtils.get(VideoActivity.this, "playback", "");

            if ("播放".equals(kkw)) {
                final Intent intent = new Intent();
                intent.setAction("back");

                VideoActivity.this.sendBroadcast(intent);
                Log.e(TAG, "onRestart: 接收有回放窗口播放发送广播");
            }
        }

        // 设置为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Windows are built before the pop views and before the display size is read.
        initDragView();
        initPopView();
        // Width and height in pixels of the default display when the screen opens.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // Connectivity-change filter meant for NetworkChangeReceiver, which posts 0 or 1 to
        // handler.
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
        // Registers this activity through BaseActivity.registerNotify.
        BaseActivity.registerNotify(VideoActivity.this);
        //监听Home键
        mHomeListen = new HomeListener(this);
        // On Home, every playing window that is recording gets record(path) once more, the same
        // call the stop-recording button makes, and every window in talk has talk stopped and the
        // talk icon reset. The inner isFinish test repeats the outer one.
        mHomeListen.setInterface(new HomeListener.KeyFun() {
            @Override
            public void home() {
                Log.e(TAG, "home: home键");
                for (MyVideoPlayer myVideoPlayer : dataSource) {
                    if (myVideoPlayer.isFinish()) {
                        if (myVideoPlayer.getCamera() != null && myVideoPlayer.isFinish()) {
                            if (myVideoPlayer.isStartRecord()) {
                                myVideoPlayer.record(path);
                            }
                            if (myVideoPlayer.isAudioing()) {
                                myVideoPlayer.stopAudio();
                                Log.e(TAG, "audio:点击home键关闭对讲，更换图标");
                                audio_btn.setVisibility(View.VISIBLE);
                                audio_close_btn.setVisibility(View.GONE);

                            }
                        }
                    }
                }
            }

            @Override
            public void longHome() {
                Log.e(TAG, "longHome: 长按home键");
            }

            @Override
            public void recent() {
                Log.e(TAG, "recent: //最近任务键也就是菜单键");
            }
        });
        // Wires the in-layout zoom, focus and aperture buttons that initView found.
        ptz_control();
        // For isAdmin 0 the selection, layout buttons and page label are hidden and the grid fixed
        // at 1x1. curBigModel is set to one before the call, so setBigModel takes its early return
        // and only records nowModel as one; the 1x1 grid comes from the setColRowCount line.
        if (isAdmin == 0) {
            selectBtn.setVisibility(View.INVISIBLE);
            ((View) selectBtn.getParent()).setVisibility(View.INVISIBLE); // its word goes with it
            btnBar.setVisibility(View.INVISIBLE);
            tvPage.setVisibility(View.INVISIBLE);
            curBigModel = BigModel.one;
            draggableGridViewPager.setColRowCount(1, 1);
            setBigModel(curBigModel);

        }
        // The savePath extra is kept in preferences under "name".
        SPUtils.put(getActivity(), "name", getIntent().getStringExtra("savePath"));
        puid = getIntent().getStringExtra("puid");
        channelIndex = getIntent().getIntExtra("channelIndex", 0);
        // Asks for the intent's channel; the answer lands in the first empty window through
        // addChannelToPlayer.
        TestSingleChannel(puid, channelIndex);
    }


    /**
     * Finds every control in the layout and routes its clicks to onClick. Must run before any
     * other setup, since later steps dereference these fields.
     */
    public void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        btnBar = (LinearLayout) findViewById(R.id.btn_bar);
        btnBar.setOnClickListener(this);
        controlBar = (LinearLayout) findViewById(R.id.control_bar);
        controlBar.setOnClickListener(this);
        oneBtn = (ImageView) findViewById(R.id.one_btn);
        oneBtn.setOnClickListener(this);
        fourBtn = (ImageView) findViewById(R.id.four_btn);
        fourBtn.setOnClickListener(this);
        nineBtn = (ImageView) findViewById(R.id.nine_btn);
        nineBtn.setOnClickListener(this);
        screenshotBtn = (LinearLayout) findViewById(R.id.screenshot_btn);
        screenshotBtn.setOnClickListener(this);
        closeVoice = (LinearLayout) findViewById(R.id.closeVoice);
        closeVoice.setOnClickListener(this);
        openVoice = (LinearLayout) findViewById(R.id.openVoice);
        openVoice.setOnClickListener(this);
        openYt = (LinearLayout) findViewById(R.id.openYt);
        openYt.setOnClickListener(this);
        openRod = (LinearLayout) findViewById(R.id.openRod);
        openRod.setOnClickListener(this);
        audio_btn = (LinearLayout) findViewById(R.id.audio_btn);
        audio_btn.setOnClickListener(this);
        audio_close_btn = (LinearLayout) findViewById(R.id.audio_close_btn);
        audio_close_btn.setOnClickListener(this);
        recordBtn = (LinearLayout) findViewById(R.id.record_btn);
        recordBtn.setOnClickListener(this);
        cloudControlBtn = (LinearLayout) findViewById(R.id.cloud_control_btn);
        cloudControlBtn.setOnClickListener(this);

        closeBtn = (LinearLayout) findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        bottomBar.setOnClickListener(this);
        tvPage = (TextView) findViewById(R.id.page);
        tvPage.setOnClickListener(this);

        draggableGridViewPager = (DraggableGridViewPager) findViewById(R.id.draggird);
        draggableGridViewPager.setOnClickListener(this);
        footerlayout = (LinearLayout) findViewById(R.id.footerlayout);
        footerlayout.setOnClickListener(this);
        selectBtn = (ImageView) findViewById(R.id.select_btn);
        selectBtn.setOnClickListener(this);

        btn_ptz_right = (ImageView) findViewById(R.id.btn_ptz_right);
        btn_ptz_right.setOnClickListener(this);
        iv_manage_presets = (ImageView) findViewById(R.id.iv_manage_presets);
        iv_manage_presets.setOnClickListener(this);
        lowerZoomlen = (ImageButton) findViewById(R.id.lowerZoomlen);
        lowerZoomlen.setOnClickListener(this);
        rv_zoomlen = (RelativeLayout) findViewById(R.id.rv_zoomlen);
        rv_zoomlen.setOnClickListener(this);
        moreZoomlenadd = (ImageButton) findViewById(R.id.moreZoomlenadd);
        moreZoomlenadd.setOnClickListener(this);
        lowerZoom = (ImageButton) findViewById(R.id.lowerZoom);
        lowerZoom.setOnClickListener(this);
        moreZoomadd = (ImageButton) findViewById(R.id.moreZoomadd);
        moreZoomadd.setOnClickListener(this);

        lowerAperture = (ImageButton) findViewById(R.id.lowerAperture);
        lowerAperture.setOnClickListener(this);
        moreApertureadd = (ImageButton) findViewById(R.id.moreApertureadd);
        moreApertureadd.setOnClickListener(this);

        // Direction buttons get both a click listener and a touch listener, so a tap reaches
        // onClick and a press-and-hold reaches onTouch.
        findViewById(R.id.btn_ptz_left).setOnClickListener(this);
        findViewById(R.id.btn_ptz_top).setOnClickListener(this);
        findViewById(R.id.btn_ptz_right).setOnClickListener(this);
        findViewById(R.id.btn_ptz_bottom).setOnClickListener(this);
        findViewById(R.id.btn_ptz_left_top).setOnClickListener(this);
        findViewById(R.id.btn_ptz_right_top).setOnClickListener(this);
        findViewById(R.id.btn_ptz_right_bottom).setOnClickListener(this);
        findViewById(R.id.btn_ptz_left_bottom).setOnClickListener(this);

        // onTouch returns false, so after a release the click still fires and onClick sends its
        // own start-and-stop pair as well.
        findViewById(R.id.btn_ptz_left).setOnTouchListener(this);
        findViewById(R.id.btn_ptz_top).setOnTouchListener(this);
        findViewById(R.id.btn_ptz_right).setOnTouchListener(this);
        findViewById(R.id.btn_ptz_bottom).setOnTouchListener(this);
        findViewById(R.id.btn_ptz_left_top).setOnTouchListener(this);
        findViewById(R.id.btn_ptz_right_top).setOnTouchListener(this);
        findViewById(R.id.btn_ptz_right_bottom).setOnTouchListener(this);
        findViewById(R.id.btn_ptz_left_bottom).setOnTouchListener(this);

        // ll_my is resized and video_head hidden or shown in onConfigurationChanged.
        ll_my = findViewById(R.id.ll_my);
        video_head = findViewById(R.id.video_head);

    }

    ImageView selectBtn;



    /**
     * Single dispatcher for all buttons. Most actions need selectVideoPosition >= 0 and the
     * selected window's isFinish() to be true, the state the code treats as playing; otherwise a
     * toast asks for a playing window. Voice, talk and close also need tempSelectvideoPosition to
     * equal selectVideoPosition.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        hideKeyboard(v);
        VideoDirection videoDirection;
        if (R.id.btn_ptz_left == v.getId()) {
            Log.d("btn_ptz_right ", "--------------------");
            videoDirection = VideoDirection.Left;
        } else if (R.id.btn_ptz_top == v.getId()) {
            Log.d("btn_ptz_right ", "--------------------");
            videoDirection = VideoDirection.Top;
        } else if (R.id.btn_ptz_right == v.getId()) {
            Log.d("btn_ptz_right ", "--------------------");
            videoDirection = VideoDirection.Right;
        } else if (R.id.btn_ptz_bottom == v.getId()) {
            Log.d("btn_ptz_right ", "--------------------");
            videoDirection = VideoDirection.Bottom;
        } else if (R.id.btn_ptz_left_top == v.getId()) {
            Log.d("btn_ptz_right ", "--------------------");
            videoDirection = VideoDirection.Left_Top;
        } else if (R.id.btn_ptz_right_top == v.getId()) {
            Log.d("btn_ptz_right ", "--------------------");
            videoDirection = VideoDirection.Right_Top;
        } else if (R.id.btn_ptz_right_bottom == v.getId()) {
            Log.d("btn_ptz_right ", "--------------------");
            videoDirection = VideoDirection.Right_Bottom;
        } else if (R.id.btn_ptz_left_bottom == v.getId()) {
            Log.d("btn_ptz_right ", "--------------------");
            videoDirection = VideoDirection.Left_Bottom;
        } else {
            videoDirection = null;
        }
        // A tapped direction sends a start command and at once a stop command, both for the
        // selected window's channel rather than a window tied to the button.
        if (videoDirection != null) {
            this.videoDirection = videoDirection;
            cloudControl(dataSource.get(selectVideoPosition).getCamera(), videoDirection, false);
            cloudControl(dataSource.get(selectVideoPosition).getCamera(), videoDirection, true);
        } else if (R.id.select_btn == v.getId()) {
            getCameraUrl(-1);

        } else if (R.id.one_btn == v.getId()) {
            setBigModel(BigModel.one);
        } else if (R.id.four_btn == v.getId()) {
            setBigModel(BigModel.four);
        } else if (R.id.nine_btn == v.getId()) {
            setBigModel(BigModel.nine);
        } // 打开音量
        else if (R.id.openVoice == v.getId()) {
            try {
                if (selectVideoPosition >= 0) {
                    Log.e(TAG, "onClick: 打开声音选择了第 " + selectVideoPosition + " 个窗口");
                    if (tempSelectvideoPosition == selectVideoPosition) {
                        if (!dataSource.get(selectVideoPosition).isFinish()) {
                            showShortToast("请选择一个播放中的窗口");
                            return;
                        }
                        for (MyVideoPlayer myVideoPlayer : dataSource) {
                            if (myVideoPlayer.isFinish() && myVideoPlayer.getCamera() != null) {

                                if (myVideoPlayer.isAudioing()) {
                                    showShortToast("正在对讲，不能打开音频");
                                    return;
                                }

                                if (myVideoPlayer.isOpenVoice()) {
                                    myVideoPlayer.CloseVoice();

                                    Log.e(TAG, "onClick: 关闭已经打开的音频");
                                }
                            }
                        }

                        dataSource.get(selectVideoPosition).OpenVoice();

                        Toast.makeText(this, "打开音频", Toast.LENGTH_SHORT).show();

                        openVoice.setVisibility(View.GONE);
                        closeVoice.setVisibility(View.VISIBLE);
                    } else {
                        showShortToast("请选择一个播放中的窗口");
                    }
                } else {
                    showShortToast("请选择一个播放中的窗口");
                }
            } catch (Exception e) {
                Log.e(TAG, "onClick: 打开音频按钮异常：" + e);
            }


        } // 关闭
        else if (R.id.closeVoice == v.getId()) {
            try {
                if (selectVideoPosition >= 0) {
                    Log.e(TAG, "onClick: 关闭音频选择了第 " + selectVideoPosition + " 个窗口");
                    if (tempSelectvideoPosition == selectVideoPosition) {
                        if (dataSource.get(selectVideoPosition).isFinish()) {
                            dataSource.get(selectVideoPosition).CloseVoice();
                            showShortToast("关闭音频");
                            openVoice.setVisibility(View.VISIBLE);
                            closeVoice.setVisibility(View.GONE);
                        } else {
                            showShortToast("请选择一个播放中的窗口");
                        }
                    } else {
                        showShortToast("请选择一个播放中的窗口");
                    }
                } else {
                    showShortToast("请选择一个播放中的窗口");
                }
            } catch (Exception e) {
                Log.e(TAG, "onClick:关闭音频按钮异常：" + e);
            }

        } else if (R.id.audio_close_btn == v.getId()) {
            try {
                // With permission missing the request is made and the click ends there.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            PERMISSIONS_RECORD_AUDIO,
                            REQUEST_EXTERNAL_RECORD_AUDIO
                    );
                } else {
                    if (selectVideoPosition >= 0) {
                        if (tempSelectvideoPosition == selectVideoPosition) {
                            if (dataSource.get(selectVideoPosition).isFinish()) {
                                if (dataSource.get(selectVideoPosition).isAudioing()) {
                                    dataSource.get(selectVideoPosition).setOpenVoice(dataSource.get(selectVideoPosition).isBeforeVoice());
                                    if (dataSource.get(selectVideoPosition).isBeforeVoice()) {
                                        openVoice.setVisibility(View.GONE);
                                        closeVoice.setVisibility(View.VISIBLE);
                                    } else {
                                        openVoice.setVisibility(View.VISIBLE);
                                        closeVoice.setVisibility(View.GONE);
                                    }
                                    Log.e(TAG, "onClick: 点击对讲返回的结果==" + dataSource.get(selectVideoPosition).isAudioing());
                                    dataSource.get(selectVideoPosition).stopAudio();
                                    dataSource.get(selectVideoPosition).CloseVoice();
                                    audio_btn.setVisibility(View.VISIBLE);
                                    audio_close_btn.setVisibility(View.GONE);
                                }
                            } else {
                                showShortToast("视频未播放不能操作对讲通道!");
                            }
                        } else {
                            showShortToast("请选择一个播放中的窗口");
                        }
                    } else {
                        showShortToast("请选择一个播放中的窗口");
                        Log.e(TAG, "onClick: 没有选择");
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "onClick: 对讲异常:" + e);
                e.printStackTrace();
            }
        } // 打开对讲
        else if (R.id.audio_btn == v.getId()) {
            // Talk is refused while the close-voice icon is visible, that is while a window's
            // sound is on.
            if (closeVoice.getVisibility() == View.VISIBLE) {//音频已经打开，-返回
                showShortToast("音频已打开，不能打开对讲");

                return;
            }

            // Also refused if any playing window is already in talk, so at most one talk session
            // runs at a time.
            try {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            PERMISSIONS_RECORD_AUDIO,
                            REQUEST_EXTERNAL_RECORD_AUDIO
                    );
                } else {
                    if (selectVideoPosition >= 0) {
                        if (tempSelectvideoPosition == selectVideoPosition) {
                            if (dataSource.get(selectVideoPosition).isFinish()) {
                                boolean isOpenAudio = false;
                                for (MyVideoPlayer myVideoPlayer : dataSource) {
                                    if (myVideoPlayer.isFinish() && myVideoPlayer.getCamera() != null) {
                                        if (myVideoPlayer.isAudioing()) {
                                            isOpenAudio = true;
                                            break;
                                        }
                                    }
                                }
                                if (isOpenAudio) {
                                    showShortToast("已有通道开启对讲");
                                    return;
                                }


                                // The window's current voice state is stored as beforeVoice so
                                // ending talk can restore it; the voice flag is then forced on and
                                // the voice icon reset to its open form.
                                dataSource.get(selectVideoPosition).setBeforeVoice(dataSource.get(selectVideoPosition).isOpenVoice());
                                dataSource.get(selectVideoPosition).setOpenVoice(true);
                                openVoice.setVisibility(View.VISIBLE);
                                closeVoice.setVisibility(View.GONE);
                                final MyVideoPlayer myVideoPlayer = dataSource.get(selectVideoPosition);
                                // onAudio answers through callbacks. Success shows the end-talk
                                // icon, marks the window as talking and opens voice; onStop only
                                // restores the icon; onError restores the icon and, unless the
                                // code is a missing-permission code, clears talking and closes
                                // voice.
                                myVideoPlayer.onAudio(new MediaPlayer.OnTalkStartListener() {
                                    @Override
                                    public void onStartSuccess() {
                                        showShortToast("已开启对讲通道");

                                        audio_close_btn.setVisibility(View.VISIBLE);
                                        audio_btn.setVisibility(View.GONE);

                                        myVideoPlayer.setAudioing(true);
                                        myVideoPlayer.OpenVoice();

                                    }

                                    @Override
                                    public void onStop() {
                                        showShortToast("停止对讲");
                                        audio_close_btn.setVisibility(View.GONE);
                                        audio_btn.setVisibility(View.VISIBLE);

                                    }

                                    @Override
                                    public void onError(int code) {
                                        audio_close_btn.setVisibility(View.GONE);
                                        audio_btn.setVisibility(View.VISIBLE);
                                        if (NetUtils.noPermission(code)) {
                                            showShortToast("语音未配置权限");
                                        } else {
                                            showShortToast("语音对讲：" + SDKError.getMsgByCode(code));
                                            myVideoPlayer.setAudioing(false);
                                            myVideoPlayer.CloseVoice();
                                        }
                                    }
                                });

                            } else {
                                showShortToast("请选择一个播放中的窗口");
                            }
                        } else {
                            showShortToast("请选择一个播放中的窗口");
                        }
                    } else {
                        showShortToast("请选择一个播放中的窗口");
                        Log.e(TAG, "onClick: 没有选择");
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "onClick: 对讲异常:" + e);
                audio_close_btn.setVisibility(View.GONE);
                audio_btn.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        } else if (R.id.screenshot_btn == v.getId()) {
            try {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
                } else {
                    if (selectVideoPosition >= 0) {
                        Log.e(TAG, "onClick:selectVideoPosition是 " + selectVideoPosition);
                        if (dataSource.get(selectVideoPosition).isFinish()) {
                            dataSource.get(selectVideoPosition).setCatchPic(true);
                            dataSource.get(selectVideoPosition).screenShot();
                        } else {
                            showShortToast("请选择一个播放中的窗口");
                        }
                    } else {
                        showShortToast("请选择一个播放中的窗口");
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "onClick: 抓拍异常：" + e.getMessage());
            }
        }
        // 停止录像
        else if (R.id.openRod == v.getId()) {
            try {
                if (selectVideoPosition >= 0) {
                    if (dataSource.get(selectVideoPosition).isFinish()) {
                        if (dataSource.get(selectVideoPosition).isCatchPic()) {
                            showShortToast("抓图中不可关闭播放");
                            return;
                        }
                        openRod.setVisibility(View.GONE);
                        recordBtn.setVisibility(View.VISIBLE);
                        dataSource.get(selectVideoPosition).record(path);
                        Log.e(TAG, "onClick: 录像==");
                    } else {
                        showShortToast("请选择一个播放中的窗口");
                    }
                } else {
                    showShortToast("请选择一个播放中的窗口");
                }
            } catch (Exception e) {
                Log.e(TAG, "onClick: 关闭录像按钮异常：" + e);
            }

        }
        // 开始录像
        else if (R.id.record_btn == v.getId()) {
            try {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
                } else {
                    if (selectVideoPosition >= 0) {
                        if (dataSource.get(selectVideoPosition).isFinish()) {
                            openRod.setVisibility(View.VISIBLE);
                            recordBtn.setVisibility(View.GONE);
                            dataSource.get(selectVideoPosition).record(path);
                            Log.e(TAG, "onClick: 录像==");

                        } else {
                            showShortToast("请选择一个播放中的窗口");
                        }
                    } else {
                        showShortToast("请选择一个播放中的窗口");
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "onClick: 录像异常:" + e);
                e.printStackTrace();
            }

        }
        // 关闭云台
        else if (R.id.openYt == v.getId()) {
            try {
                if (selectVideoPosition >= 0) {

                    if (dataSource.get(selectVideoPosition).isFinish()) {

                        openYt.setVisibility(View.GONE);
                        cloudControlBtn.setVisibility(View.VISIBLE);

                        boolean isShow = isPTZEnable(selectVideoPosition);

                        if (isShow) {
                            Log.e(TAG, "showDirect: 设备是球机:::" + selectVideoPosition);
                            setIsControlModel(!isControlModel, true);
                        } else {
                            Log.e(TAG, "showDirect: 设备不是球机");
                            setIsControlModel(!isControlModel, false);
                        }
                    } else {
                        showShortToast("请选择一个播放中的窗口");
                    }
                } else {
                    showShortToast("请选择一个播放中的窗口");
                }
            } catch (Exception e) {
                Log.e(TAG, "onClick: 云台按钮异常：" + e);
            }

        } // 打开云台
        else if (R.id.cloud_control_btn == v.getId()) {
            try {
                if (selectVideoPosition >= 0) {
                    if (dataSource.get(selectVideoPosition).isFinish()) {
                        openYt.setVisibility(View.VISIBLE);
                        cloudControlBtn.setVisibility(View.GONE);

                        boolean isShow = isPTZEnable(selectVideoPosition);

                        if (isShow) {
                            Log.e(TAG, "showDirect: 设备是球机:::" + selectVideoPosition);
                            setIsControlModel(!isControlModel, true);
                        } else {
                            Log.e(TAG, "showDirect: 设备不是球机");
                            setIsControlModel(!isControlModel, false);
                        }
                    } else {
                        showShortToast("请选择一个播放中的窗口");
                    }
                } else {
                    showShortToast("请选择一个播放中的窗口");
                }
            } catch (Exception e) {
                Log.e(TAG, "onClick: 云台按钮异常：" + e);
            }
        } // 关闭视频按钮
        else if (R.id.close_btn == v.getId()) {
            try {
                Log.e(TAG, "onClick: 关闭 此时的 selectVideoPosition是：" + selectVideoPosition);

                if (selectVideoPosition >= 0 && selectVideoPosition == tempSelectvideoPosition) {
                    if (dataSource.get(selectVideoPosition).isFinish()) {
                        //录像中
                        if (dataSource.get(selectVideoPosition).isStartRecord()) {
                            showShortToast("还有正在录制的录像没有结束！");
                            return;
                        }
                        if (dataSource.get(selectVideoPosition).isAudioing()) {
                            showShortToast("请先关闭语音对讲！");
                            return;
                        }

                        if (dataSource.get(selectVideoPosition).isCatchPic()) {
                            showShortToast("抓图中不可关闭播放");
                            return;
                        }
                        // The channel is read before stop(true) runs, and that reference is what
                        // finds the cached entry.
                        Channel closedChannel = dataSource.get(selectVideoPosition).getCamera();
                        dataSource.get(selectVideoPosition).stop(true);

                        // The cached real-play entry matching the closed window's channel, by puid
                        // and channel index, is removed.
                        tempList = (ArrayList<Channel>) preferencesUtil.getRealPlaying(mCache);

                        // Only the first entry with the same puid and index is removed; e.g.
                        // cached entries for one puid at indexes 0 and 1, closing index 1 leaves
                        // index 0 cached. A null channel skips the loop.
                        for (int k = 0; closedChannel != null && k < tempList.size(); k++) {
                            Channel cached = tempList.get(k);
                            if (cached != null && closedChannel.getPuid().equals(cached.getPuid())
                                    && cached.getIndex() == closedChannel.getIndex()) {
                                tempList.remove(k);
                                break;
                            }
                        }
                        preferencesUtil.setRealPlaying(tempList, mCache);

                        Log.e("isControlModel", isControlModel + "----" + isBig);
                        // PTZ mode is left first so the layout reset below starts from the grid
                        // view.
                        if (isControlModel) {
                            setIsControlModel(false, false);
                        }
                        // Admins return to four windows and others to one; for isAdmin 0
                        // curBigModel is normally already one, so setBigModel only clears its
                        // flags and returns.
                        setBigModel(isAdmin == 1 ? BigModel.four : BigModel.one);

                        // Every bottom-bar icon is put back to its idle form since the closed
                        // window no longer plays.
                        if (openYt.getVisibility() == View.VISIBLE) {
                            Log.e(TAG, "voice: 云台是开的，更换图标");
                            cloudControlBtn.setVisibility(View.VISIBLE);
                            openYt.setVisibility(View.GONE);

                        }
                        if (openRod.getVisibility() == View.VISIBLE) {
                            Log.e(TAG, "voice: 录像是开的，更换图标");
                            recordBtn.setVisibility(View.VISIBLE);
                            openRod.setVisibility(View.GONE);

                        }

                        if (closeVoice.getVisibility() == View.VISIBLE) {
                            Log.e(TAG, "voice: 声音打开了，更换图标");
                            openVoice.setVisibility(View.VISIBLE);
                            closeVoice.setVisibility(View.GONE);

                        }

                        if (audio_close_btn.getVisibility() == View.VISIBLE) {
                            Log.e(TAG, "audio: 对讲打开了，更换图标");
                            audio_close_btn.setVisibility(View.GONE);
                            audio_btn.setVisibility(View.VISIBLE);

                        }
                    } else {
                        showShortToast("请选择一个播放中的窗口");
                    }
                } else {
                    showShortToast("请选择一个播放中的窗口");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onClick: 关闭按钮异常：" + e);
            }

        }
        // 打开预置点管理
        else if (R.id.iv_manage_presets == v.getId()) {
            Intent intent = new Intent(getActivity(), YzdActivity.class);
            intent.putExtra("channel", dataSource.get(selectVideoPosition).getCamera());
            startActivityForResult(intent, 33);
        } else if (R.id.img_back == v.getId()) {
            onBackPressed();
        }
    }

    /**
     * Redraws the bottom-bar icons from window position. While the window is in talk, the voice
     * icon shows the open form and the talk icon the end form whatever the voice flag says;
     * otherwise voice follows isOpenVoice and talk shows the start form. Recording follows
     * isStartRecord in both cases.
     */
    private void setVoiceTalkShow(int position) {
// 弹窗按钮切换声音
        if (dataSource.get(position).isAudioing()) {
            Log.e(TAG, "audio: 对讲打开了，更换图标");
            audio_close_btn.setVisibility(View.VISIBLE);
            audio_btn.setVisibility(View.GONE);

            openVoice.setVisibility(View.VISIBLE);
            closeVoice.setVisibility(View.GONE);
        } else {
            if (dataSource.get(position).isOpenVoice()) {
                Log.e(TAG, "voice: 声音打开了，更换图标");
                openVoice.setVisibility(View.GONE);
                closeVoice.setVisibility(View.VISIBLE);
            } else {
                Log.e(TAG, "voice: 声音关闭了，更换图标");
                openVoice.setVisibility(View.VISIBLE);
                closeVoice.setVisibility(View.GONE);
            }


            Log.e(TAG, "audio: 对讲关闭了，更换图标");
            audio_btn.setVisibility(View.VISIBLE);
            audio_close_btn.setVisibility(View.GONE);
        }

        // 更换录像图标
        if (dataSource.get(position).isStartRecord()) {
            Log.e(TAG, "voice: 录像是开的，更换图标");
            recordBtn.setVisibility(View.GONE);
            openRod.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "voice: 录像关闭了，更换图标");
            openRod.setVisibility(View.GONE);
            recordBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Like setVoiceTalkShow but only the voice icon follows the window; talk and record icons are
     * always reset to their idle form.
     */
    private void resetBottomView(int position) {
// 弹窗按钮切换声音
        if (dataSource.get(position).isOpenVoice()) {
            Log.e(TAG, "voice: 声音打开了，更换图标");
            openVoice.setVisibility(View.GONE);
            closeVoice.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "voice: 声音关闭了，更换图标");
            openVoice.setVisibility(View.VISIBLE);
            closeVoice.setVisibility(View.GONE);
        }


        Log.e(TAG, "audio: 对讲关闭了，更换图标");
        audio_btn.setVisibility(View.VISIBLE);
        audio_close_btn.setVisibility(View.GONE);


        Log.e(TAG, "voice: 录像关闭了，更换图标");
        recordBtn.setVisibility(View.VISIBLE);
        openRod.setVisibility(View.GONE);

    }

    /**
     * Applies a 1, 4 or 9 window layout: grid size, layout-button images, window backgrounds and
     * null-view state, then highlights the selected window, moves to the page holding it and
     * refreshes the page label. Also clears isBigModel and isControlModel and records nowModel
     * before anything else.
     */
    private void setBigModel(BigModel nowModel) {
        isBigModel = false;
        isControlModel = false;
        this.nowModel = nowModel;
        // Asking for one while one is already applied stops here, after the flags and nowModel
        // have been updated.
        if (curBigModel == nowModel && curBigModel == BigModel.one) {
            return;
        }
        switch (nowModel) {
            case one:
                // isOne flips rather than being set, so it reflects how many times this branch has
                // run.
                isOne = !isOne;
                Log.e(TAG, "selectVideoPosition:   " + nowModel + "   " + selectVideoPosition);
                // With no selection, window 0 becomes selected and the icons are redrawn for it.
                if (selectVideoPosition == -1) {
                    Log.e(TAG, "setBigModel: selectVideoPosition=-1 直接点的1状态 没有选择窗口 默认为第一个");
                    selectVideoPosition = 0;
                    tempSelectvideoPosition = 0;
                    setVoiceTalkShow(0);
                }
                this.draggableGridViewPager.setColRowCount(1, 1);
                oneBtn.setImageResource(R.mipmap.ic_one_selected);
                fourBtn.setImageResource(R.mipmap.ic_four_unselected);
                nineBtn.setImageResource(R.mipmap.ic_nine_unselected);
                // A window whose channel has online flag -10 gets GoneNullView(false) here and
                // GoneNullView(true) in the four and nine layouts; every other window with a
                // channel gets the opposite.
                for (int i = 0; i < dataSource.size(); i++) {
                    this.draggableGridViewPager.getChildAt(i).setBackgroundResource(R.color.gray);
                    if (dataSource.get(i).getCamera() != null) {
                        if (dataSource.get(i).getCamera().getOnlineFlag() == -10) {
                            Log.e(TAG, "setBigModel: 正在播放 消失  " + dataSource.get(i).getCamera().getName());
                            dataSource.get(i).GoneNullView(false);
                        } else {
                            Log.e(TAG, "setBigModel: 没有播放  显示  ");
                            dataSource.get(i).GoneNullView(true);
                        }
                    }
                }
                break;
            case four:
                isOne = false;
                this.draggableGridViewPager.setColRowCount(2, 2);
                oneBtn.setImageResource(R.mipmap.ic_one_unselected);
                fourBtn.setImageResource(R.mipmap.ic_four_selected);
                nineBtn.setImageResource(R.mipmap.ic_nine_unselected);
                isBig = false;
                // tempList must be non-null here, since its size is written to the log.
                Log.e(TAG, "setBigModel:回到 4 " + isControlModel + "   窗口是： " + selectVideoPosition + "---" + tempList.size());
                for (int i = 0; i < dataSource.size(); i++) {
                    this.draggableGridViewPager.getChildAt(i).setBackgroundResource(R.color.gray);
                    dataSource.get(i).setInterceptTouch(false);
                    dataSource.get(i).GoneCound();
                    if (dataSource.get(i).getCamera() != null) {
                        if (dataSource.get(i).getCamera().getOnlineFlag() == -10) {
                            dataSource.get(i).GoneNullView(true);
                        } else {
                            dataSource.get(i).GoneNullView(false);
                        }
                    }
                }
                break;
            case nine:
                isOne = false;
                isBig = false;
                this.draggableGridViewPager.setColRowCount(3, 3);
                oneBtn.setImageResource(R.mipmap.ic_one_unselected);
                fourBtn.setImageResource(R.mipmap.ic_four_unselected);
                nineBtn.setImageResource(R.mipmap.ic_nine_selected);
                Log.e(TAG, "setBigModel:回到 9窗口 " + isControlModel + " selectVideoPosition " + selectVideoPosition);
                // The nine layout walks only windows 0 to 8, the ones it can show.
                for (int i = 0; i < 9; i++) {
                    this.draggableGridViewPager.getChildAt(i).setBackgroundResource(R.color.gray);
                    dataSource.get(i).setInterceptTouch(false);
                    dataSource.get(i).GoneCound();
                    if (dataSource.get(i).getCamera() != null) {
                        if (dataSource.get(i).getCamera().getOnlineFlag() == -10) {
                            dataSource.get(i).GoneNullView(true);
                        } else {
                            dataSource.get(i).GoneNullView(false);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The selected window gets the red background after every window was set to gray.
        if (selectVideoPosition > -1) {
            this.draggableGridViewPager.getChildAt(selectVideoPosition).setBackgroundResource(R.color.store_red);
        }
        curBigModel = nowModel;
        // Page index is the selection divided by the page size reported by getmPageSize; with a
        // page size of 4, window 6 gives page 6 / 4 = 1.
        this.draggableGridViewPager.setCurrentItem(selectVideoPosition / this.draggableGridViewPager.getmPageSize());
        // -1 means showPage does not move the page for the one layout.
        showPage(-1);
    }

    /**
     * Enters or leaves single-window PTZ mode for the selected window. nowModel becomes one on
     * every call, even when entry is refused because the window is not playing. The method ends
     * with showPage for the selected window.
     */
    @SuppressLint("WrongConstant")
    private void setIsControlModel(boolean isControl, boolean isShow) {
        this.nowModel = BigModel.one;

        // Entering: a PTZ-capable device also shows the presets button, a fixed camera hides it
        // and has GoneCound called. Either way the layout bar is swapped for the control bar and
        // the grid shrinks to 1x1.
        if (isControl) {
            //放大的云台控制
            if (isShow) {
                if (dataSource.get(selectVideoPosition).isFinish()) {
                    showShortToast("滑动画面即可转动设备");
                    isControlModel = true;
                    iv_manage_presets.setVisibility(View.VISIBLE);
                    controlPopView1.setVisibility(View.VISIBLE);
                    Log.e(TAG, "setIsControlModel: 是球机云台当前窗口是: " + selectVideoPosition);
                    btnBar.setVisibility(View.GONE);
                    controlBar.setVisibility(View.VISIBLE);
                    tvPage.setVisibility(View.GONE);
                    this.draggableGridViewPager.setColRowCount(1, 1);
                    oneBtn.setImageResource(R.mipmap.ic_one_selected);
                    fourBtn.setImageResource(R.mipmap.ic_four_unselected);
                    nineBtn.setImageResource(R.mipmap.ic_nine_unselected);
                    // In a 1x1 grid page n holds window n, so the selection is used directly as
                    // the page index.
                    this.draggableGridViewPager.setCurrentItem(selectVideoPosition);
                    // The window takes touch input itself; the toast above tells the user to swipe
                    // the picture to turn the device.
                    dataSource.get(selectVideoPosition).setInterceptTouch(true);
                } else {
                    showShortToast("选中播放中的视频进入云台操作");
                }
            } else {
                if (dataSource.get(selectVideoPosition).isFinish()) {
                    isControlModel = true;
                    iv_manage_presets.setVisibility(View.INVISIBLE);
                    controlPopView1.setVisibility(View.VISIBLE);
                    Log.e(TAG, "setIsControlModel: 不是球机云台当前窗口是: " + selectVideoPosition);

                    btnBar.setVisibility(View.GONE);
                    controlBar.setVisibility(View.VISIBLE);
                    tvPage.setVisibility(View.GONE);

                    this.draggableGridViewPager.setColRowCount(1, 1);
                    oneBtn.setImageResource(R.mipmap.ic_one_selected);
                    fourBtn.setImageResource(R.mipmap.ic_four_unselected);
                    nineBtn.setImageResource(R.mipmap.ic_nine_unselected);
                    this.draggableGridViewPager.setCurrentItem(selectVideoPosition);

                    dataSource.get(selectVideoPosition).setInterceptTouch(true);
                    dataSource.get(selectVideoPosition).GoneCound();
                } else {
                    showShortToast("选中播放中的视频进入云台操作");
                }
            }
        } else {
            // Leaving: the layout bar and page label return only for isAdmin 1, a held zoom is
            // forgotten and the window stops intercepting touch.
            if (isAdmin == 1) {
                btnBar.setVisibility(View.VISIBLE);
                tvPage.setVisibility(View.VISIBLE);
            }
            isControlModel = false;
            isZoomlen = false;
            controlBar.setVisibility(View.GONE);
            openYt.setVisibility(View.GONE);
            cloudControlBtn.setVisibility(View.VISIBLE);
            dataSource.get(selectVideoPosition).setInterceptTouch(false);
            dataSource.get(selectVideoPosition).GoneCound();
        }
        showPage(selectVideoPosition);
    }

    /**
     * Shows the selected window alone through setBigModel(one) and returns the bars from control
     * mode to layout mode. When one is already applied, setBigModel returns early and only the
     * flags, the bars and the touch release change.
     */
    @SuppressLint("WrongConstant")
    private void setIsBigControlModel(boolean isBigControl) {
        if (isBigControl) {
            isBig = !isBig;
            isControlModel = false;
            isZoomlen = false;
            btnBar.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.GONE);
            tvPage.setVisibility(View.VISIBLE);
            this.setBigModel(curBigModelOne);

            dataSource.get(selectVideoPosition).setInterceptTouch(false);
            dataSource.get(selectVideoPosition).GoneCound();
            Log.e(TAG, "setIsBigControlModel:放大 pos窗口是：" + selectVideoPosition);
            // Same page calculation as at the end of setBigModel, repeated after the window's
            // touch state is reset.
            this.draggableGridViewPager.setCurrentItem(selectVideoPosition / this.draggableGridViewPager.getmPageSize());
        }
    }

    /**
     * Inflates the three pop views for zoom, focus and aperture and wires their buttons. These
     * button variables are local to this method and separate from the activity's fields with the
     * same names. Every handler follows one pattern: ACTION_DOWN sends a start command and swaps
     * to the pressed image, release or cancel sends the stop (status 9), waits 300 ms and swaps
     * back. Returning false leaves the event unconsumed.
     */
    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    private void initPopView() {
        controlPopView1 = LayoutInflater.from(this).inflate(R.layout.pop_zoomlen, null);
        ImageButton moreZoomlen = (ImageButton) controlPopView1.findViewById(R.id.moreZoomlen);
        ImageButton lowerZoomlen = (ImageButton) controlPopView1.findViewById(R.id.lowerZoomlen);
        ImageButton moreZoomlenadd = (ImageButton) controlPopView1.findViewById(R.id.moreZoomlenadd);
        ImageButton lowerZoomlenjc = (ImageButton) controlPopView1.findViewById(R.id.lowerZoomlenjc);

        controlPopView2 = LayoutInflater.from(this).inflate(R.layout.pop_zoom, null);
        ImageButton moreZoom = (ImageButton) controlPopView2.findViewById(R.id.moreZoom);
        ImageButton lowerZoom = (ImageButton) controlPopView2.findViewById(R.id.lowerZoom);
        ImageButton moreZoomadd = (ImageButton) controlPopView2.findViewById(R.id.moreZoomadd);
        ImageButton lowerZoomjc = (ImageButton) controlPopView2.findViewById(R.id.lowerZoomjc);

        controlPopView3 = LayoutInflater.from(this).inflate(R.layout.pop_aperture, null);
        ImageButton moreAperture = (ImageButton) controlPopView3.findViewById(R.id.moreAperture);
        ImageButton lowerAperture = (ImageButton) controlPopView3.findViewById(R.id.lowerAperture);
        ImageButton moreApertureadd = (ImageButton) controlPopView3.findViewById(R.id.moreApertureadd);
        ImageButton lowerAperturejc = (ImageButton) controlPopView3.findViewById(R.id.lowerAperturejc);

        //变焦
        moreZoomlen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_DOWN 3 变倍 + 开始");
                            makeZoomlenHttpRequest(3, 1);
                            isZoomlen = true;
                            moreZoomlen.setVisibility(View.GONE);
                            moreZoomlenadd.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_UP 3 变倍 + 停止");
                            makeZoomlenHttpRequest(3, 9);
                            isZoomlen = false;
                            try {
                                // The 300 ms sleep runs on the UI thread between the stop command
                                // and the icon restore.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            moreZoomlen.setVisibility(View.VISIBLE);
                            moreZoomlenadd.setVisibility(View.GONE);
                        }

                        break;

                }
                return false;
            }
        });
        // Zoom out: type 3, status 2.
        lowerZoomlen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_DOWN 3 变倍 - 开始");
                            makeZoomlenHttpRequest(3, 2);
                            isZoomlen = true;
                            lowerZoomlen.setVisibility(View.GONE);
                            lowerZoomlenjc.setVisibility(View.VISIBLE);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_UP 3 变倍 - 停止");
                            makeZoomlenHttpRequest(3, 9);
                            isZoomlen = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            lowerZoomlen.setVisibility(View.VISIBLE);
                            lowerZoomlenjc.setVisibility(View.GONE);
                        }


                        break;

                }
                return false;
            }
        });
        //调焦
        moreZoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_DOWN 2 变焦 + 开始");
                            makeZoomlenHttpRequest(2, 1);
                            isZoomlen = true;
                            moreZoom.setVisibility(View.GONE);
                            moreZoomadd.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:

                        if (isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_UP 2 变焦 + 停止");
                            makeZoomlenHttpRequest(2, 9);
                            isZoomlen = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            moreZoom.setVisibility(View.VISIBLE);
                            moreZoomadd.setVisibility(View.GONE);
                        }


                        break;

                }
                return false;
            }
        });
        // Focus minus: type 2, status 2.
        lowerZoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_DOWN 2 变焦 - 开始");
                            makeZoomlenHttpRequest(2, 2);
                            isZoomlen = true;
                            lowerZoom.setVisibility(View.GONE);
                            lowerZoomjc.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:

                        if (isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_UP 2 变焦 - 停止");
                            makeZoomlenHttpRequest(2, 9);
                            isZoomlen = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            lowerZoom.setVisibility(View.VISIBLE);
                            lowerZoomjc.setVisibility(View.GONE);
                        }

                        break;

                }
                return false;
            }
        });
        //光圈
        moreAperture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_DOWN 1 光圈 + 开始");
                            makeZoomlenHttpRequest(1, 1);
                            isZoomlen = true;
                            moreAperture.setVisibility(View.GONE);
                            moreApertureadd.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:

                        if (isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_UP 1 光圈 + 停止");
                            makeZoomlenHttpRequest(1, 9);
                            isZoomlen = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            moreAperture.setVisibility(View.VISIBLE);
                            moreApertureadd.setVisibility(View.GONE);
                        }


                        break;

                }
                return false;
            }
        });
        // Aperture minus: type 1, status 2.
        lowerAperture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_DOWN 1 光圈 - 开始");

                            makeZoomlenHttpRequest(1, 2);
                            isZoomlen = true;
                            lowerAperture.setVisibility(View.GONE);
                            lowerAperturejc.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:

                        if (isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_UP 1 光圈 - 停止");
                            makeZoomlenHttpRequest(1, 9);
                            isZoomlen = false;

                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            lowerAperture.setVisibility(View.VISIBLE);
                            lowerAperturejc.setVisibility(View.GONE);
                        }

                        break;

                }
                return false;

            }
        });

    }

    /**
     * 查询设备
     *
     * @param deviceCode
     */
    private void TestSingleChannel(final String deviceCode, final int channelIndex) {
        // An empty device code shows a toast and sends no query.
        if (deviceCode.isEmpty()) {
            ToastUtil.showToast("设备编码为空，请检查");
            return;
        }
        // The returned channel becomes the only entry in tempList and in the cached real-play
        // list; runOnUiThread puts the view work on the main thread.
        QueryController.querySingleChannelDetailInfo(deviceCode, channelIndex, new QueryChannelInfoLisenter() {
            @Override
            public void onChannel(int code, Channel channel) {
                Log.e("TestSingleChannel", channel.toString());

                tempList = new ArrayList<>();
                tempList.add(channel);
                preferencesUtil.setRealPlaying(tempList, mCache);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addChannelToPlayer(tempList);
                    }

                });

            }
        });
    }

    /**
     * 添加数据到播放器中
     *
     * @param tempList
     */
    private void addChannelToPlayer(List<Channel> tempList) {
        // Places each channel in the first window whose getCamera() is null when that channel is
        // reached; the labelled continue moves to the next channel after one window has been
        // chosen, so a channel never fills two windows.
        mLoop:
        for (Channel channel : tempList) {
            for (MyVideoPlayer myVideoPlayer : dataSource) {
                if (myVideoPlayer.getCamera() == null) {
                    // If the first channel in the list has no resources, the whole list is
                    // dropped.
                    if (tempList.get(0).getResources() == null) return;
                    if (channel != null) {
                        myVideoPlayer.getPlayUrl(channel);

                        // In the one layout the window's null view is hidden as soon as it gets a
                        // channel.
                        if (nowModel == BigModel.one) {
                            myVideoPlayer.GoneNullView(true);
                        }
                    }
                    continue mLoop;

                }
            }
        }
    }

    /**
     * Lists the channels already playing so the tree can mark them as chosen, then opens
     * ChannelTreeActivity for admins with the window id, or re-queries the intent's channel for
     * isAdmin 0. From onSelectListener this runs on a background thread.
     */
    private void getCameraUrl(final int videoId) {
        final List<Channel> haveSelectList = new ArrayList<>();
        for (MyVideoPlayer myVideoPlayer : dataSource) {
            if (myVideoPlayer.getCamera() != null && myVideoPlayer.isFinish()) {
                haveSelectList.add(myVideoPlayer.getCamera());
            }
        }
        if (isAdmin == 1) {
            Intent intent = new Intent(VideoActivity.this, ChannelTreeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("video_id", videoId);
            bundle.putSerializable("select_camera_id", (Serializable) haveSelectList);
            intent.putExtras(bundle);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else if (isAdmin == 0) {
            Log.e("channelIndex", channelIndex + "0------000" + puid);
            TestSingleChannel(puid, channelIndex);
        }

    }

    /**
     * Handles two results: a channel list from the tree (request code 15) and a preset from preset
     * management (request code 33). Any exception is logged and the result is dropped.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.e("onActivityResult", "-----获取列表返回-------" + requestCode + "---Intent::" + data);
            if (requestCode == CAMERA_REQUEST_CODE && data != null) {
                haveData = 1;
                // tempList must be non-null here; the cleared list is then replaced by the
                // returned "camera_list".
                tempList.clear();
                tempList = null;
                tempList = (ArrayList<Channel>) data.getExtras().getSerializable("camera_list");
                Log.e("onActivityResult", "-----获取列表返回数量-------" + tempList.size());
                if (resultCode == RESULT_OK) {
                    int number = 0;
                    // Counts playing windows among the nine that can show. If the returned
                    // channels plus those would exceed four the grid switches to nine; e.g. 3
                    // playing plus 2 chosen gives 5 and switches, 2 plus 2 stays.
                    for (int i = 0; i < 9; i++) {
                        if (dataSource.get(i).isFinish()) {
                            number++;
                        }
                    }
                    Log.e(TAG, "onActivityResult: number= " + number);
                    if (tempList.size() + number > 4) {
                        setBigModel(BigModel.nine);
                    }
                    // Channels are placed only while NetUtils.socketIntercept is -1.
                    if (NetUtils.socketIntercept == -1) {
                        addChannelToPlayer(tempList);
                    }

                } else {
                    // A result code equal to setPos names the window to fill; only the first
                    // returned channel is played there.
                    if (resultCode == setPos) {
                        Log.e("tempList==", tempList.get(0).toString() + "------------------" + resultCode);
                        dataSource.get(resultCode).getPlayUrl(tempList.get(0));
                        if (nowModel == BigModel.one) {
                            dataSource.get(resultCode).GoneNullView(true);
                        }
                    }
                }
                // The cached real-play list is appended to tempList after the result is handled.
                if ((ArrayList<Channel>) preferencesUtil.getRealPlaying(mCache) != null) {
                    tempList.addAll((ArrayList<Channel>) preferencesUtil.getRealPlaying(mCache));
                }
            } else if (requestCode == 33 && resultCode == RESULT_OK) {
                // The preset's point code is sent through the shared ptzCtrl, whose resource is
                // whichever PTZ resource was set last.
                final PrePoint prePoint = data.getParcelableExtra("prePoint");
                Log.e(TAG, ": ptzCode： " + prePoint.getnPointCode());

                // 要移动到的预置点位置序号。
                ptzCtrl.ptzFrontMoveToPresetPos(prePoint.getnPointCode(), new ControlListener() {
                    @Override
                    public void onFinish(int code) {
                        Log.e(TAG, "onFinish:  ptzFrontMoveToPresetPos返回值： " + code);
                        yzdMove(code);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "onActivityResult: 异常：" + e.getMessage());
        }


    }

    /**
     * Shows a toast only for codes other than SDKError.OK, with a separate message for a
     * missing-permission code.
     */
    private void yzdMove(int code) {
        if (code != SDKError.OK.code()) {
            if (NetUtils.noPermission(code)) {
                showShortToast("预置点未配置权限");
            } else {
                ToastUtil.showToast(VideoActivity.this, "预置点操作:" + SDKError.getMsgByCode(code));
            }
        }
    }

    /**
     * 按当前模式显示或隐藏后3个窗口并更新页码
     *
     * @param position
     */
    private void showPage(int position) {
        // Sets the page total by layout, hides or shows windows 9 to 11 and writes
        // "current/total". One: total 9, extra windows hidden, and a position above 8 jumps to
        // page 8. Four: total 3, extra windows shown. Nine: total 1, extra windows hidden, page
        // reset to 0. E.g. page 1 in four reads "2/3".
        int pageSize = draggableGridViewPager.getPageCount();

        if (nowModel == BigModel.one) {
            if (position > 8) {
                draggableGridViewPager.setCurrentItem(8, false);
            }
            pageSize = 9;
            goneLastThreeView(View.GONE);
        } else if (nowModel == BigModel.four) {
            pageSize = 3;
            goneLastThreeView(View.VISIBLE);
        } else if (nowModel == BigModel.nine) {
            pageSize = 1;

            goneLastThreeView(View.GONE);
            draggableGridViewPager.setCurrentItem(0, false);
        }
        tvPage.setText((draggableGridViewPager.getCurrentItem() + 1) + "/" + pageSize);
    }

    /**
     * Windows 9 to 11 exist only to fill the third page of the four layout.
     */
    private void goneLastThreeView(int flag) {
        dataSource.get(9).setVisibility(flag);
        dataSource.get(10).setVisibility(flag);
        dataSource.get(11).setVisibility(flag);
    }

    int selectVideoPosition     = 0; // 当前选中
    int tempSelectvideoPosition = 0; //临时选中

    /**
     * 初始化多个播放界面
     */
    private void initDragView() {
        // Wires the pager's listeners, then creates the twelve windows, hiding the last three, and
        // gives each window its video and PTZ callbacks.
        draggableGridViewPager.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.v(BaseActivity.TAG,
                        "onPageScrolled position=" + position + ", positionOffset=" + positionOffset
                                + ", positionOffsetPixels=" + positionOffsetPixels);
                // In the nine layout there is one page, so scroll animation is cleared.
                if (nowModel == BigModel.nine) {
                    draggableGridViewPager.clearAnimation();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // For isAdmin 0 the pager is pinned to page 0. Otherwise, in the one layout, the
                // page index is the window index, so the selection and icons follow the swipe.
                if (isAdmin == 0) {
                    draggableGridViewPager.setCurrentItem(0, false);
                } else {
                    if (isOne) {
                        Log.e(TAG, "是 1 状态 实时当前窗口是  " + position);
                        selectVideoPosition = position;
                        tempSelectvideoPosition = position;
                        setVoiceTalkShow(position);
                    }
                    showPage(position);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(BaseActivity.TAG, "onPageScrollStateChanged state=" + state);
            }
        });

        draggableGridViewPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(BaseActivity.TAG, "onItemClick position=" + position);
                // Windows 9 and above are ignored, so only the nine windows every layout can show
                // become selected by a tap.
                if (position > 8) {
                    return;
                }

                curTime = System.currentTimeMillis();

                selectVideoPosition = position; //当前窗口更新
                tempSelectvideoPosition = position; //临时窗口更新

                setVoiceTalkShow(position);

            }
        });
        draggableGridViewPager.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(BaseActivity.TAG, "OnItemLongClickListener position=" + position);
                return false;
            }
        });
        draggableGridViewPager.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                Log.i(BaseActivity.TAG, "OnRearrangeListener.onRearrange from=" + oldIndex + ", to=" + newIndex);
                // Swapping video ids and list entries together keeps dataSource index, window id
                // and grid position in step after a drag.
                dataSource.get(oldIndex).setVideoId(newIndex);
                dataSource.get(newIndex).setVideoId(oldIndex);
                Collections.swap(dataSource, oldIndex, newIndex);
            }
        });

        // Window i is created with id i and added to the grid in order, so grid child i and
        // dataSource entry i start out the same.
        for (int i = 0; i < 12; i++) {
            final MyVideoPlayer myVideoPlayer = new MyVideoPlayer(this, i);
            dataSource.add(myVideoPlayer);
            draggableGridViewPager.addView(myVideoPlayer);
            if (i > 8) {
                dataSource.get(i).GoneView();
            }
            final int videoId = i;
            myVideoPlayer.setOnVideoClickListener(new MyVideoPlayer.OnVideoClickListener() {
                @Override
                public void onProgressListener() {
                    // The window's progress callback restarts its own playback.
                    myVideoPlayer.rePlay();
                }

                @Override
                public void onQucheckListener(String puid, int channelIndex) {
                    // Ignored in landscape. Every visible window is set to gray, then the window
                    // whose channel matches puid and index is highlighted and its icons redrawn.
                    // Outside PTZ mode it also becomes the selection and is shown alone; in PTZ
                    // mode the selection stays.
                    if (oriation == Configuration.ORIENTATION_LANDSCAPE) {
                        return;
                    }
                    for (int i = 0; i < 9; i++) {
                        if (puid != null) {
                            draggableGridViewPager.getChildAt(i).setBackgroundResource(R.color.gray);
                            if (dataSource.get(i).getCamera() != null) {
                                if (dataSource.get(i).getCamera().getPuid().equals(puid)
                                        && dataSource.get(i).getCamera().getIndex() == channelIndex ) {
                                    Log.e(TAG, "oncheckListener: 双击点中了第 " + i + " 个");

                                    if (!isControlModel) {
                                        selectVideoPosition = i; //当前窗口更新
                                        tempSelectvideoPosition = i; //临时窗口更新
                                        setIsBigControlModel(true);
                                    }
                                    draggableGridViewPager.getChildAt(selectVideoPosition).setBackgroundResource(R.color.store_red);
                                    // 更换音量图标

                                    if (dataSource.get(i).isOpenVoice()) {
                                        Log.e(TAG, "voice: 声音打开了，更换图标");
                                        openVoice.setVisibility(View.GONE);
                                        closeVoice.setVisibility(View.VISIBLE);
                                    } else {
                                        Log.e(TAG, "voice: 声音关闭了，更换图标");
                                        openVoice.setVisibility(View.VISIBLE);
                                        closeVoice.setVisibility(View.GONE);
                                    }


                                    // 更换录像图标
                                    if (dataSource.get(i).isStartRecord()) {
                                        Log.e(TAG, "voice: 录像是开的，更换图标");
                                        openRod.setVisibility(View.VISIBLE);
                                        recordBtn.setVisibility(View.GONE);
                                    } else {
                                        Log.e(TAG, "voice: 录像关闭了，更换图标");
                                        recordBtn.setVisibility(View.VISIBLE);
                                        openRod.setVisibility(View.GONE);
                                    }

                                    // 更换对讲图标
                                    if (dataSource.get(i).isAudioing()) {
                                        Log.e(TAG, "audio: 对讲打开了，更换图标");
                                        if (audio_close_btn.getVisibility() == View.VISIBLE) {
                                            // The talk icon is already in the wanted form, so the
                                            // loop moves to the next window.
                                            continue;
                                        }
                                        audio_close_btn.setVisibility(View.VISIBLE);
                                        audio_btn.setVisibility(View.GONE);
                                    } else {
                                        Log.e(TAG, "audio: 对讲关闭了，更换图标");
                                        if (audio_btn.getVisibility() == View.VISIBLE) {
                                            continue;
                                        }
                                        audio_btn.setVisibility(View.VISIBLE);
                                        audio_close_btn.setVisibility(View.GONE);
                                    }

                                }
                            }
                        }

                    }

                }

                @Override
                public void oncheckListener(String puid, int channelIndex) {
                    // Selects and highlights the window whose channel matches puid and index and
                    // redraws the bar icons; a null puid changes nothing.
                    for (int i = 0; i < 9; i++) {
                        if (puid != null) {
                            draggableGridViewPager.getChildAt(i).setBackgroundResource(R.color.gray);
                            if (dataSource.get(i).getCamera() != null) {
                                if (dataSource.get(i).getCamera().getPuid().equals(puid)
                                        && dataSource.get(i).getCamera().getIndex() == channelIndex) {
                                    selectVideoPosition = i; //当前窗口更新
                                    tempSelectvideoPosition = i; //临时窗口更新

                                    Log.e(TAG, "oncheckListener: 单击点中了第 " + selectVideoPosition + " 个");
                                    draggableGridViewPager.getChildAt(selectVideoPosition).setBackgroundResource(R.color.store_red);
                                    // 更换音量图标
                                    setVoiceTalkShow(selectVideoPosition);
                                }

                            }
                        }

                    }
                }

                @Override
                public void onManualAlarm(Channel camera) {
                }

                @Override
                public void onZoomScreen(boolean zoomFullScreen) {
                    // Full-screen requests turn the activity to landscape and back to portrait;
                    // onConfigurationChanged then resizes the layout.
                    if (zoomFullScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                }

                @Override
                public void onSelectListener() {
                    Log.e(TAG, "myVideoPlayer.setOnVideoClickListener(): 选择 " + videoId + " 窗口");


                    // getCameraUrl runs on a new thread, and setPos is set only after it returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getCameraUrl(videoId);
                            setPos = videoId;
                        }
                    }).start();
                }

                @Override
                public void onErrocheckListener() {
                    // An error in a window leaves PTZ mode and returns every bottom-bar icon to
                    // its idle form.
                    if (isControlModel) {
                        setIsControlModel(false, false);
                    }
                    if (openYt.getVisibility() == View.VISIBLE) {
                        Log.e(TAG, "voice: 云台是开的，更换图标");
                        cloudControlBtn.setVisibility(View.VISIBLE);
                        openYt.setVisibility(View.GONE);
                    }
                    if (openRod.getVisibility() == View.VISIBLE) {
                        Log.e(TAG, "voice: 录像是开的，更换图标");
                        recordBtn.setVisibility(View.VISIBLE);
                        openRod.setVisibility(View.GONE);
                    }
                    if (closeVoice.getVisibility() == View.VISIBLE) {
                        Log.e(TAG, "voice: 声音打开了，更换图标");
                        openVoice.setVisibility(View.VISIBLE);
                        closeVoice.setVisibility(View.GONE);
                    }
                    if (audio_close_btn.getVisibility() == View.VISIBLE) {
                        Log.e(TAG, "audio: 对讲打开了，更换图标");
                        audio_close_btn.setVisibility(View.GONE);
                        audio_btn.setVisibility(View.VISIBLE);
                    }

                }
            });

            //添加云台控制listener
            myVideoPlayer.setOnVideoControlListener(new MyVideoPlayer.OnVideoControlListener() {
                @Override
                public void onDirectListener(VideoDirection videoDirection) {
                    LogU.log(getClass().getSimpleName(), "云台方向");
                    // The PTZ check uses the selected window while the command uses this window's
                    // channel.
                    if (!isPTZEnable(selectVideoPosition)) return;
                    VideoActivity.this.videoDirection = videoDirection;
                    try {
                        cloudControl(myVideoPlayer.getCamera(), videoDirection, false);
                    } catch (Exception e) {
                        LogU.log(getClass().getSimpleName(), e);
                    }
                }

                @Override
                public void onQuitControlListener() {

                }

                @Override
                public void onStopDirectListener(VideoDirection videoDirection) {
                    LogU.log(getClass().getSimpleName(), "云台停止");
                    // Sends the stop command for this window's channel, again gated on the
                    // selected window being PTZ-capable.
                    if (!isPTZEnable(selectVideoPosition)) return;
                    try {
                        cloudControl(myVideoPlayer.getCamera(), videoDirection, true);

                    } catch (Exception e) {
                        Log.e(TAG, "onStopDirectListener: " + e);
                        LogU.log(getClass().getSimpleName(), e);
                    }
                }
            });
        }


        // Initial page label from the pager's own page count.
        tvPage.setText(
                (draggableGridViewPager.getCurrentItem() + 1) + "/" + draggableGridViewPager.getPageCount());

        // 2 dp of padding around the grid, converted to pixels.
        int margin = CommonUtil.dip2px(this, 2.0F);
        draggableGridViewPager
                .setPadding(margin, margin, margin, margin);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void ptz_control() {
        moreZoomlenadd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                control_btn_mg(v);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_DOWN 3 变倍 + 开始");

                            makeZoomlenHttpRequest(3, 1);
                            isZoomlen = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_UP 3 变倍 + 停止");
                            makeZoomlenHttpRequest(3, 9);
                            isZoomlen = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        break;

                }
                return false;
            }
        });
        lowerZoomlen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                control_btn_mg(v);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_DOWN 3 变倍 - 开始");
                            makeZoomlenHttpRequest(3, 2);
                            isZoomlen = true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_UP 3 变倍 - 停止");
                            makeZoomlenHttpRequest(3, 9);
                            isZoomlen = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }


                        break;

                }
                return false;
            }
        });
        //调焦
        moreZoomadd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                control_btn_mg(v);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_DOWN 2 变焦 + 开始");
                            makeZoomlenHttpRequest(2, 1);
                            isZoomlen = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:

                        if (isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_UP 2 变焦 + 停止");
                            makeZoomlenHttpRequest(2, 9);
                            isZoomlen = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }


                        break;

                }
                return false;
            }
        });
        lowerZoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                control_btn_mg(v);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_DOWN 2 变焦 - 开始");
                            makeZoomlenHttpRequest(2, 2);
                            isZoomlen = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:

                        if (isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_UP 2 变焦 - 停止");
                            makeZoomlenHttpRequest(2, 9);
                            isZoomlen = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        break;

                }
                return false;
            }
        });
        //光圈
        moreApertureadd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                control_btn_mg(v);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_DOWN 1 光圈 + 开始");
                            makeZoomlenHttpRequest(1, 1);
                            isZoomlen = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:

                        if (isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_UP 1 光圈 + 停止");
                            makeZoomlenHttpRequest(1, 9);
                            isZoomlen = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }


                        break;

                }
                return false;
            }
        });
        lowerAperture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                control_btn_mg(v);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_DOWN 1 光圈 - 开始");

                            makeZoomlenHttpRequest(1, 2);
                            isZoomlen = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:

                        if (isZoomlen) {
                            Log.e(TAG, "onTouch: MotionEvent.ACTION_UP 1 光圈 - 停止");
                            makeZoomlenHttpRequest(1, 9);
                            isZoomlen = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        break;

                }
                return false;

            }
        });
    }

    /**
     * @param type   1 光圈 2 焦点 3 缩放
     * @param status 1 +  2 - 9 停止
     */
    private void makeZoomlenHttpRequest(int type, int status) {
        // Speed comes from the "zs" preference, default "1"; it is parsed before the try block, so
        // a non-numeric value throws from this method.
        int dgree = Integer.valueOf((String) SPUtils.get(VideoActivity.this, "zs", "1"));
        Log.i("YTZS", "" + dgree);

        Channel channel;
        try {
            channel = dataSource.get(selectVideoPosition).getCamera();
            // A fresh controller per call; when several resources have type "PTZ", the last one is
            // used.
            ResourceController ptzCtrl = new ResourceController();
            Resource[] resources = channel.getResources();
            for (int i = 0; i < resources.length; i++) {
                if ("PTZ".equals(resources[i].getType())) {
                    ptzCtrl.setResource(resources[i]);
                }
            }

            // Aperture and scale send 1 for plus and 0 for minus, focus sends 0 for plus and 1 for
            // minus; -1 stops each of them.
            if (type == 1) {
                if (status == 1) {
                    ptzCtrl.ptzApertureControl(1, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            Log.e(TAG, "myVideoPlayer.光圈控制(+)" + code);
                            cloudResult(code);
                        }
                    });
                } else if (status == 2) {
                    ptzCtrl.ptzApertureControl(0, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            Log.e(TAG, "myVideoPlayer.光圈控制(-)" + code);
                            cloudResult(code);
                        }
                    });
                } else if (status == 9) {
                    ptzCtrl.ptzApertureControl(-1, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            cloudResult(code);
                        }
                    });
                }
            } else if (type == 2) {
                if (status == 1) {
                    ptzCtrl.ptzFocusControl(0, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            Log.e(TAG, "myVideoPlayer.焦点控制(+)" + code);
                            cloudResult(code);
                        }
                    });
                } else if (status == 2) {
                    ptzCtrl.ptzFocusControl(1, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            Log.e(TAG, "myVideoPlayer.焦点控制(-)" + code);
                            cloudResult(code);
                        }
                    });
                } else if (status == 9) {
                    ptzCtrl.ptzFocusControl(-1, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            cloudResult(code);
                        }
                    });
                }
            } else if (type == 3) {
                if (status == 1) {
                    ptzCtrl.ptzScaleControl(1, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            Log.e(TAG, "myVideoPlayer.图像缩放控制(+)" + code);
                            cloudResult(code);
                        }
                    });
                } else if (status == 2) {
                    ptzCtrl.ptzScaleControl(0, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            Log.e(TAG, "myVideoPlayer.图像缩放控制(-)" + code);
                            cloudResult(code);
                        }
                    });
                } else if (status == 9) {
                    ptzCtrl.ptzScaleControl(-1, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            cloudResult(code);
                        }
                    });
                }
            }


        } catch (Exception e) {
            LogU.log(getClass().getSimpleName(), e);
            return;
        }
        channel.getResources();

    }

    /**
     * Toasts any code other than SDKError.OK, using a separate message when the code means missing
     * permission.
     */
    private void cloudResult(int code) {
        if (code != SDKError.OK.code()) {
            String text;
            if (NetUtils.noPermission(code)) {
                text = "云台控制未配置权限";
            } else {
                text = "云台操作:" + SDKError.getMsgByCode(code);
            }

            showShortToast(text);
        }
    }

    /**
     * Highlights the plus/minus pair the touched button belongs to and grays the other two pairs;
     * other ids change nothing.
     */
    private void control_btn_mg(View v) {

        if (R.id.moreZoomlenadd == v.getId() || R.id.lowerZoomlen == v.getId()
        ) {
            moreZoomlenadd.setBackgroundResource(R.drawable.btn_add);
            lowerZoomlen.setBackgroundResource(R.drawable.btn_reduce);

            moreZoomadd.setBackgroundResource(R.drawable.btn_add_gray);
            lowerZoom.setBackgroundResource(R.drawable.btn_reduce_gray);

            moreApertureadd.setBackgroundResource(R.drawable.btn_add_gray);
            lowerAperture.setBackgroundResource(R.drawable.btn_reduce_gray);

        } else if (R.id.moreZoomadd == v.getId() || R.id.lowerZoom == v.getId()) {
            moreZoomlenadd.setBackgroundResource(R.drawable.btn_add_gray);
            lowerZoomlen.setBackgroundResource(R.drawable.btn_reduce_gray);

            moreZoomadd.setBackgroundResource(R.drawable.btn_add);
            lowerZoom.setBackgroundResource(R.drawable.btn_reduce);

            moreApertureadd.setBackgroundResource(R.drawable.btn_add_gray);
            lowerAperture.setBackgroundResource(R.drawable.btn_reduce_gray);

        } else if (R.id.moreApertureadd == v.getId() || R.id.lowerAperture == v.getId()) {
            moreZoomlenadd.setBackgroundResource(R.drawable.btn_add_gray);
            lowerZoomlen.setBackgroundResource(R.drawable.btn_reduce_gray);

            moreZoomadd.setBackgroundResource(R.drawable.btn_add_gray);
            lowerZoom.setBackgroundResource(R.drawable.btn_reduce_gray);

            moreApertureadd.setBackgroundResource(R.drawable.btn_add);
            lowerAperture.setBackgroundResource(R.drawable.btn_reduce);
        }

    }


    /**
     * True only for a channel with model type 1 and a non-null resource array; as a side effect
     * ptzCtrl's resource is set to that channel's PTZ resource. It still returns true when no
     * resource has type "PTZ".
     */
    private boolean isPTZEnable(int returnPos) {
        if (dataSource.get(returnPos) == null || dataSource.get(returnPos).getCamera().getModelType() != 1) {
            return false;
        } else {
            if (dataSource.get(returnPos).getCamera().getResources() == null)
                return false;
            else {
                for (int i = 0; i < dataSource.get(returnPos).getCamera().getResources().length; i++) {
                    Resource mrs = dataSource.get(returnPos).getCamera().getResources()[i];
                    if ("PTZ".equals(mrs.getType())) {
                        ptzCtrl.setResource(mrs);
                    }
                }
                return true;
            }
        }
    }

    //  show layout 的方向控制

    private void cloudControl(Channel channel, VideoDirection videoDirection, boolean isStop) {
        // Speed comes from "zs", default 4 when empty, and is stored in the dgree field.
        if (!"".equals(SPUtils.get(this, "zs", ""))) {
            dgree = Integer.parseInt((String) SPUtils.get(this, "zs", ""));
        } else {
            dgree = 4;
        }
        Resource[] resources = channel.getResources();
        for (int i = 0; i < resources.length; i++) {
            if ("PTZ".equals(resources[i].getType())) {
                ptzCtrl.setResource(resources[i]);
            }
        }
        // The stop command is sent whatever the model type; on code 0 the selected window's
        // GoneCound is called.
        if (isStop) {
            ptzCtrl.ptzDirectControl(-1, dgree, new ControlListener() {
                @Override
                public void onFinish(int code) {
                    if (code == 0) {
                        Log.e(TAG, "onFinish: 成功停止");
                        dataSource.get(selectVideoPosition).GoneCound();
                    }
                }
            });
        } else {
            // Start commands are sent only when the selected window's channel has model type 1.
            if (dataSource.get(selectVideoPosition).getCamera().getModelType() != 1) {
                Log.e(TAG, "showDirect: 设备不是球机");
                return;
            } else {
                Log.e(TAG, "showDirect: 设备是球机:::" + selectVideoPosition);
            }
            // Direction codes: Left 0, Right 1, Bottom 2, Top 3, Left_Bottom 4, Right_Bottom 5,
            // Left_Top 6, Right_Top 7.
            switch (videoDirection) {
                case Left:
                    ptzCtrl.ptzDirectControl(0, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            cloudResult(code);
                        }
                    });
                    break;
                case Right:
                    ptzCtrl.ptzDirectControl(1, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            cloudResult(code);
                        }
                    });
                    break;
                case Top:
                    ptzCtrl.ptzDirectControl(3, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            cloudResult(code);
                        }
                    });
                    break;
                case Bottom:
                    ptzCtrl.ptzDirectControl(2, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            cloudResult(code);
                        }
                    });
                    break;
                case Left_Top:
                    ptzCtrl.ptzDirectControl(6, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            cloudResult(code);
                        }
                    });
                    break;
                case Left_Bottom:
                    ptzCtrl.ptzDirectControl(4, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            cloudResult(code);
                        }
                    });
                    break;
                case Right_Top:
                    ptzCtrl.ptzDirectControl(7, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            cloudResult(code);
                        }
                    });
                    break;
                case Right_Bottom:
                    ptzCtrl.ptzDirectControl(5, dgree, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            cloudResult(code);
                        }
                    });
                    break;
            }


        }
    }

    ResourceController ptzCtrl = new ResourceController();

    /**
     * Maps a direction button to its VideoDirection and passes the event on; other views return
     * false at once.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        VideoDirection videoDirection;
        if (R.id.btn_ptz_left == v.getId()) {
            videoDirection = VideoDirection.Left;
        } else if (R.id.btn_ptz_top == v.getId()) {
            videoDirection = VideoDirection.Top;
        } else if (R.id.btn_ptz_right == v.getId()) {
            videoDirection = VideoDirection.Right;
        } else if (R.id.btn_ptz_left_top == v.getId()) {
            videoDirection = VideoDirection.Left_Top;
        } else if (R.id.btn_ptz_right_top == v.getId()) {
            videoDirection = VideoDirection.Right_Top;
        } else if (R.id.btn_ptz_right_bottom == v.getId()) {
            videoDirection = VideoDirection.Right_Bottom;
        } else if (R.id.btn_ptz_bottom == v.getId()) {
            videoDirection = VideoDirection.Bottom;
        } else if (R.id.btn_ptz_left_bottom == v.getId()) {
            videoDirection = VideoDirection.Left_Bottom;
        } else {
            return false;
        }
        this.videoDirection = videoDirection;

        LongChangeDirection(event);
        return false;
    }


    /**
     * ACTION_DOWN starts moving the selected window's camera and ACTION_UP stops it; other actions
     * send nothing.
     */
    private void LongChangeDirection(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                System.out.println("-----------------------Left");

                cloudControl(dataSource.get(selectVideoPosition).getCamera(), videoDirection, false);

                break;
            case MotionEvent.ACTION_UP:
                cloudControl(dataSource.get(selectVideoPosition).getCamera(), videoDirection, true);
                break;
        }

    }

    /**
     * Clears the cached real-play list, hands back the saved file paths under "filepath" and
     * clears them from the cache, stops every playing window, then finishes with RESULT_OK.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        if (tempList != null) {
            tempList.clear();
            preferencesUtil.setRealPlaying(tempList, mCache);
        }
        List<String> list = preferencesUtil.getSaveFilePath(mCache);
        preferencesUtil.clearSaveFilePath(mCache);

        stopPlayVedio(true);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("filepath", (Serializable) list);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Detaches the Home-key callbacks before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        mHomeListen.setInterface(null);
        super.onDestroy();
    }


    /**
     * Leaves PTZ mode first, then stops each playing window among the first nine and resets the
     * voice and talk icons; with isSlide true "playshi" is marked as not playing.
     */
    private void stopPlayVedio(boolean isSlide) {
        if(isControlModel){
            openYt.setVisibility(View.GONE);
            cloudControlBtn.setVisibility(View.VISIBLE);

            setIsControlModel(false,false);

        }
        for (int i = 0; i < 9; i++) {
            if(dataSource.get(i).getCamera()!= null){
                if (dataSource.get(i).isFinish()) {
                    MyVideoPlayer v = dataSource.get(i);
                    v.stop(isSlide);
                    audio_btn.setVisibility(View.VISIBLE);
                    audio_close_btn.setVisibility(View.GONE);
                    openVoice.setVisibility(View.VISIBLE);
                    closeVoice.setVisibility(View.GONE);
                }
            }
        }
        if (isSlide) {
            SPUtils.put(VideoActivity.this, "playshi", "未播放");
        }

    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopPlayVedio(true);
        }
    };
    BroadcastReceiver receiver          = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            needRePlay = false;
            stopPlayVedio(true);
            Log.e(TAG, "onReceive: 接收到广播关闭实时播放");
        }
    };


    /**
     * Landscape hides the header, goes full screen and gives ll_my the whole screen. Portrait
     * restores the header and gives ll_my a height of screen height / 25, e.g. 2400 px gives 96
     * px.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogU.log("onConfigurationChanged", newConfig.orientation + "");
        oriation = newConfig.orientation;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ll_my.getLayoutParams();
            linearParams.width = ScreenUtil.getScreenWidth(this);
            linearParams.height = ScreenUtil.getScreenHeight(this);
            ll_my.setLayoutParams(linearParams);
            video_head.setVisibility(View.GONE);
            Log.e("TAG", "onConfigurationChanged:横屏 ");
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ll_my.getLayoutParams();
            linearParams.width = ScreenUtil.getScreenWidth(this);
            linearParams.height = ScreenUtil.getScreenHeight(this) / 25;
            ll_my.setLayoutParams(linearParams);
            video_head.setVisibility(View.VISIBLE);
            Log.e("TAG", "onConfigurationChanged:竖屏 ");
        }
        super.onConfigurationChanged(newConfig);

    }


    /**
     * Posts 0 to handler when an active network is available and 1 when it is missing or
     * unavailable.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    @SuppressLint("HandlerLeak") Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                int what = msg.what;
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: 异常：" + e);
            }

        }
    };
}
