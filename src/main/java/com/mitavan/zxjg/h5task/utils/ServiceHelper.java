/*
 * Starts the local file server service and checks whether it is running. The start uses the
 * activity currently held by ActivityTracker as its context, so that activity must be non-null.
 * The check matches this app's package and the service's class name against the running-service
 * list.
 */
package com.mitavan.zxjg.h5task.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.mitavan.kgis.server.ReadLocalFileServer;
import com.mitavan.zxjg.common.base.ActivityTracker;

import java.util.List;

public class ServiceHelper {

    public static void startLocalFileService() {
        // Uses ActivityTracker.currentActivity as the context; if it is null this throws before
        // any intent is sent.
        Intent intent = new Intent(ActivityTracker.currentActivity, ReadLocalFileServer.class);
        ActivityTracker.currentActivity.startService(intent);
    }

    /**
     * Returns true only when an entry has both this app's package name and exactly that class
     * name; the order of the scan does not change the result.
     */
    public static boolean isLocalFileServiceRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 100 entries; since Android 8.0 this call lists only the caller's own
        // services, which is enough for this check.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(100);
        // The package name comes from ActivityTracker.appContext, not from ctx, so appContext must
        // already be set.
        String packageName = ActivityTracker.appContext.getApplicationInfo().packageName;
        for (int i = runningServices.size() - 1; i >= 0; i--) {
            ActivityManager.RunningServiceInfo serviceInfo = runningServices.get(i);

            String rPackageName = serviceInfo.service.getPackageName();
            String rClassName = serviceInfo.service.getClassName();
            if (rPackageName.equals(packageName) && rClassName.equals("com.mitavan.kgis.server.ReadLocalFileServer")) {
                return true;
            }
        }
        return false;
    }
}
