/*
 * Keeps one FiveParams record up to date from orientation-sensor and GPS readings, and decides
 * whether a picture may be taken and which tip to show. startRotation registers a RotationManager.
 * Each orientation event reads the location from the GpsInfo service, rounds the coordinates,
 * stamps the time, converts the angles to shorts, and pushes the shared record to mCallback. An
 * update is skipped while lon or lat is 0 or less, or while the map location request is in
 * progress. clear stops the sensor and nulls the context, record and callback, so methods that use
 * these must not run after it.
 */
package com.mitavan.onemap.multimedia.five;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mitavan.onemap.multimedia.StringIds;
import com.mitavan.onemap.multimedia.config.MultiMediaConfig;
import com.mitavan.onemap.multimedia.hawkeye.JsMapApi;
import com.mitavan.zxjg.common.business.data.FiveParams;
import com.mitavan.zxjg.common.business.location.LocationInfo;
import com.mitavan.zxjg.common.business.location.RotationManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import gps.GpsInfo;
import app.util.DirectionUtils;
import app.util.ServiceUtils;

/**
 * FiveParams视图控制器
 */
public class FiveParamsManager {

    /**
     * Each sensor event changes this one object in place, and the object goes to the callback
     * directly. getFiveParams returns a clone for callers that need a stable snapshot.
     */
    private FiveParams mFiveParams = new FiveParams();
    /**
     * This private field is never reassigned here, so every sensor update writes an empty distance
     * into the record.
     */
    private String mDistance = "";
    private final String mAccuracy = "";
    private Context mContext;
    private RotationManager rotationManager;
    /**
     * -1 marks an unknown distance. isAbleToRefreshDistanceInfo treats -1, NaN and infinity as
     * refreshable.
     */
    private double mDistanceMeters = -1;
    private boolean isUsingBackCamera = true;

    /**
     * 拍照状态
     */
    public static AtomicInteger takePhotoStatus = new AtomicInteger(0);

    public FiveParamsCallback mCallback;

    private final DecimalFormat mFormat = new DecimalFormat("#.##");
    /**
     * The seven-decimal pattern with US symbols always uses '.' as the decimal separator, which
     * Double.parseDouble needs. For example, 116.397128449 becomes "116.3971284". Under a
     * comma-decimal locale the parse would fail.
     */
    private DecimalFormat mLoctionFormat = new DecimalFormat("#.#######", new DecimalFormatSymbols(Locale.US));

    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * This stays -1 until an orientation event finds the GPS service. It is set before the
     * coordinate check, so it can change even when the record does not.
     */
    private int mGpsAccuracy = -1;

    /**
     * Only the user name is taken from the intent, and only when that extra is present.
     */
    public FiveParamsManager(Context context, Intent intent) {
        this.mContext = context;

        if (intent.hasExtra(MultiMediaConfig.USERNAME)) {
            String username = intent.getStringExtra(MultiMediaConfig.USERNAME);
            mFiveParams.setUserName(username);
        }
    }

    /**
     * 清除五参对象
     */
    public void clear() {
        // The sensor is stopped before the fields are nulled, so no new orientation events arrive
        // for the cleared state.
        if (rotationManager != null) {
            rotationManager.stop();
            rotationManager = null;
        }
        mFiveParams = null;
        mContext = null;
        mCallback = null;
    }

    /**
     * Appends the tip only when the check-value resource is empty. After the trailing comma is
     * trimmed, the result is either empty or just the tip text.
     */
    private String checkAccracy() {
        StringBuffer result = new StringBuffer();
        if ("".equals(mContext.getResources().getString(StringIds.accuracyCheckValue))) {
            result.append(mContext.getString(StringIds.accuracyCheckTip)).append(",");
        }

        //删除末尾多余的逗号
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }

    /**
     * Returns 0 before startRotation or after clear, when there is no rotation manager.
     */
    public int getDeviceOrientation() {
        if(rotationManager != null) {
            return rotationManager.getAzimuth();
        }
        return 0;
    }

    /**
     * 默认位于后置摄像头
     */
    public void setUsingBackCamera(boolean usingBackCamera) {
        this.isUsingBackCamera = usingBackCamera;
    }

    public FiveParams getFiveParams() {
        return mFiveParams.clone();
    }

    public int getGpsAccuracy() {
        return mGpsAccuracy;
    }

    /**
     * External code can set these public fields: clearing the flag blocks pictures, and a
     * non-empty hint replaces every computed tip.
     */
    public boolean isCanTakePicture_Local = true;
    public String hint_Local = "";

    /**
     * 是否可以拍照
     */
    public boolean isCanTakePicture(FiveParams fiveParams) {
        if (fiveParams == null) {
            return false;
        }
        // Refuses only when both coordinates are 0 or less. For example, lon 0 with lat 30 is
        // still allowed, unless isCanTakePicture_Local is false.
        return !(fiveParams.getLon() <= 0 && fiveParams.getLat() <= 0) && isCanTakePicture_Local;

    }


