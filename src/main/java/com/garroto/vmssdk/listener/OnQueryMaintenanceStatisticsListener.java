/*
 * Callback with a result code and an int array of status counts.
 */
package com.garroto.vmssdk.listener;

public interface OnQueryMaintenanceStatisticsListener {
    void onMaintenanceStatisticsDataInfo(int result, int[] status);
}
