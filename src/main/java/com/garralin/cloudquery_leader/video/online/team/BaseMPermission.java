/*
 * Static helpers for PermissionRequest2's runtime permission checks. toActivity resolves the host
 * Activity of a target, getDeniedPermissions filters out permissions already held before a
 * request, and hasPermanentlyDenied separates a plain refusal from one where the user chose never
 * to be asked again. Below Android 6.0 these checks short-circuit and return null or false.
 */
package com.garralin.cloudquery_leader.video.online.team;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class BaseMPermission {
    public enum MPermissionResultEnum {
        GRANTED,//表示权限被授予
        DENIED,//表示权限被拒绝
        DENIED_NEVER_ASK_AGAIN //表示权限被拒绝且用户不再提示
    }


    /**
     * Any target other than an Activity or Fragment yields null.
     */
    static Activity toActivity(Object target) {
        if (target instanceof Activity) {
            return (Activity) target;
        }
        if (target instanceof Fragment) {
            return ((Fragment) target).getActivity();
        }
        return null;
    }

    /**
     * 是否支持请求运行时权限
     *
     * @return 当前版本大于等于android 6.0支持运行时权限
     */
    static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    //获取被拒绝的权限
    @TargetApi(Build.VERSION_CODES.M)
    static List<String> getDeniedPermissions(Activity activity, String... permissions) {
        if (!isRuntimePermissionSupported()) {
            return null;
        }
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }

    @TargetApi(Build.VERSION_CODES.M)
    static boolean hasPermanentlyDenied(Activity activity, List<String> deniedPermissions) {
        if (!isRuntimePermissionSupported()) {
            return false;
        }
        for (String deniedPermission : deniedPermissions) {
            if (activity.checkSelfPermission(deniedPermission) != PackageManager.PERMISSION_GRANTED &&
                    !activity.shouldShowRequestPermissionRationale(deniedPermission)) {
                //后一个条件为真表示权限被拒绝且不再询问
                return true;
            }
        }
        return false;
    }
}
