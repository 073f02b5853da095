/*
 * Callback receiving an AMap DistanceResult together with an int value.
 */
package app.route.callback;

import com.amap.api.services.route.DistanceResult;

public interface DistanceResultListener {
    void onDistanceResult(final DistanceResult distanceResult, final int i);
}
