package com.cmcc.sy.hap.nav;

import com.cmcc.sy.hap.sdk.ICallback;

/**
 * Stand-in for the CMCC positioning SDK (com.cmcc.sy.hap, not served): the receivers of correction data
 * that the app registers (the callback, else the consumer). None is registered in this build.
 */
public class CallbackRegistry {

    public interface RtcmConsumer {
        void accept(byte[] rtcm, int size, int code);
    }

    private static ICallback callback;
    private static RtcmConsumer consumer;

    public static ICallback getCallback() {
        return callback;
    }

    public static RtcmConsumer getConsumer() {
        return consumer;
    }
}
