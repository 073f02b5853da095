/*
 * Lets web pages read the current position and control two background jobs: periodic UDP position
 * reports and on-device track recording. handle() routes each method name to a helper that runs
 * inside api.mAPIResult with the callback name. UDP reporting keeps its RxJava interval in the
 * instance field subscription, so starting again replaces the running job, and isReporting and
 * stopReporting act on that same field. Track recording first checks background location and
 * battery optimisation; if either is missing it asks the user through a dialog. Otherwise it opens
 * the track database, saves the recording state to preferences and starts TrackRecorder, while a
 * static foreground-state listener tells the recorder when the app moves to the background.
 */
package app.jsapi;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.common.base.BaseH5Bean;
import com.mitavan.zxjg.common.business.location.LocationInfo;
import com.mitavan.zxjg.common.business.location.OrientationTracker;
import com.mitavan.zxjg.h5task.H5StyleIds;
import com.mitavan.zxjg.h5task.utils.CryptoHelper;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.locus.TrackRecorder;
import app.dialog.ConfirmDialog;
import app.util.PermissionUtil;
import gps.GpsInfo;
import protocol.LocationMessageEncoder;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import db.LocusDbManager;
import app.util.GpsUtils2;
import app.util.PrefsUtils;
import app.util.ServiceUtils;

public class JsLocationApi extends JsApiHandler {


    /**
     * 开始坐标上报
     */
    private void startReporting(String[] param, String callbackName) {
        api.mAPIResult(callbackName, () -> {
            // Returns true once the socket and the interval are set up; the sending itself happens
            // on an IO thread, not inside this call.
            return startLocationUdpReporting(param);
        }, true);
    }

    /**
     * 开启轨迹记录
     *
     * @param param 参数集合
     */
    private Serializable startLocusTrace(String[] param) throws Exception {
        //用户ID
        String userId = param[0];
        //轨迹记录间隔
        int recordGap = Integer.parseInt(param[1]);

        // The activity is captured once, so the dialog and the database open use the activity that
        // was current when this call began.
        Activity activity = ActivityTracker.currentActivity;
        StringBuilder permissionMs = new StringBuilder();
        // Bit 1 means background location is granted and bit 2 means battery optimisation is
        // ignored; getBatteryPermissionFlags builds these bits.
        int permissionFlags = getBatteryPermissionFlags();
        // Worked cases: flags 0 produces both parts joined by "，并"; flags 1 produces only the
        // battery part; flags 3 leaves the message empty, so recording starts.
        if (!(1 == (permissionFlags & 1))) {
            permissionMs.append("选择【始终允许】获取位置信息");
        }

        if (!(2 == (permissionFlags & 2))) {
            if (permissionMs.length() > 0) {
                permissionMs.append("，并");
            }
            permissionMs.append("忽略电池优化");
        }
        if (permissionMs.length() > 0) {
            // Dialogs must be built on the main thread, so the dialog is posted to the main
            // looper. This call then returns FALSE at once instead of waiting for the user.
            new Handler(Looper.getMainLooper()).post(() -> showPermissionDialog(permissionMs, activity, permissionFlags));
            return Boolean.FALSE;
        }


        // The third argument to LocusDbManager.open is the user id passed through
        // CryptoHelper.decryptIfKeyed with a fixed rule string; the raw id goes in as the second
        // argument.
        String encryptedUserId = CryptoHelper.decryptIfKeyed("ENCRYPTION_KEY_PLACEHOLDER", userId);
        //初始化位置跟踪
        LocusDbManager.getInstance().open(activity, userId, encryptedUserId);
        // Each start gets a fresh UUID as its batch id. The id is saved under LOCUS_RECORD_BATCH
        // and returned to the page.
        String recordId = UUID.randomUUID().toString();
        // All three preference writes, in the LOCUS_RECORD_TAG group, happen before
        // TrackRecorder.start is called.
        PrefsUtils.put(ActivityTracker.currentActivity, "LOCUS_RECORD_TAG", "LOCUS_RECORDING", true);
        PrefsUtils.put(ActivityTracker.currentActivity, "LOCUS_RECORD_TAG", "LOCUS_RECORD_USERID", userId);
        PrefsUtils.put(ActivityTracker.currentActivity, "LOCUS_RECORD_TAG", "LOCUS_RECORD_BATCH", recordId);
        //开启轨迹
        TrackRecorder.getInstance().start(recordGap);
        return recordId;
    }

