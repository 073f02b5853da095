/*
 * Plays back recorded video in one of two modes, held in vodType. In mode 0, IC2Base.VODFile plays
 * a file from a start time for a duration. In mode 1, IC2Base.VODTime plays a begin-to-end time
 * span. A constructor or setPlayByFile/setPlayByTime picks the mode, and setFileInfo must supply
 * the file before open(). Pause, resume and speed changes act on the handle that open() stored,
 * and each returns -1 while no stream is open.
 */
package com.garroto.vmssdk.Controller;

import android.util.Log;

import com.garroto.vmssdk.Model.VideoFileInfo;
import com.garroto.vmssdk.nativeInterface.IC2Base;
import com.garroto.vmssdk.util.NotifyUtils;
import com.garroto.vmssdk.util.SDKError;

public class FrontVideoStreamController extends BaseSteamController{

    protected VideoFileInfo fileInfo;

    protected int direction;
    protected int startTime;
    protected int duration;

    /**
     * 0：表示按时长增长回放
     * 1：表示按开始/结束时间计算回放时长
     */
    protected int vodType;
    protected int endTime;

    /**
     * Playback length taken from begin and end times or a given duration; only the constructors
     * set it, the setPlayBy methods leave it unchanged.
     */
    protected int totalTime = 0;

    public FrontVideoStreamController() {

    }

    public FrontVideoStreamController(VideoFileInfo mData, int direction) {
        setFileInfo(mData);
        // Example: begin 100 and end 160 give totalTime 60, which becomes the file-mode duration
        // starting at 100.
        totalTime = (int) (mData.getEndTime()-mData.getBeginTime());
        setPlayByFile(direction, (int) mData.getBeginTime(),totalTime);
    }

    /**
     * File mode starting at beginTime; the given duration is used both as totalTime and as the
     * playback duration.
     */
    public FrontVideoStreamController(VideoFileInfo videoFileInfo, long beginTime, int direction, int duration) {
        setFileInfo(videoFileInfo);
        this.totalTime = duration;
        setPlayByFile(direction,(int)beginTime, duration);

    }

    public FrontVideoStreamController(VideoFileInfo videoFileInfo, long beginTime, long endTime, int direction) {
        setFileInfo(videoFileInfo);
        this.totalTime = (int) (endTime-beginTime);
        // Time mode: the long times are cast to int before being stored, and totalTime is their
        // difference.
        setPlayByTime((int) beginTime,(int) endTime,direction);
    }

    public void setPlayByFile(int direction, int startTime, int duration){
        this.vodType = 0;
        this.direction = direction;
        this.startTime = startTime;
        this.duration = duration;
    }

    public void setPlayByTime(int startTime,int endTime,int direction){
        this.vodType = 1;
        this.startTime = startTime;
        this.endTime = endTime;
        this.direction = direction;
    }

    @Override
    public int open() {
        if(fileInfo ==null){
            return -1;
        }
        long[] ret = new long[1];
        int result;
        // Mode 0 passes direction, startTime and duration; mode 1 passes startTime and endTime.
        if(this.vodType==0) {
            result =IC2Base.VODFile(SessionController.getGlSessionHandle(), fileInfo.getPuid(),
                    fileInfo.getResType(), fileInfo.getChannelIndex(), fileInfo.getPath() + fileInfo.getName(),
                    direction, startTime, duration, ret);
        }else{
            Log.i("FRONT_TEST","puid,restype,channelindex,starttime,endtime,direction"+fileInfo.getPuid()+","+
            fileInfo.getResType()+","+fileInfo.getChannelIndex()+","+startTime+","+endTime+","+direction);
            result =IC2Base.VODTime(SessionController.getGlSessionHandle(), fileInfo.getPuid(),
                    fileInfo.getResType(), fileInfo.getChannelIndex(),startTime, endTime, ret);
        }
        // On failure hStream keeps its earlier value, which is 0 unless a stream is already open.
        if(result ==  SDKError.OK.code()){
            hStream = ret[0];
        }
        NotifyUtils.sendSocketIntercept(result);
        return result;
    }

    public void setFileInfo(VideoFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    @Override
    public int pause() {
        if(hStream==0){
            return -1;
        }
        return IC2Base.vodPause(hStream);
    }

    @Override
    public int resume(){
        if(hStream==0){
            return -1;
        }
        return IC2Base.vodResume(hStream);
    }


    @Override
    public int ossSetSpeed(int speed) {
        if (hStream == 0) {
            return -1;
        }
        // The speed value is forwarded unchanged to the native call for the open stream.
        return IC2Base.vodSetSpeed(hStream, speed);
    }
}
