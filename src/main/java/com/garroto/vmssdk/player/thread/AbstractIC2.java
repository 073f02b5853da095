/*
 * Runs a receive thread that pulls frames from a stream controller into a buffer that grows on
 * demand, and hands each frame to onRead for subclasses. Results are posted through a Handler
 * bound to the constructing thread's looper, or the main looper, so listener callbacks run there
 * rather than on the receive thread. The controller must be set before start(). onPreExecute can
 * abort the run by returning non-zero. stopRecev and close set the exit flag, interrupt the
 * thread, and wait on mSync, which run's finally block releases with setFinish.
 */
package com.garroto.vmssdk.player.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.garroto.vmssdk.Controller.BaseSteamController;
import com.garroto.vmssdk.player.util.IC2Status;
import com.garroto.vmssdk.player.util.SyncOperation;
import com.garroto.vmssdk.util.SDKError;

import java.nio.ByteBuffer;

/**
 * <h2>设备接收数据线程</h2>
 */
public class AbstractIC2 extends Thread {

    private static final String TAG = "AbstractIC2";

    /**
     * Message what codes for the handler. The 701/702 values travel as arg1 of info messages, with
     * the receive error code in arg2.
     */
    private static final int IC2_ERROR = 100;
    private static final int IC2_INFO = 200;
    public static final int IC2_INFO_BUFFERING_START = 701;
    public static final int IC2_INFO_BUFFERING_END = 702;

    protected BaseSteamController videoStreamControler;
    protected BaseSteamController videoRecordController;

    public interface OnErrorListener {

        void onError(AbstractIC2 ic2, int what, int extra);
    }

    public interface OnInfoListener {

        void onInfo(AbstractIC2 ic2, int what, int extra);
    }

    private OnErrorListener mErrorListener = null;
    private OnInfoListener mInfoListener = null;
    private EventHandler mEventHandler = null;

    /**
     * Written from the caller's thread by stopRecev and read by the loop, so it is volatile.
     */
    private volatile boolean bExit = false;
    /**
     * Ensures the buffering-start event is posted only once, on the first frame received.
     */
    private boolean bReadOnce = true;
    public volatile boolean pause = false;
    /**
     * Set only when the controller reports RecvEnd. The default onPostExecute posts buffering-end
     * only in that case.
     */
    private boolean normalEnd = false;
    protected IC2Status mStatus = IC2Status.UnInit;
    public SyncOperation mSync = new SyncOperation();