    /**
     * 异步开启轨迹记录
     *
     * @param param        参数集合
     * @param callbackName 回调函数
     */
    private void startLocusTraceAsync(String[] param, String callbackName) {
        api.mAPIResult(callbackName, () -> {
            return startLocusTrace(param);
        });
    }


    /**
     * Static, so only one foreground-state listener exists across all instances of this handler.
     */
    private static Disposable foregroundSubscription;

    @Override
    public void handle(BaseH5Bean bean) {
        String method = bean.getMethod();
        String callback = bean.getCallback();
        String[] param = bean.getParam();
        switch (method) {
            case "getLocationInfo":
                getLocationInfo(callback);
                break;
            case "useNetLocation":
                useNetworkLocation(param, callback);
                break;
            case "startLocationReporting":
                startReporting(param, callback);
                break;
            case "isLocationReporting":
                api.mAPIResult(callback, this::isReporting);
                break;
            case "closeLocationReporting":
                api.mAPIResult(callback, this::stopReporting);
                break;
            case "startLocusRecord":
                startLocusTraceAsync(param, callback);
                // The listener is attached without looking at startLocusTrace's result, so it is
                // also attached when that method returns FALSE. Disposing the previous listener
                // first keeps repeated starts from stacking callbacks.
                if (foregroundSubscription != null) {
                    foregroundSubscription.dispose();
                }
                foregroundSubscription = ActivityTracker.foregroundState.subscribe(JsLocationApi::onAppBackgroundChanged);
                break;
            case "closeLocusRecord":
                api.mAPIResult(callback, JsLocationApi::stopLocusTrace);
                break;
            case "connectLocationDevice":
                // With no current activity, the callback gets the exception from throwNoActivity
                // and no connection is attempted.
                if (ActivityTracker.currentActivity == null) {
                    api.mAPIResult(callback, JsLocationApi::throwNoActivity);
                    break;
                }
                api.mAPIResult(callback, () -> connectDevice(param));
                break;
            case "isLocusRecord":
                api.mAPIResult(callback, JsLocationApi::isLocusRecording);
                break;
            case "isGpsMockOn":
                api.mAPIResult(callback, PermissionUtil::isGpsMockOn);
                break;
        }
    }

    /**
     * 连接定位设备
     */
    private static Boolean connectDevice(String[] param) {
        // param[0] goes unchanged to GpsInfo.connectDevice; the result is true whenever
        // connectDevice returns.
        GpsInfo service = ServiceUtils.loadService(GpsInfo.class);
        service.connectDevice(param[0]);
        return true;
    }

    /**
     * 是否正在记录轨迹
     */
    private static Boolean isLocusRecording() {
        return TrackRecorder.getInstance().isRecording();
    }

    /**
     * 停止轨迹记录
     */
    private static Boolean stopLocusTrace() {
        TrackRecorder.getInstance().startRecordingAsync();
        return true;
    }

    private static Boolean throwNoActivity() throws Exception {
        throw new Exception("上下文为空（Activity is null）");
    }

    /**
     * 获取位置信息
     */
    public void getLocationInfo(String callBackName) {
        // The service is looked up before mAPIResult runs; getLocationJson handles a null service.
        GpsInfo service = ServiceUtils.loadService(GpsInfo.class);
        api.mAPIResult(callBackName,
                () -> getLocationJson(service));
    }


    /**
     * 使用网络定位
     */
    private void useNetworkLocation(String[] param, String callBackName) {
        GpsInfo service = ServiceUtils.loadService(GpsInfo.class);
        api.mAPIResult(callBackName,
                () -> {
                    return setNetLocationEnabled(service, param);
                });
    }

    /**
     * 停止定位上报任务
     */
    private Boolean stopReporting() {
        // Disposing ends the interval, and its doFinally closes the UDP socket. The field is
        // cleared so that isReporting reports false.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        return true;
    }

    /**
     * 是否正在进行定位上报任务
     */
    private Boolean isReporting() {
        return subscription != null && !subscription.isDisposed();
    }


