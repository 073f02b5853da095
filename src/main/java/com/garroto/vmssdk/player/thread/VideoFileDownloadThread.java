/*
 * Reads frames from a receiving stream controller and hands them to a saving stream, reporting
 * errors and progress to an optional DownloadEventListener. Both streams must be set before start,
 * either with setParam, which builds a VideoRecordController from a file name and mode, or with
 * the two setters. run sets bRun and calls doWork, which opens both streams and loops on
 * recvFrame. It enlarges the buffer on BufferLack and skips data until a type-1 frame arrives,
 * then closes both streams. stopDownload, called from another thread, interrupts the sleep between
 * polls and closes and clears the streams.
 */
package com.garroto.vmssdk.player.thread;

import android.util.Log;

import com.garroto.vmssdk.Controller.BaseSteamController;
import com.garroto.vmssdk.Controller.VideoRecordController;
import com.garroto.vmssdk.util.SDKError;

import java.nio.ByteBuffer;

/**
 * 下载并将数据写入文件
 */
public class VideoFileDownloadThread extends Thread {
    /**
     * Read from byte offset 4 of the last saved frame and passed to every onProgress call.
     */
    private int lastFrameTime;
    public static final String TAG = VideoFileDownloadThread.class.getName();
    private BaseSteamController recvStream, saveStream;
    private boolean bRun = false;
    private DownloadEventListener eventListener;
    /**
     * Not synchronized; each constructor puts the current value in front of the thread name before
     * incrementing it, so the first thread is named "0VideoFileDownloadThread".
     */
    private static int threadIndex = 0;
    public VideoFileDownloadThread(){
        super(threadIndex+"VideoFileDownloadThread");
        Log.d(TAG, "create thread "+threadIndex);
        threadIndex++;
    }
    public VideoFileDownloadThread(BaseSteamController recvStream, String fileName, int mode) {
        super(threadIndex+"VideoFileDownloadThread");
        setParam(recvStream,fileName,mode);
        Log.d(TAG, "create thread "+threadIndex);
        threadIndex++;
    }

    public void setRecvStream(BaseSteamController recvStream) {
        this.recvStream = recvStream;
    }

    public void setSaveStream(BaseSteamController saveStream){
        this.saveStream=saveStream;
    }

    /**
     * Replaces any stream set earlier; the save controller is created here but only opened in
     * doWork.
     */
    public void setParam(BaseSteamController recvStream, String fileName, int mode) {
        this.recvStream = recvStream;
        this.saveStream = new VideoRecordController(fileName, mode, null);
    }

    public void setEventListener(DownloadEventListener eventListener) {
        this.eventListener = eventListener;
    }

    private void notifyError(int error, String errorMsg) {
        Log.d(TAG, errorMsg + ":" + error);
        if (eventListener != null)
            eventListener.onError(error, errorMsg);
    }

    /**
     * Failures before the loop return at once without onProgress and without closing a stream that
     * was already opened; once the loop is reached, every exit sends a final onProgress and closes
     * both streams.
     */
    private void doWork() {
        if (saveStream == null || recvStream == null) {
            notifyError(-1, "stream未初始化");
            return;
        }
        Log.d(TAG, "打开接收流");
        int result = recvStream.open();
        if (result != SDKError.OK.code()) {
            notifyError(result, "打开接收流失败");
            return;
        }
        Log.d(TAG, "打开保存流");
        int openRet = saveStream.open();
        if (openRet != SDKError.OK.code()) {
            notifyError(openRet, "打开保存文件流失败");
            return;
        }
        Log.d(TAG, "准备开始");
        int[] puLength = new int[1];
        int[] pdwFlag = new int[1];
        int[] pdwType = new int[1];
        int bufLen = 1024 * 1024;
        ByteBuffer byteBuffer = ByteBuffer.allocate(bufLen);
        boolean hasStart = false;
        long time = 0;
        // bRun is only ever set to true, so the loop ends only through break; it repeats only
        // through continue, and every other path reaches the break at the bottom.
        while (bRun) {
            puLength[0] = bufLen;//可能被改
            pdwFlag[0] = 0;
            pdwType[0] = 0;
            int len = recvStream.recvFrame(byteBuffer.array(), puLength, pdwFlag, pdwType);
            if (len == SDKError.BufferLack.code()) {//加大缓冲区，再循环
                // The new capacity is twice the length recvFrame left in puLength; for example 1.5
                // MB reported gives a 3 MB buffer, and the frame is requested again.
                bufLen=puLength[0]*2;
                puLength[0] = bufLen;
                byteBuffer = ByteBuffer.allocate(bufLen);
                continue;
            }
            if (len == SDKError.OK.code()) {
                // 首帧须为类型 1 的帧，之前的数据丢弃
                if (!hasStart && pdwType[0] != 1) {
                    byteBuffer.clear();
                    continue;
                }
                // An absolute big-endian getInt, so the buffer position does not change.
                lastFrameTime = byteBuffer.getInt(4);
                hasStart = true;
                int addRet = saveStream.sendFrame(byteBuffer.array(), puLength[0], pdwFlag[0]);
                if (addRet != SDKError.OK.code()) {
                    notifyError(addRet, "保存数据流失败");
                    break;
                }
                byteBuffer.clear();
                // time starts at 0, so the first saved frame reports progress at once; after that,
                // reports come at most once per second.
                if (System.currentTimeMillis() - time > 1000) {
                    time = System.currentTimeMillis();
                    if (eventListener != null)
                        eventListener.onProgress(lastFrameTime,recvStream.getProgress());
                }
            } else if (len == SDKError.WouldBlock.code()) {
                byteBuffer.clear();
                // Polls again after 10 ms; an interrupt, as sent by stopDownload, ends the loop
                // with error -1.
                if (waitNextTime())
                    continue;
                notifyError(-1, "异常结束");
            }else if(recvStream.getProgress()<1f){
                notifyError(len, "连接断开");
            } else {
                if (eventListener != null)
                    eventListener.onProgress(lastFrameTime,recvStream.getProgress());
            }
            break;
        }
        if (eventListener != null)
            eventListener.onProgress(lastFrameTime,recvStream.getProgress());
        recvStream.close();
        saveStream.close();
    }

    private boolean waitNextTime() {
        try {
            Thread.sleep(10);
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void run() {
        Log.d(TAG, "下载线程 开始");
        bRun = true;
        try{
            doWork();
        }catch (Exception e){
            Log.e(TAG,"thread crash");
        }

        Log.d(TAG, "下载线程  结束");
    }

    /**
     * Closes and clears both streams even if doWork has already closed them; the interrupt ends a
     * pending 10 ms wait.
     */
    public void stopDownload() {
        this.interrupt();
        if (recvStream != null) {
            recvStream.close();
            recvStream = null;
        }
        if (saveStream != null) {
            saveStream.close();
            saveStream = null;
        }
    }

    /**
     * Both callbacks run on the download thread; an onError raised inside the loop is followed by
     * a final onProgress.
     */
    public interface DownloadEventListener {
        /**
         * 出错
         *
         * @param error    错误类型
         * @param errorMsg 错误内容
         */
        void onError(int error, String errorMsg);

        /**
         * 进度
         * @param posTime 进度时间
         * @param progress 进度
         */
        void onProgress(int posTime,float progress);
    }
}
