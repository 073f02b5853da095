/*
 * Detects whether the app runs inside a cloned or virtual environment and then blocks it with a
 * dialog. checkInBackground runs the check on a TaskExecutor thread: first a stack-trace test,
 * then a package-name test only if the first is negative. A positive result stores a timestamp in
 * preferences and posts a non-cancelable dialog to the main thread. Its close view shows a toast
 * and finishes the activity one second later. The single instance is created lazily through a
 * holder class and keeps the current dialog in a shared field.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.res.VirtualAppDialogIds;
import app.res.VirtualAppDialogLayout;
import app.util.TaskExecutor;

/**
 * 克隆应用检测器。
 */
public class VirtualAppChecker {

    /**
     * Class initialization of the holder creates the instance once, on the first getInstance call,
     * under the JVM's initialization lock.
     */
    private static class InstanceHolder {

        private static final VirtualAppChecker instance = new VirtualAppChecker();
    }

    public static VirtualAppChecker getInstance() {
        return InstanceHolder.instance;
    }

    private Dialog dialog;

    /**
     * A missing setting throws SettingNotFoundException and yields false; only the value 1 yields
     * true.
     */
    public boolean isDevelopmentSettingsEnabled(Context context) {
        boolean enabled = false;
        try {
            enabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return enabled;
    }

    public void checkInBackground(final Activity activity) {
        TaskExecutor.getInstance().execute(() -> checkVirtualApp(activity));
    }

    private void checkVirtualApp(Activity activity) {
        boolean isVirtualApp;
        isVirtualApp = containsRepeatedFrame("callActivityOnResume");
        Log.d("AppMultiOpenChecker", "exception analyze isVirtualApp:" + isVirtualApp);
        if (!isVirtualApp) {
            isVirtualApp = isDuplicatePackage(activity);
            Log.d("AppMultiOpenChecker", "check packageName isVirtualApp:" + isVirtualApp);
        }
        if (isVirtualApp) {
            PrefsUtils.put(activity, "MITAVAN_H5", "OPEN_IN_VIRTUAL_APP", DateUtils.format(System.currentTimeMillis()));
            resetDialog(activity);
        }
        Log.d("AppMultiOpenChecker", "在克隆应用中:" + isVirtualApp);
    }

    // 当前调用栈中同一帧出现多次时，认为运行在克隆环境中
    private boolean containsRepeatedFrame(String str) {
        try {
            // Throwing and catching captures the calling thread's stack, which printStackTrace
            // turns into searchable text.
            throw new Exception();
        } catch (Exception e) {
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            e.printStackTrace(pw);
            String printStr = writer.toString();
            pw.close();
            try {
                writer.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            int index = -1;
            int count = 0;
            while (true) {
                // Each search starts just past the previous hit, counting occurrences of str; two
                // or more hits return true, one or none returns false.
                index = printStr.indexOf(str, index + 1);
                if (index != -1) {
                    count++;
                } else {
                    int repeatedFlag;
                    if (count > 1) {
                        repeatedFlag = 1;
                    } else {
                        repeatedFlag = 0;
                    }
                    if (repeatedFlag != 0) {
                        Log.e("AppMultiOpenChecker", "在克隆应用中 true", null);
                        return true;
                    } else {
                        Log.e("AppMultiOpenChecker", "在克隆应用中 false", null);
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Any earlier dialog is dismissed before a new one is posted, because the check runs off the
     * main thread and the dialog must be built on the main looper.
     */
    private void resetDialog(Activity activity) {
        if (dialog != null) {
            dialog.dismiss();
        }
        new Handler(Looper.getMainLooper()).post(() -> VirtualAppChecker.this.showDialog(activity));
    }

    /**
     * With cancel and outside touches disabled, the close view in the inflated layout is the only
     * way out.
     */
    private void showDialog(Activity activity) {
        dialog = new Dialog(activity);
        View v = LayoutInflater.from(activity).inflate(VirtualAppDialogLayout.dialogLayout, null);
        TextView confirm = (TextView) v.findViewById(VirtualAppDialogIds.closeViewId);
        confirm.setOnClickListener(view -> onDialogCloseClick(activity, view));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Waits 1000 ms, then finishes the activity on the main thread; the emitted timer value is
     * ignored.
     */
    private static void onDialogCloseClick(Activity activity, View v) {
        ToastUtils.setGravity(activity, Gravity.CENTER, 0, 0);
        ToastUtils.showLong(activity, "关闭界面");
        Observable.timer(1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> finishActivity(activity, aLong));
    }

    private static void finishActivity(Activity activity, Long aLong) throws Exception {
        activity.finish();
    }

    /**
     * On Android 10 and later, a package name that differs from getOpPackageName counts as cloned.
     * Otherwise, the installed-application list is scanned, and finding the own package more than
     * once returns true. A null context or any exception returns false.
     */
    private boolean isDuplicatePackage(Context context) {
        if (context == null) {
            return false;
        }
        try {
            String packageName = context.getPackageName();
            Log.d("AppMultiOpenChecker", "CheckPackageName,current packageName->: " + packageName);
            int count = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.d("AppMultiOpenChecker", "CheckPackageName,current BasePackageName->: " + context.getOpPackageName());
                if (!packageName.equals(context.getOpPackageName())) {
                    return true;
                }
            }
            for (ApplicationInfo packageInfo : context.getPackageManager().getInstalledApplications(0)) {
                Log.d("AppMultiOpenChecker", "CheckPackageName,check packageName->: " + packageInfo.packageName);
                if (packageName.equals(packageInfo.packageName)) {
                    count++;
                    if (count > 1) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
