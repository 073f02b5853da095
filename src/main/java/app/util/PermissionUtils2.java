/*
 * Asks Android only for the permissions not yet granted, and expects the host activity to pass its
 * permission result into onRequestResult. That method either reports success or opens a dialog
 * that sends the user to the app's system settings page. One process-wide instance holds the
 * latest callback and the open dialog, so a new request replaces the callback of an earlier one
 * still pending. Below API 23, every check treats permissions as granted.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionUtils2 {

    private static PermissionUtils2 instance = null;

    private AlertDialog dialog;

    /**
     * Tags this helper's requests; onRequestResult ignores results that carry any other code.
     */
    private final int requestCode = 100;

    /**
     * Maps a permission name to the label shown in the settings dialog; a denied permission
     * missing from the map looks up as null.
     */
    private HashMap<String, String> permissionTips;
    private PermissionUtils2.PermissionCallback callback;

    /**
     * cancel also dismisses the dialog; clearing the field makes the next showSettingsDialog build
     * a fresh one.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * Re-checks inside the class lock so that two threads racing past the first test still create
     * only one instance.
     */
    public static PermissionUtils2 getInstance() {
        if (instance == null) {
            synchronized (PermissionUtils2.class) {
                if (instance == null) {
                    instance = new PermissionUtils2();
                }
            }
        }

        return instance;
    }

    private PermissionUtils2() {
        permissionTips =  new HashMap<>();
        permissionTips.put(Manifest.permission.READ_PHONE_STATE, "设备电话或手机信息权限");
        permissionTips.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "设备文件存储权限");
        permissionTips.put(Manifest.permission.READ_EXTERNAL_STORAGE, "设备文件存储权限");
        permissionTips.put(Manifest.permission.ACCESS_COARSE_LOCATION, "设备定位权限");
        permissionTips.put(Manifest.permission.ACCESS_FINE_LOCATION, "设备定位权限");
        permissionTips.put(Manifest.permission.CAMERA, "设备相机权限");
        permissionTips.put(Manifest.permission.RECORD_AUDIO, "设备麦克风权限");
        permissionTips.put(Manifest.permission.BLUETOOTH, "蓝牙权限");
        permissionTips.put(Manifest.permission.BLUETOOTH_ADMIN, "蓝牙管理权限");
        // The scan and connect entries are added only when running on API level S or higher.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionTips.put(Manifest.permission.BLUETOOTH_SCAN,  "蓝牙扫描权限");
            permissionTips.put(Manifest.permission.BLUETOOTH_CONNECT, "蓝牙设备连接权限");
        }
    }

    private void showSettingsDialog(final Activity activity, final String permission, final PermissionUtils2.PermissionCallback callback) {
        // Only the first call builds the dialog. While one is still referenced, later calls just
        // replace its message and show it again, keeping the buttons and callback captured when it
        // was built.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity).setTitle("系统提示").setMessage("禁用（" + permission + "）权限，将影响软件功能的正常使用，是否前往手机设置开启").setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dismissDialog();
                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                    activity.startActivity(intent);
                    // The activity is finished after settings opens, and neither callback method
                    // runs on this path.
                    activity.finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dismissDialog();
                    callback.onDenied();
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clears the field only if it still refers to this dialog, so dismissing an
                    // older dialog cannot wipe out a newer one.
                    if (dialog == dialogInterface) {
                        dialog = null;
                    }
                }
            }).create();
        }else {
            dialog.setMessage("已禁用相关权限（" + permission + "），请手动授予");
        }
        dialog.show();
    }

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    public List<String> getDeniedPermissions(Activity activity, String... permissions) {
        List<String> group = new ArrayList<>();
        // Permissions are granted at install below API 23, so the list is empty there; otherwise
        // it keeps the input order and any duplicates.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return group;
        } else {
            for (int i = 0; i < permissions.length; i++) {
                if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    group.add(permissions[i]);
                }
            }
        }

        return group;
    }

    public void requestPermissions(Activity activity, PermissionCallback callback, List<String> permissionList) {
        // Stored in the shared field because the answer arrives later, through onRequestResult.
        this.callback = callback;
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            this.callback.onGranted();
        } else {
            List<String> group = new ArrayList<>();
            for (String permission : permissionList) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    group.add(permission);
                }
            }
            // When nothing is missing, Android is not asked at all and onGranted runs
            // synchronously.
            if (group.size() > 0) {
                ActivityCompat.requestPermissions(activity, group.toArray(new String[0]), requestCode);
            } else {
                this.callback.onGranted();
            }
        }
    }

    public void onRequestResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (this.requestCode == requestCode) {
            // An empty result, which Android delivers when the request is interrupted, counts as a
            // denial and shows no dialog.
            if (grantResults.length == 0) {
                this.callback.onDenied();
                return;
            }
            boolean flag = false;
            String permission = "";
            // Only the first denied permission is logged and named in the dialog.
            for (int i = 0; i < grantResults.length; i ++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Logger.t("PermissionsUtils").e("PermissionDismiss:" + permissions[i]);
                    flag = true;
                    permission = permissionTips.get(permissions[i]);
                    break;
                }
            }
            if (flag) {
                PermissionUtils2.getInstance().showSettingsDialog(activity, permission, callback);
            } else {
                this.callback.onGranted();
            }
        }
    }
}
