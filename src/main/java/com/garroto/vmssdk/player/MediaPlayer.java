/*
 * Wraps three native libraries, loaded when the class initialises, behind a player that drives a
 * DataProduceThread for playback, a RecordAudioThread for talk and a VideoRecordController for
 * recording. play() builds the data thread from the stored stream controller, surface, audio flag
 * and hardware flag. stop() tears the thread down and clears the controller, so
 * setVideoSteamController must be called again before the next play(). Workers and recorder
 * callbacks post integer-coded messages to EventHandler. EventHandler runs on the looper picked at
 * construction and fans each code out to the matching listener list. pause, resume, seek and
 * setSpeed forward to the controller and the thread.
 */
package com.garroto.vmssdk.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.garroto.vmssdk.Controller.BaseSteamController;
import com.garroto.vmssdk.Controller.VideoRecordController;
import com.garroto.vmssdk.Model.VideoTimeInfo;
import com.garroto.vmssdk.listener.OnSnapshotListener;
import com.garroto.vmssdk.listener.RecordVideoListener;
import com.garroto.vmssdk.player.thread.DataProduceThread;
import com.garroto.vmssdk.player.thread.RecordAudioThread;
import com.garroto.vmssdk.player.widget.TSTextureView;
import com.garroto.vmssdk.util.AsyncTaskUtil;
import com.garroto.vmssdk.util.FileUtils;
import com.garroto.vmssdk.util.SDKError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Descreption 动态库MediaPlayer的实现
 */
public class MediaPlayer {
    protected static final String TAG = "MediaPlayer";
    protected Surface mSurface;
    /**
     * Non-null means playback has started: play() throws while it is set, and stop() clears it.
     */
    protected DataProduceThread mDataThread = null;
    //录音线程
    protected RecordAudioThread mTalkThread = null;
    /**
     * EventHandler walks each list when the matching message code arrives. Duplicates are allowed,
     * so a listener registered twice is called twice, and remove() drops one occurrence.
     */
    private List<OnCompletionListener> mCompletionListener = new ArrayList<>();
    private List<OnErrorListener> mErrorListener = new ArrayList<>();
    private List<OnInfoListener> mInfoListener = new ArrayList<>();
    private List<OnVideoSizeChangedListener> mVideoSizeChangedListener = new ArrayList<>();
    private List<RecordVideoListener> mVideoRecordListener = new ArrayList<>();
    /**
     * Null only when neither the current nor the main looper exists; play() and the record
     * callbacks dereference it without checking.
     */
    protected EventHandler mEventHandler;
    private List<OnTalkStartListener> mOnTalkLisenter = new ArrayList<>();
    private List<OnPreparedListener> mPreparedListener = new ArrayList<>();
    private List<OnProgressListener> mOnPregressListener = new ArrayList<>();

    private BaseSteamController videoRecordController;
    private TSTextureView textureView;
    private BaseSteamController videoSteamController; //视频流的返回
    /**
     * Read only when play() creates the data thread, so enableHA() during playback takes effect on
     * the next play().
     */
    private boolean useHA=true;
    /**
     * Applied to a new thread in play() and pushed live to a running thread by enableAudio().
     */
    private boolean audioEnable=true;
    
