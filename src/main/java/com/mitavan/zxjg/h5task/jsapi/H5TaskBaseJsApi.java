/*
 * Bridges JavaScript in a MitavanWebView and native code by registering itself on the page as
 * "kingoapp". takeNativeAction receives page requests as JSON and routes each by its api name to a
 * JsApiHandler added through addBaseJsApi, running it on the main thread. mAPIResult runs a
 * Callable and hands the wrapped result to a JavaScript function named by the uuid. callBackNative
 * delivers page replies to ResultCallbacks registered under a key, and initCompleted reports page
 * start-up to the view's IWebViewCallBack.
 */
package com.mitavan.zxjg.h5task.jsapi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mitavan.zxjg.common.base.BaseH5Bean;
import com.mitavan.zxjg.common.base.BaseJsEntity;
import com.mitavan.zxjg.h5task.base.JsStatusBean;
import com.mitavan.zxjg.h5task.widget.IWebViewCallBack;
import com.mitavan.zxjg.h5task.widget.MitavanWebView;

import app.jsapi.JsApiHandler;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.Callable;

import app.listener.ResultCallback;

public class H5TaskBaseJsApi {
    private static final String TAG = "H5TaskBaseJsApi";
    public MitavanWebView webView;
    public Gson gson;
    public HashMap<String, JsApiHandler> baseJsApis;
    public HashMap<String, ResultCallback<String>> jsCallBackMap;

    public H5TaskBaseJsApi(MitavanWebView _webView) {
        webView = _webView;
        // HTML escaping is off so characters such as < > & stay literal in JSON that is pasted
        // into JavaScript.
        gson = new com.google.gson.GsonBuilder()
                .disableHtmlEscaping()
                .create();
        baseJsApis = new HashMap<>();
        jsCallBackMap = new HashMap<>();
        webView.addJavascriptInterface(this, "kingoapp");
    }

    /**
     * Outcome codes: 200 with data on success, the CodeException error code and message, or 500
     * with the message for any other exception. The task still runs when uuid is null or empty,
     * but no reply is sent.
     */
    private <T> void mAPIResultWithOutThread(String uuid, Callable<T> task) {
        BaseJsEntity.Result<T> result = new BaseJsEntity.Result<T>();
        try {
            result.code = 200;
            result.data = task.call();
        } catch (BaseJsEntity.CodeException e) {
            result.code = e.errorcode;
            result.message = e.getMessage();
        } catch (Exception e) {
            result.code = 500;
            result.message = e.getMessage();
        }
        String finalUuid = uuid;
        if (!(finalUuid == null || finalUuid.isEmpty())) {
            String finalCallback = finalUuid;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // Double encoding: the first toJson gives the result's JSON text, and the second
                // makes it a quoted string literal. The function therefore receives a string such
                // as "{\"code\":200,...}" and must parse it itself. The call is posted to the main
                // looper because WebView calls belong on the UI thread.
                webView.evaluateJavascript("javascript:" + finalCallback + "(" + gson.toJson(gson.toJson(result)) + ")", null);
            });
        }
    }

    public void addBaseJsApi(JsApiHandler api) {
        api.attach(this);
        // A later handler with the same api name replaces the earlier one.
        baseJsApis.put(api.getApiName(), api);
    }

    public void addJsCallBack(String key, ResultCallback<String> callback) {
        synchronized (jsCallBackMap) {
            jsCallBackMap.put(key, callback);
        }
    }

    @JavascriptInterface
    public final void callBackNative(String key, String data) {
        ResultCallback<String> stringResultCallback;
        synchronized (jsCallBackMap) {
            stringResultCallback = jsCallBackMap.get(key);
        }
        if (stringResultCallback == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            stringResultCallback.onResult(data);
        });
    }

    @JavascriptInterface
    public final void initCompleted(String data) {
        Log.d(TAG, "initCompleted: " + data);
        JsStatusBean jsStatusBean = null;
        try {
            jsStatusBean = gson.fromJson(data, JsStatusBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        JsStatusBean finalJsStatusBean = jsStatusBean;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            String error = null;
            if (finalJsStatusBean != null) {
                if (finalJsStatusBean.getCode() == 200) {
                    error = "";
                    IWebViewCallBack webViewCallBack = webView.getWebViewCallBack();
                    if (webViewCallBack != null) {
                        webViewCallBack.onInitFinished(error);
                    }
                } else {
                    error = finalJsStatusBean.getMessage();
                }
            } else {
                error = "初始化失败，回参格式错误";
            }
            // Code 200 reports an empty error string once above; a non-200 status with an empty
            // message sends no callback at all.
            if (!TextUtils.isEmpty(error)) {
                IWebViewCallBack webViewCallBack = webView.getWebViewCallBack();
                if (webViewCallBack != null) {
                    webViewCallBack.onInitFinished(error);
                }
            }
        });
    }

    public <T> void mAPIResult(String uuid, Callable<T> task) {
        mAPIResult(uuid, task, true);
    }

    public <T> void mAPIResult(String uuid, Callable<T> task, boolean shouldThread) {
        // True by default: the task runs on an RxJava io thread, and the JavaScript reply is
        // posted to the main looper either way.
        if (shouldThread) {
            Observable
                    .create(emitter -> {
                        mAPIResultWithOutThread(uuid, task);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        } else {
            mAPIResultWithOutThread(uuid, task);
        }
    }

    public void removeJsCallBack(String key) {
        synchronized (jsCallBackMap) {
            jsCallBackMap.remove(key);
        }
    }

    @JavascriptInterface
    public final void takeNativeAction(String message) {
        // Unknown api names are dropped with no reply to the page.
        BaseH5Bean baseH5Bean = gson.fromJson(message, BaseH5Bean.class);
        String api = baseH5Bean.getApi();
        JsApiHandler jsApiHandler = baseJsApis.get(api);
        if (jsApiHandler == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            jsApiHandler.handle(baseH5Bean);
        });
    }
}
