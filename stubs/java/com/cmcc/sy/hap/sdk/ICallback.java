package com.cmcc.sy.hap.sdk;

/**
 * Stand-in for the CMCC positioning SDK (com.cmcc.sy.hap, not served): receives correction data (RTCM) with
 * its length and a status code.
 */
public interface ICallback {
    void rtcmConsumer(byte[] bytes, Integer dataLength, Integer code);
}
