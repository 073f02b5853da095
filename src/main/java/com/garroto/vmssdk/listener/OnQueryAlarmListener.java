/*
 * Callback with a result code and the list of alarm messages found.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.AlarmMsg;

import java.util.List;

public interface OnQueryAlarmListener {
    void onAlarmFinish(int result, List<AlarmMsg> msgList);
}
