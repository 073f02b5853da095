package com.mitavan.landcloud.module;

import android.app.Application;

import com.mitavan.zxjg.common.base.ActivityTracker;

import sdk.SdkConfig;

/**
 * Sets up the app-wide state that the modules read: the application context and the activity
 * on top, which the ActivityTracker keeps. init is called once, from the Application's onCreate.
 */
public class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();
    private final ActivityTracker activityTracker = new ActivityTracker();

    public interface InitCallback {
        void onInit(boolean success);
    }

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        activityTracker.install(app);
    }

    /**
     * Signs the user in to the land-cloud module with the given settings. The module's server
     * cannot be reached from this build (its address and protocol are the module's own), so the
     * callback is told that the start failed, and the caller shows its failure message.
     */
    public void initSdk(SdkConfig config, InitCallback callback) {
        callback.onInit(false);
    }
}
