/*
 * Reads facts about the running app from PackageManager, always looking up the app's own package
 * name. The icon, label, version name and last update time each come from one lookup with flags 0.
 * Lookup failures such as NameNotFoundException are passed to the caller as Exception.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppInfoUtil {
    public static Drawable getAppIcon ( Context context ) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        // 传递0代表默认情况
        return packageManager.getApplicationInfo(context.getPackageName(), 0).loadIcon(packageManager);
    }
    public static String getAppName ( Context context ) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        // 传递0代表默认情况
        return packageManager.getApplicationInfo(context.getPackageName(), 0).loadLabel(packageManager).toString();
    }

    public static String getVersionInfo(Context context) throws Exception {
        PackageManager manager;
        PackageInfo info = null;
        manager = context.getPackageManager();
        info = manager.getPackageInfo(context.getPackageName(), 0);
        return info.versionName;
    }

    public static String getVersionDate(Context context) throws Exception {
        // lastUpdateTime is the install or last update time in milliseconds since the epoch.
        PackageInfo packateInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        // Pattern gives a four-digit year and two-digit month and day, each followed by its
        // Chinese unit character.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        return simpleDateFormat.format(new Date(packateInfo.lastUpdateTime));
    }
}
