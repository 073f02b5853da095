/*
 * Works out a location status code and stores it in an AtomicInteger. It uses the overlay's
 * current point and last fix time, whether location is on, and a separately tracked last known
 * location with its timestamp. When the overlay's fix is stale or absent and the known location is
 * usable, that location is pushed into the overlay, and the overlay is then asked to redraw with
 * its own last location.
 */
package app.location2;

import android.location.Location;

import java.util.concurrent.atomic.AtomicInteger;

public class LocationStateUpdater {

   /**
    * A coordinate within 0.00001 of zero counts as missing: 0.000005 does, 0.00002 does not.
    */
   static boolean isNearZero(final double value) {
        return Math.abs(value) < 0.00001;
    }

    // 状态码: 0 定位成功, 1 定位超时, 3 无定位, 4 定位精度不佳
    public static void updateLocationState(final LocationOverlay myLocationOverlay,
                                      final boolean locationEnabled,
                                      final Location lastKnownLocation,
                                      final long lastTimeNoLocation,
                                      final long lastKnownLocationTimestamp,
                                      final int MIN_ACCURATE,
                                      final AtomicInteger locationState) {


        // Without an overlay the state is 3 and no redraw happens. Otherwise the state starts at
        // 0, so any branch below that sets nothing leaves 0.
        if (myLocationOverlay == null) {
            locationState.set(3);
            return;
        } else {
            if(locationState!=null)
            {
            	locationState.set(0);
            }
        }

        // lastFixTime, lastKnownLocationTimestamp and lastTimeNoLocation are measured against
        // System.currentTimeMillis, so the first two must be epoch milliseconds and the third a
        // span in milliseconds.
        if (locationEnabled) {
            // 上一次定位有效性判断
            if (myLocationOverlay.getCurrentPoint() != null &&
                    myLocationOverlay.getCurrentPoint().getLatitudeE6() != 0 &&
                    myLocationOverlay.getCurrentPoint().getLongitudeE6() != 0) {
                // 判断上一次定位是否超时
                if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > lastTimeNoLocation) {
                    // Example: the overlay fix is 15000 ms old with a 10000 ms limit. A usable
                    // known location that is 2000 ms old, with accuracy 80 against a MIN_ACCURATE
                    // of 50, gives 4; with accuracy 30, or no accuracy at all, it gives 0. A fresh
                    // overlay fix never reaches here and keeps 0.
                    if (lastKnownLocation == null ||
                            isNearZero(lastKnownLocation.getLongitude()) ||
                            isNearZero(lastKnownLocation.getLatitude())) {
                        locationState.set(1);
                    } else {//有获取定位点
                        myLocationOverlay.onExternalLocation(lastKnownLocation);
                        if (System.currentTimeMillis() - lastKnownLocationTimestamp > lastTimeNoLocation) {
                            locationState.set(1);
                        } else {
                            // 定位精度不高，提示定位精度不佳
                            if (lastKnownLocation.hasAccuracy() && lastKnownLocation.getAccuracy() > MIN_ACCURATE) {
                                locationState.set(4);
                            } else { // 定位成功
                                locationState.set(0);
                            }
                        }
                    }
                }
            } else {
                // 判断当前定位是否有效
                if (lastKnownLocation == null ||
                        isNearZero(lastKnownLocation.getLongitude()) ||
                        isNearZero(lastKnownLocation.getLatitude())) {
                    locationState.set(3);
                } else { // 定位成功
                    myLocationOverlay.onExternalLocation(lastKnownLocation);
                    if (System.currentTimeMillis() - lastKnownLocationTimestamp > lastTimeNoLocation) {
                        locationState.set(1);
                    } else {
                        if (lastKnownLocation.hasAccuracy() && lastKnownLocation.getAccuracy() > MIN_ACCURATE) {
                            locationState.set(4);
                        } else {
                            locationState.set(0);
                        }
                    }
                }
            }
        } else { // 当前关闭定位
            // 上一次定位有效性判断
            if (myLocationOverlay.getCurrentPoint() != null &&
                    myLocationOverlay.getCurrentPoint().getLatitudeE6() != 0 &&
                    myLocationOverlay.getCurrentPoint().getLongitudeE6() != 0) {
                // 判断上一次定位是否超时
                if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > lastTimeNoLocation) {
                    // With location off, a stale overlay fix gives 1, a fresh one keeps 0, and
                    // lastKnownLocation is not consulted.
                    locationState.set(1);
                }
            } else {
                // 判断当前定位是否有效
                locationState.set(3);
            }
        }

       //发送GPS定位状态改变事件

        myLocationOverlay.updateMyLocation(myLocationOverlay.getLastLocation());
    }

}
