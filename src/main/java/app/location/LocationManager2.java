/*
 * Keeps a registry of location sources and one active source, and forwards every query to the
 * active one. init stores the application context, registers the shared AmapLocationSource (whose
 * init starts locating), and calls switchSource to mark it active and stop any other started
 * source. Each getter returns a fixed default while no source is active, for example -1 from
 * getTime or an empty string from getAddress. switchSource must follow init, because it
 * dereferences amapSource.
 */
package app.location;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.location.LocationSource;

/**
 * 定位管理类 管理所有的定位源
 */
public class LocationManager2{


    private LocationManager2() {
    }


    private Context appContext;


    private List<LocationSource> sources;
    private AmapLocationSource amapSource;
    /**
     * Null until switchSource runs; nothing in this class clears it, not even stopLocation.
     */
    private LocationSource activeSource;



    private static class LocationManagerHolder{
        public static LocationManager2 instance = new LocationManager2();
    }

    //关闭其它服务
    private void stopOtherSources() {
        if (sources == null || sources.isEmpty())
            return;

        for (LocationSource source : sources) {
            // The active source and null entries are skipped; other sources are stopped only when
            // they report being started.
            if (source == activeSource || source == null)
                continue;

            if (source.isStarted()) {
                source.stop();
            }
        }
    }

    public static LocationManager2 getInstance() {
        return LocationManagerHolder.instance;
    }

    //切换定位源
    public void switchSource() {
        //高德定位
        if(amapSource==activeSource){
            // Returning early keeps a second call from restarting a client that is already active.
            return;
        }
        // The client is already running after amapSource.init; start restarts that same client.
        // Because startLocation applies options only to a new client, the mode chosen from
        // netEnabled is kept.
        amapSource.start(null, appContext, null);
        activeSource = amapSource;
        stopOtherSources();
        Log.d("GPSDeviceInfoImpl", "GaoDe 定位");
    }


    //停止定位
    public void stopLocation() {
        if (activeSource == null)
            return;

        // activeSource stays set afterwards, so a later switchSource returns early without
        // restarting the source.
        activeSource.stop();
    }

    //获取定位精度
    public float getAccuracy() {
        if (activeSource == null)
            return -1f;
        return activeSource.getAccuracy();
    }

    //获取地址
    public String getAddress() {
        if (activeSource == null)
            return "";

        return activeSource.getAddress();
    }

    //获取设备名
    public String getDeviceName() {
        if (activeSource == null)
            return "Null";

        return activeSource.getDeviceName();
    }


    //获取定位类型
    public int getLocationType() {
        if (activeSource == null)
            return -1;

        return activeSource.getLocationType();
    }

    /**
     * 获取经纬度及高程
     *
     * @return 0-经度 1-纬度 2-高程
     */
    public double[] getLocation() {
        if (activeSource == null)
            return new double[]{-1, -1, -1};

        return activeSource.getLocation();
    }

    //获取定位服务 名称
    public String getProvider() {
        if (activeSource == null)
            return "unknown";

        return activeSource.getProvider();
    }

    //获取定位卫星数
    public int getSatelliteCount() {
        if (activeSource == null)
            return 0;

        return activeSource.getSatelliteCount();
    }

    //获取定位时间
    public long getTime() {
        if (activeSource == null)
            return -1;

        return activeSource.getTime();
    }

    //获取请求定位的行政区域代码
    public String getAdCode() {
        if (activeSource == null)
            return "";

        return activeSource.getAdCode();
    }


    //获取定位位置的行政区域名称
    public String getDistrict() {
        if (activeSource == null)
            return "";

        return activeSource.getDistrict();
    }




    public void init(Context context, boolean netEnabled) {
        this.appContext = context.getApplicationContext();
        // Each call replaces the registry with a new list.
        sources = new ArrayList<>();



        //高德源
        amapSource = AmapLocationSource.getInstance();
        amapSource.init(context, netEnabled);
        sources.add(amapSource);

        switchSource();
    }




}
