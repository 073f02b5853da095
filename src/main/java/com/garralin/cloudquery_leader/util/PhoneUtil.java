/*
 * Static helpers that read device facts from Android system services: app labels by package name,
 * the natural screen orientation, device IDs, sensors, location providers, foreground state and
 * screen size class. Two root checks work differently: isRooted runs a command through su with the
 * private Terminal helper, and isRoot only looks for su binaries at fixed paths. Each method works
 * on its own, and none keeps state between calls.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PhoneUtil
{
    public final static int NATURAL_ORIENTATION_LANDSCAPE = 1;
    public final static int NATURAL_ORIENTATION_PORTRAIT = 2;

    private static final String TAG = "PhoneUtil";

    /**
     * root执行命令并返回结果
     */
    private static DataInputStream Terminal(String command) throws Exception
    {
        // Starts a su shell, writes the command and then exit to its stdin, waits for it to end,
        // and reads all of stdout into memory. The finally block can close and destroy the process
        // because the caller gets a stream over the copied bytes, not the live pipe.
        Runtime runtime = Runtime.getRuntime();
        //获取执行命令的Process
        Process process = runtime.exec("su");// 经过Root处理的android系统即有su命令
        try
        {
            //获取输出流
            OutputStream outputStream = process.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(
                    outputStream);
            InputStream inputStream = process.getInputStream();
            DataInputStream dataInputStream = new DataInputStream(
                    inputStream);

            dataOutputStream.writeBytes(command + "\n");
            dataOutputStream.flush();
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            process.waitFor();

            //通过管道来获取返回的值
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            // read returns -1 at the end of the stream; each chunk holds up to 1024 bytes, and
            // only the n bytes actually read are kept.
            while ((n = dataInputStream.read(chunk)) != -1)
            {
                buffer.write(chunk, 0, n);
            }
            return new DataInputStream(new ByteArrayInputStream(buffer.toByteArray()));
        }
        finally
        {
            IOUtils.closeQuietly(process.getOutputStream());
            IOUtils.closeQuietly(process.getInputStream());
            IOUtils.closeQuietly(process.getErrorStream());
            process.destroy();
        }
    }

    /**通过包名获取应用程序的名称。
     * 如果返回null，则手机没有安装相应的app，也有可能是包名写错了。
     * @param context  Context对象。
     *       packagename   包名。
     * @return 返回包名所对应的应用程序的名称。
     */
    public static String getApknameByPkgname(Context context , String packagename){
        // Scans every installed package. If more than one entry matches, the last one wins, and
        // the result is null when none match.
        if (context == null || TextUtils.isEmpty(packagename)) {
            return null;
        }
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        String applicationName = null;
        for (PackageInfo info : infos) {
            if (info.packageName.equals(packagename)) {
                ApplicationInfo application = info.applicationInfo;
                applicationName = application.loadLabel(manager).toString();
            }
        }
        return applicationName;
    }
    /**通过包名获取应用程序的名称。
     * 如果返回null，则手机没有安装相应的app，也有可能是包名写错了。
     * @param context  Context对象。
     *  packagename   包名。
     * @return 返回包名所对应的应用程序的名称。
     */
    public static String getApknameByPkgname2(Context context , String packagename){
        // Same body as getApknameByPkgname.
        if (context == null || TextUtils.isEmpty(packagename)) {
            return null;
        }
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        String applicationName = null;
        for (PackageInfo info : infos) {
            if (info.packageName.equals(packagename)) {
                ApplicationInfo application = info.applicationInfo;
                applicationName = application.loadLabel(manager).toString();
            }
        }
        return applicationName;
    }
    /**
     * Takes an Activity and returns the natural orientation for the device.
     *
     * @param activity
     * @return NATURAL_ORIENTATION_LANDSCAPE if the width in the device's
     *         natural orientation is greater than its height, otherwise
     *         NATURAL_ORIENTATION_PORTRAIT.
     */
    public static int getDefaultOrientation(Activity activity)
    {
        int result = 0;
        Window window = activity.getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        // get displays current rotation
        final int rotation = display.getRotation();

        // get displays width and height
        int displayWidth = 0;
        int displayHeight = 0;
        // In the 90 and 270 rotations the current width and height are swapped to get the natural
        // ones. For example, a display reporting 1920x1080 at ROTATION_90 gives 1080x1920, so the
        // natural orientation is portrait.
        switch (rotation)
        {
            case Surface.ROTATION_0:
                Log.i(TAG, "Rotation is: 0 or 180");
                displayWidth = display.getWidth();
                displayHeight = display.getHeight();
                break;
            case Surface.ROTATION_90:
                Log.i(TAG, "Rotation is: 90 or 270");
                // swap width & height
                displayWidth = display.getHeight();
                displayHeight = display.getWidth();
                break;
            case Surface.ROTATION_180: // upside down
                Log.i(TAG, "Rotation is: 0 or 180");
                displayWidth = display.getWidth();
                displayHeight = display.getHeight();
                break;
            case Surface.ROTATION_270:
                Log.i(TAG, "Rotation is: 90 or 270");
                displayWidth = display.getHeight();
                displayHeight = display.getWidth();
                break;
        }

        // Equal sides count as portrait.
        if (displayWidth > displayHeight)
        {
            result = NATURAL_ORIENTATION_LANDSCAPE;
            Log.i(TAG, "Natural Orientation is landscape:" + displayWidth + "x" + displayHeight);
        }
        else
        {
            result = NATURAL_ORIENTATION_PORTRAIT;
            Log.i(TAG, "Natural Orientation is portrait:" + displayWidth + "x" + displayHeight);
        }
        return result;
    }

    public static String getDeviceId(Context context) {
        return "";
    }

    /**
     * 获取所有的设备号列表
     * @param context
     * @return
     */
    public static List<String> getDeviceIds(Context context){
        List<String> deviveIdList = new ArrayList<>();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Both TelephonyManager methods are looked up by reflection. If either is missing, or
            // a call fails, the exception is printed and the list holds whatever was added before
            // that point.
            Method m1 = telephony.getClass().getDeclaredMethod("getPhoneCount");
            Method m2 = telephony.getClass().getMethod("getDeviceId",int.class);

            int phoneCount =  (int) m1.invoke(telephony);//获取手机sim卡数
            // Adds one ID per phone slot, in slot order.
            for(int index = 0 ; index < phoneCount ; index++){//循环获取所有的设别号
                String deviceId = (String) m2.invoke(telephony ,index);
                deviveIdList.add(deviceId);
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return deviveIdList;
    }

    public static String getIMEI(Context context) {
        return "";
    }

    public static String getMyUUID(Context context) {

        return "";
    }

    public static String getPhoneInfo(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceid = tm.getDeviceId();
        String imsi = tm.getSubscriberId();

        //产品型号#品牌
        return Build.MODEL + "#" + Build.BRAND;
    }

    /** 判断是否有方向传感器 */
    public static boolean hasOrientationSensor(Context context) {
        SensorManager sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The sensor counts as present when the list has at least one entry.
        List<Sensor> sensors = sensorMgr.getSensorList(Sensor.TYPE_ORIENTATION);

        if (CollectionUtil.isEmpty(sensors))
            return false;

        return true;
    }

    /** 判断当前程序是否在后台运行 */
    public static boolean isBackground(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Finds the process whose name equals this package's name, and reports background when its
        // importance is anything other than foreground. No matching process, or no process list at
        // all, gives false.
        if (CollectionUtil.isNotEmpty(appProcesses)) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public static final boolean isGPSOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS定位或网络定位是否开启
        boolean gpsProvider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True if either the GPS provider or the network location provider is enabled.
        if (gpsProvider || networkProvider) {
            return true;
        }
        return false;
    }

    /** 查询设备是否有GPS模块
     */
    public static boolean hasGPS(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        if (locationManager == null)
            return false;

        List<String> providers = locationManager.getAllProviders();
        if (providers == null)
            return false;

        // Checks that a GPS provider exists, whether or not it is enabled.
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * 根据屏幕尺寸判断设备是否为平板
     *
     * @return true:是平板
     */
    public static boolean isPad(Context ctx) {
        // Masks out the size bits of screenLayout, so both large and xlarge screens count as a
        // pad.
        return (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /*通过su执行命令判断手机是否root*/
    public static boolean isRooted(){
        boolean bool = false;

        try{
            // Counts as rooted only if su runs and prints at least one line listing /data/. Any
            // exception, for example when su cannot be started, leaves the result false.
            String line = Terminal("ls /data/").readLine();
            bool = line != null;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return bool;
    }



    /*判断手机是否root*/
    public static boolean isRoot(){
        boolean bool = false;

        try{
            // True if su exists at any one of the four paths, and false only when all four are
            // absent. An exception also leaves the result false.
            bool = (!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())
                    && (!new File("/system/sbin/su").exists())
                    && (!new File("/vendor/bin/su").exists()) ? false : true;
        } catch (Exception e)
        {
        }
        return bool;
    }
}
