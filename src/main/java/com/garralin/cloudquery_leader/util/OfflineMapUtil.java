/*
 * Wraps one TOfflineMapManager for downloading, pausing, deleting and listing offline map data,
 * and keeps a shared static list of administrative regions with their cities. The list is filled
 * from the online region list through setOnLineMapAdminSets, or set directly, and the static
 * helpers match offline map infos against it by city name. getProvsFromCityInfos works on a copy
 * of that list, so filtering never changes the shared one. Instances come from getInstance, and
 * startDownload only reaches the manager when the network is up and the app is logged in online.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 天地图离线地图下载管理器类的静态工具方法集合
 */
public class OfflineMapUtil{

    /**
     * One shared instance. A getInstance call with a map-list handler builds a new one for that
     * handler; a call without one gets the current instance.
     */
    private static OfflineMapUtil instance;
    /**
     * Created in the constructor with the map-list handler passed to getInstance and pointed at
     * the offline map folder, so every instance call below goes through it.
     */
    public TOfflineMapManager offlineMapMgr;
    private Context mContext;

    /**
     * Shared by every static helper, and empty until one of the two setters runs;
     * getCitiesFromInfos and getProvsFromCityInfos return null while it is empty.
     */
    private static List<SelfMapAdminSet> onlineSelfMapAdminSets = new ArrayList<>();

    //根据在线行政区划集合，构造自定义行政区划地图信息
    public static List<SelfMapAdminSet> cloneMapAdminSet(List<TOfflineMapManager.MapAdminSet> srcAdminSets){
        // A null source gives an empty list, not null.
        List<SelfMapAdminSet> resultSets = new ArrayList<>();

        if(srcAdminSets != null){
            for(int i=0;i<srcAdminSets.size();i++){
                SelfMapAdminSet hotCitySet = new SelfMapAdminSet();
                // 将热门城市字样转换为中文直辖市
                String name = srcAdminSets.get(i).getName().contains("热门") ? "直辖市" : srcAdminSets.get(i).getName();
                hotCitySet.setName(name);
                hotCitySet.setType(srcAdminSets.get(i).getType());
                // The library's city list is handed over as is; the SelfMapAdminSet setter decides
                // how it is stored.
                hotCitySet.setCities(srcAdminSets.get(i).getCitys());
                resultSets.add(hotCitySet);
            }
        }

        return resultSets;
    }

    //复制自定义地图集合
    private static List<SelfMapAdminSet> cloneSelfMapAdminSets(List<SelfMapAdminSet> src){
        // New set and SelfCity wrappers are built so that later removals from the copy leave the
        // shared list untouched, while each wrapped city object is still the same one.
        List<SelfMapAdminSet> result = new ArrayList<>();

        if(CollectionUtil.isNotEmpty(src)){
            int count = src.size();
            SelfMapAdminSet dst;
            for(int i=0;i<count;i++){
                dst = new SelfMapAdminSet();
                dst.setName(src.get(i).getName());
                dst.setType(src.get(i).getType());

                ArrayList<SelfCity> dstCities = new ArrayList<>();
                ArrayList<SelfCity> srcCities = src.get(i).getSelfCities();

                int cityCount = srcCities.size();
                SelfCity dstCity;
                for(int j=0;j<cityCount;j++){
                    dstCity = new SelfCity();
                    dstCity.setCity(srcCities.get(j).getCity());
                    dstCities.add(dstCity);
                }
                dst.setSelfCities(dstCities);
                result.add(dst);
            }
        }

        return result;
    }

    //从离线地图城市信息，获取自定义城市地图信息
    public static List<SelfCity> getCitiesFromInfos(List<TOfflineMapInfo> list){
        // Returns null rather than an empty list when there are no infos or no online regions
        // loaded.
        if(CollectionUtil.isEmpty(list) || CollectionUtil.isEmpty(onlineSelfMapAdminSets)){
            return null;
        }

        List<SelfCity> result = new ArrayList<>();
        List<SelfCity> tempCities;

        int infoCount = list.size();
        int perCount = onlineSelfMapAdminSets.size();
        // Results follow the order of the infos, and each SelfCity returned is the object from the
        // shared list, not a copy. A city matched by two infos, or listed under two regions, is
        // added once for each match.
        for(int i=0;i<infoCount;i++){
            for(int j=0;j<perCount;j++){
                tempCities = onlineSelfMapAdminSets.get(j).getSelfCities();
                if(CollectionUtil.isNotEmpty(tempCities)){
                    int cityCount = tempCities.size();
                    for(int k=0;k<cityCount;k++){
                        // Matching is by exact, case-sensitive city name.
                        if(list.get(i).getCity().equals(tempCities.get(k).getCity().getName())){
                            result.add(tempCities.get(k));
                        }
                    }
                }
            }
        }

        return result;
    }

