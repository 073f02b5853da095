/*
 * Draws the device's position as a rotating marker on a map and relays location, compass and
 * provider events from a LocationService. The constructor registers two inner listeners with the
 * service. GPS events pass through OnMyGpsLocationListener, which raises mDefaultChange while it
 * calls onLocationChanged and then the optional OnLocationChangedListener. Location fixes create
 * the marker lazily in the vector data source and move it afterwards, while sensor events rotate
 * it, each throttled by its own timestamp field. Most getters and enable/disable calls delegate
 * straight to the service, and runOnFirstFix stores a callback that the next dispatched fix runs
 * once.
 */
package garralin.tdtlibrary.location;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.R;
import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.PubDef;
import garralin.tdtlibrary.util.Spatialcalculate;

public class MyLocationOverlay {

    /**
     * Milliseconds that must pass before onRefreshLocation records a new mPrevLocationTime.
     */
    private static final int REFRESH_LOCATION_TIME = 1000;
    /**
     * Milliseconds between applied rotations; onSensorChanged drops sensor events that arrive
     * sooner.
     */
    private static final int REFRESH_ORIENTATION_TIME = 100;

    /**
     * Created on the first qualifying fix in onLocationChanged and reused afterwards; it stays
     * null until then, so sensor events before that change nothing.
     */
    private Marker m_markerLocation = null;

    /**
     * Position from the previous dispatched fix, compared with the new one to detect movement of
     * more than 0.2 m.
     */
    private GeoPoint mLocationPre;//上一次定位
    private float mAccuracyPre = 0;//上一次定位精度

    /**
     * Zero lets the next sensor event pass the throttle; disableCompass, enableCompass and
     * provider changes reset it.
     */
    private long mPrevSensorTime = 0;//上一次方向传感器刷新时间
    /**
     * Written only in onRefreshLocation; while it is zero, the next fix always passes the
     * one-second marker check.
     */
    private long mPrevLocationTime = 0;//上一次定位时间

    private LocalVectorDataSource m_vds;
    private MapView m_MapView;
    private Context m_context;

    /**
     * Set by runOnFirstFix when no fix exists yet; the next fix dispatched by the GPS listener
     * runs it and clears it.
     */
    private Runnable mRunnable;//第一次定位定位回调.

    private LocationService mLocationService;
    /**
     * Counts onRefreshLocation calls so that the first two are ignored.
     */
    private int m_freshNum=0;

    private OnMyGpsLocationListener mGpsListener;
    private OnMyDeviceSensorListener mDeviceListener;


    @SuppressWarnings("deprecation")
	public MyLocationOverlay(final Context context, MapView mapview,
                             LocationService service, LocalVectorDataSource vds) {
        this.m_MapView = mapview;
        this.m_context = context;
        this.mLocationService = service;
        this.m_vds = vds;

        mGpsListener = new OnMyGpsLocationListener();
        mLocationService.addGpsLocationListener(mGpsListener);

        mDeviceListener = new OnMyDeviceSensorListener();
        mLocationService.addOrientationLocationListener(mDeviceListener);
    }

    // 是否位置点.
    private boolean hitTest() {
        // True whenever the service holds a location point; no screen position is checked.
        return getMyLocation() != null;
    }

    // 刷新罗盘
    private void onRefreshCompass() {
        System.currentTimeMillis();

    }

    // 刷新定位
    private void onRefreshLocation() {
        // The first two calls only bump the counter; from the third on, the time is recorded if
        // more than REFRESH_LOCATION_TIME has passed since the last record.
        if(++m_freshNum <= 2 )return;
        long nowTime = System.currentTimeMillis();
        if ((nowTime - mPrevLocationTime > REFRESH_LOCATION_TIME)) {
            mPrevLocationTime = nowTime;
        }
    }

    /**
     * Adds the GPS location listener and the orientation listener.
     */
    public void addListener() {
        if (mGpsListener != null) {
            mLocationService.addGpsLocationListener(mGpsListener);
        }

        if (mDeviceListener != null) {
            mLocationService.addOrientationLocationListener(mDeviceListener);
        }
    }

    /**
     * 关闭方向传感器.
     */
    public void disableCompass() {
        mLocationService.disableOrientationSensor();
        // Clearing the time lets the first event after re-enabling rotate the marker at once.
        mPrevSensorTime = 0;
        onRefreshCompass();
    }

    /**
     * 禁用GPS定位.
     */
    public void disableMyLocation() {
        this.mLocationService.disableMyLocation();
    }

