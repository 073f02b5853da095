/*
 * Callback with a result code and the list of ICAlarmDispatchInfo dispatch records.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.ICAlarmDispatchInfo;

import java.util.List;

public interface QueryDispatchRecord {
    void ICQueryDispatchRecord(int result, List<ICAlarmDispatchInfo> dispatchInfos);
}