    //获取离线地图城市信息中的城市名
    public static List<String> getCityNamesFromInfos(List<TOfflineMapInfo> list){
        // Returns null for an empty input, and callers test for that.
        if(CollectionUtil.isEmpty(list)){
            return null;
        }

        List<String> result = new ArrayList<>();

        int infoCount = list.size();
        for(int i=0;i<infoCount;i++){
            // Removes repeated names while keeping first-seen order; for example the cities A, B,
            // A give [A, B].
            if(!result.contains(list.get(i).getCity())){
                result.add(list.get(i).getCity());
            }
        }

        return result;
    }

    public static OfflineMapUtil getInstance(Context context, TOfflineMapManager.OnGetMapsResult getMapsHandler){
        // A handler gets an instance of its own, so the map list reaches the screen that asks for it.
        if(instance == null || getMapsHandler != null){
            instance = new OfflineMapUtil(context, getMapsHandler);
        }
        return instance;
    }

    public static List<SelfMapAdminSet> getOnLineSelfMapAdminSets() {
        return onlineSelfMapAdminSets;
    }

    //从离线地图城市信息，获取自定义行政区划地图信息
    public static List<SelfMapAdminSet> getProvsFromCityInfos(List<TOfflineMapInfo> cachedInfos,
                                                              List<TOfflineMapInfo> wantedInfos){
        // Only cached infos are required; the wanted infos may be empty.
        if(CollectionUtil.isEmpty(cachedInfos) || CollectionUtil.isEmpty(onlineSelfMapAdminSets)){
            return null;
        }

        //获取自定义行政区划地图信息List
        List<SelfMapAdminSet> result = cloneSelfMapAdminSets(onlineSelfMapAdminSets);

        List<String> cachedCityNames = getCityNamesFromInfos(cachedInfos);
        List<String> wantedCityNames = getCityNamesFromInfos(wantedInfos);

        int adminCount = result.size();
        ArrayList<SelfCity> perCitys;
        int citiesCount;
        boolean isBefore,isAdding;
        int checkedCount;
        // Both loops run backwards so that remove(j) and remove(i) never shift an index that has
        // not yet been visited.
        for(int i=adminCount-1;i>=0;i--){
            perCitys = result.get(i).getSelfCities();

            if(CollectionUtil.isNotEmpty(perCitys)){
                checkedCount = 0;
                citiesCount = perCitys.size();
                for(int j=citiesCount-1;j>=0;j--){
                    // A city is kept only if it is in the cached names and not in the wanted
                    // names. For example, with cached [A, B] and wanted [B], a region with [A, B,
                    // C] keeps only A and stays; a region with only [B] keeps nothing and is
                    // dropped.
                    isBefore = cachedCityNames.contains(perCitys.get(j).getCity().getName());
                    //已在第二个城市列表中的城市不保留
                    isAdding = true;
                    if(CollectionUtil.isNotEmpty(wantedCityNames) && wantedCityNames.contains(perCitys.get(j).getCity().getName())){
                        isAdding = false;
                    }

                    if(isBefore && isAdding){
                        checkedCount ++;
                    }
                    else{
                        isBefore = false;
                    }
                    if(!isBefore){
                        perCitys.remove(j);
                    }
                }

                // A region with no kept city is dropped. A region whose city list was empty from
                // the start skips this check and stays in the result.
                if(checkedCount == 0){
                    result.remove(i);
                }
            }
        }

        return result;
    }

    public static void setOnLineMapAdminSets(List<TOfflineMapManager.MapAdminSet> onlineMapAdminSets) {
        // Stores a converted copy of the online list and replaces whatever was there before.
        onlineSelfMapAdminSets = cloneMapAdminSet(onlineMapAdminSets);
    }

