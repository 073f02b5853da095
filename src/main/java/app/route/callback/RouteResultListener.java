/*
 * Callback with one method per travel mode (ride, drive, bus and walk), each handed that mode's
 * AMap route result together with an int value.
 */
package app.route.callback;

import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.WalkRouteResult;

public interface RouteResultListener {
    void onRideRouteResult(final RideRouteResult rideRouteResult, final int i);

    void onDriveRouteResult(final DriveRouteResult driveRouteResult, final int i);

    void onBusRouteResult(final BusRouteResult busRouteResult, final int i);

    void onWalkRouteResult(final WalkRouteResult walkRouteResult, final int i);
}
