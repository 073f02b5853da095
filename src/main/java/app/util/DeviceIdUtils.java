/*
 * Keeps the device ID and three derived IDs in static fields that initDeviceId fills; getDeviceId
 * returns null until it has run.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 设备标识。
 */
public class DeviceIdUtils {

    public static String deviceId;
    public static List<String> deviceIds;

    public static String getDeviceId() {
        return deviceId;
    }

    public static void initDeviceId(Context context) {
        // A value in the secure setting custom_android_id wins over ANDROID_ID and is written back
        // to that setting.
        String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), "custom_android_id");
        if (TextUtils.isEmpty(ANDROID_ID)) {
            ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // One fixed ANDROID_ID value is replaced by a random UUID with dashes removed, which
            // is 32 hex characters and differs on each init.
            if ("9774d56d682e549c".equals(ANDROID_ID)) {
                //替换android_id，uuid为32位
                ANDROID_ID = UUID.randomUUID().toString();
                ANDROID_ID = ANDROID_ID.replace("-", "");
            }
        } else {
            Settings.Secure.putString(context.getContentResolver(), "custom_android_id", ANDROID_ID);
        }
        deviceId = ANDROID_ID;
        // A null or "unknown" ID becomes an empty string.
        if (deviceId == null || "unknown".equals(deviceId)) {
            deviceId = "";
        }
        List<String> ids = new ArrayList<>();
        ids.add(deviceId == null || "unknown".equals(deviceId) ? "" : deviceId);
        deviceIds = new ArrayList<>();
        // The list holds the ID itself, then the ID with the suffixes kg2 and kg3.
        deviceIds.add(deviceId);
        deviceIds.add(deviceId + "kg2");
        deviceIds.add(deviceId + "kg3");
    }
}
