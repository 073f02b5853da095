/*
 * Writes media frames into local recording files through the native VideoRecord layer and reports
 * progress to a RecordVideoListener. setParam supplies the path, split time and listener. open
 * runs startup and then open, sendFrame pumps each frame and reports elapsed seconds, and close
 * releases the recorder and resets the timers. startup is paired with cleanup: cleanup runs when
 * open fails after startup, and again in close.
 */
package com.garroto.vmssdk.Controller;

import android.util.Log;

import com.garroto.vmssdk.listener.RecordVideoListener;
import com.garroto.vmssdk.nativeInterface.VideoRecord;
import com.garroto.vmssdk.util.NotifyUtils;
import com.garroto.vmssdk.util.SDKError;

public class VideoRecordController extends BaseSteamController {
    private final static String TAG="VideoRecordController";
    int fileSplitTime;
    String saveFilePath;
    private RecordVideoListener videoRecordListener;
    private long timeBegin=0;
    private long lastTime=0;
    public VideoRecordController()
    {

    }
    public VideoRecordController(String path,int fileSplitTime,RecordVideoListener listener)
    {
        setParam(path, fileSplitTime, listener);
    }
    public VideoRecordController(String path,RecordVideoListener listener)
    {
        setParam(path, 0, listener);
    }
    @Override
    public int close() {
        Log.i(TAG,"CLOSE"+hStream);
        if(hStream==0)
        {
            return  0;
        }
        int ret = VideoRecord.close(hStream);
        VideoRecord.cleanup();
        hStream=0;
        timeBegin=lastTime=0;
        return ret;
    }

    @Override
    public int open() {
        // If startup fails, open is skipped and the listener hears nothing, but the code still
        // reaches NotifyUtils.sendSocketIntercept.
        int ret=VideoRecord.startup();
        long[] handler=new long[1];
        if(ret==SDKError.OK.code()) {
            ret = VideoRecord.open(saveFilePath, fileSplitTime, handler);
            if(ret==SDKError.OK.code())
            hStream=handler[0];
            else VideoRecord.cleanup();
            Log.i(TAG,"OPEN:handler"+hStream+",PATH"+saveFilePath+",split"+fileSplitTime);
            if(videoRecordListener!=null)
            {
                if(ret==SDKError.OK.code())
                    videoRecordListener.onStartSuccess();
                else videoRecordListener.onErr(ret);
            }
        }
        NotifyUtils.sendSocketIntercept(ret);
        return ret;

    }

    @Override
    public int sendFrame(byte[] buf, int size, int type) {
        if(hStream==0) return -1;
        int ret = -1;
        ret = VideoRecord.pumpMediaData(hStream,buf, size, type, 0);
        if(ret!=SDKError.OK.code())
        {
            if(videoRecordListener!=null)
            {
                videoRecordListener.onErr(ret);
            }
            // A failed write ends the recording, so later frames return -1 until open is called
            // again.
            close();
        }
        else{
            // The first successful frame only records the start time. After that, onRecord fires
            // once more than 1000 ms have passed since lastTime. For example, starting at T with
            // lastTime at T+1200, a frame at T+2300 gives 1100 ms and reports 2 seconds.
            long curTime =System.currentTimeMillis()-lastTime;
            if((timeBegin==0))
            {
                timeBegin = lastTime=System.currentTimeMillis();
            }
            else if(curTime>1000){
                if(videoRecordListener!=null)
                {
                    videoRecordListener.onRecord((int)((System.currentTimeMillis()-timeBegin)/1000));
                }
                lastTime = System.currentTimeMillis();
            }
        }
        NotifyUtils.sendSocketIntercept(ret);
        return ret;
    }
    public void setParam(String path,int fileSplitTime,RecordVideoListener listener)
    {
        videoRecordListener = listener;
        this.fileSplitTime = fileSplitTime;
        saveFilePath = path;
    }
}
