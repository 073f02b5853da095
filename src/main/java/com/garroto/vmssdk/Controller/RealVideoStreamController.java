/*
 * Opens a live stream. With a token it calls IC2Base.startStreamEx. Without one it calls
 * IC2Base.startStream on the global session with the resource's puid, type and index and the
 * stream type id. On success the returned handle becomes hStream for the base class frame and
 * close methods.
 */
package com.garroto.vmssdk.Controller;

import android.util.Log;

import com.garroto.vmssdk.Model.Resource;
import com.garroto.vmssdk.nativeInterface.IC2Base;
import com.garroto.vmssdk.util.NotifyUtils;
import com.garroto.vmssdk.util.SDKError;

public class RealVideoStreamController extends BaseSteamController {
    Resource resource;
    /**
     * Stream type passed to startStream; 0 unless set by constructor or setter.
     */
    int  streamTypeId = 0;
    private String token="";

    public RealVideoStreamController() {

    }

    public RealVideoStreamController(Resource resource,int streamTypeId) {
        setResource(resource);
        setStreamTypeId(streamTypeId);
    }

    public RealVideoStreamController(String token) {
         this.token = token;
    }

    @Override
    public int open() {
        int r = -1;
        long[] ret = new long[1];
        // A non-empty token takes priority over any resource; token starts empty, so otherwise the
        // resource path is used and fails with -1 if no resource is set.
        if (token.length()>0){
            r = IC2Base.startStreamEx(token,ret);
        }else{
            if (resource == null) {
                return -1;
            }
            r = IC2Base.startStream(SessionController.getGlSessionHandle(), resource.getPuid(), resource.getType(), resource.getIndex(), streamTypeId, ret);
        }
        if (r== SDKError.OK.code()){
            hStream = ret[0];
        }
        Log.d("open","------ret=="+r+"---"+hStream);
        NotifyUtils.sendSocketIntercept(r);
        return r;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void setStreamTypeId(int streamTypeId) {
        this.streamTypeId = streamTypeId;
    }

}
