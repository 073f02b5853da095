/*
 * Captures microphone PCM at 8000 Hz, mono, 16-bit and sends it as framed packets through a talk
 * stream controller, reporting progress to an optional Handler. A caller sets the Handler, may
 * call init, then starts the thread; run creates the recorder if needed, starts recording and runs
 * doTalkStream. That method opens the controller, posts what=14, and loops reading a buffer and
 * passing it to sendOneFrame until releaseTalk clears isRecording or an error occurs. The volatile
 * isRecording flag is the only state the caller thread and this thread share.
 */
package com.garroto.vmssdk.player.thread;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garroto.vmssdk.Controller.BaseSteamController;
import com.garroto.vmssdk.Model.FrameHead;
import com.garroto.vmssdk.player.MediaPlayer;
import com.garroto.vmssdk.util.SDKError;

import java.nio.ByteBuffer;

/**
 * 录制对讲并发送线程
 */
public class RecordAudioThread extends Thread {
    private final static String TAG = RecordAudioThread.class.getName();
    /**
     * Starts true so the loop runs without a separate start call; run clears it on exit, so
     * isRecording() reports false once the thread has finished.
     */
    private volatile boolean isRecording = true;
    private AudioRecord audioRecord = null;

    private BaseSteamController streamController;
    private Handler handler;
    /**
     * Replaced by init with the recorder's minimum buffer size; it sets both the read size and the
     * payload size of every frame.
     */
    private int recordBufSize = 2048;
    private MediaPlayer.OnTalkStartListener onTalkStartListener;
    public RecordAudioThread(BaseSteamController streamController) {
        super("RecordAudioThread");
        this.streamController = streamController;
    }

    /**
     * Every failure posts what=15 with the error in arg1 (-9999 for a failed read); what=16 is
     * posted only when the loop ended because isRecording was cleared. The controller is closed at
     * the end, except when open itself failed.
     */
    private void doTalkStream() {
        int errno = streamController.open();
        if (errno != SDKError.OK.code()) {
            if (handler != null) {
                Log.e(TAG, "打开音频通道失败:" + errno);
                Message msg = Message.obtain();
                msg.what = 15;//对讲错误
                msg.arg1 = errno;
                handler.sendMessage(msg);
            }
            return;
        }
        if (handler != null) {//发送TALK_START
            handler.sendEmptyMessage(14);
        }
        boolean isStop = false;
        Log.d(TAG, "open:" + isStop);
        // One array is reused for every read, and sendOneFrame is always given the whole array, so
        // each frame carries recordBufSize bytes.
        byte[] buf = new byte[recordBufSize];
        while (isRecording) {
            // read blocks until data arrives, so releaseTalk can clear the flag during this call;
            // the recheck below stops that last buffer from being sent.
            int read_cnt = audioRecord.read(buf, 0, recordBufSize);
            if (read_cnt > 0) {
                if (isRecording) {
                    errno = sendOneFrame(buf);
                    // A WouldBlock result drops this frame without resending it, and the loop goes
                    // on to the next read.
                    if (errno == SDKError.OK.code() || errno == SDKError.WouldBlock.code()) {
                        continue;
                    }

                    Log.i(TAG, "WouldBlock:" + errno);
                    isStop = true;
                    if (handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 15;
                        msg.arg1 = errno;
                        handler.sendMessage(msg);
                    }
                    break;
                } else {
                    break;
                }
            } else {
                isStop = true;
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 15;
                    msg.arg1 = -9999;
                    handler.sendMessage(msg);
                }
                Log.i(TAG, "音频读取错误:" + read_cnt);
                break;
            }
        }
        if (!isStop) {//主动停止才发这个事件
            if (handler != null) {
                Log.i(TAG, "MEDIA_TALK_STOP:" + errno);
                handler.sendEmptyMessage(16);
            }
        }

