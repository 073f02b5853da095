/*
 * Callback receiving an AMap DriveRoutePlanResult together with an int value.
 */
package app.route.callback;

import com.amap.api.services.route.DriveRoutePlanResult;

public interface DriveRoutePlanListener {
    void onDriveRoutePlanResult(final DriveRoutePlanResult driveRoutePlanResult, final int i);
}
