/*
 * Static entry points that run transit, driving, reverse-geocoding and POI searches through the
 * TDT utility classes, relaying each asynchronous result to the caller's callback. Settings live
 * in static fields shared by every call and read each time a search object is built, so setTdtKey
 * and setImeIpPort affect only searches started after them. Every method first checks
 * connectivity: the asynchronous ones show a short toast and return without ever calling back when
 * offline, while getPois reports the reason in its buffer. A transit search with an empty city
 * first reverse-geocodes the start point and then searches with the city from that result.
 */
package garralin.tdtlibrary.bus.support;

import android.content.Context;
import android.widget.Toast;

import garralin.tdtlibrary.bus.TDrivingRouteResult;
import garralin.tdtlibrary.bus.TTransitResult;
import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.NetworkUtil;
import garralin.tdtlibrary.util.PoiInfo;
import garralin.tdtlibrary.util.TDTPOISearchUtil;
import garralin.tdtlibrary.util.tdt.TDTDriveRouteSearchUtil;
import garralin.tdtlibrary.util.tdt.TDTGeoDecodeUtil;
import garralin.tdtlibrary.util.tdt.TDTTransitSearchUtil;
import garralin.tdtlibrary.util.tdt.TGeoAddress;

import java.util.List;

public class BusSearchSupport {

    public interface TransitCallBack {
        void onTransitResult(TTransitResult ret, int errCode);
    }
    public interface DrivingCallBack {
        void onDrivingResult(TDrivingRouteResult ret, int errCode);
    }
    /**
     * Read when each search object is built, so changing these affects only searches started
     * afterwards; the server settings are used only by getPois.
     */
    private static String m_ip="";
    private static String m_port="";
    private static String m_rootPath="";
    private static String m_serviceName="";
    private static String m_tdtKey="";

    /**
     * 公交搜索
     * @param type 坐标系类型
     * @param startPos 起点
     * @param endPos 终点
     * @param policy  策略
     * @param city 城市，为空时按起点反查城市
     * @param callBack
     */
    public static void doBusSearch(Context context,int type, GeoPoint startPos, GeoPoint endPos,
                               int policy,final String city,final TransitCallBack callBack){
        //检测网络是否正常
        if(!NetworkUtil.isNetworkConnected(context)){
            Toast.makeText(context,"网络不可用，请检查网络是否连接",Toast.LENGTH_SHORT).show();
            return;
        }
        // Final copies captured by the geocode callback below, which runs later than this method
        // returns.
        final int sType = type;
        final GeoPoint sStartPos = startPos;
        final GeoPoint sEndPos = endPos;
        final int sPolicy = policy;
        // Built before the branch so the direct search and the deferred one inside the geocode
        // callback use the same object and forward to the same caller callback.
        final TDTTransitSearchUtil transitSearch = new TDTTransitSearchUtil(
                new TDTTransitSearchUtil.TransitSearchCallBack() {
                    @Override
                    public void onTransitResult(TTransitResult tTransitResult, int i) {
                        callBack.onTransitResult(tTransitResult,i);
                    }
                });
        transitSearch.setTdtKey(m_tdtKey);
        // A non-empty city searches at once; otherwise the transit search starts only when the
        // decode callback for startPos arrives, using the city it reports.
        if(city.length() > 0) {
            transitSearch.search(type, startPos, endPos, policy, city);
        }
        else {
            TDTGeoDecodeUtil decodeUtil = new TDTGeoDecodeUtil(context,
                    new TDTGeoDecodeUtil.GeoDecodeCallBack(){
                        @Override
                        public void onGeoDecodeResult(TGeoAddress tGeoAddress, int errCode) {
                            transitSearch.search(sType, sStartPos,
                                    sEndPos,
                                    sPolicy,
                                    tGeoAddress.getCity());
                        }
                    });
            decodeUtil.setTdtKey(m_tdtKey);
            decodeUtil.decode(type, startPos);
        }
    }

