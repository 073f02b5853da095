package com.woncan.device.listener;

import com.woncan.device.bean.WLocation;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): a listener of the SDK.
 */
public interface LocationListener extends OnErrorListener {
    void onLocationChanged(WLocation location);
}