    /**
     * Create this on a looper thread to receive callbacks there. Otherwise they arrive on the main
     * thread.
     */
    public AbstractIC2() {
        super("frameRecv");
        Log.i(TAG, "frameReceviceOnce");

        EventHandler eventHandler = null;
        Looper looper = null;
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        }
        mEventHandler = eventHandler;
    }

    protected void onRead(ByteBuffer data, FrameInfo info) {

    }

    /**
     * The info callback with 13 runs synchronously on the caller's thread. Listeners are then
     * cleared, so messages the thread posts afterwards are dropped by the handler. stopRecev then
     * blocks until run has finished.
     */
    public void close() {
        if(mInfoListener!=null){
            mInfoListener.onInfo(this,13,0);
        }
        mInfoListener = null;
        mErrorListener = null;
        stopRecev();
    }

    protected int onPreExecute() {
        return 0;
    }

    protected void onPostExecute(int errorCode) {
        if (normalEnd) {
            Message msg = mEventHandler.obtainMessage(
                    IC2_INFO,
                    IC2_INFO_BUFFERING_END,
                    errorCode);
            mEventHandler.sendMessage(msg);
            mStatus = IC2Status.Close;
        }
    }

    /**
     * Single-element out-parameters for recvFrame. mFramelen goes in as the free space and comes
     * back as the frame length.
     */
    private int[] mFramelen = new int[]{0};
    private int[] mFrametype = new int[]{0};
    private int[] mKeyFrame = new int[]{0};

    /**
     * 接收线程
     */
    @Override
    public void run() {
        ByteBuffer data = null;
        Log.d(TAG, "数据接收线程开始");
        int errorCode = -1;
        try {
            data = ByteBuffer.allocate(1024 * 1024);
            FrameInfo frameInfo = new FrameInfo();

            if (videoStreamControler == null)
                throw new RuntimeException("videoStreamControler is null, must set videoStreamControler");

            errorCode = onPreExecute();


            if (errorCode != 0)
                throw new RuntimeException("onPreExecute have a problem");

            long t_prev = 0;


            // The loop runs until exit is requested. On interruption inside sleep, the loop is
            // left through the InterruptedException catch.
            while (!bExit) {
                data.clear();
                mFramelen[0] = data.remaining();
                errorCode = videoStreamControler.recvFrame(data.array(), mFramelen, mFrametype, mKeyFrame);
                // The buffer is replaced by one twice the reported size, and the next pass
                // requests the frame again into it. Example: a reported 2,000,000 allocates
                // 4,000,000 bytes. The buffer never shrinks.
                if (errorCode == SDKError.BufferLack.code()) {
                    data = ByteBuffer.allocate(mFramelen[0] * 2);
                    mFramelen[0] *= 2;
                    mFrametype[0] = 0;
                    mKeyFrame[0] = 0;
                } else if (errorCode == SDKError.OK.code()) {
                    // Marks the last good frame; the WouldBlock branch measures the 60 s timeout
                    // from here.
                    t_prev = System.currentTimeMillis();
                    frameInfo.mFramelen = mFramelen[0];
                    frameInfo.mFrametype = mFrametype[0];
                    frameInfo.bKeyframe = mKeyFrame[0] == 1;

                    if (bReadOnce) {
                        bReadOnce = false;
                        Message msg = mEventHandler.obtainMessage(
                                IC2_INFO,
                                IC2_INFO_BUFFERING_START,
                                errorCode);
                        mEventHandler.sendMessage(msg);
                    }

                    // Keeps position inside the buffer. Example: with capacity 1,048,576, a length
                    // above 1,048,576 becomes 1,048,576. The position marks where the frame ends for
                    // onRead.
                    if (data.capacity() < frameInfo.mFramelen)
                        frameInfo.mFramelen = data.capacity();
                    data.position(frameInfo.mFramelen);

                    // 读数据
                    onRead(data, frameInfo);
                } else if (errorCode == SDKError.WouldBlock.code()) {

                    // t_prev is still 0 when no frame has arrived yet, so the timeout window
                    // starts at the first WouldBlock.
                    if (t_prev == 0) {
                        t_prev = System.currentTimeMillis();
                    }
                    // 超过60秒未收到一帧且未暂停，报错并退出
                    if ((System.currentTimeMillis() - t_prev) > 60 * 1000 && !pause) {
                        Message msg = mEventHandler.obtainMessage(
                                IC2_ERROR, 1, errorCode);
                        mEventHandler.sendMessage(msg);
                        bExit = true;
                    } else {
                        // While paused, the timestamp keeps moving forward, so resuming does not
                        // trigger an immediate timeout.
                        if (pause) {
                            t_prev = System.currentTimeMillis();
                        }
                        Thread.sleep(10);
                    }
                } else if (errorCode == SDKError.RecvEnd.code()) {
                    normalEnd = true;
                    bExit = true;
                } else {
                    // Any other code is reported with arg1 = 1 and the code in arg2, then the loop
                    // ends.
                    Message msg = mEventHandler.obtainMessage(
                            IC2_ERROR, 1, errorCode);
                    mEventHandler.sendMessage(msg);
                    mStatus = IC2Status.Close;
                    bExit = true;
                }

            }

        } catch (InterruptedException e) {
            // The interrupt from stopRecev ends the thread here without reporting an error.
            Log.d(TAG, "InterruptedException" +errorCode);
        } catch (Exception e) {
            Log.d(TAG, "Exception" +errorCode);
            // An OK code means the exception came after a good frame, for example from onRead, so
            // no error is posted. The initial −1 covers failures before onPreExecute, such as a
            // missing controller, which is reported as onError(ic2, 1, −1).
            if (errorCode !=SDKError.OK.code()){
                Message msg = mEventHandler.obtainMessage(
                        IC2_ERROR, 1, errorCode);
                mEventHandler.sendMessage(msg);
                mStatus = IC2Status.Close;
            }
            Log.d(TAG, Log.getStackTraceString(e));
        } finally {
            try {
                mStatus = IC2Status.Close;

                onPostExecute(errorCode);
            } catch (Exception e) {
                Log.d(TAG, Log.getStackTraceString(e));
            }
            // Runs last and on every path, so a caller blocked in stopRecev returns only after
            // onPostExecute has run.
            mSync.setFinish();
        }
    }

    /**
     * 手动停止接收数据的线程
     */
    public void stopRecev() {
        // The interrupt wakes the 10 ms sleep. mSync.waitFor() blocks the caller until run reaches
        // setFinish.
        bExit = true;
        mStatus = IC2Status.Close;
        interrupt();
        mSync.waitFor();
    }

    /**
     * One instance is reused and overwritten for every frame, so onRead must copy any value it
     * keeps.
     */
    public static class FrameInfo {
        public int mFramelen;
        public int mFrametype;
        public boolean bKeyframe;

    }

    private class EventHandler extends Handler {
        private AbstractIC2 mDTCPlayer;

        public EventHandler(AbstractIC2 player, Looper looper) {
            super(looper);
            mDTCPlayer = player;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IC2_ERROR:
                    if (mErrorListener != null) {
                        mErrorListener.onError(mDTCPlayer, msg.arg1, msg.arg2);
                    }
                    break;

                case IC2_INFO: {
                    if (mInfoListener != null) {
                        mInfoListener.onInfo(mDTCPlayer, msg.arg1, msg.arg2);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    public void setOnErrorListener(AbstractIC2.OnErrorListener l) {
        mErrorListener = l;
    }

    public void setOnInfoListener(AbstractIC2.OnInfoListener l) {
        mInfoListener = l;
    }

    /**
     * Must be set before start(); run throws at once when it is null.
     */
    public void setVideoStreamControler(BaseSteamController videoStreamControler) {
        this.videoStreamControler = videoStreamControler;
    }

    public void setVideoRecordController(BaseSteamController videoRecordController) {
        this.videoRecordController = videoRecordController;
    }
}
