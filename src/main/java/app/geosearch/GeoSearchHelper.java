/*
 * Wraps the map search services behind one process-wide helper. Every method except regeocode
 * builds a fresh searcher or query from its arguments, starts it and returns nothing. District and
 * keyword searches hand their results to the caller's callback or listener. regeocode calls the
 * geocoding service and returns the address directly, turning its exception into null. The two
 * point-based searches chain these: they run regeocode inside an RxJava pipeline, then run the
 * matching city search with the returned city name, or the nationwide search with a short Toast
 * when no city comes back or the pipeline fails.
 */
package app.geosearch;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.garralin.cloudquery_leader.util.RxJavaUtil;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.geocode.RegeocodeQuery;
import app.geocode.RegeocodeService;

import district.DistrictSearcher;
import solberio.SearchOptions;
import solberio.TipSearcher;
import app.geosearch.PoiSearcher;

/**
 * 高德搜索助手类
 * <p>
 * // 1. 行政区域搜索
 * GeoSearchHelper.getInstance(context).searchDistrict(name, callback);
 * <p>
 * // 2. 逆地理编码
 * RegeocodeAddress address = GeoSearchHelper.getInstance(context).regeocode(point);
 * <p>
 * // 3. 在指定城市搜索POI
 * GeoSearchHelper.getInstance(context).searchPoiInCity(keyword, city, listener);
 * <p>
 * // 4. 在指定位置搜索POI
 * GeoSearchHelper.getInstance(context).searchPoiAtPoint(keyword, point, listener);
 * <p>
 * // 5. 输入提示
 * GeoSearchHelper.getInstance(context).searchInputTips(keyword, listener);
 * <p>
 * // 6. 分页搜索POI
 * GeoSearchHelper.getInstance(context).searchPoiPage(keyword, pageNum, listener);
 *
 * <p>
 * // 7. 在指定城市分页搜索POI
 * GeoSearchHelper.getInstance(context).searchPoiPageInCity(keyword, city, pageNum, listener);
 * <p>
 * // 8. 在指定位置分页搜索POI
 * GeoSearchHelper.getInstance(context).searchPoiPageAtPoint(keyword, point, pageNum, listener);
 */
public class GeoSearchHelper {
    /**
     * Application context from the first getInstance call; no shown code resets the singleton, so
     * it is kept for the rest of the process.
     */
    private Context context;
    private static GeoSearchHelper instance;

