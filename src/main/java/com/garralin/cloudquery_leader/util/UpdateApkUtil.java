/*
 * Compares the installed version name with the server's ApkInfo and shows an update dialog when
 * the server's is higher. It downloads the APK on a background thread behind a horizontal progress
 * dialog, then hands the saved file to the system installer. The flow runs processVersion, then
 * downFile, then down, then update, and shares state through static fields. Those fields are the
 * progress dialog, the update dialog and the downloading flag, which isHandlingUpdate reads.
 * downFile and downOtherFile differ only on failure: a forced update in downFile ends the process.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.view.UpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateApkUtil {
    /**
     * Notified only when the postpone button is pressed.
     */
    private static UpdateApkUtil.OnUpdateApkListener mOnUpdateApkListener;
    /**
     * Fixed file name under FileUtil.getRootPath(); each download overwrites it and update reads
     * the same path.
     */
    private static final String APK_NAME = "移动端软件.apk";
    /**
     * One shared progress dialog; each download replaces it, and showDownloadingBar may reuse it.
     */
    private static ProgressDialog pBar = null;

    private static UpdateDialog customPatient = null;

    /**
     * Set true when a download starts, false when it finishes or fails.
     */
    private static boolean isDownloading = false;

    /**
     * 下载完成后自动安装
     */
    private static void down(final Context context) {
        // Called on the download thread, which has no Looper; it prepares one, posts the runnable
        // and loops until the runnable quits the loop, so this returns only after the installer
        // has been launched.
        isDownloading = false;
        Looper.prepare();
        new Handler().post(new Runnable(){
            public void run() {
                pBar.cancel();
                update(context);
                Looper.myLooper().quit();
            }
        });
        Looper.loop();

    }

    /**
     * 下载更新文件
     */
    public static void downFile(final PubDef.ApkInfo apkInfo, final Context context, final SurveyApp app) {
        // The flag is raised before the dialog shows so isDownloading is true for the whole
        // transfer.
        isDownloading = true;
        pBar = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        pBar.setCancelable(false);
        pBar.setProgress(0);
        pBar.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(apkInfo.path);
                HttpResponse response;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // getContentLength returns -1 when the server sends no length; setMax uses
                    // kilobytes, e.g. 10,485,760 bytes gives a max of 10240.
                    int length = (int) entity.getContentLength();
                    pBar.setMax(length / 1024);
                    InputStream is = entity.getContent();
                    if (is != null) {
                        File file = new File(FileUtil.getRootPath(), APK_NAME);
                        fileOutputStream = new FileOutputStream(file);
                        // Reads in 1 KB chunks; progress is in KB and the label in MB, e.g.
                        // 5,242,880 of 10,485,760 bytes shows "5.00/10.00 MB".
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int process = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            pBar.setProgress(process / 1024);
                            pBar.setProgressNumberFormat(formatSize(process) + "/"
                                    + formatSize(length) + " MB");
                        }
                    }
                    // Flushed and closed before installing so the installer sees the full file;
                    // the finally block then closes the stream quietly.
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    UpdateApkUtil.down(context);
                } catch(Exception e) {
                    e.printStackTrace();
                    pBar.cancel();
                    isDownloading = false;

                    // isForce "1" marks a mandatory update: a failed download shows the error,
                    // finishes all activities, stops location and ends the process. Otherwise the
                    // failure only cancels the bar.
                    if("1".equals(apkInfo.isForce)) {
                        if(e.getMessage() != null) {
                            // The toast is posted to the UI thread because this catch runs on the
                            // download thread.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(context, e.getMessage());
                                }
                            });
                        }

                        ActivityCollector.finishAll();

                        app.stopGaodeLocation();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(10);
                    }
                } finally {
                    IOUtils.closeQuietly(fileOutputStream);
                }

            };
        }.start();
    }

    /**
     * 下载其他版本更新
     */
    public static void downOtherFile(final PubDef.ApkInfo apkInfo, final Context context) {
        // Same download as downFile, but a failure only shows a network toast and never ends the
        // process.
        isDownloading = true;
        pBar = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        pBar.setCancelable(false);
        pBar.setProgress(0);
        pBar.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(apkInfo.path);
                HttpResponse response;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    int length = (int) entity.getContentLength();
                    pBar.setMax(length / 1024);
                    InputStream is = entity.getContent();
                    if (is != null) {
                        File file = new File(FileUtil.getRootPath(), APK_NAME);
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int process = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            pBar.setProgress(process / 1024);
                            pBar.setProgressNumberFormat(formatSize(process) + "/"
                                    + formatSize(length) + " MB");
                        }
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    UpdateApkUtil.down(context);
                } catch(Exception e) {
                    e.printStackTrace();
                    pBar.cancel();
                    isDownloading = false;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(context, "下载失败，请检查网络后重试！");
                        }
                    });
                } finally {
                    IOUtils.closeQuietly(fileOutputStream);
                }
            }
        }.start();
    }

    /**
     * Converts bytes to megabytes with two decimals, e.g. 1,572,864 becomes "1.50"; zero returns
     * "0B".
     */
    private static String formatSize(double size) {
        DecimalFormat TWO_DECIMAL = new DecimalFormat("#0.00");// 格式化小数

        String fileSizeString = "0B";
        if (size == 0)
            fileSizeString = "0B";
        else if (size < 1024 * 1024)
            fileSizeString = TWO_DECIMAL.format(size * 1.0 / 1024 / 1024);
        else
            fileSizeString = TWO_DECIMAL.format(size * 1.0 / 1024 / 1024);

        return fileSizeString;
    }

    /**
     * Returns null if the package lookup throws.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Relies on getPackageInfo returning non-null.
     */
    public static int getVersionCode(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return pi.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return pi.versionName;
    }

    public static boolean isDownloading() {
        return isDownloading;
    }

    /**
     * True while the update dialog or progress bar is showing or a download is running.
     */
    public static boolean isHandlingUpdate() {
        if(customPatient != null && customPatient.isShowing()) {
            return true;
        }
        else if(pBar != null && pBar.isShowing()) {
            return true;
        }
        return isDownloading;
    }

    /**
     * 判断是否有新版本
     *
     * @param context
     * @return
     */
    public static boolean needUpdate(Context context, SurveyApp app) {
        // The installed versionName is parsed as a number, defaulting to 0, e.g. "2.5" against
        // server "2.6" means an update is needed.
        double versionCode = StringUtil.getDouble(getVersionName(context), 0);
        PubDef.ApkInfo apkInfo = app.getApkInfo();
        double tmp = 0;
        if(apkInfo != null && apkInfo.version != null) {
            tmp = StringUtil.getDouble(apkInfo.version, 0);
        }

        // Strictly greater, so equal versions or a missing ApkInfo do not trigger an update.
        return (tmp > versionCode);
    }

    /**
     * 判断apk版本，弹框提示
     *
     * @param context
     * @param app
     */
    public static void processVersion(final Context context, final SurveyApp app) {
        // Same comparison as needUpdate, repeated here before building the dialog.
        double versionCode = StringUtil.getDouble(getVersionName(context), 0);
        final PubDef.ApkInfo apkInfo = app.getApkInfo();
        double tmp = 0;
        if(apkInfo != null && apkInfo.version != null) {
            tmp = StringUtil.getDouble(apkInfo.version, 0);
        }

        if (tmp > versionCode) {//需要更新apk
            // isForce goes to the builder so the dialog can behave differently for mandatory
            // updates.
            UpdateDialog.Builder builder = new UpdateDialog.Builder(context, apkInfo.isForce);
            builder.setTitle(apkInfo.vname);
            builder.setMessage(apkInfo.log);
            // The positive button postpones: it closes the dialog and notifies the listener; the
            // negative button starts the download.
            builder.setPositiveButton("稍后更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (mOnUpdateApkListener != null) {
                        mOnUpdateApkListener.dismiss();
                    }
                }
            });
            builder.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // When offline, a forced update ends the process, since the app cannot
                    // continue without it.
                    if (!ConnectUtil.isNetworkConnected(context)) {
                        ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");

                        if("1".equals(apkInfo.isForce)) {
                            ToastUtil.showMsg(context, "请检查网络连接");

                            ActivityCollector.finishAll();

                            app.stopGaodeLocation();

                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(10);
                        }
                    } else {
                        UpdateApkUtil.downFile(apkInfo, context, app);
                    }
                }
            });

            // Kept in a static field so isHandlingUpdate can see that the dialog is showing.
            customPatient = builder.create();

            // 如果要想调整大小 这里很重要
            customPatient.show();
            Window window = customPatient.getWindow();

            // The context must be an Activity or this cast fails; on a 1080×1920 screen the dialog
            // becomes 918×710.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
            WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            p.height = (int) (display.getHeight() * 0.37); // 高度为屏幕高度37%
            p.width = (int) (display.getWidth() * 0.85); // 宽度为屏幕宽度85%
            window.setAttributes(p);     //设置生效
        }
    }

    public static void setOnUpdateApkListener(OnUpdateApkListener listener) {
        mOnUpdateApkListener = listener;
    }

    /**
     * Shows the shared bar without starting a download: it creates the bar if none exists and
     * returns early if it is already showing.
     */
    public static void showDownloadingBar(Context context) {
        if(pBar == null) {
            pBar = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.setTitle("正在下载");
            pBar.setMessage("请稍候...");
            pBar.setCancelable(false);
            pBar.setProgress(0);
        }
        else if(pBar.isShowing()) {
            return;
        }
        pBar.show();
    }

    /**
     * 安装应用
     */
    private static void update(Context context) {
        // Reads the same file the download wrote; if it is missing, only a toast appears.
        File file = new File(FileUtil.getRootPath(), APK_NAME);
        if(file.exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.garralin.cloudquery_gansu.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//启用临时访问权限
            }
            else {
                uri = Uri.fromFile(file);
            }
            // The APK MIME type routes the intent to the system package installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
        else {
            ToastUtil.showMsg(context, "安装包不存在!");
        }
    }

    /**
     * Implemented by callers that want to know when the user postpones the update.
     */
    public interface OnUpdateApkListener {
        void dismiss();
    }
}
