/*
 * Pulls audio and video frames from a stream controller and passes them to a video render thread
 * and an audio render thread. It also reports errors, info and playback progress as messages on an
 * event handler. onPreExecute starts both render threads and opens the stream, onRead handles each
 * frame with its FrameInfo, and onPostExecute releases the threads and closes the stream. Playback
 * commands such as pause, play and setSpeed go straight to the render threads. The event handler
 * must be set before the stream starts, because every callback uses it without a null check.
 */
package com.garroto.vmssdk.player.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.garroto.vmssdk.Model.VideoTimeInfo;
import com.garroto.vmssdk.player.util.IC2Status;
import com.garroto.vmssdk.util.SDKError;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataProduceThread extends AbstractIC2 implements AbstractIC2.OnErrorListener, AbstractIC2.OnInfoListener {
    private final static String TAG = DataProduceThread.class.getName();

    // 判断帧头的定义
    private final static int FrameTypeVideo = 0x60;
    private final static int FrameTypeAudio = 0x61;

    /**
     * Video frames are dropped until the first key frame arrives. Once set, this flag is never
     * cleared, so later seeks do not wait for a key frame again.
     */
    private boolean bKeyFrame = false;
    /**
     * Above 1.0, onRead drops frames that arrive less than 40 ms after the last accepted one.
     */
    private float speed = 1.0f;

    public boolean isRecording = false;
    long lastProgressTime = 0;//上一次通知进度的时间
    private float progress = 0.0f;//当前进度
    /**
     * Set by onPreExecute when the stream opened with a start time, so the seek runs on the first
     * frame read.
     */
    private boolean needSeek = false;//是否需要seek
    /**
     * Start time for the deferred seek; only a value above zero triggers it.
     */
    private int currentTime = 0;//seek的时间
    /**
     * Unsigned little-endian value of the first four bytes of the last frame used for a progress
     * report.
     */
    private long frameTime = 0;//帧包含的时间戳

    protected PlayVideoThread mVideoThread;
    protected PlayAudioThread mAudioThread;

    /**
     * Receives every message sent by this class; setEventHandler also hands it to the video
     * thread.
     */
    Handler mEventHandler;


    public DataProduceThread(boolean isUHA){
        super();
        mVideoThread = new PlayVideoThread();
        mVideoThread.setExceptErrorLisenter(new VideoErrLisenter());
        mVideoThread.setUseHA(isUHA);
        mAudioThread = new PlayAudioThread();
    }

    public void setEventHandler(Handler eventHandler) {
        mEventHandler = eventHandler;
        mVideoThread.setEventHandler(eventHandler);
    }

    /**
     * Render errors arrive here through the video thread's Handler. Receiving stops and the error
     * is sent with the same what 1, arg1 2 shape as onError, so the handler sees both alike.
     */
    class VideoErrLisenter implements PlayVideoThread.VideoExceptionLisenter {

        @Override
        public void onErr(int what, int extra) {
            stopRecev();
            Message message = mEventHandler.obtainMessage(1, 2, extra);
            mEventHandler.sendMessage(message);
        }
    }


    public int getCurrentTime(){
        return currentTime;
    }
    public long getFrameTime(){
        return frameTime;
    }
    public void setCurrentTime(int currentTime){
        this.currentTime = currentTime;
    }
    public void setSpeed(float speed){
        // Audio is paused on any speed change; only the video thread is told the new speed.
        mAudioThread.pause();
        this.speed = speed;
        if (null != mAudioThread){
            mAudioThread.pause();
        }
        if (null != mVideoThread){
            mVideoThread.setSpeed(speed);
        }
    }

    public void enableAudio(boolean enable){
        if (enable) {
            mAudioThread.play();
        } else {
            mAudioThread.pause();
        }
    }
    public void setSurface(Surface surface){
        mVideoThread.setSurface(surface);
    }

    public boolean isPlaying(){
        if (null != mVideoThread){
            return mVideoThread.isPlaying();
        }
        return false;
    }
    public void pause(){
        // The inherited flag is set before the render threads pause, and play clears it only after
        // they resume.
        pause = true;
        if (null != mVideoThread){
            mVideoThread.pause();
        }
        if (null != mAudioThread){
            mAudioThread.pause();
        }
    }
    public void play(){
        if (null != mVideoThread){
            mVideoThread.play();
        }
        if (null != mAudioThread){
            mAudioThread.play();
        }
        pause = false;
    }


    /**
     * 获得当前播放的位置
     */
    public int getCurrentPosition() {
        // Position is progress (a fraction) times the total time, e.g. 0.25 × 120000 gives 30000.
        // Without a known total, 0 is returned.
        if (null != mVideoThread && null != videoStreamControler){
            if (videoStreamControler.getTotalTime() > 0) {
                return (int) (videoStreamControler.getProgress() * videoStreamControler.getTotalTime());
            }
        }
        return 0;
    }

    public int getVideoHeight() {
        int i = 0;
        if (null != mVideoThread) {
            i = mVideoThread.getVideoHeight();
        }
        return i;
    }

    public int getVideoWidth() {
        int i = 0;
        if (null != mVideoThread) {
            i = mVideoThread.getVideoWidth();
        }
        return i;
    }


    @Override
    public void onError(AbstractIC2 mp, int what, int extra) {
        // Only errors with what 1 are forwarded; the rest are dropped.
        if (what == 1) {
            Log.d(TAG, "错误:" + what + " ext:" + extra);
            Message message = mEventHandler.obtainMessage(1, 2, extra);
            mEventHandler.sendMessage(message);
        }
    }

    @Override
    public void onInfo(AbstractIC2 mp, int what, int extra) {
        // Info code 702 is sent as message 7; any other code is sent as its own message number.
        if (what == 702){
            mEventHandler.sendEmptyMessage(7);
        }else {
            mEventHandler.sendEmptyMessage(what);
        }

    }

    // region implements
    @Override
    public int onPreExecute() {
        // Thread.start may run only once per thread, so a second call to this method throws
        // IllegalThreadStateException. Both render threads start even when the status is Close and
        // the stream is never opened.
        mVideoThread.start();
        mAudioThread.start();
        setOnInfoListener(this);
        setOnErrorListener(this);
        if (mStatus == IC2Status.Close)
            return 0;
        int ret = videoStreamControler.open();
        Log.d(TAG, "startStream ret: " + ret);


        // The seek is not run here; it is deferred to the first frame read.
        if (ret == SDKError.OK.code() && currentTime > 0){
            needSeek = true;
        }

        return ret;
    }

    @Override
    public void onRead(ByteBuffer buf, FrameInfo frameInfo) {

        // Throttle for fast playback. With speed 2, a frame accepted at 1000 ms sets jiange, one
        // at 1030 ms is dropped (30 < 40), and one at 1045 ms is accepted. At speed 1.0 or below
        // every frame passes but still updates jiange.
        long curTime = (System.currentTimeMillis() - jiange);
        if (speed > 1.0f && curTime < 40){
            return;
        }
        jiange = System.currentTimeMillis();
        if (frameInfo.mFrametype == FrameTypeVideo){
            // Whichever frame type arrives first runs the pending seek.
            if (needSeek){
                needSeek = false;
                int ret = videoStreamControler.ossSeek(currentTime);
                Log.d(TAG, "ossSeek ret: " + ret);
            }
            if (!bKeyFrame) {
                if (!frameInfo.bKeyframe)
                    return;
                bKeyFrame = true;
            }
            if (isRecording){
                // Recording gets the backing array with the reported frame length, before the
                // progress check and rendering.
                videoRecordController.sendFrame(buf.array(), frameInfo.mFramelen, frameInfo.mFrametype);
            }
            // Progress is reported at most once per second, and only when the total time is known.
            if (videoStreamControler.getTotalTime() > 0 && System.currentTimeMillis() - lastProgressTime > 1000){
                lastProgressTime = System.currentTimeMillis();
                float progress = videoStreamControler.getProgress();
                int position = buf.position();
                byte[] byte4 = new byte[4];
                // Reads the first four bytes as a little-endian timestamp and then restores the
                // position, so the renderer sees the frame unchanged. For the hex bytes 10 27 00
                // 00 this gives 10000.
                buf.position(0);
                buf.get(byte4, 0, 4);
                frameTime = uint2Long(Bytes2Int_LE(byte4));
                buf.position(position);
                VideoTimeInfo videoTimeInfo = new VideoTimeInfo();
                videoTimeInfo.progress = progress;
                videoTimeInfo.time = frameTime;
                Message msg = mEventHandler.obtainMessage(4, videoTimeInfo);
                mEventHandler.sendMessage(msg);
            }

            mVideoThread.onVideo(buf, frameInfo.bKeyframe);

        }else if (frameInfo.mFrametype == FrameTypeAudio){
            if (needSeek){
                needSeek = false;
                int ret = videoStreamControler.ossSeek(currentTime);
                Log.d(TAG, "ossSeek ret: " + ret);
            }
            if (isRecording){
                videoRecordController.sendFrame(buf.array(), frameInfo.mFramelen, frameInfo.mFrametype);
            }
            mAudioThread.onAudio(buf);
        }

    }

    protected long uint2Long(int s) {
        // Widens a signed 32-bit value to its unsigned value, e.g. -1 becomes 4294967295.
        return s < 0 ? 4294967296L + s : s;
    }

    public int Bytes2Int_LE(byte[] data) {
        int t1 = 0;
        if (data.length < 4)
            return -1;
        // data[0] is the lowest byte, so {0x01, 0x02, 0, 0} gives 513. Arrays shorter than four
        // bytes return -1, and extra bytes are ignored.
        t1 |= data[0] & 0xff;
        t1 |= ((long) data[1] & 0xff) << 8;
        t1 |= ((long) data[2] & 0xff) << 16;
        t1 |= ((long) data[3] & 0xff) << 24;
        return t1;
    }

    @Override
    public void onPostExecute(int ret) {
        // After a normal end of stream, a last progress value is sent. Here the message object is
        // a Float, not the VideoTimeInfo that onRead sends with the same what 4.
        if (videoStreamControler.getTotalTime() > 0 && progress < 1 && ret == SDKError.RecvEnd.code()){
            float progress = videoStreamControler.getProgress();
            Message msg = mEventHandler.obtainMessage(4, progress);
            Log.d("onPostExecute", "-------------" + progress);
            mEventHandler.sendMessage(msg);
        }
        if (null != mVideoThread){
            // Each release blocks until its render loop has stopped, so the stream is closed only
            // after rendering ends.
            mVideoThread.release();
        }
        if (null != mAudioThread){
            mAudioThread.release();
        }
        videoStreamControler.close();
        super.onPostExecute(ret);
    }
    long jiange = 0;
    /**
     * Big-endian: bytes[0] is the highest byte, so {0, 0, 0x02, 0x01} gives 513. Fewer than four
     * bytes throws ArrayIndexOutOfBoundsException.
     */
    public static int byteArrayToInt(byte[] bytes){
        int value = 0;
        for (int i = 0; i < 4; ++i) {
            int shift = (4 - 1 - i) * 8;
            value += (bytes[i] & 0x000000FF) << shift;//往高位游
        }
        return value;
    }

    /**
     * Formats a millisecond epoch string as yyyy-MM-dd HH:mm:ss in the default time zone. A
     * non-numeric string throws NumberFormatException.
     */
    public static String stampToDate(String s){
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

    // endregion
}