        streamController.close();
    }
    /**
     * Builds a 32-byte header: the storage head, then the audio head with size cast to short, then
     * four fixed bytes. Together they must fit in 32 bytes or put throws BufferOverflowException;
     * unfilled trailing bytes stay zero.
     */
    private byte[] getAudioHead(int size ) {
        ByteBuffer ret = ByteBuffer.allocate(32);
        FrameHead.X2A_STORAGE_HEAD audioHead = new FrameHead.X2A_STORAGE_HEAD();
        FrameHead.X2A_AUDIO_HEAD sub=new FrameHead.X2A_AUDIO_HEAD();
        ret.put(audioHead.getByteBuffer(size));
        ret.put(sub.getByteBuffer((short) size));

        ret.put((byte) 2);
        ret.put((byte) 0);
        ret.put((byte) 0);
        ret.put((byte) 0);
        return ret.array();
}

    public byte[] getAudioHeadDie( int header_length){
        ByteBuffer ret = ByteBuffer.allocate(32);

        ret.putInt((int)System.currentTimeMillis());//时间戳
        ret.putInt(0);//时间戳的毫秒数
        ret.put((byte)0);
        ret.put(new byte[3]);
        //12
        ret.putShort((short)0);
        ret.put((byte)0);
        ret.put((byte)0);
        ret.putShort((short)0);
        ret.putShort((short)0);

        //20
        ret.putShort((short)0);
        ret.put((byte)-128);
        ret.put((byte) 2);//私有数据长度 2
        ret.put(new byte[3]);//3
        ret.put((byte)2);
        ret.put((byte)0);
        ret.put((byte)0);
        ret.put((byte)0);// m_data_len2

        return ret.array();
    }
    public void init(){
        Log.d(TAG,"音频record线程init");

        // For example, a reported minimum of 640 is raised to 768 bytes, which at 16-bit mono is
        // 384 samples, or 48 ms at 8000 Hz; a negative error result is also raised to 768.
        int minBuffer = AudioRecord.getMinBufferSize(
                8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer < 768)
            minBuffer = 768;
        recordBufSize=minBuffer;
        // The recorder's internal buffer is twice the read size, so one read can be pending while
        // the next buffer fills.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2);
        Log.d(TAG,"音频record线程init,minBuffer="+minBuffer);
    }
    public boolean isRecording(){
        return isRecording;
    }
    /**
     * Runs on the caller's thread: the end packet goes out at once, while the recording loop stops
     * only after its current read returns.
     */
    public void releaseTalk(){
        isRecording = false;
        streamController.sendEndPacket();
    }
    @Override
    public void run() {
        Log.d(TAG, "对讲流采集线程  开始");
        // Lazy setup lets callers skip init; an init done before start is reused.
        if(audioRecord==null){
            init();
        }
        try {
            audioRecord.startRecording();
            doTalkStream();
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 15;
                msg.arg1 = -9999;
                handler.sendMessage(msg);
            }
        }
        // Cleared on every exit path, including exceptions, so isRecording() never reports true
        // for a finished thread.
        isRecording = false;
        Log.d(TAG, "停止录音");
        if (audioRecord != null)
            audioRecord.release();

        audioRecord = null;
        Log.d(TAG, "对讲流采集线程  结束.");
    }

    /**
     * Prepends the 32-byte header to the payload; for example a 768-byte buffer becomes an
     * 800-byte packet handed to sendFrame with type 97.
     */
    public int sendOneFrame(final byte[] abBuffer) {//发送音频一帧数据，头长度加数据长度
        byte[] head;
        int size=abBuffer.length;
        head = getAudioHead(size);
        int length = size + head.length;
        byte[] buf = new byte[length];

        System.arraycopy(head, 0, buf, 0, head.length);
        System.arraycopy(abBuffer, 0, buf, head.length, size);
        int type=97;
        int retCode=streamController.sendFrame(buf,length,type);

        Log.i("语音对讲返回_send",retCode+","+(length));
        return retCode;
    }

    /**
     * Set before start so the start message reaches the Handler; with a null Handler every message
     * is skipped.
     */
    public void setHandler(Handler fromH) {
        this.handler = fromH;
    }
}
