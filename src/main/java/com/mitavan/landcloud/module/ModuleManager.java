package com.mitavan.landcloud.module;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitavan.landcloud.module.bean.BizBaseBean;
import com.mitavan.landcloud.module.bean.BizStatisticsBean;

import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.h5task.H5Activity;
import com.mitavan.zxjg.h5task.base.BaseConfigBean;
import com.mitavan.zxjg.h5task.utils.HttpUtils;
import com.mitavan.zxjg.h5task.utils.UpdateHelper;

import org.json.JSONObject;

import app.util.PathConfig;
import app.util.PrefsUtils;
import app.util.TaskExecutor;

import sdk.SdkConfig;

/**
 * The land-cloud module: sets up the app-wide state that the modules read (the application
 * context and the activity on top, which the ActivityTracker keeps; init is called once, from the
 * Application's onCreate), signs the user in to the module server, keeps its H5 package up to date
 * and opens the module's page of a business. The module server is the address the caller gives,
 * unless the "user" setting "moduleurl" names another (as "serverurl" does for the app's server).
 * Replies are {"code":200,"message":..,"data":..}.
 */
public class ModuleManager {
    public static final String SERVER_SETTING = "moduleurl";
    private static final ModuleManager INSTANCE = new ModuleManager();
    private final ActivityTracker activityTracker = new ActivityTracker();
    private BaseConfigBean config;
    private volatile String ticket;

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
     * Sets up the module's configuration (server, user, folders under the app name), signs the
     * user in with the token, then checks the H5 package (download and unzip when the server has a
     * newer one). The callback, on the main thread, says whether the user is signed in and the
     * package's page is there.
     */
    public void initSdk(SdkConfig sdkConfig, InitCallback callback) {
        String baseUrl = ActivityTracker.appContext.getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString(SERVER_SETTING, sdkConfig.getServerUrl());
        config = new BaseConfigBean().setBaseUrl(baseUrl).setBaseDir(sdkConfig.getAppName())
                .setUserToken(sdkConfig.getToken()).setUserId(sdkConfig.getUserId());
        PathConfig.getInstance().setBaseDir(config.getBaseDir());
        UpdateHelper.getInstance().init(config);
        TaskExecutor.getInstance().execute(() -> {
            try {
                JSONObject user = (JSONObject) get("/webapi/app/LoginByToken?token=" + Uri.encode(sdkConfig.getToken())
                        + "&userId=" + Uri.encode(sdkConfig.getUserId()) + "&appName=" + Uri.encode(sdkConfig.getAppName()));
                ticket = user.getString("ticket");
            } catch (Exception e) {
                ticket = null;
                new Handler(Looper.getMainLooper()).post(() -> callback.onInit(false));
                return;
            }
            UpdateHelper.getInstance().checkH5Update(updated ->
                    callback.onInit(UpdateHelper.getInstance().getH5Index().exists()));
        });
    }

    /**
     * The signed-in user's businesses with their counts, from the module server; an empty list when
     * the user is not signed in or the server does not answer. The callback runs on the main thread.
     */
    public void queryBizStatistics(BizStatisticsCallback callback) {
        TaskExecutor.getInstance().execute(() -> {
            List<BizStatisticsBean> list = new ArrayList<>();
            try {
                list = new Gson().fromJson(get("/webapi/biz/GetBizStatistics?ticket=" + Uri.encode(ticket)).toString(),
                        new TypeToken<List<BizStatisticsBean>>() {}.getType());
            } catch (Exception e) {
                list.clear();
            }
            List<BizStatisticsBean> result = list;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        });
    }

    /**
     * Opens the module's page for one business: the business (bizCode, taskCode, userTag) is left
     * where the page reads it through the bridge (JsFileApi.readString("JUMP")).
     */
    public void openBizDetail(BizBaseBean biz) {
        PrefsUtils.put(ActivityTracker.appContext, BaseConfigBean.SP_H5_TAG, BaseConfigBean.JUMP_TAG, biz.toString());
        H5Activity.start(config, null);
    }

    /** The data of a module server reply, or an exception with its message. */
    private Object get(String path) throws Exception {
        JSONObject reply = new JSONObject(HttpUtils.httpGet(config.getBaseUrl() + path));
        if (reply.optInt("code") != 200) {
            throw new Exception(reply.optString("message"));
        }
        return reply.get("data");
    }
}
