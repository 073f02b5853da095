/*
 * Reports whether every permission in a list is already granted on Android 6.0 and later, where
 * permissions are granted at runtime.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * 检测给定的权限组是否包含了不允许授予的危险权限
     * 不允许获取的权限返回false
     */
    public static boolean checkDangerousPermissions(Activity context , String[] permList){
        // Before API 23, permissions are granted at install time, so the method reports success.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (int i = 0;i < permList.length;i ++) {
            // Any permission that is not granted, or for which the system suggests showing a
            // rationale, makes the result false. An empty array gives true.
            if (ContextCompat.checkSelfPermission(context,permList[i]) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(context, permList[i])) {
                return false;
            }
        }
        return true;
    }
}
