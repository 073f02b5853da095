/*
 * Guards against a wrong device clock and long offline use by comparing the current time with the
 * last network time saved in preferences. checkTime is the entry point; with nothing saved it
 * starts a background sync that reads the Date header of a fixed HTTPS URL, stores it, and then
 * runs checkTime again on the main thread.
 */
package app.security;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import app.res.DialogThemes;

import com.orhanobut.logger.Logger;

import app.util.TaskExecutor;

import app.dialog.ConfirmDialog;

import app.util.PrefsUtils;

public class DeviceTimeChecker {

    private final String lastNetworkTimeKey;
    private final long checkIntervalMs;

    private DeviceTimeChecker() {
        lastNetworkTimeKey = "DEVICES_LAST_NETWORK_TIME";
        checkIntervalMs = 24 * 60 * 60 * 1000;
    }

    public static DeviceTimeChecker getInstance() {
        return InstanceHolder.instance;
    }

    private long fetchNetworkTime() {
        URL url;
        URLConnection uc;
        long time = -1;
        try {
            url = new URL("https://www.baidu.com");
            uc = url.openConnection();
            uc.connect();
            // getDate gives 0 when the response has no Date header and time stays -1 if the
            // request fails, so callers keep only positive values.
            time = uc.getDate();
            Log.d("TimeSafeUtils", "getNetTime: " + time);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return time;
    }

    private void showDialog(Context context, String message, boolean exit) {
        final ConfirmDialog timeDialog = new ConfirmDialog(context, DialogThemes.DEFAULT, message, (confirm) -> exitApp(exit, confirm));
        timeDialog.setType(3).show();
    }

    /**
     * Only exit matters: when it is true the process ends whatever the dialog reports; otherwise
     * closing the dialog does nothing more.
     */
    private static void exitApp(boolean exit, boolean confirm) {
        if (exit) {
            try {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception e) {
            }
        }
    }

    private void recheckTime(Context context) {
        checkTime(context);
    }

    private void syncNetworkTime(Context context) {
        // Up to three attempts, saving the first positive time; afterwards checkTime runs again on
        // the main looper, where its dialogs can be shown.
        for (int i = 0; i < 3; i++) {
            long networkTime = fetchNetworkTime();
            if (networkTime > 0) {
                PrefsUtils.putDefault(context, lastNetworkTimeKey, networkTime);
                break;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> recheckTime(context));
    }

    public void scheduleSync(Context context) {
        TaskExecutor.getInstance().execute(() -> syncNetworkTime(context));
    }

    /**
     * Returns false only when the device is more than 72 hours past the saved network time, after
     * showing a dialog that exits on close; every other case returns true, possibly with a warning
     * shown.
     */
    public boolean checkTime(Context context) {
        long lastNetTime = PrefsUtils.getDefaultLong(context, lastNetworkTimeKey);

        final long deviceTime = System.currentTimeMillis();
        if (lastNetTime <= 0) {
            scheduleSync(context);
            return true;
        }
        if (deviceTime >= lastNetTime) {
            final long delay = deviceTime - lastNetTime;
            // Branches run from the largest gap down, so at most one dialog shows: a device 30
            // hours past the saved time gets only the 24-hour warning.
            if (delay > 3 * 24 * 60 * 60 * 1000) {
                showDialog(context,
                        "软件超过72小时未联网，我们已无法继续为您提供相关服务，如已联网，请关闭应用后重新打开。",
                        true);
                return false;
            } else if (delay > 2 * 24 * 60 * 60 * 1000) {
                showDialog(context,
                        "软件已超过48小时未联网，可能会错过重要更新，或将造成成果提交的相关问题，请及时联网。\n注意：如果软件超过72小时不联网，我们将无法继续为您提供服务。",
                        false);
            } else if (delay > 24 * 60 * 60 * 1000) {
                showDialog(context,
                        "软件已超过24小时未联网，可能会错过基础数据更新，或将引起成果提交的相关问题，请及时联网。\n注意：如果软件超过72小时不联网，我们将无法继续为您提供服务。",
                        false);
            }
        } else {
            Logger.t("TimeSafeUtils").e("netTime:" + lastNetTime + "\ndeviceTime:" + deviceTime);
            final long val = lastNetTime - deviceTime;
            // Device clock behind the saved network time: over a minute shows a warning, and over
            // 12 hours also shows a second dialog that exits the app, so both appear.
            if (val > 60 * 1000) {
                showDialog(context,
                        "设备时间异常，\n请将设备设置为自动获取时间！",
                        false);
            }
            if (val > 12 * 60 * 60 * 1000) {
                showDialog(context,
                        "设备时间异常，\n请将设备设置为自动获取时间！\n然后关闭应用后重新打开。",
                        true);
            }
        }
        return true;
    }

    private static class InstanceHolder {
        private static final DeviceTimeChecker instance = new DeviceTimeChecker();
    }
}
