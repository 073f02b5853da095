package com.garroto.vmssdk.listener;

public interface ControlListener {
    /**
     * Receives the result code of a control or preset operation; 0 means success.
     */
    void onFinish(int code);
}
