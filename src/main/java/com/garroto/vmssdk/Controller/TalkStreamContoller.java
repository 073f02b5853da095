/*
 * Starts a voice call for the resource given to the constructor or to setResource, and keeps the
 * native call handle in hStream.
 */
package com.garroto.vmssdk.Controller;

import android.util.Log;

import com.garroto.vmssdk.Model.Resource;
import com.garroto.vmssdk.nativeInterface.IC2Base;
import com.garroto.vmssdk.util.NotifyUtils;

public class TalkStreamContoller extends BaseSteamController {
    Resource mRes;
    public TalkStreamContoller(){

    }
    public TalkStreamContoller(Resource res)
    {
        super();
        mRes = res;
    }
    public void setResource(Resource res)
    {
        mRes=res;
    }
    @Override
    public int open() {
        // hStream is cleared first so that it stays 0 when startCall fails. The result goes to
        // NotifyUtils.sendSocketIntercept either way.
        hStream = 0;
        long[] temp = new long[1];
        int ret = IC2Base.startCall(SessionController.getGlSessionHandle(), mRes.getPuid(), mRes.getType(), mRes.getIndex(), temp);
        Log.i("语音对讲返回", ret+"");
        if (ret == 0) {
            hStream = temp[0];
        }
        NotifyUtils.sendSocketIntercept(ret);
        return ret;
    }
}
