/*
 * Static logging wrappers over android.util.Log. They share one tag, set through t, and one debug
 * switch, set through initDebug and true by default, which gates output.
 */
package com.garroto.vmssdk.util;

import android.util.Log;

public class LogU {
    private static Boolean debug=true;
private static String TAG="======";
    public static void t(String tag){
        TAG=tag;
    }

    public static void initDebug(Boolean debugs){
        debug=debugs;
    }
    public static void d(String log){
        if(debug){
            Log.d(TAG, log);
        }

    }

    public static void i(String log){
        if(debug){
            Log.i(TAG, log);
        }

    }

    public static void e(String log){
        // Logs a fixed marker under the shared tag even when debug is off; the message itself is
        // logged only when debug is on.
        Log.e(TAG, "e: ");
        if(debug){
            Log.e(TAG, log);
        }

    }

    /**
     * Uses padName as the tag instead of the shared one, at error level.
     */
    public static void log(String padName,String log){
        if(debug){
            Log.e(padName, log);
        }


    }
    public static void log(String padName, Exception exception){
        if(!debug){
            return;
        }
        if(exception==null){
            Log.e(padName, "出错");
        }else {
            Log.e(padName, exception.toString());
        }


    }

    public static Boolean getDebug() {
        return debug;
    }
}