    /**
     * 获取位置信息
     */
    private static Object getLocationJson(GpsInfo service) throws JSONException {
        JSONObject json = new JSONObject();
        // With no GpsInfo service the empty JSONObject itself is returned, whereas the normal path
        // returns its string form.
        if (service == null) {
            return json;
        }
        LocationInfo info = service.getLocationInfo();
        // location holds longitude, latitude and altitude at indexes 0, 1 and 2.
        double[] location = info.location;
        double longitude = location[0];
        double latitude = location[1];
        double altitude = location[2];
        json.put("Longitude", longitude);
        json.put("Latitude", latitude);
        json.put("Altitude", altitude);
        // Angle comes from OrientationTracker's azimuth, not from the location info.
        json.put("Angle", OrientationTracker.getInstance().getAzimuth());
        json.put("address", info.address);
        json.put("Accuracy", info.accuracy);
        json.put("Xzqdm", info.xzqdm);
        json.put("Xzqmc", info.xzqmc);
        json.put("Time", info.time);
        json.put("SatelliteCount", info.satelliteCount);
        json.put("DeviceName", info.deviceName);
        json.put("Provider", info.provider);
        return json.toString();
    }

    /**
     * 设置是否启用网络定位
     */
    private static Boolean setNetLocationEnabled(GpsInfo service, String[] param) {
        // Boolean.parseBoolean gives true only for "true", in any letter case. Values such as "1"
        // or "yes" pass false to restart.
        return service.restart(Boolean.parseBoolean((param[0])));
    }

    /**
     * 开启UDP定位上报任务
     */
    private Boolean startLocationUdpReporting(String[] param) throws SocketException, UnknownHostException {
        // Params come in the order user id, batch id, gap in seconds, host and port. Both numbers
        // go through Integer.parseInt, so a non-numeric value throws before the socket is created.
        String userId = param[0];
        String recordBatch = param[1];
        int recordGap = Integer.parseInt(param[2]);
        String ip = param[3];
        int port = Integer.parseInt(param[4]);


        // 初始化UDP发送包(1000字节缓冲)
        DatagramSocket socket = new DatagramSocket();
        // getByName accepts a host name or a literal address; if it cannot be resolved,
        // UnknownHostException is thrown.
        InetAddress address = InetAddress.getByName(ip);
        // The 1000-byte buffer only seeds the packet; reportLocation replaces the data with each
        // message.
        byte[] buffer = new byte[1000];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        packet.setAddress(address);
        packet.setPort(port);
        scheduleReporting(userId, recordBatch, recordGap, socket, packet);
        return true;
    }

    /**
     * Per-instance handle of the running report job; null or disposed means no reporting is
     * active.
     */
    private Disposable subscription;

