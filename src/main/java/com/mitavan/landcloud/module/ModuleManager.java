package com.mitavan.landcloud.module;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import com.mitavan.landcloud.module.bean.BizBaseBean;
import com.mitavan.landcloud.module.bean.BizStatisticsBean;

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

    public interface BizStatisticsCallback {
        void onResult(List<BizStatisticsBean> list);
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

    /**
     * The signed-in user's businesses with their counts, as the module's server keeps them. That
     * server cannot be reached from this build, so the list is always empty and the caller says
     * that no data was found.
     */
    public void queryBizStatistics(BizStatisticsCallback callback) {
        callback.onResult(new ArrayList<BizStatisticsBean>());
    }

    /**
     * Opens the module's own page for one business. The module's pages are not part of this app,
     * so nothing opens.
     */
    public void openBizDetail(BizBaseBean biz) {
    }
}
