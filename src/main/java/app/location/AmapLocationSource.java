/*
 * Wraps the AMap location client as one shared location source: init stores the application
 * context and starts the client, and the listener copies each successful fix into fields that the
 * getters read back. Certain error codes set netFallback and restart the client in
 * device-sensor-only mode. The next successful fix while the network is available clears the flag
 * and restarts in high-accuracy mode. stop marks the source stopped and destroys the client, and
 * startLocation builds a new one. init must run before start, since appContext is assigned only
 * there.
 */
package app.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.mitavan.zxjg.common.business.location.LocationInfo;

import app.location.LocationCallback;
import app.location.LocationSource;
import app.util.GpsUtils2;
import app.util.CoordinateTransform;

/**
 * 定位源类 通过GaoDe地图SDK 实现定位
 */

public class AmapLocationSource implements LocationSource<Object> {

    /**
     * Null until startLocation constructs it successfully, and null again after stop;
     * restartLocation and startLocation skip the client while it is null.
     */
    private AMapLocationClient client = null;//定位客户端
    private LocationInfo locationInfo = new LocationInfo();

    /**
     * adCode, district and address stay null until the first successful fix and then hold the
     * values of the latest one.
     */
    private String adCode;
    private String district;
    private String address;

    private Context appContext;

    /**
     * Set by a listed error code and cleared by a later success while the network is available;
     * getLocationType reports 1 while it is set and 7 otherwise.
     */
    private boolean netFallback = false;//是否已因定位错误切换为仅设备定位
    /**
     * Checked early in the listener so fixes delivered after stop are dropped; startLocation
     * clears it again.
     */
    private boolean stopped = false;//是否已停止



    private AmapLocationSource(){
    }


    /**
     * The instance is created when getInstance first loads this holder class, and JVM class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class AmapLocationSourceHolder{
        public static AmapLocationSource instance = new AmapLocationSource();
    }

    public static AmapLocationSource getInstance(){
        return AmapLocationSourceHolder.instance;
    }



    /**
     * 更新高德返回的定位信息
     */
    private void updateLocationInfo(AMapLocation amapLocation){
        // GPS状态异常时提示
        int status = amapLocation.getLocationQualityReport().getGPSStatus();
        // Zero is the normal GPS status, as in gpsStatusMessage; any other value posts a toast
        // through a main-looper Handler, so the Toast is built on the UI thread whichever thread
        // delivered the fix.
        if(status!=0){
            String gpsMsg = gpsStatusMessage(status);
            new Handler(Looper.getMainLooper()).post(()->{
                showToast(gpsMsg);
            });
        }


        this.adCode = amapLocation.getAdCode();
        this.district = amapLocation.getDistrict();
        this.address = amapLocation.getAddress();
        double[] wgs84ToGcj02 = CoordinateTransform.wgs84ToGcj02(amapLocation.getLatitude(), amapLocation.getLongitude());

        // The two values from wgs84ToGcj02 are stored in reverse order with altitude fixed at 0;
        // LocationManager2.getLocation documents index 0 as longitude and 1 as latitude.
        this.locationInfo.location = new double[]{wgs84ToGcj02[1], wgs84ToGcj02[0], 0};
        this.locationInfo.satelliteCount = amapLocation.getSatellites();
        this.locationInfo.accuracy = amapLocation.getAccuracy();
        this.locationInfo.stability = -1;
        this.locationInfo.offsetValue = new double[]{-1, -1, -1};
        this.locationInfo.deviceName = getDeviceName();
        this.locationInfo.deviceType = getLocationType();
        this.locationInfo.time = amapLocation.getTime();
        this.locationInfo.provider = amapLocation.getProvider();
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location == null) {
                return;
            }

            if(stopped){
                return;
            }

