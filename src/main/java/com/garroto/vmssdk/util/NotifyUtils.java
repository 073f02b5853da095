/*
 * Turns SDK error codes into app-wide broadcasts. A socket-connect failure and a TCP receive
 * failure each send an Intent with its own action through VMSInitializer.appContext.
 */
package com.garroto.vmssdk.util;

import android.content.Intent;

public class NotifyUtils {

    public static boolean isSocketIntercept(int channelID) {
        if(channelID == SDKError.IC_ERROR_SOCKETCONNECT.code()){
            return true;
        }
        return false;
    }

    public static boolean isReceiveStreamIntercept(int channelID) {
        if(channelID == SDKError.IC_ERROR_TCPRECV.code()){
            return true;
        }
        return false;
    }

    /**
     * Sends nothing when appContext is null or when the argument matches neither error code. For
     * example, IC_ERROR_TCPRECV.code() sends the streamreceiveintercept action.
     */
    public static void sendSocketIntercept(int channelID) {
        if (VMSInitializer.appContext != null && isSocketIntercept(channelID)) {
            Intent intent = new Intent();
            intent.setAction("com.garroto.vmssdk.socketintercept");
            VMSInitializer.appContext.sendBroadcast(intent);
            return;
        } else if (VMSInitializer.appContext != null && isReceiveStreamIntercept(channelID)) {
            Intent intent = new Intent();
            intent.setAction("com.garroto.vmssdk.streamreceiveintercept");
            VMSInitializer.appContext.sendBroadcast(intent);
            return;
        }
    }
}