    private GeoSearchHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the single shared helper. Only the first caller's application context is stored; later callers
     * get the same instance and their context argument is ignored. Every Toast and searcher below
     * uses that first context.
     */
    public static GeoSearchHelper getInstance(Context context) {
        if (instance == null) {
            // Double-checked locking: the second null test inside the lock stops two threads that
            // both saw null from each creating a helper.
            synchronized (GeoSearchHelper.class) {
                if (instance == null) {
                    // getApplicationContext keeps an Activity passed here from being held by the
                    // static instance.
                    instance = new GeoSearchHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 搜索行政区域
     * 
     * @param kName 区域名称
     * @param callback 回调接口
     */
    public void searchDistrict(String kName, DistrictSearcher.DistrictCallback callback) {
        // 1. 创建行政区域搜索组件
        DistrictSearcher searcher = new DistrictSearcher(context);
        
        // 2. 创建查询对象
        DistrictSearchQuery query = new DistrictSearchQuery();
        query.setKeywords(kName);
        // Boundary data is requested on every district search; the keyword is passed unchanged, so
        // a null or empty name goes straight to the searcher.
        query.setShowBoundary(true);
        
        // The callback is attached before search starts; each call builds its own searcher, so a
        // later call never replaces an earlier call's callback.
        searcher.setCallback(callback);
        
        searcher.search(query);
    }

    /**
     * 逆地理编码，根据地理坐标获取地址信息（省市区、街道等）
     * @param locationPoint 地理坐标，例如点或面的中心点。
     * @return 地址信息，查询出错时返回 null
     */
    public RegeocodeAddress regeocode(LatLonPoint locationPoint){
        RegeocodeService qservice=new RegeocodeService(context);
        //locationPoint 逆编码检索的经纬度；
        Log.i("query","LatLonPoint-->"+locationPoint);
        // The point is passed with 200 and "gps" as the other two query arguments; the log line
        // below shows what the query holds after construction.
        RegeocodeQuery query=new RegeocodeQuery(locationPoint, 200, "gps");
        Log.i("query","getLatLonType-->"+query.getCoordType()+"Point-->"+query.getPoint());
        RegeocodeAddress result= null;
        try {
            result = qservice.regeocode(query);
            return result;
        } catch (AMapException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 在指定城市内根据关键字搜索POI地点
     *
     * @param keyword 搜索关键字，如"酒店"、"餐厅"等
     * @param city 城市名称，如"北京"、"上海"等
     * @param listener POI搜索结果监听器
     */
    public void searchPoiInCity(String keyword, String city, TipSearcher.TipListener listener) {
        SearchOptions searchOptions = new SearchOptions(keyword, city);
        // The city limit is switched off here exactly as in searchPoiWithoutCity, so the two
        // methods differ only in the city string handed to SearchOptions.
        searchOptions.setCityLimit(false);
        TipSearcher searcher = new TipSearcher(context, searchOptions);
        searcher.search(listener);
    }

    /**
     * 在全国范围内根据关键字搜索POI地点
     *
     * @param keyword 搜索关键字，如"酒店"、"餐厅"等
     * @param listener POI搜索结果监听器
     */
    public void searchPoiWithoutCity(String keyword, TipSearcher.TipListener listener) {
        // An empty city string stands for no city; this is the fallback that searchPoiAtPoint
        // uses.
        SearchOptions searchOptions = new SearchOptions(keyword, "");
        searchOptions.setCityLimit(false);
        TipSearcher searcher = new TipSearcher(context, searchOptions);
        searcher.search(listener);
    }

    /**
     * 在指定位置附近根据关键字搜索POI地点
     * 首先通过逆地理编码获取该位置所在城市,然后调用searchPoiInCity方法进行搜索
     *
     * @param keyword 搜索关键字
     * @param point 位置坐标
     * @param listener POI搜索结果监听器
     */
    public void searchPoiAtPoint(String keyword, LatLonPoint point, TipSearcher.TipListener listener) {
        // Observable.just rejects null, so a null point throws NullPointerException on the
        // caller's thread, before any Toast or fallback search.
        Observable.just(point)
                .map(new Function<LatLonPoint, RegeocodeAddress>() {
                   @Override
                    public RegeocodeAddress apply(LatLonPoint latLonPoint) throws Exception {
                         // RxJava 2 does not let map emit null, so when regeocode returns null the
                         // error consumer below runs and falls back to the nationwide search, just
                         // as the else branch does.
                         return regeocode(latLonPoint);
                    }})
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<RegeocodeAddress>() {
                    @Override
                    public void accept(RegeocodeAddress address) throws Exception {
                        // A city is used only when both the address and its city are non-null; an
                        // empty city string still counts as found and is passed to
                        // searchPoiInCity.
                        if(address!=null&&address.getCity()!=null)
                        {
                            String cityName = address.getCity();
                            searchPoiInCity(keyword, cityName, listener);
                        }
                        else{
                            Toast.makeText(context,"未获取到当前城市信息，默认搜索！", Toast.LENGTH_SHORT).show();
                            searchPoiWithoutCity(keyword, listener);
                        }
                    }},new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from regeocode or the later steps end here; the user sees the
                        // same message as for a missing city, and the search runs without a city.
                        Toast.makeText(context,"未获取到当前城市信息，默认搜索！", Toast.LENGTH_SHORT).show();
                        searchPoiWithoutCity(keyword, listener);
                    }
                });
    }

    /**
     * Keyword tips go through PoiSearcher with a null query, unlike the paged methods, which build
     * a PoiQuery; the listener is attached before search starts.
     */
    public void searchInputTips(String keyword, PoiSearcher.PoiListener listener) {
        PoiSearcher poiSearcher = new PoiSearcher(context, null);
        poiSearcher.setListener(listener);
        poiSearcher.search(keyword);
    }

    /**
     * 全国范围内分页搜索POI地点
     *
     * @param keyword 搜索关键字
     * @param pageIndex 页码
     * @param listener POI搜索结果监听器
     */
    public void searchPoiPage(String keyword, int pageIndex, PoiSearcher.PoiListener listener) {
        PoiSearcher.PoiQuery poiQuery = new PoiSearcher.PoiQuery(keyword, "", "");
        // Page size is fixed at 10 in all three paged methods, so a page fetched for a city and a
        // page from the nationwide fallback hold the same number of items.
        poiQuery.setPageSize(10);
        poiQuery.setPageNum(pageIndex);
        PoiSearcher poiSearcher = new PoiSearcher(context, poiQuery);
        poiSearcher.setListener(listener);
        poiSearcher.searchPage();
    }

    /**
     * 在指定城市内分页搜索POI地点
     *
     * @param keyword 搜索关键字
     * @param city 城市名称
     * @param pageIndex 页码
     * @param listener POI搜索结果监听器
     */
    public void searchPoiPageInCity(String keyword, String city, int pageIndex, PoiSearcher.PoiListener listener) {
        // The city goes in the third PoiQuery argument; the second stays empty, as in
        // searchPoiPage.
        PoiSearcher.PoiQuery poiQuery = new PoiSearcher.PoiQuery(keyword, "", city);
        poiQuery.setPageSize(10);
        poiQuery.setPageNum(pageIndex);
        PoiSearcher poiSearcher = new PoiSearcher(context, poiQuery);
        poiSearcher.setListener(listener);
        poiSearcher.searchPage();
    }

    /**
     * 在指定位置附近分页搜索POI地点
     * 首先通过逆地理编码获取该位置所在城市,然后调用searchPoiPageInCity方法进行分页搜索
     *
     * @param keyword 搜索关键字
     * @param point 位置坐标
     * @param pageIndex 页码
     * @param listener POI搜索结果监听器
     */
    public void searchPoiPageAtPoint(String keyword, LatLonPoint point, int pageIndex, PoiSearcher.PoiListener listener) {
        // Same pipeline as searchPoiAtPoint, carrying pageIndex through so that both fallbacks
        // request the same page number without a city.
        Observable.just(point)
                .map(new Function<LatLonPoint, RegeocodeAddress>() {
                    @Override
                    public RegeocodeAddress apply(LatLonPoint latLonPoint) throws Exception {
                        return regeocode(latLonPoint);
                    }})
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<RegeocodeAddress>() {
                    @Override
                    public void accept(RegeocodeAddress address) throws Exception {
                        if(address!=null&&address.getCity()!=null)
                        {
                            String cityName = address.getCity();
                            searchPoiPageInCity(keyword, cityName, pageIndex, listener);
                        }
                        else{
                            Toast.makeText(context,"未获取到当前城市信息，默认搜索！", Toast.LENGTH_SHORT).show();
                            searchPoiPage(keyword, pageIndex, listener);
                        }
                    }},new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(context,"未获取到当前城市信息，默认搜索！", Toast.LENGTH_SHORT).show();
                        searchPoiPage(keyword, pageIndex, listener);
                    }
                });
    }

}