    public static void doDrivingSearch(Context context,int type, GeoPoint startPos, GeoPoint endPos,
                               int policy, final  DrivingCallBack callBack){
        //检测网络是否正常
        if(!NetworkUtil.isNetworkConnected(context)){
            Toast.makeText(context,"网络不可用，请检查网络是否连接",Toast.LENGTH_SHORT).show();
            return;
        }

        final TDTDriveRouteSearchUtil driveSearch = new TDTDriveRouteSearchUtil(
                new TDTDriveRouteSearchUtil.DriveRouteCallBack() {
                    @Override
                    public void onDrivingResult(TDrivingRouteResult tDrivingRouteResult, int errCode) {
                        callBack.onDrivingResult(tDrivingRouteResult, errCode);
                    }
                });
        driveSearch.setTdtKey(m_tdtKey);
        driveSearch.searchRoute(type, startPos, endPos, null, policy);
    }

    public interface DecodeCallBack {
        void onGeoDecodeResult(TGeoAddress address, int errCode);
    }
    /**
     * Reverse-geocodes geoPt in coordinate system type and forwards the address and error code
     * unchanged; context is the second argument here, unlike the search methods.
     */
    public static void geoGeoAddr(int type, Context context, GeoPoint geoPt, final DecodeCallBack callBack) {
        //检测网络是否正常
        if(!NetworkUtil.isNetworkConnected(context)){
            Toast.makeText(context,"网络不可用，请检查网络是否连接",Toast.LENGTH_SHORT).show();
            return;
        }
        TDTGeoDecodeUtil decodeUtil = new TDTGeoDecodeUtil(context,
                new TDTGeoDecodeUtil.GeoDecodeCallBack(){
                    @Override
                    public void onGeoDecodeResult(TGeoAddress tGeoAddress, int errCode) {
                        callBack.onGeoDecodeResult(tGeoAddress, errCode);
                    }
                });
        decodeUtil.setTdtKey(m_tdtKey);
        decodeUtil.decode(type, geoPt);
    }

    /**
     * Synchronous POI search between two points: both outputs are cleared on entry, so old results
     * never survive a failed call. It returns false with a message in allNums when offline or when
     * keyword is null or blank (for example "  "); otherwise the return value, poiInfos and
     * allNums all come from TDTPOISearchUtil.search.
     */
    public static boolean getPois(Context context, int type, GeoPoint startGeoPt, GeoPoint endGeoPt,
                         String keyword, List<PoiInfo> poiInfos, StringBuffer allNums){
        poiInfos.clear();
        allNums.setLength(0);
        //检测网络是否正常
        if (!NetworkUtil.isNetworkConnected(context)) {
            allNums.append("网络不可用，请检查网络是否连接");
            return false;
        }
        if (keyword == null || keyword.trim().length() == 0) {
            allNums.append("请输入关键字进行查询");
            return false;
        }
        TDTPOISearchUtil tdtPoiSearchUtil = new TDTPOISearchUtil(context);//第一步：构建POI查询对象
        // Only the POI search takes the server settings; the other searches use just the key.
        tdtPoiSearchUtil.setImeIpPort(m_ip,m_port,m_rootPath,m_serviceName);
        tdtPoiSearchUtil.setTdtKey(m_tdtKey);
        //第二步：开始请求搜索结果
        return tdtPoiSearchUtil.search(type,startGeoPt, endGeoPt,keyword,poiInfos,allNums);
    }

    /**
     * Stores the server settings as given, without checks, for later getPois calls.
     */
    public static void setImeIpPort(String ip, String port, String rootPath, String serviceName) {
        m_ip = ip;
        m_port = port;
        m_rootPath = rootPath;
        m_serviceName = serviceName;
    }
    public static void setTdtKey(String tdtKey) {
        m_tdtKey = tdtKey;
    }
}