    /**
     * 开启定时上报任务
     */
    private void scheduleReporting(String userId, String recordBatch, int recordGap, DatagramSocket socket, DatagramPacket packet) {
        // Starting again disposes the previous job, which also closes its socket through
        // doFinally.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        // The first tick fires at once, then one every recordGap seconds on an IO thread. With a
        // gap of 10, reports go out at 0, 10, 20 seconds and so on.
        subscription = Observable.interval(0, recordGap, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .doOnNext(tick -> {
                    // An exception that escapes reportLocation ends the stream: onErrorReturnItem
                    // turns it into a final -1 item and a completion, and doFinally then closes
                    // the socket. Reporting stays stopped until it is started again.
                    reportLocation(userId, recordBatch, packet, socket, tick);
                })
                .onErrorReturnItem(-1L)
                .doFinally(socket::close)
                .subscribe();
    }


    private static void reportLocation(String userId, String recordId, DatagramPacket packet, DatagramSocket socket, Long tick) throws IOException {
        // If no GpsInfo service is found, this tick sends nothing.
        GpsInfo service = ServiceUtils.loadService(GpsInfo.class);
        if (service != null) {
            LocationInfo info = service.getLocationInfo();
            double[] location = info.location;
            double longitude = location[0];
            double latitude = location[1];
            // A fix is sent only when both coordinates are above zero, so (0, 0) and any negative
            // coordinate are skipped for this tick.
            if (longitude > 0 && latitude > 0) {
                float angle = OrientationTracker.getInstance().getAzimuth();
                float inclineAngle = OrientationTracker.getInstance().getPitch();
                float accuracy = info.accuracy;
                int starCount = GpsUtils2.getStarCount(ActivityTracker.currentActivity);
                int satelliteCount = GpsUtils2.getSatelliteCount(ActivityTracker.currentActivity);
                String message = "";
                try {
                    // The casts truncate: an angle of 123.9 is sent as 123 and an accuracy of 12.7
                    // as 12, and each byte cast keeps only the low 8 bits.
                    message = LocationMessageEncoder.encode((float) longitude, (float) latitude,
                            (short) angle, (short) inclineAngle, (short) 0,
                            (byte) accuracy, (byte) starCount, (byte) satelliteCount,
                            (byte) 1,
                            userId,
                            recordId);
                } catch (Exception e) {
                    // An encoding failure drops only this tick; the method returns normally, so
                    // the interval keeps running.
                    e.printStackTrace();
                    return;
                }
                Log.d("JsLocationApi", "submitLocation: " + message);
                // getBytes uses the platform default charset, and setData also sets the packet
                // length to the message length.
                packet.setData(message.getBytes());
                try {
                    socket.send(packet);
                } catch (IOException e) {
                    // Only this report is lost: the next tick sends again, so reporting goes on.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 显示权限设置对话框
     *
     * @param permissionMs   权限信息
     * @param activity       窗口上下文
     * @param permissionFlag 权限标识
     */
    private void showPermissionDialog(StringBuilder permissionMs, Activity activity, int permissionFlag) {
        // With both items missing, the text asks the user to choose always-allow location and to
        // ignore battery optimisation, then to start track recording again.
        String content = "为保证轨迹的后台记录，请" + permissionMs.toString() + "后，重新开启轨迹记录。";
        new ConfirmDialog(activity, H5StyleIds.h5DialogStyle, content, res -> {
            handlePermissionResult(permissionFlag, res);
        }, true)
                .setPositiveText("好的")
                .setNegativeText("取消")
                .show();
    }

    private void handlePermissionResult(int permissionFlag, boolean granted) {
        // Nothing is requested when the user cancels. Each missing item is requested separately,
        // and recording is not retried here; the dialog text tells the user to restart it.
        if (granted) {
            if (!(1 == (permissionFlag & 1))) {
                requestBackgroundLocationPermission();
            }

            if (!(2 == (permissionFlag & 2))) {
                requestIgnoreBatteryOptimization();
            }

        }
    }

    private void requestBackgroundLocationPermission() {
        Activity activity = ActivityTracker.currentActivity;
        // 10000 is the request code that comes back in the activity's permission result callback.
        ActivityCompat.requestPermissions(activity, new String[]{ACCESS_BACKGROUND_LOCATION},
                10000);
    }

    private void requestIgnoreBatteryOptimization() {
        Activity activity = ActivityTracker.currentActivity;
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // 10086 is the request code for the activity result. Exceptions, such as no settings
            // screen handling the intent, are caught and only printed.
            activity.startActivityForResult(intent, 10086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否忽略电池优化
     *
     * @return true:忽略, false:未忽略
     */
    private boolean isBatteryOptimizationIgnored() {
        Activity activity = ActivityTracker.currentActivity;
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) return false;

        // Before Android 6 there is no battery optimisation, so it counts as ignored.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                powerManager.isIgnoringBatteryOptimizations(activity.getPackageName()) : true;
    }

    /**
     * 获取权限标识
     *
     * @return 权限标识:1 后台定位, 2 忽略电池优化
     */
    private int getBatteryPermissionFlags() {
        Activity activity = ActivityTracker.currentActivity;
        int flags = 0;

        // On Android 10 and later each bit is checked on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //只有Android 10+需要检查后台定位权限
            if (ContextCompat.checkSelfPermission(activity, ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                flags |= 1;
            }
            if (isBatteryOptimizationIgnored()) {
                flags |= 2;
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android 6-9只检查电池优化
            if (isBatteryOptimizationIgnored()) {
                // On Android 6 to 9 bit 1 is always set, because background location needs no
                // separate grant before Android 10. Only the battery part can then be requested:
                // flags is 3 when optimisation is ignored and 1 otherwise.
                flags = 3;
            } else {
                flags = 1; //要求设置电池优化
            }
        } else {
            //Android 5及以下无需检查权限
            flags = 3;
        }
        return flags;
    }

    /**
     * 应用程序前后台状态变更
     *
     * @param isForeground 是否在前台
     */
    private static void onAppBackgroundChanged(Boolean isForeground) {
        // Acts only while recording: it passes true to setLocusRecording when the app moves to the
        // background and false when it returns to the foreground.
        if (TrackRecorder.getInstance().isRecording()) {
            Log.d("JsLocationApi", "startLocusRecord -> isBackground: " + (!isForeground));
            TrackRecorder.getInstance().setLocusRecording(!isForeground);
        }
    }


    @Override
    public String getApiName() {
        return "JsLocationApi";
    }
}
