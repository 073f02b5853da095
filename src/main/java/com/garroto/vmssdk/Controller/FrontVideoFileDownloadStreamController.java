/*
 * Opens a stream that downloads part of a recorded file. The controller stores the file info and a
 * byte range, and open() asks IC2Base.downloadFile for a stream handle on the global session. The
 * base class uses that handle for frames and close.
 */
package com.garroto.vmssdk.Controller;

import com.garroto.vmssdk.Model.VideoFileInfo;
import com.garroto.vmssdk.nativeInterface.IC2Base;
import com.garroto.vmssdk.util.NotifyUtils;
import com.garroto.vmssdk.util.SDKError;

/**
 * 文件回放流；
 */
public class FrontVideoFileDownloadStreamController extends BaseSteamController{

    private VideoFileInfo mVideoFileInfo;
    private long offset;
    private long lenth;

    public FrontVideoFileDownloadStreamController() {

    }

    public FrontVideoFileDownloadStreamController(VideoFileInfo videoFileInfo, long offset, long lenth) {
        this.mVideoFileInfo = videoFileInfo;
        this.offset = offset;
        this.lenth = lenth;
    }

    @Override
    public int open() {
        // With no file info there is nothing to request, so open fails with -1 and makes no native
        // call.
        if(mVideoFileInfo==null){
            return -1;
        }
        // One-element out-parameter for the stream handle; hStream takes it only when the call
        // returns SDKError.OK.
        long m[]  = new long[1];
        // The remote file is addressed by path and name joined directly, with no separator added,
        // plus the offset and length range.
        int ret = IC2Base.downloadFile(SessionController.getGlSessionHandle(),mVideoFileInfo.getId(),
                mVideoFileInfo.getResType(),mVideoFileInfo.getChannelIndex(),mVideoFileInfo.getPath()+mVideoFileInfo.getName(),offset,lenth,
                mVideoFileInfo.getBeginTime(),mVideoFileInfo.getEndTime(),m);
        if(ret ==  SDKError.OK.code()){
            hStream = m[0];
            ossSetSpeed(4);
        }
        NotifyUtils.sendSocketIntercept(ret);
        return ret;
    }

    public void setVideoFileInfo(VideoFileInfo videoFileInfo, long offset, long lenth) {
        this.mVideoFileInfo = videoFileInfo;
        this.offset = offset;
        this.lenth = lenth;
    }

}
