/*
 * Routes calls from the script side of the app to native Android actions, and reports each result
 * through jsApi.mAPIResult under the caller's callback id. handle switches on the method name.
 * Quick queries answer at once, and tool360Camera answers from onPanoramicFile. toolTakePhoto,
 * toolUav, toolVideoConnect and recordFaceInfo instead store their callback in pendingCallbacks so
 * that sendCallback can answer later. The photo flows first save a TakeRecordBean (database path,
 * table, take params) on TaskExecutor, then post the activity launch to the main looper. In the
 * panoramic flow, PanoramicHelper reports captured files, which are stored off the main thread
 * through uploadFile and saveAttachment, de-duplicated by file name in savedFileNames.
 */
package app.jsapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitavan.onemap.db.base.TakeRecordBean;
import com.mitavan.onemap.multimedia.MultiMediaActivity;
import com.mitavan.onemap.multimedia.helper.CompressEngine;
import com.mitavan.onemap.multimedia.utils.CameraSecurityHelper;
import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.common.base.BaseH5Bean;
import com.mitavan.zxjg.common.business.data.FiveParams;
import com.mitavan.zxjg.common.business.location.LocationInfo;
import com.mitavan.zxjg.common.business.location.OrientationTracker;
import com.mitavan.zxjg.h5task.H5StringIds;
import com.mitavan.zxjg.h5task.base.TakePhotoBean;
import com.mitavan.zxjg.h5task.video.webrtc.WebRTCVideoActivity;
import com.mitavan.zxjg.h5task.video.webrtc.bean.VideoLineBean;

import app.db.DbManager;

import app.dialog.DialogFactory;

import app.util.TaskExecutor;

import app.util.PermissionUtil;

import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import panoramic.PanoramicHelper;
import panoramic.PanoramicTypes;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import map.tools.GeoPoint2;
import route.RouteNavigator;

import io.reactivex.schedulers.Schedulers;

import gps.GpsInfo;

import ui.statusbar.StatusBarUtils;

import app.db.TakeRecordStore;

import app.uav.UavTaskManager;

