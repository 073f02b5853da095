package com.garroto.vmssdk.listener;

public interface DISCallBack {
    /**
     * Receives the data-connection result as a message and its raw code.
     */
    void connectCallback(String showString, int result);
}
