/*
 * Callback receiving an AMap TruckRouteRestult together with an int value.
 */
package app.route.callback;

import com.amap.api.services.route.TruckRouteRestult;

public interface TruckRouteListener {
    void onTruckRouteResult(final TruckRouteRestult truckRouteRestult, final int i);
}
