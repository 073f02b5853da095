package sdk;

import android.app.Activity;

import com.mitavan.landcloud.module.ModuleManager;
import com.mitavan.zxjg.common.base.ActivityTracker;

/**
 * Sets up the H5 module for a page opened from an activity: the module state that
 * ModuleManager.init gives (the app context and the tracked activities) is set up once, if the
 * application has not done it yet.
 */
public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        if (ActivityTracker.appContext == null && activity != null) {
            ModuleManager.getInstance().init(activity.getApplication());
            ActivityTracker.currentActivity = activity;
        }
    }
}
