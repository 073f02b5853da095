package com.garroto.vmssdk.player.util;

/**
 * Told when a started operation has begun, with what it reports.
 */
public interface OnStart {
    void onStart(Object param);
}
