package com.woncan.device.listener;

import com.woncan.device.bean.Satellite;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): a listener of the SDK.
 */
public interface SatelliteListener {
    void onSatelliteListener(Satellite[] satellites);
}
