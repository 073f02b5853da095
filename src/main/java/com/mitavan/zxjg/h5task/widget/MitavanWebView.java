/*
 * A WebView whose constructor first sets up the device id, the SDK, device time sync and the base
 * database, and then registers five JS API objects through H5TaskBaseJsApi and applies its
 * settings and clients. Page finishes and single-select file inputs go to an optional
 * IWebViewCallBack. Links that are not http or https open in other apps, media permission requests
 * ask the user, and any SSL error cancels the load. A multi-select file input opens a chooser
 * under REQUEST_CODE_FILE_CHOOSER, and the host activity must pass the chosen URIs back through
 * goBackToH5. Construction and most handlers use ActivityTracker.currentActivity, so it must be
 * set before the view is built.
 */
package com.mitavan.zxjg.h5task.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.h5task.jsapi.H5TaskBaseJsApi;
import com.mitavan.zxjg.h5task.utils.CryptoHelper;
import com.mitavan.zxjg.h5task.utils.IntentUtils;
import com.mitavan.zxjg.h5task.utils.ServiceHelper;

import app.listener.ResultCallback;

import app.db.DbManager;

import app.jsapi.JsDbApi;
import app.jsapi.JsExtraApi;
import app.jsapi.JsFileApi;
import app.jsapi.JsLocationApi;
import app.jsapi.JsToolApi;

import sdk.SdkManager;

import app.security.DeviceTimeChecker;

import app.util.DeviceIdUtils;
import app.util.PathConfig;

import java.io.File;

public class MitavanWebView extends WebView {

    /**
     * Request code for the chooser started by showFileChooser; the host has to match it to route
     * the result to goBackToH5.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 123;
    /**
     * Pending page callback, held from onShowFileChooser until goBackToH5 delivers the results and
     * clears it.
     */
    private ValueCallback<Uri[]> mUploadCallBack;
    /**
     * Target file for the camera intent, made fresh each time the chooser opens; being public, the
     * host can read it once the chooser returns.
     */
    public String mCameraFilePath;
    private H5TaskBaseJsApi h5TaskBaseJsApi;
    private IWebViewCallBack iWebViewCallBack;
    private JsFileApi jsFileApi;
    private JsToolApi jsToolApi;

    public MitavanWebView(Context context) {
        super(context);
        // init runs first, so the device id, SDK and database are set up before any JS API object
        // is created.
        init();
        initJsApi(this);
    }

    private void callBackFiles() {
        if (iWebViewCallBack != null) {
            iWebViewCallBack.onBackFiles();
        }
    }

    private void init() {
        // The device id, SDK and time sync are all tied to the current tracked activity, not to
        // the context passed to the constructor.
        DeviceIdUtils.initDeviceId(ActivityTracker.currentActivity);

        SdkManager.getInstance().init(ActivityTracker.currentActivity);


        DeviceTimeChecker.getInstance().scheduleSync(ActivityTracker.currentActivity);
        // 初始化基础数据库
        String key = CryptoHelper.decryptIfKeyed("DB_KEY_PLACEHOLDER", "mitavanSdkBaseDB");
        // If database init fails, a dialog with one button finishes the current activity; the view
        // itself is still built and its JS APIs still registered.
        try {

            DbManager.getInstance().init(ActivityTracker.currentActivity, key);
        } catch (Exception e) {
            new AlertDialog.Builder(ActivityTracker.currentActivity).setTitle("系统提示").setMessage("基础数据库初始化错误!")
                    .setPositiveButton("确定", (dialogInterface, i) -> {
                        ActivityTracker.currentActivity.finish();
                    }).show();

        }

    }

