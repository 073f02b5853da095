package com.woncan.device.bdp;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): its native correction-service library.
 * No correction service runs here; source data is accepted and dropped.
 */
public class QXJni {

    public static void injectSourceData(byte[] data) {
    }
}
