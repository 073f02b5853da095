package com.mitavan.landcloud.module;

import android.app.Application;

import com.mitavan.zxjg.common.base.ActivityTracker;

/**
 * Sets up the app-wide state that the modules read: the application context and the activity
 * on top, which the ActivityTracker keeps. init is called once, from the Application's onCreate.
 */
public class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();
    private final ActivityTracker activityTracker = new ActivityTracker();

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        activityTracker.install(app);
    }
}