    /**
     * Fraction of the stream's total time at which play() starts; stop() resets it to 0.
     */
    private float progress=0;
    
    
    static{
        // Loaded once, in this order, at class initialisation; a missing library throws
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("speex");
        System.loadLibrary("AGSVideo");
        System.loadLibrary("AGSMedia");
    }
    /**
     * Prefers the constructing thread's looper, so callbacks run on the creating thread when it
     * has one and on the main thread otherwise.
     */
    public MediaPlayer() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        
    }
    
    
    /**
     * Turns a speed multiplier into a signed power-of-two exponent, truncated toward zero. For
     * example 4 gives 2, 0.25 becomes 4 and then -2, 3 gives 1 (log2 is about 1.58), and 1 gives
     * 0. Returns -1 when no stream controller is set.
     */
    private int getOssSpeed(float speed) {
        boolean multiply = false;
        if (null == videoSteamController) {
            return -1;
        }
        if (speed < 1) {
            speed = 1 / speed;
            multiply = true;
        }
        int speed_ = (int) (Math.log(speed) / Math.log(2));
        if (multiply) {
            speed_ = -speed_;
        }
        Log.i(TAG, "SPEED_" + speed_);
        return speed_;
    }
    
    /**
     * Returns 0 when no data thread exists.
     */
    private int getCurrentPosition() {
        if (mDataThread != null) {
            return mDataThread.getCurrentPosition();
        }
        return 0;
    }
    /**
     * 是否开启音频
     * @param enable
     */
    public void enableAudio(boolean enable){
        this.audioEnable=enable;
        if (mDataThread!=null) {
            mDataThread.enableAudio(enable);
        }
    }
    
    public void enableHA(boolean enable){
        this.useHA=enable;
    }
    
    /**
     * 视频的当前进度时间
     * @return
     */
    public long getCurrentFrameTime(){
        if (mDataThread!=null) {
            return mDataThread.getFrameTime();
        }
        return 0L;
    }
    
    public int getPlayTime(){
        return getCurrentPosition();
    }
    
    public TSTextureView getTextureView(){
        return textureView;
    }
    
    public  int getVideoHeight(){
        if (mDataThread!=null) {
            return mDataThread.getVideoHeight();
        }
        return 0;
    }
    
    public int getVideoWidth(){
        if (mDataThread!=null) {
            return mDataThread.getVideoWidth();
        }
        return 0;
    }
    public boolean isAudioEnable(){
        return audioEnable;
    }
    
    public boolean isPlaying(){
        if (mDataThread!=null) {
            return mDataThread.isPlaying();
        }
        
        return false;
    }
    
    public boolean isTalking(){
        if (mTalkThread!=null) {
            return mTalkThread.isRecording();
        }
        return false;
    }
    
    /**
     * Pauses the source before the renderer; either part is skipped when null.
     */
    public void pause(){
        if (videoSteamController!=null) {
            videoSteamController.pause();
        }
        if (mDataThread!=null) {
            mDataThread.pause();
        }
    }
    
    /**
     * Requires setVideoSteamController() first, because the controller is dereferenced without a
     * check, and a non-null event handler. Calling it twice without stop() throws.
     */
    public void play(){
        if (mDataThread!=null) {
            throw new RuntimeException("MediaPlayer already started!!!");
        }
        mDataThread=new DataProduceThread(useHA);
        mDataThread.enableAudio(audioEnable);
        // Example: total time 120 with progress 0.25 gives 30, so setCurrentTime(30). Any product
        // below 1, including progress 0, leaves the start position untouched.
        float per=videoSteamController.getTotalTime()*progress;//转成时间进度
        if (per>=1) {
            Log.e("play::",per+"------------");
            mDataThread.setCurrentTime((int)(per));
        }
        // All wiring happens before start(), so the thread begins with its surface, source and
        // handler in place.
        mDataThread.setSurface(mSurface);
        mDataThread.setVideoStreamControler(videoSteamController);
        mDataThread.setEventHandler(mEventHandler);
        mDataThread.start();
        // INFO消息, arg1 = 6
        Message msg = mEventHandler.obtainMessage(3, 6, 0);
        mEventHandler.sendMessage(msg);
    }
    
    /**
     * Mirrors pause(): resumes the source, then restarts rendering through the thread's play().
     */
    public void resume(){
        if (videoSteamController!=null) {
            videoSteamController.resume();
        }
        if (mDataThread!=null) {
            mDataThread.play();
        }
    }
    
    /**
     * Returns the controller's result only while playing; otherwise it returns 0 without seeking.
     */
    public int seek(int time){
        if (mDataThread!=null) {
            return videoSteamController.ossSeek(time);
        }
        return 0;
    }
    
    /**
     * Ignored when not playing; the multiplier is converted by getOssSpeed before reaching the
     * controller.
     */
    public void setSpeed(float speed){
        if (mDataThread!=null) {
            videoSteamController.ossSetSpeed(getOssSpeed(speed));
        }
    }
    
    /**
     * 设置显示视图,并替换新的surface
     * @param view
     */
    public void setTextureView(TSTextureView view){
        // The view must be non-null. Its surface is kept for the next play() and also swapped into
        // a running thread.
        this.textureView=view;
        Surface surface=textureView.getSurface();
        mSurface=surface;
        if (mDataThread!=null) {
            mDataThread.setSurface(surface);
        }
    }
    
    public void setVideoSteamController(BaseSteamController controller){
        this.videoSteamController=controller;
    }
    
    /**
     * Captures `size` frames from the texture view at the current video dimensions, saving each as
     * JPEG and sleeping `intervals` ms after each save. It reports the collected paths once. It
     * reports Failure when the video size is still 0 and ParamsErr when size <= 0 or intervals <
     * 0. An IOException ends the loop, but the paths saved so far are still reported with OK.
     */
    @SuppressLint("StaticFieldLeak")
    public void snapshot(final int size,final int intervals,final String dirPath,final OnSnapshotListener onSnapshotListener){
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
            
            @Override
            public Integer run() {
                if (getVideoWidth()>0&&getVideoHeight()>0) {
                    
                    if (size>0&&intervals>=0) {
                        List<String> path=new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            Bitmap bitmap=Bitmap.createBitmap(getVideoWidth(), getVideoHeight(), Bitmap.Config.ARGB_8888);
                            textureView.getBitmap(bitmap);
                            if (bitmap!=null) {
                                try {
                                    // Named by the current time in milliseconds and the capture index, inside dirPath.
                                    String filePath=FileUtils.saveFile(bitmap, System.currentTimeMillis()+"_"+i+".jpg", dirPath);
                                    path.add(filePath);
                                    try {
                                        // An interrupt here is printed and the loop continues with
                                        // the next frame.
                                        Thread.sleep(intervals);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    break;
                                }finally {
                                    if (bitmap!=null) {
                                        bitmap.recycle();
                                    }
                                }
                            }
                            
                        }
                        if (onSnapshotListener!=null) {
                            onSnapshotListener.onSnapShot(path,SDKError.OK);
                        }
                    }else {
                        if (onSnapshotListener!=null) {
                            onSnapshotListener.onSnapShot(null, SDKError.ParamsErr);
                        }
                    }
                    
                }else {
                    if (onSnapshotListener!=null) {
                        onSnapshotListener.onSnapShot(null, SDKError.Failure);
                    }
                }
                return null;
            }
        });
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startRecord(String path,int size){
        if (mDataThread==null) {
            Log.e(TAG, "只有在播放状态才能录像");
            return;
        }
        videoRecordController=new VideoRecordController(path,size, new RecordVideoListener() {
            
            @Override
            public void onStartSuccess() {
                Message message=mEventHandler.obtainMessage(10, 0, 0);
                mEventHandler.sendMessage(message);
                // The flag is raised only after the recorder reports that it has opened.
                mDataThread.isRecording=true;
            }
            
            @Override
            public void onRecord(int size) {
                Message message=mEventHandler.obtainMessage(11, size, 0);
                mEventHandler.sendMessage(message);
            }
            
            @Override
            public void onErr(int code) {
                Message message=mEventHandler.obtainMessage(12, code, 0);
                mEventHandler.sendMessage(message);
                mDataThread.isRecording=false;
            }
        });
        // Attached to the thread before open(), so the thread already holds the recorder when
        // onStartSuccess fires.
        mDataThread.setVideoRecordController((VideoRecordController) videoRecordController);
        videoRecordController.open();
    }
    
    public void startTalk(BaseSteamController controller){
        // Each call releases and replaces the previous talk thread. Talk listeners receive messages
        // 14 (start), 15 (error) and 16 (stop) through the handler.
        stopTalk();
        mTalkThread=new RecordAudioThread(controller);
        mTalkThread.setHandler(mEventHandler);
        mTalkThread.start();
    }
    
    /**
     * Acts only while playing. It also clears the stream controller and progress, but leaves a
     * talk thread running.
     */
    public void stop(){
        if (mDataThread!=null) {
            mDataThread.close();
            mDataThread=null;
            progress=0;
            videoSteamController=null;
        }
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopRecord(){
        mDataThread.isRecording=false;
        videoRecordController.close();
    }
    
    /**
     * Releases the thread but keeps the reference, so isTalking() afterwards reflects that
     * thread's own recording state.
     */
    public void stopTalk(){
        if (mTalkThread!=null) {
            mTalkThread.releaseTalk();
        }
    }
    
    public void registerCompletionListener(OnCompletionListener completionListener) {
        mCompletionListener.add(completionListener);
    }
    
    public void registerErrorListener(OnErrorListener errorListener) {
        mErrorListener.add(errorListener);
    }
    
    public void registerInfoListener(OnInfoListener infoListener) {
        mInfoListener.add(infoListener);
    }
    
    public void registerPreparedListener(OnPreparedListener preparedListener) {
        mPreparedListener.add(preparedListener);
    }
    
    public void registerProgressListener(OnProgressListener onProgressListener){
        mOnPregressListener.add(onProgressListener);
    }
    
    public void registerTalkLisenter(OnTalkStartListener talkLisenter){
        mOnTalkLisenter.add(talkLisenter);
    } 
    public void registerVideoRecordLisenter(RecordVideoListener recordVideoListener){
        mVideoRecordListener.add(recordVideoListener);
    } 
    
    public void registerVideoSizeChangedListener(OnVideoSizeChangedListener videoSizeChangedListener) {
        mVideoSizeChangedListener.add(videoSizeChangedListener);
    }
    
    
    
    
    
    public void unregisterCompletionListener(OnCompletionListener completionListener) {
        mCompletionListener.remove(completionListener);
    }
    
    public void unregisterErrorListener(OnErrorListener errorListener) {
        mErrorListener.remove(errorListener);
    }
    
    public void unregisterInfoListener(OnInfoListener infoListener) {
        mInfoListener.remove(infoListener);
    }
    
    public void unregisterPreparedListener(OnPreparedListener preparedListener) {
        mPreparedListener.remove(preparedListener);
    }
    
    public void unregisterProgressListener(OnProgressListener onProgressListener){
        mOnPregressListener.remove(onProgressListener);
    }
    
    public void unregisterTalkLisenter(OnTalkStartListener talkLisenter){
        mOnTalkLisenter.remove(talkLisenter);
    } 
    
    public void unregisterVideoRecordLisenter(RecordVideoListener recordVideoListener){
        mVideoRecordListener.remove(recordVideoListener);
    } 
    
    public void unregisterVideoSizeChangedListener(OnVideoSizeChangedListener videoSizeChangedListener) {
        mVideoSizeChangedListener.remove(videoSizeChangedListener);
    }
    
    public interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached during
         * playback.
         * 
         */
        void onCompletion(MediaPlayer mp);
    }
    
    /**
     * EventHandler ignores the returned boolean.
     */
    public interface OnErrorListener {
        /*
         * Called to indicate an error.
         * 
         */
        boolean onError(MediaPlayer mp, int what, int extra);
    }
    
    /**
     * Delivered for message codes 3 and 13; EventHandler ignores the returned boolean.
     */
    public interface OnInfoListener {
        /*
         * Called to indicate an info or a warning.
         * 
         */
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }
    
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         */
        void onPrepared(MediaPlayer mp);
    }
    
    /**
     * Fed from message 4 with the progress and time fields of a VideoTimeInfo.
     */
    public interface OnProgressListener {
        void onProgress(MediaPlayer mp, float percent,long time);
    }
    
    public interface OnTalkStartListener{
        void onStartSuccess();
        
        /**对讲异常错误码,具体见{@link SDKError}*/
        void onError(int code);
        
        void onStop();
    }
    
    public interface OnVideoSizeChangedListener {
        /**
         * Called to indicate the video size
         * 
         * @param mp
         *            the MediaPlayer associated with this callback
         * @param width
         *            the width of the video
         * @param height
         *            the height of the video
         */
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }
    
    
    /**
     * A non-static inner class that reads the outer listener lists directly. mMediaPlayer is the
     * instance handed back to listeners.
     */
    private class EventHandler extends Handler {
        private MediaPlayer mMediaPlayer;
        
        public EventHandler(MediaPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = mp;
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // over a copy: a listener may unregister itself (a failed play does)
                    for (OnErrorListener l : new ArrayList<>(mErrorListener)) {
                        l.onError(mMediaPlayer, msg.arg1, msg.arg2);
                    }
                    return;
                // Codes 3 and 13 both reach info listeners, with arg1 and arg2 passed as what and
                // extra.
                case 3:
                case 13:
                    // Unlike case 1, this walks the live list, so removing a listener during the
                    // callback makes the iterator throw ConcurrentModificationException.
                    for (OnInfoListener l : mInfoListener) {
                        l.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
                    }
                    break;
                // Code 9 signals readiness, and code 7 signals that the end of the media was
                // reached.
                case 9:
                    for (OnPreparedListener l : mPreparedListener) {
                        l.onPrepared(mMediaPlayer);
                    }
                    return;
                case 7:
                    for (OnCompletionListener l : mCompletionListener) {
                        l.onCompletion(mMediaPlayer);
                    }
                    return;
                // arg1 carries the width and arg2 the height.
                case 8:
                    for (OnVideoSizeChangedListener l : mVideoSizeChangedListener) {
                        l.onVideoSizeChanged(mMediaPlayer, msg.arg1, msg.arg2);
                    }
                    break;
                // A Float payload ends dispatch at once, so no listener is notified. Any other
                // payload is cast to VideoTimeInfo. With no listeners, the payload is never
                // inspected.
                case 4:
                    for (OnProgressListener onProgressListener : mOnPregressListener) {
                        if (msg.obj instanceof Float) {
                            return;
                        }
                        VideoTimeInfo info=(VideoTimeInfo) msg.obj;
                        onProgressListener.onProgress(mMediaPlayer, info.progress, info.time);
                    }
                    return;
                // Talk codes: 14 start, 16 stop, 15 error with the code in arg1.
                case 14:
                    for (OnTalkStartListener l : mOnTalkLisenter) {
                        l.onStartSuccess();
                    }
                    return;
                case 16:
                    for (OnTalkStartListener l : mOnTalkLisenter) {
                        l.onStop();
                    }
                    return;
                case 15:
                    for (OnTalkStartListener l : mOnTalkLisenter) {
                        l.onError(msg.arg1);
                    }
                    return;
                // Record codes 10 to 12 come from the startRecord() callbacks; arg1 carries the
                // size or error code.
                case 10:
                    for (RecordVideoListener l : mVideoRecordListener) {
                        l.onStartSuccess();;
                    }
                    return;
                case 11:
                    for (RecordVideoListener l : mVideoRecordListener) {
                        l.onRecord(msg.arg1);
                    }
                    return;
                case 12:
                    for (RecordVideoListener l : mVideoRecordListener) {
                        l.onErr(msg.arg1);;
                    }
                    return;
                // Unknown codes are only logged.
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
                    
            }
        }
    }
}
