/*
 * Plays one video in a VideoView, in one of three modes that onCreate picks from the intent. In
 * online preview the file is downloaded on a worker thread into SurveyApp.TEMP_PATH. A mission
 * video from Common.getMissionMedia() is MD5-checked and decrypted into TEMP_PATH, and a local
 * path is played directly. In the online and local modes an RxJava interval drives the seek bar
 * and time labels, gated by the volatile completed flag. Buttons finish, return a delete result or
 * copy the video to a save folder, and onDestroy deletes temporary copies and disposes the timer.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.DencryptUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class VideoViewActivity extends Activity {
    private SurveyApp surveyApp;
    private SeekBar seekBar;
    private VideoView videoView;
    private ImageView playButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private Context context;
    //视频地址
    private String mediaPath;
    private View operateLayout;
    private ImageView saveButton;
    private ImageView deleteButton;
    private ImageView okButton;
    private LinearLayout bottomActionLayout;
    private LinearLayout deleteLayout;
    private LinearLayout saveLayout;
    private LinearLayout backLayout;
    /**
     * Passed to the download, decrypt and copy calls and shown in failure toasts; nothing here
     * clears it, so text from one failure can remain in later messages.
     */
    private StringBuffer errorMsg = new StringBuffer();
    /**
     * True when the intent asks to fetch mediaPath from the server rather than open a local file.
     */
    private boolean onlinePreview;
    private boolean deleteSucceeded = false;
    private int requestCode;
    private MissionMedia missionMedia;
    /**
     * Holds the progress timer subscription so onDestroy can stop it.
     */
    private CompositeDisposable disposables;
    private Disposable timerDisposable;
    /**
     * Written by the completion listener and the play button and read in the timer subscriber;
     * while true the timer stops rewriting the seek bar and labels, so the full bar set on
     * completion stays until play is pressed again.
     */
    private volatile boolean completed;
    //视频缓存下来的对话框
    private ProgressDialog progressDialog;
    /**
     * Only message what == 1 is handled, and the activity finishes in every branch. On SDK 21 or
     * lower the result goes out as a broadcast carrying request_code instead of through setResult.
     * The online download runs on its own worker thread, not on this handler.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (deleteSucceeded) {
                    // 如果SDK版本不高于21，用广播发送结果
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent();
                        intent.setAction("com.leader.activity_for_result");
                        // 添加需要传递的数据
                        intent.putExtra("result_code", Activity.RESULT_OK);
                        intent.putExtra("request_code", requestCode);
                        sendBroadcast(intent);

                        finish();
                    } else {
                        ToastUtil.showMsg(VideoViewActivity.this, "删除成功！");
                        // On newer SDKs the result goes back through setResult with an empty
                        // intent, and the finish() below closes the screen.
                        Intent intent = new Intent();
                        VideoViewActivity.this.setResult(Activity.RESULT_OK, intent);
                    }
                } else {
                    ToastUtil.showMsg(VideoViewActivity.this, "删除失败！----" + errorMsg);
                }
                VideoViewActivity.this.finish();
            }
        }
    };

    /**
     * 格式化时间，一个小时及以上返回空字符串
     *
     * @param position 时间的毫秒
     */
    private String formatTime(int position) {
        String minStr;
        String secondStr;
        int second, minute;
        StringBuilder time = new StringBuilder();
        // Only an exact 0 returns here; 500 becomes 0 s below and also yields "00:00".
        if (position == 0) {
            return "00:00";
        }
        second = (position / 1000);
        if (second < 60) {
            if (second < 10) {
                secondStr = "00:0";
            } else {
                secondStr = "00:";
            }
            time.append(secondStr).append(second);
        } else {
            minute = second / 60;
            second = second % 60;
            if (minute < 60) {
                if (minute < 10) {
                    if (second < 10) {
                        time.append("0").append(minute).append(":0").append(second);
                    } else {
                        time.append("0").append(minute).append(":").append(second);
                    }
                } else {
                    if (second < 10) {
                        time.append(minute).append(":0").append(second);
                    } else {
                        time.append(minute).append(":").append(second);
                    }
                }
            } else {
                return "";
            }
        }
        return time.toString();
    }


    /**
     * Launches with no extras, so onCreate sees no path and no online flag and takes the
     * mission-media branch, and the request_code extra falls back to -1.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, VideoViewActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        ActivityCollector.addActivity(this);
        context = this;
        surveyApp = (SurveyApp) getApplication();
        disposables = new CompositeDisposable();
        // Defaults to -1 when the caller put no request_code; it is only echoed back in the
        // broadcasts used on SDK 21 or lower.
        requestCode = getIntent().getIntExtra("request_code", -1);
        mediaPath = getIntent().getStringExtra("path");
        onlinePreview = getIntent().getBooleanExtra("is_online_preview",false);
        seekBar = findViewById(R.id.seeker);
        playButton = findViewById(R.id.action_bt);
        currentTimeView = findViewById(R.id.current_time);
        totalTimeView = findViewById(R.id.total_time);
        // Returning true consumes every touch, so the user cannot drag the bar; its position only
        // follows playback through the timer and the completion listener.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        videoView = findViewById(R.id.activity_videoview_vv);
        operateLayout = findViewById(R.id.activity_videoview_operate);
        okButton = findViewById(R.id.activity_videoview_btn_ok);
        deleteButton = findViewById(R.id.activity_videoview_btn_del);
        saveButton = findViewById(R.id.activity_videoview_btn_save);
        bottomActionLayout = findViewById(R.id.bottom_action_layout);
        deleteLayout = findViewById(R.id.del_photo_real);
        saveLayout = findViewById(R.id.save_photo_real);
        backLayout = findViewById(R.id.back_photo_real);
        // Hidden by default; only the decrypted mission-video branch shows this ok/delete/save
        // strip.
        operateLayout.setVisibility(View.GONE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the player's real state rather than the icon; starting again also
                // clears completed so the timer resumes updating after the video ended.
                if (videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.play_video_icon);
                    videoView.pause();
                } else {
                    playButton.setImageResource(R.drawable.pause_video_icon);
                    videoView.start();
                    completed = false;
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                completed = true;
                // Forces the bar to its end, since the last sampled position can fall up to one
                // sample period short of the duration.
                seekBar.setProgress(seekBar.getMax());
                playButton.setImageResource(R.drawable.play_video_icon);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("haha", "onPrepared: ");
            }
        });
        // Online preview only acts when a path was given; the download runs on a plain Thread and
        // all view work after it is posted back through ThreadUtil.runOnUiThread.
        if (onlinePreview) {
            if (!TextUtils.isEmpty(mediaPath)) {
                operateLayout.setVisibility(View.GONE);
                bottomActionLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                saveLayout.setVisibility(View.GONE);
                // The dialog is created once and reused if this code runs again.
                if(progressDialog == null){
                    progressDialog = new ProgressDialog(context);
                    Common.SetProgressDialog(progressDialog,0);
                }
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The local name is the text after the last '/', so a path ending in
                        // "/v/a1.mp4" is stored as "a1.mp4" in TEMP_PATH; with no '/', lastIndexOf
                        // gives -1 and the whole path is used. onDestroy rebuilds the same name to
                        // delete it.
                        String name = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
                        boolean downloaded = surveyApp.getSurveyLogic().downloadFile(mediaPath, name, SurveyApp.TEMP_PATH, errorMsg);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                if(!downloaded){
                                    ToastUtil.showMsg(context,"视频获取失败，无法播放");
                                    finish();
                                }else {
                                    String savePath = SurveyApp.TEMP_PATH + File.separator + name;
                                    videoView.setVideoPath(savePath);
                                    // Ticks every 10 ms, but sample keeps at most one value per
                                    // 500 ms, so the bar and labels refresh about twice a second;
                                    // duration and max are re-read on every tick because VideoView
                                    // reports no real duration until the player is prepared.
                                    timerDisposable = Observable.interval(10L,
                                            TimeUnit.MILLISECONDS).sample(500L, TimeUnit.MILLISECONDS)
                                            .compose(RxJavaUtil.transformerToMain())
                                            .subscribe(new Consumer<Long>() {
                                                @Override
                                                public void accept(Long aLong) throws Exception {
                                                    if (!completed) {

                                                        seekBar.setMax(videoView.getDuration());
                                                        seekBar.setProgress(videoView.getCurrentPosition());
                                                        currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
                                                        totalTimeView.setText(formatTime(videoView.getDuration()));
                                                    }
                                                    Log.i("video", "vv.getDuration()-->" + videoView.getDuration());
                                                    Log.i("video", "vv.getCurrentPosition()-->" + videoView.getCurrentPosition());
                                                }
                                            });
                                    disposables.add(timerDisposable);
                                    // Runs the play button's handler, which starts playback
                                    // because nothing is playing yet, switches the icon to pause
                                    // and clears completed.
                                    playButton.callOnClick();
                                }
                            }
                        });
                    }
                }).start();

            }
        }else if (mediaPath == null || mediaPath.equals("")) {
            missionMedia = Common.getMissionMedia();
            // If the media, its path or its flag is missing, nothing is loaded and the screen
            // stays open with no video.
            if (missionMedia != null && !TextUtils.isEmpty(missionMedia.videoPath) && missionMedia.videoFlag != null) {
                byte[] newFlag = Md5Util.getFileMD5Byte(missionMedia.videoPath);
                if (newFlag == null || !Arrays.equals(newFlag, missionMedia.videoFlag)) {
                    missionMedia.dataMini = null;
                    missionMedia.videoPath = "";
                    missionMedia.videoFlag = null;
                    ToastUtil.showMsg(VideoViewActivity.this, "视频文件已更改，无法使用！");
                    finish();
                    // finish() does not stop this method, so the return keeps the decryption below
                    // from running.
                    return;
                }
                String currentPath = missionMedia.videoPath;
                //将视频文件解密到临时目录
                boolean decryptVideo = DencryptUtil.decryptFile(currentPath, SurveyApp.TEMP_PATH, FileUtil.getFileName(currentPath), PubDef.getMD5(Common.getKey()), errorMsg);
                if (decryptVideo) {
                    // This mode shows the ok/delete/save strip instead of the bottom bar and
                    // starts no progress timer, so the seek bar and time labels stay unchanged.
                    operateLayout.setVisibility(View.VISIBLE);
                    bottomActionLayout.setVisibility(View.GONE);
                    videoView.setVideoPath(SurveyApp.TEMP_PATH + File.separator + FileUtil.getFileName(missionMedia.videoPath));
                    videoView.start();
                } else {
                    missionMedia.dataMini = null;
                    missionMedia.videoPath = "";
                    missionMedia.videoFlag = null;
                    ToastUtil.showMsg(VideoViewActivity.this, "读取视频文件失败: " + errorMsg);
                    finish();
                }
            }
        } else {
            // A plain local path plays directly with the bottom bar and the same progress timer as
            // the online mode.
            operateLayout.setVisibility(View.GONE);
            bottomActionLayout.setVisibility(View.VISIBLE);
            videoView.setVideoPath(mediaPath);
            timerDisposable = Observable.interval(10L,
                    TimeUnit.MILLISECONDS).sample(500L, TimeUnit.MILLISECONDS)
                    .compose(RxJavaUtil.transformerToMain())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (!completed) {

                                seekBar.setMax(videoView.getDuration());
                                seekBar.setProgress(videoView.getCurrentPosition());
                                currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
                                totalTimeView.setText(formatTime(videoView.getDuration()));
                            }
                            Log.i("video", "vv.getDuration()-->" + videoView.getDuration());
                            Log.i("video", "vv.getCurrentPosition()-->" + videoView.getCurrentPosition());
                        }
                    });
            disposables.add(timerDisposable);
            playButton.callOnClick();
        }
        // The wrapper layouts forward clicks to the icon buttons, so each action has one handler
        // whichever view is tapped.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButton.callOnClick();
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.callOnClick();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okButton.callOnClick();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On SDK above 21 the delete request returns through setResult with isDel=true.
                // Otherwise it is broadcast with the action, isDel, result_code and request_code
                // so the caller can match it. No file is deleted here.
                Intent intent;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    intent = new Intent();
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    intent = new Intent();
                    intent.putExtra("isDel",true);
                    setResult(Activity.RESULT_OK, intent);
                    VideoViewActivity.this.finish();
                    return;
                } else {
                    intent = new Intent();
                }
                intent.setAction("com.leader.activity_for_result");
                // 添加需要传递的数据
                intent.putExtra("isDel", true);
                intent.putExtra("result_code", Activity.RESULT_OK);
                intent.putExtra("request_code", requestCode);
                sendBroadcast(intent);
                VideoViewActivity.this.finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A given path is copied under its own name into SAVE_MEDIAS_PATH. A missing
                // source, or a file of the same name already there, stops with a toast, so saving
                // twice never overwrites.
                if (mediaPath != null && !mediaPath.equals("")) {
                    File videoFile = new File(mediaPath);
                    if (!videoFile.exists()) {
                        Toast.makeText(VideoViewActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    File saveDirectory = new File(SurveyApp.SAVE_MEDIAS_PATH);
                    if (!saveDirectory.exists()) {
                        saveDirectory.mkdirs();
                    }

                    File videoFileInDir = new File(SurveyApp.SAVE_MEDIAS_PATH, videoFile.getName());
                    if (videoFileInDir.exists()) {
                        Toast.makeText(VideoViewActivity.this, "该视频已经保存过", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    boolean copy = FileUtil.copyFile(videoFile.getParent(), videoFile.getName(), SurveyApp.SAVE_MEDIAS_PATH, videoFile.getName(), null, errorMsg);
                    if (copy) {
                        ToastUtil.showMsg(VideoViewActivity.this, "保存成功！");
                        // 通知相册更新
                        try {
                            Uri uri = Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH + File.separator + videoFile.getName()));
                            // Asks the media scanner to index the new file so gallery apps list
                            // it.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showMsg(VideoViewActivity.this, "保存失败：" + errorMsg);
                    }
                } else {
                    // Without a path, the decrypted temp copy is saved into SAVE_PIC_PATH under
                    // the current time in milliseconds plus ".mp4", so each save makes a new file.
                    // A fresh StringBuffer keeps this toast limited to this copy's error.
                    if (missionMedia == null) {
                        ToastUtil.showMsg(VideoViewActivity.this, "无法保存");
                        return;
                    }

                    String fileName = System.currentTimeMillis() + ".mp4";
                    File videoFile = new File(SurveyApp.TEMP_PATH, FileUtil.getFileName(missionMedia.videoPath));
                    StringBuffer sb = new StringBuffer();
                    if (videoFile.exists() && FileUtil.copyFile(SurveyApp.TEMP_PATH, FileUtil.getFileName(missionMedia.videoPath), SurveyApp.SAVE_PIC_PATH, fileName, null, sb)) {
                        ToastUtil.showMsg(VideoViewActivity.this, "保存至" + SurveyApp.SAVE_PIC_PATH + File.separator + fileName);
                    } else {
                        ToastUtil.showMsg(VideoViewActivity.this, "保存失败：" + sb);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The decrypted mission copy is removed only when no path extra was passed (null), using
        // the file name built the same way as in onCreate.
        if (mediaPath == null && missionMedia != null && !TextUtils.isEmpty(missionMedia.videoPath)) {
            FileUtil.deleteFile(SurveyApp.TEMP_PATH + File.separator + FileUtil.getFileName(missionMedia.videoPath));
        }
        // Deletes the file downloaded for online preview, whose name is derived from mediaPath
        // exactly as in the download step.
        if(!TextUtils.isEmpty(mediaPath) && onlinePreview){
            String videoName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
            String savePath = SurveyApp.TEMP_PATH + File.separator + videoName;
            File file = new File(savePath);
            if (file.exists()){
                file.delete();
            }
        }
        // Disposing stops the timer, so its subscriber no longer reads the VideoView or sets views
        // after the activity is gone.
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        ActivityCollector.removeActivity(this);
    }

}
