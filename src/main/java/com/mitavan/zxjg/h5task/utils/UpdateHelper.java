/*
 * Keeps the local H5 resource package current. checkH5Update fetches version data from the
 * configured URL on a background task, compares the remote version with the one stored in
 * preferences and whether the cached zip exists, then either downloads a new zip through
 * updateFile and HttpDownloader or unpacks the cached one. init must supply the config before any
 * check. The isLoading flag makes overlapping checks return at once; it is cleared by callBack,
 * onDownloadComplete or onDownloadError, which report the boolean result on the main thread.
 * Download and unzip share one progress dialog field.
 */
package com.mitavan.zxjg.h5task.utils;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.h5task.base.AppData;
import com.mitavan.zxjg.h5task.base.BaseConfigBean;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileUtil2;
import app.util.GpsUtils2;
import app.util.PathConfig;
import app.util.PrefsUtils;
import app.util.ZipUtils2;

import app.listener.ResultCallback;

import com.orhanobut.logger.Logger;

import app.util.TaskExecutor;

import app.dialog.DialogFactory;

public class UpdateHelper {
    private static final String TAG = "UpdateHelper";
    private static final UpdateHelper ourInstance = new UpdateHelper();
    private BaseConfigBean configBean;
    private ProgressDialog progressDialog;
    /**
     * Set when a check starts and cleared only when a result is delivered, so a call while it is
     * set gets no callback at all.
     */
    private boolean isLoading = false;
    private static final String SDK_H5_ZIP = "SDK_H5";
    private static final String H5_KEY = "MitavanH5";
    /**
     * Base name for the cached package "h5.zip" and its download file "h5.zip.temp".
     */
    private static final String H5 = "h5";

    private UpdateHelper() {
    }

    /**
     * Clears isLoading on the main thread right before the callback, so the callback itself may
     * start a new check.
     */
    private void callBack(ResultCallback<Boolean> cb, boolean res) {
        new Handler(Looper.getMainLooper()).post(() -> {
            isLoading = false;
            cb.onResult(res);
        });
    }

    /**
     * app info's data parse.
     *
     * @param jsonObject data源
     */
    private static AppData appDataParse(JSONObject jsonObject) {
        // Absent string keys become "" and an absent APPVER becomes 0 through the opt getters.
        AppData appData = new AppData();
        appData.setAPPDATE(jsonObject.optString("APPDATE"));
        appData.setAPPHTTPPATH(jsonObject.optString("APPHTTPPATH"));
        appData.setAPPNAME(jsonObject.optString("APPNAME"));
        appData.setAPPOSNAME(jsonObject.optString("APPOSNAME"));
        appData.setAPPRENAME(jsonObject.optString("APPRENAME"));
        appData.setAPPVER(jsonObject.optInt("APPVER"));
        appData.setBSM(jsonObject.optString("BSM"));
        appData.setUPDATECONTENT(jsonObject.optString("UPDATECONTENT"));
        String mustUpdate = jsonObject.optString("MUSTUPDATE");
        // Only a MUSTUPDATE of "true", in any letter case, sets the flag; anything else, including
        // missing, gives false.
        appData.setMustUpdate(!TextUtils.isEmpty(mustUpdate) && "true".equalsIgnoreCase(mustUpdate));
        // APPVERNAME is set only when the key exists, so AppData's own default remains otherwise.
        if (jsonObject.has("APPVERNAME")) {
            appData.setAPPVERNAME(jsonObject.optString("APPVERNAME"));
        }
        return appData;
    }

    public static UpdateHelper getInstance() {
        return ourInstance;
    }

