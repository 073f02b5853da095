/*
 * Shows a web page inside a MitavanWebView and connects it to native features: file picking,
 * camera capture, face recording, drone data import and video calls. onCreate either reuses the
 * web view held in ActivityTracker.webView or, once permissions are granted, builds a new one
 * through initWebConfig. Results come back through onActivityResult and EventBus subscribers,
 * which pass files or callbacks to the page via goBackToH5, evaluateJavascript or
 * JsToolApi.sendCallback. The isTaskPicture flag links a capture event to the next onResume, which
 * then reports the photo to the page.
 */
package com.mitavan.zxjg.h5task;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import app.locus.TrackRecorder;

import app.jsapi.JsFileApi;
import app.jsapi.JsToolApi;

import app.uav.IntentHolder;
import app.uav.UavTaskManager;

import app.util.FileUtil2;
import app.util.PathConfig;
import app.util.PermissionUtils2;
import app.util.ServiceUtils;
import app.util.ToastUtils;
import app.util.VirtualAppChecker;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mitavan.onemap.db.base.TakeRecordBean;
import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.common.base.BaseActivity;
import com.mitavan.zxjg.common.business.location.OrientationTracker;
import com.mitavan.zxjg.h5task.base.BaseConfigBean;
import com.mitavan.zxjg.h5task.utils.SoftKeyboardResizer;
import com.mitavan.zxjg.h5task.utils.UpdateHelper;
import com.mitavan.zxjg.h5task.video.webrtc.bean.VideoCallBackEventBus;
import com.mitavan.zxjg.h5task.widget.IWebViewCallBack;
import com.mitavan.zxjg.h5task.widget.MitavanWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import event.DownloadApkEvent;
import event.CaptureSavedEvent;

import app.db.TakeRecordStore;

import app.util.PermissionUtil;

import plugin.PluginInitializer;

import com.orhanobut.logger.Logger;

import app.util.TaskExecutor;

import app.dialog.ConfirmDialog;

/**
 * Hosts the H5 page in a MitavanWebView. If ActivityTracker.webView is already a MitavanWebView,
 * it is reused. Otherwise a new one is built, but only after the runtime permissions are granted.
 */
@Route(path = "/h5Task/h5activity")
public class H5Activity extends BaseActivity {

    /**
     * Intent extra key shared by start and onCreate; the config bean uses the literal key
     * "BaseConfigBean" in both places.
     */
    private static final String TAG_URL = "URL";
    private static final String TAG = "H5Activity";
    /**
     * Page to load; when empty, the locally installed H5 index file from UpdateHelper is used
     * instead.
     */
    protected String url;
    protected MitavanWebView webView;
    /**
     * Default instance, replaced only when the launching intent carries a config bean.
     */
    protected BaseConfigBean baseConfig = new BaseConfigBean();
    private FrameLayout h5Root;
    /**
     * Set to true only on the path that builds a new web view, and passed to checkH5Update as its
     * loading-display flag.
     */
    protected boolean isShowH5UpdateLoading = false;
    private H5ActivityViewModel viewModel;
    /**
     * Lazily created cache from a capture key to its TakeRecordBean, filled on the TaskExecutor
     * thread; a null lookup result is cached too, so that key is never queried again.
     */
    private Map<String, TakeRecordBean> takeRecordMap;
    /**
     * Set by each capture event and cleared in onResume after the page gets its single
     * "toolTakePhoto" callback.
     */
    private boolean isTaskPicture;
    /**
     * Request code for face recording; onActivityResult forwards its boolean "RESULT" extra to the
     * page.
     */
    private final int RECORD_FACE_INFO = 1002;

    private void callBackFiles() {

        //将待返回的文件回传给H5
        JsFileApi jsFileApi = webView.getJsFileApi();
        if (jsFileApi.getPendingFiles() != null && !jsFileApi.getPendingFiles().isEmpty()) {
            List<Uri> mediaFUriList = new ArrayList<>();
            for (File file : jsFileApi.getPendingFiles()) {
                mediaFUriList.add(Uri.fromFile(file));
            }
            Uri[] mediaFUriArr = mediaFUriList.toArray(new Uri[0]);
            goBackToH5(mediaFUriArr);
        } else {
            goBackToH5(null);
        }
    }

    /**
     * Uses the tracked current activity as the launch context, so that activity must be set before
     * this is called.
     */
    public static void start(BaseConfigBean baseConfig, String url) {
        Intent intent = new Intent(ActivityTracker.currentActivity, H5Activity.class);
        intent.putExtra("BaseConfigBean", baseConfig);
        intent.putExtra(TAG_URL, url);
        ActivityTracker.currentActivity.startActivity(intent);
    }