            if (location.getErrorCode() == 0) {
                //更新定位信息

               updateLocationInfo(location);
                // 切换回网络模式
                if(netFallback && GpsUtils2.isNetworkAvailable(appContext)){
                    // Cleared before the restart so later successful fixes in high-accuracy mode
                    // do not restart the client again.
                    netFallback = false;
                    restartLocation(true);
                }
            } else {
                // Each listed code sets fallback and restarts with Device_Sensors, even when
                // fallback is already on; any other code, such as 12, is only logged and the
                // current mode is kept.
                switch (location.getErrorCode()){
                    case 11:// 11： 定位失败，请检查是否开启了GPS
                    case 13: //13： 检查获取定位信息权限
                    case 18://18： 定位失败，请检查是否连接了网络 ，并且在设备信息中允许当前应用使用网络信息权限
                    case 19://19： 定位失败，请检查是否安装sim卡，并且设备信息中允许当前应用使用手机信息权限
                    case 2: //2： 网络连接失败
                    case 3: //3： 获取到的请求参数为空，可能获取过程中出现异常
                    case 4: //4： JSON解析错误
                    case 5: //5： 网络连接异常，导致请求失败
                    case 6: //6： URL异常，解析出现异常。服务器所返回的数据格式不正确，导致解析异常
                    case 7:// 7： 网络连接出错，导致请求失败
                        // 切换到仅设备定位模式
                        netFallback = true;
                        restartLocation(false);
                        break;
                    default:
                        Log.d("GaoDeDevice", "location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());
                        break;
                }
            }
        }
    };

    /**
     * Does nothing when client is null, for example after stop; the client is stopped and started
     * again so the new option takes effect.
     */
    private void restartLocation(boolean useGps) {
        Log.d("GaoDeDevice", "resetLocationOption: useNet-->" + useGps);
        if (client != null) {
            AMapLocationClientOption option = buildOption(useGps);
            client.setLocationOption(option);
            client.stopLocation();
            client.startLocation();
        }
    }

    private String gpsStatusMessage(int status) {
        switch (status) {
            case 0:
                return "GPS状态正常";
            case 1:
                return "手机中没有GPS Provider，无法进行GPS定位";
            case 2:
                return "GPS关闭，建议开启GPS，提高定位质量";
            case 3:
                return "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
            case 4:
                return "没有GPS定位权限，建议开启gps定位权限";
        }
        return "GPS状态正常";
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }



    /**
     * useGps true selects Hight_Accuracy and false selects Device_Sensors; mock locations and
     * cached locations are disabled in both cases.
     */
    private AMapLocationClientOption buildOption(boolean useGps) {
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport); // 设置定位场景
        mLocationOption.setMockEnable(false);
        mLocationOption.setLocationCacheEnable(false);
        mLocationOption.setLocationMode(useGps ? AMapLocationClientOption.AMapLocationMode.Hight_Accuracy : AMapLocationClientOption.AMapLocationMode.Device_Sensors);// 设置定位模式
        return mLocationOption;
    }


    private void startLocation(boolean useGps) {
        // Privacy consent is reported on every call, before any new AMapLocationClient is
        // constructed.
        AMapLocationClient.updatePrivacyShow(appContext, true, true);
        AMapLocationClient.updatePrivacyAgree(appContext, true);
        // A new client gets the option built from useGps; when a client already exists, useGps is
        // not applied and it restarts with its last option. If construction throws, client stays
        // null and nothing starts, but stopped is still cleared.
        if (client == null) {
            try {
                client = new AMapLocationClient(appContext);//定位初始化
                client.setLocationListener(locationListener);//设置定位监听
                AMapLocationClientOption option = buildOption(useGps);
                client.setLocationOption(option);//设置定位参数
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (client != null) {
            client.stopLocation();
            client.startLocation();
        }
        stopped = false;
    }

    public AMapLocationClient getClient(){
        return client;
    }


    @Override
    public String getProvider() {
        if (locationInfo == null)
            return "unknown";
        return locationInfo.provider;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public String getAdCode() {
        return this.adCode;
    }

    @Override
    public void stop() {
        // Set before teardown so a callback arriving meanwhile is ignored; client is then nulled
        // so the next startLocation builds a fresh one.
        stopped = true;

        if( client!=null){
            //停止定位
            client.stopLocation();
            //移除监听器
            client.unRegisterLocationListener(locationListener);
            //销毁定位客户端
            client.onDestroy();
            client = null;
        }

    }

    @Override
    public int getLocationType() {
        // Also written into locationInfo.deviceType on each fix, so a stored fix records the mode
        // that was active when it arrived.
        if (netFallback)
            return 1;

        return 7;
    }

    @Override
    public double[] getLocation() {
        if (locationInfo == null)
            return new double[]{-1, -1, -1};
        return locationInfo.location;
    }

    @Override
    public String getDistrict() {
        return this.district;
    }

    @Override
    public long getTime() {
        if (locationInfo == null)
            return System.currentTimeMillis();

        return locationInfo.time;
    }

    @Override
    public boolean isStarted() {
        // Returns false in every state, so LocationManager2.stopOtherSources never stops this
        // source through its isStarted check.
        return false;
    }

    @Override
    public String getDeviceName() {
        return "GaoDe";
    }

    @Override
    public int getSatelliteCount() {
        if (locationInfo == null)
            return 0;

        return locationInfo.satelliteCount;
    }

    @Override
    public float getAccuracy() {
        if(locationInfo == null)
            return 0;

        return locationInfo.accuracy;
    }

    //高德定位
    public int start(Object o, Context context, LocationCallback locationCallback) {

       // The arguments are not read; this always requests high-accuracy mode and depends on init
       // having set appContext.
       startLocation(true);
        return 0;
    }

    public void init(Context context, boolean netEnabled) {
        // The application context is kept rather than the caller's, since the singleton outlives
        // any one component; netEnabled becomes the useGps flag.
        this.appContext = context.getApplicationContext();
        startLocation(netEnabled);
    }
}