    /**
     * Priority order: hint_Local first, then the fixed cannot-take-picture message with retry
     * steps, then the distance and accuracy tips. If any tip is present, the suffix is added.
     * Example: distance 1200 m plus an accuracy tip gives "far-tip\ncheck-tip" followed by the
     * suffix.
     */
    public String getTipInfo(FiveParams fiveParams) {
        if (!TextUtils.isEmpty(hint_Local)) {
            return hint_Local;
        }
        StringBuilder sb = new StringBuilder();

            if (!isCanTakePicture(fiveParams)) {
                return sb.append(mContext.getResources().getString(StringIds.cannotTakePictureTip)).append(",")
                        .append("\n").append(mContext.getString(StringIds.cannotTakePictureReason))
                        .append("请尝试如下操作：\n1、打开网络开关，可以不用连接网络；\n2、寻找开阔地带，避免设备上方出现遮挡物；\n3、移动一段距离尝试重新定位。")
                        .toString();
            }

            //距离超过1000米时提示
            if (mDistanceMeters > 1000) {
                // The builder is still empty here, so the distance tip is added without a
                // separator.
                if (sb.length() > 0) {
                    sb.append("，\n");
                }
                sb.append(mContext.getResources().getString(StringIds.distanceTooFarTip));
            }
            String checkResult = checkAccracy();
            if (!TextUtils.isEmpty(checkResult)) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(checkResult);
            }

            if (sb.length() > 0) {
                sb.append(mContext.getString(StringIds.tipSuffix));
            }

        return sb.toString();
    }

    /**
     * 距离超过500米、未知或无效时可以刷新距离信息
     */
    public boolean isAbleToRefreshDistanceInfo() {

        // Example: 800 or -1 returns true and starts the distance blinking in FiveParamsView. 300
        // returns false and stops it.
        return mDistanceMeters > 500 || mDistanceMeters == -1 || Double.isNaN(mDistanceMeters) || Double.isInfinite(mDistanceMeters);
    }

    public void setCallback(FiveParamsCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Each call creates and starts a new RotationManager. The callback is registered after start,
     * and it drops events until mCallback is set.
     */
    public void startRotation(boolean usingBackCamera) {
        this.isUsingBackCamera = usingBackCamera;
        rotationManager = new RotationManager(mContext);
        rotationManager.setType(RotationManager.Type.CAMERA);
        rotationManager.start();
        rotationManager.setCallback(new RotationManager.OrientationCallback() {
            @Override
            public void onOrientationChanged(float azimuth, float pitch, float roll, int phoneOrientation, float deltaOrientation) {
                if (mCallback == null) {
                    return;
                }

                GpsInfo locationService = ServiceUtils.loadService(GpsInfo.class);
                if(locationService == null)
                    return;

                LocationInfo locationInfo = locationService.getLocationInfo();
                // The location array holds longitude, latitude and height at indexes 0, 1 and 2.
                double lon = locationInfo.location[0];
                double lat = locationInfo.location[1];
                double height = locationInfo.location[2];
                mGpsAccuracy = (int) locationInfo.accuracy;
                int satelliteCount = locationInfo.satelliteCount;
                long utcTimestamp = locationInfo.time;

                // The azimuth is adjusted for the active camera. The front and back cameras face
                // opposite ways, so the same sensor heading needs a different correction.
                float adjustedAzimuth = DirectionUtils.adjustAngle(azimuth, isUsingBackCamera);
                if (lon <= 0 || lat <= 0) {
                    return;
                }

                // 地图定位处理中时不更新五参
                if (JsMapApi.locationRequestState.get() == MultiMediaConfig.MAP_DOING) {
                    // Holding the record steady while the map resolves keeps the coordinates it
                    // sent consistent with the result it returns.
                    return;
                }

                mFiveParams.setLon(Double.parseDouble(mLoctionFormat.format(lon)));
                mFiveParams.setLat(Double.parseDouble(mLoctionFormat.format(lat)));

                long systemTimestamp = System.currentTimeMillis();
                // Uses the later of the device clock and the fix time. If the device clock is
                // behind the GPS time, the GPS time is shown.
                mFiveParams.setDatetime(simpleDateFormat.format(
                        Math.max(systemTimestamp, utcTimestamp)));

                // The phone orientation is stored in the accuracy field. FiveParamsView turns this
                // value into the wind-level text.
                mFiveParams.setAccuracy((byte) phoneOrientation);

                // The normalised heading is cast to short and written as both azimuth and yaw.
                short orientationAngle = (short) DirectionUtils.normalizeAngle(adjustedAzimuth);
                mFiveParams.setAzimuth(orientationAngle);
                mFiveParams.setDistance(mDistance);

                mFiveParams.setYaw(orientationAngle);
                mFiveParams.setPitch((short) pitch);
                mFiveParams.setRoll((short) roll);
                // Adds a fixed 90 offset, so a delta of 0 is stored as 90.
                mFiveParams.setRoll_2((short) (deltaOrientation + 90));
                mFiveParams.setHeight(height);
                mFiveParams.setSatelliteCount(satelliteCount);
                mFiveParams.setPositioningAccuracy(mGpsAccuracy);

                // Passes the shared, mutable record itself, not a clone, so later events change
                // the object the listener holds.
                mCallback.onFiveParamsChanged(mFiveParams, mGpsAccuracy);
            }
        });
    }
}