    private String getUrl() {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        File h5Index = UpdateHelper.getInstance().getH5Index();
        String url = "file:///" + h5Index.getAbsolutePath();
        Log.i(TAG, "getUrl: " + url);
        return url;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the web file chooser, 1111 and 1112 both lead to the drone import, and face
        // recording forwards its result only when the "RESULT" extra is present.
        switch (requestCode) {
            case 123:
                h5InputCallBack(resultCode, data);
                break;
            case 1111:
            case 1112:
                writeUavData2Local(data);
                break;
            case RECORD_FACE_INFO:
                if (data != null && data.hasExtra("RESULT")) {
                    boolean faceResult = data.getBooleanExtra("RESULT", false);
                    if (webView != null && webView.getJsToolApi() != null) {
                        JsToolApi jsToolApi = webView.getJsToolApi();
                        jsToolApi.sendCallback("recordFaceInfo", faceResult);
                    }
                }
                break;
        }
    }


    /**
     * When the web view recorded a camera target path and that file exists, the camera result wins
     * and data is ignored; otherwise a missing intent or non-OK result is treated as a cancel and
     * answered with null.
     */
    private void h5InputCallBack(int resultCode, Intent data) {
        if (webView == null) {
            return;
        }

        //针对H5调用系统相机，在点击后将拍照文件保存的路径赋值，方便这里判断然后返回Uri给H5
        //普通文件选择 直接走选择
        if (!TextUtils.isEmpty(webView.mCameraFilePath)) {

            File imageFile = new File(webView.mCameraFilePath);
            if (imageFile.exists()) {
                Uri fileUri = Uri.fromFile(imageFile);
                //返回的文件信息
                goBackToH5FileInfo(imageFile);
                //保存临时文件
                saveAttachmentTemp(imageFile);
                goBackToH5(new Uri[]{fileUri});
                return;
            }
        }
        //选择失败 返回null
        boolean isCancel = data == null || resultCode != RESULT_OK;
        if (isCancel) {
            goBackToH5(null);
            return;
        }

        //解析成功
        Uri selectFileUri = data.getData();
        // A gallery or file pick is turned into a local File so the page can get its name and size
        // and a temp record can be written; the URIs sent back still come from parseResult.
        File selectFile = FileUtil2.getFileFromUri(this, selectFileUri);
        //返回的文件信息
        goBackToH5FileInfo(selectFile);
        //保存临时文件
        saveAttachmentTemp(selectFile);
        Uri[] uri = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        goBackToH5(uri);
    }

