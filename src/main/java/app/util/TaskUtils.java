/*
 * Brings the app's task to the foreground by calling moveToFront on the first task ActivityManager
 * reports; the loop with break does nothing when the list is empty.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class TaskUtils {
    public static void bringAppToFront(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> task = manager.getAppTasks();
        for (ActivityManager.AppTask appTask : task) {
            appTask.moveToFront();
            break;
        }
    }
}