    private void initJsApi(MitavanWebView webView) {
        // Each addBaseJsApi registers one API object with the bridge made for this view. The file
        // and tool APIs are also kept in fields for their getters.
        h5TaskBaseJsApi = new H5TaskBaseJsApi(webView);
        h5TaskBaseJsApi.addBaseJsApi(new JsLocationApi());
        h5TaskBaseJsApi.addBaseJsApi(new JsExtraApi());
        h5TaskBaseJsApi.addBaseJsApi(new JsDbApi());
        h5TaskBaseJsApi.addBaseJsApi(jsFileApi = new JsFileApi());
        h5TaskBaseJsApi.addBaseJsApi(jsToolApi = new JsToolApi());
        // Settings and clients are applied only after every JS API is registered.
        initSettings(webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings(WebView webView) {
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they are stale, and goes to
        // the network only when the cache misses.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // A 1x1 bitmap replaces the stock poster, so a video element without a poster
                // shows a single pixel instead of the default image.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Asks the user on each request. Allow grants every resource requested; deny or
                // dismissing the dialog denies them.
                new AlertDialog.Builder(ActivityTracker.currentActivity).setTitle("系统提示")
                        .setMessage(request.getOrigin() + " 请求使用摄像头或麦克风等设备资源，是否允许?")
                        .setPositiveButton("允许", (dialogInterface, i) -> request.grant(request.getResources()))
                        .setNegativeButton("拒绝", (dialogInterface, i) -> request.deny())
                        .setOnCancelListener(dialogInterface -> request.deny())
                        .show();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallBack = filePathCallback;
                // Only multi-select inputs open the system chooser. Others are handed to
                // onBackFiles, and their callback stays pending until goBackToH5 is called.
                if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                    showFileChooser(fileChooserParams);
                } else {
                    callBackFiles();
                }
                // Returning true tells WebView that the callback will be completed later, through
                // goBackToH5.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                         // Any SSL error cancels the load, and the page is not
                                         // shown.
                                         handler.cancel();
                                     }

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         // Links with http or https stay in this view. Any other
                                         // scheme, such as tel: or mailto:, is sent to other apps
                                         // as an ACTION_VIEW intent.
                                         if (url.startsWith("http://") || url.startsWith("https://")) {
                                             return false;
                                         }

                                         try {
                                             Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                             ActivityTracker.currentActivity.startActivity(intent);
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                         }
                                         return true;
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, String s) {
                                         super.onPageFinished(view, s);
                                         if (iWebViewCallBack != null) {
                                             iWebViewCallBack.onPageFinished(s);
                                         }
                                     }
                                 }
        );

    }

    private void showFileChooser(WebChromeClient.FileChooserParams fileChooserParams) {
        // The local file service is started only when ServiceHelper reports it is not already
        // running.
        if (!ServiceHelper.isLocalFileServiceRunning(ActivityTracker.currentActivity)) {
            ServiceHelper.startLocalFileService();
        }
        Activity activity = ActivityTracker.currentActivity;
        Intent hotTitleCaptureIntent = IntentUtils.createCaptureIntent();
        // Example: root path R and a current millisecond value T give R/T_cache.jpg, so each
        // opening gets a new file name.
        mCameraFilePath = PathConfig.getInstance().getRootPath() + File.separator + System.currentTimeMillis() + "_cache.jpg";
        Intent hotTitleCameraIntent = IntentUtils.createCameraIntent(activity, new File(mCameraFilePath));
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        Intent fallbackIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fallbackIntent.addCategory(Intent.CATEGORY_OPENABLE);
        String mimeTypes = "*/*";
        if (acceptTypes != null && acceptTypes.length > 0) {
            String type = TextUtils.join(",", acceptTypes);
            if (!TextUtils.isEmpty(type)) {
                mimeTypes = type;
            }
        }
        fallbackIntent.setType(mimeTypes);
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fallbackIntent);
        // Initial intents are listed before the apps that can handle GET_CONTENT, so the camera
        // and capture options come first.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{hotTitleCameraIntent, hotTitleCaptureIntent});
        activity.startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER);
    }

    public void addJsCallBack(String type, ResultCallback<String> resultCallback) {
        h5TaskBaseJsApi.addJsCallBack(type, resultCallback);
    }

    public JsFileApi getJsFileApi() {
        return jsFileApi;
    }

    public JsToolApi getJsToolApi() {
        return jsToolApi;
    }

    public IWebViewCallBack getWebViewCallBack() {
        return iWebViewCallBack;
    }

    /**
     * Results are delivered once and the callback is then dropped, so later calls do nothing until
     * another chooser opens. A null array tells WebView the selection was cancelled.
     */
    public void goBackToH5(Uri[] results) {
        if (mUploadCallBack != null) {
            mUploadCallBack.onReceiveValue(results);
            mUploadCallBack = null;
        }
    }

    /**
     * Shifts the view one display width to the left, so it moves off screen but stays attached
     * with its page loaded. show undoes this.
     */
    public void hide() {
        Point point = new Point();
        ActivityTracker.currentActivity.getWindowManager().getDefaultDisplay().getSize(point);
        setTranslationX(-point.x);
    }

    public void removeJsCallBack(String type) {
        h5TaskBaseJsApi.removeJsCallBack(type);
    }

    public void setWebViewCallBack(IWebViewCallBack iWebViewCallBack) {
        this.iWebViewCallBack = iWebViewCallBack;
    }

    public void show() {
        setTranslationX(0);
    }
}