    protected boolean dispatchTap() {
        return false;
    }

    /**
     * 开启方向传感器.
     */
    public boolean enableCompass() {
        if (mLocationService.enableOrientationSensor()) {
            mPrevSensorTime = 0;
            onRefreshCompass();
            return true;
        }
        return false;
    }

    /**
     * 开启GPS定位.
     */
    public boolean enableMyLocation() {
        return this.mLocationService.enableMyLocation();
    }

    /**
     * @return 位置精度.
     */
    public float getAccuracy() {
        return this.mLocationService.getAccuracy();
    }

    /**
     * Location as held by the service; runOnFirstFix uses it to decide whether a fix already
     * exists.
     */
    public Location getLastFix() {
        return this.mLocationService.getLocation();
    }

    /**
     * @return 上一次定位的时间.
     */
    public long getLastLocationTime() {
        return mPrevLocationTime;
    }

    public GeoPoint getMyLocation() {

        return mLocationService.getLocationPoint();
    }

    /**
     * @return 上一次手机的方向.
     */
    public float getOrientation() {
        return this.mLocationService.getOrientation();

    }

    /**
     * @return 方向传感器的状态.
     */
    public boolean isCompassEnabled() {

        return mLocationService.isOrientationEnabled();
    }

    public boolean isMyLocationEnabled() {

        return this.mLocationService.isMyLocationEnable();
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        onRefreshCompass();
    }

    public void onLocationChanged(Location location) {
        // Calls not made through the GPS listener only hand the location to the service and skip
        // all marker work.
        if (!this.mGpsListener.mDefaultChange) {
            this.mLocationService.setLocationChange(location);
            return;
        }

        boolean cmpFlag = false;
        GeoPoint nowPos = this.mLocationService.getLocationPoint();
        float accuracy = this.mLocationService.getAccuracy();

        double meter = 0;
        if (nowPos != null && mLocationPre != null) {
            meter = Spatialcalculate.toMeters(nowPos,  mLocationPre);
        }

        // Movement counts only when both positions exist, differ and are more than 0.2 m apart;
        // e.g. a 0.1 m jitter leaves cmpFlag false.
        if (nowPos == null || nowPos.equals(mLocationPre) || meter <= 0.2) {
            cmpFlag = false;
        } else {
            cmpFlag = true;
        }
        // Updated on every dispatched fix, so movement is measured from the immediately previous
        // fix, not from the last marker update.
        mLocationPre = nowPos;
        mAccuracyPre = accuracy;

        // Saved before onRefreshLocation can overwrite the field, so the one-second check below
        // compares against the earlier record.
        long prevLocationTime = mPrevLocationTime;
        // The refresh timer advances only while the map is not following and the device has moved.
        if (!mLocationService.getFollowFlag() && cmpFlag) {
            onRefreshLocation();
        }

        long curTime = System.currentTimeMillis();
        // A null location skips the marker; e.g. with prevLocationTime 0 any fix passes, while
        // with a record 500 ms old the marker stays where it is.
        if ((curTime - prevLocationTime > 1000) && location != null) {
            if (m_markerLocation != null) {

                // MapPos takes longitude first; fromWgs84 converts the WGS84 degrees into the
                // map's base projection.
                m_markerLocation.setPos(m_MapView
                        .getOptions()
                        .getBaseProjection()
                        .fromWgs84(
                                new MapPos(location.getLongitude(), location
                                        .getLatitude())));
            }else{

                MarkerStyleBuilder styleBuilder = new MarkerStyleBuilder();
                styleBuilder.setBitmap(PubDef.resIdToGwBitmap(m_context,
                        R.drawable.locate_onmap));
                styleBuilder.setAnchorPointY(-0.5f);

                styleBuilder.setSize(16f);

                m_markerLocation = new Marker(m_MapView.getOptions()
                        .getBaseProjection().fromWgs84(new MapPos(location.getLongitude(), location.getLatitude())),
                        styleBuilder.buildStyle());

                // The marker becomes visible only once it is added to the data source.
                m_vds.add(m_markerLocation);

            }
        }

        // 通知第一次定位.
        if (mRunnable != null) {
            mRunnable.run();
            mRunnable = null;
        }
    }

    public void onProviderDisabled(String provider) {
        // Zeroing both times lets the next sensor event and the next fix pass their throttles
        // immediately.
        mPrevSensorTime = 0;
        mPrevLocationTime = 0;
    }

    public void onProviderEnabled(String provider) {
        mPrevSensorTime = 0;
        mPrevLocationTime = 0;
    }