    @Override
    public void onBackPressed() {

        // Back navigation inside the page is left to the page's own nativetojs_goBack function
        // rather than WebView.goBack; the activity closes only when there is no web history.
        if (webView != null && webView.canGoBack()) {
            webView.evaluateJavascript("javascript:" + "nativetojs_goBack()", null);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(H5LayoutIds.h5ActivityLayout);
        h5Root = findViewById(ViewIds.h5RootViewId);
        viewModel = new ViewModelProvider(this).get(H5ActivityViewModel.class);
        Intent intent = getIntent();
        if (intent.hasExtra(TAG_URL)) {
            url = intent.getStringExtra(TAG_URL);
        }
        if (intent.hasExtra("BaseConfigBean")) {
            baseConfig = (BaseConfigBean) intent.getSerializableExtra("BaseConfigBean");
        }
        // A MitavanWebView kept from an earlier screen is detached from its old parent first,
        // because a view can have only one parent, and is then shown again in this layout.
        WebView parentView = ActivityTracker.webView;
        if (parentView instanceof MitavanWebView) {
            //1存在
            webView = (MitavanWebView) parentView;
            if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
            //数据回显
            webView.show();
            h5Root.addView(webView);
            webView.setWebViewCallBack(new IWebViewCallBack() {
                @Override
                public void onBackFiles() {
                    callBackFiles();
                }
            });
        } else {
            //2不存在
            isShowH5UpdateLoading = true;
            // The base directory is stored in PathConfig before the empty check, so an empty value
            // is stored as well; on empty the user is warned, the activity finishes, and keyboard
            // and track setup are skipped.
            String baseDir = baseConfig.getBaseDir();
            PathConfig.getInstance().setBaseDir(baseDir);
            if (TextUtils.isEmpty(baseDir)) {
                new AlertDialog.Builder(ActivityTracker.currentActivity)
                        .setTitle("系统提示")
                        .setMessage("基础配置错误，BaseDir 不能为空!")
                        .setPositiveButton("确定", (dialog, which) -> finish())
                        .show();
                return;
            }
            initWebConfig();
        }
        // Runs on both paths, including when the web view is still waiting for permissions.
        SoftKeyboardResizer.attach(this);
        TrackRecorder.getInstance().resumeIfInterrupted();

        Logger.t(TAG).d(baseConfig.toString());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        OrientationTracker.getInstance().release();
        // Only detaches the web view from this layout and releases JsToolApi; the web view itself
        // is not destroyed here.
        if (webView != null) {
            if (webView.getJsToolApi() != null) webView.getJsToolApi().release();
            if (h5Root != null) h5Root.removeView(webView);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUavDataBack(IntentHolder intentHolder) {
        writeUavData2Local(intentHolder.getIntent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCallBack(VideoCallBackEventBus eventBus) {
        if (webView != null && webView.getJsToolApi() != null) {
            webView.getJsToolApi().sendCallback("toolVideoConnect", eventBus.code);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadApk(DownloadApkEvent downloadApkEvent) {
        // Hands the download URL to whichever app handles ACTION_VIEW, such as a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(downloadApkEvent.getUrl()));
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OrientationTracker.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Developer-mode and location checks run on every resume; each shows a dialog that opens
        // system settings and finishes the activity, and the normal resume work below runs only
        // when both checks pass.
        VirtualAppChecker.getInstance().checkInBackground(this);
        ConfirmDialog dialog = null;
        // Developer mode blocks the screen only while ActivityTracker.ready is false.
        if (VirtualAppChecker.getInstance().isDevelopmentSettingsEnabled(this) && !ActivityTracker.ready) {
            //开发者模式
            dialog = new ConfirmDialog(this, H5StyleIds.h5DialogStyle, "为保证举证安全，请关闭开发者模式", confirm -> {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                finish();
            });
        } else if (PermissionUtil.isLocationDisabled(this)) {
            //未打开位置开关
            dialog = new ConfirmDialog(this, H5StyleIds.h5DialogStyle, "需要打开系统定位开关", confirm -> {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                finish();
            });
        } else {
            OrientationTracker.getInstance().resume();
            if (webView != null && webView.getJsToolApi() != null) {
                JsToolApi jsToolApi = webView.getJsToolApi();
                // Sends one "toolTakePhoto" callback per capture event received since the last
                // resume.
                if (isTaskPicture) {
                    jsToolApi.sendCallback("toolTakePhoto", true);
                    isTaskPicture = false;
                }
                // The panoramic helper is stopped and released whenever the activity comes back to
                // the foreground.
                if (jsToolApi.getPanoramicHelper() != null) {
                    jsToolApi.getPanoramicHelper().stopWatching();
                    jsToolApi.getPanoramicHelper().release();
                }
            }
        }
        if (dialog != null) dialog.show();
    }

    /**
     * No thread mode is given, so EventBus runs this on the posting thread; priority 100 places it
     * ahead of lower-priority subscribers to the same event.
     */
    @Subscribe(priority = 100)
    public void onRotationServiceEvent(CaptureSavedEvent captureSavedEvent) {
        // The flag is set at once, before the background save finishes, so onResume may report the
        // photo before the record is written.
        isTaskPicture = true;
        TaskExecutor.getInstance().execute(() -> {
            String filePath = captureSavedEvent.getKey();
            if (takeRecordMap == null) takeRecordMap = new HashMap<>();
            // Each key is looked up in the store once; later events with the same key reuse the
            // cached bean.
            if (!takeRecordMap.containsKey(filePath)) {
                TakeRecordBean takeRecordBean = TakeRecordStore.getInstance().queryTakeRecord(filePath);
                takeRecordMap.put(filePath, takeRecordBean);
            }
            TakeRecordBean takeRecordBean = takeRecordMap.get(filePath);
            if (takeRecordBean == null) {
                ToastUtils.showCenterShort(ActivityTracker.currentActivity, "附件入库失败，参数对象为空");
                return;
            }
            viewModel.saveMediaRecord(captureSavedEvent, takeRecordBean);
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        OrientationTracker.getInstance().start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        OrientationTracker.getInstance().stop();
    }


    /**
     * UAV 的回调
     * 写入本地数据
     */
    public void writeUavData2Local(Intent data) {
        // The spinner cannot be cancelled and stays until the import callback dismisses it.
        ProgressDialog progressBar = new ProgressDialog(this);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("正在写入无人机拍照数据，请稍后!");
        progressBar.setTitle("数据写入");
        progressBar.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> {
            return false;// 默认返回 false
        });
        progressBar.show();
        UavTaskManager.getInstance().importAsync(data, code -> {
            progressBar.dismiss();
            // Only code 10 counts as success; any other code just dismisses the spinner, with no
            // message and no callback to the page.
            if (code == 10) {
                ToastUtils.showCenterShort(H5Activity.this, "数据入库成功！");
                if (webView != null && webView.getJsToolApi() != null) {
                    JsToolApi jsToolApi = webView.getJsToolApi();
                    jsToolApi.sendCallback("toolUav", true);
                }
            }
        });
    }

    private void goBackToH5FileInfo(File imageFile) {
        if (webView != null) {
            String fileName = imageFile.getName();
            long fileSize = imageFile.length();
            // JSONObject.quote escapes the name, and the size is sent as a string, e.g. a
            // 2048-byte "a.jpg" gives
            // nativetojs_chooseFileComplete([{"fileName":"a.jpg","fileSize":"2048"}]).
            webView.evaluateJavascript("javascript:nativetojs_chooseFileComplete(" + "[{\"fileName\":" + JSONObject.quote(fileName) + "," + "\"fileSize\":\"" + fileSize + "\"}]" + ")", null);
        }
    }

    /**
     * 接口回调
     */
    private void goBackToH5(Uri[] selectImages) {
        if (webView != null) {
            //返回给H5（路径）
            webView.goBackToH5(selectImages);
        }
    }


    /**
     * 保存到本地 临时文件
     */
    private void saveAttachmentTemp(File imageFile) {
        String name = imageFile.getName();
        // Only the last extension is removed: "IMG_1.jpg" becomes "IMG_1.temp", "a.tar.gz" becomes
        // "a.tar.temp", and a name without a dot is kept whole.
        int lastPoint = name.lastIndexOf(".");
        if (lastPoint != -1) {
            name = imageFile.getName().substring(0, lastPoint);
        }
        String jsonFile = JsFileApi.attachmentDir + name + ".temp";
        // The temp file holds "path:md5" of the attachment, so the stored copy can be matched to
        // its original content.
        FileUtil2.writeString(new File(jsonFile), imageFile.getPath() + ":" + FileUtil2.getFileMd5(imageFile));
    }

    private void initWebConfig() {

        //初始化基础信息
        UpdateHelper.getInstance().init(baseConfig);

        //需要申请的权限
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        list.add(Manifest.permission.CAMERA);
        list.add(Manifest.permission.RECORD_AUDIO);

        PermissionUtils2.getInstance().requestPermissions(this, new PermissionUtils2.PermissionCallback() {

            @Override
            public void onGranted() {
                // The web view is created only after permissions are granted, so webView stays
                // null until then and every handler above checks for null.
                webView = new MitavanWebView(H5Activity.this);
                h5Root.addView(webView);
                webView.setWebViewCallBack(new IWebViewCallBack() {

                    @Override
                    public void onBackFiles() {
                        callBackFiles();
                    }

                });
                //初始化js调用信息
                JsFileApi jsFileApi = webView.getJsFileApi();
                // The user token is stored through JsFileApi before any page loads.
                jsFileApi.saveString("UserToken", baseConfig.getUserToken(), null);

                //初始化模块
                PluginInitializer pluginInitializer = ServiceUtils.loadService(PluginInitializer.class);
                if (pluginInitializer != null) {
                    pluginInitializer.init();
                }

                // Without an explicit URL the local index loads only if it exists; otherwise
                // nothing loads until the update check reports new content.
                if (TextUtils.isEmpty(url)) {
                    File h5Index = UpdateHelper.getInstance().getH5Index();
                    if (h5Index.exists()) {
                        String indexUrl = "file:///" + h5Index.getAbsolutePath();
                        Log.i(TAG, "getUrl: " + indexUrl);
                        webView.loadUrl(indexUrl);
                    }
                } else {
                    webView.loadUrl(url);
                }

                UpdateHelper.getInstance().checkH5Update(isShowH5UpdateLoading, aBoolean -> {
                    if (aBoolean) {
                        //h5更新了  才重新加载
                        webView.loadUrl(getUrl());
                        // After an update the new URL is loaded and then reloaded again 200 ms
                        // later on the main thread.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> webView.reload(), 200);
                    }
                });
            }

            @Override
            public void onDenied() {
                new AlertDialog.Builder(ActivityTracker.currentActivity)
                        .setTitle("系统提示")
                        .setMessage("授权失败，请通过后台应用设置重新授权后使用该功能!")
                        .setPositiveButton("确定", (dialog, which) -> finish())
                        .show();
            }
        }, list);
    }
}