    /**
     * Expects a JSON array and returns the first entry whose APPOSNAME equals "SDK_H5" ignoring
     * case; with no match or empty input the fresh AppData is returned, and non-array text throws
     * JSONException.
     */
    private static AppData jsonParse(String data) throws JSONException {
        AppData appData = new AppData();
        if (TextUtils.isEmpty(data)) return appData;
        data = data.trim();
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String name = jsonObject.optString("APPOSNAME");
            if (SDK_H5_ZIP.equalsIgnoreCase(name)) {
                appData = appDataParse(jsonObject);
                break;
            }
        }
        return appData;
    }

    public void checkH5Update(ResultCallback<Boolean> resultCallback) {
        checkH5Update(false, resultCallback);
    }

    public void checkH5Update(boolean showProgress, ResultCallback<Boolean> resultCallback) {
        // A missing URL reports false without touching isLoading; configBean must already be set
        // by init or this throws.
        if (TextUtils.isEmpty(configBean.getH5UpdateUrl())) {
            new Handler(Looper.getMainLooper()).post(() -> resultCallback.onResult(false));
            return;
        }
        if (isLoading) return;
        isLoading = true;
        TaskExecutor.getInstance().execute(() -> {
            // Without network, appData stays null and only the cached zip can be used.
            boolean networkIsOK = GpsUtils2.isNetworkAvailable(ActivityTracker.appContext);
            Logger.t(TAG).i("checkH5Update: networkisOK->" + networkIsOK);
            AppData appData = null;
            if (networkIsOK) {
                try {
                    String updateUrl = configBean.getH5UpdateUrl();
                    String source = HttpUtils.httpGet(updateUrl);
                    // URLs of that endpoint wrap the array as a string in the "data" field of an
                    // object, so it is unwrapped before parsing.
                    if (updateUrl.contains("GetAPPVersion")) {
                        JSONObject jsonObject = new JSONObject(source);
                        source = jsonObject.getString("data");
                    }
                    appData = jsonParse(source);
                } catch (Exception e) {
                    Logger.t(TAG).e(e.getMessage());
                }
            }
            String h5Path = PathConfig.getInstance().getH5Path();
            String zipPath = PathConfig.getInstance().getZipPath();
            File zipFile = new File(zipPath, H5 + ".zip");
            if (appData != null && !TextUtils.isEmpty(appData.getAPPHTTPPATH())) {
                AppData finalAppData = appData;
                new Handler(Looper.getMainLooper()).post(() -> {
                    // getInt2 returns 0 when no version has been stored yet, which forces a
                    // download below.
                    int h5Ver = PrefsUtils.getInt2(ActivityTracker.appContext, TAG, H5_KEY);
                    // Downloads when no version is stored, the zip is gone, or the remote version
                    // is newer; for stored 3 with the zip present, remote 4 downloads and remote 3
                    // does not.
                    if (h5Ver == 0 || !zipFile.exists() || finalAppData.getAPPVER() > h5Ver) {
                        updateFile(showProgress, finalAppData, h5Path, resultCallback);
                    } else {
                        // Unzipping is moved back off the main thread because it does file work.
                        TaskExecutor.getInstance().execute(() -> {
                            File h5Index = new File(h5Path, "index.html");
                            boolean h5Ok = false;
                            // The result is true only when this call unzipped successfully; an
                            // index.html already in place gives false.
                            if (!h5Index.exists() && zipFile.exists()) {
                                h5Ok = unzip(showProgress, h5Path, zipFile);
                            }
                            callBack(resultCallback, h5Ok);
                        });
                    }
                });
            } else {
                // Same fallback as above, run on the background task when no usable remote data
                // came back.
                File h5Index = new File(h5Path, "index.html");
                if (!h5Index.exists() && zipFile.exists()) {
                    boolean h5Ok = unzip(showProgress, h5Path, zipFile);
                    callBack(resultCallback, h5Ok);
                } else {
                    callBack(resultCallback, false);
                }
            }
        });

    }

    /**
     * Only builds the path; the file may not exist yet.
     */
    public File getH5Index() {
        String h5Path = PathConfig.getInstance().getH5Path();
        File h5Index = new File(h5Path, "index.html");
        return h5Index;
    }

    public void init(BaseConfigBean configBean) {
        this.configBean = configBean;
    }

    /**
     * Runs on the calling thread and blocks until extraction ends; the dialog is shown and
     * dismissed through posts to the main thread, so it appears only while that thread is free.
     */
    public boolean unzip(boolean showProgress, String h5Path, File zipFile) {
        if (showProgress)
            new Handler(Looper.getMainLooper()).post(() -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = DialogFactory.showLoadingDialog(ActivityTracker.currentActivity, "资源包解压中");
            });
        // The target directory is prepared before extraction.
        FileUtil2.prepareDir(h5Path);
        // The zip password is whatever decryptIfKeyed returns for these two fixed arguments.
        boolean h5Ok = ZipUtils2.unzip(zipFile, h5Path, CryptoHelper.decryptIfKeyed("MITAVAN1.0", "YOUR_ZIP_KEY"));
        Logger.t(TAG).e("unzip: " + h5Ok);
        // A .nomedia file keeps Android's media scanner out of the extracted folder; failing to
        // create it is logged and does not change the result.
        File nomedia = new File(h5Path, ".nomedia");
        try {
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (IOException e) {
            Logger.t(TAG).e(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
        return h5Ok;
    }

    /**
     * Called on the main thread; the existing h5.zip is deleted first, so if the download fails
     * the next check sees no zip and downloads again.
     */
    public void updateFile(boolean showProgress, AppData appData, String h5Path, ResultCallback<Boolean> resultCallback) {
        if (showProgress)
            showDownProgress(appData.getAPPNAME(), appData.getUPDATECONTENT());
        String zipPath = PathConfig.getInstance().getZipPath();
        File file = new File(zipPath, H5 + ".zip");
        if (file.exists()) file.delete();
        // download itself returns at once after queueing, so this task only starts the request.
        TaskExecutor.getInstance().execute(() -> {
            // The body goes to a temporary name and becomes h5.zip only after a complete download,
            // so a cut-off download never poses as the package.
            HttpDownloader.getInstance().download(appData.getAPPHTTPPATH(), zipPath, H5 + ".zip.temp", new HttpDownloader.DownloadCallback() {
                @Override
                public void onProgress(long progress, long max) {
                    new Handler(Looper.getMainLooper()).post(() -> updateProgress(progress, max));
                }

                @Override
                public void onSuccess(File cacheFile) {
                    boolean h5ok = false;
                    try {
                        // renameTo reports failure by returning false, which skips the unzip and
                        // takes the error path.
                        h5ok = cacheFile.renameTo(file);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (h5ok) {
                        h5ok = unzip(showProgress, h5Path, file);
                    }

                    if (h5ok) {
                        // The new version is stored only after a successful unzip, so a failed
                        // extraction leads to another download next time.
                        PrefsUtils.put(ActivityTracker.appContext, TAG, H5_KEY, appData.getAPPVER());
                        new Handler(Looper.getMainLooper()).post(() -> onDownloadComplete(resultCallback));
                    } else {
                        // Runs on the main thread because it touches the dialog; it deletes h5.zip
                        // and reports false.
                        new Handler(Looper.getMainLooper()).post(() -> onDownloadError(file, resultCallback));
                    }
                }

                @Override
                public void onFailure2() {
                    new Handler(Looper.getMainLooper()).post(() -> onDownloadError(file, resultCallback));

                }
            });
        });
    }

    /**
     * Builds the dialog without showing it; updateProgress shows it on the first progress event
     * and sets its maximum then.
     */
    private void showDownProgress(String title, String content) {
        progressDialog = new ProgressDialog(ActivityTracker.currentActivity);
        progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(content);
        progressDialog.setProgressNumberFormat("%1d MB /%2d MB");
        progressDialog.setTitle(title);
        // Returning false leaves key events to the dialog's default handling.
        progressDialog.setOnKeyListener((dialog, keyCode, event) -> {
            return false;
        });
    }

    /**
     * Deletes the named zip so a broken package is not reused by the next check.
     */
    private void onDownloadError(File targetFile, ResultCallback<Boolean> resultCallback) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (targetFile.exists()) targetFile.delete();
        isLoading = false;
        resultCallback.onResult(false);
    }

    /**
     * Called only after rename, unzip and storing the version have all succeeded.
     */
    private void onDownloadComplete(ResultCallback<Boolean> resultCallback) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        isLoading = false;
        resultCallback.onResult(true);
    }

    /**
     * Does nothing when no dialog was created, which is the case when showProgress is false.
     */
    private void updateProgress(long progress, long max) {
        if (progressDialog != null) {
            // Bytes are shown in whole megabytes rounded up; 1,500,000 bytes is about 1.43 MB and
            // shows as 2, and an unknown length of -1 gives 0.
            int cp = (int) Math.ceil(progress / (1024.0 * 1024));
            progressDialog.setProgress(cp);
            // The maximum is set only on the first event, before the dialog is shown, and stays
            // fixed afterwards.
            if (!progressDialog.isShowing()) {
                int cm = (int) Math.ceil(max / (1024.0 * 1024));
                progressDialog.setMax(cm);
                progressDialog.show();
            }
        }
    }
}
