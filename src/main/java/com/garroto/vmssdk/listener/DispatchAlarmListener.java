/*
 * Callback that receives the result code of a dispatch operation.
 */
package com.garroto.vmssdk.listener;

public interface DispatchAlarmListener {
    void onDispatchInfoFinish(int result);
}