import app.util.DeviceIdUtils;
import app.util.FileUtil2;
import app.util.FileUtils2;
import app.util.GpsUtils2;
import app.util.PathConfig;
import app.util.PermissionUtils2;
import app.util.PrefsUtils;
import app.util.ServiceUtils;
import app.util.TaskUtils;
import app.util.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JsToolApi extends JsApiHandler {
    /**
     * Maps a method name to the callback id that sendCallback will answer later. It is created
     * lazily in handle and holds one slot per method, so a second call of the same method replaces
     * the earlier callback.
     */
    private HashMap<String, String> pendingCallbacks;
    /**
     * Replaced by a new helper on every startPanoramicCamera call. getPanoramicHelper exposes the
     * latest one.
     */
    private PanoramicHelper panoramicHelper;
    /**
     * Maps each uuid to the record loaded once from TakeRecordStore. A null lookup is cached too,
     * because containsKey is true after putting null, so the store is not asked again for that
     * uuid.
     */
    private Map<String, TakeRecordBean> recordCache;
    /**
     * File names already handled by saveAttachment. tool360Camera replaces it with an empty set on
     * each call, and release sets it to null.
     */
    private Set<String> savedFileNames;

    /**
     * Serializes the static DeviceIdUtils.deviceIds list with gson. A null list yields the literal
     * "[]".
     */
    private String getListJson() {
        List<String> deviceIds = DeviceIdUtils.deviceIds;
        return deviceIds != null ? this.jsApi.gson.toJson(deviceIds) : "[]";
    }

    /**
     * Finishes the current activity from inside the supplier. The result is FALSE when no activity
     * is tracked.
     */
    private void closeH5(String callback) {
        this.jsApi.mAPIResult(callback, () -> finishActivity());
    }

    /**
     * Only "true" (case-insensitive) in params[0] enables debugging; any other value disables it.
     * The setting is static, so it applies to every WebView in the process. The reply is always
     * TRUE.
     */
    private void openH5Debug(String[] params, String callback) {
        WebView.setWebContentsDebuggingEnabled(Boolean.parseBoolean(params[0]));
        this.jsApi.mAPIResult(callback, () -> debugOpened());
    }

    private static Integer queryNetworkType() {
        return GpsUtils2.getNetworkType(ActivityTracker.currentActivity);
    }

    private void deleteFaceInfo(String callback) {
    }

    /**
     * Passes false as the third mAPIResult argument, as getDeviceInfo and openBrightenScreen also
     * do.
     */
    private void setStatusBarColor(String[] params, String callback) {
        this.jsApi.mAPIResult(callback, () -> applyStatusBarColor(params), false);
    }

    private static String getStorageUseInfoText() {
        return "";
    }

    private void getDeviceInfo(String callback) {
        this.jsApi.mAPIResult(callback, () -> getListJson(), false);
    }

    /**
     * Restarts the GpsInfo service only when it loads and already holds location info. Otherwise
     * it answers FALSE without touching the service.
     */
    private void useNetLocation(String[] params, String callback) {
        GpsInfo locationService = ServiceUtils.loadService(GpsInfo.class);
        if (locationService != null && locationService.getLocationInfo() != null) {
            this.jsApi.mAPIResult(callback, () -> setLocationEnabled(locationService, params));
            return;
        }
        this.jsApi.mAPIResult(callback, () -> wrapBoolean(false));
    }

    private static Object userInfoError() throws Exception {
        throw new Exception("获取用户信息失败");
    }

    private static Integer queryWifiSignalLevel() {
        return GpsUtils2.getWifiSignalLevel(ActivityTracker.currentActivity);
    }

    private static Boolean returnTrue() {
        return Boolean.TRUE;
    }

    private void getStorageUseInfo(String callback) {
        this.jsApi.mAPIResult(callback, () -> getStorageUseInfoText());
    }

    private static Boolean debugOpened() {
        return Boolean.TRUE;
    }

    private void getUserInfo(String callback) {
        this.jsApi.mAPIResult(callback, () -> userInfoError());
    }

    /**
     * Runs as the mAPIResult supplier. The cache is cleared first, then the dialog dismissal and
     * toast go through runOnUiThread, so they reach the UI thread whichever thread runs the
     * supplier. The return value is the FileUtil2 result.
     */
    private static Boolean runClearCache(ProgressDialog progressDialog) {
        boolean clearCache = FileUtil2.clearCache(ActivityTracker.currentActivity);
        ActivityTracker.currentActivity.runOnUiThread(() -> onCacheCleared(progressDialog, clearCache));
        return clearCache;
    }

    private static Boolean setWaterMarkResult() {
        return Boolean.TRUE;
    }

    /**
     * Returns whatever restart reports for the flag parsed from params[0].
     */
    private static Boolean setLocationEnabled(GpsInfo locationService, String[] params) {
        return locationService.restart(Boolean.parseBoolean(params[0]));
    }

    private static Boolean isGpsMock(boolean mockOn) {
        return mockOn;
    }

    private static String getCameraContextError() {
        return "上下文为空，无法启动无人机";
    }

    /**
     * Answers FALSE when no activity is tracked, so the window flag is only touched on a live
     * activity.
     */
    private static Boolean applyKeepScreenOn(String[] params) {
        if (ActivityTracker.currentActivity == null) {
            return Boolean.FALSE;
        }
        // 128 = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        if (Boolean.parseBoolean(params[0])) {
            ActivityTracker.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ActivityTracker.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return Boolean.TRUE;
    }

    private static Object navigationError(Exception e) throws Exception {
        throw new Exception(e.getMessage());
    }

    private static String getCameraErrorMessage() {
        return "参数记录错误，无法启动相机";
    }

    private static Object identity(Object obj) {
        return obj;
    }

    private static String echo(String text) {
        return text;
    }

    /**
     * Expects getLocationInfo() to be non-null, with at least three entries in location:
     * longitude, latitude, altitude. With no service it returns an empty JSONObject itself, not
     * its string form. Otherwise it returns the filled object as a string.
     */
    private static Object getLocationJson(GpsInfo locationService) throws JSONException {
        JSONObject json = new JSONObject();
        if (locationService == null) {
            return json;
        }
        LocationInfo locationInfo = locationService.getLocationInfo();
        double[] location = locationInfo.location;
        json.put("Longitude", location[0]);
        json.put("Latitude", location[1]);
        json.put("Altitude", location[2]);
        // The heading comes from the shared OrientationTracker, not from the location service.
        json.put("Angle", OrientationTracker.getInstance().getAzimuth());
        json.put("address", locationInfo.address);
        return json.toString();
    }

    /**
     * Returns Serializable so that one supplier can yield either Boolean.FALSE or the
     * StatusBarUtils height.
     */
    private static Serializable getStatusBarHeight() {
        Activity activity = ActivityTracker.currentActivity;
        if (activity == null) {
            return Boolean.FALSE;
        }
        return StatusBarUtils.getStatusBarHeight(activity);
    }

    private static void onCacheCleared(ProgressDialog progressDialog, boolean cleared) {
        progressDialog.dismiss();
        ToastUtils.showShort(ActivityTracker.currentActivity, cleared ? "缓存清理完成" : "缓存清理失败");
    }

    private void loginOut(String callback) {
    }

    /**
     * Prepares UavTaskManager before launching. It uses request code 1112, the same code
     * launchMultiMedia passes to startTask.
     */
    private static void startUavActivity(Intent intent) {
        UavTaskManager.getInstance().prepare();
        ActivityTracker.currentActivity.startActivityForResult(intent, 1112);
    }

    private static Object methodNameError() throws Exception {
        throw new Exception("method name error");
    }

    /**
     * Skips null, empty and shorter-than-7-character shapes. Up to 262144 characters go inline
     * under "SHAPE". For example, a 300000-character shape is written to file and only its
     * absolute path travels under "SHAPE_PATH".
     */
    private void putShapeExtra(Intent intent, String shape) {
        if (!TextUtils.isEmpty(shape) && shape.length() >= 7) {
            String key;
            // Very large shapes are handed over as a file path instead of inline text
            if (shape.length() > 262144) {
                // The file name is fixed, so every oversized shape overwrites the previous
                // shape.txt in the root directory.
                String path = PathConfig.getInstance().getRootDir() + File.separator + "shape.txt";
                File file = new File(path);
                FileUtils2.writeText(file, shape);
                shape = file.getAbsolutePath();
                key = "SHAPE_PATH";
            } else {
                key = "SHAPE";
            }
            intent.putExtra(key, shape);
        }
    }

    private static Object missingVideoParamError() throws Exception {
        throw new Exception("互联参数缺失");
    }

    private static String simulatedLocationMessage() {
        return "设备已开启模拟位置";
    }

    private static String locationSwitchMessage() {
        return "请打开定位开关";
    }

    private void checkFingerprint(String callback) {
        this.jsApi.mAPIResult(callback, this::fingerprintStatus);
    }

    private static String getCameraRecordMessage() {
        return "参数记录错误，无法启动相机";
    }

    private static String getUavContextError() {
        return "上下文为空，无法启动无人机";
    }

    /**
     * Runs on the io scheduler through Observable.create. It fetches the record for a uuid only on
     * first use, stores the attachment, then emits 0 as the signal to reply. Throwables from
     * saveAttachment are routed by RxJava's create to the observer's onError.
     */
    private void uploadFile(String uuid, File file, FiveParams fiveParams, ObservableEmitter<Integer> emitter) {
        if (this.recordCache == null) {
            this.recordCache = new HashMap<>();
        }
        if (!this.recordCache.containsKey(uuid)) {
            TakeRecordBean takeRecordBean = TakeRecordStore.getInstance().findRecord(uuid);
            this.recordCache.put(uuid, takeRecordBean);
        }
        // saveAttachment may return early after only showing a toast, for a repeated name or an
        // empty file. onNext still follows in those cases.
        saveAttachment(file, fiveParams, this.recordCache.get(uuid));
        emitter.onNext(0);
    }

    private static String getShapeEmptyMessage() {
        return "飞行的图形参数为为空";
    }

    /**
     * Handles each file the panoramic helper reports, one subscription per file. Storage work runs
     * on io and the observer runs on the main thread. Several files under one callback therefore
     * produce several replies to it.
     */
    private void onPanoramicFile(String uuid, String callback, File file, FiveParams fiveParams) {
        Observable.<Integer>create(emitter -> uploadFile(uuid, file, fiveParams, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<Integer>() {
            private static Boolean photoSaved() {
                return Boolean.TRUE;
            }

            @Override
            public void onNext(Integer integer) {
                JsToolApi.this.jsApi.mAPIResult(callback, () -> photoSaved());
                Activity activity = ActivityTracker.currentActivity;
                if (activity == null) {
                    return;
                }
                // Brings the app back in front of the external camera once the file has been
                // handled.
                TaskUtils.bringAppToFront(activity);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // Rethrows inside the supplier so the reply carries the original error message.
                JsToolApi.this.jsApi.mAPIResult(callback, () -> {
                    throw new Exception(e.getMessage());
                });
            }
        });
    }

    private void recordFaceInfo() {
    }

    private void startUavTask(String userName, String uuid, String shape) {
        startMultiMediaTakePhoto(userName, uuid, shape);
    }

    private void startPanoramic(String userName, String uuid, String shape, String callback) {
        startPanoramicCamera(userName, uuid, shape, callback);
    }

    /**
     * Registers the result callback before startTask, so it is in place when the task hands back
     * its intent. params must hold at least three entries, because params[2] is passed on.
     */
    private static void launchMultiMedia(String userName, String[] params) {
        UavTaskManager.getInstance().setResultCallback(intent -> startUavActivity(intent));
        UavTaskManager.getInstance().startTask(ActivityTracker.currentActivity, 1112, userName, params[2]);
    }

    /**
     * Runs on TaskExecutor. params[0] is the database path, params[1] the table, and the last
     * element the TakePhotoBean JSON. With exactly two params, params[1] serves as both table and
     * JSON. The launch is posted to the main looper only after the record is saved.
     */
    private void prepareTakePhoto(String[] params, String callback) {
        String dbPath = params[0];
        String dbTable = params[1];
        String takeParams = params[params.length - 1];
        TakePhotoBean takePhotoBean = this.jsApi.gson.fromJson(takeParams, TakePhotoBean.class);
        String userName = takePhotoBean.getUserName();
        String uuid = takePhotoBean.getUUID();
        String shape = takePhotoBean.getShape();
        TakeRecordBean takeRecordBean = new TakeRecordBean();
        takeRecordBean.setDbpath(dbPath).setDbtable(dbTable).setUuid(uuid).setTakeparams(takeParams);
        if (TakeRecordStore.getInstance().saveRecord(takeRecordBean)) {
            new Handler(Looper.getMainLooper()).post(() -> startPanoramic(userName, uuid, shape, callback));
        } else {
            // A failed save answers with an error message string instead of starting the camera.
            this.jsApi.mAPIResult(callback, () -> getCameraErrorMessage());
        }
    }

    /**
     * Runs on TaskExecutor. Each bean is re-serialized with gson as its own take params. A
     * geometry is added only for records that saved. The user name comes from the first bean with
     * a non-empty name; for example, beans with names "", "a", "b" give "a".
     */
    private void saveTakePhotoList(String[] params, List<TakePhotoBean> list) {
        String dbpath = params[0];
        String dbtable = params[1];
        String userName = "";
        for (TakePhotoBean takePhotoBean : list) {
            if (TextUtils.isEmpty(userName)) {
                userName = takePhotoBean.getUserName();
            }
            String uuid = takePhotoBean.getUUID();
            String shape = takePhotoBean.getShape();
            TakeRecordBean takeRecordBean = new TakeRecordBean();
            String takeParams = this.jsApi.gson.toJson(takePhotoBean);
            takeRecordBean.setDbpath(dbpath).setDbtable(dbtable).setUuid(uuid).setTakeparams(takeParams);
            if (TakeRecordStore.getInstance().saveRecord(takeRecordBean)) {
                UavTaskManager.getInstance().addGeometry(uuid, shape);
            }
        }
        // An effectively final copy, so the lambda can capture the name settled by the loop.
        String firstUserName = userName;
        // The task is launched after the loop even if no record saved.
        new Handler(Looper.getMainLooper()).post(() -> launchMultiMedia(firstUserName, params));
    }

    private static Boolean wrapBoolean(boolean value) {
        return value;
    }

    /**
     * "#00FFFFFF" (any case) selects a translucent, transparent status bar. Any other value goes
     * through Color.parseColor, which accepts "#RRGGBB", "#AARRGGBB" or a color name and throws
     * IllegalArgumentException otherwise. It needs a tracked activity.
     */
    private static Boolean applyStatusBarColor(String[] params) {
        String color = params[0];
        Window window = ActivityTracker.currentActivity.getWindow();
        if ("#00FFFFFF".equalsIgnoreCase(color)) {
            StatusBarUtils.setTranslucentStatus(window, true);
            StatusBarUtils.setTransparentStatusBar(window);
        } else {
            int parseColor = Color.parseColor(color);
            StatusBarUtils.setTranslucentStatus(window, false);
            StatusBarUtils.setStatusBarColor(window, parseColor);
        }
        return Boolean.TRUE;
    }

    private void changeUser(String callback) {
    }

    /**
     * Creates a fresh PanoramicHelper on every call. The USERNAME and shape parameters are saved
     * through the helper even when no launch intent is returned.
     */
    private void startPanoramicCamera(String userName, String uuid, String shape, String callback) {
        Intent launchIntent = (this.panoramicHelper = new PanoramicHelper("com.mitavan.camera.panoramic", PanoramicTypes.DEFAULT))
                .getLaunchIntent(ActivityTracker.currentActivity,
                "http://downloads.example/M/360Camera/全景相机.apk");
        Intent paramsIntent = new Intent();
        paramsIntent.putExtra("USERNAME", userName);
        putShapeExtra(paramsIntent, shape);
        this.panoramicHelper.saveParams(ActivityTracker.currentActivity, paramsIntent);
        // The helper starts watching, and the file listener (bound to this uuid and callback) is
        // set, only when a launch intent exists and startActivity did not throw.
        if (launchIntent != null) {
            try {
                ActivityTracker.currentActivity.startActivity(launchIntent);
            } catch (Exception e) {
                ToastUtils.setGravity(ActivityTracker.currentActivity, 17, 0, 0);
                ToastUtils.showShort(ActivityTracker.currentActivity, "未找到目标应用");
                return;
            }
            this.panoramicHelper.startWatching();
            this.panoramicHelper.setOnFileListener((file, fiveParams) -> onPanoramicFile(uuid, callback, file, fiveParams));
        }
    }

    /**
     * Same record-saving steps as prepareTakePhoto, but on success it goes to the multimedia
     * camera through startUavTask instead of the panoramic app.
     */
    private void startPhotoTask(String[] params, String callback) {
        String dbPath = params[0];
        String dbTable = params[1];
        String takeParams = params[params.length - 1];
        TakePhotoBean takePhotoBean = this.jsApi.gson.fromJson(takeParams, TakePhotoBean.class);
        String userName = takePhotoBean.getUserName();
        String uuid = takePhotoBean.getUUID();
        String shape = takePhotoBean.getShape();
        TakeRecordBean takeRecordBean = new TakeRecordBean();
        takeRecordBean.setDbpath(dbPath).setDbtable(dbTable).setUuid(uuid).setTakeparams(takeParams);
        if (TakeRecordStore.getInstance().saveRecord(takeRecordBean)) {
            // No reply is sent on success. The callback stored under "toolTakePhoto" stays in
            // pendingCallbacks for sendCallback.
            new Handler(Looper.getMainLooper()).post(() -> startUavTask(userName, uuid, shape));
        } else {
            this.jsApi.mAPIResult(callback, () -> getCameraRecordMessage());
        }
    }

    private static Boolean returnFalse() {
        return Boolean.FALSE;
    }

    private void checkAppUpdate(String callback) {
        this.jsApi.mAPIResult(callback, () -> returnFalse());
    }

    private static Boolean finishActivity() {
        Activity activity = ActivityTracker.currentActivity;
        if (activity == null) {
            return Boolean.FALSE;
        }
        activity.finish();
        return Boolean.TRUE;
    }

    /**
     * With no activity it returns without answering the callback. The progress dialog is shown
     * before the supplier runs, and runClearCache dismisses it.
     */
    private void clearCache(String callback) {
        Activity activity = ActivityTracker.currentActivity;
        if (activity == null) {
            return;
        }
        ProgressDialog progressDialog = DialogFactory.createProgressDialog(activity, "正在清理缓存...");
        progressDialog.show();
        this.jsApi.mAPIResult(callback, () -> runClearCache(progressDialog));
    }

    private void openBrightenScreen(String[] params, String callback) {
        this.jsApi.mAPIResult(callback, () -> applyKeepScreenOn(params), false);
    }

    public void getLocationInfo(String callback) {
        GpsInfo locationService = ServiceUtils.loadService(GpsInfo.class);
        // The service is loaded before mAPIResult, and the supplier only formats it.
        this.jsApi.mAPIResult(callback, () -> getLocationJson(locationService));
    }

    public void getNetworkType(String callback) {
        this.jsApi.mAPIResult(callback, () -> queryNetworkType());
    }

    public void getVersionInfo(String callback) {
        // Always answers with an empty string.
        this.jsApi.mAPIResult(callback, () -> echo(""));
    }

    public void getWifiSignalLevel(String callback) {
        this.jsApi.mAPIResult(callback, () -> queryWifiSignalLevel());
    }

    @Override
    public String getApiName() {
        return "JsToolApi";
    }

    /**
     * Reads method, callback and params once, then dispatches each known name. Every branch
     * returns, and unknown names reach the default branch.
     */
    @Override
    public final void handle(BaseH5Bean baseH5Bean) {
        String method = baseH5Bean.getMethod();
        // Lazy creation lets release drop the map, and the next call rebuilds it.
        if (this.pendingCallbacks == null) {
            this.pendingCallbacks = new HashMap<>();
        }
        String callback = baseH5Bean.getCallback();
        String[] param = baseH5Bean.getParam();
        switch (method) {
            case "changeUser":
                changeUser(callback);
                return;
            case "canUseFingerprint":
                checkFingerprint(callback);
                return;
            case "deleteFaceInfo":
                deleteFaceInfo(callback);
                return;
            case "getStorageUseInfo":
                getStorageUseInfo(callback);
                return;
            case "isGpsMockOn": {
                // The mock-location state is read before mAPIResult, and the supplier only returns
                // the captured value.
                boolean isMockLocationEnabled = PermissionUtil.isMockLocationEnabled();
                this.jsApi.mAPIResult(callback, () -> isGpsMock(isMockLocationEnabled));
                return;
            }
            case "toolUav": {
                // The last param must be a JSON array of TakePhotoBean. The current activity is
                // checked before the list size, so an empty list with no activity reports the
                // context error.
                List<TakePhotoBean> list = (List) this.jsApi.gson.fromJson(param[param.length - 1],
                        new TypeToken<List<TakePhotoBean>>() {}.getType());
                int size = list.size();
                if (ActivityTracker.currentActivity == null) {
                    this.jsApi.mAPIResult(callback, () -> getUavContextError());
                    return;
                }
                if (size <= 0) {
                    this.jsApi.mAPIResult(callback, () -> getShapeEmptyMessage());
                    return;
                }
                // The callback is stored before the background work, so sendCallback("toolUav", …)
                // can answer once the task finishes.
                this.pendingCallbacks.put(method, callback);
                TaskExecutor.getInstance().execute(() -> saveTakePhotoList(param, list));
                return;
            }
            case "checkAppUpdate":
                checkAppUpdate(callback);
                return;
            case "useNetLocation":
                useNetLocation(param, callback);
                return;
            case "openH5Debug":
                openH5Debug(param, callback);
                return;
            case "clearCache":
                clearCache(callback);
                return;
            case "toolTakePhoto":
                // Mock location is checked first, then the location switch. Each rejection answers
                // with a message string and stores no callback.
                if (PermissionUtil.isMockLocationEnabled()) {
                    this.jsApi.mAPIResult(callback, () -> simulatedLocationMessage());
                    return;
                }
                if (PermissionUtil.isLocationDisabled(ActivityTracker.currentActivity)) {
                    this.jsApi.mAPIResult(callback, () -> locationSwitchMessage());
                    return;
                }
                this.pendingCallbacks.put(method, callback);
                TaskExecutor.getInstance().execute(() -> startPhotoTask(param, callback));
                return;
            case "tool360Camera":
                // Each panoramic session starts with an empty name set, so duplicates are tracked
                // per session. This happens even when the call is then rejected for missing
                // context.
                this.savedFileNames = new HashSet<>();
                if (ActivityTracker.currentActivity == null) {
                    this.jsApi.mAPIResult(callback, () -> getCameraContextError());
                    return;
                }
                TaskExecutor.getInstance().execute(() -> prepareTakePhoto(param, callback));
                return;
            case "getStatusBarHeight":
                this.jsApi.mAPIResult(callback, () -> getStatusBarHeight());
                return;
            case "setPhotoBgWaterMark":
                try {
                    // Stores param[0] under "BG_WATERMARK" in default preferences. An exception is
                    // answered with its message as an ordinary value, not as a failure.
                    PrefsUtils.putDefault(ActivityTracker.appContext, "BG_WATERMARK", param[0]);
                    this.jsApi.mAPIResult(callback, () -> setWaterMarkResult());
                } catch (Exception e) {
                    this.jsApi.mAPIResult(callback, () -> e.getMessage());
                }
                return;
            case "toolVideoConnect": {
                Log.d("JsToolApi", "takeNativeAction: " + method);
                // param[1] must be the VideoLineBean JSON, and param[0] is passed through
                // unchanged as the video config.
                VideoLineBean videoLineBean = this.jsApi.gson.fromJson(param[1], VideoLineBean.class);
                // All six connection fields must be non-empty, or the call fails with the
                // missing-parameter error.
                if (videoLineBean != null && !TextUtils.isEmpty(videoLineBean.getMbUserName()) && !TextUtils.isEmpty(videoLineBean.getMbUserPwd()) && !TextUtils.isEmpty(videoLineBean.getRoomName()) && !TextUtils.isEmpty(videoLineBean.getUserID()) && !TextUtils.isEmpty(videoLineBean.getTcpClientEndpoint()) && !TextUtils.isEmpty(videoLineBean.getWebRtcSocketUrl())) {
                    this.pendingCallbacks.put(method, callback);
                    startVideoConnect(param[0], videoLineBean, callback);
                    return;
                }
                this.jsApi.mAPIResult(callback, () -> missingVideoParamError());
                return;
            }
            case "getVersionInfo":
                getVersionInfo(callback);
                return;
            case "getWifiSignalLevel":
                getWifiSignalLevel(callback);
                return;
            case "recordFaceInfo":
                // The callback is stored so a later sendCallback("recordFaceInfo", …) can answer
                // it.
                this.pendingCallbacks.put(method, callback);
                recordFaceInfo();
                return;
            case "getDeviceInfo":
                getDeviceInfo(callback);
                return;
            // Both names share the same navigation handler.
            case "onNavigate":
            case "navigation":
                navigation(param, callback);
                return;
            case "closeH5":
                closeH5(callback);
                return;
            case "openBrightenScreen":
                openBrightenScreen(param, callback);
                return;
            case "getLocationInfo":
                getLocationInfo(callback);
                return;
            case "getNetworkType":
                getNetworkType(callback);
                return;
            case "getUserInfo":
                getUserInfo(callback);
                return;
            case "loginOut":
                loginOut(callback);
                return;
            case "setStatusBarColor":
                setStatusBarColor(param, callback);
                return;
            default:
                // Unknown names answer through a supplier that throws "method name error".
                this.jsApi.mAPIResult(callback, () -> methodNameError());
                return;
        }
    }

    /**
     * savedFileNames must be non-null; tool360Camera sets it. The name is recorded before any
     * check, so a repeated name is skipped silently, and a file rejected once is not retried under
     * that name. Before the insert it checks that the file is non-empty, that the take params
     * parse, and that compression succeeds.
     */
    public void saveAttachment(File file, FiveParams fiveParams, TakeRecordBean takeRecordBean) {
        if (this.savedFileNames.add(file.getName())) {
            if (!file.isFile() || file.length() <= 0) {
                ToastUtils.showCenterShort(ActivityTracker.currentActivity, "附件入库失败，文件为空");
                return;
            }
            TakePhotoBean takePhotoBean = null;
            try {
                takePhotoBean = this.jsApi.gson.fromJson(takeRecordBean.getTakeparams(), TakePhotoBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (takePhotoBean == null) {
                ToastUtils.showCenterShort(ActivityTracker.currentActivity, "附件入库失败，参数为空");
                return;
            }
            // The whole file is read into memory and then compressed, and the stored blob is the
            // compressed form.
            byte[] readFileBytes = FileUtils2.readFileBytes(file);
            byte[] compressed = null;
            try {
                compressed = CompressEngine.compress(readFileBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (compressed != null) {
                // The hash is taken over the compressed bytes, and the same hash feeds both the
                // key column and the check code.
                String hash = CameraSecurityHelper.getHash(compressed);
                ContentValues contentValues = new ContentValues();
                JsonObject jsonValues = takePhotoBean.getValues();
                // Every entry of the bean's values is copied as a string. getAsString works only
                // for primitive JSON values, not for arrays or objects.
                for (String key : jsonValues.keySet()) {
                    contentValues.put(key, jsonValues.get(key).getAsString());
                }
                String checkCodeNew = CameraSecurityHelper.getCheckCodeNew(ActivityTracker.currentActivity, fiveParams.getUserName(), hash, fiveParams);
                // Column names come from the bean's field mapping, so one routine can fill tables
                // with different schemas.
                contentValues.put(takePhotoBean.getFields().getFJKEY(), hash);
                contentValues.put(takePhotoBean.getFields().getFJBLOB(), compressed);
                contentValues.put(takePhotoBean.getFields().getFJJYM(), checkCodeNew);
                contentValues.put(takePhotoBean.getFields().getFJPATH(), file.getAbsolutePath());
                List<FiveParams> locations = new ArrayList<>();
                locations.add(fiveParams);
                // The location column holds a JSON list with just this one FiveParams entry.
                String locationJson = FiveParams.locationsToJson(locations).toString();
                contentValues.put(takePhotoBean.getFields().getFJLOCATION(), locationJson);
                contentValues.put(takePhotoBean.getFields().getFJTYPE(), "IMAGE");
                contentValues.put(takePhotoBean.getFields().getFJSUBTYPE(), "8");
                contentValues.put(takePhotoBean.getFields().getFJTIME(), fiveParams.getDatetime());
                contentValues.put(takePhotoBean.getFields().getFJNAME(), file.getName());
                try {
                    // The row goes into the database and table saved with the record. An insert
                    // failure is logged and shown as a toast, not rethrown.
                    DbManager.getInstance().insert(takeRecordBean.getDbpath(), takeRecordBean.getDbtable(), contentValues);
                } catch (Exception e) {
                    Logger.t("JsToolApi").e("" + e.getMessage());
                    ToastUtils.showCenterShort(ActivityTracker.currentActivity, "附件入库失败，写入异常");
                }
                return;
            }
            ToastUtils.showCenterShort(ActivityTracker.currentActivity, "附件入库失败，压缩出错");
        }
    }

    /**
     * Requests camera, microphone and both location permissions. On grant it opens
     * WebRTCVideoActivity with request code 2000. On denial it answers the callback with an error
     * and shows an explanatory dialog.
     */
    public void startVideoConnect(String videoConfig, VideoLineBean videoLineBean, String callback) {
        List<String> permissions = new ArrayList<>();
        permissions.add("android.permission.CAMERA");
        permissions.add("android.permission.RECORD_AUDIO");
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        PermissionUtils2.getInstance().requestPermissions(ActivityTracker.currentActivity, new PermissionUtils2.PermissionCallback() {
            private static Object permissionDenied() throws Exception {
                throw new Exception("相机/音频/定位权限被拒绝");
            }

            private static void onConfirm(DialogInterface dialogInterface, int which) {
            }

            @Override
            public void onGranted() {
                if (ActivityTracker.currentActivity == null) {
                    return;
                }
                Intent intent = new Intent(ActivityTracker.currentActivity, WebRTCVideoActivity.class);
                intent.putExtra("VideoConfig", videoConfig);
                String shape = videoLineBean.getShape();
                // Puts the shape in the intent first, as "SHAPE" or "SHAPE_PATH" depending on
                // length.
                JsToolApi.this.putShapeExtra(intent, shape);
                // Blanks the shape on the bean before attaching it, so a large shape is not
                // carried a second time inside VideoLineBean. This changes the caller's bean.
                videoLineBean.setShape("");
                intent.putExtra("VideoLineBean", videoLineBean);
                ActivityTracker.currentActivity.startActivityForResult(intent, 2000);
            }

            @Override
            public void onDenied() {
                // The denial is reported before the activity check, so the callback is answered
                // even when no dialog can be shown.
                JsToolApi.this.jsApi.mAPIResult(callback, () -> permissionDenied());
                if (ActivityTracker.currentActivity == null) {
                    return;
                }
                new AlertDialog.Builder(ActivityTracker.currentActivity).setTitle("系统提示")
                        .setMessage("授权失败，请通过后台应用设置重新授权后使用该功能!")
                        .setPositiveButton("确定", (dialogInterface, which) -> onConfirm(dialogInterface, which)).show();
            }
        }, permissions);
    }

    /**
     * Answers the callback stored under key with result. The entry stays in the map, so another
     * call with the same key answers the same callback again. Nothing happens before the first
     * handle call or after release.
     */
    public void sendCallback(String key, Object result) {
        HashMap<String, String> hashMap = this.pendingCallbacks;
        if (hashMap != null && hashMap.containsKey(key)) {
            String callback = this.pendingCallbacks.get(key);
            this.jsApi.mAPIResult(callback, () -> identity(result));
        }
    }

    /**
     * Drops the pending callbacks and the saved file names. recordCache and panoramicHelper are
     * left as they are.
     */
    public void release() {
        HashMap<String, String> hashMap = this.pendingCallbacks;
        if (hashMap != null) {
            hashMap.clear();
            this.pendingCallbacks = null;
        }
        Set<String> set = this.savedFileNames;
        if (set != null) {
            set.clear();
            this.savedFileNames = null;
        }
    }

    /**
     * 200 ready, 201 no fingerprint enrolled, 202 no secure lock screen,
     * 500 no fingerprint hardware, 501 API level below 23.
     */
    public int fingerprintStatus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 501;
        }
        // Hardware is checked before the lock screen and enrollment. For example, a sensor with
        // enrolled prints but no secure lock screen yields 202.
        KeyguardManager keyguardManager = ActivityTracker.currentActivity.getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = ActivityTracker.currentActivity.getSystemService(FingerprintManager.class);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            return 500;
        }
        if (!keyguardManager.isKeyguardSecure()) {
            return 202;
        }
        return !fingerprintManager.hasEnrolledFingerprints() ? 201 : 200;
    }

    /**
     * Returns the helper from the latest tool360Camera launch, or null before the first one.
     */
    public PanoramicHelper getPanoramicHelper() {
        return this.panoramicHelper;
    }

    /**
     * Requests six permissions, including external storage. On grant it opens MultiMediaActivity
     * in take-picture mode with request code 1. It never answers a callback itself, so the stored
     * "toolTakePhoto" callback is left for sendCallback.
     */
    public void startMultiMediaTakePhoto(String userName, String uuid, String shape) {
        List<String> permissions = new ArrayList<>();
        permissions.add("android.permission.CAMERA");
        permissions.add("android.permission.RECORD_AUDIO");
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        PermissionUtils2.getInstance().requestPermissions(ActivityTracker.currentActivity, new PermissionUtils2.PermissionCallback() {
            private static void onConfirm(DialogInterface dialogInterface, int which) {
            }

            @Override
            public void onDenied() {
                if (ActivityTracker.currentActivity == null) {
                    return;
                }
                new AlertDialog.Builder(ActivityTracker.currentActivity).setTitle("系统提示")
                        .setMessage("授权失败，请通过后台应用设置重新授权后使用该功能!")
                        .setPositiveButton("确定", (dialogInterface, which) -> onConfirm(dialogInterface, which)).show();
            }

            @Override
            public void onGranted() {
                if (ActivityTracker.currentActivity == null) {
                    return;
                }
                Intent intent = new Intent(ActivityTracker.currentActivity, MultiMediaActivity.class);
                intent.putExtra("IS_TAKE_PICTURE", true);
                intent.putExtra("DEVICEID", DeviceIdUtils.getDeviceId());
                intent.putExtra("USERNAME", userName);
                intent.putExtra("UUID", uuid);
                JsToolApi.this.putShapeExtra(intent, shape);
                ActivityTracker.currentActivity.startActivityForResult(intent, 1);
            }
        }, permissions);
    }

    public void navigation(String[] params, String callback) {
        GpsInfo locationService = ServiceUtils.loadService(GpsInfo.class);
        LocationInfo locationInfo;
        GeoPoint2 start;
        // The start point is taken only when the service, its location info and the location array
        // all exist. Otherwise start stays null.
        if (locationService != null && (locationInfo = locationService.getLocationInfo()) != null && locationInfo.location != null) {
            double[] location = locationInfo.location;
            start = new GeoPoint2(location[0], location[1]);
        } else {
            start = null;
        }
        try {
            // params[0] is used as longitude and params[1] as latitude, matching the location[0]
            // and location[1] order of the start point. A parse failure falls to the catch, which
            // answers with the exception message.
            GeoPoint2 destination = new GeoPoint2(Double.parseDouble(params[0]), Double.parseDouble(params[1]));
            if (start != null) {
                // The navigator is created and not kept. Without a start point only a toast is
                // shown, and the callback is still answered TRUE.
                new RouteNavigator(start, destination, ActivityTracker.currentActivity);
            } else {
                ToastUtils.showShortRes(ActivityTracker.currentActivity, H5StringIds.h5StringId);
            }
            this.jsApi.mAPIResult(callback, () -> returnTrue());
        } catch (Exception e) {
            e.printStackTrace();
            this.jsApi.mAPIResult(callback, () -> navigationError(e));
        }
    }
}