    public static void setOnLineSelfMapAdminSets(ArrayList<SelfMapAdminSet> onlineSelfMapAdminSets) {
        // Stores the caller's list itself, so later changes the caller makes to that list are seen
        // by the static helpers.
        OfflineMapUtil.onlineSelfMapAdminSets = onlineSelfMapAdminSets;
    }

    private OfflineMapUtil(Context context, TOfflineMapManager.OnGetMapsResult getMapsResult){
        // The application context is kept so the long-lived instance does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
        offlineMapMgr = new TOfflineMapManager(mContext, getMapsResult);
        offlineMapMgr.setMapPath(PubDef.OFFLINE_MAPS); //设置地图路径
    }

    //删除地图
    public void deleteMap(String city, int cityType){
        offlineMapMgr.deleteMap(city, cityType);
    }

    //获取指定城市的下载信息
    public TOfflineMapInfo getCityDownloadInfo(String cityName, int cityType){
        // Makes the same manager call as getDownloadInfo.
        return offlineMapMgr.getDownloadInfo(cityName, cityType);
    }

    //返回下载信息列表
    public List<TOfflineMapInfo> getDownLoadingMaps(){
        return offlineMapMgr.getDownLoadingMaps();
    }

    //根据city和city编码，获取地图数据下载信息
    public TOfflineMapInfo getDownloadInfo(String city, int cityType){
        return offlineMapMgr.getDownloadInfo(city, cityType);
    }

    //获取未完成下载列表
    public List<TOfflineMapInfo> getDownloadingList() {
        return offlineMapMgr.getDownLoadingList();
    }

    //返回下载信息列表
    public List<TOfflineMapInfo> getDownloadingMaps(){
        // Makes the same manager call as getDownLoadingMaps.
        return offlineMapMgr.getDownLoadingMaps();
    }

    //返回完成下载的地图信息列表
    public ArrayList<TOfflineMapInfo> getFinishedMaps(){
        // Makes the same manager call as getLocalMaps().
        return offlineMapMgr.searchLocalMaps();
    }

    //获取已下载地图列表
    public ArrayList<TOfflineMapInfo> getLocalMaps(){
        return offlineMapMgr.searchLocalMaps();
    }

    //根据关键字搜索本地地图
    public List<TOfflineMapInfo> getLocalMaps(String keyword){
        return offlineMapMgr.searchLocalMaps(keyword);
    }

    //获取地图存储路径
    public String getLocalPath(){
        return offlineMapMgr.getMapPath();
    }

    public TOfflineMapManager getMapMgr() {
        return offlineMapMgr;
    }

    //获取离线地图列表
    public void getOfflineMapList(){
        // The result is delivered to the handler given when this instance was created, not
        // returned here.
        offlineMapMgr.getMapList();
    }

    //获取暂停下载的列表
    public List<TOfflineMapInfo> getPausedMaps() {
        return offlineMapMgr.getPausedMaps();
    }

    //获取正在下载和暂停下载的地图列表
    public List<TOfflineMapInfo> getUnFinishedMaps(){
        List<TOfflineMapInfo> mapInfos = new ArrayList<>();
        List<TOfflineMapInfo> downloadingInfo = offlineMapMgr.getDownLoadingMaps();
        List<TOfflineMapInfo> pausedInfo = offlineMapMgr.getPausedMaps();

        // Downloading maps come first, followed by paused ones.
        mapInfos.addAll(downloadingInfo);
        mapInfos.addAll(pausedInfo);

        return mapInfos;
    }

    public void pauseDownload(String city, int cityType){
        offlineMapMgr.pauseDownload(city, cityType);
    }

    //根据city和city编码，添加地图数据下载
    public boolean startDownload(String city, int cityType){

        boolean result = false;

        // Returns false and shows a toast when there is no network, or when the user is logged in
        // offline; only then is the manager left untouched.
        if(ConnectUtil.isNetworkConnected(mContext)){
            //已经连接网络
            if(((SurveyApp)mContext.getApplicationContext()).isOnlineLogin()){
                result = offlineMapMgr.startDownload(city, cityType);
            }
            else{
                //离线登录状态
                ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            }
        }
        else{
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }

        return result;
    }
}