    public void onSensorChanged(SensorEvent event) {
        onRefreshCompass();

        long curTime = System.currentTimeMillis();
        // Events less than 100 ms after the last applied one are dropped without updating the
        // time.
        if (curTime - mPrevSensorTime > REFRESH_ORIENTATION_TIME) {
            mPrevSensorTime = curTime;
            if (m_markerLocation != null && event != null) {
                // Both branches compute 360 minus the reading: 90 becomes 270 and 270 becomes 90;
                // exactly 0 or 180, and values outside 0 to 360, are left unchanged.
                float ori = event.values[0];
                if (ori < 180 && ori > 0) {
                    ori = 360 - ori;
                } else if (ori < 360 && ori > 180) {
                    ori = ori - ((ori - 180) * 2);
                }

                System.out.println("当前的GPS角度---->" + ori);
                m_markerLocation.setRotation(ori);

            }

        }
    }

    public boolean onSnapToItem(int x, int y, Point snapPoint, MapView view) {
        return false;
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public void removeListener() {
        if (mGpsListener != null) {
            mLocationService.removeGpsLocationListener(mGpsListener);
        }
        if (mDeviceListener != null) {
            mLocationService.removeOrientationLocationListener(mDeviceListener);
        }
    }

    /**
     * 当第一次定位完成后调用该Runnable对象, 若定位已成功, runnable直接执行.
     *
     * @param runnable 当有位置的时候执行.
     * @return 是否已执行.
     */
    public boolean runOnFirstFix(Runnable runnable) {

        boolean rtvalue = false;

        // Runs at once only when the service has a Location and runnable is non-null; otherwise it
        // stores runnable, replacing any pending one, and a null argument clears it.
        if (getLastFix() != null && runnable != null) {
            runnable.run();
            rtvalue = true;

        } else {
            mRunnable = runnable;
        }
        return rtvalue;
    }

    public void setGpsFollow(boolean isFollow) {
        this.mLocationService.setFollowFlag(isFollow);
        // 是否跟随.
        if (isFollow) {
            GeoPoint pos = this.mLocationService.getLocationPoint();
            if (pos != null) {
                m_MapView.setFocusPos(m_MapView
                                .getOptions()
                                .getBaseProjection()
                                .fromWgs84(PubDef.GeoPointToMapPos(pos)),
                        0.0f);

            }

        }

    }

    /**
     * Optional external observer, told of each GPS fix after the overlay has handled it.
     */
    private OnLocationChangedListener mOnLocationChangedListener;
    public void setOnLocationChangedListener(
            OnLocationChangedListener mOnLocationChangedListener) {
        this.mOnLocationChangedListener = mOnLocationChangedListener;
    }

    public interface OnLocationChangedListener {
        public void onLocationChanged(Location location);
    }

    /**
     * Forwards compass events to the overlay's own methods.
     */
    private class OnMyDeviceSensorListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

            MyLocationOverlay.this.onAccuracyChanged(sensor, accuracy);

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            MyLocationOverlay.this.onSensorChanged(event);

        }

    }

    private class OnMyGpsLocationListener implements GpsLocation.OnGpsLocationListener {
        /**
         * True only while this listener is calling into the overlay; onLocationChanged checks it
         * to tell these calls apart from direct ones.
         */
        boolean mDefaultChange = false;

        OnMyGpsLocationListener() {
        }

        @Override
        public void onLocationChanged(Location location) {
            // Set before the call and cleared after it, so a later direct call to the overlay sees
            // false.
            mDefaultChange = true;
            onMyLocationChanged(location);
            mDefaultChange = false;

        }

        @Override
        public void onLocationEnableChange() {
        }

        @Override
        public void onProviderDisabled(String provider) {
            mDefaultChange = true;
            MyLocationOverlay.this.onProviderDisabled(provider);
            mDefaultChange = false;

        }

        @Override
        public void onProviderEnabled(String provider) {
            mDefaultChange = true;
            MyLocationOverlay.this.onProviderEnabled(provider);
            mDefaultChange = false;

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            MyLocationOverlay.this.onStatusChanged(provider, status, extras);

        }

        /**
         * 我的位置更新
         *
         * @param location 位置.
         */
        private void onMyLocationChanged(Location location) {
            MyLocationOverlay.this.onLocationChanged(location);
            // The field is read once into a local, so the null check and the call use the same
            // listener.
            final OnLocationChangedListener listener = mOnLocationChangedListener;
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    }
}
