package com.garroto.vmssdk.listener;

public interface RecordVideoListener {
    void onStartSuccess();

    /**
     * Seconds recorded so far.
     */
    void onRecord(int size);

    void onErr(int code);
}
