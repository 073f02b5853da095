/*
 * Shared base for stream controllers that keep a native stream handle in hStream. A subclass sets
 * the handle in open(). The frame methods then send or read frames through IC2Base with it, and
 * close() stops the stream and resets the handle to 0. A zero handle means no stream is open, so
 * the frame methods return -1 before calling native code. Every native result is also passed to
 * NotifyUtils.sendSocketIntercept.
 */
package com.garroto.vmssdk.Controller;

import android.util.Log;

import com.garroto.vmssdk.nativeInterface.IC2Base;
import com.garroto.vmssdk.util.NotifyUtils;

public abstract class BaseSteamController {

    /**
     * Native stream handle; 0 means not yet opened or already closed.
     */
    protected long hStream;

    public abstract int open();

    public float getProgress(){
        return 0;
    }

    public int getTotalTime(){
        return 0;
    }

    /**
     * By default no native call is made and the requested speed is returned as is;
     * FrontVideoStreamController overrides this.
     */
    public int ossSetSpeed(int speed){
        return speed;
    }

    public int ossSeek(int seek){
        return seek;
    }


    public int sendFrame(byte[] data,int pos,int length){
        if(hStream==0){
            return -1;
        }
        int result =  IC2Base.sendOneFrameData(hStream,data,pos,length);
        NotifyUtils.sendSocketIntercept(result);
        return result;
    }

    public int sendEndPacket(){
        if(hStream==0){
            return -1;
        }
        int result =   IC2Base.sendEndPackage(hStream);
        Log.i("语音对讲返回_send_end",""+result);
        NotifyUtils.sendSocketIntercept(result);
        return result;
    }

    /**
     * The three arrays are out-parameters that the native call writes into, so read them only
     * after a successful return.
     */
    public int recvFrame(byte[] data, int[] dataLenth, int[] frametype, int[] frameTimeStamp){
        if(hStream==0){
            return -1;
        }
        int result =  IC2Base.getOneFrameData(hStream,data,dataLenth,frametype,frameTimeStamp);
        NotifyUtils.sendSocketIntercept(result);
        return result;
    }

    public int pause(){
        return 0;
    }

    public int resume(){
        return 0;
    }

    /**
     * The handle is zeroed after stopStream, so a second close() returns -1 without stopping
     * anything, but that -1 is still passed to sendSocketIntercept.
     */
    public int close(){
        int ret = -1;
        if(hStream!=0){
            ret=IC2Base.stopStream(hStream);
            hStream = 0;

        }
        NotifyUtils.sendSocketIntercept(ret);
        return ret;
    }
}
