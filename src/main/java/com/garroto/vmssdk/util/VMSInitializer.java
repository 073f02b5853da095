/*
 * Loads three native libraries when the class initializes, then init keeps the context and starts
 * the native subsystems in order, returning the first nonzero code and skipping later steps;
 * release shuts them down.
 */
package com.garroto.vmssdk.util;

import android.content.Context;

import com.garroto.vmssdk.nativeInterface.IC2Base;
import com.garroto.vmssdk.nativeInterface.VideoRecord;

public class VMSInitializer {
    public static Context appContext;
    static {
        load();
    }
    public static void load(){
        System.loadLibrary("DTC");
        System.loadLibrary("IC2");
        System.loadLibrary("vms");
    }

    public static int init(Context context){
        appContext = context;
        int rc = IC2Base.initialize();
        if(rc != 0)
            return rc;
        rc = IC2Base.DTCStartup();
        if(rc != 0)
            return rc;
        return VideoRecord.startup();
    }
    public static void release(){
        IC2Base.terminate();
        IC2Base.DTCCleanup();
        VideoRecord.cleanup();
    }
}
