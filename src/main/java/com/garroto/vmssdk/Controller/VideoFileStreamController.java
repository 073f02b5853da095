/*
 * Plays a stored recording through the native layer in one of two modes set by vodType: 0 plays a
 * named file from a start point for a duration, and 1 plays a device channel between two times. A
 * constructor or setPlayByFile/setPlayByTime fills the mode fields, and open stores the stream
 * handle in hStream. Seek, speed, pause, resume, frame reads and progress then use that handle,
 * each picking the file or time variant of the native call from vodType. close stops the stream
 * with the matching call and zeroes hStream.
 */
package com.garroto.vmssdk.Controller;

import android.util.Log;

import com.garroto.vmssdk.Model.VideoFileInfo;
import com.garroto.vmssdk.nativeInterface.IC2;
import com.garroto.vmssdk.nativeInterface.IC2Base;
import com.garroto.vmssdk.util.NotifyUtils;
import com.garroto.vmssdk.util.SDKError;

public class VideoFileStreamController extends BaseSteamController {
    protected int totalTime =0;
    protected int vodType;
    protected VideoFileInfo fileInfo;
    protected int direction;
    protected int startTime;
    protected int endTime;
    protected int duration;
    protected final static String TAG="VideoFileStreamControl_";
    public VideoFileStreamController()
    {

    }
    /**
     * File mode over the whole recording: with begin 1000 and end 1600, the stream starts at 1000
     * with both duration and totalTime set to 600. The long times are cast to int.
     */
    public VideoFileStreamController(VideoFileInfo info,int direcion)
    {
        setFileInfo(info);
        totalTime = (int)(info.getEndTime()-info.getBeginTime());
        setPlayByFile(direcion, (int)info.getBeginTime(), totalTime);
    }

    public VideoFileStreamController(VideoFileInfo info, long startTime,int direction, int totalTime)
    {
        setFileInfo(info);
        this.totalTime = totalTime;
        setPlayByFile(direction, (int) startTime, totalTime);
    }
    /**
     * Time mode, where totalTime is end minus start, so 3600 to 7200 gives 3600. duration is not
     * set here.
     */
    public VideoFileStreamController(VideoFileInfo info, long startTime, long endTime,int direction)
    {
        totalTime = (int)(endTime-startTime);
        setFileInfo(info);
        setPlayByTime((int) startTime, (int) endTime,direction);

    }
    public void setFileInfo(VideoFileInfo info)
    {
        fileInfo=info;
    }

    @Override
    public int close() {
        int ret=-1;
        if (hStream != 0) {
            if (vodType == 0)
                ret = IC2Base.stopStream(hStream);
            else
                ret = IC2Base.stopRecordStream(hStream);
        }
        hStream = 0;
        return ret;
    }

    @Override
    public float getProgress() {
        if(hStream != 0) {
            float progress[] = new float[1];
            int ret;
            if (vodType == 0) {
                ret = IC2.getProgress(hStream, progress);
            } else {
                ret = IC2.getTProgress(hStream, progress);
            }
            if (ret != 0) progress[0] = 0;
            return progress[0];
        }
        return 0f;
    }

    @Override
    public int getTotalTime()
    {
        return totalTime;
    }
    @Override
    public int open() {
        // Returns -1 before any native call or notification when no file info is set. In file mode
        // the path and name are joined with no separator, so a path such as /rec/ must already end
        // with one. On failure hStream keeps whatever value it had, and every native result goes
        // to NotifyUtils.sendSocketIntercept.
        if (fileInfo == null) return -1;
        long[] temp = new long[1];
        int ret;
        if (vodType == 0)
            ret = IC2.ossVODFile(SessionController.getGlSessionHandle(), fileInfo.getId(), fileInfo.getPath()+fileInfo.getName(), direction, startTime, duration, temp);
        else {
            Log.i(TAG,"puid,restype,channelindex,starttime,endtime,direction"+fileInfo.getPuid()+","+fileInfo.getResType()+","+fileInfo.getChannelIndex()+","+startTime+","+endTime+","+direction);
            ret = IC2.ossVODTime(SessionController.getGlSessionHandle(), fileInfo.getPuid(), fileInfo.getResType(), fileInfo.getChannelIndex(), startTime, endTime, direction, temp);
        }
        if (ret == SDKError.OK.code()) {
            hStream = temp[0];
        }
        NotifyUtils.sendSocketIntercept(ret);
        Log.i(TAG,"vodType:"+vodType+",handler:"+hStream);
        return ret;
    }

    @Override
    public int ossSeek(int seekPos) {
        int ret = -1;
        if (hStream == 0) return ret;
        if (vodType == 0)
            ret = IC2.ossSeek(hStream, seekPos);
        else
            ret = IC2.ossTSeek(hStream, seekPos);
        return ret;
    }

    @Override
    public int ossSetSpeed(int speed) {
        int ret = -1;
        if (hStream == 0) return ret;
        if (vodType == 0)
            ret = IC2.ossSetSpeed(hStream, speed);
        else
            ret = IC2.ossTimeSetSpeed(hStream, speed);
        return ret;
    }

    @Override
    public int pause() {
        int ret = -1;
        if (hStream == 0) return ret;
        if (vodType == 0)
            ret = IC2.ossPause(hStream);
        else
            ret = IC2.ossTPause(hStream);
        return ret;
    }

    /**
     * Passes the caller's buffer and arrays to the frame reader for the current mode and forwards
     * the result to NotifyUtils.sendSocketIntercept. With no open stream it returns -1 and sends
     * nothing.
     */
    @Override
    public int recvFrame(byte[] buf, int[] size, int[] time, int[] key) {
        int ret = -1;
        if (hStream == 0) return ret;
        if (vodType == 0)
            ret = IC2Base.getOneFrameData(hStream, buf, size, time, key);
        else
            ret = IC2Base.getOneRecordFrameData(hStream, buf, size, time, key);
        NotifyUtils.sendSocketIntercept(ret);
        return ret;
    }
    /**
     * Switches to time mode but leaves duration as it was. Call this before open, because open
     * reads vodType and these fields.
     */
    public void setPlayByTime(int startTime, int endTime,int direction)
    {
        this.vodType = 1;
        this.startTime = startTime;
        this.endTime = endTime;
        this.direction = direction;
    }
    /**
     * Switches to file mode but leaves endTime as it was. The mode set here also decides which
     * stop call close makes.
     */
    public void setPlayByFile(int direction, int startTime, int duration)
    {
        this.vodType = 0;
        this.direction = direction;
        this.startTime = startTime;
        this.duration = duration;
    }
    @Override
    public int resume() {
        int ret = -1;
        if (hStream == 0) return ret;
        if (vodType == 0)
            ret = IC2.ossResume(hStream);
        else
            ret = IC2.ossTResume(hStream);
        return ret;
    }

}
