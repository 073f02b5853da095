/*
 * Downloads a recording instead of playing it, using the parent's mode fields. Every constructor
 * passes direction 1. open starts a native download either by file and duration or by device
 * channel and time range.
 */
package com.garroto.vmssdk.Controller;

import android.util.Log;

import com.garroto.vmssdk.Model.VideoFileInfo;
import com.garroto.vmssdk.nativeInterface.IC2;
import com.garroto.vmssdk.util.NotifyUtils;
import com.garroto.vmssdk.util.SDKError;

public class VideoFileDownloadStreamController extends VideoFileStreamController {
    public final static String TAG = "DownloadStreamControl";
    public VideoFileDownloadStreamController()
    {

    }
    public VideoFileDownloadStreamController(VideoFileInfo info)
    {
        super(info,1);
    }
    public VideoFileDownloadStreamController(VideoFileInfo info,long startTime, int totalTime)
    {
        super (info,startTime,1,totalTime);
    }
    public VideoFileDownloadStreamController(VideoFileInfo info, long startTime, long endTime)
    {
        super(info,startTime,endTime,1);
    }

    @Override
    public int open() {
            // Works like the parent's open but calls the download functions and passes no
            // direction. The handle is kept only on success, and the result always goes to
            // NotifyUtils.sendSocketIntercept, except when fileInfo is null and -1 is returned
            // first.
            if (fileInfo == null) return -1;
            long[] temp = new long[1];
            int ret;
            if (vodType == 0)
                ret = IC2.ossDownloadByFileEx(SessionController.getGlSessionHandle(), fileInfo.getId(), fileInfo.getPath()+fileInfo.getName(), startTime, duration, temp);
            else
                ret = IC2.ossDownloadByTime(SessionController.getGlSessionHandle(), fileInfo.getPuid(), fileInfo.getResType(), fileInfo.getChannelIndex(), startTime, endTime, temp);
            Log.i(TAG,"VOD:"+vodType+",ret = "+ret+",下载句柄："+temp[0]);
            if (ret == SDKError.OK.code()) {
                hStream = temp[0];
            }
            NotifyUtils.sendSocketIntercept(ret);
            return ret;
    }
}
