package route;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import map.tools.GeoPoint2;

import app.util.ToastUtils;

/**
 * Opens a route from start to destination (GPS longitude x, latitude y) in the installed map app:
 * AMap first, then Baidu Maps; without either the user is told so.
 */
public class RouteNavigator {
    static final String AMAP = "com.autonavi.minimap";
    static final String BAIDU = "com.baidu.BaiduMap";

    public RouteNavigator(GeoPoint2 start, GeoPoint2 destination, Activity activity) {
        String uri;
        String pkg;
        if (isInstalled(activity, AMAP)) {
            // dev=1: the points are GPS coordinates that AMap converts itself
            uri = "amapuri://route/plan/?slat=" + start.getY() + "&slon=" + start.getX()
                    + "&dlat=" + destination.getY() + "&dlon=" + destination.getX() + "&dev=1&t=0";
            pkg = AMAP;
        } else if (isInstalled(activity, BAIDU)) {
            uri = "baidumap://map/direction?origin=" + start.getY() + "," + start.getX()
                    + "&destination=" + destination.getY() + "," + destination.getX()
                    + "&coord_type=wgs84&mode=driving";
            pkg = BAIDU;
        } else {
            ToastUtils.showShort(activity, "没有安装百度地图或高德地图");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(pkg);
        activity.startActivity(intent);
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
