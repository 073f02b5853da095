/*
 * Implements GpsInfo by delegating to the LocationManager2 singleton and the AMap client, using
 * whichever activity ActivityTracker currently holds as the context. init and restart start
 * location on that activity, and getLocationInfo copies the manager's latest values into a
 * LocationInfo. Turning background location on builds a notification from the app's label and a
 * notification channel. connectDevice finds a USB serial receiver, asks for permission and
 * connects only once it is granted. Messages are posted onto the main thread before being shown.
 */
package com.mitavan.landcloud.module.location;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.mitavan.landcloud.module.IconRes;
import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.common.business.location.LocationInfo;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.woncan.device.DeviceManager;

import app.location.AmapLocationSource;
import app.location.LocationManager2;

import gps.GpsInfo;

public class GpsInfoImpl implements GpsInfo {
    private volatile boolean enabled = true;
    /**
     * Fetched from the first activity that builds a notification and reused on later calls.
     */
    private NotificationManager notificationManager = null;

    /**
     * Returns null when no activity is currently tracked, before any system service is touched.
     */
    private Notification buildNotification() {
        Activity ac = ActivityTracker.currentActivity;
        if (ac == null)
            return null;
        Activity activity = ac;
        PackageManager pm = activity.getPackageManager();
        String packageName = activity.getPackageName();
        String name;
        // The app's label becomes the notification text; if the package lookup fails, a fixed
        // fallback text is used.
        try {
            name = pm.getApplicationLabel(pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            name = "举证应用";
        }
        // Both strings derive from the package name: for package "a.b" the channel id is
        // "k_android_id_a.b" and its visible name is "k_android_a.b".
        String idtype = "k_android_id_" + packageName;
        String channelid = "k_android_" + packageName;
        if (notificationManager == null)
            notificationManager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        // Channels exist only from API 26 on; creating a channel with an id that already exists
        // does not add a second one, so repeating this on each call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(idtype, channelid, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(activity.getApplicationContext(), idtype);
        } else {
            builder = new Notification.Builder(activity.getApplicationContext());
        }
        // The same resource serves as the small icon and, decoded to a bitmap, as the large icon.
        int icon = IconRes.icon;
        String contentTitle = "应用后台定位中。。。";
        return builder.setContentTitle(contentTitle).setContentText(name)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), icon))
                .setWhen(System.currentTimeMillis()).build();
    }

    /**
     * Reads the current activity when the posted task runs, not when postMessage was called.
     */
    private void showMessage(String message) {
        showMessageOnActivity(ActivityTracker.currentActivity, message);
    }

    private void showMessageOnActivity(Activity activity, String message) {

    }

    @Override
    public void init() {
        LocationManager2.getInstance().init(ActivityTracker.currentActivity, true);
    }

    /**
     * Does nothing when the AMap client has not been created yet; 2001 is the notification id
     * handed to enableBackgroundLocation together with the built notification.
     */
    @Override
    public void setBackgroundEnabled(boolean enabled) {
        AMapLocationClient client = AmapLocationSource.getInstance().getClient();
        if (client != null) {
            if (enabled) {
                client.enableBackgroundLocation(2001, buildNotification());
            } else {
                client.disableBackgroundLocation(true);
            }
        }
    }

    @Override
    public LocationInfo getLocationInfo() {
        // Both array entries must be positive: a value such as [0.0, 30.5] makes the manager
        // switch source, but this call still returns that array.
        double[] location = LocationManager2.getInstance().getLocation();
        if (location[0] <= 0.0 || location[1] <= 0.0) {
            LocationManager2.getInstance().switchSource();
        }
        // The result is assembled field by field through separate calls to the same manager.
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.location = location;
        locationInfo.provider = LocationManager2.getInstance().getProvider();
        locationInfo.time = LocationManager2.getInstance().getTime();
        locationInfo.deviceName = LocationManager2.getInstance().getDeviceName();
        locationInfo.deviceType = LocationManager2.getInstance().getLocationType();
        locationInfo.accuracy = LocationManager2.getInstance().getAccuracy();
        locationInfo.satelliteCount = LocationManager2.getInstance().getSatelliteCount();
        locationInfo.address = LocationManager2.getInstance().getAddress();
        locationInfo.xzqdm = LocationManager2.getInstance().getAdCode();
        locationInfo.xzqmc = LocationManager2.getInstance().getDistrict();
        return locationInfo;
    }

    /**
     * Stops location before init runs again on the current activity; isSwitching goes in as init's
     * second argument, which init() sets to true. The method returns true in every case.
     */
    @Override
    public boolean restart(boolean isSwitching) {
        LocationManager2.getInstance().stopLocation();
        LocationManager2.getInstance().init(ActivityTracker.currentActivity, isSwitching);
        return true;
    }

    /**
     * The receiver on USB with that device name (the first one for an empty name) is connected once
     * the user allows the app to use it.
     */
    @Override
    public void connectDevice(String deviceName) {
        Activity activity = ActivityTracker.currentActivity;
        // Only the first matching driver is handled: the method returns right after asking for
        // permission, and the connection happens later in the callback, and only if permission was
        // granted.
        for (UsbSerialDriver driver : DeviceManager.getSerialDeviceList(activity)) {
            if (TextUtils.isEmpty(deviceName) || deviceName.equals(driver.getDevice().getDeviceName())) {
                DeviceManager.requestPermission(activity, driver, granted -> {
                    if (granted) {
                        // The application context is passed so the connection is not tied to the
                        // activity captured above.
                        DeviceManager.connectDevice(activity.getApplicationContext(), driver);
                    }
                });
                return;
            }
        }
        // Reached only when no driver matches, including when the device list is empty.
        postMessage("未找到定位设备");
    }

    @Override
    public void postMessage(String message) {
        // Posting to the main looper makes the message code run on the UI thread, whichever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(() -> {
            showMessage(message);
        });
    }

}
