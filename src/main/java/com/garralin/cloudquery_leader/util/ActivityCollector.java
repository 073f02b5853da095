/*
 * Keeps a static list of open screens in the order they were added, so the last one is the top.
 * addActivity and removeActivity are called from outside. The finish methods loop over a copy of
 * the list so they can remove entries while looping.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，最后加入的在栈顶。
 */
public class ActivityCollector {

    private static final String MAIN_ACTIVITY = "com.garralin.cloudquery_leader.MainActivity";
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭并移除某一类的所有界面 */
    public static void romoveActivity(Class<? extends Activity> cls) {
        // The class must match exactly; screens of a subclass stay open.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activities.remove(activity);
                // Screens that are already finishing are only dropped from the list.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public static Activity getTopActivity() {
        // Null when no screen is recorded.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static boolean isMainInStack() {
        for (Activity activity : activities) {
            // The main screen is found by its full class name, so no reference to its class is
            // needed here.
            if (activity.getClass().getName().equals(MAIN_ACTIVITY)) {
                return true;
            }
        }
        return false;
    }

    /** 关闭主界面以外的所有界面 */
    public static void finishOtherActivityExceptMain() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.getClass().getName().equals(MAIN_ACTIVITY)) {
                activities.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after finishing, so later removeActivity calls for these screens find nothing to
        // remove.
        activities.clear();
    }
}
