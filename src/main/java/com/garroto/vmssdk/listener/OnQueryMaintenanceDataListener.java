/*
 * Callback with a result code and the list of MaintenanceInfo records returned.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.MaintenanceInfo;

import java.util.List;

public interface OnQueryMaintenanceDataListener {
    void onMaintenanceDataInfo(int result, List<MaintenanceInfo> maintenanceInfoList);
}
